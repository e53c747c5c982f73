/*
 * Holds a help request's name, email and message for JSON; each may be omitted and then defaults
 * to null.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * MODEL for help screen request parameters
 */
@JsonClass(generateAdapter = true)
data class HelpRequestParams(
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "email")
    val email: String? = null,
    @Json(name = "message")
    val message: String? = null
) {

    companion object
}
