/*
 * Loads the signed-in user's stats from the repository and exposes them as observable LiveData.
 * Each fetch clears errors, needs an auth header, raises the shared loading flag, awaits the
 * repository off the main thread, then returns to the main thread to drop the flag and publish the
 * result.
 */
package com.allafen.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.UserStatsModel
import com.allafen.repo.UserStatsRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiResult
import com.allafen.viewmodel.BaseViewModel

class MyStatsViewModel(application: Application, val repo: UserStatsRepo) :
    BaseViewModel(application) {

    /**
     * Stats are requested as soon as the view model is built; calling fetchUserStats again
     * refreshes them.
     */
    init { fetchUserStats() }

    private val mutableStats: MutableLiveData<UserStatsModel?> = MutableLiveData(null)
    val stats: LiveData<UserStatsModel?> = mutableStats
    
    fun fetchUserStats() {
        clearErrors()

        // Without an auth header nothing is requested and the loading flag stays untouched.
        val auth: AuthHeader = authHeader() ?: return

        viewModelScope.launch {
            loading.value = true

            withContext(Dispatchers.Default) {
                val response = repo.getUserStats(auth).await()
                // Results are published back on the main thread
                withContext(Dispatchers.Main) {
                    loading.value = false
                    if (response is ApiResult.Success) {
                        // Only the first entry is kept, so an empty or null list publishes null,
                        // while a failed result leaves the previous stats as they were.
                        mutableStats.value = response.value.data?.firstOrNull()
                    }
                }
            }
        }
    }
}
