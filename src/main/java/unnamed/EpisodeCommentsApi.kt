/*
 * Declares Retrofit suspend calls that delete comments and replies, list an episode's comments,
 * post comments and replies, and send feedback. Each call takes the caller's header map. Each
 * returns ApiResult typed with its success body and ServerErrorMessages.
 */
package unnamed

import com.allafen.model.remote.CommentModel
import com.allafen.model.remote.request.EpisodeFeedbackRequestParams
import com.allafen.model.remote.request.PostEpisodeCommentReplyRequestParams
import com.allafen.model.remote.request.PostEpisodeCommentRequestParams
import com.allafen.model.remote.response.GenericAlternateSuccessResponse
import com.allafen.model.remote.response.GenericSuccessResponse
import com.allafen.model.remote.response.ServerErrorMessages
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

/** An episode's comments and replies, and feedback on it. Paths are relative to the API base URL. */
interface EpisodeCommentsApi {

    /**
     * The id is the comment's own id, not the episode's.
     */
    @DELETE("listener_comments/{id}")
    suspend fun deleteComment(@HeaderMap headers: Map<String, String>, @Path("id") id: Long): ApiResult<GenericSuccessResponse, ServerErrorMessages>

    /**
     * Replies are deleted under their own path by the reply's id.
     */
    @DELETE("comment_replies/{id}")
    suspend fun deleteCommentReply(@HeaderMap headers: Map<String, String>, @Path("id") id: Long): ApiResult<GenericSuccessResponse, ServerErrorMessages>

    /**
     * The result is the list that CommentAdapter.setComments flattens with each comment's replies.
     */
    @GET("podcasts/{id}/podcast_listener_comment")
    suspend fun fetchCommentList(@HeaderMap headers: Map<String, String>, @Path("id") episodeId: Long): ApiResult<List<CommentModel>, ServerErrorMessages>

    /**
     * This has the same method and path as postCommentReply, so only the body type tells a comment
     * from a reply.
     */
    @POST("podcasts/{id}/listener_comment")
    suspend fun postComment(
        @HeaderMap headers: Map<String, String>,
        @Path("id") episodeId: Long,
        @Body params: PostEpisodeCommentRequestParams
    ): ApiResult<GenericAlternateSuccessResponse, ServerErrorMessages>

    /**
     * This sends PostEpisodeCommentReplyRequestParams to the comment path used by postComment.
     */
    @POST("podcasts/{id}/listener_comment")
    suspend fun postCommentReply(
        @HeaderMap headers: Map<String, String>,
        @Path("id") episodeId: Long,
        @Body params: PostEpisodeCommentReplyRequestParams
    ): ApiResult<GenericAlternateSuccessResponse, ServerErrorMessages>

    /**
     * This posts feedback under the episode's id, and its success body is GenericSuccessResponse.
     */
    @POST("podcasts/{id}/feedback_user")
    suspend fun submitEpisodeFeedback(
        @HeaderMap headers: Map<String, String>,
        @Path("id") episodeId: Long,
        @Body params: EpisodeFeedbackRequestParams
    ): ApiResult<GenericSuccessResponse, ServerErrorMessages>
}
