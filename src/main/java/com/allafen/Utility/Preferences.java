package com.allafen.Utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in one private preferences file named by APP_PREF. Renaming that file leaves
 * all previously stored data unread.
 */
public class Preferences {

    public static final String APP_PREF = "BluRadioAppPreferences";
    /**
     * Reassigned on every call. It is only a cached handle and carries no state between calls.
     */
    public static SharedPreferences sp;
    /**
     * Held in memory only, so it resets to true each time the process starts.
     */
    public static Boolean isPlay = true;


    public static void setData(Context context, String data, String key) {
        sp = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sp.edit();
        ed.putString(key, data);
        // commit writes synchronously on the calling thread. clearPreference uses apply instead,
        // which updates memory at once and writes later.
        ed.commit();
    }

    public static String getData(Context context, String key) {
        sp = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        // Returns an empty string when the key is absent.
        return sp.getString(key, "");
    }

    public static void setIntData(Context context, int data, String key) {
        sp = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sp.edit();
        ed.putInt(key, data);
        ed.commit();
    }

    public static int getIntData(Context context, String key) {
        sp = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        // Returns -1 when the key is absent, so a stored 0 stays distinguishable from a missing
        // value.
        return sp.getInt(key, -1);
    }

    public static void setLongData(Context context, long data, String key) {
        sp = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sp.edit();
        ed.putLong(key, data);
        ed.commit();
    }

    public static long getLongData(Context context, String key) {
        sp = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        // Returns 0 when the key is absent, which cannot be told apart from a stored 0.
        return sp.getLong(key, 0);
    }

    public static void setFloatData(Context context, float data, String key) {
        sp = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sp.edit();
        ed.putFloat(key, data);
        ed.commit();
    }

    public static float getFloatData(Context context, String key) {
        sp = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        return sp.getFloat(key, 0);
    }

    public static void setBooleanData(Context context, Boolean data, String key) {
        sp = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sp.edit();
        // putBoolean takes a primitive, so a null Boolean throws on unboxing.
        ed.putBoolean(key, data);
        ed.commit();
    }

    public static Boolean getBooleanData(Context context, String key) {
        sp = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static void clearPreference(Context mContext) {
        sp = mContext.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }


    /**
     * These strings are the stored keys themselves, and several differ from their field names
     * (KEY_URL is "radiourl"). Changing a value orphans data saved under the old key.
     */
    public static String KEY_NAME = "KEY_NAME";
    public static String KEY_FULLNAME = "KEY_FULLNAME";
    public static String KEY_LAST_PLAY_NAME = "KEY_LAST_PLAY_NAME";
    public static String KEY_URL = "radiourl";
    public static String KEY_POSITION = "KEY_POSITION";
    public static String KEY_EPISODE_ID = "keyepisodeid";
    public static String KEY_FEED_ID = "KEY_feedid";

    public static String KEY_LAST_IDD = "KEY_LASTIDD";
    public static String KEY_IDD = "KEY_IDD";
    public static String KEY_TITLE = "KEY_TITLE";
    public static String KEY_DESCRIPTION = "KEY_DESC";
    public static String KEY_AUTHOR = "KEY_AUTHOR";
    public static String KEY_IMAGE = "KEY_IMAGE";
    public static String KEY_ALARM_RADIO_NAME = "alarmradioname";
    public static String KEY_PLAYBACK_SPEED = "KEY_PLAYBACK_SPEED";
    public static String KEY_PLAYBACK_SPEED_TEXT = "KEY_PLAYBACK_SPEED_TEXT";
    public static String KEY_SLEEP_TIME = "sleeptime";
    public static String KEY_EMAIL = "KEY_EMAIL";
    public static String KEY_ORGANISATION = "keyorganization";
    public static String KEY_CREATION = "keycreation";
    public static String KEY_DURATION = "keyduration";
    public static String KEY_USERNAME = "keyusername";
    public static String KEY_IS_NOTIFICATION = "KEY_IS_NOTIFICATION";
    public static String KEY_FCM_TOKEN = "KEY_FCM_TOKEN";
    public static String KEY_IS_RECORD_VIEW = "keyisrecordview";
    public static String KEY_ALARM_ACTIVE = "keyparentboolean";
    public static String KEY_DOWNLOAD_EPISODE_IMAGE = "KEY_DOWNLOAD_EPISODE_IMAGE";
    public static String KEY_IS_NOTIFICATION_DIALOG = "keynotificationdialg";
    public static String KEY_IS_NEW_FEATURE_POPUP_NOT_DISPLAY = "KEY_IS_NEW_FEATURE_POPUP";
    public static String KEY_ENTERED_EMAIL = "KEY_ENTERED_EMAIL";
    public static String KEY_IS_PERMISSION_POPUP="KEY_IS_PERMISSION_POPUP";

    public static String KEY_TAG_USER = "keytaguser";
    public static String KEY_SENDER_USER_ID = "keysenderUserId";
    public static String KEY_TAG_USER_ID = "keytaguserid";
    public static String KEY_IS_FROM_GROUP = "KEY_IS_FROM_GROUP";
    public static String KEY_FEED_POSITION = "KEY_FEED_POSITION";
    public static String KEY_CHECK_APP_OPEN = "keychckappopen";
    public static String KEY_TOKEN = "keytoken";



}
