/*
 * Converts JSON objects with "success" and "data" keys to and from UserRecipientResponse, using
 * value adapters taken from the Moshi instance at construction. fromJson records which keys
 * appeared by clearing bits in a mask. If any key is missing, it builds the object through the
 * Kotlin default-arguments constructor, so omitted fields get their declared defaults; that
 * constructor is found by reflection once and cached. toJson writes both keys in a fixed order.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.allafen.model.remote.UserRecipientModel
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class UserRecipientResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserRecipientResponse>() {
  /**
   * selectName returns the index into this list, so 0 is success and 1 is data.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "success")

  private val nullableListOfUserRecipientModelAdapter: JsonAdapter<List<UserRecipientModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserRecipientModel::class.java),
      emptySet(), "data")

  /**
   * Filled on the first fromJson call that misses a key. It is volatile so later calls on other
   * threads can reuse it, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UserRecipientResponse>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("UserRecipientResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): UserRecipientResponse {
    var success: Boolean? = null
    var data: List<UserRecipientModel>? = null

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
          // data
          data = nullableListOfUserRecipientModelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bit 0 tracks success and bit 1 tracks data, so with both present mask0 is 0xfffffffc. If
    // only success appeared it stays 0xfffffffe, and the else branch passes that mask so data
    // takes its default.
    if (mask0 ==  0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserRecipientResponse(
          success = success,
          data = data
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor with the parameters mask
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?: UserRecipientResponse::class.java.getDeclaredConstructor(
          Boolean::class.javaObjectType,
          List::class.java,
          Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java)
          .also { constructorRef = it }
      return localConstructor.newInstance(
          success,
          data,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserRecipientResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("data")
    nullableListOfUserRecipientModelAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
