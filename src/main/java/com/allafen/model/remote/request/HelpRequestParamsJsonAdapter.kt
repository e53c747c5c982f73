/*
 * Converts HelpRequestParams to and from a JSON object with "name", "email" and "message" keys.
 * fromJson reads any subset of those keys, accepts JSON nulls, and notes each key it sees in a bit
 * mask. If all three keys appeared, it calls the constructor directly. Otherwise it calls the
 * Kotlin defaults constructor, which is looked up once by reflection and cached, so absent fields
 * take their declared defaults. toJson passes all three values to the writer in a fixed order.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.DefaultConstructorMarker
import java.lang.reflect.Constructor

/**
 * ADAPTER for [HelpRequestParams]
 */
class HelpRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HelpRequestParams>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "email", "message")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  @Volatile
  private var constructorRef: Constructor<HelpRequestParams>? = null

  /**
   * The capacity of 39 is the exact length of "GeneratedJsonAdapter(HelpRequestParams)": 21 + 17 +
   * 1.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("HelpRequestParams").append(')') }

  override fun fromJson(reader: JsonReader): HelpRequestParams {
    var name: String? = null
    var email: String? = null
    var message: String? = null
    // Bits 0, 1 and 2 stand for name, email and message; a bit still set after parsing means that
    // key was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          name = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          email = stringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          message = stringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
      }
    }
    reader.endObject()
    // Example: with name and message only, the mask goes -1 & ~1 = -2, then -2 & ~4 = -6, so bit 1
    // stays set and email takes its default; all three keys give -8.
    if (mask0 == -8) {
      // All parameters with defaults are set, invoke the constructor directly
      return HelpRequestParams(
          name = name,
          email = email,
          message = message
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<HelpRequestParams> = this.constructorRef ?:
          HelpRequestParams::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      // The marker argument is passed as null.
      return localConstructor.newInstance(
          name,
          email,
          message,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: HelpRequestParams?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
