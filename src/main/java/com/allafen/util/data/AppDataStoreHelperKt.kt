/*
 * Declares the appData preferences DataStore for a Context and exposes it through appDataStoreRaw.
 * On first access its migrations copy every key from the first SharedPreferences file, but only
 * the two listed keys from the second, into the store.
 */
package com.allafen.util.data

import android.content.Context
import androidx.datastore.preferences.SharedPreferencesMigration

private val Context.appDataStore: androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>
    by androidx.datastore.preferences.preferencesDataStore(
        name = "appData",
        produceMigrations = { context ->
            listOf(
                SharedPreferencesMigration(context, "com.allafen_preferences"),
                SharedPreferencesMigration(
                    context,
                    "BluRadioAppPreferences",
                    setOf(
                        "keynotificationdialg",
                        "PREF_KEY_RAN_STORAGE_MIGRATION"
                    )
                )
            )
        }
    )

fun appDataStoreRaw(context: Context) = context.appDataStore
