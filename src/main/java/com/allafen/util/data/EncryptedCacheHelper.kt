/*
 * Stores a user name and password in encrypted shared preferences through the string helpers of
 * AbstractPrefs. The backing file and its AES256-GCM master key are created lazily on the first
 * access to sharedPreferences, so context must be ready by then. The save and clear methods handle
 * both keys together, and the getters return an empty string when nothing is stored.
 */
package com.allafen.util.data

import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.allafen.util.data.abstracts.AbstractPrefs

object EncryptedCacheHelper : AbstractPrefs()
{

    private val prefs by lazy {
        val mainKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        val prefFile = "enc_pref.txt"
        EncryptedSharedPreferences.create(
            context,
            prefFile,
            mainKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    override val sharedPreferences: SharedPreferences
        get() = prefs

    override fun onUpgrade(version: Int)
    {
        // no versioning
    }

    /**
     * Version 0 and an empty onUpgrade mean no migration steps run.
     */
    override val latestVersion = 0

    //******************************* String Accessors ********************************//
    private const val KEY_PASSWORD = "password"
    private const val KEY_USER = "user"

    /**
     * Removes both entries; getUser and getPassword then return an empty string.
     */
    fun clearCredentials()
    {
        clearUser()
        clearPassword()
    }

    fun clearPassword()
    {
        clearString(KEY_PASSWORD)
    }

    fun clearUser()
    {
        clearString(KEY_USER)
    }

    fun getPassword(): String
    {
        return loadString(KEY_PASSWORD, "")
    }

    fun getUser(): String
    {
        return loadString(KEY_USER, "")
    }

    fun saveCredentials(email: String, password: String)
    {
        saveUser(email)
        savePassword(password)
    }

    fun savePassword(password: String)
    {
        saveString(KEY_PASSWORD, password)
    }

    /**
     * Stores its argument under KEY_USER, which saveCredentials fills with the email.
     */
    fun saveUser(password: String)
    {
        saveString(KEY_USER, password)
    }
}
