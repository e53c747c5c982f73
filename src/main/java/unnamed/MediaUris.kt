package unnamed

import android.content.ContentUris
import android.net.Uri

/**
 * The media id of an episode: content://com.allafen/episode/<id>. The id is the last path
 * segment, so ContentUris.parseId reads it back.
 */
object MediaUris {
    private val EPISODES: Uri = Uri.parse("content://com.allafen/episode")

    @JvmStatic
    fun forEpisode(episodeId: Long): Uri = ContentUris.withAppendedId(EPISODES, episodeId)
}
