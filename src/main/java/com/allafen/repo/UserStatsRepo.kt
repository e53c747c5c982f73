/*
 * Fetches user stats through UserStatsApi inside a cold Flow that emits the ApiResult once per
 * collection, sending only the AuthHeader's headers.
 */
package com.allafen.repo

import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.response.ServerErrorMessages
import com.allafen.model.remote.response.UserStatsResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.ApiResult
import unnamed.UserStatsApi

class UserStatsRepo(private val api: UserStatsApi) {

    fun getUserStats(authHeader: AuthHeader): Flow<ApiResult<UserStatsResponse, ServerErrorMessages>>{
        return flow {
            emit(api.getUserStats(authHeader.headers))
        }
    }

}
