/*
 * Reads and writes the app's session values. Strings, booleans and credentials go straight into
 * the default SharedPreferences. The song is kept there as JSON, while the user, the auth header
 * and the feed list are handed to the Kotlin session helpers, and the keyed lists to
 * AppDataStoreHelper. The two static fields sharedPreferences and editor are shared by every
 * instance and by the static methods, and each preference method reassigns them before use. Most
 * writes go through commit, which blocks until saved; setSong uses apply, which writes in the
 * background.
 */
package com.allafen.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allafen.modal.FeedsModal;
import com.allafen.modal.LastPlayModal;
import com.allafen.model.remote.AuthHeader;
import com.allafen.model.remote.EpisodeModel;
import com.allafen.model.remote.UserDataResponse;
import com.allafen.util.data.AppDataStoreHelper;
import com.allafen.util.SessionManagerKt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores session values in the app's default SharedPreferences, keeping model objects as Gson JSON
 * strings. Every method reloads the preferences from the given Context, so any Context of the app
 * reaches the same file. The lists under a user's key (getFeeds, getFeedsDownload) and the
 * last-played list are kept in the app's data store instead, which the start's migration of the
 * default preferences leaves alone.
 */
public class SessionManager
{
    static String session = "session";
    static String User = "User";
    static String Header = "header";
    static String Answer = "Answer";
    static String userEmail = "UserEmail";
    static String userPassword = "UserPassword";
    /**
     * Each writing method takes a fresh editor from the preferences it has just loaded and commits
     * or applies it before returning, so no pending edit carries over from one call to the next.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences sharedPreferences;

    /**
     * The value is committed synchronously, so a getUserCredential right after this call sees it.
     * The log line records only the key, never the value.
     */
    public void setUserCredential(Context context, String UserCredentialKey, String UserCredentialValue)
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString(UserCredentialKey, UserCredentialValue);
        Log.d(ApiCall.TAG, "setUserCredential: " + UserCredentialKey);

