/*
 * Keeps the current user's episode ratings in memory, keyed by episode id, and backed by a JSON
 * list in AppDataStoreHelper. setCurrentUserId must come first, because without a user, loading
 * and saving do nothing. Switching to a different user reloads the ratings. Each save rewrites the
 * full list, and getRating reads only memory.
 */
package com.allafen.util.data

import com.squareup.moshi.Moshi
import com.allafen.model.local.EpisodeRatingModel

object RatingsHelper {
    private val moshi: Moshi by lazy {
        MoshiHelper.moshi
    }

    private val ratingsByEpisode: MutableMap<Long, EpisodeRatingModel> = mutableMapOf()
    private var currentUserId: String? = null

    fun setCurrentUserId(userId: String) {
        if (userId != currentUserId) {
            currentUserId = userId
            loadRatings()
        }
    }

    fun loadRatings() {
        val userId = currentUserId ?: return
        // Cleared before fetching, so a user with nothing stored does not see the previous user's
        // ratings.
        ratingsByEpisode.clear()
        val payload = AppDataStoreHelper.getRatings(userId) ?: return
        // If two entries share an episodeId, the later one wins.
        EpisodeRatingModel.parseList(moshi = moshi, data = payload).forEach {
            ratingsByEpisode[it.episodeId] = it
        }
    }

    fun saveRating(rating: EpisodeRatingModel) {
        val userId = currentUserId ?: return
        // Ratings with episodeId -1 are neither cached nor stored.
        if (rating.episodeId == -1L) return
        ratingsByEpisode[rating.episodeId] = rating
        val json = EpisodeRatingModel.toJson(moshi = moshi, ratings = ratingsByEpisode.values.toList())
        AppDataStoreHelper.setRatings(userId, json)
    }

    fun getRating(episodeId: Long): EpisodeRatingModel? {
        return ratingsByEpisode[episodeId]
    }
}
