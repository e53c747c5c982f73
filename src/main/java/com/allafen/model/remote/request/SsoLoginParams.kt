/*
 * Request body with a single key string that defaults to "SSO login" when omitted.
 */
package com.allafen.model.remote.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SsoLoginParams(
    @Json(name = "key") val key: String = "SSO login"
) {
  companion object
}
