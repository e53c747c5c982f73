/*
 * Stores app preferences in a DataStore and upgrades older stored layouts to the current one.
 * Upgrade handling picks one step from the previous stored version: version 0 runs the storage
 * migration, and version 1 removes two leftover keys. The migration reads one snapshot of all
 * preferences. It rewrites per-user download lists as DownloadRecord JSON, moves them and the play
 * history under per-user prefixed keys, and deletes every key it does not keep. The remaining
 * helpers build prefixed keys such as "DOWNLOADS_", "HISTORY_", "RATINGS_" and "DURATION_" from a
 * user key or id, and hand reads and writes to the base class.
 */
package com.allafen.util.data

import android.net.Uri
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.allafen.model.local.DownloadRecord
import com.allafen.model.local.LastPlayModel
import com.allafen.model.remote.AuthHeader
import com.allafen.util.Logger
import com.allafen.util.data.abstracts.AbstractPrefsDataStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.json.JSONArray

/**
 * A singleton, so every caller shares the one lazily created DataStore below.
 */
object AppDataStoreHelper : AbstractPrefsDataStore() {

    /**
     * Built on first access from the base class context, and lazy keeps a single DataStore
     * instance for this object.
     */
    override val dataStore: DataStore<Preferences> by lazy { appDataStoreRaw(context) }

    /**
     * Version 2 is the layout reached after the steps in onUpgrade, so raising it needs a matching
     * branch there.
     */
    override val latestVersion: Int
        get() = 2

    fun dropPermissionFlag() {
        // runBlocking on the IO dispatcher blocks the calling thread until the removal is
        // committed.
        runBlocking(Dispatchers.IO) {
            // Removing a key that is absent leaves the store unchanged, so repeating this has no
            // further effect.
            dataStore.edit { store ->
                store -= stringPreferencesKey("KEY_IS_PERMISSION_POPUP")
                store -= stringPreferencesKey("KEY_ENTERED_EMAIL")
            }
        }
    }

    override fun onUpgrade(previousVersion: Int) {
        // Only one branch runs per call: previousVersion 0 gets the migration but not the flag
        // removal here, and any other value does nothing.
        when (previousVersion) {
            0 -> runPrefsMigration()
            1 -> dropPermissionFlag()
        }
    }

