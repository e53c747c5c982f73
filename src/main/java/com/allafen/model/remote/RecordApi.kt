/*
 * Retrofit suspend endpoints that upload recorded audio as multipart POSTs. Each method takes the
 * caller's auth headers, its text fields as a map from part name to RequestBody, and the audio as
 * a ready-made MultipartBody.Part. Each returns an ApiResult holding either a generic success body
 * or the server's error messages. Two methods share the records path and differ only in the image
 * part.
 */
package com.allafen.model.remote

import com.allafen.model.remote.response.GenericSuccessResponse
import com.allafen.model.remote.response.ServerErrorMessages
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import unnamed.ApiResult

/** Uploads of recorded audio: comments, messages and podcasts. Paths are relative to the API base URL. */
interface RecordApi {

    @Multipart
    @POST("podcasts/{id}/listener_comment")
    suspend fun uploadAudioComment(
        @HeaderMap authHeaderParams: Map<String, String>,
        @Path("id") id: Long,
        @PartMap requestBodyParams: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part audioFile: MultipartBody.Part
    ): ApiResult<GenericSuccessResponse, ServerErrorMessages>

    /**
     * Same path as uploadPodcast plus an image part that cannot be null here; a recording without
     * a picture goes through uploadPodcast instead.
     */
    @Multipart
    @POST("records")
    suspend fun uploadAudioMessageWithImage(
        @HeaderMap authHeaderParams: Map<String, String>,
        @PartMap requestBodyParams: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part audioFile: MultipartBody.Part,
        @Part imageFile: MultipartBody.Part
    ): ApiResult<GenericSuccessResponse, ServerErrorMessages>

    @Multipart
    @POST("records")
    suspend fun uploadPodcast(
        @HeaderMap authHeaderParams: Map<String, String>,
        @PartMap requestBodyParams: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part audioFile: MultipartBody.Part
    ): ApiResult<GenericSuccessResponse, ServerErrorMessages>

    @Multipart
    @POST("podcasts")
    suspend fun uploadPodcastAdmin(
        @HeaderMap authHeaderParams: Map<String, String>,
        @PartMap requestBodyParams: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part audioFile: MultipartBody.Part,
        @Part imageFile: MultipartBody.Part?
    ): ApiResult<GenericSuccessResponse, ServerErrorMessages>
}
