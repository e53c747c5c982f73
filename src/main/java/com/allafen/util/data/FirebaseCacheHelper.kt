/*
 * Keeps a single token string in the firebaseCache DataStore through the helpers of
 * AbstractPrefsDataStore, opening the store lazily from context. getFcmToken returns null when no
 * token has been stored.
 */
package com.allafen.util.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.allafen.util.data.abstracts.AbstractPrefsDataStore

object FirebaseCacheHelper : AbstractPrefsDataStore()
{

    override val dataStore: DataStore<Preferences> by lazy {
        firebaseCacheStoreRaw(context)
    }

    //******************************* String Accessors ********************************//
    private val fcmTokenKey = stringPreferencesKey("KEY_FCM_TOKEN")

    @JvmStatic
    fun getFcmToken(): String?
    {
        return loadStringImpl(fcmTokenKey, defaultValue = null)
    }

    @JvmStatic
    fun setFcmToken(value: String)
    {
        saveStringImpl(key = fcmTokenKey, value = value)
    }

    override fun onUpgrade(version: Int)
    {
        // no data versioning
    }

    /**
     * Version 0 and an empty onUpgrade mean no data migrations run.
     */
    override val latestVersion = 0
}
