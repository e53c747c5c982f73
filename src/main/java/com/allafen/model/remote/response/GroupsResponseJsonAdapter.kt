/*
 * Reads a JSON object with "success" and "data" keys into a GroupsResponse and writes one back.
 * fromJson tracks in a bit mask which keys appeared. When both did, it calls the plain
 * constructor; when either is missing, it uses Kotlin's default-arguments constructor, found by
 * reflection and cached after the first lookup.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.allafen.model.remote.GroupModel
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * Moshi adapter for [GroupsResponse]
 */
public class GroupsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GroupsResponse>() {
  /**
   * selectName returns positions in this list, so in fromJson index 0 means "success" and index 1
   * means "data".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "_success")

  private val listAdapter: JsonAdapter<List<GroupModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GroupModel::class.java), emptySet(),
      "_data")

  @Volatile
  private var constructorRef: Constructor<GroupsResponse>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("GroupsResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): GroupsResponse {
    var _success: String? = null
    var _data: List<GroupModel>? = null
    // All bits start set; reading "success" clears bit 0 and reading "data" clears bit 1. A body
    // with only "success" therefore gives -1 and 1.inv() = -2.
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
    // -4 has both low bits clear, so both keys appeared, even if either was sent as an explicit
    // null.
    if (mask0 == -4) {
      return GroupsResponse(
          _success,
          _data
      )
    } else {
      // Each bit still set in the mask makes that parameter take its declared default; with mask
      // -2, only data is defaulted.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GroupsResponse> = this.constructorRef ?: GroupsResponse::class.java.getDeclaredConstructor(String::class.java, List::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      return localConstructor.newInstance(
          _success,
          _data,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GroupsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    stringAdapter.toJson(writer, value_._success)
    writer.name("data")
    listAdapter.toJson(writer, value_._data)
    writer.endObject()
  }
}
