package com.allafen.auth

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import com.allafen.R
import com.allafen.Utility.GoEditText
import com.allafen.activity.authentication.ConfirmCodeActivity
import com.allafen.activity.authentication.LoginSignupEmailActivity
import com.allafen.activity.authentication.SetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ConfirmCodeTest : AuthTest() {

    private fun confirmScreen() =
        open(ConfirmCodeActivity::class.java, ConfirmCodeActivity.createIntent(app, "cara@example.com"))

    /**
     * The boxes in left-to-right order; joining their texts rebuilds the code, so boxes holding 1
     * to 6 give "123456".
     */
    private val boxes = listOf(R.id.pinEditBox1, R.id.pinEditBox2, R.id.pinEditBox3, R.id.pinEditBox4, R.id.pinEditBox5, R.id.pinEditBox6)

    @Test
    fun pastedCodeFillsTheBoxesAndVerifiesOnToSetPassword() {
        val screen = confirmScreen()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("code", "123456"))
        // Pasting into the first box spreads the six digits over all the boxes. No submit tap
        // follows: a full code is expected to be verified by itself and to lead to
        // SetPasswordActivity with the email and the code.
        screen.findViewById<GoEditText>(R.id.pinEditBox1).onTextContextMenuItem(android.R.id.paste)
        assertEquals("123456", boxes.joinToString("") { screen.text(it) })
        val next = nextStarted(screen)
        assertEquals(SetPasswordActivity::class.java.name, next.component!!.className)
        assertEquals("cara@example.com" to "123456", next.getStringExtra("email") to next.getStringExtra("vcode"))
    }

    @Test
    fun wrongCodeShowsTheError() {
        val screen = confirmScreen()
        // Six nines fill every box, which sends "999999" without a tap; the backend's rejection
        // then shows in a dialog.
        boxes.forEach { screen.type(it, "9") }
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.messageText).text.toString()
        assertEquals(screen.getString(R.string.code_not_found), message)
    }

    @Test
    fun incompleteCodeIsNotSent() {
        val screen = confirmScreen()
        // Only one of the six boxes is filled, so the submit tap is expected to stop at the
        // check_pin footer and the error view.
        screen.type(R.id.pinEditBox1, "1")
        screen.tap(R.id.submitButton)
        assertEquals(screen.getString(R.string.check_pin), screen.text(R.id.pinFooterText))
        assertEquals(true, screen.shown(R.id.pinErrorView))
    }

    @Test
    fun resendSendsANewCodeAndSaysSo() {
        val screen = confirmScreen()
        // The support button reveals the resend and change-email buttons that the next tap uses.
        screen.tap(R.id.supportButton)
        screen.tap(R.id.resendButton)
        val sent = screen.findViewById<android.view.View>(R.id.codeSentLayout)
        idleUntil { sent.findViewById<android.view.View>(R.id.container).isShown }
        assertEquals("A verification code was sent to cara@example.com.", screen.text(R.id.messageText))
    }

    @Test
    fun changeEmailGoesBackToTheEmailScreen() {
        val screen = confirmScreen()
        screen.tap(R.id.supportButton)
        screen.tap(R.id.emailButton)
        assertEquals(LoginSignupEmailActivity::class.java.name, nextStarted(screen).component!!.className)
    }
}
