/*
 * A request body carrying an email and a verification code. Gson uses the @SerializedName names,
 * while Moshi's generated adapter has no @Json names and so uses the property names.
 */
package com.allafen.model.remote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerificationCodeRequestParams(
    @SerializedName("email")
    @Expose
    val email: String? = null,

    @SerializedName("verification_code")
    @Expose
    val verificationCode: String? = null
) {
    companion object
}
