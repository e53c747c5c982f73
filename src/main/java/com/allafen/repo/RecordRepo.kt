/*
 * Sends recorded audio to the server as multipart uploads through RecordApi. Each method returns a
 * cold Flow that makes one request on collection and emits its ApiResult. Callers build the text
 * fields as a map of RequestBody parts, and the audio (plus an optional image) as MultipartBody
 * parts. The repo only picks the endpoint and attaches the header set without a content type, and
 * it keeps no state between calls.
 */
package com.allafen.repo

import unnamed.ApiResult
import com.allafen.model.remote.AuthHeader
import com.allafen.model.remote.RecordApi
import com.allafen.model.remote.response.GenericSuccessResponse
import com.allafen.model.remote.response.ServerErrorMessages
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MultipartBody
import okhttp3.RequestBody

class RecordRepo(
    private val api:RecordApi
) {
    fun uploadAudioComment(
        authHeader: AuthHeader,
        id: Long,
        params: Map<String, RequestBody>,
        audioMultiPart: MultipartBody.Part
    ): Flow<ApiResult<GenericSuccessResponse, ServerErrorMessages>> = flow {
        // Every upload here uses headersWithoutContentType, whereas PlayerRepo passes the full
        // header set.
        val request = api.uploadAudioComment(
            authHeaderParams = authHeader.headersWithoutContentType,
            id = id,
            requestBodyParams = params,
            audioFile = audioMultiPart
        )
        emit(request)
    }



    fun uploadAudioMessage(
        authHeader: AuthHeader,
        params: Map<String, RequestBody>,
        audioMultiPart: MultipartBody.Part,
        imageMultiPart: MultipartBody.Part?
    ): Flow<ApiResult<GenericSuccessResponse, ServerErrorMessages>> = flow {
        // The endpoint is chosen when the flow is collected. A non-null image part selects the
        // call that takes both audio and image, and a null one selects uploadPodcast with the
        // audio alone.
        val request = if(imageMultiPart != null){
            api.uploadAudioMessageWithImage(
                authHeaderParams = authHeader.headersWithoutContentType,
                requestBodyParams = params,
                audioFile = audioMultiPart,
                imageFile = imageMultiPart
            )
        }else{
            api.uploadPodcast(
                authHeaderParams = authHeader.headersWithoutContentType,
                requestBodyParams = params,
                audioFile = audioMultiPart
            )
        }
        emit(request)
    }


    fun uploadPodcast(
        authHeader: AuthHeader,
        params: Map<String, RequestBody>,
        audioMultiPart: MultipartBody.Part
    ): Flow<ApiResult<GenericSuccessResponse, ServerErrorMessages>> = flow {
        val request = api.uploadPodcast(
            authHeaderParams = authHeader.headersWithoutContentType,
            requestBodyParams = params,
            audioFile = audioMultiPart
        )
        emit(request)
    }



    fun uploadPodcastAdmin(
        authHeader: AuthHeader,
        params: Map<String, RequestBody>,
        audioMultiPart: MultipartBody.Part,
        imageMultiPart: MultipartBody.Part?
    ): Flow<ApiResult<GenericSuccessResponse, ServerErrorMessages>> = flow {
        // Unlike uploadAudioMessage, this method passes the nullable image part straight through,
        // null included, instead of choosing an endpoint by it.
        val request = api.uploadPodcastAdmin(
            authHeaderParams = authHeader.headersWithoutContentType,
            requestBodyParams = params,
            audioFile = audioMultiPart,
            imageFile = imageMultiPart
        )
        emit(request)
    }
}
