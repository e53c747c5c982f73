/*
 * Wraps a Preferences DataStore in blocking load, save and clear calls, and runs a stepwise
 * version migration when set up. A subclass supplies the store, the latest version and the
 * per-step upgrade. init stores the Application and then migrates, so it should run before
 * anything reads context. Each type has an Impl method taking a typed key and a name-based method
 * that builds the key and delegates. Every read takes the first snapshot of the data flow and
 * every write runs an edit, each inside runBlocking on the IO dispatcher, so the caller's thread
 * waits until it finishes.
 */
package com.allafen.util.data.abstracts

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

abstract class AbstractPrefsDataStore {
    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var context: Application

    abstract val dataStore: DataStore<Preferences>

    /**
     * The version lives as an Int under this name in the same store as the subclass's own keys.
     */
    private val versionKeyName = "KEY_VERSION"
    private val versionKey: Preferences.Key<Int> = intPreferencesKey(versionKeyName)

    /**
     * Children must override this to give the current version of the stored data.
     */
    abstract val latestVersion: Int

    /**
     * Children must override this to migrate data stored with [oldVersion] to the next version.
     */
    abstract fun onUpgrade(oldVersion: Int)

    /**
     * Exposes the raw key name so name-based calls can reach the version, e.g. loadInt(keyVersion,
     * 0).
     */
    val keyVersion
        get() = versionKeyName

    open fun init(context: Application) {
        this.context = context
        migrateVersion()
    }

    /**
     * Checks and performs incremental migrations until the latest version is reached.
     */
    fun migrateVersion() {
        // A missing key reads as 0, so a fresh store runs every upgrade starting from
        // onUpgrade(0).
        val initialVersion = loadIntImpl(versionKey, 0)
        // Example: stored 1 and latest 3 calls onUpgrade(1), then onUpgrade(2), then saves 3. A
        // stored value above latest runs no upgrade but is still overwritten with latest.
        if (initialVersion != latestVersion) {
            if (initialVersion < latestVersion) {
                var thisVersion = initialVersion
                // The do-while body runs at least once, which holds only because the enclosing
                // check guarantees initialVersion < latestVersion.
                do {
                    onUpgrade(thisVersion)
                    thisVersion++
                } while (thisVersion < latestVersion)
            }

            // Written only after every step returns; if onUpgrade throws, the old version stays
            // and the migration reruns on the next init.
            saveIntImpl(versionKey, latestVersion)
        }
    }

    fun clearAllImpl() {
        runBlocking(Dispatchers.IO) {
            // Also removes the version key, so the next migrateVersion treats the store as version
            // 0.
            dataStore.edit { it.clear() }
        }
    }

    fun clearStringImpl(key: Preferences.Key<String>) {
        runBlocking(Dispatchers.IO) {
            dataStore.edit { it.remove(key) }
        }
    }

    fun clearString(keyName: String) = clearStringImpl(stringPreferencesKey(keyName))

    fun loadBoolImpl(
        key: Preferences.Key<Boolean>,
        defaultValue: Boolean = false,
    ): Boolean =
        runBlocking(Dispatchers.IO) {
            // first() waits for one snapshot; an absent key yields defaultValue.
            dataStore.data.first()[key] ?: defaultValue
        }

    fun loadBool(keyName: String, defaultValue: Boolean = false) =
        loadBoolImpl(booleanPreferencesKey(keyName), defaultValue)

    fun loadFloatImpl(
        key: Preferences.Key<Float>,
        defaultValue: Float,
    ): Float =
        runBlocking(Dispatchers.IO) {
            dataStore.data.first()[key] ?: defaultValue
        }

    fun loadFloat(keyName: String, defaultValue: Float) =
        loadFloatImpl(floatPreferencesKey(keyName), defaultValue)

    fun loadIntImpl(
        key: Preferences.Key<Int>,
        defaultValue: Int,
    ): Int =
        runBlocking(Dispatchers.IO) {
            dataStore.data.first()[key] ?: defaultValue
        }

    fun loadInt(keyName: String, defaultValue: Int) =
        loadIntImpl(intPreferencesKey(keyName), defaultValue)

    fun loadLongImpl(
        key: Preferences.Key<Long>,
        defaultValue: Long = 0L,
    ): Long =
        runBlocking(Dispatchers.IO) {
            dataStore.data.first()[key] ?: defaultValue
        }

    fun loadLong(
        keyName: String,
        defaultValue: Long,
    ): Long = loadLongImpl(longPreferencesKey(keyName), defaultValue)

    fun loadStringImpl(
        key: Preferences.Key<String>,
        defaultValue: String? = null,
    ): String? =
        runBlocking(Dispatchers.IO) {
            // With the default null, an absent key returns null.
            dataStore.data.first()[key] ?: defaultValue
        }

    fun loadString(
        keyName: String,
        defaultValue: String?,
    ): String? = loadStringImpl(stringPreferencesKey(keyName), defaultValue)

    fun saveBoolImpl(key: Preferences.Key<Boolean>, value: Boolean) {
        runBlocking(Dispatchers.IO) {
            dataStore.edit { it[key] = value }
        }
    }

    fun saveBool(keyName: String, value: Boolean) =
        saveBoolImpl(booleanPreferencesKey(keyName), value)

    fun saveFloatImpl(key: Preferences.Key<Float>, value: Float) {
        runBlocking(Dispatchers.IO) {
            dataStore.edit { it[key] = value }
        }
    }

    fun saveFloat(keyName: String, value: Float) =
        saveFloatImpl(floatPreferencesKey(keyName), value)

    fun saveIntImpl(key: Preferences.Key<Int>, value: Int) {
        runBlocking(Dispatchers.IO) {
            dataStore.edit { it[key] = value }
        }
    }

    fun saveInt(keyName: String, value: Int) =
        saveIntImpl(intPreferencesKey(keyName), value)

    fun saveLongImpl(key: Preferences.Key<Long>, value: Long) {
        runBlocking(Dispatchers.IO) {
            dataStore.edit { it[key] = value }
        }
    }

    fun saveLong(keyName: String, value: Long) =
        saveLongImpl(longPreferencesKey(keyName), value)

    fun saveStringImpl(key: Preferences.Key<String>, value: String?) {
        // A null value removes the key, so later loads return the caller's default.
        if (value == null) {
            clearStringImpl(key)
        } else {
            runBlocking(Dispatchers.IO) {
                dataStore.edit { it[key] = value }
            }
        }
    }

    fun saveString(keyName: String, value: String?) =
        saveStringImpl(stringPreferencesKey(keyName), value)

    companion object
}
