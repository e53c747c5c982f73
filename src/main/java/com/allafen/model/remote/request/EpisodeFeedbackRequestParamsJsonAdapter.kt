/*
 * Converts EpisodeFeedbackRequestParams to and from a JSON object with "rating" and "comment"
 * keys. fromJson collects both values in nullable locals while it scans the keys, which may come
 * in any order. It builds the object only after the closing brace is consumed. toJson writes the
 * two keys in a fixed order.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ADAPTER for
 * [EpisodeFeedbackRequestParams]
 */
class EpisodeFeedbackRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EpisodeFeedbackRequestParams>() {
  private val options: JsonReader.Options = JsonReader.Options.of("rating", "comment")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "rating")

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("EpisodeFeedbackRequestParams").append(')') }

  override fun fromJson(reader: JsonReader): EpisodeFeedbackRequestParams {
    var rating: String? = null
    var comment: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name leaves the reader at the next key; without it,
          // the value would be read as a name.
          reader.skipValue()
        }
        0 -> {
          // A JSON null is rejected at once with the Kotlin property and JSON names; a repeated
          // key overwrites the earlier value.
          rating = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rating", "rating",
              reader)
        }
        1 -> {
          comment = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comment",
              "comment", reader)
        }
      }
    }
    reader.endObject()
    // A key never seen fails here; for example, {"rating":"5"} throws because "comment" is
    // missing.
    return EpisodeFeedbackRequestParams(
        rating = rating ?: throw Util.missingProperty("rating", "rating", reader),
        comment = comment ?: throw Util.missingProperty("comment", "comment", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: EpisodeFeedbackRequestParams?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rating")
    stringAdapter.toJson(writer, value_.rating)
    writer.name("comment")
    stringAdapter.toJson(writer, value_.comment)
    writer.endObject()
  }
}
