/*
 * Converts GenericAlternateSuccessResponse to and from JSON with Moshi. fromJson reads "success"
 * as a string, clears one mask bit when it is seen, and then builds the object directly or through
 * a cached default-arguments constructor. toJson writes the same single name back. successBoolean
 * is neither read nor written here.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class GenericAlternateSuccessResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GenericAlternateSuccessResponse>() {

    /**
     * The cache is filled by reflection on first use. Concurrent first calls may each look the
     * constructor up, and whichever write comes last is kept.
     */
    @Volatile
    private var constructorRef: Constructor<GenericAlternateSuccessResponse>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("success")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "_success")

    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(")
        append("GenericAlternateSuccessResponse")
        append(')')
    }

    override fun fromJson(reader: JsonReader): GenericAlternateSuccessResponse {
        var _success: String? = null
        // Each cleared bit marks a field that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unmatched name yields -1 and is not consumed, so the name and its value are both
            // skipped to keep the reader aligned.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // _success
                0 -> {
                    _success = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // For example, {"success":"true"} gives -2 and uses the plain constructor. An empty object
        // {} leaves -1, so bit 0 makes the synthetic constructor fill _success with its null
        // default.
        if (mask0 == -2) {
            return GenericAlternateSuccessResponse(
                    _success = _success
            )
        }
        // Missing fields take their defaults through the synthetic default-arguments constructor
        val localConstructor: Constructor<GenericAlternateSuccessResponse> = constructorRef
                ?: GenericAlternateSuccessResponse::class.java.getDeclaredConstructor(
                        String::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java
                ).also { constructorRef = it }
        return localConstructor.newInstance(_success, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: GenericAlternateSuccessResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        stringAdapter.toJson(writer, value._success)
        writer.endObject()
    }
}
