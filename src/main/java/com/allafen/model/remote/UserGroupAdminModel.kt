/*
 * Holds four Long IDs mapped to snake_case JSON keys, and each one falls back to 0 when its key is
 * missing; Moshi generates the adapter.
 */
package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(
  generateAdapter = true,
)
data class UserGroupAdminModel(
  @Json(name = "id")
  val id: Long = 0L,
  @Json(name = "user_id")
  val userId: Long = 0L,
  @Json(name = "organization_group_id")
  val organizationGroupId: Long = 0L,
  @Json(name = "organization_id")
  val organizationId: Long = 0L,
)
