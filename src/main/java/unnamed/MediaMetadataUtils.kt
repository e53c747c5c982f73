package unnamed

import android.content.ContentUris
import android.net.Uri
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import com.allafen.model.remote.EpisodeModel
import java.io.File

/**
 * Episodes as session metadata. The media id is the episode's MediaUris uri, the media uri its
 * downloaded file when it has one, else its audio URL; the app's own values sit under com.allafen.* keys.
 */
object MediaMetadataUtils {
    private const val KEY_CREATED_AT = "com.allafen.CREATED_AT"
    private const val KEY_COMPLETION_STATUS = "com.allafen.COMPLETION_STATUS"
    private const val KEY_DURATION_OVERRIDE = "com.allafen.DURATION_OVERRIDE"
    private const val KEY_PLAYBACK_SPEED = "com.allafen.PLAYBACK_SPEED"

    @JvmStatic
    fun toMetadata(episode: EpisodeModel): MediaMetadataCompat = toMediaMetadata(episode, false)

    /**
     * forBrowsing adds the download status, which gives the description an extras bundle that
     * browse clients can add the playback status to.
     */
    @JvmStatic
    fun toMediaMetadata(episode: EpisodeModel, forBrowsing: Boolean): MediaMetadataCompat {
        val mediaUri = downloadedFile(episode)?.let { Uri.fromFile(it).toString() } ?: episode.audioUrl
        val builder = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, MediaUris.forEpisode(episode.id).toString())
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mediaUri)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, episode.name)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, episode.name)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, episode.organizationName)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, episode.organizationName)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, episode.description)
            .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, episode.imageUrl)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, episode.imageUrl)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, episode.durationInMs)
            .putString(KEY_CREATED_AT, episode.createdAt.orEmpty())
            .putString(KEY_COMPLETION_STATUS, episode.completionStatusOrDefault)
        if (episode.durationOverrideInMs != -1L) {
            builder.putLong(KEY_DURATION_OVERRIDE, episode.durationOverrideInMs)
        }
        if (forBrowsing) {
            val status = if (isLocalUri(mediaUri)) MediaDescriptionCompat.STATUS_DOWNLOADED
                else MediaDescriptionCompat.STATUS_NOT_DOWNLOADED
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, status)
        }
        return builder.build()
    }

    /** -1 when the metadata has no episode media id. */
    @JvmStatic
    fun getEpisodeId(metadata: MediaMetadataCompat): Long {
        val mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ?: return -1
        return try {
            ContentUris.parseId(Uri.parse(mediaId))
        } catch (e: RuntimeException) {
            -1
        }
    }

    @JvmStatic
    fun getDurationMs(metadata: MediaMetadataCompat): Long = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)

    @JvmStatic
    fun hasDurationOverride(metadata: MediaMetadataCompat): Boolean = metadata.containsKey(KEY_DURATION_OVERRIDE)

    /** The override when there is one, else the duration. */
    @JvmStatic
    fun getDurationOverrideMs(metadata: MediaMetadataCompat): Long =
        if (hasDurationOverride(metadata)) metadata.getLong(KEY_DURATION_OVERRIDE) else getDurationMs(metadata)

    @JvmStatic
    fun getTitle(metadata: MediaMetadataCompat?): String = metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE).orEmpty()

    @JvmStatic
    fun getSubtitle(metadata: MediaMetadataCompat): String =
        metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE).orEmpty()

    @JvmStatic
    fun getDescription(metadata: MediaMetadataCompat): String =
        metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION).orEmpty()

    @JvmStatic
    fun getCreatedAt(metadata: MediaMetadataCompat): String = metadata.getString(KEY_CREATED_AT).orEmpty()

    @JvmStatic
    fun getImageUrl(metadata: MediaMetadataCompat?): String = metadata?.getString(MediaMetadataCompat.METADATA_KEY_ART_URI).orEmpty()

    @JvmStatic
    fun getCompletionStatus(metadata: MediaMetadataCompat): String = metadata.getString(KEY_COMPLETION_STATUS).orEmpty()

    @JvmStatic
    fun getMediaUri(metadata: MediaMetadataCompat): String = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).orEmpty()

    /** A media uri on this device (a file or content uri, or a bare path) rather than a stream. */
    @JvmStatic
    fun isLocal(metadata: MediaMetadataCompat): Boolean = isLocalUri(getMediaUri(metadata))

    @JvmStatic
    fun isValid(metadata: MediaMetadataCompat): Boolean = getMediaUri(metadata).isNotBlank()

    /** -1 when no speed was stored; the service writes it as a string. */
    @JvmStatic
    fun getPlaybackSpeed(metadata: MediaMetadataCompat): Float =
        metadata.getString(KEY_PLAYBACK_SPEED)?.toFloatOrNull() ?: -1f

    /**
     * A cached episode is out of date when the server's copy has other audio or another length.
     */
    @JvmStatic
    fun shouldReplace(cached: EpisodeModel, fromServer: EpisodeModel): Boolean =
        cached.audioUrl != fromServer.audioUrl || cached.durationInSeconds != fromServer.durationInSeconds

    private fun downloadedFile(episode: EpisodeModel): File? {
        val record = DownloadRepository.findByEpisodeId(episode.id)
        return if (DownloadStatusHelper.isDownloaded(record)) record!!.fileName.fileFromDownloadsOrCache() else null
    }

    private fun isLocalUri(uri: String): Boolean {
        if (uri.isBlank()) return false
        val scheme = Uri.parse(uri).scheme
        return scheme == null || scheme == "file" || scheme == "content"
    }
}

fun MediaMetadataCompat.episodeId(): Long = MediaMetadataUtils.getEpisodeId(this)

fun MediaMetadataCompat.duration(): Long = MediaMetadataUtils.getDurationMs(this)
