/*
 * Describes a group read from JSON, with non-null defaults for id, user id, name and the three
 * counters, and nullable image and subscription text. Derived getters turn the raw image and
 * subscription fields into a URL string and a Boolean. The companion parses and writes lists of
 * groups through a Moshi list adapter.
 */
package com.allafen.model.remote

import com.squareup.moshi.Moshi
import com.allafen.model.remote.shared.ImageData
import java.lang.reflect.ParameterizedType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Types

@JsonClass(generateAdapter = true)
data class GroupModel(
    @Json(name = "id")              val id: Long = -1,
    @Json(name = "group_name")      val name: String = "",
    @Json(name = "group_image")     val _image: ImageData? = null,
    @Json(name = "user_id")         val userId: Long = -1,
    @Json(name = "is_subscribe")    val _is_subscribe: String? = null,
    @Json(name = "played_count")    val played_count: Int = 0,
    @Json(name = "completed_count") val completed_count: Int = 0,
    @Json(name = "total_episodes")  val total_episodes: Int = 0
) {
    /**
     * Yields an empty string when the image, its thumb data or its URL is null.
     */
    val imageUrl: String get() = _image?.thumbData?.url.orEmpty()

    /**
     * True only for the text "true" in any letter case; "1", "yes", a missing field or a null
     * field all give false.
     */
    val isSubscribed: Boolean get() = _is_subscribe?.toBoolean() ?: false

    companion object {
        val listType: ParameterizedType =
            Types.newParameterizedType(MutableList::class.java, GroupModel::class.java)

        /**
         * A JSON literal null gives an empty list rather than null.
         */
        fun parseGroups(moshi: Moshi, jsonStr: String): List<GroupModel> =
            (moshi.adapter<List<GroupModel>>(listType).fromJson(jsonStr) ?: emptyList())

        /**
         * Builds a new default Moshi on every call.
         */
        fun listFromJson(jsonStr: String): List<GroupModel> =
            parseGroups(Moshi.Builder().build(), jsonStr)

        fun encodeGroups(moshi: Moshi, list: List<GroupModel>?): String =
            moshi.adapter<List<GroupModel>>(listType).toJson(list)

        fun listToJson(list: List<GroupModel>?): String =
            encodeGroups(Moshi.Builder().build(), list)
    }
}