        editor.commit();
    }

    /**
     * A key that was never written comes back as an empty string, not null.
     */
    public String getUserCredential(Context context, String UserCredentialKey)
    {
        String usercredentialvalue;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        usercredentialvalue = sharedPreferences.getString(UserCredentialKey, "");

        Log.d(ApiCall.TAG, "getUserCredential: "+UserCredentialKey);

        return usercredentialvalue;
    }

    /**
     * StrKey must not be null. For the myFeedList key the value must not be null either, since
     * isEmpty is called on it. An empty string skips the feed store but is still written to the
     * preferences.
     */
    public void setStringValue(Context context, String StrKey, String StrValue)
    {
        // A loaded feed list also goes to the feed store that the player and the details screen read.
        if (StrKey.equals("myFeedList") && !StrValue.isEmpty()) SessionManagerKt.saveMyFeed(EpisodeModel.Companion.listFromJsonWith(SessionManagerKt.getMoshi(), StrValue));
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putString(StrKey, StrValue);
        editor.commit();
    }

    /**
     * An absent key returns an empty string, so a caller can't tell a stored empty value from a
     * missing one.
     */
    public String getStringValue(Context context, String StrKey)
    {
        String sessionstring;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sessionstring = sharedPreferences.getString(StrKey, "");

        return sessionstring;
    }

    /**
     * putBoolean takes a primitive, so a null BoolValue throws on unboxing instead of being
     * stored.
     */
    public static void setBoolEanValue(Context context, String BoolKey, Boolean BoolValue)
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean(BoolKey, BoolValue);
        editor.commit();
    }

    /**
     * An unset key reads as false.
     */
    public static Boolean getBooleanValue(Context context, String BoolKey)
    {
        Boolean boolbalue;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolbalue = sharedPreferences.getBoolean(BoolKey, false);

        return boolbalue;
    }

    /**
     * Removes the stored user and header and empties the session's feed, so the next user does
     * not get it. Feeds, song, last-played and credential entries in these preferences stay.
     */
    public static void clear(Context context)
    {
        SessionManagerKt.setUser(null);
        SessionManagerKt.setAuthHeader(null);
        SessionManagerKt.saveMyFeed(new ArrayList<EpisodeModel>());
    }
    /**
     * clearSession runs first, then editor.clear wipes the default preferences file. The clear
     * touches only this SharedPreferences file, not AppDataStoreHelper; what clearSession removes
     * is decided by that helper.
     */
    public static void clearPref(Context context)
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();

        SessionManagerKt.clearSession();
        // Wipes every entry in the default preferences file, including the feed list.
        editor.clear();
        editor.commit();
    }

    /**
     * Removing a key that isn't stored changes nothing, but the commit still runs.
     */
    public static void clearKey(Context context, String Key)
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        Log.d(ApiCall.TAG, "clearKey: "+Key);
        editor.remove(Key);
        editor.commit();
    }

    /**
     * The user and auth header are the session the sign-in keeps (util/SessionManager.kt); null
     * when no one is signed in.
     */
    public UserDataResponse getUser(Context context)
    {
        return SessionManagerKt.getUser();
    }

    public void setUser(Context context, UserDataResponse Userdata)
    {
        SessionManagerKt.setUser(Userdata);
    }

    public AuthHeader getHeader(Context context)
    {
        return SessionManagerKt.loadAuthHeader();
    }

    public void setHeader(Context context, AuthHeader header)
    {
        SessionManagerKt.setAuthHeader(header);
    }

    /**
     * With no song stored, the lookup yields the empty default rather than null, and that empty
     * string is what reaches Gson. Otherwise the stored JSON is rebuilt as a new FeedsModal.
     */
    public FeedsModal getSong(Context context)
    {
        FeedsModal user;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String user1 = sharedPreferences.getString("song", "");
        Gson gson = new Gson();
        if (user1 == null)
        {
            return null;
        }
        else
        {
            Type type = new TypeToken<FeedsModal>() {}.getType();
            user = gson.fromJson(user1, type);
            return user;
        }
    }
    /**
     * Android treats putString with a null value as removing the key, so clearing the song makes
     * getSong see the empty default again. apply writes asynchronously, unlike the commit calls in
     * the other methods.
     */
    public void setSong(Context context, FeedsModal userdata)
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();

        if (userdata == null)
        {
            editor.putString("song", null);
        }

        else
        {
            Gson gson = new Gson();
            String json = gson.toJson(userdata);
            editor.putString("song", json);
        }
        editor.apply();
    }

    /**
     * Loads the JSON stored under the caller's key and has Gson rebuild it. Gson's default for a
     * List type is an ArrayList, which is why the result fits the ArrayList return type. A null
     * from the store returns null.
     */
    public ArrayList<FeedsModal> getFeeds(Context context, String key)
    {
        ArrayList<FeedsModal> artistGroupLists;
        String groupList = AppDataStoreHelper.INSTANCE.loadString(key, "");
        Gson gson = new Gson();
        if (groupList == null)
        {
            return null;
        }
        else
        {
            Type type = new TypeToken<List<FeedsModal>>() {}.getType();
            artistGroupLists = gson.fromJson(groupList, type);
            return artistGroupLists;
        }
    }

    /**
     * A null list is saved as null rather than as JSON. An empty list is saved as [] and reads
     * back as an empty list.
     */
    public void setFeeds(Context context,String key, ArrayList<FeedsModal> artistGroupLists)
    {
        if (artistGroupLists == null)
        {
            AppDataStoreHelper.INSTANCE.saveString(key, null);
        }

        else
        {
            Gson gson = new Gson();
            String json = gson.toJson(artistGroupLists);
            AppDataStoreHelper.INSTANCE.saveString(key, json);
        }
    }

    /**
     * Same lookup as getFeeds. Only the caller's key separates the two lists, so passing the same
     * key to both returns the same data.
     */
    public ArrayList<FeedsModal> getFeedsDownload(Context context, String key)
    {
        ArrayList<FeedsModal> downloadList;
        String groupList = AppDataStoreHelper.INSTANCE.loadString(key, "");
        Gson gson = new Gson();
        if (groupList == null)
        {
            return null;
        }
        else
        {
            Type type = new TypeToken<List<FeedsModal>>() {}.getType();
            downloadList = gson.fromJson(groupList, type);
            return downloadList;
        }
    }
    public void setFeedsDownload(Context context,String key, ArrayList<FeedsModal> downloadList)
    {
        if (downloadList == null)
        {
            AppDataStoreHelper.INSTANCE.saveString(key, null);
        }

        else
        {
            Gson gson = new Gson();
            String json = gson.toJson(downloadList);
            AppDataStoreHelper.INSTANCE.saveString(key, json);
        }
    }
    /**
     * Always writes under the fixed key lastplay and replaces the whole list. To add one entry,
     * read with getLatPlayed, change the list and save it back.
     */
    public void setLastPlay(Context context,ArrayList<LastPlayModal> lastPlayModals)
    {
        if (lastPlayModals == null)
        {
            AppDataStoreHelper.INSTANCE.saveString("lastplay", null);
        }

        else
        {
            Gson gson = new Gson();
            String json = gson.toJson(lastPlayModals);
            AppDataStoreHelper.INSTANCE.saveString("lastplay", json);
        }
    }
    /**
     * Reads what setLastPlay wrote. A two-entry list comes back as a new ArrayList of two
     * LastPlayModal objects, not the instances that were saved.
     */
    public ArrayList<LastPlayModal> getLatPlayed(Context context)
    {
        ArrayList<LastPlayModal> lastPlayModals;
        String groupList = AppDataStoreHelper.INSTANCE.loadString("lastplay", "");
        Gson gson = new Gson();
        if (groupList == null)
        {
            return null;
        }
        else
        {
            Type type = new TypeToken<List<LastPlayModal>>() {}.getType();
            lastPlayModals = gson.fromJson(groupList, type);
            return lastPlayModals;
        }
    }
}
