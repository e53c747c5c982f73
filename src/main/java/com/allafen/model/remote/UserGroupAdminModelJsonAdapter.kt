/*
 * Reads and writes UserGroupAdminModel as a JSON object with four numeric keys, sharing one Long
 * adapter among them. fromJson accepts the keys in any order, rejects explicit nulls, skips
 * unknown keys and clears one mask bit for each field read. If all four fields were read it calls
 * the primary constructor. Otherwise a cached reflective defaults constructor uses the bits still
 * set to apply the 0L defaults. toJson always writes the four keys in declaration order.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserGroupAdminModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserGroupAdminModel>() {
  private val options: Options = Options.of("id", "user_id", "organization_group_id",
      "organization_id")

  /**
   * A single primitive long adapter serves all four fields, so none of them accepts a JSON null.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  @Volatile
  private var constructorRef: Constructor<UserGroupAdminModel>? = null

  override fun fromJson(reader: JsonReader): UserGroupAdminModel {
    // The locals start at 0L, and any slot still flagged in the mask is replaced by the
    // constructor's own default.
    var id: Long? = 0L
    var userId: Long? = 0L
    var organizationGroupId: Long? = 0L
    var organizationId: Long? = 0L
    // Bits 0 to 3 stand for id, user_id, organization_group_id and organization_id, in that order.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws here, with the error naming both the Kotlin property and
          // the JSON key.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          userId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id",
              reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          organizationGroupId = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("organizationGroupId", "organization_group_id", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          organizationId = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("organizationId", "organization_id", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: if only "id" and "user_id" arrive, mask is 0xfffffffc rather than 0xfffffff0. The
    // defaults path then runs with bits 2 and 3 set, and both organization IDs become 0L.
    if (mask == 0xfffffff0.toInt()) {
      // Every field was read, so the primary constructor can be used
      return UserGroupAdminModel(
          id = id!!,
          userId = userId!!,
          organizationGroupId = organizationGroupId!!,
          organizationId = organizationId!!
      )
    } else {
      // Missing fields are filled in by the synthetic defaults constructor
      val localConstructor: Constructor<UserGroupAdminModel> = this.constructorRef ?:
          UserGroupAdminModel::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // The Long values are boxed for the primitive parameters, the mask marks which defaults to
      // apply, and the null fills the marker slot.
      return localConstructor.newInstance(
          id,
          userId,
          organizationGroupId,
          organizationId,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: UserGroupAdminModel?) {
    // A null value is refused here; callers must wrap the adapter in nullSafe() to write null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("user_id")
    longAdapter.toJson(writer, value.userId)
    writer.name("organization_group_id")
    longAdapter.toJson(writer, value.organizationGroupId)
    writer.name("organization_id")
    longAdapter.toJson(writer, value.organizationId)
    writer.endObject()
  }

  /**
   * The capacity is 41 because 21 + 19 + 1 characters make up the returned text.
   */
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("UserGroupAdminModel").append(')') }
}
