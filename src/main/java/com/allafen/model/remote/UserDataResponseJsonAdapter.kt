/*
 * Converts UserDataResponse to and from JSON with Moshi, using the "success" and "data" keys.
 * fromJson hands each value to a nested adapter and clears one mask bit per key it sees. The mask
 * then decides between the primary constructor and a defaults constructor found by reflection and
 * cached in constructorRef. toJson writes both keys in a fixed order through the same nested
 * adapters.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserDataResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserDataResponse>() {
  /**
   * The order of names fixes the indices that selectName returns: 0 for "success" and 1 for
   * "data", matching the when branches below.
   */
  private val options: Options = Options.of("success", "data")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "success")

  private val userDataModelAdapter: JsonAdapter<UserDataModel?> =
      moshi.adapter(UserDataModel::class.java, emptySet(), "data")

  /**
   * The field is volatile, so a looked-up constructor becomes visible to other threads. Threads
   * that race may each look it up, and the last write wins.
   */
  @Volatile
  private var constructorRef: Constructor<UserDataResponse>? = null

  override fun fromJson(reader: JsonReader): UserDataResponse {
    var success: String? = null
    var data: UserDataModel? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          data = userDataModelAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown keys are dropped together with their values, so extra server fields do not
          // fail parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bit 0 marks "success" and bit 1 marks "data". If only "data" arrives, mask becomes
    // 0xfffffffd, and the set bit 0 tells the defaults constructor to use the default for success.
    if (mask == 0xfffffffc.toInt()) {
      // Every field was read, so the primary constructor can be used
      return UserDataResponse(
          success = success,
          data = data
      )
    } else {
      // Missing fields are filled in by the synthetic defaults constructor
      val localConstructor: Constructor<UserDataResponse> = this.constructorRef ?:
          UserDataResponse::class.java.getDeclaredConstructor(String::class.java,
          UserDataModel::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The trailing null fills the marker parameter that only the synthetic constructor has.
      return localConstructor.newInstance(
          success,
          data,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: UserDataResponse?) {
    // This adapter never handles a null value itself; callers get null handling through
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    stringAdapter.toJson(writer, value.success)
    writer.name("data")
    userDataModelAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  /**
   * The capacity is 38 because 21 + 16 + 1 characters make up the returned text.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("UserDataResponse").append(')') }
}
