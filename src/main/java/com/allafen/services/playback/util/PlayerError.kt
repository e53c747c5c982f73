package com.allafen.services.playback.util

import android.media.MediaPlayer

/**
 * A MediaPlayer failure: what and extra are the two codes of MediaPlayer.OnErrorListener, cause
 * is set when the source could not be opened at all.
 */
class PlayerError(
    val what: Int,
    val extra: Int,
    override val cause: Throwable? = null
) : StreamingPlayerException() {

    override val message: String
        get() = when {
            cause != null -> "Unable to open the episode: ${cause.message}"
            extra == MediaPlayer.MEDIA_ERROR_IO -> "Unable to load the episode. Check the connection."
            extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "Loading the episode timed out."
            extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED ->
                "This episode's audio can't be played."
            what == MediaPlayer.MEDIA_ERROR_SERVER_DIED -> "The media server stopped."
            else -> "Playback failed ($what, $extra)."
        }
}
