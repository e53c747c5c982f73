/*
 * Reads and writes PostEpisodeCommentRequestParams as a JSON object with a required comment key
 * and an optional tagged_to key. fromJson collects both values while walking the object, skipping
 * unknown keys, and then constructs the result. toJson emits comment first, then tagged_to.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PostEpisodeCommentRequestParamsJsonAdapter(moshi: Moshi) : JsonAdapter<PostEpisodeCommentRequestParams>()
    {
  private val options: JsonReader.Options = JsonReader.Options.of("comment", "tagged_to")

  private val commentAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "comment")

  private val taggedToAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "taggedTo")

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("PostEpisodeCommentRequestParams").append(')') }

  /**
   * For an empty object {} the loop never runs, so comment stays null and construction throws
   * missingProperty for comment.
   */
  public override fun fromJson(reader: JsonReader): PostEpisodeCommentRequestParams {
    var comment: String? = null
    var taggedTo: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> comment = commentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comment",
            "comment", reader)
        // There is no null check here: tagged_to may be absent or null, and taggedTo then stays
        // null.
        1 -> taggedTo = taggedToAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PostEpisodeCommentRequestParams(
        comment = comment ?: throw Util.missingProperty("comment", "comment", reader),
        taggedTo = taggedTo
    )
  }

  public override fun toJson(writer: JsonWriter, value: PostEpisodeCommentRequestParams?) {
    // The adapter rejects a null root value itself, so callers that need nulls must use the
    // nullSafe wrapper.
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("comment")
    commentAdapter.toJson(writer, value.comment)
    writer.name("tagged_to")
    taggedToAdapter.toJson(writer, value.taggedTo)
    writer.endObject()
  }
}
