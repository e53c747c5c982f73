/*
 * Declares the Retrofit HTTP endpoints for record uploads, listener comment uploads, feedback,
 * code resend, recipient lookup and record deletion, all relative to the base URL set where
 * Retrofit is built. Each method only returns a Call, and nothing is sent until that Call is
 * executed or enqueued. Authenticated calls pass the access-token, client and uid headers either
 * one by one or inside a header map.
 */
package com.allafen.retrofit;

import com.allafen.model.remote.response.RecentRecipientResponse;
import com.allafen.model.remote.response.UserRecipientResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {
     /**
      * Text fields go in the part map, one RequestBody per key, and the audio file goes in as a
      * single prebuilt part. The header map adds headers alongside the fixed Accept header.
      */
     @Multipart
     @POST("records")
     @Headers({"Accept: application/json"})
     Call<ResponseBody> uploadAudio(
             @PartMap Map<String, RequestBody> map,@Part MultipartBody.Part mpVideo,
             @HeaderMap Map<String, String> headerMap);

     /**
      * The id is put into the path, so the comment is posted under that podcast.
      */
     @Multipart
     @POST("podcasts/{id}/listener_comment")
     @Headers({"Accept: application/json"})
     Call<ResponseBody> uploadCommentAudio(
             @Path("id") String id,
             @PartMap Map<String, RequestBody> map,@Part MultipartBody.Part mpVideo,
             @HeaderMap Map<String, String> headerMap);

     /**
      * Same as uploadAudio, with a second file part for the cover image.
      */
     @Multipart
     @POST("records")
     @Headers({"Accept: application/json"})
     Call<ResponseBody> uploadAudioWithImage(
             @PartMap Map<String, RequestBody> map,@Part MultipartBody.Part mpVideo,@Part MultipartBody.Part mpVideoCover,
             @HeaderMap Map<String, String> headerMap);

     /**
      * Sends the params as form-encoded fields.
      */
     @FormUrlEncoded
     @POST("feedbacks")
     Call<ResponseBody> callFeedback(
            @Header("access-token") String token,
            @Header("client") String client,
            @Header("uid") String uid,
            @FieldMap Map<String, String> params);

     // resend code
     @FormUrlEncoded
     @POST("users/send_code")
     Call<ResponseBody> callResendCode(@FieldMap Map<String, String> params);

     @GET("records/recent_recipients")
     Call<RecentRecipientResponse> getRecentRecipient(@Header("access-token") String token, @Header("client") String client,
                                                      @Header("uid") String uid);

     @GET("users/current_user_org_users")
     Call<UserRecipientResponse> getUserList(@Header("access-token") String token, @Header("client") String client,
                                             @Header("uid") String uid);

     /**
      * The prefix is sent as a query parameter, and Retrofit leaves it out of the URL when it is
      * null.
      */
     @GET("users/search_by_prefix")
     Call<UserRecipientResponse> getUserRecipient(@Query("prefix") String prefix, @Header("access-token") String token, @Header("client") String client,
                                                  @Header("uid") String uid);

     /**
      * The id fills the path segment, and only the raw response body comes back.
      */
     @DELETE("records/{id}/delete_recipients_or_record")
     Call<ResponseBody> deleteRecords(@Header("access-token") String token,
                                      @Header("client") String client,
                                      @Header("uid") String uid,
                                      @Path("id") String id);
}
