/*
 * Holds one group's details, its episode list and its subscription state for a screen, and exposes
 * each through read-only LiveData. inject must run first, because every later call works from the
 * stored id or the loaded group. loadEpisodes and syncGroup do nothing while the group is null.
 * refresh reloads local episodes and then starts a sync, and a successful sync reloads them again.
 * subscribe and unsubscribe send their request on the IO dispatcher, then switch to Main to clear
 * loading and publish the new state.
 */
package com.allafen.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allafen.model.remote.EpisodeModel
import com.allafen.model.remote.GroupModel
import com.allafen.repo.GroupDetailsRepo
import com.allafen.util.getGroupEpisodes
import com.allafen.util.findGroup
import com.allafen.util.await
import com.allafen.util.sync.SyncHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.allafen.viewmodel.BaseViewModel
import unnamed.ApiResult

class GroupDetailsViewModel(
    application: Application,
    private val repo: GroupDetailsRepo
) : BaseViewModel(application) {
    /**
     * -1 means no group has been injected yet. Only inject changes it.
     */
    var groupId: Long = -1
        private set
    private var group: GroupModel? = null
    private var subscribed: Boolean = false

    private val _group = MutableLiveData<GroupModel?>(null)
    private val _subscribed = MutableLiveData<Boolean?>(null)

    private val _episodes = mutableListOf<EpisodeModel>()
    /**
     * Starts out holding the same list instance as _episodes, so loadEpisodes refills that list in
     * place and reassigns it to notify observers.
     */
    private val _episodeList = MutableLiveData<List<EpisodeModel>>(_episodes)

    val episodes: LiveData<List<EpisodeModel>>
        get() = _episodeList

    val groupData: LiveData<GroupModel?>
        get() = _group

    val subscribedData: LiveData<Boolean?>
        get() = _subscribed

    fun inject(groupId: Long) {
        this.groupId = groupId
        loadGroup()
    }

    fun loadGroup() {
        // A null result leaves group null, which makes loadEpisodes and syncGroup return early.
        val loaded = findGroup(groupId)
        group = loaded
        _group.value = loaded
    }

    override fun refresh() {
        loadEpisodes()
        syncGroup()
    }

    fun loadEpisodes() {
        val g = group ?: return

        // Clearing before adding replaces the contents rather than appending duplicates on each
        // reload.
        _episodes.clear()
        _episodes.addAll(getGroupEpisodes(g.id))
        _episodeList.value = _episodes
    }

    fun syncGroup() {
        val g = group ?: return

        clearErrors()
        // Errors are cleared even when no header is available and the sync is skipped.
        val header = authHeader() ?: return
        SyncHelper.syncGroupEpisodes(
            getApplication(),
            header,
            g.id,
            repo,
            viewModelScope,
            object : SyncHelper.SyncListener {
                override fun onSyncStarted() {
                    loading.value = true
                }

                override fun onSyncFinished(success: Boolean, message: String?) {
                    loading.value = false
                    // A failed sync leaves the previously shown episode list in place.
                    if (success) {
                        loadEpisodes()
                    }
                }
            })
    }

    fun subscribe() {
        clearErrors()
        val header = authHeader() ?: return
        viewModelScope.launch {
            loading.value = true
            withContext(Dispatchers.IO) {
                // Suspends until the repository delivers its response
                val result = repo.subscribeToGroup(header, groupId).await()

                // LiveData.value may only be set on the main thread, so the result is handled
                // there.
                withContext(Dispatchers.Main) {
                    loading.value = false
                    // Empty and Success both count as subscribed. Any other result only clears
                    // loading and leaves the state unchanged.
                    when (result) {
                        is ApiResult.Empty -> {
                            subscribed = true
                            _subscribed.value = subscribed
                        }
                        is ApiResult.Success -> {
                            subscribed = true
                            _subscribed.value = subscribed
                        }
                    }
                }
            }
        }
    }

    fun unsubscribe() {
        clearErrors()
        val header = authHeader() ?: return
        viewModelScope.launch {
            loading.value = true
            withContext(Dispatchers.IO) {
                // Suspends until the repository delivers its response
                val result = repo.unsubscribeFromGroup(header, groupId).await()

                withContext(Dispatchers.Main) {
                    loading.value = false
                    // Mirrors subscribe: Empty and Success both mark the group unsubscribed, and
                    // other results leave the state as it was.
                    when (result) {
                        is ApiResult.Empty -> {
                            subscribed = false
                            _subscribed.value = subscribed
                        }
                        is ApiResult.Success -> {
                            subscribed = false
                            _subscribed.value = subscribed
                        }
                    }
                }
            }
        }
    }
}
