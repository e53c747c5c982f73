/*
 * Holds the rating and feedback state for one episode: initEpisode sets the episode id, the stored
 * rating and the star count, and must run before submitFeedback, because episodeId stays -1 until
 * then. submitFeedback saves the rating locally when it has changed, sends it through the repo,
 * and sets a LiveData to true on success. Star counts reach observers through a LiveData that the
 * ratingStars setter keeps in step.
 */
package com.allafen.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allafen.model.local.EpisodeRatingModel
import com.allafen.model.remote.AuthHeader
import com.allafen.repo.EpisodeCommentsRepo
import com.allafen.util.data.RatingsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiResult
import com.allafen.viewmodel.BaseViewModel
import unnamed.StateLiveData

class EpisodeFeedbackViewModel(application: Application, private val repo: EpisodeCommentsRepo) : BaseViewModel(application) {
    private var currentRating: EpisodeRatingModel? = null
    /**
     * The initializer writes the backing field directly, and every later assignment also pushes
     * the value to ratingStarsState.
     */
    private var ratingStars = 0
        set(value) {
            field = value
            ratingStarsState.value = value
        }
    private var episodeId: Long = -1

    private val ratingStarsState: MutableLiveData<Int> = MutableLiveData(0)
    val ratingStarsLiveData: LiveData<Int> = ratingStarsState

    private val feedbackSentState: StateLiveData<Boolean> = StateLiveData(false)
    val feedbackSentLiveData: LiveData<Boolean> = feedbackSentState

    fun initEpisode(episodeId: Long, ratingStars: Int) {
        this.episodeId = episodeId
        this.currentRating = RatingsHelper.getRating(episodeId)
        this.ratingStars = ratingStars
    }

    /**
     * With no stored rating, currentRating?.rating is null, so any nonzero rating is saved; with 4
     * and "ok" stored, 4 and "ok" is skipped but 4 and "good" is saved.
     */
    fun saveRatingIfChanged(ratingModel: EpisodeRatingModel) {
        //no rating given or nothing changed
        if (ratingModel.rating == 0 || (ratingModel.rating == currentRating?.rating && ratingModel.message == currentRating?.message))
            return

        RatingsHelper.saveRating(ratingModel)
        currentRating = ratingModel
    }

    fun submitFeedback(authHeader: AuthHeader,  rating: Float, message: String) {
        resetState()
        viewModelScope.launch {
            loadingState.value = true
            withContext(Dispatchers.Default) {
                // The local save happens before the remote call, so it is kept even when the
                // submission fails; rating.toInt() truncates, so 3.7 is stored as 3.
                saveRatingIfChanged(EpisodeRatingModel(
                        episodeId,
                        rating.toInt(),
                        message))
                val result = repo.submitEpisodeFeedback(
                        authHeader,
                        episodeId,
                        rating.toInt(),
                        message
                ).await()
                withContext(Dispatchers.Main) {
                    loadingState.value = false
                    // A result other than Success only clears the loading flag.
                    when (result) {
                        is ApiResult.Success -> {
                            feedbackSentState.value = true
                        }
                    }
                }
            }
        }
    }

    fun setRatingStars(rating: Float) {
        this.ratingStars = rating.toInt()
    }
}
