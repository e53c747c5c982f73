package com.allafen.auth

import com.allafen.R
import com.allafen.activity.MainActivity
import com.allafen.activity.authentication.SetPasswordActivity
import com.allafen.util.getUser
import com.allafen.util.loadAuthHeader
import org.junit.Assert.assertEquals
import org.junit.Test

class SetPasswordTest : AuthTest() {

    private fun setPassword(password: String) =
        open(SetPasswordActivity::class.java, SetPasswordActivity.createIntent(app, "cara@example.com", "123456")).apply {
            type(R.id.passwordInput, password)
            tap(R.id.submitButton)
        }

    @Test
    fun settingThePasswordLogsInAndOpensMain() {
        val screen = setPassword("fresh-secret")
        assertEquals(MainActivity::class.java.name, nextStarted(screen).component!!.className)
        assertEquals("cara@example.com", loadAuthHeader()!!.uid)
        assertEquals("cara@example.com", getUser()!!.data!!.email)
    }

    @Test
    fun shortPasswordShowsTheErrorAndIsNotSent() {
        // Five characters are refused before sending, while the twelve of "fresh-secret" are
        // accepted. The hidden progress bar shows that no request started.
        val screen = setPassword("abc12")
        assertEquals(screen.getString(R.string.usernamelenth), screen.text(R.id.footerText))
        assertEquals(false, screen.shown(R.id.progressBar))
    }
}
