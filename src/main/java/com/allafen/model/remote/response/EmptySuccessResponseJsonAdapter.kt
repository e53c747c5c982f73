/*
 * Converts EmptySuccessResponse to and from JSON, with a String adapter for message and a List of
 * String adapter for errors. fromJson tracks the keys it sees in a bitmask and skips unknown keys.
 * If either key is absent, it builds the object through the cached Kotlin defaults constructor
 * instead of the primary one. toJson writes both keys in a fixed order.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class EmptySuccessResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EmptySuccessResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "message",
            "errors",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "message",
        )

    /**
     * Built from a parameterized List of String type so that Moshi reads each element as a String.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "errors",
        )

    @Volatile
    private var constructorRef: Constructor<EmptySuccessResponse>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(${"EmptySuccessResponse"})"

    override fun fromJson(reader: JsonReader): EmptySuccessResponse {
        var message: String? = null
        var errors: List<String>? = null
        // Bit 0 tracks message and bit 1 tracks errors; -1 means neither key has been seen yet.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    errors = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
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
        if (mask0 == 0xfffffffc.toInt()) {
            return EmptySuccessResponse(
                message = message,
                errors = errors
            )
        } else {
            // The List parameter is declared as the raw List class because generic type arguments
            // are erased in the JVM constructor signature.
            val localConstructor: Constructor<EmptySuccessResponse> = this.constructorRef
                ?: EmptySuccessResponse::class.java.getDeclaredConstructor(
                    String::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                message,
                errors,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: EmptySuccessResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("errors")
        nullableListOfStringAdapter.toJson(writer, value_.errors)
        writer.endObject()
    }
}
