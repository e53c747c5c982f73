package com.allafen.services.download

/**
 * Holds the download states that DownloadRecord stores and the download broadcasts carry. The
 * service that runs downloads is not written yet; until then this is a plain class.
 */
class DownloadService {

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