    // -----------------------------------------------------------------------------
    // Storage Migration Logic
    // -----------------------------------------------------------------------------
    fun runPrefsMigration() {
        // The flow is cold, so this mapping only runs when first() collects it below, and it reads
        // a single snapshot.
        val migrationData = dataStore
            .data
            .map { prefs ->
                var oldKeysToDelete = arrayListOf<Preferences.Key<*>>()
                val oldUserDownloads = mutableMapOf<Preferences.Key<String>, String>()
                // asMap gives a read-only view of every stored key and value.
                val allPreferences = prefs.asMap()
                Logger.log(allPreferences.toString())

                // Get the keys we no longer need and clean them up
                val keysWeNoLongerWant = allPreferences.filter { (key, _) ->
                    val isKeepingKey =
                        key.name == keyVersion ||
                                key.name == "PREF_KEY_RAN_STORAGE_MIGRATION" ||
                                key.name.contains("@", ignoreCase = true) ||
                                key.name == "lastplay"
                    !isKeepingKey
                }

                oldKeysToDelete.addAll(keysWeNoLongerWant.keys)
                Logger.log(keysWeNoLongerWant.toString())

                // Build a map of oldKey -> downloads by user to convert
                allPreferences.forEach { (key, value) ->
                    if (value is String && key.name.contains("@", ignoreCase = true)) {
                        // Only string values under "@" names are taken as download lists, and the
                        // cast is needed because asMap types keys as Key<*>.
                        oldUserDownloads[key as Preferences.Key<String>] = value
                    }
                }
                Logger.log(oldUserDownloads.toString())

                // Both collections are returned together so the edit below works from the same
                // snapshot.
                return@map Pair(oldKeysToDelete, oldUserDownloads)
            }

        runBlocking(Dispatchers.IO) {
            // first() collects just the current preferences and then cancels the flow.
            val (oldKeysToDelete, oldUserDownloads) = migrationData.first()

            // Loop through all the downloads lists we're converting
            for (entry in oldUserDownloads) {
                // Throws JSONException if the stored value is not a JSON array, which ends the
                // whole migration before any edit is made.
                val downloadJsonArray = JSONArray(entry.value)
                val newRecords = mutableListOf<DownloadRecord>()

                // Loop through each old record in that list of downloads
                for (index in 0 until downloadJsonArray.length()) {
                    val oldRecord = downloadJsonArray.getJSONObject(index)

                    // Skip old records without a usable offline file
                    val strUri = oldRecord.optString("offlinePath")
                    // optString yields an empty string for a missing field, so the blank check
                    // also covers absent paths.
                    if (strUri == null || strUri.isBlank()) {
                        continue
                    }

                    val uri = Uri.parse(strUri)
                    // lastPathSegment is null when the URI has no path segment, and such records
                    // are dropped.
                    val filename = uri.lastPathSegment

                    if (filename == null) {
                        continue
                    }

                    // The whole URI string is used as a file path, so existence is checked against
                    // that exact text.
                    val fileExists = File(uri.toString()).exists()
                    // Records without an "audio" object, or whose file is gone, are dropped, and
                    // the !! below relies on this check.
                    if (oldRecord.optJSONObject("audio") == null || !fileExists) {
                        continue
                    }

                    // Convert to our new download data model
                    val newRecord = DownloadRecord.fromJson(
                        id = oldRecord.optString("id"),
                        organization_id = oldRecord.optString("organization_id"),
                        organization_group_id = oldRecord.optString("organization_group_id"),
                        audio = oldRecord.optJSONObject("audio")!!,
                        fileName = filename
                    )

                    newRecords.add(newRecord)
                }

                // If nothing converted, the entry keeps its old JSON, which is still moved
                // unchanged to the new key in the edit below.
                if (newRecords.isEmpty()) {
                    continue
                }

                // Store the new list back to this entry's value
                val moshi = Moshi.Builder().build()
                val newListType = Types.newParameterizedType(List::class.java, DownloadRecord::class.java)
                val newListJsonAdapter = moshi.adapter<List<DownloadRecord>>(newListType)
                val newEntryValue = newListJsonAdapter.toJson(newRecords)
                // setValue writes into oldUserDownloads itself, which is how the converted JSON
                // reaches the edit step.
                entry.setValue(newEntryValue)
            }

            // Remove old keys from storage and move the downloads to their new keys
            dataStore.edit { store ->
                for (key in oldKeysToDelete) {
                    // Deletes every key from the snapshot that was not on the keep list.
                    store -= key
                }

                // Remove the old key and store the downloads under the user's downloads key
                for ((oldKey, value) in oldUserDownloads) {
                    val newKey = stringPreferencesKey("DOWNLOADS_" + oldKey.name)
                    store -= (oldKey)
                    store[newKey] = value
                }

                // Store play history in a different way after converting it
                // Pull the logged in user's uid from the cached auth header
                val savedAuth = SessionCacheHelper.getAuthHeaderJson()?.let {
                    // A blank cached header is treated like no header, and fromJson can also
                    // return null.
                    if (it.isNotBlank())
                        Moshi.Builder().build()
                            .adapter(AuthHeader::class.java).fromJson(it)
                    else
                        null
                }

                // Nullcheck user data before we touch records
                val userUid = savedAuth?.uid

                if (userUid == null) {
                    // return@edit only leaves the lambda, so the deletions and download moves
                    // above still commit and "lastplay" stays stored.
                    return@edit
                }

                // Move the old play history to the user's history key
                val historyFilename = "HISTORY_" + userUid
                // For example, uid "42" gives "HISTORY_42", the key that getHistory("42") reads.
                val historyKey = stringPreferencesKey(historyFilename)
                val oldHistoryKey = stringPreferencesKey("lastplay")
                val oldHistoryJson = store[oldHistoryKey]

                if (oldHistoryJson == null) {
                    // With no old history there is nothing left to convert.
                    return@edit
                }

                // We got history, so remove the old data entry and convert our data
                store -= oldHistoryKey

                // Make adapter types
                val moshi = Moshi.Builder().build()
                val playModelType =
                    Types.newParameterizedType(List::class.java, LastPlayModel::class.java)
                val playModelAdapter = moshi.adapter<List<LastPlayModel>>(playModelType)

                // Setup model maps
                val listLastPlayModel = playModelAdapter.fromJson(oldHistoryJson).orEmpty()
                // Turns the list into a map keyed by id, and if two entries share an id, the later
                // one wins.
                val mapLastPlayModel = listLastPlayModel
                    .associateByTo(HashMap()) { it.id.toLong() }

                // Declaring java.lang.Long as the key type lets Moshi write the keys as JSON
                // object names, for example {"7":{...}}.
                val mapType = Types.newParameterizedType(
                    Map::class.java,
                    java.lang.Long::class.java,
                    LastPlayModel::class.java
                )
                val mapAdapter = moshi.adapter<Map<Long, LastPlayModel>>(mapType)
                val mapToStore = mapLastPlayModel

                val strMapToStore = mapAdapter.toJson(mapToStore)

                // An empty old list, or the JSON value null, is stored as "{}".
                store[historyKey] = strMapToStore
            }
        }
    }

