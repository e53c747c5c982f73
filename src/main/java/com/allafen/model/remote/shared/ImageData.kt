package com.allafen.model.remote.shared

import unnamed.Json
import unnamed.JsonClass

/**
 * thumbData has no default, so "thumb" must be present in JSON.
 */
@JsonClass(generateAdapter = true)
data class ImageData(
  val url: String? = null,
  @Json(name = "thumb")
  val thumbData: ImageThumbData
) {
  companion object
}
