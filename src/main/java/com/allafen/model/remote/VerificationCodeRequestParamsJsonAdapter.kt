/*
 * Converts VerificationCodeRequestParams to and from a JSON object with "email" and
 * "verification_code" keys. fromJson reads each known key through one shared String adapter and
 * records which keys appeared in a bit mask. If both keys appeared it calls the plain constructor;
 * otherwise it calls the Kotlin defaults constructor, which is found once by reflection and cached
 * in constructorRef. toJson passes both values to the writer under their JSON names in a fixed
 * order.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.DefaultConstructorMarker
import java.lang.reflect.Constructor

/**
 * ADAPTER for [VerificationCodeRequestParams]
 */
class VerificationCodeRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VerificationCodeRequestParams>() {
  /**
   * selectName returns an index into this list, so its order must match the when branches in
   * fromJson; any other name gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email",
      "verification_code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  @Volatile
  private var constructorRef: Constructor<VerificationCodeRequestParams>? = null

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("VerificationCodeRequestParams").append(')') }

  override fun fromJson(reader: JsonReader): VerificationCodeRequestParams {
    var email: String? = null
    var verificationCode: String? = null
    // Starts with every bit set; each bit still set tells the defaults constructor to use that
    // parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          email = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          verificationCode = stringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
      }
    }
    reader.endObject()
    // Example: both keys give -1 & ~1 = -2, then -2 & ~2 = -4; with email alone the mask stays -2,
    // so bit 1 asks for verificationCode's default.
    if (mask0 == -4) {
      // All parameters with defaults are set, invoke the constructor directly
      return VerificationCodeRequestParams(
          email = email,
          verificationCode = verificationCode
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<VerificationCodeRequestParams> = this.constructorRef ?:
          VerificationCodeRequestParams::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java)
              .also { this.constructorRef = it }
      return localConstructor.newInstance(
          email,
          verificationCode,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: VerificationCodeRequestParams?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("verification_code")
    stringAdapter.toJson(writer, value_.verificationCode)
    writer.endObject()
  }
}
