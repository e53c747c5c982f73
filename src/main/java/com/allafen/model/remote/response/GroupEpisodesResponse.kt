/*
 * Holds a group's episode reply, where "data" may be absent or null; nonNullData always gives a
 * list, empty in that case.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.allafen.model.remote.EpisodeModel

@JsonClass(generateAdapter = true)
data class GroupEpisodesResponse(
    @Json(name = "data")
    val _data: List<EpisodeModel>? = null
) {

    @Transient
    val nonNullData : List<EpisodeModel> = _data.orEmpty()

    companion object
}
