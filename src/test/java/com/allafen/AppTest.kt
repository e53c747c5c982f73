package com.allafen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.UserDataResponse
import com.allafen.network.ServerAddress
import com.allafen.network.retrofit.ApiClient
import com.allafen.repo.HomeContentRepo
import com.allafen.util.moshi
import com.allafen.util.setAuthHeader
import com.allafen.util.setUser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import com.allafen.util.clearSession
import com.allafen.util.data.AppDataStoreHelper
import com.allafen.util.data.SettingsHelper
import com.allafen.util.loadAuthHeader
import com.allafen.util.sync.SyncHelper
import kotlinx.coroutines.MainScope
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.device.AndroidKeyStore
import unnamed.ContentApi
import java.time.Duration

/**
 * Base of the app's tests: the phone's key store, the backend stand-in started once in-process (the
 * app pointed at it through the allafen.server setting) and seeded afresh, and no stored session.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        private val server: BackendServer by lazy {
            BackendServer.start(0).also { System.setProperty(ServerAddress.PROPERTY, it.url()) }
        }

        @JvmStatic
        @BeforeClass
        fun installKeyStore() = AndroidKeyStore.install()
    }

    val backend: BackendServer get() = server

    @Before
    fun freshState() {
        // Each Robolectric sandbox (one per test configuration) has its own stand-in: the setting names
        // this one while its tests run, before the app's addresses are read.
        System.setProperty(ServerAddress.PROPERTY, backend.url())
        backend.reset()
        clearSession()
        // The app's data and settings stores outlive a test in the sandbox, as the session store does: a new
        // phone's are empty, at their latest version.
        listOf(AppDataStoreHelper, SettingsHelper).forEach { it.clearAllImpl(); it.migrateVersion() }
        // The phone's own id, which a device has and Robolectric leaves unset.
        val resolver = ApplicationProvider.getApplicationContext<Context>().contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
    }

    /** Signs [email] in against the backend stand-in and stores the session as the app's sign-in does. */
    fun signIn(email: String): AuthHeader {
        val body = FormBody.Builder().add("email", email).add("password", "secret123").add("device_udid", "udid").build()
        OkHttpClient().newCall(Request.Builder().url(backend.url() + "/api/auth/sign_in").post(body).build()).execute().use {
            check(it.isSuccessful) { "sign-in failed: " + it.code }
            val header = AuthHeader(clientData = it.header("client"), uid = it.header("uid"), accessToken = it.header("access-token"))
            setAuthHeader(header)
            setUser(moshi.adapter(UserDataResponse::class.java).fromJson(it.body!!.string()))
            return header
        }
    }

    /** Syncs the signed-in user's feed from the stand-in into the app's store, as the app's sync does. */
    fun syncFeed() {
        var synced = false
        val repo = HomeContentRepo(ApiClient.retrofitMoshi.create(ContentApi::class.java))
        SyncHelper.syncFeed(ApplicationProvider.getApplicationContext(), loadAuthHeader()!!, repo, MainScope(), object : SyncHelper.SyncListener {
            override fun onSyncStarted() {}
            override fun onSyncFinished(success: Boolean, message: String?) { synced = success }
        })
        idleUntil { synced }
    }

    /** Runs the main looper, giving background work real time, until [done] holds. */
    fun idleUntil(done: () -> Boolean) {
        repeat(750) {
            if (done()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        throw AssertionError("the app did not get there")
    }

    /** The next screen that [activity] starts, waiting for it as the app works. */
    fun nextStarted(activity: Activity): Intent {
        var next: Intent? = null
        idleUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }
}
