/*
 * Converts CheckEmailResponse to and from JSON, using one nullable String adapter for all five
 * keys. fromJson records which keys appeared in a bitmask. If every key appeared, it calls the
 * primary constructor directly. If any key was absent, it calls the Kotlin defaults constructor
 * through reflection so the declared defaults fill the gaps. toJson writes the five raw fields and
 * not the Boolean views.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class CheckEmailResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CheckEmailResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "success",
            "is_verify",
            "padding_verification",
            "is_sso_user",
            "message",
        )

    /**
     * One adapter serves every key because each one is a nullable String, and a JSON null yields
     * null without an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "_success",
        )

    /**
     * The reflective constructor is looked up the first time it is needed and then cached.
     * Volatile makes the cached reference visible across threads, and a race can at most repeat
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CheckEmailResponse>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(${"CheckEmailResponse"})"

    override fun fromJson(reader: JsonReader): CheckEmailResponse {
        // Starts with all 32 bits set. Each key found clears its own bit, and any bit still set
        // tells the defaults constructor to use that parameter's default.
        var mask0 = -1
        var _success: String? = null
        var _isVerify: String? = null
        var _paddingVerification: String? = null
        var _isSsoUser: String? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    _success = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // counts as present.
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    _isVerify = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    _paddingVerification = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    _isSsoUser = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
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
        if (mask0 == 0xffffffe0.toInt()) {
            return CheckEmailResponse(
                _success = _success,
                _isVerify = _isVerify,
                _paddingVerification = _paddingVerification,
                _isSsoUser = _isSsoUser,
                message = message
            )
        } else {
            // The parameters are the five Strings, the mask as a primitive int and Moshi's
            // default-constructor marker type. This matches the synthetic constructor Kotlin emits
            // for parameters with defaults.
            val localConstructor: Constructor<CheckEmailResponse> = this.constructorRef
                ?: CheckEmailResponse::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                _success,
                _isVerify,
                _paddingVerification,
                _isSsoUser,
                message,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CheckEmailResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        nullableStringAdapter.toJson(writer, value_._success)
        writer.name("is_verify")
        nullableStringAdapter.toJson(writer, value_._isVerify)
        writer.name("padding_verification")
        nullableStringAdapter.toJson(writer, value_._paddingVerification)
        writer.name("is_sso_user")
        nullableStringAdapter.toJson(writer, value_._isSsoUser)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
