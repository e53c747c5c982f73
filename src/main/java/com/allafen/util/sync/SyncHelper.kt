/*
 * Pulls feed episodes, group episodes, the group list or a single episode from the remote
 * repositories and writes them into the local cache, reporting progress through a SyncListener.
 * Each public method launches a coroutine in the caller's scope, calls onSyncStarted on the main
 * thread, and awaits the repository's deferred result. A Success result is filtered or compared
 * and then saved, while a Failure result sends a local logout broadcast. Every branch ends with
 * onSyncFinished on the main thread. When a server episode should replace its older copy, any
 * downloaded copy in DownloadRepository is updated as well.
 */
package com.allafen.util.sync

import com.allafen.util.await
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.EpisodeModel
import com.allafen.model.remote.response.FeedResponse
import com.allafen.model.remote.response.GroupEpisodesResponse
import com.allafen.model.remote.response.GroupsResponse
import com.allafen.repo.GroupDetailsRepo
import com.allafen.repo.HomeContentRepo
import com.allafen.util.date.DateHelper
import com.allafen.util.getGroupEpisodes
import com.allafen.util.getMyFeed
import com.allafen.util.saveGroupEpisodes
import com.allafen.util.saveGroups
import com.allafen.util.saveMyFeed
import com.allafen.util.upsertEpisode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.DownloadRepository
import com.allafen.util.Logger
import unnamed.MediaMetadataUtils
import unnamed.ApiResult as NetworkResult

object SyncHelper {

    @JvmStatic
    fun syncFeed(context: Context, authHeader: AuthHeader, repo: HomeContentRepo, scope: CoroutineScope, listener: SyncListener) {
        Logger.debug("syncing feed episodes")
        // All work runs in the caller's scope, so cancelling that scope stops the sync, and the
        // listener may never hear onSyncFinished.
        scope.launch {
            withContext(Dispatchers.Main) {
                listener.onSyncStarted()
            }
            val myFeedDeferred = repo.fetchFeed(authHeader)
            // await suspends this coroutine until the network call completes; it does not block
            // the scope's thread.
            val terminatorNetworkResult = myFeedDeferred.await()
            if (terminatorNetworkResult is NetworkResult.Success) {
                val feedResponse: FeedResponse = terminatorNetworkResult.value
                val episodesList = feedResponse.nonNullData
                // One timestamp is taken so that both filters judge every episode against the same
                // instant.
                val timeNow = System.currentTimeMillis()
                val filteredEpisodes = mutableListOf<EpisodeModel>()
                // The response list is copied into a mutable list so the removeAll calls below
                // never change the response object.
                filteredEpisodes.addAll(episodesList)
                //only add episodes that are published
                filteredEpisodes.removeAll { episode ->
                    val publishedOn = DateHelper.parse(episode.publishedOn)
                    // An episode whose publish date cannot be parsed is kept, as if already
                    // published. For example, a date one hour ahead removes it, and a malformed
                    // date keeps it.
                    if (publishedOn != null) {
                        publishedOn.time > timeNow
                    } else {
                        false
                    }
                }
                //remove episodes that are expired
                filteredEpisodes.removeAll { episode ->
                    val publishedOn = DateHelper.parse(episode.expiresOn)
                    // A missing or unparseable expiry date means the episode never expires here.
                    if (publishedOn != null) {
                        publishedOn.time < timeNow
                    } else {
                        false
                    }
                }
                // The cache is read before saveMyFeed runs, so each server episode is compared
                // with the previous cached copy rather than with itself.
                val cachedFeed = getMyFeed()
                filteredEpisodes.forEach { episodeFromServer ->
                    val cachedEpisode = cachedFeed.find { episode -> episode.id == episodeFromServer.id }
                    // Only episodes already in the cache are compared. New episodes are saved but
                    // never pushed into DownloadRepository.
                    if (cachedEpisode != null && MediaMetadataUtils.shouldReplace(cachedEpisode, episodeFromServer)) {
                        replaceCachedEpisode(episodeFromServer)
                    }
                }
                // Only the filtered list is stored, so unpublished and expired episodes are left
                // out of the cached feed.
                saveMyFeed(filteredEpisodes)
                withContext(Dispatchers.Main) {
                    listener.onSyncFinished(true)
                }
            } else if (terminatorNetworkResult is NetworkResult.Failure) {
                // Any Failure result triggers a logout broadcast before the listener is told the
                // sync failed.
                sendLogoutBroadcast(context)
                withContext(Dispatchers.Main) {
                    listener.onSyncFinished(false)
                }
            } else {
                withContext(Dispatchers.Main) {
                    listener.onSyncFinished(false)
                }
            }
        }
    }

