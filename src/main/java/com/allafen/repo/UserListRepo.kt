/*
 * Wraps UserListApi calls in cold Flows that each emit one ApiResult when collected, passing the
 * AuthHeader's header map. fetchAllUsers reuses the searchUsers endpoint, so both return
 * UserRecipientResponse with the same error type.
 */
package com.allafen.repo

import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.response.RecentRecipientResponse
import com.allafen.model.remote.response.ServerErrorMessages
import com.allafen.model.remote.response.UserRecipientResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.ApiResult
import unnamed.UserListApi

class UserListRepo(private val api: UserListApi) {

    /**
     * searchTerm is forwarded unchanged, with no trimming or length check here.
     */
    fun searchUsers(authHeader: AuthHeader, searchTerm: String): Flow<ApiResult<UserRecipientResponse, ServerErrorMessages>>{
        return flow {
            emit(api.searchUsers(authHeader.headers, searchTerm))
        }
    }

    fun fetchAllUsers(authHeader: AuthHeader): Flow<ApiResult<UserRecipientResponse, ServerErrorMessages>>{
        return flow {
            // searching with an empty term lists all users
            emit(api.searchUsers(authHeader.headers, ""))
        }
    }

    /**
     * Recent recipients come from a separate endpoint with their own RecentRecipientResponse type.
     */
    fun fetchRecentRecipients(authHeader: AuthHeader): Flow<ApiResult<RecentRecipientResponse, ServerErrorMessages>>{
        return flow {
            emit(api.fetchRecentRecipients(authHeader.headers))
        }
    }
}
