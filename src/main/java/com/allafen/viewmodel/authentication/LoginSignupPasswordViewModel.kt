/*
 * Signs a user in with email and password and reports the outcome through LiveData. login gathers
 * device details, turns on loading, calls the repository's login on the IO dispatcher, and passes
 * the awaited result to handleLoginResponse on the main thread. That handler turns loading off,
 * then either posts a LoginResultType on loginResult or, for transport problems, posts a title and
 * body pair on errorMessages. Any message text rides in the enum constant's own msg field, which
 * every holder of that constant shares, so it is written before the constant is posted.
 */
package com.allafen.viewmodel.authentication

import android.app.Application
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import unnamed.ApiResult as ApiResponse
import com.allafen.model.remote.UserDataResponse
import com.allafen.model.remote.response.ServerErrorMessages
import com.allafen.repo.AuthRepo
import com.allafen.util.await
import com.allafen.util.data.EncryptedCacheHelper
import com.allafen.util.data.FirebaseCacheHelper
import com.allafen.util.setUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.allafen.viewmodel.BaseViewModel

class LoginSignupPasswordViewModel(
    application: Application,
    private val repo: AuthRepo
) : BaseViewModel(application) {

    companion object {
        /**
         * Observers of loginResult read msg from the posted constant; it is only filled for
         * CONFIRM and for NOT_FOUND after a server error.
         */
        enum class LoginResultType(var msg: String? = null) {
            SUCCESS, CONFIRM, NOT_FOUND
        }
    }

    private val mutableLoginResult = MutableLiveData<LoginResultType>(null)
    val loginResult: LiveData<LoginResultType> = mutableLoginResult

    fun login(email: String, password: String, rememberCredentials: Boolean) {
        // ANDROID_ID from the secure settings is sent as the device identifier.
        val deviceUdid = Settings.Secure.getString(getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID)
        // Missing FCM token is sent as an empty string.
        val deviceToken = FirebaseCacheHelper.getFcmToken() ?: ""    //could be null
        val deviceOsVersion = Build.VERSION.SDK_INT.toString()
        val deviceModel = Build.MANUFACTURER
        val deviceType = "android"
        val deviceFreeSpace = ""

        viewModelScope.launch {
            loadingState.value = true

            // The request runs off the main thread, but LiveData.value must be set on the main
            // thread, hence the switch back before handling.
            withContext(Dispatchers.IO) {
                val response = repo.login(email, password, deviceUdid, deviceToken, deviceType, deviceOsVersion, deviceModel, deviceFreeSpace).await()
                withContext(Dispatchers.Main) {
                    handleLoginResponse(response, rememberCredentials, email, password)
                }
            }
        }
    }

    private fun handleLoginResponse(response: ApiResponse<UserDataResponse, ServerErrorMessages>, rememberCredentials: Boolean, email: String, pass: String) {
        // Loading is cleared first so every branch, including the error branches, hides it.
        loadingState.value = false
        when (response) {
            is ApiResponse.Success -> {
                setUser(response.data)
                mutableLoginResult.value = LoginResultType.SUCCESS
                // keep the credentials only when the user asked to be remembered
                if (rememberCredentials) {
                    EncryptedCacheHelper.saveCredentials(email, pass)
                } else {
                    EncryptedCacheHelper.clearCredentials()
                }
            }
            is ApiResponse.Failure -> {
                val message = response.message
                // Match ignores case, so a failure message such as "Please check your CONFIRMATION
                // email" yields CONFIRM with that text.
                if (message != null && message.contains("confirmation", true)) {
                    LoginResultType.CONFIRM.msg = message
                    mutableLoginResult.value = LoginResultType.CONFIRM
                } else {
                    // Cleared so text left by an earlier server error is not shown again.
                    LoginResultType.NOT_FOUND.msg = null
                    mutableLoginResult.value = LoginResultType.NOT_FOUND
                }
            }
            is ApiResponse.ServerError -> {
                // Shows the first server error string, or the fixed fallback text when the error
                // list is null or empty.
                LoginResultType.NOT_FOUND.msg = response.errors?.errors?.firstOrNull() ?: ("Incorrect password")
                mutableLoginResult.value = LoginResultType.NOT_FOUND
            }
            is ApiResponse.NetworkError -> {
                // Transport failures go to errorMessages and leave loginResult unchanged.
                errorMessages.value = Pair("Aww, beans", "There was a problem reaching our servers, we're looking into it.")
            }
            is ApiResponse.UnexpectedResponse, is ApiResponse.UnexpectedError -> {
                errorMessages.value = Pair("Aww, beans", "There was a problem communicating with our servers, we're looking into it.")
            }
        }
    }
}
