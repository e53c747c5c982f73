package com.allafen.model.remote.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * FEEDBACK needed for request parameters of an episode
 */
@JsonClass(generateAdapter = true)
data class EpisodeFeedbackRequestParams(
    @Json(name = "rating")
    val rating: String,
    @Json(name = "comment")
    val comment: String
) {

    /**
     * Empty companion object; extension functions can be declared on it.
     */
    companion object
}
