/*
 * Holds a required audio URL whose JSON key is the property name url.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AudioData(
    val url: String
) {
    companion object
}
