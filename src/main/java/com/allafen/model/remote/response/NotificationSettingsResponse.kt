/*
 * Holds the parsed notification-settings reply and derives a success flag from the string success
 * field when the object is built.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.allafen.model.remote.NotificationSettingModel

/**
 * Response object holding the notification settings
 */
@JsonClass(generateAdapter = true)
public data class NotificationSettingsResponse(
  @Json(name = "success")
  public val success: String? = null,

  @Json(name = "data")
  public val data: NotificationSettingModel? = null,
) {
  @Transient
  public val cachedData: NotificationSettingModel? = data

  /**
   * toBoolean is true only for "true" in any letter case, so "TRUE" gives true, while "1" or "yes"
   * give false.
   */
  @Transient
  public val isSuccess: Boolean = success != null && success.toBoolean()

  override fun toString(): String = "NotificationSettingsResponse(_success=$success, _data=$data)"

  public companion object
}
