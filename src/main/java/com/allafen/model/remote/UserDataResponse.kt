/*
 * Wraps a server reply as a success string plus an optional nested user decoded through
 * UserDataModel.
 */
package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserDataResponse(
    @Json(name = "success") val success: String? = null,
    @Json(name = "data") val data: UserDataModel? = null,
) {
    companion object
}
