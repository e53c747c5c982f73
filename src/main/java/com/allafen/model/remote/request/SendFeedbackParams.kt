/*
 * Request body with a feedback description and its feedback_from value, both required strings for
 * Moshi.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendFeedbackParams(
    @Json(name = "description") val description: String,
    @Json(name = "feedback_from") val feedback_from: String
) {
  companion object
}
