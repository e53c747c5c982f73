/*
 * Exposes episode, feed and group-list requests as single-value cold flows over the content API,
 * each running when collected and emitting its ApiResult unchanged.
 */
package com.allafen.repo

import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.EpisodeModel
import com.allafen.model.remote.response.FeedResponse
import com.allafen.model.remote.response.GroupsResponse
import com.allafen.model.remote.response.ServerErrorMessages
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.ApiResult
import unnamed.ContentApi

class HomeContentRepo(val api: ContentApi) {

    fun fetchEpisode(authHeader: AuthHeader, episodeId: Long): Flow<ApiResult<EpisodeModel, ServerErrorMessages>> {
        // The explicit type argument pins the flow's element type to the declared ApiResult rather
        // than leaving it to inference.
        return flow<ApiResult<EpisodeModel, ServerErrorMessages>> {
            emit(api.getEpisode(authHeader.headers, episodeId))
        }
    }

    fun fetchFeed(authHeader: AuthHeader): Flow<ApiResult<FeedResponse, ServerErrorMessages>> {
        return flow<ApiResult<FeedResponse, ServerErrorMessages>> {
            // Unlike the other two calls, the feed request sends the auth header's feedHeaders
            // rather than its headers.
            emit(api.getFeed(authHeader.feedHeaders))
        }
    }

    fun fetchGroups(authHeader: AuthHeader): Flow<ApiResult<GroupsResponse, ServerErrorMessages>> {
        return flow<ApiResult<GroupsResponse, ServerErrorMessages>> {
            emit(api.getGroups(authHeader.headers))
        }
    }

}
