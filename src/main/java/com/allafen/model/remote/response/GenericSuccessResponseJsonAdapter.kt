/*
 * Maps GenericSuccessResponse to and from JSON with Moshi. fromJson walks the object once, routing
 * "success" and "message" through one shared string adapter and "errors" through a list adapter.
 * It clears one mask bit for each field it sees. The mask then picks between the primary
 * constructor and a cached default-arguments constructor. toJson writes all three names in a fixed
 * order.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class GenericSuccessResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GenericSuccessResponse>() {

    /**
     * The reflective lookup happens once and is reused. A race between threads only repeats the
     * lookup, with the last write kept.
     */
    @Volatile
    private var constructorRef: Constructor<GenericSuccessResponse>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "errors")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "_success")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "errors")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(")
        append("GenericSuccessResponse")
        append(')')
    }

    @Suppress("DuplicatedCode")
    override fun fromJson(reader: JsonReader): GenericSuccessResponse {
        var _success: String? = null
        var message: String? = null
        var errors: List<String>? = null
        // Each cleared bit marks a field that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Indices 0, 1 and 2 follow the order of names in options and correspond to mask bits
            // 1, 2 and 4. An unknown name returns -1 unconsumed, so it is skipped together with
            // its value.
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
                // message
                1 -> {
                    message = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                // errors
                2 -> {
                    errors = listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with the low three bits cleared, meaning all three names appeared. For example,
        // a reply with only "success" and "errors" gives -1 & ~1 & ~4 = -6. That leaves the bit of
        // value 2 set, so message takes its null default.
        if (mask0 == -8) {
            return GenericSuccessResponse(
                    _success = _success,
                    message = message,
                    errors = errors
            )
        }
        // Missing fields take their defaults through the synthetic default-arguments constructor
        val localConstructor: Constructor<GenericSuccessResponse> = constructorRef
                ?: GenericSuccessResponse::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, List::class.java,
                        Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java
                ).also { constructorRef = it }
        // Arguments go in the order the constructor declares: the three values, then the mask,
        // then null for the DefaultConstructorMarker slot.
        return localConstructor.newInstance(_success, message, errors, mask0, null)
    }

    @Suppress("DuplicatedCode")
    override fun toJson(writer: JsonWriter, value: GenericSuccessResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        stringAdapter.toJson(writer, value._success)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("errors")
        listOfStringAdapter.toJson(writer, value.errors)
        writer.endObject()
    }
}
