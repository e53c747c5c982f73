/*
 * Exercises the older sign-in screens against the test backend. It covers the email check that
 * decides which screen comes next, password login and forgot-password. It also covers sending and
 * verifying a sign-up code by pasting it, and single sign-on through a web page. Screens are built
 * and set up directly with Robolectric, and each move to another screen is checked through the
 * intent that nextStarted returns rather than by launching it. A sign-in counts as successful when
 * the stored auth header's uid and the stored user's organization name match.
 */
package com.allafen.oldauth

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.allafen.AppTest
import com.allafen.R
import com.allafen.Utility.GoEditText
import com.allafen.activity.ForgotPasswordActivity
import com.allafen.activity.MainActivity
import com.allafen.activity.ShowWebView
import com.allafen.authentication_activity.Login
import com.allafen.authentication_activity.NewEmailActivity
import com.allafen.util.getUser
import com.allafen.util.loadAuthHeader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.phone.PhoneWebView

class OldSignInTest : AppTest() {

    /**
     * Runs the activity through its full setup; a null intent leaves Robolectric to supply its
     * default launch intent.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Sets the field's text directly instead of typing key events.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Returns the intent the email screen starts after Next, so callers can assert on its target
     * and extras.
     */
    private fun checkEmail(email: String): Intent {
        val screen = open(NewEmailActivity::class.java)
        screen.type(R.id.etEmail, email)
        screen.findViewById<android.view.View>(R.id.btnNext).performClick()
        return nextStarted(screen)
    }

    private fun assertSignedInAs(email: String) {
        assertEquals(email, loadAuthHeader()!!.uid)
        assertEquals("Riverside Radio", getUser()!!.data!!.organizationName)
    }

    /**
     * Reads the view [id] from the most recent dialog; fails if no dialog was shown.
     */
    private fun latestDialogText(id: Int): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun aVerifiedEmailOpensTheLoginTabs() {
        val next = checkEmail("ana@example.com")
        assertEquals(Login::class.java.name, next.component!!.className)
        // A verified email goes to Login without the sign-up flag.
        assertFalse(next.getBooleanExtra("isFromOTP", false))
    }

    @Test
    fun anEmailAwaitingItsCodeOpensTheSignUpTabAndAnSsoEmailTheSsoPage() {
        // The isFromOTP extra tells Login to open on its sign-up tab, for an account still waiting
        // for its code.
        assertTrue(checkEmail("cara@example.com").getBooleanExtra("isFromOTP", false))
        // An SSO email goes to the web page instead, with the email passed in the myEmail extra.
        val sso = checkEmail("sam@example.com")
        assertEquals(ShowWebView::class.java.name, sso.component!!.className)
        assertEquals("sam@example.com", sso.getStringExtra("myEmail"))
    }

    @Test
    fun loginStoresTheSessionAndOpensHome() {
        val login = open(Login::class.java)
        login.type(R.id.login_input_email, "ana@example.com")
        login.type(R.id.login_input_password, "secret123")
        login.findViewById<android.view.View>(R.id.login_submit_btn).performClick()
        // Home must be the screen started, and the session must then be stored for the typed
        // account.
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        assertSignedInAs("ana@example.com")
    }

    @Test
    fun aWrongPasswordShowsTheServersError() {
        val login = open(Login::class.java)
        login.type(R.id.login_input_email, "ana@example.com")
        login.type(R.id.login_input_password, "wrong-one")
        login.findViewById<android.view.View>(R.id.login_submit_btn).performClick()
        // The error comes in an alert dialog once the backend has replied, so the test waits for
        // it; its message must be the server's own text.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Invalid login credentials. Please try again.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun forgotPasswordSendsTheResetRequest() {
        val login = open(Login::class.java)
        login.findViewById<android.view.View>(R.id.forgot_password_txt).performClick()
        // The forgot-password screen is built from the exact intent Login started, so any extras
        // it passes are kept.
        val forgot = open(ForgotPasswordActivity::class.java, nextStarted(login))
        forgot.type(R.id.forgot_password_input_email, "ana@example.com")
        forgot.findViewById<android.view.View>(R.id.forgot_password_continue_btn).performClick()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        // The backend records a reset code for the email; a non-null code shows the request
        // reached it.
        assertNotNull(backend.codeFor("ana@example.com"))
    }

