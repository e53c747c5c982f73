/*
 * Retrofit suspend endpoints through which the player reports on an episode: that it was
 * completed, that its listen count should go up, and where playback paused. Each call takes the
 * caller's auth headers and the episode id that fills the {id} path segment. Each returns an
 * ApiResult holding either a generic success body or the server's error messages.
 */
package com.allafen.model.remote

import com.allafen.model.remote.request.UpdateEpisodePauseTimeRequestParams
import com.allafen.model.remote.response.GenericSuccessResponse
import com.allafen.model.remote.response.ServerErrorMessages
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import unnamed.ApiResult

/** What the player reports about an episode. Paths are relative to the API base URL. */
interface PlayerApi {

    @POST("podcasts/{id}/complete_listen")
    suspend fun reportEpisodeCompleted(
        @HeaderMap authHeaderParams: Map<String, String>,
        @Path("id") episodeId: Long
    ): ApiResult<GenericSuccessResponse, ServerErrorMessages>

    @POST("podcasts/{id}/increase_view")
    suspend fun reportEpisodeListenCountIncrease(
        @HeaderMap authHeaderParams: Map<String, String>,
        @Path("id") episodeId: Long
    ): ApiResult<GenericSuccessResponse, ServerErrorMessages>

    /**
     * The only one of the three with a request body; params is serialized by the converter that
     * the Retrofit instance is built with.
     */
    @POST("podcasts/{id}/update_pause_time")
    suspend fun reportPausePositionUpdate(
        @HeaderMap authHeaderParams: Map<String, String>,
        @Path("id") episodeId: Long,
        @Body params: UpdateEpisodePauseTimeRequestParams
    ): ApiResult<GenericSuccessResponse, ServerErrorMessages>
}
