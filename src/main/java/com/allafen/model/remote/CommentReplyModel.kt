/*
 * Holds one reply to a comment as received from the backend; @Json maps each snake_case key to its
 * property, and the defaults apply whenever a key is missing from the JSON.
 */
package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi data class for comment replies from the backend.
 */
@JsonClass(generateAdapter = true)
data class CommentReplyModel(
    @Json(name = "id") val id: Long = -1,
    @Json(name = "user_id") val userId: Long? = null,
    @Json(name = "listener_comment_id") val listenerCommentId: Long? = null,
    @Json(name = "comment") val comment: String? = null,
    @Json(name = "created_at") val createdAt: String? = null,
    @Json(name = "updated_at") val updatedAt: String? = null,
    @Json(name = "email") val email: String? = null,
) {
    companion object
}
