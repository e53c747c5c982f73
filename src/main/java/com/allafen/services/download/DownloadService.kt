package com.allafen.services.download

import android.content.Context
import android.content.Intent
import com.allafen.model.remote.EpisodeModel

/**
 * Holds the download states that DownloadRecord stores and the download broadcasts carry. The
 * service that runs downloads is not written yet; until then this is a plain class.
 */
class DownloadService {

    companion object {
        /** Asks the download service to fetch the episode's audio; the service takes the episode's id. */
        fun startDownload(context: Context, episode: EpisodeModel) {
            context.startService(Intent(context, DownloadService::class.java).putExtra("EXTRA_EPISODE_ID", episode.id))
        }
    }

    /**
     * Mirrors DownloadManager's STATUS_* values, with UNKNOWN for a record whose state was never
     * read. Moshi stores it by name.
     */
    enum class DownloadStatus {
        UNKNOWN,
        PENDING,
        RUNNING,
        PAUSED,
        SUCCESSFUL,
        FAILED
    }
}
