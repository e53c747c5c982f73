/*
 * Collects a star rating and a message for one episode, posts them with the session's auth
 * headers, and on success stores the rating locally and closes. The episode id does not travel in
 * the intent: createIntent writes it to Preferences under KEY_IDD, and both the request URL and
 * the local save read it back from there. The screen therefore has to be opened through
 * createIntent or after KEY_IDD is set. While a request is pending the submit button is hidden
 * behind a progress bar, and both response listeners bring it back.
 */
package com.allafen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.model.local.EpisodeRatingModel;
import com.allafen.model.remote.AuthHeader;
import com.allafen.services.AppController;
import com.allafen.util.data.RatingsHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
    FeedbackActivity activity;
    ImageView imgBack;
    Button btn_submit;
    EditText mEditBox;
    ProgressBar pd_loading;
    RatingBar rating;
    /**
     * Replaced with the current session header before each request, and again when Volley asks for
     * the headers.
     */
    AuthHeader headerAuth = new AuthHeader();
    private Context mContext;

    /**
     * The screen sends its feedback for the episode stored under KEY_IDD, so the id goes there; the
     * rating already chosen fills the stars.
     */
    public static Intent createIntent(Context context, long episodeId, int rating) {
        Preferences.setData(context, String.valueOf(episodeId), Preferences.KEY_IDD);
        return new Intent(context, FeedbackActivity.class).putExtra("rating", rating);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        activity = this;
        mContext = this;
        setFinishOnTouchOutside(false);
        rating = findViewById(R.id.rating);
        // A missing rating extra gives 0, so the stars start empty.
        rating.setRating(getIntent().getIntExtra("rating", 0));
        btn_submit = (Button) findViewById(R.id.feedback_submit_btn);
        pd_loading = (ProgressBar) findViewById(R.id.pd_loading);
        mEditBox = (EditText) findViewById(R.id.et_message);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a zero rating is rejected first, then a message that is
                // empty after trimming, so a message of only spaces counts as empty; the request
                // is sent only when both checks pass.
                if (rating.getRating() <= 0)
                    Toast.makeText(activity, "Please give rating", Toast.LENGTH_SHORT).show();
                else if (mEditBox.getText().toString().trim().equalsIgnoreCase(""))
                    Toast.makeText(activity, "Please enter your message", Toast.LENGTH_SHORT).show();
                else
                    callLoginAPI();
            }
        });
    }

    /**
     * Builds and queues the feedback POST. Its URL joins RestAPIURLs.podcasts, the stored episode
     * id and RestAPIURLs.feedback_user with slashes, so an id of 42 appears as /42/ between the
     * two.
     */
    private void callLoginAPI() {
        headerAuth = new SessionManager().getHeader(mContext);
        pd_loading.setVisibility(View.VISIBLE);
        btn_submit.setVisibility(View.GONE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, RestAPIURLs.podcasts + "/" + Preferences.getData(mContext, Preferences.KEY_IDD) + "/" + RestAPIURLs.feedback_user,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd_loading.setVisibility(View.GONE);
                        btn_submit.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "Feedback has been Submitted", Toast.LENGTH_SHORT).show();
                        // Kept as this user's rating of the episode, which the details screen shows.
                        RatingsHelper.INSTANCE.saveRating(new EpisodeRatingModel(Long.parseLong(Preferences.getData(mContext, Preferences.KEY_IDD)), (int) rating.getRating(), mEditBox.getText().toString()));
                        rating.setRating(0);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd_loading.setVisibility(View.GONE);
                        btn_submit.setVisibility(View.VISIBLE);
                        // With no network response, as on a timeout or a lost connection, the
                        // error is only logged and no toast is shown; the button is already
                        // visible again.
                        if (error.networkResponse == null) {
                            Log.d(AppController.TAG, "onErrorResponse: " + error);
                            return;
                        }
                        try {
                            // A toast is shown only when the error body parses as JSON; a body
                            // that is not JSON is only logged, and the user sees no message.
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            JSONObject jsonObject = new JSONObject(responseBody);
                            Log.d(AppController.TAG, "onErrorResponse: " + jsonObject);
                            Toast.makeText(mContext, "Error while submitting, Please try again in Sometime", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Log.d(AppController.TAG, "onErrorResponse: " + e);
                        } catch (UnsupportedEncodingException error2) {
                            Log.d(AppController.TAG, "onErrorResponse: " + error2);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("rating", rating.getRating() + "");
                params.put("comment", mEditBox.getText().toString());
                Log.d(AppController.TAG, "getParams: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headerAuth = new SessionManager().getHeader(mContext);
                Map<String, String> params = new HashMap<String, String>();
                params.put("access-token", headerAuth.getAccessToken());
                params.put("client", headerAuth.getClientData());
                params.put("uid", headerAuth.getUid());
                return params;
            }
        };
        ApiCall.getInstance(mContext).addToRequestQueue(postRequest, "feedBackTag");
    }
}
