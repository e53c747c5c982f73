/*
 * Stores session data in a Preferences DataStore named "sessionCache": user JSON, auth header,
 * feed list JSON, and any string, int or long under a caller-chosen key. When the store is
 * created, its contents are imported from two SharedPreferences files. The singleton passes every
 * read and write to load and save helpers in AbstractPrefsDataStore. It also gives the base class
 * a latestVersion and an onUpgrade that removes keys left over from older layouts.
 */
package com.allafen.util.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.allafen.util.data.abstracts.AbstractPrefsDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The first migration copies only the three listed keys from "com.allafen_preferences". The second
 * omits keysToMigrate, so it copies every key from "BluRadioAppPreferences". Both run before the
 * store's first read.
 */
private val Context.sessionCacheStore by preferencesDataStore(
    name = "sessionCache",
    produceMigrations = { context ->
        listOf(
            SharedPreferencesMigration(
                context = context,
                sharedPreferencesName = "com.allafen_preferences",
                keysToMigrate = setOf("users", "header", "myFeedList")
            ),
            SharedPreferencesMigration(
                context = context,
                sharedPreferencesName = "BluRadioAppPreferences"
            )
        )
    }
)

object SessionCacheHelper : AbstractPrefsDataStore() {

    // Lazy, so context is read only on first use; the preferencesDataStore delegate keeps one
    // DataStore per name in the process.
    override val dataStore: DataStore<Preferences> by lazy { context.sessionCacheStore }

    private val usersKey = stringPreferencesKey("users")
    private val headerKey = stringPreferencesKey("header")
    private val myFeedListKey = stringPreferencesKey("myFeedList")

    private fun runUserModelMigration() {
        val usersKey = stringPreferencesKey("users")
        // runBlocking makes the caller wait until the edit is written, so the removal finishes
        // before onUpgrade returns.
        runBlocking(Dispatchers.IO) {
            dataStore.edit { prefs ->
                prefs.remove(usersKey)
            }
        }
    }

    private fun clearEpisodesForRefactor() {
        val topChartEpisodeKey = stringPreferencesKey("myFeedList")
        runBlocking(Dispatchers.IO) {
            dataStore.edit { prefs ->
                prefs.remove(topChartEpisodeKey)
            }
        }
    }

    private fun clearUserCredentials() {
        val userEmailKey = stringPreferencesKey("userEmail")
        val userPassKey = stringPreferencesKey("userPass")
        runBlocking(Dispatchers.IO) {
            dataStore.edit { prefs ->
                prefs.remove(userEmailKey)
                // Removing a key that is absent leaves the preferences unchanged, so this step
                // does nothing if neither key is stored.
                prefs.remove(userPassKey)
            }
        }
    }

    private fun clearUser() {
        runBlocking(Dispatchers.IO) {
            dataStore.edit { prefs ->
                prefs.remove(usersKey)
            }
        }
    }

    // The nullable return type lets loadStringImpl give null even though "" is passed as the
    // default.
    fun getUserJson(): String? = loadStringImpl(usersKey, "")
    fun setUserJson(user : String) = saveStringImpl(usersKey, user)

    fun getAuthHeaderJson(): String? = loadStringImpl(headerKey, "")
    fun setAuthHeaderJson(value: String) = saveStringImpl(headerKey, value)

    fun getMyFeedJson(): String? = loadStringImpl(myFeedListKey, "")
    fun setMyFeedJson(value: String) = saveStringImpl(myFeedListKey, value)

    // Builds the key from a plain string, so these accessors can reach any migrated key, not only
    // the three fixed ones.
    fun putString(key: String, value: String?) = saveString(key, value)
    fun getString(key: String, default: String? = null): String? = loadString(key, default)

    fun getInt(key: String, default: Int): Int = loadInt(key, default)
    fun putInt(key: String, value: Int) = saveInt(key, value)

    fun getLong(key: String, default: Long): Long = loadLong(key, default)
    fun putLong(key: String, value: Long) = saveLong(key, value)

    fun clearAll() = clearAllImpl()
    fun clearAuthHeader() = clearStringImpl(headerKey)

    fun clearUsers() = clearStringImpl(usersKey)

    // Versions 0 to 3 each have a step in onUpgrade, one below this value.
    override val latestVersion: Int = 4

    /**
     * Runs the correct migrations per old version.
     */
    override fun onUpgrade(oldVersion: Int) {
        // A Kotlin when runs one branch only, so onUpgrade(1) runs just clearEpisodesForRefactor,
        // and a value outside 0..3 does nothing.
        when (oldVersion) {

            0 -> {
                runUserModelMigration()
            }

            1 -> {
                clearEpisodesForRefactor()
            }

            2 -> {
                clearUserCredentials()
            }

            3 -> {
                clearUser()
            }
        }
    }

}
