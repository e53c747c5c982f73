package com.allafen.model.remote.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * MODEL for forgot password api request parameters
 */
@JsonClass(generateAdapter = true)
data class ForgotPasswordRequestParams(
    @Json(name = "email")
    val email: String,
    @Json(name = "redirect_url")
    val redirectUrl: String
) {

    /**
     * Empty companion object; extension functions can be declared on it.
     */
    companion object
}
