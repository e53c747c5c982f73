/*
 * Maps JSON objects with "success" and "data" keys to RecentRecipientResponse and back. fromJson
 * skips unknown keys and marks each known key in a bit mask. It then picks the direct constructor
 * or the cached default-arguments constructor, depending on whether both keys were seen.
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

/**
 * Moshi adapter for [RecentRecipientResponse]
 */
public class RecentRecipientResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<RecentRecipientResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "_success")

  /**
   * The last argument is the property name Moshi uses in its error message when no adapter is
   * found; here it is "data" rather than "_data".
   */
  private val listAdapter: JsonAdapter<List<UserRecipientModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserRecipientModel::class.java),
      emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<RecentRecipientResponse>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("RecentRecipientResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): RecentRecipientResponse {
    var _success: String? = null
    var _data: List<UserRecipientModel>? = null
    // Starts with all bits set; a body with only "data" clears bit 1, giving -1 and 2.inv() = -3.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          _success = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          _data = listAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -4 needs both bit 0 and bit 1 cleared, so -3 from a data-only body falls through to the
    // reflective path.
    if (mask0 == -4) {
      return RecentRecipientResponse(
          _success,
          _data
      )
    } else {
      // With mask -3, bit 0 stays set, so success takes its default of null while data keeps the
      // parsed list.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RecentRecipientResponse> = this.constructorRef ?: RecentRecipientResponse::class.java.getDeclaredConstructor(String::class.java, List::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      return localConstructor.newInstance(
          _success,
          _data,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RecentRecipientResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both names are always written, in the same order as in options.
    writer.beginObject()
    writer.name("success")
    stringAdapter.toJson(writer, value_.success)
    writer.name("data")
    listAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
