/*
 * Converts PostEpisodeCommentReplyRequestParams to and from a JSON object with Moshi, mapping the
 * keys comment, tagged_to and listener_comment_id onto comment, taggedTo and replyToCommentId.
 * fromJson walks the object's names through the options table and hands each value to a per-field
 * delegate adapter. It builds the result only after endObject. toJson writes the three keys in a
 * fixed order through the same delegates.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PostEpisodeCommentReplyRequestParamsJsonAdapter(moshi: Moshi) :
    JsonAdapter<PostEpisodeCommentReplyRequestParams>() {
  /**
   * The order of these keys fixes the indices that selectName returns below: 0 is comment, 1 is
   * tagged_to and 2 is listener_comment_id.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("comment", "tagged_to",
      "listener_comment_id")

  private val commentAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "comment")

  private val taggedToAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "taggedTo")

  private val replyToCommentIdAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
      "replyToCommentId")

  /**
   * A capacity of 58 is the exact length of the result: 21 for the prefix, 36 for the class name
   * and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("PostEpisodeCommentReplyRequestParams").append(')') }

  public override fun fromJson(reader: JsonReader): PostEpisodeCommentReplyRequestParams {
    var comment: String? = null
    var taggedTo: String? = null
    var replyToCommentId: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        0 -> comment = commentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comment",
            "comment", reader)
        1 -> taggedTo = taggedToAdapter.fromJson(reader)
        // An explicit JSON null fails here at once through unexpectedNull, while an absent key is
        // caught only after the loop through missingProperty.
        2 -> replyToCommentId = replyToCommentIdAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("replyToCommentId", "listener_comment_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PostEpisodeCommentReplyRequestParams(
        comment = comment ?: throw Util.missingProperty("comment", "comment", reader),
        taggedTo = taggedTo,
        replyToCommentId = replyToCommentId ?: throw Util.missingProperty("replyToCommentId",
            "listener_comment_id", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: PostEpisodeCommentReplyRequestParams?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("comment")
    commentAdapter.toJson(writer, value.comment)
    writer.name("tagged_to")
    // A null taggedTo is still handed to the delegate; whether the tagged_to key then appears
    // depends on the writer's serializeNulls setting.
    taggedToAdapter.toJson(writer, value.taggedTo)
    writer.name("listener_comment_id")
    replyToCommentIdAdapter.toJson(writer, value.replyToCommentId)
    writer.endObject()
  }
}
