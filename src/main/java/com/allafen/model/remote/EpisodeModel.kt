/*
 * Models one episode as delivered in JSON, with getters that turn optional nested or nullable
 * fields into ready values such as an audio URL, a duration in milliseconds and tag lists. The
 * companion converts whole lists to and from JSON through Moshi, which uses
 * EpisodeModelJsonAdapter for each element. The duration getter reads AppDataStoreHelper on every
 * access, so its result can change while the object stays the same.
 */
package com.allafen.model.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.allafen.model.remote.shared.ImageData
import com.allafen.util.data.AppDataStoreHelper
import java.lang.reflect.ParameterizedType

@JsonClass(generateAdapter = true)
data class EpisodeModel(
    @Json(name = "id")
    val id: Long = -1,
    @Json(name = "name")
    val name: String = "",
    @Json(name = "description")
    val description: String = "",
    @Json(name = "duration_in_seconds")
    val durationInSeconds: Long = -1,
    @Json(name = "image")
    val _image: ImageData? = null,
    @Json(name = "audio")
    val _audio: AudioData? = null,
    @Json(name = "comments_count")
    val commentsCount: Int = 0,
    @Json(name = "completion_status")
    val _completionStatus: String? = null,
    @Json(name = "tag_users_email")
    val taggedUserEmails: String? = null,
    @Json(name = "tag_users")
    val taggedUsers: List<Long>? = null,
    @Json(name = "created_at")
    val createdAt: String? = null,
    @Json(name = "published_on")
    val publishedOn: String? = null,
    @Json(name = "expired_on")
    val expiresOn: String? = null,
    @Json(name = "public_url")
    val publicUrl: String? = null,
    @Json(name = "user_id")
    val userId: Long? = -1,
    @Json(name = "organization_id")
    val organizationId: Long? = -1,
    @Json(name = "organization_group_id")
    val organizationGroupId: Long? = -1,
    @Json(name = "organization")
    val organization: OrganizationData? = null,
    var durationOverrideInMs: Long = -1
) {
    val audioUrl: String get() = _audio?.url.orEmpty()
    
    /**
     * A missing or null completion_status reads as "not_played".
     */
    val completionStatusOrDefault: String get() = _completionStatus ?: "not_played"
    
    // Uses the override first, then the stored duration, then the declared length.
    val durationInMs: Long get() = durationOverrideInMs.takeIf { it > 0L }
        ?: AppDataStoreHelper.getDuration(id)
            .takeIf { it != 0L }
        ?: (durationInSeconds * 1000)
    
    val imageUrl: String get() = _image?.thumbData?.url.orEmpty()
    
    val organizationName: String get() = organization?.organizationName.orEmpty()
    
    /**
     * Ids become strings, so [12, 7] gives ["12", "7"].
     */
    val taggedUserIds: List<String> get() = taggedUsers?.map { it.toString() } ?: emptyList()
    
    /**
     * The empty check makes "" yield an empty list instead of [""]. Parts are not trimmed, so
     * "a@x, b@y" gives "a@x" and " b@y".
     */
    fun getTaggedUserEmailList(): List<String> = taggedUserEmails?.takeIf { it.isNotEmpty() }?.split(",") ?: emptyList()
    
    fun hasTags(): Boolean = taggedUserIds.isNotEmpty() || getTaggedUserEmailList().isNotEmpty()
    
    companion object {
        // Built once and shared by all four list helpers, so each one asks Moshi for the same
        // List<EpisodeModel> type.
        private val LIST_TYPE: ParameterizedType = Types.newParameterizedType(List::class.java, EpisodeModel::class.java)
        
        // A JSON literal null yields an empty list instead of null.
        fun listFromJsonWith(moshi: Moshi, jsonStr: String): List<EpisodeModel> {
            return moshi.adapter<List<EpisodeModel>>(LIST_TYPE).fromJson(jsonStr) ?: emptyList()
        }
        
        // Builds a new Moshi with no extra factories on every call.
        fun listFromJson(jsonStr: String): List<EpisodeModel> {
            return listFromJsonWith(Moshi.Builder().build(), jsonStr)
        }
        
        fun listToJsonWith(moshi: Moshi, episodes: List<EpisodeModel>?): String {
            return moshi.adapter<List<EpisodeModel>>(LIST_TYPE).toJson(episodes)
        }
        
        fun listToJson(episodes: List<EpisodeModel>?): String {
            return listToJsonWith(Moshi.Builder().build(), episodes)
        }
    }
}
