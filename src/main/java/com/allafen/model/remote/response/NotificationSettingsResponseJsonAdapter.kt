/*
 * Converts between JSON objects with "success" and "data" keys and NotificationSettingsResponse.
 * fromJson records each key it sees in a bit mask. It calls the plain constructor when both keys
 * appeared and the reflectively found default-arguments constructor when not. toJson always writes
 * both keys, in that order.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.allafen.model.remote.NotificationSettingModel
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * Moshi adapter for [NotificationSettingsResponse]
 */
public class NotificationSettingsResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<NotificationSettingsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "_success")

  private val dataAdapter: JsonAdapter<NotificationSettingModel?> =
      moshi.adapter(NotificationSettingModel::class.java, emptySet(), "_data")

  /**
   * Looked up on the first body that lacks a key and reused afterwards; concurrent callers may
   * each look it up, and any stored value works.
   */
  @Volatile
  private var constructorRef: Constructor<NotificationSettingsResponse>? = null

  /**
   * The capacity of 50 matches the output length: 21 characters for the prefix, 28 for the class
   * name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("NotificationSettingsResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): NotificationSettingsResponse {
    var _success: String? = null
    var _data: NotificationSettingModel? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          _success = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          _data = dataAdapter.fromJson(reader)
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
    // Both low bits cleared means both keys were read. A key sent as null still counts, so data
    // would be null rather than defaulted.
    if (mask0 == -4) {
      return NotificationSettingsResponse(
          _success,
          _data
      )
    } else {
      // Bits still set mark the defaulted parameters. Both defaults here are null, so the result
      // equals the direct call, and the derived fields are computed either way.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<NotificationSettingsResponse> = this.constructorRef ?: NotificationSettingsResponse::class.java.getDeclaredConstructor(String::class.java, NotificationSettingModel::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      return localConstructor.newInstance(
          _success,
          _data,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: NotificationSettingsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    stringAdapter.toJson(writer, value_.success)
    writer.name("data")
    dataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