    // -----------------------------------------------------------------------------
    // Helper Methods - Downloads
    // -----------------------------------------------------------------------------
    fun getDownloads(userUidKey: String): String? =
        loadStringImpl(stringPreferencesKey("DOWNLOADS_" + userUidKey))

    /**
     * The key matches the one the migration writes, so migrated download lists are read and
     * replaced through these methods.
     */
    fun setDownloads(userUidKey: String, value: String) =
        saveStringImpl(stringPreferencesKey("DOWNLOADS_" + userUidKey), value)

    fun clearDownloads(userUidKey: String) =
        clearStringImpl(stringPreferencesKey("DOWNLOADS_" + userUidKey))


    // -----------------------------------------------------------------------------
    // Helper Methods - History Plays
    // -----------------------------------------------------------------------------
    fun getHistory(userUidKey: String): String? =
        loadStringImpl(stringPreferencesKey("HISTORY_" + userUidKey))

    fun setHistory(userUidKey: String, value: String) =
        saveStringImpl(stringPreferencesKey("HISTORY_" + userUidKey), value)

    fun clearHistory(userUidKey: String) =
        clearStringImpl(stringPreferencesKey("HISTORY_" + userUidKey))

    // -----------------------------------------------------------------------------
    // Helper Methods - Ratings
    // -----------------------------------------------------------------------------
    fun getRatings(userUidKey: String): String? =
        loadStringImpl(stringPreferencesKey("RATINGS_" + userUidKey))

    fun setRatings(userUidKey: String, value: String) =
        saveStringImpl(stringPreferencesKey("RATINGS_" + userUidKey), value)

    // -----------------------------------------------------------------------------
    // Helper Methods - Audio Durations
    // -----------------------------------------------------------------------------
    fun getDuration(id: Long): Long =
        loadLongImpl(longPreferencesKey("DURATION_" + id))

    /**
     * Duration is stored per audio id, so id 7 goes under "DURATION_7".
     */
    fun setDuration(id: Long, duration: Long) =
        saveLongImpl(longPreferencesKey("DURATION_" + id), duration)

    // -----------------------------------------------------------------------------
    // Helper Methods - Flags
    // -----------------------------------------------------------------------------
    fun getFlag(key: String): Boolean =
        loadBool(key)

    /**
     * Flags use the caller's key name as it is, with no prefix, unlike the other helpers.
     */
    fun setFlag(key: String, value: Boolean) =
        saveBool(key, value)

    // -----------------------------------------------------------------------------
    // Helper Methods - Onboarding: Notifications Enabled
    // -----------------------------------------------------------------------------
    fun isOnboardNotificationsEnabled(userUidKey: String): Boolean =
        loadBoolImpl(booleanPreferencesKey("ONBOARD_NOTIFICATIONS_" + userUidKey))

    /**
     * Stored per user under "ONBOARD_NOTIFICATIONS_" followed by the user key.
     */
    fun setOnboardNotificationsEnabled(userUidKey: String, isEnabled: Boolean) =
        saveBoolImpl(booleanPreferencesKey("ONBOARD_NOTIFICATIONS_" + userUidKey), isEnabled)

}
