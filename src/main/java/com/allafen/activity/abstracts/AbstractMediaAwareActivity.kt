/*
 * An abstract activity base that keeps a screen in step with a media session and with the download
 * service. One callback object receives controller, metadata and playback-state updates. Each
 * update is stored both on the instance and in companion fields that every instance shares, then
 * passed to open hook methods and to MediaAwareFragment children. onStart first replays the shared
 * state and then registers receivers and callbacks, and onStop removes them. Playback and download
 * requests check the episode's download record, connectivity and storage permission before they
 * reach transport controls or DownloadService.
 */
package com.allafen.activity.abstracts

import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.allafen.R
import com.allafen.activity.EpisodeDetailsPlayerActivity
import com.allafen.activity.GroupDetailsActivity
import com.allafen.model.local.DownloadRecord
import com.allafen.model.remote.EpisodeModel
import com.allafen.services.download.DownloadService
import com.allafen.util.getPlayingEpisodeId
import com.allafen.util.getPlayingGroupId
import com.allafen.util.savePlayingEpisodeId
import com.allafen.util.toEpisode
import com.allafen.util.data.SettingsHelper

import java.io.File

import unnamed.DownloadRepository
import unnamed.DownloadStatusHelper
import unnamed.Fragment2
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.allafen.util.Logger
import unnamed.MediaAwareFragment
import unnamed.MediaSessionConnection
import unnamed.MediaUris
import unnamed.NetworkUtils as NetworkState
import unnamed.StoragePermissions
import unnamed.duration
import unnamed.episodeId
import unnamed.fileFromDownloadsOrCache

abstract class AbstractMediaAwareActivity : BaseActivity2() {

    /**
     * These fields outlive any single activity and hold the last metadata and state seen by any
     * instance, so a screen that starts later can replay them through syncMediaState.
     */
    companion object {
        var sharedMetadata: MediaMetadataCompat? = null
        var sharedPlaybackState: PlaybackStateCompat? = null
    }

    private var mediaController: MediaControllerCompat? = null
    var playbackState: PlaybackStateCompat? = null
    var metadata: MediaMetadataCompat? = null

    /**
     * True only when this instance is a GroupDetailsActivity; lazy, so the type check runs once.
     */
    val fromGroup: Boolean by lazy {
        this is GroupDetailsActivity
    }

