/*
 * Drives the playback session the way the screens reach it, then checks what reaches the
 * MediaPlayer, the session and the backend. Setup signs a user in, syncs the feed, captures the
 * MediaPlayer Robolectric creates and waits for MediaSessionConnection to deliver a controller.
 * Every helper dereferences that controller with !!, so setup must finish first. Each test starts
 * an episode with play, advances the main looper's clock or sends transport commands, then
 * compares the session state, the captured player or the backend's episode record.
 */
package com.allafen.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import com.allafen.AppTest
import com.allafen.StoryboardApplication
import com.allafen.util.loadAuthHeader
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import unnamed.MediaSessionConnection
import unnamed.MediaUris
import java.time.Duration

/**
 * The episode player: AudioPlayerService reached as the screens reach it, through MediaSessionConnection's
 * controller, with the signed-in listener's feed stored; the phone (stubs/phone) runs the service and plays the audio.
 */
class PlayerTest : AppTest() {

    private var controller: MediaControllerCompat? = null
    private var player: MediaPlayer? = null
    private val connection = object : MediaSessionConnection.Callback() {
        override fun onControllerReady(controller: MediaControllerCompat) {
            this@PlayerTest.controller = controller
        }
    }

    private val app get() = ApplicationProvider.getApplicationContext<StoryboardApplication>()
    /**
     * Null while the session has no playback state; the waits below compare it to a constant, so
     * null only keeps them waiting.
     */
    private val state get() = controller!!.playbackState?.state

    @Before
    fun connectSignedIn() {
        signIn("ana@example.com")
        syncFeed()

        // Registered before connecting, so the player built on the first play is captured; if more
        // than one is created, the field holds the latest.
        ShadowMediaPlayer.setCreateListener { mediaPlayer, _ -> player = mediaPlayer }
        MediaSessionConnection.addCallback(connection)
        idleUntil { controller != null }
    }

    @After
    fun disconnect() {
        MediaSessionConnection.removeCallback(connection)
    }

    /** Plays the feed's episode [id]. */
    private fun play(id: Long) {
        controller!!.transportControls.playFromUri(MediaUris.forEpisode(id), null)
        // Returns only once the session reports STATE_PLAYING, so callers can read the metadata
        // and the player straight after.
        idleUntil { state == PlaybackStateCompat.STATE_PLAYING }
    }

    /**
     * Advances the main looper's clock by the given seconds and runs what falls due, so
     * listenFor(12) moves playback 12 seconds forward.
     */
    private fun listenFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The episode as the backend stand-in now tells it to the listener. */
    private fun backendEpisode(id: Long): JSONObject {
        val request = Request.Builder().url(backend.url() + "/api/podcasts/$id")
        // Copies every header of the stored auth header onto the request; the !! fails if nobody
        // is signed in.
        loadAuthHeader()!!.headers.forEach { (k, v) -> request.header(k, v) }
        return OkHttpClient().newCall(request.build()).execute().use { JSONObject(it.body!!.string()) }
    }

    @Test
    fun playingAnEpisodePutsItOnTheSession() {
        play(21)
        assertEquals("Welcome to Riverside", controller!!.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        assertEquals(true, player!!.isPlaying)
    }

    @Test
    fun pauseReportsThePosition() {
        play(21)
        listenFor(12)
        controller!!.transportControls.pause()
        // optLong gives 0 while the field is missing, so this keeps polling until the reported
        // pause matches the 12 seconds advanced above.
        idleUntil { backendEpisode(21).optLong("pause_time") == 12L }
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state)
    }

    @Test
    fun completionIsReportedAndBroadcast() {
        // -1 matches the getLongExtra default, so neither a missing broadcast nor a missing extra
        // can pass as episode 22.
        var completed = -1L
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                completed = intent.getLongExtra("EXTRA_EPISODE_ID", -1)
            }
        }, IntentFilter("ACTION_EPISODE_COMPLETED"))
        play(22)
        // The test expects episode 22 to reach its end within these 91 seconds of clock.
        listenFor(91)
        idleUntil { completed == 22L }
        assertEquals("completed", backendEpisode(22).getString("completion_status"))
    }

    @Test
    fun speedChangeReachesThePlayer() {
        play(21)
        // As the details screen sends it (AbstractMediaAwareActivity.setPlaybackSpeed).
        controller!!.transportControls.sendCustomAction("com.allafen.SET_PLAYBACK_SPEED",
            Bundle().apply { putFloat("com.allafen.PLAYBACK_SPEED_SET", 1.5f) })
        idleUntil { controller!!.playbackState!!.playbackSpeed == 1.5f }
        assertEquals(1.5f, player!!.playbackParams.speed)
    }
}
