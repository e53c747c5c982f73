/*
 * Holds an email and a user id. isEnabled is transient and outside the constructor, so the JSON
 * adapter skips it.
 */
package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSearchModel(

    @Json(name = "email")
    var email: String? = null,

    @Json(name = "user_id")
    var userId: String? = null

) {
    @Transient
    var isEnabled: Boolean = false

    companion object
}
