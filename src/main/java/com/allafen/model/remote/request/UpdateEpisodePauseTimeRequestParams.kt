/*
 * Request body with a string under the JSON key time and a Long under time-token; both are
 * required.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateEpisodePauseTimeRequestParams(
    @Json(name = "time") val time: String,
    @Json(name = "time-token") val timeMs: Long
) {
    companion object
}
