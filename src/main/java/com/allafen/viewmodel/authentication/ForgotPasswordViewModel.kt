/*
 * Sends a password reset request for an email through AuthRepo and turns the reply into UI state.
 * sendResetPasswordRequest sets the inherited loading flag, awaits the repository call on the IO
 * dispatcher, then switches to Main. There it clears loading and publishes either result or the
 * inherited error pair. Observers read result, which stays null until the first reply is handled.
 */
package com.allafen.viewmodel.authentication

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.allafen.repo.AuthRepo
import com.allafen.util.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiResult as ApiResponse
import com.allafen.viewmodel.BaseViewModel
import unnamed.StateLiveData as LiveValue

class ForgotPasswordViewModel(
    application: Application,
    private val authRepo: AuthRepo
) : BaseViewModel(application) {

    /**
     * Starts as null, so nothing is reported before a request. The first value is true when the
     * request was accepted, and the second is the server's message, present only on a full
     * success.
     */
    private val mutableResult = LiveValue<Pair<Boolean, String?>>(null)
    val result: LiveValue<Pair<Boolean, String?>> = mutableResult

    fun sendResetPasswordRequest(email: String) {
        viewModelScope.launch {
            loading.value = true
            // The await runs off the main thread. Each call launches its own coroutine, so
            // overlapping requests may finish in any order, and the last one to finish sets the
            // final values.
            withContext(Dispatchers.IO) {
                val response = authRepo.forgotPassword(email).await()
                // Switches back to Main before loading, result or error are assigned through
                // value.
                withContext(Dispatchers.Main) {
                    loading.value = false
                    // Success and empty success both report true, but only a full success carries
                    // a message. Failure reports false, unless the server itself failed (5xx).
                    // That case, network and unknown errors go to error instead and leave result
                    // unchanged.
                    when (response) {
                        is ApiResponse.Success -> mutableResult.value = Pair(true, response.body.message)
                        is ApiResponse.EmptySuccess -> mutableResult.value = Pair(true, null)
                        is ApiResponse.Failure -> if (response.code < 500) mutableResult.value = Pair(false, null)
                            else error.value = Pair(
                                "There was a problem resetting your password",
                                "There was a problem communicating with our servers, we're looking into it."
                            )
                        is ApiResponse.NetworkError -> error.value = Pair(
                            "There was a problem resetting your password",
                            "There was a problem reaching our servers, we're looking into it."
                        )
                        is ApiResponse.UnknownError -> error.value = Pair(
                            "There was a problem resetting your password",
                            "There was a problem communicating with our servers, we're looking into it."
                        )
                    }
                }
            }
        }
    }

    fun onClear() {

    }

    companion object {

    }

}
