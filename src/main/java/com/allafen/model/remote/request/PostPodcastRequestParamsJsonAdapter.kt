/*
 * Converts PostPodcastRequestParams to and from a JSON object whose title and description keys are
 * both required non-null strings. The two fields share a type, so a single String delegate,
 * titleAdapter, reads and writes both values. fromJson checks each value for null as it is read,
 * and for absence once the object ends.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PostPodcastRequestParamsJsonAdapter(moshi: Moshi) :
    JsonAdapter<PostPodcastRequestParams>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "description")

  private val titleAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("PostPodcastRequestParams").append(')') }

  public override fun fromJson(reader: JsonReader): PostPodcastRequestParams {
    var title: String? = null
    var description: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = titleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        // Index 1 maps to description in the options table, so the same delegate is reused here
        // with an error message specific to description.
        1 -> description = titleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
            "description", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PostPodcastRequestParams(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        description = description ?: throw Util.missingProperty("description", "description",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: PostPodcastRequestParams?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("title")
    titleAdapter.toJson(writer, value.title)
    writer.name("description")
    titleAdapter.toJson(writer, value.description)
    writer.endObject()
  }
}
