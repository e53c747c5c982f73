/*
 * Converts UpdatePasswordModel to and from a JSON object with the keys email, verification_code,
 * password and password_confirmation, all read and written through one nullable string adapter.
 * Unknown keys are skipped, and a missing key is never an error because every field is nullable
 * with a null default. Each key seen clears one mask bit. fromJson calls the constructor directly
 * only when all four keys were present; otherwise it uses the cached reflective constructor with
 * the mask.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class UpdatePasswordModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdatePasswordModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email", "verification_code",
            "password", "password_confirmation")

    /**
     * One adapter serves all four fields because each is a String?, so a JSON null is accepted and
     * stored without throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "email")

    @Volatile
    private var constructorRef: Constructor<UpdatePasswordModel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UpdatePasswordModel)"

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): UpdatePasswordModel {
        var email: String? = null
        var verificationCode: String? = null
        var password: String? = null
        var passwordConfirmation: String? = null
        // Bits 1, 2, 4 and 8 track email, verification_code, password and password_confirmation in
        // that order, matching the constructor parameters.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    verificationCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    passwordConfirmation = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For a body with only email and password, mask0 becomes 0xfffffffa, so the mask path runs
        // and the two missing fields take their null defaults.
        return if (mask0 == 0xfffffff0.toInt()) {
            UpdatePasswordModel(
                email,
                verificationCode,
                password,
                passwordConfirmation
            )
        } else {
            val localConstructor: Constructor<UpdatePasswordModel> = this.constructorRef ?:
            UpdatePasswordModel::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            localConstructor.newInstance(
                email,
                verificationCode,
                password,
                passwordConfirmation,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: UpdatePasswordModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are written even when a value is null; whether a null is emitted or
        // dropped depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.name("verification_code")
        nullableStringAdapter.toJson(writer, value.verification_code)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value.password)
        writer.name("password_confirmation")
        nullableStringAdapter.toJson(writer, value.password_confirmation)
        writer.endObject()
    }
}
