package unnamed

import com.allafen.model.remote.response.RecentRecipientResponse
import com.allafen.model.remote.response.ServerErrorMessages
import com.allafen.model.remote.response.UserRecipientResponse
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

/** The organisation's users, found by a prefix, and the recent recipients. Paths are relative to the API base URL. */
interface UserListApi {

    @GET("users/search_by_prefix")
    suspend fun searchUsers(@HeaderMap headers: Map<String, String>, @Query("prefix") term: String): ApiResult<UserRecipientResponse, ServerErrorMessages>

    @GET("records/recent_recipients")
    suspend fun fetchRecentRecipients(@HeaderMap headers: Map<String, String>): ApiResult<RecentRecipientResponse, ServerErrorMessages>
}
