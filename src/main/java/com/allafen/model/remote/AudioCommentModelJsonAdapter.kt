/*
 * Converts AudioCommentModel to and from a JSON object with one optional string property. fromJson
 * walks the object's keys and matches them against the options table. Keys it does not recognise
 * are skipped together with their values. A bit mask records which properties appeared. When url
 * was present, the public constructor is called directly. Otherwise a synthetic constructor takes
 * the mask and fills in the Kotlin default; it is looked up once by reflection and cached in a
 * volatile field. toJson writes the url property and rejects a null model.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class AudioCommentModelJsonAdapter(moshi: Moshi) : JsonAdapter<AudioCommentModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")

    /**
     * Filled lazily on first use; if two threads race, each stores an equivalent constructor, so
     * the later write is harmless.
     */
    @Volatile
    private var constructorRef: Constructor<AudioCommentModel>? = null

    override fun toString(): String {
        val s = StringBuilder(39)
        val res = s.append("GeneratedJsonAdapter(").append("AudioCommentModel").append(')').toString()
        return res
    }

    override fun fromJson(reader: JsonReader): AudioCommentModel {
        var url: String?
        // A cleared bit marks a property that was present in the JSON
        var mask: Int

        reader.beginObject()
        url = null
        // All bits start set, meaning no property has been seen yet.
        mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    url = stringAdapter.fromJson(reader)
                    // Clears bit 0 for url even when the JSON value is null, because an explicit
                    // null still counts as present.
                    mask = mask and 1.inv()
                }
                -1 -> {
                    // Skipping both the name and the value keeps the reader positioned at the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 is -1 with bit 0 cleared, so url was in the JSON and no default is needed.
        if (mask == -2) {
            return AudioCommentModel(
                    url = url
            )
        }
        // Missing properties take their defaults through the synthetic constructor
        val localConstructor: Constructor<AudioCommentModel> = constructorRef
                ?: AudioCommentModel::class.java.getDeclaredConstructor(
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
        // With url absent the mask is still -1, so the synthetic constructor applies the default
        // for url; the trailing null fills the marker parameter.
        return localConstructor.newInstance(url, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: AudioCommentModel?) {
        if (value == null) {
            // A null model cannot be written here; callers must use the nullSafe wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
