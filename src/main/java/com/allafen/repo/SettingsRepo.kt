/*
 * Wraps each SettingsApi call in a Flow that emits that call's ApiResult once, passing only the
 * header map from the given AuthHeader. The repository holds no state besides the api reference.
 */
package com.allafen.repo

import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.NotificationSettingModel
import com.allafen.model.remote.request.SendFeedbackParams
import com.allafen.model.remote.response.EmptySuccessResponse
import com.allafen.model.remote.response.NotificationSettingsResponse
import com.allafen.model.remote.response.ServerErrorMessages
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.ApiResult
import unnamed.SettingsApi

class SettingsRepo(private val api: SettingsApi) {

    fun fetchNotificationsSettings(authHeader: AuthHeader): Flow<ApiResult<NotificationSettingModel, ServerErrorMessages>>{
        // The flow is cold, so the request runs only when the flow is collected and runs again on
        // every collection. An exception thrown by the api reaches the collector.
        return flow {
            emit(api.fetchNotificationsSettings(authHeader.headers))
        }
    }

    fun sendFeedback(authHeader: AuthHeader, params: SendFeedbackParams): Flow<ApiResult<EmptySuccessResponse, ServerErrorMessages>>{
        return flow {
            emit(api.sendFeedback(authHeader.headers, params))
        }
    }

    fun signOut(authHeader: AuthHeader, deviceUdid: String?): Flow<ApiResult<EmptySuccessResponse, ServerErrorMessages>>{
        return flow {
            emit(api.signOut(authHeader.headers, deviceUdid))
        }
    }

    /**
     * The update takes a NotificationSettingModel, but its result carries a
     * NotificationSettingsResponse, a different type from the one fetchNotificationsSettings
     * yields.
     */
    fun updateNotificationsSettings(authHeader: AuthHeader, params: NotificationSettingModel): Flow<ApiResult<NotificationSettingsResponse, ServerErrorMessages>>{
        return flow {
            emit(api.updateNotificationsSettings(authHeader.headers, params))
        }
    }

}
