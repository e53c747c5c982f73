/*
 * Reads and writes SendFeedbackParams as a JSON object with the required keys description and
 * feedback_from. descriptionAdapter is the one String delegate for both fields. fromJson fills
 * local variables while scanning keys, skipping any key not in options, and then builds the
 * object. toJson writes description before feedback_from.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SendFeedbackParamsJsonAdapter(moshi: Moshi) : JsonAdapter<SendFeedbackParams>() {
  private val options: JsonReader.Options = JsonReader.Options.of("description", "feedback_from")

  private val descriptionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "description")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("SendFeedbackParams").append(')') }

  public override fun fromJson(reader: JsonReader): SendFeedbackParams {
    var description: String? = null
    var feedback_from: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null fails immediately with unexpectedNull, which names both the property
        // and the JSON key, as in {"description": null}.
        0 -> description = descriptionAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("description", "description", reader)
        1 -> feedback_from = descriptionAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("feedback_from", "feedback_from", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName and skipValue together consume an unrecognized pair, so
          // {"description":"a","feedback_from":"b","x":1} still parses.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SendFeedbackParams(
        description = description ?: throw Util.missingProperty("description", "description", reader),
        feedback_from = feedback_from ?: throw Util.missingProperty("feedback_from", "feedback_from",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: SendFeedbackParams?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("description")
    descriptionAdapter.toJson(writer, value.description)
    writer.name("feedback_from")
    descriptionAdapter.toJson(writer, value.feedback_from)
    writer.endObject()
  }
}
