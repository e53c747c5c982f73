/*
 * Holds an organization's id, name and optional image, with a Moshi adapter requested for it.
 */
package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.allafen.model.remote.shared.ImageData

@JsonClass(generateAdapter = true)
data class OrganizationData(
    val id: Long,
    @Json(name = "organization_name")
    val organizationName: String,
    val image: ImageData? = null
){
    companion object
}
