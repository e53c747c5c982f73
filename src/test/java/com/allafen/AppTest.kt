package com.allafen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.allafen.network.ServerAddress
import com.allafen.util.clearSession
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.device.AndroidKeyStore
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
        // The phone's own id, which a device has and Robolectric leaves unset.
        val resolver = ApplicationProvider.getApplicationContext<Context>().contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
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
