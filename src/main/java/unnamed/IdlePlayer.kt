package unnamed

import android.content.Context
import android.support.v4.media.MediaMetadataCompat

/**
 * The player the session holds while no episode is loaded: no metadata, no source, state NONE.
 */
class IdlePlayer(context: Context) : EpisodePlayer(context, MediaMetadataCompat.Builder().build(), null)
