/*
 * Converts FeedResponse to and from JSON with Moshi. fromJson reads the one known name, "data",
 * through a list adapter and records in a bit mask whether it appeared. That mask then chooses
 * between the primary constructor and a cached default-arguments constructor. toJson writes the
 * same name back.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.allafen.model.remote.EpisodeModel
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class FeedResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeedResponse>() {

    /**
     * The constructor is looked up by reflection on first need and then reused. If two threads
     * race, each finds an equivalent constructor, and the last write is the one kept.
     */
    @Volatile
    private var constructorRef: Constructor<FeedResponse>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val listOfEpisodeModelAdapter: JsonAdapter<List<EpisodeModel>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, EpisodeModel::class.java), emptySet(), "_data")

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(")
        append("FeedResponse")
        append(')')
    }

    override fun fromJson(reader: JsonReader): FeedResponse {
        var _data: List<EpisodeModel>? = null
        // Each cleared bit marks a field that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index into options, or -1 without consuming the name. That is
            // why an unknown name must be skipped along with its value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // _data
                0 -> {
                    _data = listOfEpisodeModelAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // -2 is -1 with bit 0 cleared, meaning "data" appeared, even with a null value, so the
        // plain constructor is enough. Otherwise the mask stays -1, and its set bit tells the
        // synthetic constructor to apply the default for _data.
        if (mask0 == -2) {
            return FeedResponse(
                    _data = _data
            )
        }
        // Missing fields take their defaults through the synthetic default-arguments constructor
        val localConstructor: Constructor<FeedResponse> = constructorRef
                ?: FeedResponse::class.java.getDeclaredConstructor(
                        List::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java
                ).also { constructorRef = it }
        return localConstructor.newInstance(_data, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: FeedResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfEpisodeModelAdapter.toJson(writer, value._data)
        writer.endObject()
    }
}
