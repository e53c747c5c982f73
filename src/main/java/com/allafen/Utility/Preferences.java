/*
 * Gives the app one static entry point for persisted settings: each typed setter and getter
 * forwards its key to the SessionCacheHelper singleton, and the KEY_ constants hold the key
 * strings that callers pass. Getters supply a fixed default for an absent key: "" for strings, -1
 * for ints, 0 for longs and floats, and false for booleans. clearPreference wipes the whole store
 * at once.
 */
package com.allafen.Utility;

import android.content.Context;

import com.allafen.util.data.SessionCacheHelper;

/**
 * Every value lives in SessionCacheHelper's store under its raw key name, where the start's
 * migration of the older preferences file named by APP_PREF also moves that file's values.
 */
public class Preferences {

    public static final String APP_PREF = "BluRadioAppPreferences";
    /**
     * A static in-memory flag that is never written to the store, so it is true again whenever the
     * process starts.
     */
    public static Boolean isPlay = true;


    public static void setData(Context context, String data, String key) {
        SessionCacheHelper.INSTANCE.putString(key, data);
    }

    public static String getData(Context context, String key) {
        // Returns "" for a missing key, so an unset value and a stored empty string look the same
        // to callers.
        return SessionCacheHelper.INSTANCE.getString(key, "");
    }

    public static void setIntData(Context context, int data, String key) {
        SessionCacheHelper.INSTANCE.putInt(key, data);
    }

    public static int getIntData(Context context, String key) {
        // -1 is the missing-key default, so a stored -1 can't be told apart from no value.
        return SessionCacheHelper.INSTANCE.getInt(key, -1);
    }

    public static void setLongData(Context context, long data, String key) {
        SessionCacheHelper.INSTANCE.putLong(key, data);
    }

    public static long getLongData(Context context, String key) {
        // A missing key reads as 0.
        return SessionCacheHelper.INSTANCE.getLong(key, 0);
    }

    public static void setFloatData(Context context, float data, String key) {
        SessionCacheHelper.INSTANCE.saveFloat(key, data);
    }

    public static float getFloatData(Context context, String key) {
        // A missing key reads as 0 here too, the same as a stored 0.
        return SessionCacheHelper.INSTANCE.loadFloat(key, 0);
    }

    public static void setBooleanData(Context context, Boolean data, String key) {
        // saveBool takes a primitive, so a null Boolean throws on unboxing.
        SessionCacheHelper.INSTANCE.saveBool(key, data);
    }

    /**
     * A missing key reads as false, the same as a stored false.
     */
    public static Boolean getBooleanData(Context context, String key) {
        return SessionCacheHelper.INSTANCE.loadBool(key, false);
    }

    public static void clearPreference(Context mContext) {
        // Clearing the store also drops its version; migrateVersion sets it again, so the next
        // start's upgrades (which remove the user) don't run on the next sign-in's session.
        SessionCacheHelper.INSTANCE.clearAll();
        SessionCacheHelper.INSTANCE.migrateVersion();
    }


    /**
     * Each constant's string is the key actually stored, and several differ from the constant's
     * name; for example, KEY_URL is "radiourl". Changing a string leaves values saved under the
     * old key unreadable. The constants are not final, so reassigning one at run time changes the
     * key for every later call.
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
