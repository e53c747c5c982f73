/*
 * Wraps a groups reply. The "data" list is exposed as never null, and successFlag is true only
 * when "success" reads "true" in any case; it is false when "success" is absent or has any other
 * text.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.allafen.model.remote.GroupModel

@JsonClass(generateAdapter = true)
data class GroupsResponse(
    @Json(name = "success")
    val _success: String? = null,
    @Json(name = "data")
    val _data: List<GroupModel>? = null
) {

    @Transient
    val nonNullData : List<GroupModel> = _data.orEmpty()

    @Transient
    val successFlag : Boolean = _success?.toBoolean() ?: false

    companion object
}
