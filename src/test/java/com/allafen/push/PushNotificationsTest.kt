/*
 * Feeds messages and a new token straight into MyFirebaseMessagingService, then checks either the
 * notification it posts, read through Robolectric's notification shadows, or the token carried by
 * the next login.
 */
package com.allafen.push

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.allafen.AppTest
import com.allafen.StoryboardApplication
import com.allafen.services.firebase.MyFirebaseMessagingService
import com.allafen.util.getUser
import com.allafen.viewmodel.AppViewModelFactory
import com.allafen.viewmodel.authentication.LoginSignupPasswordViewModel
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushNotificationsTest : AppTest() {

    private val app get() = ApplicationProvider.getApplicationContext<StoryboardApplication>()
    /**
     * A getter, so each access builds and starts a fresh service; each test reads it once.
     */
    private val service get() = Robolectric.setupService(MyFirebaseMessagingService::class.java)

    /**
     * single() fails on zero or several posted notifications, so every test also checks that
     * exactly one was shown.
     */
    private fun shownNotification() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .allNotifications.single().let { shadowOf(it) }

    @Test
    fun messageWithTitleAndBodyShowsThem() {
        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("New episode", "Morning News is out"), null))
        assertEquals("New episode", shownNotification().contentTitle)
        assertEquals("Morning News is out", shownNotification().contentText)
    }

    @Test
    fun dataOnlyMessageShowsItsData() {
        // There is no notification part, only a data map, so the title and body must come from the
        // map's keys.
        service.onMessageReceived(RemoteMessage(null, mapOf("title" to "Message from Ben", "body" to "Listen now")))
        assertEquals("Message from Ben", shownNotification().contentTitle)
        assertEquals("Listen now", shownNotification().contentText)
    }

    @Test
    fun newTokenIsSentWithTheNextLogIn() {
        service.onNewToken("token-42")
        val viewModel = AppViewModelFactory(app).create(LoginSignupPasswordViewModel::class.java)
        viewModel.login("ana@example.com", "secret123", false)
        // Login finishes asynchronously, and the stored user appears only once it has.
        idleUntil { getUser() != null }
        assertEquals("token-42", getUser()!!.data!!.device_token)
    }
}
