/*
 * Hands out one process-wide instance through getInstance and lazily creates its Volley queue on
 * the first getRequestQueue or addToRequestQueue call. addToRequestQueue tags each request before
 * adding it.
 */
package com.allafen.Utility;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the app, built on the application context at first use.
 */
public class ApiCall {
    public static final String TAG = ApiCall.class.getSimpleName();
    private static ApiCall mInstance;
    private final Context mContext;
    private RequestQueue mRequestQueue;

    private ApiCall(Context context) {
        // Holds the application context rather than the caller's, so the long-lived instance keeps
        // no activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized ApiCall getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiCall(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag becomes TAG, which is "ApiCall", so every queued request can still
        // be cancelled by tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
