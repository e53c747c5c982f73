/*
 * Response carrying an optional success flag, a message and a list of error strings; each field is
 * null when its key is missing.
 */
package com.allafen.model.remote.response.testing

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MalformedGenericSuccessResponse(
  @Json(name = "success")
  val success: Boolean? = null,
  @Json(name = "message")
  val message: String? = null,
  @Json(name = "errors")
  val errors: List<String>? = null,
) {
  companion object
}
