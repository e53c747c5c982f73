package com.allafen.model.local

import com.squareup.moshi.Moshi
import java.lang.reflect.ParameterizedType
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Types as TypeUtils

@JsonClass(generateAdapter = true)
data class EpisodeRatingModel(
    val episodeId: Long,
    val rating: Int,
    val message: String
) {
    companion object {

        /**
         * Built once so both helpers look up the same List<EpisodeRatingModel> adapter.
         */
        private val listType: ParameterizedType = TypeUtils.newParameterizedType(
            List::class.java,
            EpisodeRatingModel::class.java
        )

        fun parseEpisodeRatings(
            moshi: Moshi,
            jsonStr: String
        ): List<EpisodeRatingModel> {

            // A JSON null literal gives an empty list; malformed input still throws from Moshi.
            return moshi.adapter<List<EpisodeRatingModel>>(listType).fromJson(jsonStr) ?: emptyList()
        }

        fun toJsonString(
            moshi: Moshi,
            list: List<EpisodeRatingModel>?
        ): String {

            return moshi.adapter<List<EpisodeRatingModel>>(listType).toJson(list)
        }
    }
}
