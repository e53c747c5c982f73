package com.allafen.model.remote.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * CLASS model for replying a comment of a podcast episode
 */
@JsonClass(generateAdapter = true)
data class PostEpisodeCommentReplyRequestParams(
    @Json(name = "comment")
    val comment: String,
    @Json(name = "tagged_to")
    val taggedTo: String?,
    @Json(name = "listener_comment_id")
    val replyToCommentId: Long
) {

  /**
   * Empty companion object. Note that replyToCommentId is sent as listener_comment_id.
   */
  companion object
}
