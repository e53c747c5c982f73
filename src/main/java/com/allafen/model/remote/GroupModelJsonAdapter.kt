/*
 * Reads and writes GroupModel JSON, sending each JSON name to one of five field adapters built
 * from the given Moshi. fromJson walks the object once and skips unknown names. It throws when a
 * non-nullable field holds an explicit null, and clears one mask bit for each field it reads. With
 * every field present it calls the primary constructor directly; otherwise it passes the mask to a
 * cached Kotlin default-argument constructor, so absent fields get their declared defaults. toJson
 * writes all eight names in a fixed order.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.allafen.model.remote.shared.ImageData
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class GroupModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GroupModel>() {
    /**
     * The position of each name in this list is the index selectName returns, which matches
     * branches 0 to 7 in fromJson and mask bits 0x1 to 0x80.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "group_name",
        "group_image",
        "user_id",
        "is_subscribe",
        "played_count",
        "completed_count",
        "total_episodes"
    )

    /**
     * id and user_id share this adapter; the three counters likewise share intAdapter.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val imageDataAdapter: JsonAdapter<ImageData?> =
        moshi.adapter(ImageData::class.java, emptySet(), "_image")

    /**
     * Kept apart from stringAdapter because is_subscribe may be null, so no unexpectedNull check
     * follows its read.
     */
    private val isSubscribeAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "_is_subscribe")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "played_count")

    @Volatile
    private var constructorRef: Constructor<GroupModel>? = null

    override fun fromJson(reader: JsonReader): GroupModel {
        // These are placeholders only. When a field is absent its bit stays set and the synthetic
        // constructor uses the declared default, for example -1 for id rather than this 0.
        var id: Long? = 0L
        var name: String? = null
        var image: ImageData? = null
        var userId: Long? = 0L
        var isSubscribe: String? = null
        var playedCount: Int? = 0
        var completedCount: Int? = 0
        var totalEpisodes: Int? = 0
        // A bit still set means the property was absent and takes its default value.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = longAdapter.fromJson(reader)
                    // An explicit JSON null for a non-nullable property is an error; it does not
                    // fall back to the default.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "group_name", reader)
                    }
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    // The image is nullable, so a JSON null is accepted here and still clears bit
                    // 0x4.
                    image = imageDataAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    userId = longAdapter.fromJson(reader)
                    if (userId == null) {
                        throw Util.unexpectedNull("userId", "user_id", reader)
                    }
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    isSubscribe = isSubscribeAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    playedCount = intAdapter.fromJson(reader)
                    if (playedCount == null) {
                        throw Util.unexpectedNull("played_count", "played_count", reader)
                    }
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    completedCount = intAdapter.fromJson(reader)
                    if (completedCount == null) {
                        throw Util.unexpectedNull("completed_count", "completed_count", reader)
                    }
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    totalEpisodes = intAdapter.fromJson(reader)
                    if (totalEpisodes == null) {
                        throw Util.unexpectedNull("total_episodes", "total_episodes", reader)
                    }
                    mask = mask and 0x80.inv()
                }
            }
        }

        reader.endObject()
        // -256 is -1 with all eight low bits cleared, so every field was read. If only group_name
        // were missing, bit 0x2 stays set and mask is -254.
        if (mask == -256) {
            // The !! operators and the cast cannot fail on this path, because each of these fields
            // was read and checked for null.
            return GroupModel(
                id = id!!,
                name = name as String,
                _image = image,
                userId = userId!!,
                _is_subscribe = isSubscribe,
                played_count = playedCount!!,
                completed_count = completedCount!!,
                total_episodes = totalEpisodes!!
            )
        }

        // Otherwise go through the synthetic constructor that fills in the defaults.
        val localConstructor = constructorRef
            ?: GroupModel::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                String::class.java,
                ImageData::class.java,
                Long::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // The array has ten slots: eight properties, the mask, and a null for the marker
        // parameter. The Elvis fallbacks keep the primitive slots non-null, and for absent fields
        // the set mask bits make the constructor ignore those values.
        val constructorArgs = arrayOfNulls<Any?>(10).apply {
            set(0, id ?: 0L)
            set(1, name)
            set(2, image)
            set(3, userId ?: 0L)
            set(4, isSubscribe)
            set(5, playedCount ?: 0)
            set(6, completedCount ?: 0)
            set(7, totalEpisodes ?: 0)
            set(8, mask)
            set(9, null)
        }
        return localConstructor.newInstance(*constructorArgs)
    }

    /**
     * Writes every property in declaration order, including a null image or subscription value.
     */
    override fun toJson(writer: JsonWriter, model: GroupModel?) {
        if (model == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, model.id)
        writer.name("group_name")
        stringAdapter.toJson(writer, model.name)
        writer.name("group_image")
        imageDataAdapter.toJson(writer, model._image)
        writer.name("user_id")
        longAdapter.toJson(writer, model.userId)
        writer.name("is_subscribe")
        isSubscribeAdapter.toJson(writer, model._is_subscribe)
        writer.name("played_count")
        intAdapter.toJson(writer, model.played_count)
        writer.name("completed_count")
        intAdapter.toJson(writer, model.completed_count)
        writer.name("total_episodes")
        intAdapter.toJson(writer, model.total_episodes)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GroupModel)"
}
