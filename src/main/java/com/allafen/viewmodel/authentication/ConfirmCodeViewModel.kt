/*
 * Drives the confirmation-code screen: it asks AuthRepo to resend a code or to verify an entered
 * one, and turns each ApiResult into LiveData the UI observes. Each call first sets loadingState
 * to true. It then reads the first value of the repository flow on the IO dispatcher and switches
 * to Main to clear loading and post the outcome. Successes go out as enum constants carrying title
 * and msg, while most failures go to the inherited errorState as a title and message pair.
 */
package com.allafen.viewmodel.authentication

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allafen.R
import com.allafen.repo.AuthRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiResult as ApiResponse
import com.allafen.viewmodel.BaseViewModel

class ConfirmCodeViewModel(application: Application, private val authRepo: AuthRepo): BaseViewModel(application){

    /**
     * Starts as null, so observers see no result until a verify call finishes.
     */
    private val verifyCodeMutable = MutableLiveData<VerifyCodeResultType?>(null)
    val verifyCodeResult: LiveData<VerifyCodeResultType?> = verifyCodeMutable


    private val sendCodeMutable = MutableLiveData<SendCodeResultType?>(null)
    val sendCodeResult: LiveData<SendCodeResultType?> = sendCodeMutable

    fun sendResendCode(email: String) {
        viewModelScope.launch {
            loadingState.postValue(true)
            withContext(Dispatchers.IO) {
                // Only the first emission of the repository flow is used; any later ones are
                // ignored.
                val response = authRepo.resendCode(email).first()
                withContext(Dispatchers.Main) {
                    loadingState.postValue(false)
                    when (response) {
                        is ApiResponse.Success -> {
                            val message = response.data.message ?: ""

                            // The success flag must be exactly true. Both false and null fall
                            // through to errorState, which shows the server message or an empty
                            // string.
                            if (response.data.success == true) {
                                // SUCCESS is a single enum instance, so apply overwrites the title
                                // and msg on the constant that every earlier and later post
                                // shares.
                                sendCodeMutable.postValue(SendCodeResultType.SUCCESS.apply {
                                    title = "Code successfully sent"
                                    msg = message
                                })
                            } else errorState.postValue(Pair("There was a problem sending your code", message))
                        }
                        // A response without a body counts as success.
                        is ApiResponse.Empty -> sendCodeMutable.postValue(SendCodeResultType.SUCCESS.apply {
                            title = "Code successfully sent"
                            msg = ""
                        })
                        is ApiResponse.Error -> {
                            // If the server gives no message, the generic fallback text below is
                            // shown instead.
                            errorState.postValue(Pair(
                                "There was a problem sending your code",
                                response.message ?: "There was a problem, we're looking into it."
                            ))
                        }
                        is ApiResponse.NetworkError -> {
                            errorState.postValue(Pair("Aww, beans", "There was a problem reaching our servers, we're looking into it."))
                        }
                        is ApiResponse.UnexpectedError -> {
                            errorState.postValue(Pair("Aww, beans", "There was a problem communicating with our servers, we're looking into it."))
                        }
                    }
                }
            }
        }
    }



    fun sendVerifyCode(email: String, code: String) {
        viewModelScope.launch{
            loadingState.postValue(true)
            withContext(Dispatchers.IO) {
                val response = authRepo.verifyCode(email, code).first()
                withContext(Dispatchers.Main) {
                    loadingState.postValue(false)
                    // Only an unsuccessful Success and an Error reach errorState here. Network and
                    // unexpected failures instead post ERROR_NO_OP to verifyCodeResult, and this
                    // method sets no title or msg on it.
                    when (response) {
                        is ApiResponse.Success -> {
                            // On success, title carries the email and msg carries the entered
                            // code, so the observer gets both back from the result.
                            if (response.data.success == true) verifyCodeMutable.postValue(
                                VerifyCodeResultType.SUCCESS.apply {
                                    title = email
                                    msg = code
                                })
                            else errorState.postValue(
                                Pair(
                                    "There was a problem sending your code",
                                    sbApplication.getString(R.string.code_not_found)
                                )
                            )
                        }
                        // A response without a body counts as success.
                        is ApiResponse.Empty -> verifyCodeMutable.postValue(VerifyCodeResultType.SUCCESS.apply {
                            title = email
                            msg = code
                        })
                        is ApiResponse.Error -> {
                            // Whatever the server returned, the user sees the code_not_found
                            // string resource.
                            errorState.postValue(Pair("There was a problem verifying your code", sbApplication.getString(R.string.code_not_found)))
                        }
                        is ApiResponse.NetworkError -> verifyCodeMutable.postValue(VerifyCodeResultType.ERROR_NO_OP)
                        is ApiResponse.UnexpectedError -> verifyCodeMutable.postValue(VerifyCodeResultType.ERROR_NO_OP)
                    }
                }
            }
        }
    }


    override fun resetState(){

    }

    companion object {
        /**
         * Each constant holds a mutable title and msg, which default to null until a caller sets
         * them.
         */
        enum class VerifyCodeResultType(var title: String? = null, var msg: String? = null){
            SUCCESS,
            ERROR_NO_OP
        }

        enum class SendCodeResultType(var title: String? = null, var msg: String? = null){
            SUCCESS
        }
    }

}
