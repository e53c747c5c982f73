/*
 * Wraps three group endpoints of the content API (episodes, subscribe and unsubscribe) as cold
 * flows. Each passes the auth header's headers and the group id straight through and emits the
 * single ApiResult the call returns.
 */
package com.allafen.repo

import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.response.EmptySuccessResponse
import com.allafen.model.remote.response.GroupEpisodesResponse
import com.allafen.model.remote.response.ServerErrorMessages
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.ApiResult
import unnamed.ContentApi

class GroupDetailsRepo(private val api: ContentApi) {

    fun fetchGroupEpisodes(authHeader: AuthHeader, groupId: Long): Flow<ApiResult<GroupEpisodesResponse, ServerErrorMessages>> {
        // Nothing is sent until the flow is collected, and each collection repeats the request.
        return flow {
            emit(api.getGroupEpisodes(authHeader.headers, groupId))
        }
    }

    fun subscribeToGroup(authHeader: AuthHeader, groupId: Long): Flow<ApiResult<EmptySuccessResponse, ServerErrorMessages>> {
        return flow {
            emit(api.subscribe(authHeader.headers, groupId))
        }
    }

    fun unsubscribeFromGroup(authHeader: AuthHeader, groupId: Long): Flow<ApiResult<EmptySuccessResponse, ServerErrorMessages>> {
        return flow {
            emit(api.unsubscribe(authHeader.headers, groupId))
        }
    }

}
