/*
 * Converts UserSearchModel to and from a JSON object with "email" and "user_id". fromJson records
 * the names it finds in a bit mask. When both appear, it calls the constructor directly; otherwise
 * it goes through the Kotlin defaults constructor, found by reflection and cached. toJson always
 * writes both names.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [UserSearchModel].
 *
 */
class UserSearchModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserSearchModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email", "user_id")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "email")

    @Volatile
    private var constructorRef: Constructor<UserSearchModel>? = null

    override fun fromJson(reader: JsonReader): UserSearchModel {
        var email: String? = null
        var userId: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    email = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    userId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means bits 0 and 1 were both cleared, so every parameter has a value and no
        // defaults are needed.
        if (mask0 == 0xfffffffc.toInt()) {
            return UserSearchModel(
                email = email,
                userId = userId
            )
        } else {
            // The extra Int and marker parameters belong to the synthetic constructor Kotlin emits
            // for default arguments, and a set mask bit tells it to use that parameter's default.
            // For example, with only "email" present, mask0 = 0xfffffffe, so userId takes its
            // default of null.
            val localConstructor: Constructor<UserSearchModel> = this.constructorRef ?:
                    UserSearchModel::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                email,
                userId,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: UserSearchModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userId)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("UserSearchModel").append(')')
    }
}
