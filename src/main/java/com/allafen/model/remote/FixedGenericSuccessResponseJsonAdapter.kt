/*
 * Converts FixedGenericSuccessResponse to and from JSON with Moshi, passing each field to a
 * Boolean, String or List<String> adapter built once from the given Moshi. fromJson reads names in
 * any order, skips unknown ones, and records in a bitmask which fields appeared. When all three
 * appeared it calls the primary constructor; otherwise it looks up the Kotlin default-argument
 * constructor once by reflection, caches it and calls it. toJson writes all three names in a fixed
 * order and rejects a null response object.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FixedGenericSuccessResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FixedGenericSuccessResponse>() {
    /**
     * The position of each name here is the index selectName returns, so success is 0, message is
     * 1 and errors is 2, matching the when branches and the mask bits 0x1, 0x2 and 0x4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "errors")

    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    private val listOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                kotlin.collections.List::class.java,
                String::class.java
            ),
            emptySet(),
            "errors"
        )

    @Volatile
    private var constructorRef: Constructor<FixedGenericSuccessResponse>? = null

    override fun fromJson(reader: JsonReader): FixedGenericSuccessResponse {
        var success: Boolean? = null
        var message: String? = null
        var errors: List<String>? = null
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
                    // There is no null check because all three properties are nullable, so an
                    // explicit JSON null is stored and still clears the field's bit.
                    success = booleanAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    message = stringAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    errors = listOfStringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
            }
        }

        reader.endObject()
        // -8 is -1 with bits 0x1, 0x2 and 0x4 cleared, so every field was present. If only errors
        // were missing, bit 0x4 stays set, mask is -4, and the defaulting path below runs.
        if (mask == -8) {
            return FixedGenericSuccessResponse(
                success = success,
                message = message,
                errors = errors
            )
        }

        // Otherwise go through the synthetic constructor that fills in the defaults.
        val localConstructor = constructorRef
            ?: FixedGenericSuccessResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // The mask tells the synthetic constructor which arguments to replace with their declared
        // defaults; the trailing null fills the DEFAULT_CONSTRUCTOR_MARKER parameter.
        return localConstructor.newInstance(success, message, errors, mask, null)
    }

    /**
     * Writes the same three names whether or not they were present when the object was read.
     */
    override fun toJson(writer: JsonWriter, value: FixedGenericSuccessResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("success")
        booleanAdapter.toJson(writer, value.success)

        writer.name("message")
        stringAdapter.toJson(writer, value.message)

        writer.name("errors")
        listOfStringAdapter.toJson(writer, value.errors)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FixedGenericSuccessResponse)"
}
