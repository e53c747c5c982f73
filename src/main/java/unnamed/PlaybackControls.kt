package unnamed

import android.net.Uri
import android.os.Bundle

/**
 * What the media session asks of the playback service: MediaSessionHelper turns the session's
 * transport controls into these calls.
 */
interface PlaybackControls {
    fun resume()
    fun pause()
    fun stop()
    fun seekTo(progress: Long)
    fun skipForward()
    fun skipBackward()
    fun skipToNext()
    fun skipToPrevious()
    fun playUri(episodeUri: Uri, extras: Bundle?)
    fun setPlaybackSpeed(speed: Float)

    /** Called once a seek has landed, with the position the player is now at. */
    fun onSeekPosition(position: Long)
}
