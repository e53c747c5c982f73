package com.allafen

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.allafen.activity.MainActivity
import com.allafen.activity.authentication.IntroSlidesActivity
import com.allafen.activity.authentication.LoginSignupEmailActivity
import com.allafen.activity.authentication.SelectSignupLoginActivity
import com.allafen.activity.authentication.SplashActivity
import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.UserDataResponse
import com.allafen.util.clearSession
import com.allafen.util.setAuthHeader
import com.allafen.util.setUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.device.AndroidKeyStore
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun installKeyStore() = AndroidKeyStore.install()
    }

    @Before
    fun signedOut() = clearSession()

    /** Runs the main looper until [activity] starts another screen, as the splash does after init. */
    private fun nextStarted(activity: Activity): Intent {
        repeat(100) {
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        throw AssertionError("no screen was started")
    }

    private fun launchSplash(): Activity {
        val app = ApplicationProvider.getApplicationContext<StoryboardApplication>()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
    }

    @Test
    fun startWithoutSessionShowsIntroSlides() {
        val splash = launchSplash()
        assertEquals(IntroSlidesActivity::class.java.name, nextStarted(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun startWithStoredSessionOpensMain() {
        setAuthHeader(AuthHeader(clientData = "client", uid = "ana@example.com", accessToken = "token"))
        setUser(UserDataResponse())
        val splash = launchSplash()
        assertEquals(MainActivity::class.java.name, nextStarted(splash).component!!.className)
    }

    @Test
    fun introSkipLeadsToSignupLoginChoice() {
        val intro = Robolectric.buildActivity(IntroSlidesActivity::class.java).setup().get()
        intro.findViewById<Toolbar>(R.id.app_bar).menu.performIdentifierAction(R.id.menu_item_skip, 0)
        assertEquals(SelectSignupLoginActivity::class.java.name, nextStarted(intro).component!!.className)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun choiceButtonsOpenEmailScreenInSignupAndLoginMode() {
        val choice = Robolectric.buildActivity(SelectSignupLoginActivity::class.java).setup().get()
        choice.findViewById<android.view.View>(R.id.signupButton).performClick()
        val signup = nextStarted(choice)
        choice.findViewById<android.view.View>(R.id.loginButton).performClick()
        val login = nextStarted(choice)
        assertEquals(LoginSignupEmailActivity::class.java.name, signup.component!!.className)
        assertTrue(signup.getBooleanExtra("isSignUp", false))
        assertFalse(login.getBooleanExtra("isSignUp", true))
    }
}