    /**
     * Registered as not exported, so it gets only this app's broadcasts; it handles download
     * state, progress, play and show-downloads actions.
     */
    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handleDownloadIntent(intent)
        }
    }

    private val episodeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            handleEpisodeIntent(intent)
        }
    }

    /**
     * Called from onStart and paired with unregisterReceivers in onStop. If no controller exists
     * yet, only the connection callback is added, and onControllerReady later attaches the same
     * callback to the controller through setMediaController.
     */
    private fun registerReceivers() {
        ContextCompat.registerReceiver(this, downloadReceiver, IntentFilter().apply {
            addAction("ACTION_DOWNLOAD_STATE_CHANGE")
            addAction("ACTION_DOWNLOAD_PROGRESS")
            addAction("ACTION_PLAY_EPISODE")
            addAction("ACTION_SHOW_DOWNLOADS")
        }, ContextCompat.RECEIVER_NOT_EXPORTED)

        LocalBroadcastManager.getInstance(this).registerReceiver(episodeReceiver, IntentFilter().apply {
            addAction("ACTION_EPISODE_COMPLETED")
            addAction("ACTION_REFRESH_FEEDS")
            addAction("ACTION_REFRESH_EPISODE")
        })

        mediaController?.registerCallback(mediaCallback)
        MediaSessionConnection.addCallback(mediaCallback)
    }

    /**
     * Must stay balanced with registerReceivers, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private fun unregisterReceivers() {
        unregisterReceiver(downloadReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(episodeReceiver)
        MediaSessionConnection.removeCallback(mediaCallback)
        mediaController?.unregisterCallback(mediaCallback)
    }

    /**
     * The same object is registered both with MediaSessionConnection and on the controller, so a
     * single update may arrive twice. updatePlaybackState only dispatches when the state code
     * changes, but updateMetadata calls its hooks on every delivery.
     */
    private val mediaCallback = object : MediaSessionConnection.Callback() {

        override fun onControllerReady(controller: MediaControllerCompat) {
            setMediaController(controller)
        }

        override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
            super.onMetadataChanged(mediaMetadata)
            updateMetadata(mediaMetadata)
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)
            updatePlaybackState(state)
        }
    }

    /**
     * The callback is removed from the old controller before the swap so that it is never attached
     * twice. The controller is also bound to the activity, so
     * MediaControllerCompat.getMediaController(this) returns it. Exceptions are logged and not
     * rethrown, so the field may already hold the new controller when a later step fails.
     */
    fun setMediaController(controller: MediaControllerCompat) {
        try {
            this.mediaController?.unregisterCallback(mediaCallback)
            this.mediaController = controller
            MediaControllerCompat.setMediaController(this, controller)
            mediaController?.registerCallback(mediaCallback)
        } catch (ex: Exception) {
            Logger.error(ex)
        }
    }

    /**
     * Called from updateMetadata on every delivery, before onPlaybackChanged and before the new
     * metadata is stored.
     */
    open fun onMetadataUpdated(mediaMetadata: MediaMetadataCompat?, uniqueMediaChanged: Boolean) {
        if (mediaMetadata == null) return

        ContentUris.parseId(Uri.parse(mediaMetadata.bundle.getString("android.media.metadata.MEDIA_ID")))
    }

    /**
     * Fires only when the new duration is not 0 and differs from this screen's stored duration or
     * from the shared one.
     */
    open fun onMediaChanged(mediaId: Long, duration: Long) {}

    open fun onSpeedChanged(speed: Float) {}

    /**
     * Called together with onPlaybackStateUpdated, and before it, only when the state code has
     * changed.
     */
    open fun onPlaybackStateChanged(state: PlaybackStateCompat, metadata: MediaMetadataCompat) {

    }

    /**
     * Called for every non-null playback state while shared metadata exists, even when the state
     * code is unchanged; duration comes from the shared metadata.
     */
    open fun onPlaybackProgress(progress: Long, duration: Long) {}

    /** The player's episode or its playing changed; playing tells whether it plays now. */
    open fun onPlaybackChanged(mediaMetadata: MediaMetadataCompat?, playing: Boolean) {}

    open fun onPlaybackStateUpdated(playbackState: PlaybackStateCompat, mediaMetadata: MediaMetadataCompat) {}

    /** The episodes may have changed: the feeds were refreshed. */
    open fun onEpisodeListChanged() {}

    /** An episode's state changed: it was completed or refreshed. */
    open fun onEpisodeStateChanged() {}

    /** False for a screen that shows the player itself. */
    open fun isMiniPlayerEnabled() = true

    /**
     * When metadata arrives from the session or through syncMediaState, this runs the hooks,
     * stores the value, then notifies fragments. Example: this screen last saw episode 5, the
     * shared field holds 7, and the new id is 7; since 7 != 5, uniqueMediaChanged is true. A
     * missing id counts as -1.
     */
    fun updateMetadata(mediaMetadata: MediaMetadataCompat?) {
        // Returns only when both values are null, so a null after non-null metadata still runs and
        // clears the stored metadata.
        if (sharedMetadata == null && mediaMetadata == null) return

        val sharedId = sharedMetadata?.episodeId() ?: -1L
        val id = metadata?.episodeId() ?: -1L
        val newId = mediaMetadata?.episodeId() ?: -1L

        val uniqueMediaChanged = newId != id || newId != sharedId
        onMetadataUpdated(mediaMetadata, uniqueMediaChanged)
        // The playing flag uses getCurrentPlaybackState, which prefers this screen's state over
        // the shared one.
        onPlaybackChanged(mediaMetadata, getCurrentPlaybackState()?.state == PlaybackStateCompat.STATE_PLAYING)

        val sharedMediaDuration = sharedMetadata?.duration() ?: -1L
        val mediaDuration = metadata?.duration() ?: -1L
        val metadataDuration = mediaMetadata?.duration() ?: -1L

        // Example: new duration 3000, this screen 3000, shared 2500 gives onMediaChanged(newId,
        // 3000). Null new metadata yields -1 rather than 0, so it is not excluded: clearing
        // metadata after a 3000 duration calls onMediaChanged(-1, -1).
        if (metadataDuration != 0L && (metadataDuration != mediaDuration || metadataDuration != sharedMediaDuration)) {
            onMediaChanged(newId, metadataDuration)
        }

        // Stored only after the hooks, so during onMetadataUpdated and onMediaChanged the getters
        // still return the previous metadata.
        metadata = mediaMetadata
        sharedMetadata = mediaMetadata

        // Fragments are notified last, after storage, so their getters calls on the activity see
        // the new metadata.
        for (fragment: Fragment in supportFragmentManager.fragments) {
            if (fragment is MediaAwareFragment) fragment.onMetadataChanged(mediaMetadata, uniqueMediaChanged)
        }
    }

    fun openPlayerActivity() {
        startActivity(EpisodeDetailsPlayerActivity.createIntent(this, true))
    }

    fun openEpisodeDetailsPlayer(episode: EpisodeModel) {
        startActivity(EpisodeDetailsPlayerActivity.createIntent(this, episode))
    }

    fun openEpisodePlayer(episodeModel: EpisodeModel) {
        startActivity(EpisodeDetailsPlayerActivity.createIntent(this, episodeModel.id))
    }

    /**
     * The previous state codes are read before the overwrite. The new state is stored even when
     * null, which clears both the instance and shared state. Example: this screen had PAUSED, the
     * shared field had PLAYING, and PLAYING arrives; it differs from this screen's value, so the
     * hooks run.
     */
    fun updatePlaybackState(playbackState: PlaybackStateCompat?) {
        val playbackStateBefore = this.playbackState?.state
        val sharedPlaybackStateBefore = sharedPlaybackState?.state
        val playbackStateNow = playbackState?.state

        this.playbackState = playbackState
        sharedPlaybackState = playbackState

        if (playbackState == null) return

        // Needs the shared metadata, not the instance field. Without it nothing is dispatched,
        // although the state is already stored.
        val metadata = sharedMetadata ?: return
        val duration = metadata.duration()

        onPlaybackProgress(playbackState.position, duration)

        if (playbackStateBefore != playbackStateNow ||
            sharedPlaybackStateBefore != playbackStateNow
        ) {
            onPlaybackStateChanged(playbackState, metadata)
            onPlaybackStateUpdated(playbackState, metadata)
            onPlaybackChanged(metadata, playbackState.state == PlaybackStateCompat.STATE_PLAYING)

            for (fragment: Fragment in supportFragmentManager.fragments) {
                if (fragment is MediaAwareFragment) fragment.onPlaybackStateChanged(playbackState, metadata)
            }
        }
    }

    /**
     * Only SUCCESSFUL shows a toast; every status refreshes the MediaAwareFragment children.
     */
    fun onDownloadStatusChanged(episode: EpisodeModel, state: DownloadService.DownloadStatus) {
        when (state) {
            DownloadService.DownloadStatus.SUCCESSFUL -> {
                showDownloadedToast(episode)
            }

            else -> {
            }
        }
        refreshFragments()
    }

    open fun onRefreshFeeds() = onEpisodeListChanged()

    /**
     * Replays the shared metadata and state into this instance. Because this screen's own fields
     * may be older, the comparisons in updateMetadata and updatePlaybackState see changes and the
     * hooks fire. The state is replayed only when metadata exists, since updatePlaybackState
     * dispatches nothing without shared metadata. The speed comes from settings, not from the
     * session.
     */
    fun syncMediaState() {
        onSpeedChanged(SettingsHelper.getPlaybackSpeed())
        val playbackState = sharedPlaybackState
        val metadata = sharedMetadata
        if (metadata != null) {
            updateMetadata(metadata)
            if (playbackState != null) {
                updatePlaybackState(playbackState)
            }
        }
    }

    open fun refreshFragments() {
        for (it in supportFragmentManager.fragments) {
            if (it is MediaAwareFragment) {
                it.onDownloadsChanged()
            }
        }
    }

    /**
     * Forwards host pause to Fragment2 children after the base class handling.
     */
    override fun onScreenPaused() {
        super.onScreenPaused()

        for (fragment in supportFragmentManager.fragments) {
            if (fragment is Fragment2) fragment.onHostPaused()
        }
    }

    /**
     * Forwards host resume to Fragment2 children after the base class handling.
     */
    override fun onScreenResumed() {
        super.onScreenResumed()

        for (fragment in supportFragmentManager.fragments) {
            if (fragment is Fragment2) fragment.onHostResumed()
        }
    }

    /**
     * Replays what changed while the screen was stopped, and only then starts receiving live
     * broadcasts and media callbacks.
     */
    override fun onStart() {
        super.onStart()
        syncMediaState()
        registerReceivers()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceivers()
    }

    fun requestDownload(episode: EpisodeModel) {
        downloadEpisode(episode)
    }

    /**
     * Checks run in order: network, storage permission, then the existing record. A permission
     * request ends this call without starting a download. An already downloaded episode returns
     * silently, and a missing record starts a new download.
     */
    fun downloadEpisode(episode: EpisodeModel) {
        if (!NetworkState.isOnline()) {
            showMessage(getString(R.string.no_internet_on_download))
            return
        }

        if (!StoragePermissions.isGranted(this)) {
            StoragePermissions.request(this, false)
            return
        }

        val pair = getDownloadRecordAndFile(episode.id)
        val record = pair.first
        if (record != null) {
            if (DownloadStatusHelper.isDownloaded(record)) {
                return
            }
            if (DownloadStatusHelper.isDownloading(record)) {
                Toast.makeText(this, "Download for ${episode.name} in progress", Toast.LENGTH_LONG)
                    .show()
                return
            }
        }
        DownloadService.startDownload(this, episode)
    }

    fun showDownloadedToast(episode: EpisodeModel) {
        Toast.makeText(
            this,
            "${episode.organizationName} - ${episode.name} downloaded",
            Toast.LENGTH_LONG
        ).show()
    }


    /**
     * The getters below prefer this screen's value, then the shared value. Duration falls back to
     * -1, and the episode id falls back to the saved playing id.
     */
    fun getCurrentDuration(): Long {
        return metadata?.duration() ?: sharedMetadata?.duration() ?: -1
    }

    fun getCurrentEpisodeId(): Long {
        return metadata?.episodeId() ?: sharedMetadata?.episodeId() ?: getPlayingEpisodeId()
    }

    fun getCurrentMetadata(): MediaMetadataCompat? {
        return metadata ?: sharedMetadata
    }

    fun getCurrentPlaybackState(): PlaybackStateCompat? {
        return playbackState ?: sharedPlaybackState
    }

    /**
     * STATE_NONE goes through playOrResume, which then calls playLastEpisode. PAUSED plays. Every
     * other state, including a null shared state, STOPPED and BUFFERING, sends pause.
     */
    fun togglePlayback() {
        val mediaController = this.mediaController ?: return
        val state = sharedPlaybackState?.state
        if (state == PlaybackStateCompat.STATE_NONE) {
            playOrResume()
        } else if (state == PlaybackStateCompat.STATE_PAUSED) {
            mediaController.transportControls?.play()
        } else {
            mediaController.transportControls?.pause()
        }
    }

    fun pausePlayback() {
        mediaController?.transportControls?.pause()
    }

    /**
     * The episode id comes from the shared metadata, or else from the saved playing id. The
     * cold_resume flag and the saved group id travel as extras with the episode URI.
     */
    fun playLastEpisode() {
        val mediaController = this.mediaController ?: return
        val playingGroupId = getPlayingGroupId()
        val metadata = sharedMetadata
        val episodeId = if (metadata != null) metadata.episodeId() else getPlayingEpisodeId()
        val extras = Bundle().apply {
            putBoolean("cold_resume", true)
            putLong("EXTRA_GROUP_ID", playingGroupId)
        }
        val uri = MediaUris.forEpisode(episodeId)
        mediaController.transportControls?.playFromUri(uri, extras)
    }

    /**
     * Trace: with no shared state, NONE or STOPPED, the last episode is started. Otherwise
     * togglePlayback runs, so PAUSED resumes and PLAYING is paused.
     */
    fun playOrResume() {
        val state: Int? = sharedPlaybackState?.state
        if (sharedPlaybackState == null || state in listOf(
                PlaybackStateCompat.STATE_NONE,
                PlaybackStateCompat.STATE_STOPPED
            )
        ) {
            playLastEpisode()
        } else {
            togglePlayback()
        }
    }

    /**
     * Unlike playOrResume, this never pauses. In PLAYING or any state other than NONE, STOPPED or
     * PAUSED, nothing is sent.
     */
    fun pauseOrResume() {
        val mediaController = this.mediaController ?: return
        val state: Int? = sharedPlaybackState?.state
        if (sharedPlaybackState == null || state in listOf(
                PlaybackStateCompat.STATE_NONE,
                PlaybackStateCompat.STATE_STOPPED
            )
        ) {
            playLastEpisode()
        } else if (state == PlaybackStateCompat.STATE_PAUSED) {
            mediaController.transportControls.play()
        }
    }

    fun playEpisode(episode: EpisodeModel) {
        startPlayback(episode, -1, false)
    }

    fun playEpisodeAndOpenDetails(episode: EpisodeModel) {
        startPlayback(episode, -1, true)
    }

    fun playEpisodeFromGroup(episode: EpisodeModel, groupId: Long) {
        startPlayback(episode, groupId, true)
    }

    /**
     * A local file is used only when the record is downloaded and the file exists; otherwise
     * streaming needs a connection and no download in progress. The id is saved before play is
     * requested, so getCurrentEpisodeId and playLastEpisode can fall back to it. A groupId of -1
     * comes from the non-group entry points.
     */
    fun startPlayback(episodeModel: EpisodeModel, groupId: Long, openPlayer: Boolean) {
        val pair = getDownloadRecordAndFile(episodeModel.id)
        val record = pair.first
        val file = pair.second
        var streamThis = true

        val downloaded = DownloadStatusHelper.isDownloaded(record)
        if (downloaded && file != null && file.exists()) {
            streamThis = false
        }

        if (streamThis && !NetworkState.isOnline()) {
            showMessage(resources.getString(R.string.no_internet_on_play))
            return
        }

        val downloadInProgress = DownloadStatusHelper.isDownloading(record)
        if (streamThis && downloadInProgress) {
            try {
                Toast.makeText(this, "Streaming blocked, download in progress", Toast.LENGTH_SHORT)
                    .show()
            } catch (ex: Exception) {
                Logger.error(ex)
            }
            return
        }

        savePlayingEpisodeId(episodeModel.id)
        // If no controller is attached, this returns silently, yet the id is already saved and the
        // player may still open.
        playEpisodeWithGroup(episodeModel, groupId)
        if (openPlayer) {
            openEpisodePlayer(episodeModel)
        }
    }

    fun playEpisodeWithGroup(model: EpisodeModel?, groupId: Long) {
        val mediaController = this.mediaController ?: return
        model ?: return
        val uri = MediaUris.forEpisode(model.id)
        val extras = Bundle()
        extras.putLong("EXTRA_GROUP_ID", groupId)
        mediaController.transportControls?.playFromUri(uri, extras)
    }

    fun seekTo(position: Long) {
        mediaController?.transportControls?.seekTo(position)
    }

    /**
     * The speed travels as a custom action with its bundle. Trace: if the shared state is PAUSED,
     * togglePlayback then sends play, so changing speed while paused resumes playback.
     */
    fun setPlaybackSpeed(speed: Float) {
        val mediaController = this.mediaController ?: return
        val bundle = Bundle()
        bundle.putFloat("com.allafen.PLAYBACK_SPEED_SET", speed)
        mediaController.transportControls?.sendCustomAction("com.allafen.SET_PLAYBACK_SPEED", bundle)

        val state: Int? = sharedPlaybackState?.state
        if (state == PlaybackStateCompat.STATE_PAUSED) togglePlayback()
    }

    fun skipToPrevious() {
        mediaController?.transportControls?.skipToPrevious()
    }

    fun skipToNext() {
        mediaController?.transportControls?.skipToNext()
    }

    /**
     * Needs a download id other than -1 and a record that maps to an episode; otherwise the
     * broadcast is ignored after logging. Actions not listed are ignored.
     */
    fun handleDownloadIntent(intent: Intent) {
        val action = intent.action
        Logger.info("DL-BRDCST-IN action=$action")
        val downloadId = intent.getLongExtra("EXTRA_DOWNLOAD_ID", -1)
        if (downloadId == -1L) return
        val record = DownloadRepository.findByDownloadId(downloadId)
        record ?: return
        val episodeModel = record.toEpisode()
        episodeModel ?: return

        when (action) {
            "ACTION_DOWNLOAD_STATE_CHANGE" -> {
                val status = intent.getSerializableExtra("EXTRA_DOWNLOAD_STATE")
                onDownloadStatusChanged(episodeModel, status as DownloadService.DownloadStatus)
            }

            "ACTION_DOWNLOAD_PROGRESS" -> {
            }

            "ACTION_PLAY_EPISODE" -> {
                openEpisodePlayer(episodeModel)
            }

            "ACTION_SHOW_DOWNLOADS" -> {
                // todo
                Toast.makeText(this, "TODO", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Each new intent also replays the shared media state into this screen.
     */
    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        syncMediaState()
    }


    /**
     * ACTION_REFRESH_FEEDS goes through the overridable onRefreshFeeds, which by default calls
     * onEpisodeListChanged; refreshed and completed episodes share onEpisodeStateChanged.
     */
    fun handleEpisodeIntent(intent: Intent?) {
        intent ?: return

        when (intent.action) {
            "ACTION_REFRESH_FEEDS" -> {
                onRefreshFeeds()
            }

            "ACTION_REFRESH_EPISODE" -> onEpisodeStateChanged()
            "ACTION_EPISODE_COMPLETED" -> onEpisodeStateChanged()
        }
    }

    /**
     * A file is resolved only for a SUCCESSFUL record, and it may not exist on disk; startPlayback
     * checks exists() itself. Both values are null when there is no record.
     */
    fun getDownloadRecordAndFile(episodeId: Long): Pair<DownloadRecord?, File?> {
        val record = DownloadRepository.findByEpisodeId(episodeId)
        val file: File? =
            if (record?.downloadStatus == DownloadService.DownloadStatus.SUCCESSFUL) {
                record.fileName.fileFromDownloadsOrCache()
            } else {
                null
            }
        return Pair(record, file)
    }
}
