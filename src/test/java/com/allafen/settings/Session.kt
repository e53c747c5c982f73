package com.allafen.settings

import com.allafen.network.retrofit.ApiClient
import com.allafen.repo.SettingsRepo
import com.allafen.util.await
import com.allafen.util.loadAuthHeader
import kotlinx.coroutines.runBlocking
import unnamed.ApiResult
import unnamed.SettingsApi

/** Whether the backend has the signed-in user's phone alerts on, as the app's settings repo reads it. */
fun alertsOnServer(): Boolean? = runBlocking {
    val result = SettingsRepo(ApiClient.getClient().create(SettingsApi::class.java)).fetchNotificationsSettings(loadAuthHeader()!!).await()
    (result as ApiResult.Success).data.androidAlertEnable
}
