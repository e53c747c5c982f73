/*
 * Request body with a required comment and an optional tagged_to value, serialized by Moshi's
 * generated adapter.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostEpisodeCommentRequestParams(
    @Json(name = "comment") val comment: String,
    @Json(name = "tagged_to") val taggedTo: String?
) {
  companion object
}
