/*
 * Converts EpisodeResponse to and from JSON with a single key, data, and passes its contents to
 * the EpisodeModel adapter taken from Moshi. If data is present, fromJson calls the primary
 * constructor. If data is absent, it falls back to the reflective defaults constructor, which is
 * cached after the first lookup. Unknown keys are skipped.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.allafen.model.remote.EpisodeModel
import java.lang.reflect.Constructor

internal class EpisodeResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EpisodeResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "data",
        )

    private val nullableEpisodeModelAdapter: JsonAdapter<EpisodeModel?> =
        moshi.adapter(
            EpisodeModel::class.java,
            emptySet(),
            "_data",
        )

    @Volatile
    private var constructorRef: Constructor<EpisodeResponse>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(${"EpisodeResponse"})"

    override fun fromJson(reader: JsonReader): EpisodeResponse {
        var _data: EpisodeModel? = null
        // Bit 0 is cleared once data is seen, including when its value is JSON null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    _data = nullableEpisodeModelAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every property was present, so no defaults are needed.
        if (mask0 == 0xfffffffe.toInt()) {
            return EpisodeResponse(
                _data = _data
            )
        } else {
            // The constructor signature is the EpisodeModel parameter, the int mask and the marker
            // type; a mismatch would make the lookup fail at runtime.
            val localConstructor: Constructor<EpisodeResponse> = this.constructorRef
                ?: EpisodeResponse::class.java.getDeclaredConstructor(
                    EpisodeModel::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                _data,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: EpisodeResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        // Writes the raw _data field; the transient data copy is never emitted.
        nullableEpisodeModelAdapter.toJson(writer, value_._data)
        writer.endObject()
    }
}
