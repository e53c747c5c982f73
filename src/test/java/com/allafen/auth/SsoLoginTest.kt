package com.allafen.auth

import android.webkit.WebView
import com.allafen.R
import com.allafen.activity.MainActivity
import com.allafen.activity.web.SsoLoginWebViewActivity
import com.allafen.util.getUser
import com.allafen.util.loadAuthHeader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.phone.PhoneWebView

class SsoLoginTest : AuthTest() {

    @Test
    fun ssoSignInLogsInAndOpensMain() {
        val screen = open(SsoLoginWebViewActivity::class.java, SsoLoginWebViewActivity.createEmailIntent(app, "sam@example.com"))
        val web = screen.findViewById<WebView>(R.id.webView)
        assertEquals(backend.url() + "/omniauth/auth0?is_mobile_request=true", shadowOf(web).lastLoadedUrl)
        // The user signs in on the stand-in's page, which then moves on by itself to a user_id= address.
        val page = PhoneWebView.of(web)
        // Polls until typing into the email field returns true, which gives the page time to load
        // first.
        idleUntil { page.type("email", "sam@example.com") }
        assertTrue(page.tap("Continue"))
        assertEquals(MainActivity::class.java.name, nextStarted(screen).component!!.className)
        assertEquals("sam@example.com", loadAuthHeader()!!.uid)
        assertEquals("sam@example.com", getUser()!!.data!!.email)
    }
}
