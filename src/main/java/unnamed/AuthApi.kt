/*
 * Declares the sign-in endpoints as Retrofit suspend functions. Each returns ApiResult with
 * ServerErrorMessages as the error type, so with CallAdapterFactory installed a caller branches on
 * the result variant rather than catching HTTP or network failures.
 */
package unnamed

import com.allafen.model.remote.FixedGenericSuccessResponse
import com.allafen.model.remote.UpdatePasswordModel
import com.allafen.model.remote.UserDataResponse
import com.allafen.model.remote.VerificationCodeRequestParams
import com.allafen.model.remote.request.ForgotPasswordRequestParams
import com.allafen.model.remote.request.SsoLoginParams
import com.allafen.model.remote.response.CheckEmailResponse
import com.allafen.model.remote.response.ServerErrorMessages
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Sign-in and sign-up calls; none sends the auth headers. Paths are relative to the API base URL. */
interface AuthApi {

    /**
     * The email is sent as a query parameter, so it is part of the request URL rather than a body.
     */
    @GET("users/find_user_existance")
    suspend fun checkEmail(@Query("email") email: String): ApiResult<CheckEmailResponse, ServerErrorMessages>

    /**
     * The request body is serialized by the converter of the Retrofit instance that builds this
     * interface.
     */
    @POST("auth/password")
    suspend fun forgotPassword(@Body params: ForgotPasswordRequestParams): ApiResult<FixedGenericSuccessResponse, ServerErrorMessages>

    /**
     * Form-encoded, so every device value, including free space, goes as a string field; the reply
     * carries the user's data.
     */
    @FormUrlEncoded
    @POST("auth/sign_in")
    suspend fun login(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("device_udid") device_udid: String,
        @Field("device_token") device_token: String,
        @Field("device_type") device_type: String,
        @Field("device_os_version") device_os_version: String,
        @Field("device_model") device_model: String,
        @Field("device_free_space") device_free_space: String
    ): ApiResult<UserDataResponse, ServerErrorMessages>

    /**
     * A form post with just the email, unlike the JSON-bodied forgotPassword and verifyCode.
     */
    @FormUrlEncoded
    @POST("users/send_code")
    suspend fun resendCode(@Field("email") email: String): ApiResult<FixedGenericSuccessResponse, ServerErrorMessages>

    @POST("users/changePassword")
    suspend fun setPassword(@Body params: UpdatePasswordModel): ApiResult<UserDataResponse, ServerErrorMessages>

    /**
     * The key argument fills the {key} segment of the path.
     */
    @POST("verifications/{key}/redirect_sso_user")
    suspend fun ssoLogin(@Path("key") key: String, @Body params: SsoLoginParams): ApiResult<UserDataResponse, ServerErrorMessages>

    @POST("verifications/verifiy_code")
    suspend fun verifyCode(@Body params: VerificationCodeRequestParams): ApiResult<FixedGenericSuccessResponse, ServerErrorMessages>
}
