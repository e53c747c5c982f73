package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSearchModel(

    @Json(name = "email")
    var email: String? = null,

    @Json(name = "user_id")
    var user_id: String? = null

) {
    /**
     * It sits outside the constructor, so equals, copy and JSON ignore it.
     */
    @Transient
    var enabled: Boolean = false

    companion object
}
