/*
 * Converts AuthHeader to and from a JSON object with five optional string properties, all keyed by
 * their Kotlin names. fromJson matches each key against the options table and skips unknown keys
 * with their values. It clears one mask bit for every property it sees. If all five were present,
 * the public constructor is called. Otherwise a synthetic constructor, found once by reflection
 * and cached, receives the mask and applies the Kotlin defaults to the unset bits. toJson always
 * writes the five names in the same fixed order.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class AuthHeaderJsonAdapter(moshi: Moshi) : JsonAdapter<AuthHeader>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("clientData", "uid", "accessToken", "contentType", "response")

    /**
     * A single nullable String adapter serves all five properties, since they share the same type.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "clientData")

    /**
     * Cached after the first lookup; concurrent first calls each store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<AuthHeader>? = null

    override fun toString(): String {
        val s = StringBuilder(32)
        val res = s.append("GeneratedJsonAdapter(").append("AuthHeader").append(')').toString()
        return res
    }

    override fun fromJson(reader: JsonReader): AuthHeader {
        var clientData: String?
        var uid: String?
        var accessToken: String?
        var contentType: String?
        var response: String?
        // A cleared bit marks a property that was present in the JSON
        var mask: Int

        reader.beginObject()
        // -1 has every bit set, so at the start each property counts as missing.
        mask = -1
        clientData = null
        uid = null
        accessToken = null
        contentType = null
        response = null
        while (reader.hasNext()) {
            // The index matches the position in options: 0 clientData, 1 uid, 2 accessToken, 3
            // contentType, 4 response; each case clears bit 1 shl index.
            when (reader.selectName(options)) {
                0 -> {
                    clientData = stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    uid = stringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    accessToken = stringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    contentType = stringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    response = stringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                -1 -> {
                    // Unrecognised keys are dropped with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -32 is -1 with the low five bits cleared, which happens only when every property
        // appeared.
        if (mask == -32) {
            return AuthHeader(
                    clientData = clientData,
                    uid = uid,
                    accessToken = accessToken,
                    contentType = contentType,
                    response = response
            )
        }
        // Missing properties take their defaults through the synthetic constructor
        val localConstructor: Constructor<AuthHeader> = constructorRef
                ?: AuthHeader::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
        // Example: with only uid missing, the mask is -1 with bits 0, 2, 3 and 4 cleared, which is
        // -30; bit 1 stays set, so uid takes its default.
        return localConstructor.newInstance(clientData, uid, accessToken, contentType, response, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: AuthHeader?) {
        if (value == null) {
            // A null model is refused; wrap the adapter with nullSafe to allow it.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("clientData")
        stringAdapter.toJson(writer, value.clientData)
        writer.name("uid")
        stringAdapter.toJson(writer, value.uid)
        writer.name("accessToken")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("contentType")
        stringAdapter.toJson(writer, value.contentType)
        writer.name("response")
        stringAdapter.toJson(writer, value.response)
        writer.endObject()
    }
}
