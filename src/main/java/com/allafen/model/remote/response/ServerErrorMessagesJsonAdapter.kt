/*
 * Reads and writes the single "errors" string array of ServerErrorMessages. A one-bit mask tells
 * whether the key appeared. If it did, the constructor gets the parsed value directly; otherwise
 * the default-arguments constructor supplies the empty-list default.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * Moshi adapter for [ServerErrorMessages]
 */
public class ServerErrorMessagesJsonAdapter(moshi: Moshi) : JsonAdapter<ServerErrorMessages>() {
  private val options: JsonReader.Options = JsonReader.Options.of("errors")

  private val errorsAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "errors")

  @Volatile
  private var constructorRef: Constructor<ServerErrorMessages>? = null

  /**
   * The capacity is 41: 21 for the prefix, 19 for the class name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ServerErrorMessages").append(')')
  }

  override fun fromJson(reader: JsonReader): ServerErrorMessages {
    var _errors: List<String>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          _errors = errorsAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -2 means bit 0 was cleared, so "errors" was present. An explicit "errors": null therefore
    // yields a null list, not the empty default.
    if (mask0 == -2) {
      return ServerErrorMessages(
          _errors
      )
    } else {
      // Reached only when "errors" is absent and the mask is -1, so the constructor falls back to
      // emptyList(); an object like {} parses to errors = [].
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ServerErrorMessages> = this.constructorRef ?: ServerErrorMessages::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      return localConstructor.newInstance(
          _errors,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ServerErrorMessages?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("errors")
    errorsAdapter.toJson(writer, value_.errors)
    writer.endObject()
  }
}
