/*
 * Drives the home screen's Settings tab. openTab signs a user in, starts MainActivity, selects the
 * tab and waits for SettingsFragment's view. Tests click its rows, confirm dialogs, follow started
 * activities with nextStarted, and check the shown texts, the preferences, the server's alert
 * flag, the stored feed and downloaded files. Each call to openTab starts a fresh MainActivity and
 * overwrites main.
 */
package com.allafen.settings

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.allafen.AppTest
import com.allafen.R
import com.allafen.Utility.Preferences
import com.allafen.activity.MainActivity
import com.allafen.activity.MyStatActivity
import com.allafen.activity.authentication.IntroSlidesActivity
import com.allafen.activity.authentication.SplashActivity
import com.allafen.authentication_activity.NewEmailActivity
import com.allafen.fragment.SettingsFragment
import com.allafen.util.getMyFeed
import com.allafen.util.loadAuthHeader
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

class SettingsTabTest : AppTest() {

    private lateinit var main: Activity

    /** Signs Ana in, starts the home screen and opens its Settings tab. */
    private fun openTab(): View {
        signIn("ana@example.com")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.action_item2
        var tab: View? = null
        // The fragment is added asynchronously after the tab change, so this polls until it exists
        // and has a view, keeping that view in tab.
        idleUntil { (main as MainActivity).supportFragmentManager.fragments.firstOrNull { it is SettingsFragment }?.view?.also { tab = it } != null }
        return tab!!
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /** Taps the positive button of the dialog shown last; the dialog calls its listener from the main looper. */
    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Without idling, the click's effect would not yet have run when the test resumes.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun speedStepsUpAndDownAndIsKeptForPlayback() {
        val tab = openTab()
        // Each tap moves the speed by 0.1 from 1.0: one plus gives 1.1x, then two minus give 0.9x.
        tab.click(R.id.imgPlus)
        assertEquals("1.1x", tab.findViewById<TextView>(R.id.tvSpeedUp).text.toString())
        tab.click(R.id.imgMinus)
        tab.click(R.id.imgMinus)
        assertEquals("0.9x", tab.findViewById<TextView>(R.id.tvSpeedUp).text.toString())
        // The tab saves both the number and its label on each change.
        assertEquals(0.9f, Preferences.getFloatData(main, Preferences.KEY_PLAYBACK_SPEED), 0.001f)
        assertEquals("0.9x", Preferences.getData(main, Preferences.KEY_PLAYBACK_SPEED_TEXT))
    }

    /** At each start the session store's migration takes the preferences file in and empties it. */
    @Test
    fun speedIsShownAgainAfterTheStartsMigration() {
        val tab = openTab()
        repeat(3) { tab.click(R.id.imgPlus) }
        main.getSharedPreferences(Preferences.APP_PREF, 0).edit().clear().commit()
        // Three taps from 1.0 give 1.3, and a fresh tab still shows 1.3x even though the
        // preferences file was cleared.
        assertEquals("1.3x", openTab().findViewById<TextView>(R.id.tvSpeedUp).text.toString())
    }

    @Test
    fun notificationSwitchShowsAndChangesTheServersFlag() {
        val tab = openTab()
        val switch = tab.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.sc_switchCompat)
        // The tab reads the server's flag, then sends it back with this phone's token.
        idleUntil { switch.isChecked && tab.findViewById<View>(R.id.pd_loading).visibility == View.GONE }
        // Turning the switch off asks first, and the change reaches the server only after
        // confirming.
        switch.performClick()
        confirm()
        idleUntil { alertsOnServer() == false }
        assertFalse(switch.isChecked)
    }

    @Test
    fun cancellingTheDisableKeepsNotificationsOn() {
        val tab = openTab()
        val switch = tab.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.sc_switchCompat)
        idleUntil { switch.isChecked && tab.findViewById<View>(R.id.pd_loading).visibility == View.GONE }
        switch.performClick()
        // With the negative button, the switch and the stored notification preference both stay
        // on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(switch.isChecked)
        assertEquals("true", Preferences.getData(main, Preferences.KEY_IS_NOTIFICATION))
    }

    @Test
    fun myStatsOpensTheEngagementReport() {
        val tab = openTab()
        tab.click(R.id.lv_mystorybaord)
        // The stats screen is built from the intent MainActivity started, as the system would
        // start it.
        val stats = Robolectric.buildActivity(MyStatActivity::class.java, nextStarted(main)).setup().get()
        val ids = listOf(R.id.tvTotalPodcast, R.id.tvNoOfMinutes, R.id.tvNoOfComments, R.id.tvNoOfAudioMessage, R.id.tvNoOfEpisode)
        idleUntil { stats.findViewById<TextView>(R.id.tvNoOfMinutes).text.isNotEmpty() }
        // Podcasts, minutes, comments, audio messages and episodes, as the backend reports them;
        // minutes show as hours and minutes, so one minute reads 00h 01m.
        assertEquals(listOf("2", "00h 01m", "1", "0", "1"), ids.map { stats.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun appFeedbackIsSentAndTheServersAnswerShown() {
        openTab().click(R.id.lv_app_feedback)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_comment).setText("Great app")
        dialog.findViewById<View>(R.id.comment_submit).performClick()
        // The answer dialog appears only when the server replies, and its text comes from that
        // reply.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Thank you for your feedback, Ana!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun emptyAppFeedbackIsRefused() {
        openTab().click(R.id.lv_app_feedback)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.comment_submit).performClick()
        // A blank comment is marked on the field, and the dialog stays open.
        assertEquals("Enter comment", dialog.findViewById<EditText>(R.id.et_comment).error.toString())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun logOutSignsOutAndTheNextStartShowsTheIntro() {
        openTab().click(R.id.btn_logout)
        confirm()
        // Logout goes to the email screen and drops the stored auth header.
        assertEquals(NewEmailActivity::class.java.name, nextStarted(main).component!!.className)
        assertNull(loadAuthHeader())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With no user stored, a fresh splash screen goes to the intro slides.
        assertEquals(IntroSlidesActivity::class.java.name, nextStarted(splash).component!!.className)
    }

    @Test
    fun theNextUserAfterALogOutSeesNoneOfTheLastUsersFeed() {
        val tab = openTab()
        syncFeed()
        assertTrue(getMyFeed().isNotEmpty())
        tab.click(R.id.btn_logout)
        confirm()
        // Consumes the activity started by the logout before the next sign-in.
        nextStarted(main)
        // A second user signing in must start from an empty feed.
        signIn("ben@example.com")
        assertEquals(emptyList<Any>(), getMyFeed())
    }

    @Test
    fun refreshingAppDataRemovesDownloadedFiles() {
        val tab = openTab()
        val download = File(main.filesDir, "episode_22.mp3").apply { writeText("audio") }
        // Refreshing app data, once confirmed, deletes files in the files directory and signs out
        // to the email screen.
        tab.click(R.id.lv_sync)
        confirm()
        assertFalse(download.exists())
        assertEquals(NewEmailActivity::class.java.name, nextStarted(main).component!!.className)
    }
}
