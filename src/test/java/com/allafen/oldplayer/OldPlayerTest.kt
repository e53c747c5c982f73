/*
 * Exercises the old player screen and its service through PlayerTest's helpers. A feed row's play
 * button opens the player with a prepared MediaPlayer, and taps on the screen then drive it.
 * Results are checked on the shadow player's state and position, and on the episode's
 * completion_status and pause_time as the backend reports them. Because those reports take time to
 * arrive, most checks wait with idleUntil. Time is moved with idleFor on the main looper, so the
 * playback position and the progress label advance without real waiting.
 */
package com.allafen.oldplayer

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.widget.TextView
import com.allafen.R
import com.allafen.Utility.Preferences
import com.allafen.activity.FullImageActivity
import com.allafen.activity.MainActivity
import com.allafen.activity.SeeRecipientActivity
import com.allafen.activity.SetPlaybackActivity
import com.allafen.services.AudioPlayCompactService
import com.allafen.services.RemoteReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

class OldPlayerTest : PlayerTest() {

    /**
     * Reads completion_status as the backend serves the episode; the !! throws if the episode is
     * not the signed-in user's.
     */
    private fun status(id: Int) = episode(id)!!["completion_status"].asString

    /**
     * Runs the main looper for that many seconds of fake time, so timed posts and playback
     * progress happen.
     */
    private fun idle(seconds: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun playingFromTheFeedStartsTheServiceOnTheEpisodeAndCountsTheView() {
        signIn("ana@example.com")
        val screen = playFromFeed("Note for Ana")
        // The player gets the backend's audio URL for episode 25.
        assertEquals(DataSource.toDataSource(audioUrl(25)), shadowOf(player).dataSource)
        tap(screen, R.id.img_play)
        // Both must hold together: the player has started and the backend marks the episode in
        // progress.
        idleUntil { shadowOf(player).state == ShadowMediaPlayer.State.STARTED && status(25) == "in_progress" }
    }

    @Test
    fun playingFromTheFeedStartsTheEpisodeByItself() {
        signIn("ana@example.com")
        val screen = playFromFeed("Monday Headlines")
        // Nothing is tapped here: three seconds later the player must have started on its own and
        // the label moved past zero.
        idle(3)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        assertNotEquals("00:00:00", screen.findViewById<TextView>(R.id.track_progress).text.toString())
    }

    @Test
    fun pauseReportsThePosition() {
        signIn("ana@example.com")
        val screen = playFromFeed("Monday Headlines")
        tap(screen, R.id.img_play)
        idle(30)
        // Turns the label into seconds from its minute and second parts, ignoring hours; e.g.
        // "00:00:30" gives 0 * 60 + 30 = 30.
        val shown = screen.findViewById<TextView>(R.id.track_progress).text.split(":").let { it[1].toInt() * 60 + it[2].toInt() }
        tap(screen, R.id.img_pause)
        // The reported pause_time must equal the position shown on screen at the moment of the
        // tap.
        idleUntil { shadowOf(player).state == ShadowMediaPlayer.State.PAUSED && episode(22)!!["pause_time"].asInt == shown }
        // After 30 seconds of idling, the shown position is exactly 30.
        assertEquals(30, shown)
    }

    /** At each start the data stores' migrations take the default and the player's preferences in and empty them. */
    @Test
    fun aPausedEpisodePlaysOnFromThereAfterTheStartsMigrations() {
        signIn("ana@example.com")
        val screen = playFromFeed("Welcome to Riverside")
        idle(15)
        tap(screen, R.id.img_pause)
        // Leaves the player screen after pausing at about 15 s.
        screen.onBackPressed()
        // Empties both preference files, so the position can only come back from wherever the
        // migrations moved it.
        listOf(PreferenceManager.getDefaultSharedPreferences(app), app.getSharedPreferences(Preferences.APP_PREF, 0)).forEach { it.edit().clear().commit() }
        playFromFeed("Welcome to Riverside")
        // 15 000 ms or more means playback resumed at or past the pause point.
        assertTrue(player!!.currentPosition >= 15_000)
    }

    @Test
    fun completionReportsCompleteListen() {
        signIn("ana@example.com")
        val screen = playFromFeed("Monday Headlines")
        tap(screen, R.id.img_play)
        idle(5)
        // Fires the completion callback directly instead of playing to the end.
        shadowOf(player).invokeCompletionListener()
        idleUntil { status(22) == "completed" }
    }

    @Test
    fun passingNinetyPercentCountsAsCompleted() {
        signIn("ana@example.com")
        // A long take of the note, so that its end is far off while the report of its 90% travels.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl(25)), ShadowMediaPlayer.MediaInfo(1_000_000, 0))
        val screen = playFromFeed("Note for Ana")
        tap(screen, R.id.img_play)
        // 900 s is 90% of the 1 000 000 ms length set above, so the completed status must arrive
        // while the player is still running.
        idle(900)
        idleUntil { status(25) == "completed" }
        // Counting the episode as completed at 90% does not stop playback.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
    }

    @Test
    fun speedChangeReachesThePlayer() {
        signIn("ana@example.com")
        val screen = playFromFeed("Monday Headlines")
        tap(screen, R.id.img_play)
        tap(screen, R.id.playback_speed_icon)
        idle(1)
        // The speed sheet is a fragment found by SetPlaybackActivity.TAG; the second of idling
        // lets it be added first.
        val sheet = screen.supportFragmentManager.findFragmentByTag(SetPlaybackActivity.TAG)!!.requireView()
        sheet.findViewById<android.view.View>(R.id.imgPlus).performClick()
        assertEquals("1.1x", sheet.findViewById<TextView>(R.id.tvSpeedUp).text.toString())
        // One tap on plus shows 1.1x, and the MediaPlayer's playback speed matches the label.
        assertEquals(1.1f, player!!.playbackParams.speed)
    }

    @Test
    fun skipButtonsMoveThirtySeconds() {
        signIn("ana@example.com")
        val screen = playFromFeed("Monday Headlines")
        tap(screen, R.id.img_play)
        idle(40)
        tap(screen, R.id.next_track)
        // From about 40 s, next moves 30 s ahead to 70–71 s and previous then moves back to 40–42
        // s; the ranges allow for the time idling adds.
        idleUntil { player!!.currentPosition in 70_000..71_000 }
        tap(screen, R.id.previous_track)
        idleUntil { player!!.currentPosition in 40_000..42_000 }
    }

    @Test
    fun notificationShowsAndItsPauseButtonPausesAndReports() {
        signIn("ana@example.com")
        val screen = playFromFeed("Monday Headlines")
        tap(screen, R.id.img_play)
        idle(20)
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Exactly one notification must be posted (single() throws otherwise), and its channel
        // must exist.
        assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).allNotifications.single().channelId))
        // Starts the service with ACTION_PAUSE directly; after 20 s of play the reported
        // pause_time must be 20.
        app.startService(Intent(app, AudioPlayCompactService::class.java).setAction(AudioPlayCompactService.ACTION_PAUSE))
        idleUntil { shadowOf(player).state == ShadowMediaPlayer.State.PAUSED && episode(22)!!["pause_time"].asInt == 20 }
    }

    @Test
    fun mediaKeyReachesThePlayerService() {
        // No sign-in is needed: the media pause key must turn into a service start, read back from
        // the started-services queue.
        RemoteReceiver().onReceive(app, Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)))
        val started = shadowOf(app).nextStartedService
        assertEquals(AudioPlayCompactService::class.java.name, started.component!!.className)
        assertEquals(AudioPlayCompactService.ACTION_PAUSE, started.action)
    }

    @Test
    fun recipientDeletesTheMessageOnTheStandIn() {
        signIn("ana@example.com")
        val screen = playFromFeed("Note for Ana")
        tap(screen, R.id.btnSeeRecipeint)
        // The recipients screen is built from the intent the player screen started.
        val recipients = Robolectric.buildActivity(SeeRecipientActivity::class.java, nextStarted(screen)).setup().get()
        tap(recipients, R.id.btnDelete)
        // Confirms the delete dialog; the app must then return home, and the backend must no
        // longer serve the episode.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(recipients).component!!.className)
        assertNull(episode(25))
    }

    @Test
    fun messageCoverOpensFullImage() {
        signIn("ana@example.com")
        val screen = playFromFeed("Note for Ana")
        tap(screen, R.id.track_cover)
        // Tapping the cover starts the full-image screen.
        assertEquals(FullImageActivity::class.java.name, nextStarted(screen).component!!.className)
    }
}
