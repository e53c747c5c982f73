/*
 * Holds the user-recipients reply. Unlike the other response classes here, success is a nullable
 * Boolean rather than a string, and no derived success flag is computed.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.allafen.model.remote.UserRecipientModel

/**
 * The class is called UserRecipientResponse response object
 */
@JsonClass(generateAdapter = true)
public data class UserRecipientResponse(
  @Json(name = "success")
  public val success: Boolean? = null,
  @Json(name = "data")
  public val data: List<UserRecipientModel>? = null,
) {
  override fun toString(): String = "UserRecipientResponse(success=$success, data=$data)"

  public companion object
}
