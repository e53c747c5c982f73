/*
 * Describes one episode rating and converts whole lists of them to and from JSON text through a
 * Moshi instance supplied by the caller. The List type is built once and shared by both
 * directions.
 */
package com.allafen.model.local

import com.squareup.moshi.Moshi
import java.lang.reflect.ParameterizedType
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Types

@JsonClass(generateAdapter = true)
data class EpisodeRatingModel(
    val episodeId: Long,
    val rating: Int,
    val message: String
) {
    companion object {

        private val listType: ParameterizedType = Types.newParameterizedType(
            List::class.java,
            EpisodeRatingModel::class.java
        )

        fun parseList(
            moshi: Moshi,
            data: String
        ): List<EpisodeRatingModel> {

            // A JSON literal null yields an empty list rather than null.
            return moshi.adapter<List<EpisodeRatingModel>>(listType).fromJson(data) ?: emptyList()
        }

        fun toJson(
            moshi: Moshi,
            ratings: List<EpisodeRatingModel>?
        ): String {

            return moshi.adapter<List<EpisodeRatingModel>>(listType).toJson(ratings)
        }
    }
}
