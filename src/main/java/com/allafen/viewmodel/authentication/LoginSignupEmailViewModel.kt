/*
 * Checks an email against the auth backend and maps the reply to one of four next steps, published
 * through result as a pair of step and checked email. checkEmailExistence raises loadingState,
 * awaits the repo call off the main thread, then switches to Main to clear loading and set either
 * result, errorMessages or messageState. A successful reply that sets no recognised flag and
 * carries a blank message updates none of these.
 */
package com.allafen.viewmodel.authentication

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allafen.R
import com.allafen.model.remote.response.CheckEmailResponse
import com.allafen.repo.AuthRepo
import com.allafen.util.await
import com.allafen.util.data.EncryptedCacheHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiResult
import com.allafen.viewmodel.BaseViewModel

class LoginSignupEmailViewModel(application: Application, private val repo : AuthRepo) : BaseViewModel(application) {

    companion object{
        enum class EmailCheckResultType{
            PASSWORD, CODE, SSO, NOT_FOUND
        }
    }

    /**
     * Starts as null so observers get no step until a check completes.
     */
    private val mutableResult = MutableLiveData<Pair<EmailCheckResultType, String?>?>(null)
    val result = mutableResult as LiveData<Pair<EmailCheckResultType, String?>?>

    fun checkEmailExistence(email : String){

        viewModelScope.launch {
            loadingState.value = true

            withContext(Dispatchers.Default){
                val resultOr = repo.checkEmailExistence(email).await()

                // LiveData values are set with .value here, which must happen on the main thread,
                // hence the switch back from Default.
                withContext(Dispatchers.Main) {

                    loadingState.value = false

                    if(resultOr is ApiResult.Success<CheckEmailResponse>) {
                        val r = resultOr.data

                        if(r.success == true){
                            // Branches are tried in order, so a reply with both isVerify and
                            // paddingVerification true yields PASSWORD; comparing with true treats
                            // a null flag as false.
                            when{
                                r.isVerify == true -> {
                                    // A different account's data is cached; drop it before signing in
                                    val cachedEmail = EncryptedCacheHelper.getUser()
                                    // Credentials are kept when the cache is blank or holds this
                                    // same email; only another stored user's data is cleared.
                                    if(cachedEmail.isNotBlank() && cachedEmail != email){
                                        EncryptedCacheHelper.clearCredentials()
                                    }
                                    mutableResult.value = Pair(EmailCheckResultType.PASSWORD, email)
                                }

                                r.paddingVerification == true -> {
                                    mutableResult.value = Pair(EmailCheckResultType.CODE, email)
                                }

                                r.isSsoUser == true -> {
                                    mutableResult.value = Pair(EmailCheckResultType.SSO, email)
                                }

                                else -> {
                                    // With no flag set and a null or blank message, result stays
                                    // unchanged while loading is already off.
                                    if(!r.message.isNullOrBlank()){
                                        mutableResult.value = Pair(EmailCheckResultType.NOT_FOUND, email)
                                    }
                                }
                            }
                        }

                        else errorMessages.value = getApplication<Application>().getString(R.string.somethingwentwrong)
                    }

                    else if(resultOr is ApiResult.ApiError){
                        // The server's message is shown only when it is a String; otherwise the
                        // generic text is used.
                        messageState.value = Pair("Aww, beans",
                            if (resultOr.message is String)
                                resultOr.message
                            else
                                "There was a problem, we're looking into it.")
                    }

                    else if(resultOr is ApiResult.NetworkError) {
                        messageState.value = Pair("Aww, beans", "There was a problem reaching our servers, we're looking into it.")
                    }

                    else if(
                        resultOr is ApiResult.Timeout ||
                        resultOr is ApiResult.UnexpectedError
                    ){
                        messageState.value = Pair("Aww, beans", "There was a problem communicating with our servers, we're looking into it.")
                    }
                }
            }
        }
    }

    // Nothing to reset for this screen
    override fun resetState() {}
}
