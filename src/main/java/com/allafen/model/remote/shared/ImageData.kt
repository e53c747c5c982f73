/*
 * Moshi-mapped image record: an optional URL plus required thumbnail data read from the JSON key
 * "thumb".
 */
package com.allafen.model.remote.shared

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageData(
  val url: String? = null,
  @Json(name = "thumb")
  val thumbData: ImageThumbData
) {
  companion object
}
