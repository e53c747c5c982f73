/*
 * Backs a media playback service by reporting playback events to the backend and building the
 * browse tree that media browser clients see. The three report methods share one pattern: each
 * clears errors, exits early if there is no auth header, and raises the loading flag on the main
 * thread. Each then runs its repo call on IO and returns to Main to clear the flag and publish any
 * result. A successful completion report chains into a single-episode sync, whose outcome lands in
 * syncResultLive. For browsing, onGetRoot chooses one of two root ids, and onLoadChildren resolves
 * any id to a list of items through loadChildrenList.
 */
package com.allafen.viewmodel

import com.allafen.util.await
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.media.MediaBrowserServiceCompat
import com.allafen.model.local.LastPlayModel
import com.allafen.model.remote.EpisodeModel
import com.allafen.model.remote.request.UpdateEpisodePauseTimeRequestParams
import com.allafen.network.ServerAddress
import com.allafen.network.retrofit.ApiClient
import com.allafen.repo.HomeContentRepo
import com.allafen.repo.PlayerRepo
import com.allafen.util.data.ListenHistoryHelper
import com.allafen.util.findEpisode
import com.allafen.util.getDownloadedEpisodes
import com.allafen.util.getGroupEpisodes
import com.allafen.util.getGroups
import com.allafen.util.getMyFeed
import com.allafen.util.loadAuthHeader
import com.allafen.util.sync.SyncHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import unnamed.ApiResult as ApiResponse
import com.allafen.viewmodel.BaseViewModel
import unnamed.ContentApi as HomeApi
import com.allafen.util.Logger
import unnamed.MediaMetadataUtils
import com.allafen.model.remote.PlayerApi

class PlayerServiceViewModel(application: Application, private val repo : PlayerRepo) : BaseViewModel(application) {

    /**
     * Holds (true, episodeId) once the backend accepts a completion report, and is null until
     * then; no path in this class sets a false entry.
     */
    private val completedEpisode = MutableLiveData<Pair<Boolean, Long>?>(null)
    val completedEpisodeLive: LiveData<Pair<Boolean, Long>?> = completedEpisode

    /**
     * Holds (success, episodeId) from the listener in syncEpisode, so observers see both failed
     * and successful syncs.
     */
    private val syncResult = MutableLiveData<Pair<Boolean, Long>?>(null)
    val syncResultLive: LiveData<Pair<Boolean, Long>?> = syncResult

    companion object {
        @JvmStatic
        fun create(application: Application): PlayerServiceViewModel {
            val api: PlayerApi = ApiClient.retrofitMoshi.create(PlayerApi::class.java)
            val repo = PlayerRepo(api)

            return PlayerServiceViewModel(application, repo)
        }


        /**
         * Order matters: index 0 is the browsable root and index 1 the empty one, and both
         * onGetRoot and loadChildrenList pick by index. loadChildrenList has no branch for
         * ROOT_EMPTY, so it returns an empty list for that id.
         */
        private val rootIds = listOf("ROOT_BROWSABLE", "ROOT_EMPTY")

        /**
         * Matched by exact package name; any other client, except this app itself, is given the
         * empty root.
         */
        private val allowedPackages = listOf(
                "com.google.android.projection.gearhead",
                "com.google.android.carassistant",
                "com.google.android.autosimulator",
                "com.google.android.wearable.app",
                "com.google.android.googlequicksearchbox",
        )
    }

