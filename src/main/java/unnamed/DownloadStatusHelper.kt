/*
 * Turns a download record's status into the two yes-or-no answers the episode rows use.
 */
package unnamed

import com.allafen.model.local.DownloadRecord
import com.allafen.services.download.DownloadService.DownloadStatus

/**
 * A null record is neither downloaded nor downloading.
 */
object DownloadStatusHelper {

    fun isDownloaded(record: DownloadRecord?): Boolean =
        record?.downloadStatus == DownloadStatus.SUCCESSFUL

    fun isDownloading(record: DownloadRecord?): Boolean = when (record?.downloadStatus) {
        // PAUSED counts as downloading, so a paused download still hides the download button.
        DownloadStatus.PENDING, DownloadStatus.RUNNING, DownloadStatus.PAUSED -> true
        else -> false
    }
}
