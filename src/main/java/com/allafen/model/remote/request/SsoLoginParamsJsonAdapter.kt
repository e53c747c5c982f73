/*
 * Converts SsoLoginParams to and from JSON, where the key property has a Kotlin default. fromJson
 * records in a bit mask whether key was read. If it was, the primary constructor is called.
 * Otherwise the Kotlin synthetic defaults constructor is found by reflection, cached in
 * constructorRef and invoked so that the default applies.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

public class SsoLoginParamsJsonAdapter(moshi: Moshi) : JsonAdapter<SsoLoginParams>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key")

  private val keyAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  /**
   * The field is volatile so that the constructor, once looked up, is visible across threads;
   * concurrent first calls may each look it up, which only repeats the same work.
   */
  @Volatile
  private var constructorRef: Constructor<SsoLoginParams>? = null

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SsoLoginParams").append(')') }

  public override fun fromJson(reader: JsonReader): SsoLoginParams {
    var key: String? = null
    // Every bit starts set; bit 0 stands for key and is cleared once key is read, so a value of -1
    // means the default should be used.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          key = keyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"key":"x"} leaves mask0 at 0xfffffffe and calls the constructor directly,
    // while {} leaves -1, so the reflective path passes key as null with bit 0 set and the default
    // is used.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      SsoLoginParams(
          key = key as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SsoLoginParams> = this.constructorRef ?:
          SsoLoginParams::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      localConstructor.newInstance(
          key,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value: SsoLoginParams?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("key")
    keyAdapter.toJson(writer, value.key)
    writer.endObject()
  }
}