    /**
     * Converts an episode into a playable browse item and adds playback status and completion
     * fraction extras, chosen from the backend completion status string. The puts use ?., so they
     * are skipped when the description has no extras bundle.
     */
    fun toMediaItem(model: EpisodeModel): MediaBrowserCompat.MediaItem {
        val mediaMetadata = MediaMetadataUtils.toMediaMetadata(model, true)
        val mediaItem = MediaBrowserCompat.MediaItem(mediaMetadata.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)

        val completionStatus = model.completionStatusOrDefault
        val listenHistoryModel = ListenHistoryHelper.getOrCreateModel(model.id)
        if (completionStatus == "completed") { // Show as completed
            mediaItem.description.extras?.putInt("android.media.extra.PLAYBACK_STATUS", 2)
            mediaItem.description.extras?.putDouble("androidx.media.MediaItem.Extras.COMPLETION_PERCENTAGE", 1.0)
        } else if (completionStatus == "in_progress") { // Show as in progress
            mediaItem.description.extras?.putInt("android.media.extra.PLAYBACK_STATUS", 1)
            // durationInSeconds is turned into milliseconds so that it matches the unit of the
            // stored position.
            val totalDuration = model.durationInSeconds * 1000
            val position = listenHistoryModel?.currentPosition ?: 0L
            // The value is position / duration, with the stored position in ms. For
            // example, 600 s (600000 ms) with a position of 150000 ms gives 0.25. With no history
            // the position counts as 0, which gives 0.0.
            val completionPercentage = position.toDouble() / totalDuration.toDouble()
            mediaItem.description.extras?.putDouble("androidx.media.MediaItem.Extras.COMPLETION_PERCENTAGE", completionPercentage)
        } else { // If they haven't started, show as default
            mediaItem.description.extras?.putInt("android.media.extra.PLAYBACK_STATUS", 0)
            mediaItem.description.extras?.putDouble("androidx.media.MediaItem.Extras.COMPLETION_PERCENTAGE", 0.0)
        }

        return mediaItem
    }

    /**
     * Call the backend to notify the episode has been completed after it has been played to finish it
     */
    fun updateEpisodeCompleted(episodeId: Long) {
        // Runs before the auth check, so earlier errors are cleared even when no request is sent.
        clearErrors()

        // With no auth header, nothing is launched and the loading flag stays unchanged.
        val header = currentAuthHeader() ?: return

        viewModelScope.launch {
            // Set on the main dispatcher before the switch to IO, because LiveData.value may only
            // be assigned from the main thread.
            loadingLiveData.value = true

            withContext(Dispatchers.IO) {
                val response = repo.reportEpisodeCompleted(header, episodeId).await()
                // Returning to Main is required because the loading flag and completedEpisode are
                // assigned with .value.
                withContext(Dispatchers.Main) {
                    loadingLiveData.value = false

                    if (response is ApiResponse.Success) {
                        // The sync runs only after a successful report, so a failed report
                        // triggers no sync and leaves completedEpisode unchanged.
                        completedEpisode.value = Pair(true, episodeId)

                        // Also sync up on the backend to save their episode completion
                        syncEpisode(episodeId)
                    } else {
                        // Fail silently
                    }
                }
            }
        }
    }

    /**
     * Update the progress of the episode they are currently on
     */
    fun updatePausedEpisodeProgress(episodeId: Long, positionMs: Long) {
        clearErrors()

        val header = currentAuthHeader() ?: return

        // Integer division truncates to whole seconds: 90500 ms becomes "90". The exact
        // millisecond value is passed alongside it.
        val currentTime = (positionMs / 1000)
        val params = UpdateEpisodePauseTimeRequestParams(currentTime.toString(), positionMs)

        viewModelScope.launch {
            loadingLiveData.value = true

            withContext(Dispatchers.IO) {
                val response = repo.reportPausePositionUpdate(header, episodeId, params).await()
                withContext(Dispatchers.Main) {
                    loadingLiveData.value = false

                    // The response is only used to clear the loading flag; success and failure
                    // publish nothing.
                    if (response is ApiResponse.Success) {

                    } else {
                        // Fail silently
                    }
                }
            }
        }
    }

    /**
     * Walks the list from its end. With -1 it returns the last entry in list order that is not
     * completed, either in local history or on the backend. Otherwise it returns the first such
     * entry found after episodeId in reverse order, which is an earlier element in list order. For
     * [A, B, C, D] with C as the id, it tries B and then A. It returns null when episodeId is
     * absent or nothing playable remains.
     */
    private fun findPlayableEpisode(episodeId: Long, list: List<EpisodeModel>): EpisodeModel? {
        if (episodeId == -1L) {
            for (item in list.reversed()) {
                // Skip any that are complete, either according to chapter status or local history
                val listenHistoryModel: LastPlayModel? = ListenHistoryHelper.getOrCreateModel(item.id)
                val completedFromHistory: Boolean = listenHistoryModel?.isCompleted ?: false
                val completedFromBackend = item.completionStatusOrDefault == "completed"
                if (completedFromHistory || completedFromBackend) continue

                return item
            }
        } else {
            // Go through till we get to the last item, then return first item after that
            var reachedEpisode = false
            for (item in list.reversed()) {
                // If the id appears twice, the second match hits this branch again, so that
                // occurrence is skipped rather than returned.
                if (item.id == episodeId) {
                    reachedEpisode = true
                } else if (reachedEpisode) {
                    // Skip any that are complete, either according to chapter status or local history
                    val listenHistoryModel: LastPlayModel? = ListenHistoryHelper.getOrCreateModel(item.id)
                    val completedFromHistory: Boolean = listenHistoryModel?.isCompleted ?: false
                    val completedFromBackend = item.completionStatusOrDefault == "completed"
                    if (completedFromHistory || completedFromBackend) continue

                    return item
                }
            }
        }

        return null
    }

