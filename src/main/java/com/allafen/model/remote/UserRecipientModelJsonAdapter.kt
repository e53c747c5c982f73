/*
 * Reads and writes a UserRecipientModel as one JSON object with 24 snake_case names. fromJson
 * matches each name against a fixed option table and decodes its value with one of four shared
 * adapters chosen by type. It records which names it saw in a bit mask, then builds a model with
 * the no-argument constructor and overwrites only the properties whose names appeared. toJson
 * writes the same 24 names in the same order. The four adapters are built once from the given
 * Moshi and reused on every call.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * [JsonAdapter] for [UserRecipientModel].
 *
 */
class UserRecipientModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserRecipientModel>() {
    /**
     * fromJson depends on this index order. selectName returns the position of a matched name, so
     * index 8 is "id" and clears bit 0x100. Inserting or reordering a name shifts every later case
     * and mask bit, and names not listed come back as -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("allow_password_change", "android_device_token",
            "company_name", "country", "created_at", "device_token", "email", "first_name", "id", "image",
            "is_activated", "is_android_notification_enabled", "is_enable",
            "is_notification_enabled", "is_verify", "organization_id", "organization_name",
            "organization_plan", "provider", "role", "uid", "updated_at", "verification_code",
            "verified_at")

    /**
     * One adapter serves all six Boolean fields. The boxed javaObjectType lets a JSON null decode
     * to null. The field name passed last is only the first such field, not the only one.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "allowPasswordChange")

    /**
     * Decodes the seven fields whose JSON type is left open. Moshi's Object adapter returns
     * whatever the JSON holds (string, number as Double, boolean, list, map or null), so users of
     * these fields must check the runtime type.
     */
    private val anyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
            "androidDeviceToken")

    /**
     * In fromJson this one adapter decodes all nine String fields.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "createdAt")

    /**
     * Boxed Int for id and organizationId, so a JSON null yields null.
     */
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "id")

    /**
     * The locals start as null but only count when their mask bit is cleared. If a name appears
     * twice, the later value wins, because each case simply reassigns.
     */
    override fun fromJson(reader: JsonReader): UserRecipientModel {
        var allowPasswordChange: Boolean? = null
        var androidDeviceToken: Any? = null
        var companyName: Any? = null
        var country: Any? = null
        var createdAt: String? = null
        var deviceToken: String? = null
        var email: String? = null
        var firstName: Any? = null
        var id: Int? = null
        var image: Any? = null
        var isActivated: Boolean? = null
        var isAndroidNotificationEnabled: Boolean? = null
        var isEnable: Boolean? = null
        var isNotificationEnabled: Boolean? = null
        var isVerify: Boolean? = null
        var organizationId: Int? = null
        var organizationName: String? = null
        var organizationPlan: Any? = null
        var provider: String? = null
        var role: String? = null
        var uid: String? = null
        var updatedAt: String? = null
        var verificationCode: String? = null
        var verifiedAt: Any? = null
        // All 32 bits start set, and option i clears bit i, so after the loop a cleared bit marks
        // a name that was present, even with a JSON null value. For example, an object holding
        // only "email" and "id" leaves mask0 = -1 and 0xffffffbf and 0xfffffeff = 0xfffffebf.
        var mask0 = -1
        // beginObject fails on anything but an object, including a top-level JSON null. Wrapping
        // the adapter with nullSafe is the way to accept null.
        reader.beginObject()
        while (reader.hasNext()) {
            // With this options table, selectName can only return 0 to 23 or -1, which is why the
            // when needs no else.
            when (reader.selectName(options)) {
                0 -> {
                    allowPasswordChange = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    androidDeviceToken = anyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    companyName = anyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    country = anyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    createdAt = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    deviceToken = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    email = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    firstName = anyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    id = intAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    image = anyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    isActivated = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    isAndroidNotificationEnabled = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    isEnable = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    isNotificationEnabled = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    isVerify = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    organizationId = intAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    organizationName = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    organizationPlan = anyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    provider = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    role = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    uid = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    updatedAt = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    verificationCode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    verifiedAt = anyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                -1 -> {
                    // An unknown name is consumed together with its value, so the loop lands on
                    // the next name instead of on a leftover value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, leaving the reader just past this object for any enclosing
        // adapter.
        reader.endObject()
        // A set bit means the name was absent, so the model's default is kept
        return UserRecipientModel().apply {
            this.allowPasswordChange = if (mask0 and 0x1 != 0) this.allowPasswordChange else
                    allowPasswordChange
            this.androidDeviceToken = if (mask0 and 0x2 != 0) this.androidDeviceToken else
                    androidDeviceToken
            this.companyName = if (mask0 and 0x4 != 0) this.companyName else companyName
            this.country = if (mask0 and 0x8 != 0) this.country else country
            this.createdAt = if (mask0 and 0x10 != 0) this.createdAt else createdAt
            this.deviceToken = if (mask0 and 0x20 != 0) this.deviceToken else deviceToken
            this.email = if (mask0 and 0x40 != 0) this.email else email
            this.firstName = if (mask0 and 0x80 != 0) this.firstName else firstName
            this.id = if (mask0 and 0x100 != 0) this.id else id
            this.image = if (mask0 and 0x200 != 0) this.image else image
            this.isActivated = if (mask0 and 0x400 != 0) this.isActivated else isActivated
            this.isAndroidNotificationEnabled = if (mask0 and 0x800 != 0) this.isAndroidNotificationEnabled else
                    isAndroidNotificationEnabled
            this.isEnable = if (mask0 and 0x1000 != 0) this.isEnable else isEnable
            this.isNotificationEnabled = if (mask0 and 0x2000 != 0) this.isNotificationEnabled else isNotificationEnabled
            this.isVerify = if (mask0 and 0x4000 != 0) this.isVerify else isVerify
            this.organizationId = if (mask0 and 0x8000 != 0) this.organizationId else organizationId
            this.organizationName = if (mask0 and 0x10000 != 0) this.organizationName else organizationName
            this.organizationPlan = if (mask0 and 0x20000 != 0) this.organizationPlan else organizationPlan
            this.provider = if (mask0 and 0x40000 != 0) this.provider else provider
            this.role = if (mask0 and 0x80000 != 0) this.role else role
            this.uid = if (mask0 and 0x100000 != 0) this.uid else uid
            this.updatedAt = if (mask0 and 0x200000 != 0) this.updatedAt else updatedAt
            this.verificationCode = if (mask0 and 0x400000 != 0) this.verificationCode else verificationCode
            this.verifiedAt = if (mask0 and 0x800000 != 0) this.verifiedAt else verifiedAt
        }
    }

    /**
     * Throws instead of writing a bare null. All 24 names are written in option order whatever
     * their values, and JsonWriter's serializeNulls setting decides whether a null value and its
     * name appear.
     */
    override fun toJson(writer: JsonWriter, value: UserRecipientModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("allow_password_change")
        booleanAdapter.toJson(writer, value.allowPasswordChange)
        writer.name("android_device_token")
        anyAdapter.toJson(writer, value.androidDeviceToken)
        writer.name("company_name")
        anyAdapter.toJson(writer, value.companyName)
        writer.name("country")
        anyAdapter.toJson(writer, value.country)
        writer.name("created_at")
        stringAdapter.toJson(writer, value.createdAt)
        writer.name("device_token")
        anyAdapter.toJson(writer, value.deviceToken)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("first_name")
        anyAdapter.toJson(writer, value.firstName)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("image")
        anyAdapter.toJson(writer, value.image)
        writer.name("is_activated")
        booleanAdapter.toJson(writer, value.isActivated)
        writer.name("is_android_notification_enabled")
        booleanAdapter.toJson(writer, value.isAndroidNotificationEnabled)
        writer.name("is_enable")
        booleanAdapter.toJson(writer, value.isEnable)
        writer.name("is_notification_enabled")
        booleanAdapter.toJson(writer, value.isNotificationEnabled)
        writer.name("is_verify")
        booleanAdapter.toJson(writer, value.isVerify)
        writer.name("organization_id")
        intAdapter.toJson(writer, value.organizationId)
        writer.name("organization_name")
        stringAdapter.toJson(writer, value.organizationName)
        writer.name("organization_plan")
        anyAdapter.toJson(writer, value.organizationPlan)
        writer.name("provider")
        stringAdapter.toJson(writer, value.provider)
        writer.name("role")
        stringAdapter.toJson(writer, value.role)
        writer.name("uid")
        stringAdapter.toJson(writer, value.uid)
        writer.name("updated_at")
        stringAdapter.toJson(writer, value.updatedAt)
        writer.name("verification_code")
        stringAdapter.toJson(writer, value.verificationCode)
        writer.name("verified_at")
        anyAdapter.toJson(writer, value.verifiedAt)
        writer.endObject()
    }

    /**
     * A capacity of 40 is exactly the length of "GeneratedJsonAdapter(UserRecipientModel)": 21 +
     * 18 + 1 characters.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("UserRecipientModel").append(')')
    }
}
