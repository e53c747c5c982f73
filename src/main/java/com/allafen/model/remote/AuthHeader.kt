/*
 * Holds a session's client data, uid and access token and turns them into request header maps.
 * Each of the three getters builds a fresh HashMap on every read and puts an empty string in place
 * of any null field. They differ only in whether content-type is set and whether a
 * feedLoadingDateTime stamp from the current clock is added. The getters never read contentType or
 * response.
 */
package com.allafen.model.remote

import com.squareup.moshi.JsonClass

import java.util.Calendar
import java.util.HashMap

@JsonClass(generateAdapter = true)
data class AuthHeader(
    var clientData: String? = null,
    var uid: String? = null,
    var accessToken: String? = null,
    var contentType: String? = null,
    var response: String? = null
) {

    val headers: Map<String, String> get() {
        val headers: MutableMap<String, String> = HashMap()
        headers["content-type"] = "application/json; charset=utf-8"
        headers["access-token"] = accessToken ?: ""
        headers["client"] = clientData ?: ""
        headers["uid"] = uid ?: ""

        return headers
    }

    /**
     * Same as headers but without the content-type entry.
     */
    val headersWithoutContentType: Map<String, String> get() {
        val headers: MutableMap<String, String> = HashMap()
        headers["access-token"] = accessToken ?: ""
        headers["client"] = clientData ?: ""
        headers["uid"] = uid ?: ""

        return headers
    }

    val feedHeaders: Map<String, String> get() {
        val headers: MutableMap<String, String> = HashMap()
        headers["content-type"] = "application/json; charset=utf-8"
        headers["access-token"] = accessToken ?: ""
        headers["client"] = clientData ?: ""
        headers["uid"] = uid ?: ""
        // Uses Date.toString of the current moment in the default time zone, so two reads can
        // produce different maps.
        headers["feedLoadingDateTime"] = Calendar.getInstance().time.toString()

        return headers
    }

    companion object
}
