package com.allafen.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that records and trims an audio clip, started from the Create tabs
 * ("isFromAudioMessage") and from the player ("isFromSendReply"). Its recording UI is not written
 * yet.
 */
public class AudioTrimmerActivity extends AppCompatActivity {
}
