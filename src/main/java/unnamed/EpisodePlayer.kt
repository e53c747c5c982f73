package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.allafen.services.playback.util.PlayerError
import com.allafen.util.data.ListenHistoryHelper

/**
 * One episode loaded for playback: its metadata and the player that plays it. While it plays, the
 * position is saved to the listen history every few seconds and whenever playback pauses or stops,
 * which is where a later start resumes from.
 */
open class EpisodePlayer(
    context: Context,
    val metadata: MediaMetadataCompat,
    callbacks: PlaybackCallbacks?
) {

    interface ErrorListener {
        fun onPlaybackError(player: EpisodePlayer, error: PlayerError)
    }

    val player: PlayerWrapper = PlayerWrapper(context, callbacks)

    var errorListener: ErrorListener? = null

    /** Set by MediaSessionHelper, to publish every state change of the player. */
    var onStateChanged: (() -> Unit)? = null

    private val episodeId = MediaMetadataUtils.getEpisodeId(metadata)
    private var startPosition = -1L
    private var configuredDuration = -1L
    private var lastState = PlaybackStateCompat.STATE_NONE

    private val handler = Handler(Looper.getMainLooper())
    private val saveProgressTask = object : Runnable {
        override fun run() {
            saveProgress()
            handler.postDelayed(this, SAVE_INTERVAL_MS)
        }
    }

    init {
        player.onStateChanged = { onPlayerStateChanged() }
        player.onError = { error -> errorListener?.onPlaybackError(this, error) }
    }

    /** The player's own duration once known, else the configured one, else the metadata's. */
    val duration: Long
        get() {
            val playerDuration = player.getDuration()
            return when {
                playerDuration > 0 -> playerDuration
                configuredDuration > 0 -> configuredDuration
                else -> MediaMetadataUtils.getDurationMs(metadata)
            }
        }

    /**
     * The player's position once it has a source. Before that, the configured start, else the
     * position saved in the listen history.
     */
    val currentPosition: Long
        get() {
            if (player.hasSource()) return player.getPosition()
            if (startPosition >= 0) return startPosition
            if (episodeId == -1L) return 0
            return ListenHistoryHelper.getOrCreateModel(episodeId)?.currentPosition ?: 0
        }

    fun configure(player: PlayerWrapper, startPosition: Long, duration: Long) {
        this.startPosition = maxOf(startPosition, 0)
        this.configuredDuration = duration
        if (startPosition > 0 && player.getPosition() != startPosition) {
            player.seekTo(startPosition)
        }
    }

    open fun release() {
        handler.removeCallbacks(saveProgressTask)
        if (player.hasSource()) saveProgress()
        onStateChanged = null
        errorListener = null
        player.release()
    }

    private fun onPlayerStateChanged() {
        val state = player.getState()
        if (state != lastState) {
            handler.removeCallbacks(saveProgressTask)
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                handler.postDelayed(saveProgressTask, SAVE_INTERVAL_MS)
            } else if (lastState == PlaybackStateCompat.STATE_PLAYING) {
                saveProgress()
            }
            lastState = state
        }
        onStateChanged?.invoke()
    }

    private fun saveProgress() {
        if (episodeId == -1L) return
        ListenHistoryHelper.setModelTime(episodeId, player.getPosition())
    }

    companion object {
        private const val SAVE_INTERVAL_MS = 5_000L
    }
}
