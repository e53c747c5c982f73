/*
 * Converts GroupEpisodesResponse to and from JSON with Moshi. fromJson reads "data" through an
 * EpisodeModel list adapter and tracks its presence in a one-bit mask. The mask then selects
 * either the plain constructor or a cached default-arguments constructor. toJson emits only
 * "data". nonNullData stays out of the JSON in both directions.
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

class GroupEpisodesResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GroupEpisodesResponse>() {

    /**
     * The constructor is found reflectively the first time a field is missing, then reused. If
     * threads race, both look it up and the last assignment stays.
     */
    @Volatile
    private var constructorRef: Constructor<GroupEpisodesResponse>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val listOfEpisodeModelAdapter: JsonAdapter<List<EpisodeModel>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, EpisodeModel::class.java), emptySet(), "_data")

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(")
        append("GroupEpisodesResponse")
        append(')')
    }

    override fun fromJson(reader: JsonReader): GroupEpisodesResponse {
        var _data: List<EpisodeModel>? = null
        // Each cleared bit marks a field that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName leaves an unrecognised name unread and returns -1, so that branch skips
            // both the name and its value before looping on.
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
        // -2 means bit 0 was cleared because "data" was present, even as null.
        if (mask0 == -2) {
            return GroupEpisodesResponse(
                    _data = _data
            )
        }
        // Missing fields take their defaults through the synthetic default-arguments constructor
        val localConstructor: Constructor<GroupEpisodesResponse> = constructorRef
                ?: GroupEpisodesResponse::class.java.getDeclaredConstructor(
                        List::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java
                ).also { constructorRef = it }
        // Here mask0 is still -1, so the set bit makes _data fall back to its null default. The
        // trailing null fills the DefaultConstructorMarker parameter.
        return localConstructor.newInstance(_data, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: GroupEpisodesResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfEpisodeModelAdapter.toJson(writer, value._data)
        writer.endObject()
    }
}
