/*
 * Declares Retrofit suspend calls for a single episode, the feed, the groups, a group's episodes
 * and group subscriptions. Each call takes the caller's header map. Each returns ApiResult typed
 * with its success body and ServerErrorMessages.
 */
package unnamed

import com.allafen.model.remote.EpisodeModel
import com.allafen.model.remote.response.EmptySuccessResponse
import com.allafen.model.remote.response.FeedResponse
import com.allafen.model.remote.response.GroupEpisodesResponse
import com.allafen.model.remote.response.GroupsResponse
import com.allafen.model.remote.response.ServerErrorMessages
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The feed, the groups and their episodes. Paths are relative to the API base URL. */
interface ContentApi {

    /**
     * The id fills {id} in the path.
     */
    @GET("podcasts/{id}")
    suspend fun getEpisode(@HeaderMap headers: Map<String, String>, @Path("id") id: Long): ApiResult<EpisodeModel, ServerErrorMessages>

    @GET("podcasts")
    suspend fun getFeed(@HeaderMap headers: Map<String, String>): ApiResult<FeedResponse, ServerErrorMessages>

    @GET("organization_groups")
    suspend fun getGroups(@HeaderMap headers: Map<String, String>): ApiResult<GroupsResponse, ServerErrorMessages>

    /**
     * The group id goes in the query string as organization_group_id.
     */
    @GET("podcasts/podcast_based_on_group")
    suspend fun getGroupEpisodes(
        @HeaderMap headers: Map<String, String>,
        @Query("organization_group_id") groupId: Long
    ): ApiResult<GroupEpisodesResponse, ServerErrorMessages>

    /**
     * This sends no body. The group is named only by the organization_group_id query.
     */
    @POST("group_subscriptions")
    suspend fun subscribe(
        @HeaderMap headers: Map<String, String>,
        @Query("organization_group_id") groupId: Long
    ): ApiResult<EmptySuccessResponse, ServerErrorMessages>

    /**
     * Unlike subscribe, the group id here fills the path.
     */
    @DELETE("group_subscriptions/{id}")
    suspend fun unsubscribe(@HeaderMap headers: Map<String, String>, @Path("id") groupId: Long): ApiResult<EmptySuccessResponse, ServerErrorMessages>
}
