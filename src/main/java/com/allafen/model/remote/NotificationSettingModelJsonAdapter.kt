/*
 * Converts NotificationSettingModel to and from a JSON object with four snake_case keys, reading
 * booleans and strings through adapters taken from the Moshi instance. fromJson stores each
 * recognised key in a local, clears one mask bit per key seen and skips unknown keys. It then
 * calls the four-argument constructor if every key appeared, or else a constructor found by
 * reflection that takes the mask so that absent parameters get their defaults. toJson writes all
 * four keys in a fixed order. The reflective constructor is looked up once and kept for later
 * calls.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class NotificationSettingModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationSettingModel>() {
    /**
     * Key order here fixes the indexes that selectName returns in fromJson, so any reordering must
     * be matched in the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("android_alert_enable",
            "android_device_token", "notification_enabled", "device_udid")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "androidAlertEnable")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "androidDeviceToken")

    @Volatile
    private var constructorRef: Constructor<NotificationSettingModel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(NotificationSettingModel)"

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): NotificationSettingModel {
        var androidAlertEnable: Boolean? = null
        var androidDeviceToken: String? = null
        var notificationEnabled: Boolean? = null
        var deviceUdid: String? = null
        // All 32 bits start set; branches 0 to 3 clear bits 1, 2, 4 and 8 for the keys seen, so a
        // bit still set means that key was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    androidAlertEnable = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    androidDeviceToken = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    notificationEnabled = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    deviceUdid = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with only android_alert_enable and device_udid present, bits 1 and 8 are
        // cleared from -1, giving 0xfffffff6. That fails this test, so the mask path runs with
        // bits 2 and 4 still set.
        return if (mask0 == 0xfffffff0.toInt()) {
            NotificationSettingModel(
                androidAlertEnable,
                androidDeviceToken,
                notificationEnabled,
                deviceUdid
            )
        } else {
            val localConstructor: Constructor<NotificationSettingModel> =
                this.constructorRef ?:
                NotificationSettingModel::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                String::class.java, Boolean::class.javaObjectType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(
                androidAlertEnable,
                androidDeviceToken,
                notificationEnabled,
                deviceUdid,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: NotificationSettingModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("android_alert_enable")
        booleanAdapter.toJson(writer, value.androidAlertEnable)
        writer.name("android_device_token")
        stringAdapter.toJson(writer, value.androidDeviceToken)
        writer.name("notification_enabled")
        booleanAdapter.toJson(writer, value.notificationEnabled)
        writer.name("device_udid")
        stringAdapter.toJson(writer, value.deviceUdid)
        writer.endObject()
    }
}
