/*
 * Converts UserDataModel to and from JSON, delegating each value to a typed sub-adapter obtained
 * from Moshi. fromJson matches each key by its position in a fixed name table and clears one bit
 * of a mask for every key it sees. If every key was seen, it calls the normal constructor;
 * otherwise it reflectively calls the Kotlin defaults constructor, passing the mask so absent
 * properties take their declared defaults. toJson writes all properties under the same keys and in
 * the same order, so written output can be read back.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<UserDataModel>() {
  /**
   * The position of each name is the branch index in fromJson's when and the bit it clears (index
   * n clears 1 shl n). Reordering this list changes which property a key fills.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "uid", "email", "first_name",
      "image", "country", "role", "allow_password_change", "is_enable", "is_activated", "is_verify",
      "verification_code", "verified_at", "is_notification_enabled", "is_android_notification_enabled",
      "company_name", "organization_id", "organization_plan", "organization_name",
      "android_device_token", "device_token", "group_admins")

  /**
   * Serves only id and organization_id, the two non-nullable properties. A null result is turned
   * into an error naming the key.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * Shared by every String? property, both when reading and when writing.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "uid")

  /**
   * Uses the boxed Boolean type, so all six nullable flags can hold null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "allow_password_change")

  /**
   * Boxed Integer, unlike intAdapter, so verification_code may be null.
   */
  private val nullableIntAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "verification_code")

  /**
   * Builds the List<UserGroupAdminModel> type at runtime. Elements are decoded by whatever adapter
   * Moshi resolves for UserGroupAdminModel.
   */
  private val groupAdminsAdapter:
      JsonAdapter<List<UserGroupAdminModel>> = moshi.adapter(Types.newParameterizedType(List::class.java, UserGroupAdminModel::class.java), emptySet(), "groupAdmins")

  /**
   * Caches the reflective defaults constructor across calls. Two threads may both look it up once,
   * but they get equivalent constructors, so no lock is used.
   */
  @Volatile
  private var constructorRef: Constructor<UserDataModel>? = null

  override fun fromJson(reader: JsonReader): UserDataModel {
    // Starts at 0 rather than null so the primitive int parameter of newInstance never receives
    // null when "id" is absent.
    var id: Int? = 0
    var uid: String? = null
    var email: String? = null
    var firstName: String? = null
    var image: String? = null
    var country: String? = null
    var role: String? = null
    var allowPasswordChange: Boolean? = null
    var isEnable: Boolean? = null
    var isActivated: Boolean? = null
    var isVerify: Boolean? = null
    var verificationCode: Int? = null
    var verifiedAt: String? = null
    var isNotificationEnabled: Boolean? = null
    var isAndroidNotificationEnabled: Boolean? = null
    var companyName: String? = null
    // Starts at 0 for the same reason as id, since organization_id is also a primitive parameter.
    var organizationId: Int? = 0
    var organizationPlan: String? = null
    var organizationName: String? = null
    var androidDeviceToken: String? = null
    var deviceToken: String? = null
    var groupAdmins: List<UserGroupAdminModel>? = null
    // Each bit still set marks a property that was absent from the JSON.
    var mask = -1
    reader.beginObject()
    // A repeated key runs its branch again, and the later value overwrites the earlier one.
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a name not listed. For example,
      // "email" returns 2 and clears bit 0x4.
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here is rejected with an error naming both the property and the key "id".
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          uid = stringAdapter.fromJson(reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          email = stringAdapter.fromJson(reader)
          mask = mask and 0x4.inv()
        }
        3 -> {
          firstName = stringAdapter.fromJson(reader)
          mask = mask and 0x8.inv()
        }
        4 -> {
          image = stringAdapter.fromJson(reader)
          mask = mask and 0x10.inv()
        }
        5 -> {
          country = stringAdapter.fromJson(reader)
          mask = mask and 0x20.inv()
        }
        6 -> {
          role = stringAdapter.fromJson(reader)
          mask = mask and 0x40.inv()
        }
        7 -> {
          allowPasswordChange = booleanAdapter.fromJson(reader)
          mask = mask and 0x80.inv()
        }
        8 -> {
          isEnable = booleanAdapter.fromJson(reader)
          mask = mask and 0x100.inv()
        }
        9 -> {
          isActivated = booleanAdapter.fromJson(reader)
          mask = mask and 0x200.inv()
        }
        10 -> {
          isVerify = booleanAdapter.fromJson(reader)
          mask = mask and 0x400.inv()
        }
        11 -> {
          // A JSON null is accepted here and still clears bit 0x800, so verification_code stays
          // null rather than taking a default.
          verificationCode = nullableIntAdapter.fromJson(reader)
          mask = mask and 0x800.inv()
        }
        12 -> {
          verifiedAt = stringAdapter.fromJson(reader)
          mask = mask and 0x1000.inv()
        }
        13 -> {
          isNotificationEnabled = booleanAdapter.fromJson(reader)
          mask = mask and 0x2000.inv()
        }
        14 -> {
          isAndroidNotificationEnabled = booleanAdapter.fromJson(reader)
          mask = mask and 0x4000.inv()
        }
        15 -> {
          companyName = stringAdapter.fromJson(reader)
          mask = mask and 0x8000.inv()
        }
        16 -> {
          // Rejects null in the same way as id, because organization_id is non-nullable.
          organizationId = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("organization_id", "organization_id", reader)
          mask = mask and 0x10000.inv()
        }
        17 -> {
          organizationPlan = stringAdapter.fromJson(reader)
          mask = mask and 0x20000.inv()
        }
        18 -> {
          organizationName = stringAdapter.fromJson(reader)
          mask = mask and 0x40000.inv()
        }
        19 -> {
          androidDeviceToken = stringAdapter.fromJson(reader)
          mask = mask and 0x80000.inv()
        }
        20 -> {
          deviceToken = stringAdapter.fromJson(reader)
          mask = mask and 0x100000.inv()
        }
        21 -> {
          groupAdmins = groupAdminsAdapter.fromJson(reader)
          mask = mask and 0x200000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unread, so skipName and this skipValue consume the
          // whole pair and let the loop move on.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0x3fffff has the low 22 bits set, so its inverse equals mask only when all 22 keys were
    // seen. If only "image" was missing, mask is that value with 0x10 also set, and the reflective
    // path runs.
    if (mask == 0x3fffff.inv()) {
      // The casts cannot fail: id and organizationId start at 0 and are only ever assigned
      // non-null values.
      return UserDataModel(
          id = id as Int,
          uid = uid,
          email = email,
          first_name = firstName,
          image = image,
          country = country,
          role = role,
          allow_password_change = allowPasswordChange,
          is_enable = isEnable,
          is_activated = isActivated,
          is_verify = isVerify,
          verification_code = verificationCode,
          verified_at = verifiedAt,
          is_notification_enabled = isNotificationEnabled,
          is_android_notification_enabled = isAndroidNotificationEnabled,
          company_name = companyName,
          organization_id = organizationId as Int,
          organization_plan = organizationPlan,
          organizationName = organizationName,
          android_device_token = androidDeviceToken,
          device_token = deviceToken,
          groupAdmins = groupAdmins,
      )
    }
    // Some properties were absent; the synthetic defaults constructor fills them in.
    val localConstructor: Constructor<UserDataModel> = this.constructorRef
        ?: UserDataModel::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.javaObjectType,
            Boolean::class.javaObjectType,
            Boolean::class.javaObjectType,
            Boolean::class.javaObjectType,
            Int::class.javaObjectType,
            String::class.java,
            Boolean::class.javaObjectType,
            Boolean::class.javaObjectType,
            String::class.java,
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
    // Arguments follow the declared parameter order, then the mask, then null for the
    // DefaultConstructorMarker. Each set bit tells the constructor to use that parameter's
    // default. For example, a missing "id" leaves bit 0x1 set, so id becomes its default 0.
    return localConstructor.newInstance(
        id,
        uid,
        email,
        firstName,
        image,
        country,
        role,
        allowPasswordChange,
        isEnable,
        isActivated,
        isVerify,
        verificationCode,
        verifiedAt,
        isNotificationEnabled,
        isAndroidNotificationEnabled,
        companyName,
        organizationId,
        organizationPlan,
        organizationName,
        androidDeviceToken,
        deviceToken,
        groupAdmins,
        mask,
        null
    )
  }

  /**
   * Writes all 22 keys under the same names fromJson reads, so the output of this method can be
   * read back. A null model is refused rather than written.
   */
  override fun toJson(writer: JsonWriter, value: UserDataModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("uid")
    stringAdapter.toJson(writer, value.uid)
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.name("first_name")
    stringAdapter.toJson(writer, value.first_name)
    writer.name("image")
    stringAdapter.toJson(writer, value.image)
    writer.name("country")
    stringAdapter.toJson(writer, value.country)
    writer.name("role")
    stringAdapter.toJson(writer, value.role)
    writer.name("allow_password_change")
    booleanAdapter.toJson(writer, value.allow_password_change)
    writer.name("is_enable")
    booleanAdapter.toJson(writer, value.is_enable)
    writer.name("is_activated")
    booleanAdapter.toJson(writer, value.is_activated)
    writer.name("is_verify")
    booleanAdapter.toJson(writer, value.is_verify)
    writer.name("verification_code")
    nullableIntAdapter.toJson(writer, value.verification_code)
    writer.name("verified_at")
    stringAdapter.toJson(writer, value.verified_at)
    writer.name("is_notification_enabled")
    booleanAdapter.toJson(writer, value.is_notification_enabled)
    writer.name("is_android_notification_enabled")
    booleanAdapter.toJson(writer,
        value.is_android_notification_enabled)
    writer.name("company_name")
    stringAdapter.toJson(writer, value.company_name)
    writer.name("organization_id")
    intAdapter.toJson(writer, value.organization_id)
    writer.name("organization_plan")
    stringAdapter.toJson(writer, value.organization_plan)
    writer.name("organization_name")
    // The property organizationName is written under "organization_name", which is the same key
    // fromJson reads at index 18.
    stringAdapter.toJson(writer, value.organizationName)
    writer.name("android_device_token")
    stringAdapter.toJson(writer, value.android_device_token)
    writer.name("device_token")
    stringAdapter.toJson(writer, value.device_token)
    writer.name("group_admins")
    // Written last, matching the last entry in options.
    groupAdminsAdapter.toJson(writer, value.groupAdmins)
    writer.endObject()
  }

  /**
   * The capacity 35 equals the exact result length: "GeneratedJsonAdapter(" is 21 characters,
   * "UserDataModel" is 13 and ")" is 1.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("UserDataModel").append(')')
  }
}
