package com.allafen.model.remote.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The object is meant for error messages listed as array
 *
 */
@JsonClass(generateAdapter = true)
public data class ServerErrorMessages(
  @Json(name = "errors")
  public val errors: List<String>? = emptyList(),
) {
  override fun toString(): String = "ServerErrorMessages(errors=$errors)"

  public companion object
}