    @JvmStatic
    fun syncGroupEpisodes(context: Context, authHeader: AuthHeader, groupId: Long, repo: GroupDetailsRepo, scope: CoroutineScope, listener: SyncListener) {
        Logger.debug("syncing group episodes for group id: $groupId")
        scope.launch {
            withContext(Dispatchers.Main) {
                listener.onSyncStarted()
            }
            val myFeedDeferred = repo.fetchGroupEpisodes(authHeader, groupId)
            val terminatorNetworkResult = myFeedDeferred.await()
            if (terminatorNetworkResult is NetworkResult.Success) {
                val groupEpisodesResponse: GroupEpisodesResponse = terminatorNetworkResult.value
                val episodesList = groupEpisodesResponse.nonNullData
                val timeNow = System.currentTimeMillis()
                val filteredEpisodes = mutableListOf<EpisodeModel>()
                filteredEpisodes.addAll(episodesList)
                //remove episodes that are expired
                filteredEpisodes.removeAll { episode ->
                    val publishedOn = DateHelper.parse(episode.expiresOn)
                    if (publishedOn != null) {
                        publishedOn.time < timeNow
                    } else {
                        false
                    }
                }
                // Cached episodes are looked up per group, so the comparison only covers episodes
                // this group held before the sync.
                val cachedGroupEpisodes = getGroupEpisodes(groupId)
                filteredEpisodes.forEach { episodeFromServer ->
                    val cachedEpisode = cachedGroupEpisodes.find { episode -> episode.id == episodeFromServer.id }
                    if (cachedEpisode != null && MediaMetadataUtils.shouldReplace(cachedEpisode, episodeFromServer)) {
                        replaceCachedEpisode(episodeFromServer)
                    }
                }
                saveGroupEpisodes(groupId, filteredEpisodes)
                withContext(Dispatchers.Main) {
                    listener.onSyncFinished(true)
                }
            } else if (terminatorNetworkResult is NetworkResult.Failure) {
                sendLogoutBroadcast(context)
                withContext(Dispatchers.Main) {
                    listener.onSyncFinished(false)
                }
            } else {
                withContext(Dispatchers.Main) {
                    listener.onSyncFinished(false)
                }
            }
        }
    }

    @JvmStatic
    fun syncGroups(context: Context, authHeader: AuthHeader, repo: HomeContentRepo, scope: CoroutineScope, listener: SyncListener) {
        Logger.debug("syncing groups")
        scope.launch {
            withContext(Dispatchers.Main) {
                listener.onSyncStarted()
            }
            val groupsDeferred = repo.fetchGroups(authHeader)
            val terminatorNetworkResult = groupsDeferred.await()
            if (terminatorNetworkResult is NetworkResult.Success) {
                val groupsResponse: GroupsResponse = terminatorNetworkResult.value
                val groupList = groupsResponse.nonNullData
                saveGroups(groupList) //update cache
                withContext(Dispatchers.Main) {
                    listener.onSyncFinished(true)
                }
            } else if (terminatorNetworkResult is NetworkResult.Failure) {
                sendLogoutBroadcast(context)
                withContext(Dispatchers.Main) {
                    listener.onSyncFinished(false)
                }
            } else {
                // Only this method and syncSingleEpisode log the unexpected result before
                // reporting failure.
                Logger.error(terminatorNetworkResult.toString())
                withContext(Dispatchers.Main) {
                    listener.onSyncFinished(false)
                }
            }
        }
    }

    @JvmStatic
    fun syncSingleEpisode(context: Context, authHeader: AuthHeader, episode: EpisodeModel, repo: HomeContentRepo, scope: CoroutineScope, listener: SyncListener) {
        Logger.debug("syncing episode id: ${episode.id}")
        scope.launch {
            withContext(Dispatchers.Main) {
                listener.onSyncStarted()
            }
            val episodeDeferred = repo.fetchEpisode(authHeader, episode.id)
            val terminatorNetworkResult = episodeDeferred.await()
            if (terminatorNetworkResult is NetworkResult.Success) {
                val episodeFromServer = terminatorNetworkResult.value
                // A successful call with no episode body counts as a failed sync but does not log
                // the user out.
                if (episodeFromServer != null) {
                    if (MediaMetadataUtils.shouldReplace(episode, episodeFromServer)) {
                        replaceCachedEpisode(episodeFromServer)
                    }
                    // The cache is upserted even when shouldReplace is false, so the cached
                    // episode always matches the latest server copy.
                    upsertEpisode(episodeFromServer) //update cache
                    withContext(Dispatchers.Main) {
                        listener.onSyncFinished(true)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        listener.onSyncFinished(false)
                    }
                }
            } else if (terminatorNetworkResult is NetworkResult.Failure) {
                sendLogoutBroadcast(context)
                withContext(Dispatchers.Main) {
                    listener.onSyncFinished(false)
                }
            } else {
                Logger.error(terminatorNetworkResult.toString())
                withContext(Dispatchers.Main) {
                    listener.onSyncFinished(false)
                }
            }
        }
    }

    /**
     * Receives the server copy of an episode. It changes DownloadRepository only when an episode
     * with that id is stored there, so episodes that were never downloaded are left alone.
     */
    private fun replaceCachedEpisode(cachedEpisode: EpisodeModel) {
        //get downloaded episode with same id
        val downloadedEpisode = DownloadRepository.findById(cachedEpisode.id)
        if (downloadedEpisode != null) { //episode is downloaded
            DownloadRepository.update(cachedEpisode)
        }
    }

    private fun sendLogoutBroadcast(context: Context) {
        // The broadcast goes through LocalBroadcastManager, so only receivers registered with it
        // in this process for "ACTION_LOGOUT" get it.
        val intent = Intent("ACTION_LOGOUT")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Both callbacks are invoked on Dispatchers.Main, so implementations can touch UI directly.
     */
    interface SyncListener {
        fun onSyncStarted()
        /**
         * None of the calls in SyncHelper pass a message, so it is always null here.
         */
        fun onSyncFinished(success: Boolean, message: String? = null)
    }

}
