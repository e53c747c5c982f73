/*
 * Sends a help request and emits only whether its response succeeded, once per collection.
 */
package com.allafen.repo

import com.allafen.model.remote.request.HelpRequestParams
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.HelpApi

class HelpRepo(private val helpApi: HelpApi) {

    fun doCall(params: HelpRequestParams): Flow<Boolean> {
        return flow {
            emit(helpApi.doCall(params).isSuccessful)
        }
    }

}
