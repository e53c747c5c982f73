/*
 * Holds a recipient user record decoded from JSON. Every property is a nullable var that starts at
 * null, so any key may be missing or null.
 */
package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(
  generateAdapter = true,
)
/**
 * With no constructor parameters, the generated adapter sets each property after creating the
 * object.
 */
class UserRecipientModel {
  @Json(name = "id")
  var id: Int? = null
  @Json(name = "uid")
  var uid: String? = null
  @Json(name = "email")
  var email: String? = null
  @Json(name = "is_activated")
  var isActivated: Boolean? = null
  @Json(name = "created_at")
  var createdAt: String? = null
  @Json(name = "organization_name")
  var organizationName: String? = null
  @Json(name = "device_token")
  var deviceToken: String? = null
  @Json(name = "first_name")
  var firstName: Any? = null
  @Json(name = "company_name")
  var companyName: Any? = null
  @Json(name = "organization_id")
  var organizationId: Int? = null
  @Json(name = "country")
  var country: Any? = null
  @Json(name = "is_verify")
  var isVerify: Boolean? = null
  @Json(name = "image")
  var image: Any? = null
  @Json(name = "is_enable")
  var isEnable: Boolean? = null
  @Json(name = "provider")
  var provider: String? = null
  @Json(name = "role")
  var role: String? = null
  @Json(name = "organization_plan")
  var organizationPlan: Any? = null
  @Json(name = "updated_at")
  var updatedAt: String? = null
  @Json(name = "is_android_notification_enabled")
  var isAndroidNotificationEnabled: Boolean? = null
  @Json(name = "is_notification_enabled")
  var isNotificationEnabled: Boolean? = null
  @Json(name = "android_device_token")
  var androidDeviceToken: Any? = null
  @Json(name = "allow_password_change")
  var allowPasswordChange: Boolean? = null
  @Json(name = "verified_at")
  var verifiedAt: Any? = null
  @Json(name = "verification_code")
  var verificationCode: String? = null

  /**
   * The empty companion object lets companion extension functions be declared for this class in
   * other files.
   */
  companion object
}
