package com.allafen.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * One group's episodes, started from GroupsFragment with "groupName", "groupImage", "id",
 * "userId" and "isSubscribed" (request code 29). Its episode list is not written yet.
 */
public class GroupActivity extends AppCompatActivity {
}
