/*
 * Maps JSON objects with "success", "message" and "errors" keys to and from
 * MalformedGenericSuccessResponse, using a Boolean, a String and a List<String> adapter from the
 * Moshi instance. fromJson walks the object once, skipping unknown keys and clearing one mask bit
 * for each known key. It then uses the plain constructor if all three keys appeared, and otherwise
 * the cached default-arguments constructor found by reflection. toJson writes the three keys in
 * the same order and throws on a null value.
 */
package com.allafen.model.remote.response.testing

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class MalformedGenericSuccessResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MalformedGenericSuccessResponse>() {
  /**
   * Indices 0, 1 and 2 from selectName map to success, message and errors, matching mask bits 0, 1
   * and 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "errors")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "errors")

  @Volatile
  private var constructorRef: Constructor<MalformedGenericSuccessResponse>? = null

  /**
   * Capacity 53 is the 21-character prefix, the 31-character type name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("MalformedGenericSuccessResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): MalformedGenericSuccessResponse {
    var success: Boolean? = null
    var message: String? = null
    var errors: List<String>? = null

    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // success
          success = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // message
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // errors
          errors = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all three bits cleared the mask is 0xfffffff8. If success and message are present but
    // errors is absent, mask0 is 0xfffffffc, so the reflective path runs with bit 2 set and errors
    // takes its default of null.
    if (mask0 ==  0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MalformedGenericSuccessResponse(
          success = success,
          message = message,
          errors = errors
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor with the parameters mask
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?: MalformedGenericSuccessResponse::class.java.getDeclaredConstructor(
          Boolean::class.javaObjectType,
          String::class.java,
          List::class.java,
          Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java)
          .also { constructorRef = it }
      return localConstructor.newInstance(
          success,
          message,
          errors,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MalformedGenericSuccessResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its value is null; whether such pairs reach the output
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("errors")
    nullableListOfStringAdapter.toJson(writer, value_.errors)
    writer.endObject()
  }
}
