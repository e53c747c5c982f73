/*
 * Shows the signed-in user's listening statistics on one screen. onCreate binds the five counter
 * views and the back arrow, then calls callGetStatAPI once. That method sends an authenticated
 * Volley GET, and its listeners write the first entry of the response's "data" array into the
 * views. The spinner stays visible from the request until either listener runs. On an error
 * response the server's message is only logged, and nothing is shown to the user.
 */
package com.allafen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.model.remote.AuthHeader;
import com.allafen.services.AppController;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStatActivity extends Activity {

    private Context mContext;

    AuthHeader headerAuth;

    MyStatActivity activity;
    ProgressBar progressbar;
    TextView tvTotalPodcast,tvNoOfMinutes,tvNoOfComments,tvNoOfAudioMessage,tvNoOfEpisode;
    ImageView imgBack;

    /**
     * Builds the intent that callers use to open this screen. It carries no extras, because the
     * screen loads everything itself.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, MyStatActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_stat);
        // The listeners below are anonymous classes, where "this" means the listener. So this
        // field is the Activity they pass to Toast.
        activity = this;
        mContext = this;
        progressbar = findViewById(R.id.progressbar);
        imgBack = findViewById(R.id.imgBack);
        tvTotalPodcast = findViewById(R.id.tvTotalPodcast);
        tvNoOfMinutes = findViewById(R.id.tvNoOfMinutes);
        tvNoOfComments = findViewById(R.id.tvNoOfComments);
        tvNoOfAudioMessage = findViewById(R.id.tvNoOfAudioMessage);
        tvNoOfEpisode = findViewById(R.id.tvNoOfEpisode);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        callGetStatAPI();
    }


    /**
     * Loads the session's auth header at once and again inside getHeaders. The request therefore
     * uses whatever the session holds when Volley builds it, not only the value stored here.
     */
    private void callGetStatAPI() {
        final SessionManager sessionManager = new SessionManager();
        headerAuth = sessionManager.getHeader(mContext);
        progressbar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.GET, RestAPIURLs.my_stat,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is hidden first, so a parse failure further down still
                        // leaves it gone.
                        progressbar.setVisibility(View.GONE);
                        Log.d(AppController.TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // A missing "success" key throws JSONException. The catch at the end
                            // then only prints it and updates no view.
                            if (jsonObj.getBoolean("success")) {
                                JSONArray jPlaylistItems = jsonObj.getJSONArray("data");
                                // Only element 0 of "data" is used. An empty array leaves every
                                // counter as the layout set it, and shows no toast.
                                if (jPlaylistItems != null && jPlaylistItems.length() > 0) {

                                    JSONObject data = jPlaylistItems.getJSONObject(0);

                                    // total listening time in seconds, shown as hours and minutes
                                    long seconds = 0;
                                    try {
                                        seconds = Integer.parseInt(data.getString("no_of_minutes")) * 60;
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    // "no_of_minutes" is in minutes. For example "125" gives 7500
                                    // seconds, so hour is 2, minute is 5 and the label is "02h
                                    // 05m". A blank or non-numeric value counts as 0.
                                    long hour = seconds / 3600;
                                    long minute = (seconds % 3600) / 60;
                                    String time = String.format("%02dh %02dm", hour, minute);
                                    // getString throws when a key is missing, and the views are
                                    // filled in this order. For example, with no "no_of_comments",
                                    // the podcast count and the time are already set while the
                                    // last three keep their old text.
                                    tvTotalPodcast.setText(data.getString("no_of_listened"));
                                    tvNoOfMinutes.setText(time);
                                    tvNoOfComments.setText(data.getString("no_of_comments"));
                                    tvNoOfAudioMessage.setText(data.getString("no_of_audio_message"));
                                    tvNoOfEpisode.setText(data.getString("no_of_completed"));

                                }
                            } else {
                                // The toast appears only when "success" is false. Malformed JSON
                                // fails silently.
                                Toast.makeText(activity, "No Data Found!", Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressbar.setVisibility(View.GONE);
                        // Without a networkResponse (for example, no connection) nothing is logged
                        // at all.
                        if (error != null) {
                            try {
                                if (error.networkResponse != null) {
                                    // The error body is decoded as UTF-8 and parsed only so it can
                                    // be logged. A body that isn't JSON logs the parse exception
                                    // instead.
                                    String response = new String(error.networkResponse.data,"utf-8");
                                    JSONObject errors = new JSONObject(response);
                                    Log.d(AppController.TAG, "onErrorResponse: " + errors);
                                }
                            } catch (JSONException e) {
                                Log.d(AppController.TAG, "onErrorResponse: " + e);
                            } catch (UnsupportedEncodingException e) {
                                Log.d(AppController.TAG, "onErrorResponse: " + e);
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // This is a GET, and the map returned is empty, so no form fields are added.
                Map<String, String>  params = new HashMap<String, String>();

                Log.d(AppController.TAG, "getParams: "+params);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The three values come from the current session each time headers are requested,
                // under the names "access-token", "client" and "uid".
                headerAuth = sessionManager.getHeader(mContext);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("access-token", headerAuth.getAccessToken());
                headers.put("client", headerAuth.getClientData());
                headers.put("uid", headerAuth.getUid());
                return headers;
            }
        };
        String tag_json_obj = "notificationTag";
        ApiCall.getInstance(mContext).addToRequestQueue(postRequest, tag_json_obj);
    }

}
