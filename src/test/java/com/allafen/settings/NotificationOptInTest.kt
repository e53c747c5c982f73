/*
 * Opens the notification opt-in screen twice for a signed-in user, skipping it once and continuing
 * once. It checks the server's alert flag and the locally stored onboarding flag.
 */
package com.allafen.settings

import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.allafen.AppTest
import com.allafen.R
import com.allafen.activity.NotificationActivity
import com.allafen.util.data.AppDataStoreHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class NotificationOptInTest : AppTest() {

    private fun open() = Robolectric.buildActivity(NotificationActivity::class.java,
        NotificationActivity.createIntent(ApplicationProvider.getApplicationContext())).setup()

    @Test
    fun skipAndContinueReachTheBackendAndAreRememberedForTheUser() {
        signIn("ana@example.com")
        // The local flag starts false for a new user and is set once the screen has been answered.
        assertFalse(AppDataStoreHelper.isOnboardNotificationsEnabled("ana@example.com"))

        // Each screen closes at once, as the phone closes a finished one.
        val skipped = open()
        skipped.get().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_item_skip, 0)
        assertTrue(skipped.get().isFinishing)
        skipped.destroy()
        // Skipping sends the alert flag off, and the user is then remembered as having seen the
        // screen.
        idleUntil { alertsOnServer() == false }
        assertTrue(AppDataStoreHelper.isOnboardNotificationsEnabled("ana@example.com"))

        val continued = open()
        continued.get().findViewById<android.view.View>(R.id.btnContinue).performClick()
        assertTrue(continued.get().isFinishing)
        continued.destroy()
        // Continuing turns the server's flag back on.
        idleUntil { alertsOnServer() == true }
    }
}
