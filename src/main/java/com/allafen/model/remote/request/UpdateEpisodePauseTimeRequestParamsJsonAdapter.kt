/*
 * Converts UpdateEpisodePauseTimeRequestParams to and from JSON objects with the keys time and
 * time-token. fromJson matches each name against the options table and hands each value to the
 * String or Long adapter taken from Moshi at construction. It builds the data class only after
 * endObject. Both properties are required: a JSON null or a missing key throws an exception that
 * names both the Kotlin property and the JSON key.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class UpdateEpisodePauseTimeRequestParamsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdateEpisodePauseTimeRequestParams>() {
    /**
     * selectName returns indexes in this order, 0 for time and 1 for time-token, so reordering
     * these names breaks the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("time", "time-token")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "time",
        )

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.java,
            emptySet(),
            "timeMs",
        )

    override fun toString(): String =
        "GeneratedJsonAdapter(${"UpdateEpisodePauseTimeRequestParams"})"

    override fun fromJson(reader: JsonReader): UpdateEpisodePauseTimeRequestParams {
        var time: String? = null
        var timeMs: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> time = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("time", "time", reader)
                1 -> timeMs = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timeMs", "time-token", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing-key checks run only here, after the whole object is consumed, so a key that
        // appears twice keeps its last value.
        return UpdateEpisodePauseTimeRequestParams(
            time = time ?: throw Util.missingProperty("time", "time", reader),
            timeMs = timeMs ?: throw Util.missingProperty("timeMs", "time-token", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UpdateEpisodePauseTimeRequestParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("time")
        stringAdapter.toJson(writer, value_.time)
        writer.name("time-token")
        longAdapter.toJson(writer, value_.timeMs)
        writer.endObject()
    }
}
