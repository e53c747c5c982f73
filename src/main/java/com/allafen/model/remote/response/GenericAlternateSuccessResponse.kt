/*
 * Wraps a reply whose "success" arrives as text. successBoolean is null when it is blank or
 * absent, and otherwise true only for "true" in any case.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenericAlternateSuccessResponse(
    @Json(name = "success")
    val _success: String? = null
) {

    @Transient
    val successBoolean = if (_success.isNullOrBlank()) null else _success.toBoolean()

    companion object
}
