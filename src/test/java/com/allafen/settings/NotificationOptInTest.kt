package com.allafen.settings

import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.allafen.AppTest
import com.allafen.R
import com.allafen.activity.NotificationActivity
import com.allafen.network.retrofit.ApiClient
import com.allafen.repo.SettingsRepo
import com.allafen.util.await
import com.allafen.util.data.AppDataStoreHelper
import com.allafen.util.loadAuthHeader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import unnamed.ApiResult
import unnamed.SettingsApi

class NotificationOptInTest : AppTest() {

    private fun alertsOnServer(): Boolean? = runBlocking {
        val result = SettingsRepo(ApiClient.getClient().create(SettingsApi::class.java)).fetchNotificationsSettings(loadAuthHeader()!!).await()
        (result as ApiResult.Success).data.androidAlertEnable
    }

    private fun open() = Robolectric.buildActivity(NotificationActivity::class.java,
        NotificationActivity.createIntent(ApplicationProvider.getApplicationContext())).setup().get()

    @Test
    fun skipAndContinueReachTheBackendAndAreRememberedForTheUser() {
        signIn("ana@example.com")
        assertFalse(AppDataStoreHelper.isOnboardNotificationsEnabled("ana@example.com"))

        val skipped = open()
        skipped.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_item_skip, 0)
        assertTrue(skipped.isFinishing)
        idleUntil { alertsOnServer() == false }
        assertTrue(AppDataStoreHelper.isOnboardNotificationsEnabled("ana@example.com"))

        val continued = open()
        continued.findViewById<android.view.View>(R.id.btnContinue).performClick()
        assertTrue(continued.isFinishing)
        idleUntil { alertsOnServer() == true }
    }
}
