package com.allafen.auth

import com.allafen.R
import com.allafen.activity.authentication.ConfirmCodeActivity
import com.allafen.activity.authentication.LoginSignupEmailActivity
import com.allafen.activity.authentication.LoginSignupPasswordActivity
import com.allafen.activity.web.SsoLoginWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginSignupEmailTest : AuthTest() {

    private fun check(email: String): LoginSignupEmailActivity =
        open(LoginSignupEmailActivity::class.java).apply { type(R.id.etUsername, email); tap(R.id.btnSso) }

    @Test
    fun eachAccountStateOpensItsScreenWithTheEmail() {
        for ((email, screen) in listOf(
            "ana@example.com" to LoginSignupPasswordActivity::class.java,
            "cara@example.com" to ConfirmCodeActivity::class.java,
            "sam@example.com" to SsoLoginWebViewActivity::class.java
        )) {
            // A new screen is built for each email, so one account's started intent is never read
            // for the next.
            val next = nextStarted(check(email))
            assertEquals(screen.name, next.component!!.className)
            assertEquals(email, next.getStringExtra("EXTRA_EMAIL"))
        }
    }

    @Test
    fun unknownEmailShowsTheNotice() {
        val screen = check("nobody@example.com")
        // An unknown address opens nothing: the test waits for the notice panel, then checks that
        // no screen was started.
        idleUntil { screen.shown(R.id.noticePanel) }
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun emptyAndMalformedEmailShowTheScreensErrors() {
        val screen = check("  ")
        assertEquals(screen.getString(R.string.enter_email_continue), screen.text(R.id.errorView))
        // "ana@example" passes the blank check but is refused as malformed. Neither input brings
        // up the loading view.
        screen.type(R.id.etUsername, "ana@example")
        screen.tap(R.id.btnSso)
        assertEquals(screen.getString(R.string.valid_email), screen.text(R.id.errorView))
        assertFalse(screen.shown(R.id.svLoading))
    }
}
