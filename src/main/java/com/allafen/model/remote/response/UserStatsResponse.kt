/*
 * Response with a string success value and a UserStatsModel list; either one is null when its key
 * is absent from the JSON.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.allafen.model.remote.UserStatsModel

@JsonClass(generateAdapter = true)
data class UserStatsResponse(
  @Json(name = "success")
  val success: String? = null,
  @Json(name = "data")
  val data: List<UserStatsModel>? = null,
) {
  companion object
}
