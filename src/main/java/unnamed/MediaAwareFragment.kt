package unnamed

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * A fragment that AbstractMediaAwareActivity keeps told of the player's episode, its playback state
 * and changes to the downloads.
 */
interface MediaAwareFragment {
    fun onMetadataChanged(metadata: MediaMetadataCompat?, uniqueMediaChanged: Boolean)

    fun onPlaybackStateChanged(state: PlaybackStateCompat, metadata: MediaMetadataCompat)

    fun onDownloadsChanged()
}
