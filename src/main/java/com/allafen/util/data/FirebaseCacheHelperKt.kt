/*
 * Declares the firebaseCache preferences DataStore for a Context and exposes it to
 * FirebaseCacheHelper through firebaseCacheStoreRaw. On first access it moves only the
 * KEY_FCM_TOKEN entry out of the same SharedPreferences file that appData migrates in full.
 */
package com.allafen.util.data

import android.content.Context
import androidx.datastore.preferences.SharedPreferencesMigration

/**
 * The preferencesDataStore delegate keeps one DataStore per name in the process, so every Context
 * gets the same instance.
 */
private val Context.firebaseCacheStore: androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>
        by androidx.datastore.preferences.preferencesDataStore(name = "firebaseCache",
                                                               produceMigrations = { context ->
                                                                   listOf(SharedPreferencesMigration(
                                                                          context = context,
                                                                          sharedPreferencesName = "com.allafen_preferences",
                                                                          keysToMigrate = setOf(
                                                                          "KEY_FCM_TOKEN")))
                                                               })

fun firebaseCacheStoreRaw(context: Context) = context.firebaseCacheStore
