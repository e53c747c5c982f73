/*
 * Converts AudioArchiveModel to and from JSON objects whose keys match the property names, except
 * that archiveId uses the key "id". fromJson matches each key against a fixed option list and
 * reads its value with the Int or String adapter. For each property it finds, it clears one bit in
 * a mask. If every property appeared, it calls the primary constructor. Otherwise it calls the
 * Kotlin default-argument constructor, which is looked up once by reflection, cached, and fills
 * the absent properties from their declared defaults. toJson writes all thirteen keys in one fixed
 * order.
 */
package com.allafen.model.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AudioArchiveModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AudioArchiveModel>() {
    /**
     * A name's index here is both its case number in fromJson and its bit position in the mask, so
     * reordering this list means changing both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "title", "description", "createDate", "file", "type", "image", "status",
        "commaTags", "timeInSecond", "listenerCommentId", "generalChecked", "episodeId")

    /**
     * Used for the id key only; every other key goes through stringAdapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "id")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "title")

    /**
     * Filled the first time an object arrives with some keys missing, then reused. Volatile, so a
     * value stored by one thread is seen by the others.
     */
    @Volatile
    private var constructorRef: Constructor<AudioArchiveModel>? = null

    override fun fromJson(reader: JsonReader): AudioArchiveModel {
        // Starts at the model's default of 0. An explicit JSON null for id is rejected rather than
        // stored.
        var id: Int? = 0
        var title: String? = null
        var description: String? = null
        var createDate: String? = null
        var file: String? = null
        var type: String? = null
        var image: String? = null
        var status: String? = null
        var commaTags: String? = null
        var timeInSecond: String? = null
        var listenerCommentId: String? = null
        var generalChecked: String? = null
        var episodeId: String? = null
        // Each bit still set marks a property absent from the JSON, so its default is used
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for an unknown key. For an
            // unknown key, both the name and the value are skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    // Clearing bit 0 records that id was present. The string cases below clear
                    // bits 1 through 12 in the same way.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    description = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    createDate = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    file = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    type = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    image = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    status = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    commaTags = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    timeInSecond = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    listenerCommentId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    generalChecked = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    episodeId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
            }
        }
        reader.endObject()
        // Clearing all 13 low bits leaves -8192 (that is, -1 with 0x1FFF removed), which means
        // every key appeared. If only title was missing, bit 0x2 survives, mask0 is -8190, and
        // this branch is skipped.
        if (mask0 == -8192) {
            return AudioArchiveModel(
                id!!,
                title,
                description,
                createDate,
                file,
                type,
                image,
                status,
                commaTags,
                timeInSecond,
                listenerCommentId,
                generalChecked,
                episodeId
            )
        }
        // The synthetic constructor takes the thirteen values, then the mask and a marker. A set
        // bit tells it to ignore the passed value and use the property's declared default instead.
        val localConstructor: Constructor<AudioArchiveModel> = this.constructorRef
            ?: AudioArchiveModel::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Absent properties are passed with their initial local values, and the mask makes the
        // constructor replace them with defaults. The trailing null fills the marker slot.
        return localConstructor.newInstance(
            id,
            title,
            description,
            createDate,
            file,
            type,
            image,
            status,
            commaTags,
            timeInSecond,
            listenerCommentId,
            generalChecked,
            episodeId,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: AudioArchiveModel?) {
        // Null values are refused here; callers that need null support must wrap this adapter with
        // nullSafe(), as the message says.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // archiveId is written under "id", so fromJson reads it back into the same field.
        writer.name("id")
        intAdapter.toJson(writer, value.archiveId)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("createDate")
        stringAdapter.toJson(writer, value.createDate)
        writer.name("file")
        stringAdapter.toJson(writer, value.file)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("image")
        stringAdapter.toJson(writer, value.image)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("commaTags")
        stringAdapter.toJson(writer, value.commaTags)
        writer.name("timeInSecond")
        stringAdapter.toJson(writer, value.timeInSecond)
        writer.name("listenerCommentId")
        stringAdapter.toJson(writer, value.listenerCommentId)
        writer.name("generalChecked")
        stringAdapter.toJson(writer, value.generalChecked)
        writer.name("episodeId")
        stringAdapter.toJson(writer, value.episodeId)
        writer.endObject()
    }

    /**
     * Builds a fixed label, GeneratedJsonAdapter(AudioArchiveModel).
     */
    override fun toString(): String = with(StringBuilder(39)) {
        append("GeneratedJsonAdapter(").append("AudioArchiveModel")
        append(')')
        toString()
    }

}
