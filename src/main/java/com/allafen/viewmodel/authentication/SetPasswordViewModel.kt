/*
 * Resets a password with an emailed code and then signs the user in, reporting each outcome
 * through LiveData flags plus the loading and error state inherited from BaseViewModel. Both
 * actions follow the same path: set loading on the main thread, await the repository call on the
 * IO dispatcher, then switch back to Main to clear loading and either set a result flag or post an
 * error title and message pair.
 */
package com.allafen.viewmodel.authentication

import android.app.Application
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allafen.model.remote.UpdatePasswordModel
import unnamed.ApiResult as Resource
import com.allafen.repo.AuthRepo
import com.allafen.util.await
import com.allafen.util.data.FirebaseCacheHelper
import com.allafen.util.setUser
import com.allafen.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SetPasswordViewModel(application: Application, private val repo: AuthRepo) : BaseViewModel(application) {

    companion object

    /**
     * Null means no outcome yet, true means success and false means an Empty response.
     */
    private val passwordSetResult = MutableLiveData<Boolean?>(null)

    /**
     * Refers to the same MutableLiveData instance as passwordSetResult, so observers and outside
     * writers share one object.
     */
    val passwordSetState : MutableLiveData<Boolean?> = passwordSetResult

    private val loginResult = MutableLiveData<Boolean?>(null)

    val loginState : MutableLiveData<Boolean?> = loginResult

    fun callSetPassword(email : String, password: String, confirmation : String, code : String) {

        // The constructor takes email, code, password, confirmation, an order that differs from
        // this method's parameters.
        val changePassword = UpdatePasswordModel(email, code, password, confirmation)

        viewModelScope.launch {
            loadingState.value = true
            withContext(Dispatchers.IO) {
                val response = repo.setPassword(changePassword).await()
                // LiveData values are set with setValue, which must run on the main thread, hence
                // the switch back from IO.
                withContext(Dispatchers.Main) {
                    loadingState.value = false
                    // A Loading response is treated as a successful password set here.
                    if (response is Resource.Success || response is Resource.Loading) {
                        passwordSetResult.value = true
                    } else if (response is Resource.Empty) {
                        passwordSetResult.value = false
                    } else if (response is Resource.NetworkError) {
                        // Network and server errors leave passwordSetResult untouched and only
                        // post the error pair; any other response type only clears loading.
                        errorMessages.value = Pair(
                            "There was a problem setting your new password",
                            "There was a problem reaching our servers, we're looking into it."
                        )
                    } else if (response is Resource.ServerError) {
                        errorMessages.value = Pair(
                            "There was a problem setting your new password",
                            "There was a problem communicating with our servers, we're looking into it."
                        )
                    }
                }
            }
        }
    }

    fun login(email: String, password: String) {

        val device_udid =
            Settings.Secure.getString(getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID)

        // Falls back to an empty string when no token is cached.
        val device_token = FirebaseCacheHelper.getFcmToken() ?: ""

        val device_type = "android"
        val device_os_version = Build.VERSION.SDK_INT.toString()
        // Only the manufacturer is sent as the device model.
        val device_model = Build.MANUFACTURER
        val device_free_space = ""

        viewModelScope.launch {
            loadingState.value = true
            withContext(Dispatchers.IO) {
                val response = repo.login(email, password, device_udid, device_token, device_type, device_os_version, device_model, device_free_space).await()
                withContext(Dispatchers.Main) {
                    loadingState.value = false
                    if (response is Resource.Success) {
                        // The user is stored before the flag flips, so observers reacting to true
                        // run after setUser has completed.
                        setUser(response.data)
                        loginResult.value = true
                    } else if (response is Resource.Empty) {
                        loginResult.value = false
                    } else if (response is Resource.NetworkError) {
                        errorMessages.value = Pair(
                                "There was a problem setting your new password",
                                "There was a problem reaching our servers, we're looking into it."
                        )
                    } else if (response is Resource.Loading) {
                        // Unlike callSetPassword, a Loading response here is reported as a server
                        // communication error.
                        errorMessages.value = Pair(
                                "There was a problem setting your new password",
                                "There was a problem communicating with our servers, we're looking into it."
                        )
                    } else if (response is Resource.ServerError) {
                        errorMessages.value = Pair(
                                "There was a problem setting your new password",
                                "There was a problem communicating with our servers, we're looking into it."
                        )
                    }
                }
            }
        }
    }

    /**
     * Overrides the base hook with nothing, so errors posted here are never cleared by it.
     */
    override fun clearErrors() {}
}
