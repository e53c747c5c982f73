/*
 * Models a reply with an optional success flag, message and error list, each nullable and null
 * when absent from the JSON.
 */
package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FixedGenericSuccessResponse(
    @Json(name = "success") val success: Boolean? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "errors") val errors: List<String>? = null
) {
    companion object
}
