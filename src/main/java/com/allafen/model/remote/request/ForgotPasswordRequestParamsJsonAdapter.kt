/*
 * Converts ForgotPasswordRequestParams to and from a JSON object whose "email" and "redirect_url"
 * keys map to the email and redirectUrl properties. fromJson accepts the keys in any order and
 * skips unknown names. It requires both keys to be present and non-null before it calls the
 * constructor. toJson writes the same JSON names back.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ADAPTER for [ForgotPasswordRequestParams]
 */
class ForgotPasswordRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ForgotPasswordRequestParams>() {
  private val options: JsonReader.Options = JsonReader.Options.of("email", "redirect_url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("ForgotPasswordRequestParams").append(')') }

  override fun fromJson(reader: JsonReader): ForgotPasswordRequestParams {
    var email: String? = null
    var redirectUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
        }
        1 -> {
          // Error reports give the Kotlin name first and the JSON name second, which is why
          // "redirectUrl" and "redirect_url" differ here.
          redirectUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("redirectUrl",
              "redirect_url", reader)
        }
      }
    }
    reader.endObject()
    // Missing keys are checked only after endObject, so an object that lacks both keys fails on
    // email first.
    return ForgotPasswordRequestParams(
        email = email ?: throw Util.missingProperty("email", "email", reader),
        redirectUrl = redirectUrl ?: throw Util.missingProperty("redirectUrl", "redirect_url",
            reader)
    )
  }

  /**
   * A null value fails at once; callers that want null output must wrap the adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ForgotPasswordRequestParams?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("redirect_url")
    stringAdapter.toJson(writer, value_.redirectUrl)
    writer.endObject()
  }
}
