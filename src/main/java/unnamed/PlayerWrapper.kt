/*
 * Wraps a single MediaPlayer and reports its asynchronous life as PlaybackStateCompat states.
 * open() builds a new player for each source and calls prepareAsync. Calls that arrive before
 * onPrepared are recorded in playWhenReady, pendingSeek and speed, and onPrepared applies them.
 * Each MediaPlayer callback first checks that its player is still the current one, so late events
 * from a replaced player are dropped. State goes through setState, which notifies onStateChanged;
 * errors go to onError and the end of playback to the EndListener. After release(), calls that
 * need a player return early until setSource opens a new one.
 */
package unnamed

import android.app.DownloadManager
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.allafen.services.playback.util.PlayerError
import com.allafen.util.Logger

/**
 * One android.media.MediaPlayer with its state as a PlaybackStateCompat state. The source is
 * prepared asynchronously: play, pause, seekTo and the speed given before it is ready are applied
 * once it is.
 */
class PlayerWrapper(context: Context, private val callbacks: PlaybackCallbacks?) {

    /**
     * Told only from onCompletion of the current player, after the state is already STOPPED.
     */
    interface EndListener {
        fun onEnded(player: PlayerWrapper)
    }

    private val appContext: Context = context.applicationContext
    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Built on the first play() that has callbacks and then reused, so release() abandons the same
     * request that was made.
     */
    private var focusRequest: AudioFocusRequestCompat? = null

    private var mediaPlayer: MediaPlayer? = null
    private var sourceUri: Uri? = null
    /**
     * Set only by onPrepared of the current player; while it is false, position, duration, start
     * and speed are not asked of MediaPlayer.
     */
    private var prepared = false
    /**
     * Whether playback should run once the source is prepared; play() sets it, and pause,
     * completion, error and release clear it.
     */
    private var playWhenReady = false
    /**
     * Target of a seek that has not completed, in ms, or -1 when there is none; onSeekComplete
     * clears it.
     */
    private var pendingSeek = -1L
    /**
     * Last percent (0..100) from the buffering listener; each open() resets it to 0.
     */
    private var bufferedPercent = 0
    private var state = PlaybackStateCompat.STATE_NONE
    /**
     * The requested speed is kept even while it cannot be applied, so that applySpeed can set it
     * once playback runs.
     */
    private var speed = 1f
    private var endListener: EndListener? = null

    /** Set by the EpisodePlayer that owns this player. */
    internal var onStateChanged: (() -> Unit)? = null
    internal var onError: ((PlayerError) -> Unit)? = null

    /**
     * Opens the metadata's media URI with start 0, which keeps any seek target already recorded.
     */
    fun setSource(context: Context, metadata: MediaMetadataCompat) {
        open(Uri.parse(MediaMetadataUtils.getMediaUri(metadata)), 0)
    }

    fun setEventListener(listener: EndListener?) {
        endListener = listener
    }

    fun hasSource(): Boolean = mediaPlayer != null

    fun getState(): Int = state

    fun getSpeed(): Float = speed

    fun getPosition(): Long {
        // With no player, or while a seek is pending or the source is unprepared, the seek target
        // is reported, never below 0; a -1 target gives 0.
        val player = mediaPlayer ?: return maxOf(pendingSeek, 0)
        if (pendingSeek >= 0 || !prepared) return maxOf(pendingSeek, 0)
        return player.currentPosition.toLong()
    }

    /** -1 until the source is prepared. */
    fun getDuration(): Long {
        val player = mediaPlayer ?: return -1
        return if (prepared) player.duration.toLong() else -1
    }

    fun getBufferedPosition(): Long {
        val duration = getDuration()
        // Multiplies before dividing: a duration of 200000 ms at 25 percent gives 50000. An
        // unknown duration (-1) gives 0.
        return if (duration > 0) duration * bufferedPercent / 100 else 0
    }

    fun play() {
        val player = mediaPlayer ?: return
        playWhenReady = true
        // Playback goes on even when focus is refused; the refusal is only logged.
        if (!requestFocus()) {
            Logger.warn("Audio focus not granted")
        }
        if (prepared) {
            player.start()
            // The speed is applied after start() because applySpeed does nothing unless the player
            // is playing.
            applySpeed()
            setState(PlaybackStateCompat.STATE_PLAYING)
        } else {
            // onPrepared starts the player later, because playWhenReady is now set.
            setState(PlaybackStateCompat.STATE_BUFFERING)
        }
    }

    fun pause() {
        val player = mediaPlayer ?: return
        playWhenReady = false
        if (prepared && player.isPlaying) {
            player.pause()
        }
        // STOPPED and ERROR are kept, so pausing does not hide an ended or failed source.
        if (state != PlaybackStateCompat.STATE_STOPPED && state != PlaybackStateCompat.STATE_ERROR) {
            setState(PlaybackStateCompat.STATE_PAUSED)
        }
    }

    fun seekTo(position: Long) {
        val player = mediaPlayer
        // Recorded even before preparation, so that onPrepared can seek to it; negative positions
        // become 0.
        pendingSeek = maxOf(position, 0)
        if (player != null && prepared) {
            // A seek after the end leaves STOPPED for PAUSED, so a later play() resumes from the
            // new position.
            if (state == PlaybackStateCompat.STATE_STOPPED) {
                setState(PlaybackStateCompat.STATE_PAUSED)
            }
            player.seekTo(pendingSeek.toInt())
        }
        // Listeners can read the new target from getPosition at once, before the seek completes.
        onStateChanged?.invoke()
    }

    /** A speed of zero or less is ignored. */
    fun setPlaybackSpeed(speed: Float) {
        if (speed <= 0) return
        this.speed = speed
        applySpeed()
        onStateChanged?.invoke()
    }

