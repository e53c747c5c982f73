/*
 * Reads and writes EpisodeRatingModel as a JSON object with the keys episodeId, rating and
 * message, using one Moshi adapter per value type. None of the three properties has a default, so
 * reading requires every key and builds the model directly once the object closes.
 */
package com.allafen.model.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonWriter

class EpisodeRatingModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EpisodeRatingModel>() {
    /**
     * Index order here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("episodeId", "rating", "message")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "episodeId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "rating")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("EpisodeRatingModel").append(')')
    }

    override fun fromJson(reader: JsonReader): EpisodeRatingModel {
        // Locals start null so that a key that never appears can be told apart from one that was
        // read.
        var episodeId: Long? = null
        var rating: Int? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, and a repeated key keeps its last value; an explicit null
            // on a known key throws at once.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    episodeId = longAdapter.fromJson(reader)
                    if (episodeId == null) {
                        throw Util.unexpectedNull("episodeId", "episodeId", reader)
                    }
                }
                1 -> {
                    rating = intAdapter.fromJson(reader)
                    if (rating == null) {
                        throw Util.unexpectedNull("rating", "rating", reader)
                    }
                }
                2 -> {
                    message = stringAdapter.fromJson(reader)
                    if (message == null) {
                        throw Util.unexpectedNull("message", "message", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Each absent key throws a missing-property error that names it, checked in constructor
        // order, so an object lacking both rating and message reports rating.
        return EpisodeRatingModel(
            episodeId = episodeId ?: throw Util.missingProperty("episodeId", "episodeId", reader),
            rating = rating ?: throw Util.missingProperty("rating", "rating", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader)
        )
    }

    /**
     * Null values are rejected; otherwise all three keys are always written.
     */
    override fun toJson(writer: JsonWriter, value: EpisodeRatingModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("episodeId")
        longAdapter.toJson(writer, value.episodeId)
        writer.name("rating")
        intAdapter.toJson(writer, value.rating)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.endObject()
    }
}
