/*
 * Wraps the recent-recipients reply with a derived isSuccess flag. The flag is true only for a
 * success string equal to "true" ignoring case; null or any other string gives false.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.allafen.model.remote.UserRecipientModel

/**
 * The class is called RecentRecipientResponse response object
 */
@JsonClass(generateAdapter = true)
public data class RecentRecipientResponse(
  @Json(name = "success")
  public val success: String? = null,

  @Json(name = "data")
  public val data: List<UserRecipientModel>? = null,
) {
  @Transient
  public val isSuccess: Boolean = success != null && success.toBoolean()

  override fun toString(): String = "RecentRecipientResponse(_success=$success, data=$data)"

  public companion object
}
