/*
 * Reads and writes UserStatsResponse as a JSON object with "success" and "data" keys, passing the
 * string and the UserStatsModel list to adapters obtained from Moshi at construction. fromJson
 * clears one mask bit for each key it sees. When both keys were seen it calls the constructor
 * directly; otherwise it calls the default-arguments constructor, cached after one reflective
 * lookup, so missing keys fall back to null. toJson emits the keys in the same order.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.allafen.model.remote.UserStatsModel
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class UserStatsResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserStatsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(),
      "success")

  private val nullableListOfUserStatsModelAdapter: JsonAdapter<List<UserStatsModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserStatsModel::class.java),
      emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<UserStatsResponse>? = null

  /**
   * Capacity 39 is the 21-character prefix, the 17-character type name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("UserStatsResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): UserStatsResponse {
    var success: String? = null
    var data: List<UserStatsModel>? = null

    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // success
          success = nullableStringAdapter.fromJson(reader)
          // A key present with a JSON null still clears its bit, and the null is passed directly,
          // which matches the declared default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // data
          data = nullableListOfUserStatsModelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed whole so the loop stays aligned on the next name; a repeated
          // known key overwrites the earlier value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 ==  0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserStatsResponse(
          success = success,
          data = data
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor with the parameters mask
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?: UserStatsResponse::class.java.getDeclaredConstructor(
          String::class.java,
          List::class.java,
          Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java)
          .also { constructorRef = it }
      // The mask tells the constructor which arguments to replace with their defaults, and the
      // trailing null fills the marker parameter.
      return localConstructor.newInstance(
          success,
          data,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserStatsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableStringAdapter.toJson(writer, value_.success)
    writer.name("data")
    nullableListOfUserStatsModelAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
