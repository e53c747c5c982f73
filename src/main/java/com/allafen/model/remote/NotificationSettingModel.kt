/*
 * Holds a device's notification settings as JSON-mapped mutable properties, each nullable and null
 * by default, so callers can change them after parsing.
 */
package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationSettingModel(
    @Json(name = "android_alert_enable") var androidAlertEnable: Boolean? = null,
    @Json(name = "android_device_token") var androidDeviceToken: String? = null,
    @Json(name = "notification_enabled") var notificationEnabled: Boolean? = null,
    @Json(name = "device_udid") var deviceUdid: String? = null
) {
    companion object
}
