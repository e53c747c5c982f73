/*
 * Wraps each authentication call of AuthApi in a cold Flow that, when collected, makes one API
 * call and emits its one result, typed with the server's error messages. Nothing runs until a
 * collector subscribes, and each new collection repeats the network call. Some methods build a
 * request parameter object from their arguments before calling; the rest pass their arguments
 * straight through.
 */
package com.allafen.repo

import com.allafen.model.remote.FixedGenericSuccessResponse
import com.allafen.model.remote.UpdatePasswordModel
import com.allafen.model.remote.UserDataResponse
import com.allafen.model.remote.VerificationCodeRequestParams
import com.allafen.model.remote.request.ForgotPasswordRequestParams
import com.allafen.model.remote.request.SsoLoginParams
import com.allafen.model.remote.response.CheckEmailResponse
import com.allafen.model.remote.response.ServerErrorMessages
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.AuthApi
import unnamed.ApiResult as NetworkResult

class AuthRepo(val api: AuthApi) {

    fun checkEmailExistence(email: String): Flow<NetworkResult<CheckEmailResponse, ServerErrorMessages>> = flow {
        emit(api.checkEmail(email))
    }

    fun forgotPassword(email: String): Flow<NetworkResult<FixedGenericSuccessResponse, ServerErrorMessages>> = flow {
        // The redirect path is fixed here, so every forgot-password request carries the same
        // sign-in path whatever the caller passes.
        val forgotPasswordRequestParams =
            ForgotPasswordRequestParams(email = email, redirectUrl = "/api/auth/sign_in")
        emit(api.forgotPassword(forgotPasswordRequestParams))
    }

    /**
     * Each device field is forwarded by name without checks, so blank or empty values reach the
     * API unchanged.
     */
    fun login(
        email: String,
        password: String,
        device_udid: String,
        device_token: String,
        device_type: String,
        device_os_version: String,
        device_model: String,
        device_free_space: String
    ): Flow<NetworkResult<UserDataResponse, ServerErrorMessages>> = flow {
        emit(
            api.login(
                email = email,
                password = password,
                device_udid = device_udid,
                device_token = device_token,
                device_type = device_type,
                device_os_version = device_os_version,
                device_model = device_model,
                device_free_space = device_free_space
            )
        )
    }

    fun resendCode(email: String): Flow<NetworkResult<FixedGenericSuccessResponse, ServerErrorMessages>> = flow {
        emit(api.resendCode(email))
    }

    fun setPassword(params: UpdatePasswordModel): Flow<NetworkResult<UserDataResponse, ServerErrorMessages>> = flow {
        emit(api.setPassword(params))
    }

    fun ssoLogin(email: String): Flow<NetworkResult<UserDataResponse, ServerErrorMessages>> = flow {
        // Only the email varies between calls; the params object is built with its default values.
        val params = SsoLoginParams()
        emit(api.ssoLogin(email, params))
    }

    fun verifyCode(email: String, code: String): Flow<NetworkResult<FixedGenericSuccessResponse, ServerErrorMessages>> = flow {
        // The entered code and email travel together in one request object rather than as separate
        // arguments.
        val params =
            VerificationCodeRequestParams(email = email, verificationCode = code)
        emit(api.verifyCode(params))
    }
}
