/*
 * Wraps each episode comment and feedback call of the API in a one-shot Flow, so callers collect a
 * result instead of calling the API directly. Every method forwards the headers of the given
 * AuthHeader plus its ids or params, and emits the single ApiResult the API returns, carrying
 * either a success body or ServerErrorMessages. The repo holds no state besides the API, so calls
 * can come in any order.
 */
package com.allafen.repo

import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.CommentModel
import com.allafen.model.remote.request.EpisodeFeedbackRequestParams
import com.allafen.model.remote.request.PostEpisodeCommentReplyRequestParams
import com.allafen.model.remote.request.PostEpisodeCommentRequestParams
import com.allafen.model.remote.response.GenericAlternateSuccessResponse
import com.allafen.model.remote.response.GenericSuccessResponse
import com.allafen.model.remote.response.ServerErrorMessages
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.ApiResult
import unnamed.EpisodeCommentsApi

class EpisodeCommentsRepo(
    private val api: EpisodeCommentsApi
){

    /**
     * The flow is cold: the delete request is sent only when collected, and again on every new
     * collection, so collect once per intended delete.
     */
    fun deleteComment(
        authHeader: AuthHeader,
        commentId: Long
    ): Flow<ApiResult<GenericSuccessResponse, ServerErrorMessages>> = flow {
        emit(api.deleteComment(authHeader.headers, commentId))
    }

    fun deleteCommentReply(
        authHeader: AuthHeader,
        commentReplyId: Long
    ): Flow<ApiResult<GenericSuccessResponse, ServerErrorMessages>> = flow {
        emit(api.deleteCommentReply(authHeader.headers, commentReplyId))
    }

    fun fetchCommentList(
        authHeader: AuthHeader,
        episodeId: Long
    ): Flow<ApiResult<List<CommentModel>, ServerErrorMessages>> = flow {
        emit(api.fetchCommentList(authHeader.headers, episodeId))
    }

    fun postComment(
        authHeader: AuthHeader,
        episodeId: Long,
        params: PostEpisodeCommentRequestParams
    ): Flow<ApiResult<GenericAlternateSuccessResponse, ServerErrorMessages>> = flow {
        emit(api.postComment(authHeader.headers, episodeId, params))
    }

    fun postCommentReply(
        authHeader: AuthHeader,
        episodeId: Long,
        params: PostEpisodeCommentReplyRequestParams
    ): Flow<ApiResult<GenericAlternateSuccessResponse, ServerErrorMessages>> = flow {
        emit(api.postCommentReply(authHeader.headers, episodeId, params))
    }

    fun submitEpisodeFeedback(
        authHeader: AuthHeader,
        episodeId: Long,
        rating: Int,
        message: String
    ): Flow<ApiResult<GenericSuccessResponse, ServerErrorMessages>> = flow {
        // The rating travels as a string, so a rating of 4 becomes "4"; no range check is made
        // here, and message goes unchanged into the comment field.
        val requestParams = EpisodeFeedbackRequestParams(
            rating = rating.toString(),
            comment = message
        )
        emit(api.submitEpisodeFeedback(authHeader.headers, episodeId, requestParams))
    }

}
