/*
 * Holds the optional audio link a comment carries, read from the JSON key url.
 */
package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AudioCommentModel(
    @Json(name = "url") val url: String? = null
) {
    companion object
}
