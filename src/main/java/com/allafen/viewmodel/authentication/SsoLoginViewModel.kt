/*
 * Logs in by email through AuthRepo: it shows the base loading indicator, awaits the SSO call away
 * from the main thread, then returns to Main to handle the result. On success it stores the user
 * and sets loadingState to true; on an error it posts a title and message to baseErrorState; any
 * other result shows a connectivity toast.
 */
package com.allafen.viewmodel.authentication

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allafen.repo.AuthRepo
import com.allafen.util.await
import com.allafen.util.setUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiResult
import com.allafen.viewmodel.BaseViewModel

class SsoLoginViewModel(application: Application, private val authRepo: AuthRepo) : BaseViewModel(application) {

    companion object {
    }

    private val loadingState = MutableLiveData<Boolean>(null)
    val loadingLiveData: LiveData<Boolean>
        get() = loadingState


    fun callLoginAPI(email: String) {
        viewModelScope.launch {
            // Set before leaving the main thread so the indicator appears before the request
            // starts.
            baseLoadingState.value = true
            withContext(Dispatchers.Default) {
                val response = authRepo.ssoLogin(email).await()
                withContext(Dispatchers.Main) {
                    // Cleared before branching so every outcome hides the indicator.
                    baseLoadingState.value = false
                    if (response is ApiResult.Success) {
                        setUser(response.data)
                        loadingState.value = true
                    } else if (response is ApiResult.Error) {
                        // Only the first server error is shown; a null body or an empty list falls
                        // back to the generic message.
                        val errors = response.data?.errors
                        baseErrorState.value = Pair(
                            "Error",
                            if (errors.isNullOrEmpty()) "There was a problem handling" +
                                    " this login request. We're looking into it." else errors[0]
                        )
                    } else {
                        // Reached for any result that is neither Success nor Error.
                        Toast.makeText(
                            getApplication(),
                            "No response, check your internet connection",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }
}
