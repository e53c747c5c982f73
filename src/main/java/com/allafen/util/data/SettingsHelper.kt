/*
 * Stores playback and notification settings in a preferences DataStore through the inherited load
 * and save helpers. Player control settings are not stored; they come back as fixed values. The
 * data version is 1, and onUpgrade with version 0 turns the stored notification flag from a string
 * into a Boolean.
 */
package com.allafen.util.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.allafen.R
import com.allafen.util.data.abstracts.AbstractPrefsDataStore

object SettingsHelper:AbstractPrefsDataStore() {

    /**
     * Lazy, so context.settingsStore is only read on first use of dataStore, after context has
     * been set.
     */
    private val dataStoreLazy: Lazy<DataStore<Preferences>> = lazy { context.settingsStore }

    private const val KEY_IS_NOTIFICATION = "KEY_IS_NOTIFICATION"
    private const val KEY_AUTOPLAY_ENABLED = "KEY_AUTOPLAY_ENABLED"

    private const val KEY_PLAYBACK_SPEED = "KEY_PLAYBACK_SPEED"
    private const val KEY_PREFERENCE_ENABLED = "KEY_PREFERENCE_ENABLED"


    @JvmStatic
    fun isAutoplayEnabled() = loadBool(KEY_AUTOPLAY_ENABLED)
    @JvmStatic
    fun getPlaybackSpeed() = loadFloat(KEY_PLAYBACK_SPEED, 1f)

    @JvmStatic
    fun isNotificationEnabled() = loadBool(KEY_IS_NOTIFICATION)

    fun isPreferenceEnabled() = loadBool(KEY_PREFERENCE_ENABLED)

    fun setPreferenceEnabled(enabled: Boolean) {
        saveBool(KEY_PREFERENCE_ENABLED, enabled)
    }

    /**
     * These control flags are constants, not stored settings.
     */
    fun isRewindEnabled() = false

    fun isPlayPauseEnabled() = true

    fun isSeekBarEnabled() = true

    fun isSpeedControlEnabled() = false

    fun getRewindIconRes(): Int {
        return R.drawable.ic_baseline_replay_30_24
    }

    fun getRewindIntervalMs(): Int {
        // 30,000 ms is a 30-second skip, the same as the forward interval.
        return 30_000
    }

    fun getForwardIconRes(): Int {
        return R.drawable.ic_baseline_forward_30_24
    }

    fun getForwardIntervalMs(): Int {
        return 30_000
    }

    @JvmStatic
    fun setAutoplayEnabled(enabled: Boolean) {
        saveBool(KEY_AUTOPLAY_ENABLED, enabled)
    }

    @JvmStatic
    fun setPlaybackSpeed(speed: Float) {
        saveFloat(KEY_PLAYBACK_SPEED, speed)
    }

    @JvmStatic
    fun setNotificationEnabled(enabled: Boolean) {
        saveBool(KEY_IS_NOTIFICATION, enabled)
    }

    /** DataStore update */
    private fun migrateNotificationKey() {
        // A missing key reads as "false". toBoolean then gives true only for "true" in any letter
        // case, so any other text becomes false.
        val notificationString = loadString(KEY_IS_NOTIFICATION, "false") ?: "false"
        // The string is removed first so that the same key can be written again as a Boolean.
        super.clearString(KEY_IS_NOTIFICATION)
        saveBool(KEY_IS_NOTIFICATION, notificationString.toBoolean())
    }

    override val dataStore: DataStore<Preferences>
        get() = dataStoreLazy.value
    override val latestVersion: Int
        get() = 1

    override fun onUpgrade(version: Int) {
        when(version){
            0 -> {
                migrateNotificationKey()
            }
        }
    }
}
