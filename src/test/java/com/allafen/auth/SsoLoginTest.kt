package com.allafen.auth

import android.webkit.WebView
import com.allafen.R
import com.allafen.activity.MainActivity
import com.allafen.activity.web.SsoLoginWebViewActivity
import com.allafen.util.getUser
import com.allafen.util.loadAuthHeader
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SsoLoginTest : AuthTest() {

    /** What the web view's page does: the user signs in there, and the page moves on to a user_id= address. */
    private fun signInOnThePage(page: String, email: String): String {
        val form = Request.Builder().url(page.substringBefore('?') + "/sign_in?email=" + email).build()
        val html = OkHttpClient().newCall(form).execute().use { it.body!!.string() }
        return backend.url() + Regex("href=\"(/[^\"]*user_id=[^\"]*)\"").find(html)!!.groupValues[1]
    }

    @Test
    fun ssoSignInLogsInAndOpensMain() {
        val screen = open(SsoLoginWebViewActivity::class.java, SsoLoginWebViewActivity.createEmailIntent(app, "sam@example.com"))
        val web = screen.findViewById<WebView>(R.id.webView)
        val page = shadowOf(web).lastLoadedUrl
        assertEquals(backend.url() + "/omniauth/auth0?is_mobile_request=true", page)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, signInOnThePage(page, "sam@example.com"))
        assertEquals(MainActivity::class.java.name, nextStarted(screen).component!!.className)
        assertEquals("sam@example.com", loadAuthHeader()!!.uid)
        assertEquals("sam@example.com", getUser()!!.data!!.email)
    }
}
