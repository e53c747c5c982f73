/*
 * Drives the app's first screens under Robolectric: the launcher entry, the splash's choice
 * between the intro slides and the main screen, the intro's skip action and the sign-up or log-in
 * choice. Each test builds a screen, acts on a view or menu item, and reads the intent that screen
 * starts through nextStarted, which idles the main looper until one appears. The splash's route
 * depends on the stored session, which AppTest clears before each test unless the test stores one
 * first.
 */
package com.allafen

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.allafen.activity.MainActivity
import com.allafen.activity.authentication.IntroSlidesActivity
import com.allafen.activity.authentication.LoginSignupEmailActivity
import com.allafen.activity.authentication.SelectSignupLoginActivity
import com.allafen.activity.authentication.SplashActivity
import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.UserDataResponse
import com.allafen.util.setAuthHeader
import com.allafen.util.setUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LaunchTest : AppTest() {

    /**
     * Resolves the manifest's launcher intent and checks that it targets SplashActivity, so the
     * tests start the app the way the home screen does rather than by class name.
     */
    private fun launchSplash(): Activity {
        val app = ApplicationProvider.getApplicationContext<StoryboardApplication>()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
    }

    @Test
    fun startWithoutSessionShowsIntroSlides() {
        // No session is stored, so the splash is expected to route to the intro slides and finish
        // itself.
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
        // The skip action is a menu item in the toolbar, so it is triggered through the menu
        // rather than by a view click.
        intro.findViewById<Toolbar>(R.id.app_bar).menu.performIdentifierAction(R.id.menu_item_skip, 0)
        assertEquals(SelectSignupLoginActivity::class.java.name, nextStarted(intro).component!!.className)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun choiceButtonsOpenEmailScreenInSignupAndLoginMode() {
        // Each click is followed by nextStarted, which takes that intent off the queue, so the
        // second read gets the login click's intent. The opposite defaults in the two extra
        // lookups make a missing isSignUp extra fail either assertion.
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
