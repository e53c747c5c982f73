/*
 * Carries a generic reply: "success" as text, plus an optional message and list of errors.
 * successBoolean is null when "success" is blank or absent, and otherwise true only for "true" in
 * any case.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenericSuccessResponse(
    @Json(name = "success")
    val _success: String? = null,
    @Json(name = "message")
    val message: String? = null,
    @Json(name = "errors")
    val errors: List<String>? = null
) {

    @Transient
    val successBoolean = if (_success.isNullOrBlank()) null else _success.toBoolean()

    companion object
}
