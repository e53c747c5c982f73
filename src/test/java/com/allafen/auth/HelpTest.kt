/*
 * Sends a help request from HelpActivity through ask, which fills the email and message fields and
 * then taps submit. A valid request finishes the screen with RESULT_OK and returns the email under
 * emailId.
 */
package com.allafen.auth

import android.app.Activity
import com.allafen.R
import com.allafen.activity.authentication.HelpActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HelpTest : AuthTest() {

    private fun ask(email: String, message: String) =
        open(HelpActivity::class.java).apply { type(R.id.emailEdit, email); type(R.id.messageEdit, message); tap(R.id.submitButton) }

    @Test
    fun helpRequestIsSentAndTheScreenReturnsTheEmail() {
        val screen = ask("dan@example.com", "I can't find my invite")
        idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("dan@example.com", shadowOf(screen).resultIntent.getStringExtra("emailId"))
        // A refused request stays open instead, with the email field marked.
        assertEquals(screen.getString(R.string.required_footer), screen.text(R.id.emailError))
    }

    @Test
    fun emptyFieldsShowTheirErrors() {
        // An empty email and a message of one space are both refused before sending. Each field
        // gets its own error, and the hidden progress bar shows that no request went out.
        val screen = ask("", " ")
        assertEquals(screen.getString(R.string.enter_email_continue), screen.text(R.id.emailError))
        assertEquals(screen.getString(R.string.invalid_message), screen.text(R.id.messageError))
        assertEquals(false, screen.shown(R.id.progressBar))
    }
}
