/*
 * Wraps a MediaSessionCompat for the playback service. The constructor wires the session callback
 * to PlaybackControls and activates the session. setPlayer attaches an EpisodePlayer whose state
 * hook republishes state, and publishState builds every PlaybackStateCompat from that player. A
 * main-looper handler reposts a tick while playing, and release ends the session for good.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * The app's media session. Transport controls from the app's screens, the notification, headsets
 * and cars arrive here and go to the service through PlaybackControls; the session's playback
 * state and metadata follow the player that the service sets. While it plays, the state (with its
 * position) is published every second, and it offers pause; else it offers play.
 */
class MediaSessionHelper(context: Context, tag: String, private val controls: PlaybackControls) {

    companion object {
        const val ACTION_SET_PLAYBACK_SPEED = "com.allafen.SET_PLAYBACK_SPEED"
        const val EXTRA_PLAYBACK_SPEED = "com.allafen.PLAYBACK_SPEED_SET"

        private const val TICK_MS = 1_000L
        /**
         * Offered in every published state; publishState adds ACTION_PAUSE or ACTION_PLAY on top,
         * depending on whether playback runs.
         */
        private const val ACTIONS = PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_SEEK_TO or
                PlaybackStateCompat.ACTION_FAST_FORWARD or
                PlaybackStateCompat.ACTION_REWIND or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                PlaybackStateCompat.ACTION_PLAY_FROM_URI or
                PlaybackStateCompat.ACTION_SET_PLAYBACK_SPEED
    }

    val mediaSession: MediaSessionCompat = MediaSessionCompat(context, tag)

    private var player: EpisodePlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposted only by publishState and only while playing, so the published position moves on
     * about once a second.
     */
    private val tick = Runnable { updateMediaState() }

    init {
        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() = controls.resume()
            override fun onPause() = controls.pause()
            override fun onStop() = controls.stop()
            override fun onSeekTo(pos: Long) = controls.seekTo(pos)
            override fun onFastForward() = controls.skipForward()
            override fun onRewind() = controls.skipBackward()
            override fun onSkipToNext() = controls.skipToNext()
            override fun onSkipToPrevious() = controls.skipToPrevious()
            override fun onPlayFromUri(uri: Uri, extras: Bundle?) = controls.playUri(uri, extras)
            override fun onSetPlaybackSpeed(speed: Float) = controls.setPlaybackSpeed(speed)

            override fun onCustomAction(action: String, extras: Bundle?) {
                // The speed can also arrive as a custom action. The call is dropped unless the
                // name matches and the extras hold the key, so a missing key never becomes speed 0
                // from getFloat's default.
                if (action == ACTION_SET_PLAYBACK_SPEED && extras != null && extras.containsKey(EXTRA_PLAYBACK_SPEED)) {
                    controls.setPlaybackSpeed(extras.getFloat(EXTRA_PLAYBACK_SPEED))
                }
            }
        })
        // The session starts out empty, so the first state controllers see is STATE_NONE at
        // position 0, offering play.
        clearMediaSessionState()
        mediaSession.isActive = true
    }

    val sessionToken: MediaSessionCompat.Token
        get() = mediaSession.sessionToken

    /**
     * A new episode's metadata goes to the session; the idle player and null (playback stopped)
     * keep whatever metadata the session has.
     */
    fun setPlayer(player: EpisodePlayer?) {
        // Unhooks the old player first, so it can no longer publish state to this session.
        this.player?.onStateChanged = null
        this.player = player
        if (player != null) {
            player.onStateChanged = { updateMediaState() }
            if (player !is IdlePlayer) {
                mediaSession.setMetadata(player.metadata)
            }
        }
        // Publishes at once; with a null player this is STATE_STOPPED at position 0.
        updateMediaState()
    }

    fun updateMediaState() {
        publishState(player?.currentPosition ?: 0)
    }

    /** Publishes the state at a seek's target at once, before the player has moved there. */
    fun setSeekPosition(position: Long) {
        // The next tick or player state change publishes the player's own position again.
        publishState(position)
    }

    fun clearMediaSessionState() {
        // Cancels a pending tick, so it can't overwrite this cleared state a second later.
        handler.removeCallbacks(tick)
        mediaSession.setMetadata(null)
        mediaSession.setPlaybackState(PlaybackStateCompat.Builder()
            .setActions(ACTIONS or PlaybackStateCompat.ACTION_PLAY)
            .setState(PlaybackStateCompat.STATE_NONE, 0, 1f)
            .build())
    }

    fun release() {
        // The tick and the player hook are removed before release, so neither reaches the released
        // session.
        handler.removeCallbacks(tick)
        player?.onStateChanged = null
        player = null
        mediaSession.isActive = false
        mediaSession.release()
    }

    private fun publishState(position: Long) {
        val current = player
        val wrapper = current?.player
        // With a player set, its wrapper's state is used as is; every player passed to setPlayer
        // needs a non-null player, or the !! throws.
        val state = when {
            current == null -> PlaybackStateCompat.STATE_STOPPED
            else -> wrapper!!.getState()
        }
        val speed = wrapper?.getSpeed() ?: 1f
        // Buffering counts as playing, so STATE_BUFFERING yields ACTIONS plus ACTION_PAUSE and the
        // pause button stays on offer while the player loads.
        val playing = state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING
        val builder = PlaybackStateCompat.Builder()
            .setActions(ACTIONS or if (playing) PlaybackStateCompat.ACTION_PAUSE else PlaybackStateCompat.ACTION_PLAY)
            .setState(state, position, speed)
            .setBufferedPosition(wrapper?.getBufferedPosition() ?: 0)
        if (state == PlaybackStateCompat.STATE_ERROR) {
            builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, "Playback failed")
        }
        mediaSession.setPlaybackState(builder.build())
        // At most one tick is ever pending. In any state but STATE_PLAYING, buffering included,
        // the ticks stop until the next state change.
        handler.removeCallbacks(tick)
        if (state == PlaybackStateCompat.STATE_PLAYING) handler.postDelayed(tick, TICK_MS)
    }
}
