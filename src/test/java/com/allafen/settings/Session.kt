package com.allafen.settings

import com.allafen.AppTest
import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.UserDataResponse
import com.allafen.network.retrofit.ApiClient
import com.allafen.repo.SettingsRepo
import com.allafen.util.await
import com.allafen.util.loadAuthHeader
import com.allafen.util.moshi
import com.allafen.util.setAuthHeader
import com.allafen.util.setUser
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.ApiResult
import unnamed.SettingsApi

/** Signs [email] in against the backend stand-in and stores the session as the app does. */
fun AppTest.signIn(email: String, password: String = "secret123") {
    val body = FormBody.Builder().add("email", email).add("password", password).add("device_udid", "udid").build()
    OkHttpClient().newCall(Request.Builder().url(backend.url() + "/api/auth/sign_in").post(body).build()).execute().use {
        check(it.isSuccessful) { "sign-in failed: " + it.code }
        setAuthHeader(AuthHeader(clientData = it.header("client"), uid = it.header("uid"), accessToken = it.header("access-token")))
        setUser(moshi.adapter(UserDataResponse::class.java).fromJson(it.body!!.string()))
    }
}

/** Whether the backend has the signed-in user's phone alerts on, as the app's settings repo reads it. */
fun alertsOnServer(): Boolean? = runBlocking {
    val result = SettingsRepo(ApiClient.getClient().create(SettingsApi::class.java)).fetchNotificationsSettings(loadAuthHeader()!!).await()
    (result as ApiResult.Success).data.androidAlertEnable
}
