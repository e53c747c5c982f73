/*
 * A Retrofit interface for settings calls. Each call is a suspend function that takes the auth
 * headers as a map and returns ApiResult, with ServerErrorMessages on failure.
 */
package unnamed

import com.allafen.model.remote.NotificationSettingModel
import com.allafen.model.remote.request.SendFeedbackParams
import com.allafen.model.remote.response.EmptySuccessResponse
import com.allafen.model.remote.response.NotificationSettingsResponse
import com.allafen.model.remote.response.ServerErrorMessages
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/** Notification settings, app feedback and sign-out. Paths are relative to the API base URL. */
interface SettingsApi {

    /**
     * Reads the settings at the same path that updateNotificationsSettings posts to.
     */
    @GET("android_notifications")
    suspend fun fetchNotificationsSettings(@HeaderMap headers: Map<String, String>): ApiResult<NotificationSettingModel, ServerErrorMessages>

    @POST("feedbacks")
    suspend fun sendFeedback(@HeaderMap headers: Map<String, String>, @Body params: SendFeedbackParams): ApiResult<EmptySuccessResponse, ServerErrorMessages>

    /**
     * Sign-out is a GET; the device id goes as a query parameter, which Retrofit leaves out when
     * it is null.
     */
    @GET("auth/sign_out")
    suspend fun signOut(@HeaderMap headers: Map<String, String>, @Query("device_udid") deviceUdid: String?): ApiResult<EmptySuccessResponse, ServerErrorMessages>

    /**
     * The update answers with a settings response rather than an empty success.
     */
    @POST("android_notifications")
    suspend fun updateNotificationsSettings(
        @HeaderMap headers: Map<String, String>,
        @Body params: NotificationSettingModel
    ): ApiResult<NotificationSettingsResponse, ServerErrorMessages>
}
