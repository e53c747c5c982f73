/*
 * Generic response holding an optional message and an optional list of error strings, both
 * defaulting to null.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmptySuccessResponse(
    @Json(name = "message") val message: String? = null,
    @Json(name = "errors") val errors: List<String>? = null
) {
    companion object
}
