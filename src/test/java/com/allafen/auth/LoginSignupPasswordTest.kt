/*
 * Covers the password step for an email passed in through createIntent. A correct password stores
 * the session and opens the main screen, a wrong or blank one shows an error, and an unconfirmed
 * account shows the server's message with a help link. The forgot link opens the reset screen for
 * a result. logIn types the password, sets the remember switch and taps continue in that order, so
 * the switch state is in place before the request goes out.
 */
package com.allafen.auth

import com.allafen.R
import com.allafen.activity.MainActivity
import com.allafen.activity.authentication.ForgotPasswordActivity
import com.allafen.activity.authentication.HelpActivity
import com.allafen.activity.authentication.LoginSignupPasswordActivity
import com.allafen.activity.authentication.SplashActivity
import com.allafen.util.data.EncryptedCacheHelper
import com.allafen.util.data.FirebaseCacheHelper
import com.allafen.util.getUser
import com.allafen.util.loadAuthHeader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginSignupPasswordTest : AuthTest() {

    private fun logIn(email: String, password: String, remember: Boolean = false) =
        open(LoginSignupPasswordActivity::class.java, LoginSignupPasswordActivity.createIntent(app, email)).apply {
            type(R.id.passwordText, password)
            // The switch is set directly rather than toggled by a click, so it holds the given
            // value whatever the layout's default is.
            findViewById<android.widget.CompoundButton>(R.id.cachePasswordSwitch).isChecked = remember
            tap(R.id.continueTextButton)
        }

    @Test
    fun logInStoresTheSessionAndCredentialsAndOpensMain() {
        // With remember set to true, the email and password are expected in EncryptedCacheHelper,
        // in addition to the session header and the user.
        val screen = logIn("ana@example.com", "secret123", remember = true)
        assertEquals(MainActivity::class.java.name, nextStarted(screen).component!!.className)
        assertEquals("ana@example.com", loadAuthHeader()!!.uid)
        assertNotNull(loadAuthHeader()!!.accessToken)
        // The log-in sends the phone's FCM token as device_token; the backend hands it back in the user.
        assertEquals(FirebaseCacheHelper.getFcmToken()!!, getUser()!!.data!!.device_token)
        assertEquals("ana@example.com" to "secret123", EncryptedCacheHelper.getUser() to EncryptedCacheHelper.getPassword())
    }

    @Test
    fun afterALogInTheSplashFindsTheSession() {
        // nextStarted is used here only to wait until the log-in has finished and the main screen
        // was started; its intent is dropped. A new splash then has to find the stored session.
        nextStarted(logIn("ana@example.com", "secret123"))
        val splash = open(SplashActivity::class.java)
        assertEquals(MainActivity::class.java.name, nextStarted(splash).component!!.className)
    }

    @Test
    fun wrongPasswordShowsTheError() {
        // The request does go out, so the test waits for the error icon before reading the label.
        // It then checks that no header was stored.
        val screen = logIn("ana@example.com", "wrong-one")
        idleUntil { screen.shown(R.id.errorIcon) }
        assertEquals(screen.getString(R.string.invalid_password_new), screen.text(R.id.errorLabelText))
        assertEquals(null, loadAuthHeader())
    }

    @Test
    fun emptyPasswordIsNotSent() {
        // A single space counts as empty: the error shows at once and no progress indicator
        // appears, so no request was made.
        val screen = logIn("ana@example.com", " ")
        assertEquals(screen.getString(R.string.invalid_password), screen.text(R.id.errorLabelText))
        assertEquals(false, screen.shown(R.id.progressIndicator))
    }

    @Test
    fun unconfirmedAccountShowsTheServersMessageWithHelp() {
        val screen = logIn("cara@example.com", "anything")
        idleUntil { screen.shown(R.id.helpButton) }
        val banner = screen.findViewById<android.view.View>(R.id.errorLayout)
        assertTrue(banner.findViewById<android.widget.TextView>(R.id.errorLabelText).text.contains("confirm"))
        banner.findViewById<android.view.View>(R.id.helpButton).performClick()
        assertEquals(HelpActivity::class.java.name, nextStarted(screen).component!!.className)
    }

    @Test
    fun forgotOpensTheResetScreenForItsResult() {
        val screen = open(LoginSignupPasswordActivity::class.java, LoginSignupPasswordActivity.createIntent(app, "ana@example.com"))
        screen.tap(R.id.forgotPasswordButton)
        // The reset screen is started for a result, so it is read from the for-result queue rather
        // than through nextStarted.
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ForgotPasswordActivity::class.java.name, started.intent.component!!.className)
    }
}
