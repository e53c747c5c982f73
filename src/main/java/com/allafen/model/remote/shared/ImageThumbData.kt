/*
 * Moshi-mapped thumbnail record holding a single optional URL.
 */
package com.allafen.model.remote.shared

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageThumbData(
  val url: String? = null
) {
  companion object
}
