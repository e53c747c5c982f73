/*
 * Provides the app's "settings" preferences DataStore as a Context extension property.
 */
package com.allafen.util.data

import android.content.Context
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.preferencesDataStore

/**
 * Before the first read, the migration copies only the two listed keys from the old
 * SharedPreferences file.
 */
val Context.settingsStore by preferencesDataStore(
    name = "settings",
    produceMigrations = { ctx ->
        listOf(
            SharedPreferencesMigration(
                ctx,
                "com.allafen_preferences",
                setOf("KEY_IS_NOTIFICATION", "KEY_PLAYBACK_SPEED"),
            )
        )
    }
)
