package com.allafen.util.data.abstracts

import android.app.Application
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

abstract class AbstractPrefs {

    /**
     * Set by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var context: Application

    private val versionKeyName = "KEY_VERSION"

    open fun init(application: Application) {
        this.context = application
        upgradeIfNeeded()
    }

    private fun upgradeIfNeeded() {
        // A missing version reads as 0, so a fresh install runs every upgrade step.
        val version = loadInt(versionKeyName, 0)
        if (version == latestVersion)
            return // everything is up to date
        // A stored version above latestVersion runs no upgrade but is still overwritten with
        // latestVersion.
        if (version < latestVersion) // stored data is older
            upgradeRange(version, latestVersion)// make the rest
        saveInt(versionKeyName, latestVersion)// write the new version
    }

    protected fun saveInt(key: String, value: Int) {
        // Blocks the caller until the edit is queued; apply() writes to disk asynchronously.
        runBlocking(Dispatchers.IO) {
            sharedPreferences.edit().apply {
                putInt(key, value)
                apply()
            }
        }
    }

    protected fun loadInt(key: String, defaultVal: Int) = runBlocking(Dispatchers.IO) {
        sharedPreferences.getInt(key, defaultVal)
    }

    protected fun saveString(key: String, value: String?) {
        runBlocking(Dispatchers.IO) {
            sharedPreferences.edit().apply {
                putString(key, value)
                apply()
            }
        }
    }

    protected fun loadString(key: String, defaultVal: String?): String {
        val value = runBlocking(Dispatchers.IO) {
            // A null stored value or a null default comes back as an empty string.
            sharedPreferences.getString(key, defaultVal) ?: ""
        }
        return value
    }

    protected fun clearString(key: String) {
        runBlocking(Dispatchers.IO) {
            sharedPreferences.edit().apply {
                remove(key)
                apply()
            }
        }
    }

    /** returns the latest version number, a new version that creates changes in
     * the stored data is handled in onUpgrade(number: Int) */
    abstract val latestVersion: Int

    /** In onUpgrade, make the necessary changes when the version has a lower value
     * than latestVersion*/
    protected abstract fun onUpgrade(version: Int)

    protected abstract val sharedPreferences: SharedPreferences


    private fun upgradeRange(from: Int, to: Int) {
        // Inclusive range. From 0 to 1 calls onUpgrade(0) and then onUpgrade(1), so onUpgrade also
        // receives latestVersion itself.
        for (version in from..to)
            onUpgrade(version)
    }
}
