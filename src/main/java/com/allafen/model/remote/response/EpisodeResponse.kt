/*
 * Wrapper whose data key holds an optional EpisodeModel, mirrored into a transient data property
 * that the adapter does not write.
 */
package com.allafen.model.remote.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.allafen.model.remote.EpisodeModel

@JsonClass(generateAdapter = true)
data class EpisodeResponse(
    @Json(name = "data") val _data: EpisodeModel? = null
){
    @Transient
    val data: EpisodeModel? = _data

    companion object
}
