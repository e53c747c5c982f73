/*
 * Submits a help request through HelpRepo and reports whether it succeeded. sendHelpCall sets the
 * inherited loading flag and awaits the repository call on the IO dispatcher. It then clears
 * loading on Main and sets success to the returned Boolean.
 */
package com.allafen.viewmodel.authentication

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.allafen.model.remote.request.HelpRequestParams
import com.allafen.repo.HelpRepo
import com.allafen.util.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.allafen.viewmodel.BaseViewModel
import unnamed.EventLiveData as LiveEvent

class HelpViewModel(
    application: Application,
    private val helpRepo: HelpRepo
) : BaseViewModel(application) {

    /**
     * Starts as null. Exposing it as plain LiveData hides the setter from observers.
     */
    private val mutableSuccess = LiveEvent<Boolean>(null)
    val success: LiveData<Boolean> = mutableSuccess

    fun sendHelpCall(params: HelpRequestParams) {
        viewModelScope.launch {
            loading.value = true
            withContext(Dispatchers.IO) {
                val successful = helpRepo.doCall(params).await()
                withContext(Dispatchers.Main) {
                    loading.value = false
                    mutableSuccess.value = successful
                }
            }
        }
    }

    fun onClear() {

    }

}
