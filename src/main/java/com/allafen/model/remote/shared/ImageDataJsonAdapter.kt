/*
 * Converts ImageData to and from JSON objects with the keys "url" and "thumb", passing each value
 * to a Moshi adapter fetched once at construction. fromJson reads keys in any order and skips
 * unknown ones. It also tracks in a bitmask whether "url" appeared. If it did, the plain
 * constructor runs. If not, the Kotlin default-argument constructor is found by reflection,
 * cached, and handed the mask so that url takes its declared default. toJson writes the names
 * "url" and then "thumb" inside one object.
 */
package com.allafen.model.remote.shared

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class ImageDataJsonAdapter(moshi: Moshi) : JsonAdapter<ImageData>() {
  /**
   * selectName returns indexes in this order: 0 for "url", 1 for "thumb", and -1 for any other
   * key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "thumb")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")

  private val thumbDataAdapter: JsonAdapter<ImageThumbData> = moshi.adapter(ImageThumbData::class.java,
      emptySet(), "thumbData")

  @Volatile
  private var constructorRef: Constructor<ImageData>? = null

  override fun fromJson(reader: JsonReader): ImageData {
    reader.beginObject()
    var url: String? = null
    var thumbData: ImageThumbData? = null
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
        // thumbData is non-nullable, so an explicit JSON null for "thumb" fails at once instead of
        // being stored.
        1 -> thumbData = thumbDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thumbData",
            "thumb", reader)
      }
    }
    reader.endObject()
    // Example: if url was read, mask0 is -1 and -2, which is -2, so the constructor is called
    // directly; if url was absent, mask0 stays -1.
    if (mask0 == 0xfffffffe.toInt()) {
      // "thumb" is required on both paths; if the key never appeared, this throws instead of
      // building an object.
      thumbData ?: throw Util.missingProperty("thumbData", "thumb", reader)
      return ImageData(url, thumbData)
    }
    // Missing "url": use the synthetic constructor so its default value applies
    val localConstructor: Constructor<ImageData> = this.constructorRef
        ?: ImageData::class.java.getDeclaredConstructor(String::class.java,
            ImageThumbData::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    val result: ImageThumbData = thumbData ?: throw Util.missingProperty("thumbData", "thumb",
        reader)
    // Bit 0 still set tells the synthetic constructor to use url's default; the trailing null
    // fills the marker parameter.
    return localConstructor.newInstance(url, result, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: ImageData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    } else {
      writer.beginObject()
      writer.name("url")
      stringAdapter.toJson(writer, value.url)
      writer.name("thumb")
      thumbDataAdapter.toJson(writer, value.thumbData)
      writer.endObject()
    }
  }

  /**
   * The capacity of 31 equals the length of the string built here.
   */
  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("ImageData").append(')')
  }
}