    /**
     * Searches the feed returned by getMyFeed.
     */
    fun findNextEpisode(episodeId: Long): EpisodeModel? {
        return findPlayableEpisode(episodeId, getMyFeed())
    }

    /**
     * Searches only the episodes of the given group.
     */
    fun findNextEpisodeInGroup(groupId: Long, episodeId: Long): EpisodeModel? {
        return findPlayableEpisode(episodeId, getGroupEpisodes(groupId))
    }

    // Only this app and the known Google clients get the browsable root
    fun onGetRoot(
            context: Context,
            clientPackageName: String,
            clientUid: Int,
            rootHints: Bundle?
    ): MediaBrowserServiceCompat.BrowserRoot {

        // A client gets the empty root unless its package is this app's own package or one of
        // allowedPackages.
        return if (clientPackageName != context.packageName &&
            !allowedPackages.contains(clientPackageName)
        ) {
            // Unknown clients get an empty root
            MediaBrowserServiceCompat.BrowserRoot(rootIds[1], null)
        } else {
            MediaBrowserServiceCompat.BrowserRoot(rootIds[0], null)
        }
    }

    /**
     * runBlocking holds the calling thread until the IO load finishes and the result has been
     * sent. Root ids are answered without detach, and every other id detaches first.
     */
    fun onLoadChildren(context: Context, parentId: String, result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        runBlocking {
            if (!rootIds.contains(parentId)) {
                // We need to call result.detach(): we're doing async loading using coroutines
                result.detach()
            }

            // Launch a new coroutine to load the children asynchronously
            CoroutineScope(Dispatchers.IO).async {
                // Runs on Dispatchers.IO inside a new, unowned CoroutineScope, and await hands the
                // list back to the blocked caller.
                loadChildrenList(parentId)
            }.await().let { children ->
                result.sendResult(children)
            }
        }
    }

