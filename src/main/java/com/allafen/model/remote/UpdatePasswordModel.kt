/*
 * Holds an email, a verification code and a new password with its confirmation. Every field is
 * nullable, mutable and defaults to null, and the class carries Gson and Moshi annotations and is
 * Serializable.
 */
package com.allafen.model.remote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class UpdatePasswordModel(
    @Expose
    @SerializedName("email")
    var email: String? = null,
    @Expose
    @SerializedName("verification_code")
    var verification_code: String? = null,
    @Expose
    @SerializedName("password")
    var password: String? = null,
    @Expose
    @SerializedName("password_confirmation")
    var password_confirmation: String? = null
) : Serializable {
    companion object
}
