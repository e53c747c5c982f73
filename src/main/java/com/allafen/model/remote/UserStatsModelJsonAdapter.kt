/*
 * Converts UserStatsModel to and from a JSON object with five count names whose values are
 * strings. fromJson decodes each present name with one shared String adapter and clears its bit in
 * a mask. If all five appeared, it calls the primary constructor; otherwise it uses a cached
 * reflective defaults constructor. Either path runs the model's init, so the derived Int counts
 * are computed from the decoded strings. toJson writes only the five strings and never the Int
 * fields.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [UserStatsModel].
 *
 */
class UserStatsModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserStatsModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("no_of_listened",
            "no_of_minutes", "no_of_comments", "no_of_audio_message", "no_of_completed")

    /**
     * Moshi's String adapter reads with nextString, which also accepts a JSON number, so 12 and
     * "12" both decode to "12".
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "_listenCount")

    @Volatile
    private var constructorRef: Constructor<UserStatsModel>? = null

    override fun fromJson(reader: JsonReader): UserStatsModel {
        var listenCount: String? = null
        var listenTimeMinutes: String? = null
        var commentCount: String? = null
        var messageCount: String? = null
        var completionCount: String? = null
        // Bits 0 to 4 map to the five options in order. For example, a missing "no_of_comments"
        // leaves bit 2 set, so mask0 ends as 0xffffffe4.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    listenCount = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    listenTimeMinutes = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    commentCount = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    messageCount = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    completionCount = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 has its five low bits clear, which means every name was present.
        if (mask0 == 0xffffffe0.toInt()) {
            return UserStatsModel(
                _listenCount = listenCount,
                _listenTimeMinutes = listenTimeMinutes,
                _commentCount = commentCount,
                _messageCount = messageCount,
                _completionCount = completionCount
            )
        } else {
            // The constructor is looked up by its parameter types: five Strings, then the Int mask
            // and the defaults marker. It is stored in the volatile field, and a race only repeats
            // the lookup.
            val localConstructor: Constructor<UserStatsModel> = this.constructorRef ?:
                    UserStatsModel::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // The marker argument is passed as null. With mask 0xffffffe4, the comment count takes
            // its default of null, and init turns that into commentCountValue 0.
            return localConstructor.newInstance(
                listenCount,
                listenTimeMinutes,
                commentCount,
                messageCount,
                completionCount,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: UserStatsModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("no_of_listened")
        stringAdapter.toJson(writer, value._listenCount)
        writer.name("no_of_minutes")
        stringAdapter.toJson(writer, value._listenTimeMinutes)
        writer.name("no_of_comments")
        stringAdapter.toJson(writer, value._commentCount)
        writer.name("no_of_audio_message")
        stringAdapter.toJson(writer, value._messageCount)
        writer.name("no_of_completed")
        stringAdapter.toJson(writer, value._completionCount)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("UserStatsModel").append(')')
    }
}
