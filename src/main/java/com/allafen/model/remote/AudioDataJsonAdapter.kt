/*
 * Converts AudioData to and from a JSON object whose url string is mandatory. fromJson scans the
 * keys against the options table and skips unknown ones along with their values. It throws
 * JsonDataException if url is explicitly null or never appears. Because url has no default to fall
 * back on, this adapter needs no presence mask and no reflective constructor. toJson writes the
 * single url property.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AudioDataJsonAdapter(moshi: Moshi) : JsonAdapter<AudioData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")

    override fun toString(): String {
        val s = StringBuilder(31)
        val res = s.append("GeneratedJsonAdapter(").append("AudioData").append(')').toString()
        return res
    }

    override fun fromJson(reader: JsonReader): AudioData {
        var url: String?

        reader.beginObject()
        url = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    url = stringAdapter.fromJson(reader)
                    // An explicit JSON null is rejected at once, and the exception names the
                    // property and the reader's path.
                    if (url == null) {
                        val e: JsonDataException = Util.unexpectedNull("url", "url", reader)
                        throw e
                    }
                }
                -1 -> {
                    // Unknown keys are consumed name and value together so parsing can continue.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached with url still null only when the key never appeared, which is reported
        // separately from an explicit null.
        if (url == null) {
            val e: JsonDataException = Util.missingProperty("url", "url", reader)
            throw e
        }
        return AudioData(
                url = url!!
        )
    }

    override fun toJson(writer: JsonWriter, value: AudioData?) {
        if (value == null) {
            // Null models must be written through the nullSafe wrapper instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