    @Test
    fun forgotPasswordShowsOnlyItsOwnForm() {
        val forgot = open(ForgotPasswordActivity::class.java)
        assertTrue(forgot.findViewById<android.view.View>(R.id.forgot_password_continue_btn).isShown)
        // Only the reset form's button shows; the other flow's continue button must stay hidden.
        assertFalse(forgot.findViewById<android.view.View>(R.id.continueButton).isShown)
    }

    @Test
    fun signUpSendsTheCode() {
        // With isFromOTP set, Login opens on its sign-up side, where the resend link is.
        val login = open(Login::class.java, Intent().putExtra("isFromOTP", true))
        login.findViewById<android.view.View>(R.id.tvResendCode).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.login_input_email).setText("cara@example.com")
        dialog.findViewById<android.view.View>(R.id.btnSUbmit).performClick()
        // Waits for a different dialog to replace the email dialog; the new dialog's title
        // confirms the code was sent.
        idleUntil { ShadowDialog.getLatestDialog() != dialog }
        assertEquals("Code Sent", latestDialogText(R.id.tv_title))
    }

    /**
     * Pastes [code] into the first PIN box, fills the email and password, then taps verify;
     * callers wait for the result themselves.
     */
    private fun verify(code: String): Login {
        val login = open(Login::class.java, Intent().putExtra("isFromOTP", true))
        val clipboard = login.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("code", code))
        // Uses the context-menu paste action, the same path as a user's paste, instead of setting
        // text on each box.
        login.findViewById<GoEditText>(R.id.pin_editBox1).onTextContextMenuItem(android.R.id.paste)
        login.findViewById<android.view.View>(R.id.signup_NextBtn).performClick()
        login.type(R.id.signup_input_email, "cara@example.com")
        login.type(R.id.signup_input_password, "newpass1")
        login.findViewById<android.view.View>(R.id.signup_verifyBtn).performClick()
        return login
    }

    @Test
    fun pastingAPictureIntoTheCodeBoxesFillsNone() {
        val login = open(Login::class.java, Intent().putExtra("isFromOTP", true))
        val clipboard = login.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A clip that holds only a URI and no text.
        clipboard.setPrimaryClip(ClipData.newRawUri("picture", Uri.parse("content://media/external/images/media/1")))
        login.findViewById<GoEditText>(R.id.pin_editBox1).onTextContextMenuItem(android.R.id.paste)
        // The last box stays empty, so nothing from the clip reached the code boxes.
        assertEquals("", login.findViewById<EditText>(R.id.pin_editBox6).text.toString())
    }

    @Test
    fun aPastedCodeVerifiesTheAccountAndOpensHome() {
        // The test expects this code to be accepted; the next test expects 654321 to be refused.
        val login = verify("123456")
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        assertSignedInAs("cara@example.com")
    }

    @Test
    fun aWrongCodeShowsTheServersError() {
        verify("654321")
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("The verification code is invalid.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun ssoThroughTheWebPageOpensHome() {
        val web = open(ShowWebView::class.java, Intent().putExtra("myEmail", "sam@example.com"))
        // Wraps the screen's WebView so the test can fill fields and tap buttons on the loaded
        // page.
        val page = PhoneWebView.of(web.findViewById<WebView>(R.id.webView1))
        // idleUntil repeats the attempt until type reports success, which needs the page to be
        // loaded first.
        idleUntil { page.type("email", "sam@example.com") }
        assertTrue(page.tap("Continue"))
        assertEquals(MainActivity::class.java.name, nextStarted(web).component!!.className)
        // Signing in through the page stores the session under the SSO email.
        assertEquals("sam@example.com", loadAuthHeader()!!.uid)
    }
}
