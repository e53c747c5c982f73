/*
 * Converts ImageThumbData to and from a JSON object with one key, "url", read through a String
 * adapter fetched from Moshi at construction. fromJson skips unknown keys and clears mask bit 0
 * when "url" is seen. It then calls the constructor directly, or, if the key was absent, calls the
 * cached reflective default-argument constructor so that url gets its declared default. toJson
 * writes the url name and value inside an object.
 */
package com.allafen.model.remote.shared

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class ImageThumbDataJsonAdapter(moshi: Moshi) : JsonAdapter<ImageThumbData>() {
  /**
   * selectName returns 0 for "url" and -1 for any other key; a -1 key is skipped together with its
   * value.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")

  @Volatile
  private var constructorRef: Constructor<ImageThumbData>? = null

  override fun fromJson(reader: JsonReader): ImageThumbData {
    reader.beginObject()
    var url: String? = null
    // Bit 0 is cleared once "url" has been read
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          url = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffe.toInt()) {
      return ImageThumbData(url)
    }
    // Missing "url": use the synthetic constructor so its default value applies
    val localConstructor: Constructor<ImageThumbData> = this.constructorRef
        ?: ImageThumbData::class.java.getDeclaredConstructor(String::class.java, Integer.TYPE,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // Example: an empty object {} leaves mask0 at -1, and that set bit makes the constructor
    // substitute url's default.
    return localConstructor.newInstance(url, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: ImageThumbData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    } else {
      writer.beginObject()
      writer.name("url")
      stringAdapter.toJson(writer, value.url)
      writer.endObject()
    }
  }

  /**
   * The capacity of 36 equals the length of the built string.
   */
  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("ImageThumbData").append(')')
  }
}