    // This is where the list of our media items are populated
    // The media item rows here need three levels
    // ROOT_BROWSABLE -> [feed, groups, downloads] -> group content
    private fun loadChildrenList(parentId: String): MutableList<MediaBrowserCompat.MediaItem> {
        // List to hold the children
        val mediaItems = mutableListOf<MediaBrowserCompat.MediaItem>()

        // Builds the top level of the tree: the feed, groups and downloads nodes. Their media ids
        // are matched by the branches below.
        if (parentId == rootIds[0]) {
            // Load up feed, groups, downloads
            val myFeed = getMyFeed()

            // Show both browsable and playable children as list items
            val edgeToEdge = Bundle()
            // The same Bundle is attached to all three top-level items, so a change to it affects
            // every one of them.
            edgeToEdge.putInt(
                    "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT",
                    1)
            edgeToEdge.putInt(
                    "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT",
                    1)

            // The subtitle count is taken from the feed loaded above, when the root is requested.
            val feed = MediaDescriptionCompat.Builder()
                    .setMediaId("feed")
                    .setTitle("Feed")
                    .setSubtitle("${myFeed.size} episodes")
                    .setExtras(edgeToEdge)
                    .build()

            mediaItems.add(MediaBrowserCompat.MediaItem(feed, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))

            val groups = MediaDescriptionCompat.Builder()
                    .setMediaId("groups")
                    .setTitle("Groups")
                    .setExtras(edgeToEdge)
                    .build()

            mediaItems.add(MediaBrowserCompat.MediaItem(groups, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))

            val downloads = MediaDescriptionCompat.Builder()
                    .setMediaId("downloads")
                    .setTitle("Downloads")
                    .setExtras(edgeToEdge)
                    .build()

            mediaItems.add(MediaBrowserCompat.MediaItem(downloads, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))

        } else if (parentId == "feed") {
            val myFeed = getMyFeed()

            myFeed.forEach { model ->
                val mediaItem = toMediaItem(model)

                mediaItems.add(mediaItem)
            }

        } else if (parentId == "groups") {
            // Each group becomes a browsable node with media id "group_id-<id>", which the last
            // branch parses. The episode count in its subtitle calls getGroupEpisodes once per
            // group.
            val myGroups = getGroups()

            for (group in myGroups) {

                val isSubscribed = group.isSubscribed

                // Section header under which the group is listed
                val groupExtra = Bundle()
                // Subscribed groups are shown under one section header and all other groups under
                // another.
                val groupsText = if (isSubscribed) "Your Groups" else "Explore Groups"
                groupExtra.putString("android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT", groupsText)

                val mediaItem = MediaDescriptionCompat.Builder()
                        .setMediaId("group_id-${group.id}")
                        .setTitle(group.name)
                        .setSubtitle("${getGroupEpisodes(group.id).size} episodes")
                        .setIconUri(Uri.parse(ServerAddress.resolve("https://media-host.example${group.imageUrl}")))
                        .setExtras(groupExtra)
                        .build()

                mediaItems += MediaBrowserCompat.MediaItem(
                    mediaItem,
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                )
            }
        } else if (parentId == "downloads") {
            val downloadedEpisodes = getDownloadedEpisodes()

            downloadedEpisodes.forEach { model ->
                val mediaItem = toMediaItem(model)

                mediaItems.add(mediaItem)
            }
        } else if (parentId.startsWith("group_id-")) {
            // Skips the 9-character "group_id-" prefix, so "group_id-42" becomes 42. A suffix that
            // is not a number makes toLong throw NumberFormatException.
            val groupId = parentId.subSequence(9, parentId.length).toString().toLong()
            val groupEpisodes = getGroupEpisodes(groupId)

            groupEpisodes.forEach { model ->
                val mediaItem = toMediaItem(model)

                mediaItems.add(mediaItem)
            }
        }

        return mediaItems
    }

    /**
     * Exits silently when there is no stored auth header or the episode cannot be found locally.
     * Each call builds a new HomeApi repo and passes SyncHelper a fresh IO scope.
     */
    private fun syncEpisode(episodeId: Long) {
        val header = loadAuthHeader() ?: return
        val episode = findEpisode(episodeId) ?: return

        val api: HomeApi = ApiClient.retrofitMoshi.create(HomeApi::class.java)
        val repo = HomeContentRepo(api)

        val app = getApplication<Application>()

        SyncHelper.syncSingleEpisode(app, header, episode, repo, CoroutineScope(Dispatchers.IO), object : SyncHelper.SyncListener {
            override fun onSyncStarted() {
            }

            // Failures are logged with the sync message, and the result for this episode id is
            // published in either case.
            override fun onSyncFinished(success: Boolean, message: String?) {
                if (!success) {
                    Logger.logException(Exception("Playback finish episode sync failed: $message"))
                    syncResult.value = Pair(false, episodeId)
                } else {
                    syncResult.value = Pair(true, episodeId)
                }
            }
        })
    }

    /**
     * Report episode listen history count increase to the server
     */
    fun reportEpisodeListenCountIncrease(episodeId: Long) {
        // Follows the same flow as the other reports: clear errors, check the header, set the
        // loading flag, call the repo on IO and clear the flag on Main.
        clearErrors()

        val header = currentAuthHeader() ?: return

        viewModelScope.launch {
            loadingLiveData.value = true

            withContext(Dispatchers.IO) {
                val response = repo.reportEpisodeListenCountIncrease(header, episodeId).await()
                withContext(Dispatchers.Main) {
                    loadingLiveData.value = false

                    // As with the pause update, the response only clears the loading flag, and a
                    // failure is dropped.
                    if (response is ApiResponse.Success) {

                    } else {
                        // Fail silently
                    }
                }
            }
        }
    }
}
