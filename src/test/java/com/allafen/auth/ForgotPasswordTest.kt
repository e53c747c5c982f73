/*
 * Asks for a password reset from ForgotPasswordActivity through askReset, which types an email and
 * taps continue in one step. A known email finishes the screen with RESULT_OK and hands the email,
 * and a message naming it, back to the caller. An unknown one leaves the screen open with the
 * not-recognised footer.
 */
package com.allafen.auth

import android.app.Activity
import com.allafen.R
import com.allafen.activity.authentication.ForgotPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ForgotPasswordTest : AuthTest() {

    private fun askReset(email: String) =
        open(ForgotPasswordActivity::class.java).apply { type(R.id.emailInput, email); tap(R.id.continueButton) }

    @Test
    fun resetIsAskedForAndTheMessageGoesBackToTheCaller() {
        val screen = askReset("ana@example.com")
        idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        assertEquals("ana@example.com", result.getStringExtra("RESULT_EXTRA_EMAIL"))
        assertTrue(result.getStringExtra("RESULT_EXTRA_MESSAGE")!!.contains("ana@example.com"))
    }

    @Test
    fun unknownEmailIsNotRecognised() {
        val screen = askReset("nobody@example.com")
        idleUntil { screen.text(R.id.footerText) == screen.getString(R.string.email_not_recognized) }
        assertEquals(false, screen.isFinishing)
    }
}
