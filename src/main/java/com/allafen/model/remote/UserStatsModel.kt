/*
 * Holds five count strings read from the "no_of_*" names. At construction it parses each one into
 * an Int field that callers can use directly.
 */
package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserStatsModel(

    @Json(name = "no_of_listened")
    var _listenCount: String? = null,

    @Json(name = "no_of_minutes")
    var _listenTimeMinutes: String? = null,

    @Json(name = "no_of_comments")
    var _commentCount: String? = null,

    @Json(name = "no_of_audio_message") var _messageCount: String? = null,

    @Json(name = "no_of_completed")
    var _completionCount: String? = null

) {
    /**
     * These fields are declared in the body, not the constructor, so the data-class equals,
     * hashCode and toString ignore them. copy still runs init, which recomputes them from the
     * copied strings.
     */
    @Transient
    var listenCountValue: Int = 0
    @Transient
    var listenTimeMinutesValue: Int = 0
    @Transient
    var commentCountValue: Int = 0
    @Transient
    var messageCountValue: Int = 0
    @Transient
    var completionCountValue: Int = 0

    /**
     * This runs only at construction. "", "12.5" or any other non-integer gives 0, and
     * later changes to the string fields leave these counts stale.
     */
    init {
        listenCountValue = _listenCount?.toIntOrNull() ?: 0
        listenTimeMinutesValue = _listenTimeMinutes?.toIntOrNull() ?: 0
        commentCountValue = _commentCount?.toIntOrNull() ?: 0
        messageCountValue = _messageCount?.toIntOrNull() ?: 0
        completionCountValue = _completionCount?.toIntOrNull() ?: 0
    }

    companion object
}
