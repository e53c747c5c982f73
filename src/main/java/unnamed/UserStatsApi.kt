package unnamed

import com.allafen.model.remote.response.ServerErrorMessages
import com.allafen.model.remote.response.UserStatsResponse
import retrofit2.http.GET
import retrofit2.http.HeaderMap

/** The user's engagement report. Paths are relative to the API base URL. */
interface UserStatsApi {

    @GET("users/user_engagement_report")
    suspend fun getUserStats(@HeaderMap headers: Map<String, String>): ApiResult<UserStatsResponse, ServerErrorMessages>
}
