/*
 * Runs a single sign-on login inside a WebView and turns its result into a stored session.
 * onCreate wipes web storage, cookies, cache and history, picks a user agent from the email extra
 * and loads the server's auth0 sign-in page. When the page navigates to a base-host URL carrying
 * user_id=, the first query value is posted to the SSO redirect endpoint. parseNetworkResponse
 * stores the response headers as the session header, and onResponse then stores the user body. A
 * timer polls the stored header every five seconds and opens MainActivity once a uid is present,
 * and onDestroy cancels that timer.
 */
package com.allafen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.MYConstant;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.model.remote.AuthHeader;
import com.allafen.model.remote.UserDataResponse;
import com.allafen.services.AppController;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowWebView extends AppCompatActivity {
    /**
     * Built in onCreate from RestAPIURLs.BASE_URL and loaded once through startWebView.
     */
    String myURL = "";
    /**
     * Starts as this activity and is used for dialogs, toasts and every SessionManager read and
     * write below.
     */
    Context mContext = this;
    ProgressBar pd_loading;
    ImageView imgBack;
    private WebView webView;
    String myEmail="";
    FirebaseFirestore db;
    /**
     * Only the latest polling timer is kept here, so a new login response can cancel the previous
     * one and onDestroy can stop it.
     */
    private Timer pollTimer;
    /**
     * Fixed mobile browser user-agent string that the WebView sends for most logins, as chosen in
     * onCreate.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        pd_loading=findViewById(R.id.pd_loading);
        webView=(WebView)findViewById(R.id.webView1);
        imgBack=findViewById(R.id.img_back);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Clearing storage, cookies, cache and history before the first load means the sign-in
        // page starts with no earlier session.
        WebStorage.getInstance().deleteAllData();
        CookieManager cookieManager = CookieManager.getInstance();
        // Below API 21 the cookie manager needs CookieSyncManager created before it is used.
        if (Build.VERSION.SDK_INT < 21) CookieSyncManager.createInstance(this);
        cookieManager.setAcceptCookie(true);
        // removeAllCookies runs asynchronously, and its callback only logs whether any cookies
        // were removed.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                Log.d(AppController.TAG, "onReceiveValue " + value);
            }
        });
        webView.clearCache(true);
        webView.clearHistory();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // An email containing the given domain keeps the WebView's own default user agent by
        // setting it to its current value. Any other email, an empty one or no extra at all gets
        // USER_AGENT.
        if(getIntent().getStringExtra("myEmail")!=null&&!getIntent().getStringExtra("myEmail").equalsIgnoreCase("")){
            if(getIntent().getStringExtra("myEmail").contains("@examplecorp")){
                webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString());
            }
            else{
                webView.getSettings().setUserAgentString(
                        USER_AGENT);
            }
        }
        else{
            webView.getSettings().setUserAgentString(
                    USER_AGENT);
        }
        // is_mobile_request=true is passed as a query flag to the auth0 route, and the rest of the
        // flow depends on where that page later navigates.
        myURL = RestAPIURLs.BASE_URL+"/omniauth/auth0?is_mobile_request=true";
        startWebView(myURL);
    }

    private void startWebView(String url) {
        //Create new webview Client to show progress while loading
        //When opening a url or click on link


        webView.setWebViewClient(new WebViewClient() {
            //If you will not use this method url links are open in new browser not in webview
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every intercepted URL is loaded in this same WebView before it is inspected, and
                // returning true below stops the system from handling it again.
                view.loadUrl(url);
                String loginKey="";
                // The target URL must pass isBaseUrlHost. The key is read from url.
                if(url.contains("user_id=") && isBaseUrlHost(Uri.parse(url))){

                    Uri uri = Uri.parse(url);
                    if (!isBaseUrlHost(uri)) {
                        return true;
                    }

                    // Only the first query parameter's value is used as the login key
                    Set<String> names = uri.getQueryParameterNames();
                    // For a URL such as ?token=abc&user_id=7, "abc" is sent as the key.
                    // With no query parameters the loop body never runs and no login call is made.
                    for (String key : names){
                        // Getting value of parameter
                        loginKey = uri.getQueryParameter(key);
                        callLoginAPI(loginKey);
                        break;
                    }

                }
                return true;
            }

            //Show loader on url load
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                    // The spinner shown here is hidden in onPageFinished, and callLoginAPI shows
                    // the same view while its request runs.
                    pd_loading.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                 pd_loading.setVisibility(View.GONE);

            }

        });

        // Javascript enabled on webview
        webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport fits pages to the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        // Load the url into the webview
        webView.getSettings().setBuiltInZoomControls(true);
        // The load starts only after the client is set, so the first redirect already passes
        // through shouldOverrideUrlLoading.
        webView.loadUrl(url);

    }

    private boolean isBaseUrlHost(Uri uri) {
        Uri base = Uri.parse(RestAPIURLs.BASE_URL);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(uri.getScheme());
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any pending poll, so moveToHomeScreen is not run after this activity is
        // destroyed.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's page history and leaves the activity only when
        // there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Let the system handle the back button
            super.onBackPressed();
        }
    }

    /**
     * Posts to loginSSO + key + "/redirect_sso_user", with the key placed in the path as given and
     * no encoding. Volley runs parseNetworkResponse, which saves the header, before it delivers
     * onResponse, which saves the user. By the time the poll starts, the header from this response
     * is therefore already stored.
     */
    private void callLoginAPI(String key) {
      if (mContext == null) {
            mContext = this;
        }
        pd_loading.setVisibility(View.VISIBLE);
        JSONObject socialRequest = null;

        try {

            // The body is the constant key "SSO login", while the real login key travels in the
            // URL path.
            socialRequest = new JSONObject("{\"key\":\"" + "SSO login" + "\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest postReq = new JsonObjectRequest(RestAPIURLs.loginSSO + key + "/redirect_sso_user", socialRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd_loading.setVisibility(View.GONE);
                        if (response != null) {
                            // Gson maps the whole JSON response onto UserDataResponse, and
                            // SessionManager stores it against mContext.
                            UserDataResponse userData = new Gson().fromJson(response.toString(), UserDataResponse.class);
                            Log.d(AppController.TAG, "onResponse: " + userData);
                            SessionManager manager = new SessionManager();
                            manager.setUser(mContext, userData);
                            // Poll every 5 seconds until the session header has a uid, then go home
                            Timer timer=new Timer();
                            // Cancelling the previous timer before replacing it keeps at most one
                            // poll running when several login responses arrive.
                            if (pollTimer != null) pollTimer.cancel();
                            pollTimer=timer;
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer's background thread, first at once with
                                    // delay 0 and then every 5000 ms. It reads the stored header
                                    // and stops the timer once uid is non-null.
                                    if(new SessionManager().getHeader(mContext).getUid()!=null){
                                        timer.cancel();
                                        moveToHomeScreen();
                                    }
                                }
                            }, 0,5000);

                        }else {
                            pd_loading.setVisibility(View.GONE);
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd_loading.setVisibility(View.GONE);
                try {
                    // error.networkResponse is null when no response arrived. That case,
                    // unreadable bodies and bodies without an "errors" array are all caught,
                    // logged and shown as a short message instead of the dialog.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONArray array = jsonObject.getJSONArray("errors");

                    // The first string of the errors array becomes the dialog message.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                    builder1.setTitle("Error");
                    builder1.setMessage(array.getString(0));
                    builder1.setNegativeButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            });

                    builder1.show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(AppController.TAG, "onErrorResponse: " + e);
                    Toast.makeText(mContext, "Login failed, please try again", Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Only a JSON Content-Type header is sent, and no session tokens are attached.
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // Copies access-token, Content-Type, client and uid from the response headers into
                // an AuthHeader, and a header that is missing yields null from the map.
                AuthHeader header = new AuthHeader();

                header.setAccessToken(response.headers.get("access-token"));
                header.setContentType(response.headers.get("Content-Type"));
                header.setClientData(response.headers.get("client"));
                header.setUid(response.headers.get("uid"));
                try {
                    Map<String, Object> objectMap = new HashMap<>();
                    objectMap.put("headerResponse", response.headers.toString());
                    // Writes the full header map as text under the uid's document with merge, so
                    // other fields of that document are kept. A NullPointerException in this step
                    // is caught below and only logged, so the header is still saved.
                    db.collection("test_logs").document(response.headers.get("uid"))
                            .set(objectMap, SetOptions.merge());
                } catch (NullPointerException e) {
                    Log.d(AppController.TAG, "parseNetworkResponse: " + e);
                }
                Log.d(AppController.TAG, "parseNetworkResponse: " + header);
                SessionManager manager = new SessionManager();
                // Saving here, before super parses the body, makes the header available before
                // onResponse runs.
                manager.setHeader(mContext, header);

                return super.parseNetworkResponse(response);
            }
        };

        // Queued on the shared ApiCall queue with the tag "loginRequest".
        ApiCall.getInstance(mContext).addToRequestQueue(postReq, "loginRequest");
    }

    private void moveToHomeScreen() {
        // Starts MainActivity without finishing this activity, then calls
        // MYConstant.forwordTransition with this activity.
        Intent loginIntent = new Intent(mContext, MainActivity.class);
        startActivity(loginIntent);
        MYConstant.forwordTransition(this);

    }

}
