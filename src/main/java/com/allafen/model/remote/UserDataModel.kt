/*
 * Holds one user record read from JSON, with snake_case keys mapped onto properties and a default
 * on every property so a record can be built even when keys are absent. The helper members work
 * only from the decoded fields: they derive admin status from role and groupAdmins, premium status
 * from organization_id, and a one-letter avatar.
 */
package com.allafen.model.remote

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated Moshi adapter reads and writes these exact key names. organizationName also
 * carries a Gson name, so either library maps it to "organization_name".
 */
@JsonClass(generateAdapter = true)
data class UserDataModel(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "uid") val uid: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "first_name") val first_name: String? = null,
    @Json(name = "image") val image: String? = null,
    @Json(name = "country") val country: String? = null,
    @Json(name = "role") val role: String? = null,
    @Json(name = "allow_password_change") val allow_password_change: Boolean? = null,
    @Json(name = "is_enable") val is_enable: Boolean? = null,
    @Json(name = "is_activated") val is_activated: Boolean? = null,
    @Json(name = "is_verify") val is_verify: Boolean? = null,
    @Json(name = "verification_code") val verification_code: Int? = null,
    @Json(name = "verified_at") val verified_at: String? = null,
    @Json(name = "is_notification_enabled") val is_notification_enabled: Boolean? = null,
    @Json(name = "is_android_notification_enabled") val is_android_notification_enabled: Boolean? = null,
    @Json(name = "company_name") val company_name: String? = null,
    @Json(name = "organization_id") val organization_id: Int = 0,
    @Json(name = "organization_plan") val organization_plan: String? = null,
    @Json(name = "organization_name") @SerializedName("organization_name") val organizationName: String? = null,
    @Json(name = "android_device_token") val android_device_token: String? = null,
    @Json(name = "device_token") val device_token: String? = null,
    @Json(name = "group_admins") val groupAdmins: List<UserGroupAdminModel>? = null

){
    companion object{
        /**
         * Pairs each constant with the raw role string found in JSON. Only SUPER_ADMIN's value is
         * compared, in isSuperAdmin.
         */
        enum class ROLES(val value: String) {
            SUPER_ADMIN("provider"),
            LISTENER("user")
        }
        /**
         * isPremiumOrganization checks against this fixed list. An organization_id that is not
         * listed, including the default 0, is not premium.
         */
        val premiumOrganizationIds = listOf(3558, 3824)
    }
    fun isPremiumOrganization() = premiumOrganizationIds.contains(organization_id)
    // Uses the first character of first_name, falling back to email, then "?" when both are null or empty.
    val avatarInitial get() = first_name?.firstOrNull()?.toString() ?: email?.firstOrNull()?.toString() ?: "?"
    // True when either check passes. For example, role "user" with one groupAdmins entry gives
    // true, and role "provider" with a null list also gives true.
    fun isAdmin() = isSuperAdmin || hasGroupAdmins
    // A null list and an empty list both count as having no group admins.
    val hasGroupAdmins get() = !groupAdmins.isNullOrEmpty()
    val isSuperAdmin get() = role == ROLES.SUPER_ADMIN.value
}
