/*
 * Wraps each player-reporting call of PlayerApi in a cold Flow. When collected, the flow makes one
 * request with the caller's auth headers and emits that request's single ApiResult. The repo keeps
 * no state beyond the api, so its methods can be called in any order.
 */
package com.allafen.repo

import unnamed.ApiResult
import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.PlayerApi
import com.allafen.model.remote.request.UpdateEpisodePauseTimeRequestParams
import com.allafen.model.remote.response.GenericSuccessResponse
import com.allafen.model.remote.response.ServerErrorMessages
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PlayerRepo(
    private val api:PlayerApi
) {

    fun reportEpisodeCompleted(
        authHeader: AuthHeader,
        episodeId:Long
    ): Flow<ApiResult<GenericSuccessResponse, ServerErrorMessages>> = flow {
        // This call runs only when the flow is collected, and again on each new collection.
        // Anything it throws reaches the collector instead of being emitted as a result.
        val request = api.reportEpisodeCompleted(
            authHeaderParams = authHeader.headers,
            episodeId = episodeId
        )
        emit(request)
    }


    fun reportEpisodeListenCountIncrease(
        authHeader: AuthHeader,
        episodeId: Long,
    ): Flow<ApiResult<GenericSuccessResponse, ServerErrorMessages>> = flow {
        val request = api.reportEpisodeListenCountIncrease(
            authHeaderParams = authHeader.headers,
            episodeId = episodeId
        )
        emit(request)
    }





    fun reportPausePositionUpdate(
        authHeader: AuthHeader,
        episodeId: Long,
        params: UpdateEpisodePauseTimeRequestParams
    ): Flow<ApiResult<GenericSuccessResponse, ServerErrorMessages>> = flow {
        // The pause position goes in params, while the episode is named separately by episodeId.
        val request = api.reportPausePositionUpdate(
            authHeaderParams = authHeader.headers,
            episodeId = episodeId,
            params= params
        )
        emit(request)
    }

}
