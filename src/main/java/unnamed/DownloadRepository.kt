package unnamed

import android.content.Context
import com.allafen.model.local.DownloadRecord
import com.allafen.model.remote.EpisodeModel
import com.allafen.util.loadDownloadRecords
import com.allafen.util.saveDownloadRecords

/**
 * The signed-in user's download records, kept in memory over the per-user store in
 * SessionManager. Records are looked up by episode id (storyboardId) or by DownloadManager id.
 * Changes must go through here, or the cached list goes stale.
 */
object DownloadRepository {

    private var currentUserId: String? = null
    private var records: List<DownloadRecord>? = null

    /**
     * Reads the stored records ahead of first use; runs off the main thread at start-up.
     */
    fun init(context: Context) {
        loadRecords()
    }

    /**
     * A different user drops the cached records; they are read again on next use.
     */
    @Synchronized
    fun setCurrentUserId(userId: String) {
        if (userId != currentUserId) {
            currentUserId = userId
            records = null
        }
    }

    @Synchronized
    private fun loadRecords(): List<DownloadRecord> {
        records?.let { return it }
        val loaded = loadDownloadRecords().orEmpty()
        records = loaded
        return loaded
    }

    fun findByEpisodeId(episodeId: Long): DownloadRecord? =
        loadRecords().firstOrNull { it.storyboardId == episodeId }

    fun findDownload(episodeId: Long): DownloadRecord? = findByEpisodeId(episodeId)

    fun findById(episodeId: Long): DownloadRecord? = findByEpisodeId(episodeId)

    fun findRecord(episodeId: Long): DownloadRecord? = findByEpisodeId(episodeId)

    fun getDownloadState(episodeId: Long): DownloadRecord? = findByEpisodeId(episodeId)

    fun findByDownloadId(downloadManagerId: Long): DownloadRecord? =
        loadRecords().firstOrNull { it.downloadManagerId == downloadManagerId }

    /** Stores the record in place of any earlier record of its episode. */
    @Synchronized
    fun save(record: DownloadRecord) {
        val updated = loadRecords().filter { it.storyboardId != record.storyboardId } + record
        records = updated
        saveDownloadRecords(updated)
    }

    /** Drops the episode's record and returns it; null when the episode has none. */
    @Synchronized
    fun remove(episodeId: Long): DownloadRecord? {
        val current = loadRecords()
        val record = current.firstOrNull { it.storyboardId == episodeId } ?: return null
        records = current - record
        saveDownloadRecords(records)
        return record
    }

    /**
     * Copies the episode's organization, group and audio URL into its stored record, so the
     * record still matches the refreshed episode. Does nothing when the episode has no record.
     */
    @Synchronized
    fun update(episode: EpisodeModel) {
        val current = loadRecords()
        if (current.none { it.storyboardId == episode.id }) return
        val updated = current.map {
            if (it.storyboardId == episode.id) {
                it.copy(
                    organizationId = episode.organizationId ?: -1L,
                    organizationGroupId = episode.organizationGroupId ?: -1L,
                    fileUrl = episode.audioUrl
                )
            } else {
                it
            }
        }
        records = updated
        saveDownloadRecords(updated)
    }
}
