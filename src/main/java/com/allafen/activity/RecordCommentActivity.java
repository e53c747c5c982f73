package com.allafen.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that records an audio comment, started from ActivityCommentList with "timeToShow",
 * "timeInSeconds" and "listener_comment_id". Its recording UI is not written yet.
 */
public class RecordCommentActivity extends AppCompatActivity {
}