    /** MediaPlayer has no way to skip silence, so only the speed is applied. */
    fun setPlaybackParams(speed: Float, skipSilence: Boolean) {
        setPlaybackSpeed(speed)
    }

    /**
     * When the finished download is this player's stream, playback moves to the downloaded file at
     * the same position.
     */
    fun onDownloadComplete(downloadId: Long) {
        val source = sourceUri ?: return
        // Only streamed http or https sources are switched to a downloaded file.
        if (source.scheme != "http" && source.scheme != "https") return
        val downloadManager = appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val localUri = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))?.use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            val remote = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))
            // The download must have succeeded, and its remote URI must equal the current source
            // as a string.
            if (status == DownloadManager.STATUS_SUCCESSFUL && remote == source.toString()) {
                cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
            } else {
                null
            }
        } ?: return

        Logger.debug("Switching to downloaded file %s", localUri)
        // open() keeps playWhenReady, so onPrepared starts the new player; play() also asks for
        // focus again and reports buffering.
        val resume = playWhenReady
        // The position is read before open() releases the old player; if a seek is pending, its
        // target is used instead.
        open(Uri.parse(localUri), getPosition())
        if (resume) play()
    }

    fun release() {
        endListener = null
        onStateChanged = null
        onError = null
        focusRequest?.let { AudioManagerCompat.abandonAudioFocusRequest(audioManager, it) }
        focusRequest = null
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
        playWhenReady = false
        // Set directly with no notification, since onStateChanged was cleared above.
        state = PlaybackStateCompat.STATE_STOPPED
    }

    private fun open(uri: Uri, startPosition: Long) {
        // The old player's late callbacks fail the identity checks and are ignored.
        mediaPlayer?.release()
        prepared = false
        bufferedPercent = 0
        sourceUri = uri
        // A start of 0 keeps an earlier pending seek: a seekTo(30000) before setSource is still
        // applied in onPrepared.
        pendingSeek = if (startPosition > 0) startPosition else pendingSeek

        val player = MediaPlayer()
        mediaPlayer = player
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
        )
        // Holds a partial wake lock while playing, so the CPU keeps running with the screen off.
        player.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK)
        player.setOnPreparedListener { onPrepared(it) }
        player.setOnCompletionListener { onCompletion(it) }
        player.setOnErrorListener { mp, what, extra -> onPlayerError(mp, what, extra) }
        player.setOnBufferingUpdateListener { mp, percent -> if (mp === mediaPlayer) bufferedPercent = percent }
        player.setOnSeekCompleteListener { mp -> onSeekComplete(mp) }

        try {
            player.setDataSource(appContext, uri)
            player.prepareAsync()
            // The state shows whether playback was already requested.
            setState(if (playWhenReady) PlaybackStateCompat.STATE_BUFFERING else PlaybackStateCompat.STATE_PAUSED)
        } catch (e: Exception) {
            Logger.error(e, "Unable to open $uri")
            setState(PlaybackStateCompat.STATE_ERROR)
            // A source that cannot be opened is reported as an IO error that carries the
            // exception.
            onError?.invoke(PlayerError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, e))
        }
    }

    private fun onPrepared(player: MediaPlayer) {
        if (player !== mediaPlayer) return
        prepared = true
        // Only a positive target is sought, and pendingSeek stays set until onSeekComplete; a
        // target of 0 or -1 is simply cleared.
        if (pendingSeek > 0) {
            player.seekTo(pendingSeek.toInt())
        } else {
            pendingSeek = -1
        }
        if (playWhenReady) {
            player.start()
            applySpeed()
            setState(PlaybackStateCompat.STATE_PLAYING)
        } else {
            setState(PlaybackStateCompat.STATE_PAUSED)
        }
    }

    private fun onSeekComplete(player: MediaPlayer) {
        if (player !== mediaPlayer) return
        pendingSeek = -1
        onStateChanged?.invoke()
        // Callbacks receive the position the player actually reached.
        callbacks?.onSeekComplete(player.currentPosition.toLong())
    }

    private fun onCompletion(player: MediaPlayer) {
        if (player !== mediaPlayer) return
        playWhenReady = false
        setState(PlaybackStateCompat.STATE_STOPPED)
        endListener?.onEnded(this)
    }

    private fun onPlayerError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        // Errors of a replaced player are marked handled and change nothing.
        if (player !== mediaPlayer) return true
        Logger.warning("MediaPlayer error %d %d", what, extra)
        playWhenReady = false
        setState(PlaybackStateCompat.STATE_ERROR)
        onError?.invoke(PlayerError(what, extra))
        // Handled: no completion callback follows.
        return true
    }

    /** Setting a speed on a paused MediaPlayer starts it, so the speed is applied only while playing. */
    private fun applySpeed() {
        val player = mediaPlayer ?: return
        // PlaybackParams needs API 23 (M).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !prepared || !player.isPlaying) return
        try {
            // The current params are copied with only the speed changed.
            player.playbackParams = player.playbackParams.setSpeed(speed)
        } catch (e: Exception) {
            Logger.error(e, "Unable to set playback speed $speed")
        }
    }

    private fun requestFocus(): Boolean {
        // Without callbacks there is no focus listener, so no focus is requested and play() treats
        // focus as granted.
        val listener = callbacks ?: return true
        val request = focusRequest ?: AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributesCompat.Builder()
                    .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setOnAudioFocusChangeListener(listener)
            .build()
            .also { focusRequest = it }
        return AudioManagerCompat.requestAudioFocus(audioManager, request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun setState(newState: Int) {
        // Every state change, including repeats of the same state, notifies the owner.
        state = newState
        onStateChanged?.invoke()
    }
}
