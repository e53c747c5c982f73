/*
 * Response of an email check whose flags arrive as strings and are exposed as nullable Booleans.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckEmailResponse(
    @Json(name = "success") val _success: String? = null,
    @Json(name = "is_verify") val _isVerify: String? = null,
    @Json(name = "padding_verification") val _paddingVerification: String? = null,
    @Json(name = "is_sso_user") val _isSsoUser: String? = null,
    @Json(name = "message") val message: String? = null
){
    // Boolean views of the raw string flags; null when the flag is missing or blank.
    @Transient
    val success: Boolean? = if(_success.isNullOrBlank()) null else _success.toBoolean()

    /**
     * toBoolean yields true only for true in any letter case, so a value such as yes or 1 becomes
     * false rather than null.
     */
    @Transient
    val isVerify: Boolean? = if(_isVerify.isNullOrBlank()) null else _isVerify.toBoolean()

    @Transient
    val paddingVerification: Boolean? =
        if(_paddingVerification.isNullOrBlank()) null else _paddingVerification.toBoolean()

    /**
     * The adapter never writes these derived values; toJson emits only the raw string fields.
     */
    @Transient
    val isSsoUser: Boolean? = if(_isSsoUser.isNullOrBlank()) null else _isSsoUser.toBoolean()

    companion object
}
