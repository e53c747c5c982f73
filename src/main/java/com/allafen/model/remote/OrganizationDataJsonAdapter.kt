/*
 * Converts OrganizationData to and from JSON with the keys id, organization_name and image,
 * skipping any other key. id and organization_name are required: a JSON null for either throws
 * unexpectedNull at once, and a missing key throws missingProperty after the object is closed.
 * Only image, which defaults to null, is tracked in the mask. When image is absent, the cached
 * reflective constructor is used so that default applies.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.allafen.model.remote.shared.ImageData
import java.lang.reflect.Constructor

internal class OrganizationDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrganizationData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "organization_name", "image")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "organizationName")

    private val imageAdapter: JsonAdapter<ImageData?> = moshi.adapter(ImageData::class.java,
            emptySet(), "image")

    @Volatile
    private var constructorRef: Constructor<OrganizationData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(OrganizationData)"

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): OrganizationData {
        var id: Long? = null
        var organizationName: String? = null
        var image: ImageData? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Neither required field clears a mask bit, because it has no default and its
                    // presence is checked by the null test below instead.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    organizationName = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("organizationName", "organization_name", reader)
                }
                2 -> {
                    image = imageAdapter.fromJson(reader)
                    // Bit value 4 belongs to image, the third constructor parameter; an explicit
                    // JSON null still clears the bit and stores null.
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffb is -1 with only bit 4 cleared, so this holds exactly when an image key was
        // read. Otherwise mask0 stays -1, and the reflective path passes it so that image falls
        // back to null.
        return if (mask0 == 0xfffffffb.toInt()) {
            OrganizationData(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                organizationName = organizationName ?: throw
                        Util.missingProperty("organizationName", "organization_name", reader),
                image = image
            )
        } else {
            // The parameter types must match the constructor that takes the values plus an Int
            // mask and the marker class; a mismatch makes getDeclaredConstructor throw
            // NoSuchMethodException.
            val localConstructor: Constructor<OrganizationData> = this.constructorRef ?:
            OrganizationData::class.java.getDeclaredConstructor(Long::class.java,
                    String::class.java, ImageData::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                organizationName ?: throw Util.missingProperty("organizationName",
                    "organization_name", reader),
                image,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: OrganizationData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("organization_name")
        stringAdapter.toJson(writer, value.organizationName)
        writer.name("image")
        imageAdapter.toJson(writer, value.image)
        writer.endObject()
    }
}
