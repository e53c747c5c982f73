package com.allafen.services.download

import android.app.DownloadManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.allafen.model.local.DownloadRecord
import com.allafen.model.remote.EpisodeModel
import com.allafen.util.findEpisode
import unnamed.DownloadRepository

/**
 * Downloads episodes' audio through the phone's DownloadManager into the app's downloads folder
 * (where fileFromDownloadsOrCache looks), keeps each download's record in DownloadRepository, and
 * broadcasts each download's state changes and progress (ACTION_DOWNLOAD_STATE_CHANGE,
 * ACTION_DOWNLOAD_PROGRESS) with its DownloadManager id. Stops once no download is running.
 */
class DownloadService : Service() {

    companion object {
        private const val POLL_INTERVAL_MS = 500L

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

    private val handler = Handler(Looper.getMainLooper())

    /** The running downloads by DownloadManager id, each with the bytes last broadcast. */
    private val running = HashMap<Long, Long>()

    private val downloadManager get() = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    private val poll = object : Runnable {
        override fun run() {
            val stillRunning = HashSet<Long>()
            downloadManager.query(DownloadManager.Query().setFilterById(*running.keys.toLongArray()))?.use { cursor ->
                while (cursor.moveToNext()) stillRunning += update(cursor)
            }
            // A download the manager no longer knows (removed) is not waited for either.
            running.keys.retainAll(stillRunning)
            if (running.isEmpty()) stopSelf() else handler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val episode = intent?.getLongExtra("EXTRA_EPISODE_ID", -1L)?.let { findEpisode(it) }
        if (episode != null && episode.audioUrl.isNotBlank()) enqueue(episode)
        if (running.isEmpty()) stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(poll)
        super.onDestroy()
    }

    private fun enqueue(episode: EpisodeModel) {
        val uri = Uri.parse(episode.audioUrl)
        val fileName = "${episode.id}_${uri.lastPathSegment ?: "audio"}"
        val request = DownloadManager.Request(uri)
            .setTitle(episode.name)
            .setDescription(episode.organizationName)
            .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName)
        val downloadId = downloadManager.enqueue(request)

        DownloadRepository.save(
            DownloadRecord.createFromEpisode(episode, downloadId, fileName).copy(downloadStatus = DownloadStatus.PENDING)
        )
        running[downloadId] = -1L
        broadcastState(downloadId, DownloadStatus.PENDING)
        handler.removeCallbacks(poll)
        handler.postDelayed(poll, POLL_INTERVAL_MS)
    }

    /**
     * Broadcasts the download's progress and any change of its state; returns its id while it
     * still runs, else -1.
     */
    private fun update(cursor: Cursor): Long {
        val downloadId = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))
        val bytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
        val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
        val status = statusOf(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)))

        if (total > 0 && bytes != running[downloadId]) {
            running[downloadId] = bytes
            sendBroadcast(
                Intent("ACTION_DOWNLOAD_PROGRESS").setPackage(packageName)
                    .putExtra("EXTRA_DOWNLOAD_ID", downloadId)
                    .putExtra("EXTRA_DOWNLOAD_PROGRESS", (bytes * 100 / total).toInt())
            )
        }

        val record = DownloadRepository.findByDownloadId(downloadId)
        if (record != null && record.downloadStatus != status) {
            val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
            DownloadRepository.save(record.copy(downloadStatus = status, byteSize = total, statusReason = reason))
            broadcastState(downloadId, status)
        }
        // A finished download, or one whose record was deleted, is no longer followed.
        if (record == null || status == DownloadStatus.SUCCESSFUL || status == DownloadStatus.FAILED) return -1L
        return downloadId
    }

    private fun broadcastState(downloadId: Long, status: DownloadStatus) {
        sendBroadcast(
            Intent("ACTION_DOWNLOAD_STATE_CHANGE").setPackage(packageName)
                .putExtra("EXTRA_DOWNLOAD_ID", downloadId)
                .putExtra("EXTRA_DOWNLOAD_STATE", status)
        )
    }

    private fun statusOf(value: Int) = when (value) {
        DownloadManager.STATUS_PENDING -> DownloadStatus.PENDING
        DownloadManager.STATUS_RUNNING -> DownloadStatus.RUNNING
        DownloadManager.STATUS_PAUSED -> DownloadStatus.PAUSED
        DownloadManager.STATUS_SUCCESSFUL -> DownloadStatus.SUCCESSFUL
        DownloadManager.STATUS_FAILED -> DownloadStatus.FAILED
        else -> DownloadStatus.UNKNOWN
    }
}
