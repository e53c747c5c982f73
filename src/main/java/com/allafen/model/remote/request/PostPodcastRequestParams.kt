/*
 * Request body with required title and description strings, which Moshi maps to JSON keys of the
 * same names.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostPodcastRequestParams(
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String
) {
  companion object
}
