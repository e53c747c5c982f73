/*
 * Describes one comment as received in JSON, with snake_case keys mapped onto properties, an
 * optional audio attachment and a list of replies. Missing fields take defaults: id becomes -1 and
 * the reply list becomes empty rather than null. audioUrl is copied from the attachment once, when
 * the object is built.
 */
package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommentModel(
    @Json(name = "id") val id: Long = -1,
    @Json(name = "rating") val rating: Any? = null,
    @Json(name = "comment") val comment: String? = null,
    @Json(name = "time_stamp") val timeStamp: String? = null,
    @Json(name = "user_id") val userId: Long? = null,
    @Json(name = "podcast_id") val podcastId: Long? = null,
    @Json(name = "created_at") val createdAt: String? = null,
    @Json(name = "updated_at") val updatedAt: String? = null,
    @Json(name = "organization_id") val organizationId: Long? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "audio_comment") val audio_comment: AudioCommentModel? = null,
    @Json(name = "comment_replies") val commentReplies: List<CommentReplyModel>? = emptyList()
) {
    /**
     * Computed in the initializer from audio_comment, so it never changes after construction and
     * is kept out of serialization.
     */
    @Transient
    val audioUrl: String? = audio_comment?.url

    companion object {
        /**
         * Counts the comments plus the size of each comment's reply list, treating a null list as
         * zero; for example, 3 comments with 2, null and 1 replies give 3 + 3 = 6.
         */
        fun countAll(comments: List<CommentModel>): Int {
            return comments.size + comments.sumBy { it.commentReplies?.size ?: 0 }
        }
    }
}
