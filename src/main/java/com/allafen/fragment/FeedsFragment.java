/*
 * Shows the signed-in user's podcast episode feed and lets the user filter it by organization
 * group, search it, play episodes and start downloads. Episodes come from the raw JSON array
 * cached under "myFeedList", or from the podcasts endpoint when that cache is empty or isRefresh
 * is set. Both paths parse entries into FeedsModal objects and refill feedsList in place for
 * FeedAdaptor. onCreate reads arguments and requests groups, onCreateView inflates and loads, and
 * onResume reloads and syncs the static mini-player bar with state in Preferences. Play actions
 * write the chosen episode into Preferences before opening MyMusicPlayerActivity.
 */
package com.allafen.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Joiner;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.CheckForSDCard;
import com.allafen.Utility.MYConstant;
import com.allafen.Utility.OnItemClickListener;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.Utility.UIUtils;
import com.allafen.activity.MainActivity;
import com.allafen.activity.MyMusicPlayerActivity;
import com.allafen.activity.MyStatActivity;
import com.allafen.adaptor.FeedAdaptor;
import com.allafen.adaptor.GroupPopupAdapter;
import com.allafen.authentication_activity.NewEmailActivity;
import com.allafen.modal.FeedsModal;
import com.allafen.modal.GroupModal;
import com.allafen.model.remote.AuthHeader;
import com.allafen.model.remote.UserDataResponse;
import com.allafen.services.AppController;
import com.allafen.services.AudioPlayCompactService;
import com.allafen.support.utils.OnSwipeTouchListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the pull-to-refresh listener: initXML registers this instance on the
 * SwipeRefreshLayout, so a swipe gesture lands in onRefresh below.
 */
public class FeedsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Log lines from this fragment are written under MainActivity's simple class name, not this
     * class's, so filter the log by that tag when tracing feed loading.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int WRITE_REQUEST_CODE = 300;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 0x1;
    /**
     * The request code passed by both permission prompts (the explanation dialog's Allow button
     * and the direct request in requestMyPermissions), and the only code
     * onRequestPermissionsResult acts on.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE_VID = 0x2;
    private View view;
    TextView btnNoData;
    private RecyclerView recyclerview_feeds;
    private FeedAdaptor feedAdaptor;
    /**
     * The list FeedAdaptor is built on. It is cleared and refilled in place, and the adapter is
     * only told to redraw, so code that assigns a new list to this field would leave the adapter
     * showing the old one.
     */
    private ArrayList<FeedsModal> feedsList = new ArrayList<>();
    /**
     * Holds the search matches built by doSearching. Its elements are the same FeedsModal objects
     * as in feedsList, not copies, so changing a match also changes the full list.
     */
    private ArrayList<FeedsModal> mTempFeedList = new ArrayList<>();
    /**
     * Subscribed organization groups filled by fetchGroups; showPopup lists them and getGroupID
     * searches them by name.
     */
    private ArrayList<GroupModal> mGroupModal = new ArrayList<>();
    AuthHeader headerAuth;
    ProgressBar pd_loading;
    SessionManager sessionManager;
    SwipeRefreshLayout mSwipeRefreshlayout;
    UserDataResponse userDataModel;
    private Context mContext;
    /**
     * Index of the last row tapped in either click listener, stored even when the adapter reports
     * -1.
     */
    int postion = 0;
    /**
     * While true, onRefresh refuses to reload the feed and shows a wait message instead.
     */
    private boolean isDownloading = false;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /* Bottom player layout*/
    public static LinearLayout ll_miniPlayer;
    /**
     * These mini-player views are static so other classes can reach them as FeedsFragment fields.
     * initXML reassigns every one of them each time a view is inflated, so they always point at
     * the most recently created layout.
     */
    public static ImageView imgPlayer;
    public static TextView tv_episode;
    public static Button btnPlay;
    public static Button btnPause;
    public static ProgressBar miniProgress;

    /* Download */
    private int downloadingPosition = -1;
    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
     * fails with a ClassCastException. requestMyPermissions passes it to checkSelfPermission, so
     * it must be set before onCreateView runs.
     */
    MainActivity activity;
    /**
     * "0" means no group filter. Other values are group ids compared as text and also run through
     * Integer.parseInt while parsing feed entries, so the value must stay numeric text.
     */
    private String selectedGroupId = "0";
    /**
     * Podcast id passed in the fragment arguments; the first feed entry whose podcast_id equals it
     * is played automatically.
     */
    String selectedPodcastId;

    /**
     * From the arguments. When true, getPodcastApi skips the cached feed JSON and always calls the
     * API, and the first such load also blanks the stored title.
     */
    private boolean isRefresh = false;
    FirebaseFirestore db;
    /**
     * Limits the automatic deep-link playback to one start per fragment instance, since
     * getPodcastApi runs again on every resume, refresh and filter change.
     */
    private boolean isDeepLinkingUsed;
    /**
     * Makes the title blanking in getPodcastApi happen only once per instance when isRefresh is
     * set.
     */
    private boolean isTitleCleared;

    /**
     * The framework recreates fragments through this public no-argument constructor, so state has
     * to travel in the arguments Bundle rather than constructor parameters.
     */
    public FeedsFragment() {
    }

    /**
     * Sets no arguments, so an instance made here has no deep-link podcast id and isRefresh stays
     * false.
     */
    public static FeedsFragment newInstance() {
        return new FeedsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both context fields are taken here because onCreate runs before onCreateView, and
        // initXML, fetchGroups and the permission check all use them.
        activity = (MainActivity) getActivity();
        mContext = getActivity();
        headerAuth = new SessionManager().getHeader(mContext);
        sessionManager = new SessionManager();

        // Either key may be absent; missing keys leave selectedPodcastId null and isRefresh false.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("selectedPodcastId")) {
            selectedPodcastId = bundle.getString("selectedPodcastId");
        }
        if (bundle != null && bundle.containsKey("isRefresh")) {
            isRefresh = bundle.getBoolean("isRefresh");
        }

        // The token arrives asynchronously and is stored under KEY_TOKEN; initXML asks for the
        // token again and stores it under KEY_FCM_TOKEN, which is the key the notification request
        // sends.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String deviceToken = instanceIdResult.getToken();
                        Preferences.setData(mContext, deviceToken, Preferences.KEY_TOKEN);

                        System.out.println("DEVICETOKEN---" + deviceToken);
                    }
                });

        // Runs before any view exists, which is why fetchGroups null-checks pd_loading and the
        // refresh layout.
        fetchGroups();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Any NullPointerException in this block is only logged, and the steps after the failing
        // one are skipped for this resume.
        try {
            if (mContext == null) {
                mContext = getActivity();
            }
            // Runs on every resume; with a cached feed and isRefresh false this rebuilds the list
            // from the stored JSON without a network call.
            getPodcastApi();
            // The bar is shown only when a media controller exists, playback has not completed and
            // a non-blank title is stored; any other case hides it.
            if (MyMusicPlayerActivity.mMediaController != null && !AudioPlayCompactService.isMediaCompleted) {
                if (Preferences.getData(mContext, Preferences.KEY_TITLE).trim().equals("")) {
                    FeedsFragment.ll_miniPlayer.setVisibility(View.GONE);
                } else {
                    FeedsFragment.ll_miniPlayer.setVisibility(View.VISIBLE);
                    // Preferences.isPlay true means audio is playing, so the pause button is
                    // shown; otherwise the play button is shown. The cover and title are set the
                    // same way in both branches.
                    if (Preferences.isPlay) {
                        UIUtils.setBitmapCover(FeedsFragment.imgPlayer, Preferences.getData(mContext, Preferences.KEY_IMAGE));
                        FeedsFragment.tv_episode.setText(Preferences.getData(mContext, Preferences.KEY_TITLE));
                        FeedsFragment.btnPlay.setVisibility(View.GONE);
                        FeedsFragment.btnPause.setVisibility(View.VISIBLE);
                    } else {
                        UIUtils.setBitmapCover(FeedsFragment.imgPlayer, Preferences.getData(mContext, Preferences.KEY_IMAGE));
                        FeedsFragment.tv_episode.setText(Preferences.getData(mContext, Preferences.KEY_TITLE));
                        FeedsFragment.btnPlay.setVisibility(View.VISIBLE);
                        FeedsFragment.btnPause.setVisibility(View.GONE);
                    }
                }
            } else {
                FeedsFragment.ll_miniPlayer.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "onResume: " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_item_one, container, false);
        initXML(view);
        // Firestore settings are applied here, before callAPiForFeedList writes its log document,
        // because Firestore accepts new settings only while the instance has not yet been used.
        // Offline persistence is switched on.
        db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .setTimestampsInSnapshotsEnabled(true)
                .build();
        db.setFirestoreSettings(settings);
        userDataModel = new SessionManager().getUser(mContext);
        // Loads only when the list is empty. onResume, which runs after this, calls getPodcastApi
        // again regardless.
        if (feedsList.size() == 0) {
            getPodcastApi();
        }
        // The returned flag is ignored here; the call only shows the explanation dialog or the
        // system prompt when storage permission is missing.
        requestMyPermissions();
        return view;
    }

    // Program for initializing the XML Components
    private void initXML(View root) {
        // Each view is looked up in the freshly inflated root and stored in the static fields.
        ll_miniPlayer = root.findViewById(R.id.ll_miniPlayer);
        tv_episode = root.findViewById(R.id.tv_episode);
        imgPlayer = root.findViewById(R.id.imgPlayer);
        btnPlay = root.findViewById(R.id.btnPlay);
        btnPause = root.findViewById(R.id.btnPause);
        miniProgress = root.findViewById(R.id.miniProgress);

        // Play and pause only send an action string to AudioPlayCompactService through
        // startService; the service decides what each action does, and the buttons' visibility is
        // switched in onResume.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AudioPlayCompactService.class);
                intent.setAction("play");
                mContext.startService(intent);
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AudioPlayCompactService.class);
                intent.setAction("pause");
                mContext.startService(intent);
            }
        });
        // A touch that ends without an upward swipe starts the player once. super.onTouch still
        // receives the event, so the swipe callbacks also run, and an upward swipe starts the
        // player from onSwipeTop.
        ll_miniPlayer.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            // Reset on each ACTION_DOWN so one gesture's upward swipe cannot suppress the tap
            // handling of the next gesture.
            private boolean swipedTop;

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    swipedTop = false;
                }
                // super.onTouch must run before swipedTop is read, because the swipe detection
                // that calls onSwipeTop happens inside it; reading the flag first would open the
                // player twice on an upward swipe.
                boolean handled = super.onTouch(v, event);
                if (event.getAction() != MotionEvent.ACTION_UP || swipedTop) {
                    return handled;
                }
                Intent intent = new Intent(mContext, MyMusicPlayerActivity.class);
                intent.putExtra("isFromLockScreen", true);
                // currentDuration is the stored KEY_DURATION formatted by convertDuration, while
                // totalDuration is the same stored number unformatted.
                intent.putExtra("currentDuration", convertDuration(Preferences.getIntData(mContext, Preferences.KEY_DURATION)));
                intent.putExtra("totalDuration", Preferences.getIntData(mContext, Preferences.KEY_DURATION));
                startActivity(intent);
                return handled;
            }

            // Right, left and bottom swipes do nothing themselves and leave swipedTop false, so
            // their ACTION_UP still opens the player through onTouch.
            public void onSwipeRight() {
            }

            public void onSwipeLeft() {
            }

            public void onSwipeTop() {
                swipedTop = true;
                Intent intent = new Intent(mContext, MyMusicPlayerActivity.class);
                intent.putExtra("isFromLockScreen", true);
                intent.putExtra("currentDuration", convertDuration(Preferences.getIntData(mContext, Preferences.KEY_DURATION)));
                intent.putExtra("totalDuration", Preferences.getIntData(mContext, Preferences.KEY_DURATION));
                startActivity(intent);
            }

            public void onSwipeBottom() {
            }

        });
        recyclerview_feeds = root.findViewById(R.id.recyclerview_feeds);
        recyclerview_feeds.setLayoutManager(new LinearLayoutManager(mContext));
        // Row content changes never resize the list view, which lets the RecyclerView skip
        // relayout on data changes.
        recyclerview_feeds.setHasFixedSize(true);
        btnNoData = root.findViewById(R.id.btnNoData);

        pd_loading = root.findViewById(R.id.pd_loading);

        mSwipeRefreshlayout = root.findViewById(R.id.live_swipe_container);
        mSwipeRefreshlayout.setOnRefreshListener(this);
        // The refresh spinner cycles through these four colours.
        mSwipeRefreshlayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        // The adapter gets feedsList itself, so both load paths only refill that list and call
        // notifyDataSetChanged.
        feedAdaptor = new FeedAdaptor(feedsList, R.layout.row_feeds_list, this, this);
        recyclerview_feeds.setAdapter(feedAdaptor);
        // Must follow the adapter's creation because it registers on feedAdaptor. Every place
        // below that builds a new adapter registers a click listener on it again.
        setOnClickListener();

        // When no notification choice is stored yet, the server's setting is fetched first and
        // that request posts it back; otherwise the stored choice is posted directly. Both paths
        // send the token saved on the line just before.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Preferences.setData(mContext, newToken, Preferences.KEY_FCM_TOKEN);
                        System.out.println("MARLOWNOOO--" + Preferences.getData(mContext, Preferences.KEY_IS_NOTIFICATION));
                        if (Preferences.getData(mContext, Preferences.KEY_IS_NOTIFICATION).equalsIgnoreCase("")) {
                            callGetNotificationAPI();
                        } else {
                            callNotificationAPI();
                        }
                    }
                });
    }

    // Program for fetching the notification settings
    private void callGetNotificationAPI() {
        // Falls back to the host activity when mContext was never set; the request below cannot be
        // queued without a context.
        if (mContext == null) {
            mContext = getActivity();
        }

        System.out.println("MARLOW--URL--" + RestAPIURLs.getnotifications);
        headerAuth = new SessionManager().getHeader(mContext);
        // On a reply with success true, is_android_notification_enabled maps to "true" when
        // missing or JSON null, "true" when true and "false" when false, and is then posted back.
        // A reply with success false stores nothing, so the key stays blank and the next initXML
        // fetches it again.
        StringRequest strReq = new StringRequest(Request.Method.GET, RestAPIURLs.getnotifications, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("MARLOW--Response--" + response);
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean mSuccess = jsonObject.getBoolean("success");
                    if (mSuccess) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        if (jsonObjectData.isNull("is_android_notification_enabled")) {
                            Preferences.setData(mContext, "true", Preferences.KEY_IS_NOTIFICATION);
                        } else if (jsonObjectData.getBoolean("is_android_notification_enabled")) {
                            Preferences.setData(mContext, "true", Preferences.KEY_IS_NOTIFICATION);
                        } else {
                            Preferences.setData(mContext, "false", Preferences.KEY_IS_NOTIFICATION);
                        }
                        System.out.println("MARLOW--NOTIF--" + Preferences.getData(mContext, Preferences.KEY_IS_NOTIFICATION));
                        callNotificationAPI();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The error body is parsed only to be logged; a body that is not JSON, or an
                    // error without a network response, ends here with nothing changed.
                    if (error != null && null != error.networkResponse) {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        Log.d(TAG, "onErrorResponse: " + jsonObject);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "onErrorResponse: " + e);
                } catch (UnsupportedEncodingException e) {
                    Log.d(TAG, "onErrorResponse: " + e);
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Returns an empty map, so this GET carries no form fields.
                Map<String, String> params = new HashMap<>();
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headerAuth = new SessionManager().getHeader(mContext);
                HashMap<String, String> params = new HashMap<>();
                params.put("access-token", headerAuth.getAccessToken());
                params.put("client", headerAuth.getClientData());
                params.put("uid", headerAuth.getUid());
                return params;
            }
        };
        // Queued under the same tag as callNotificationAPI's request.
        ApiCall.getInstance(mContext).addToRequestQueue(strReq, "notificationTag");
    }

    // Program for updating the notification settings
    private void callNotificationAPI() {
        if (mContext == null) {
            mContext = getActivity();
        }
        // ANDROID_ID is read here, on the calling thread, and captured by getParams below as
        // device_udid.
        String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        System.out.println("MARLOW--notifications--" + RestAPIURLs.notifications);
        headerAuth = new SessionManager().getHeader(mContext);
        // Posts the Firebase token under two keys and the stored "true"/"false" choice under two
        // keys. The reply is only logged, and a failure is neither retried nor reported.
        StringRequest strReq = new StringRequest(Request.Method.POST, RestAPIURLs.notifications, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("MARLOW--onResponsecallNotificationAPI--" + response);
                Log.d(TAG, "onResponse: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: ");
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("android_device_token", Preferences.getData(mContext, Preferences.KEY_FCM_TOKEN));
                params.put("device_token", Preferences.getData(mContext, Preferences.KEY_FCM_TOKEN));
                params.put("is_android_notification_enabled", Preferences.getData(mContext, Preferences.KEY_IS_NOTIFICATION));
                params.put("notification_enabled", Preferences.getData(mContext, Preferences.KEY_IS_NOTIFICATION));
                params.put("device_udid", android_id);
                Log.d(TAG, "getParams: " + params);
                System.out.println("MARLOW--getParams--" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headerAuth = new SessionManager().getHeader(mContext);
                HashMap<String, String> params = new HashMap<>();
                params.put("access-token", headerAuth.getAccessToken());
                params.put("client", headerAuth.getClientData());
                params.put("uid", headerAuth.getUid());
                return params;
            }
        };
        ApiCall.getInstance(mContext).addToRequestQueue(strReq, "notificationTag");
    }

    // Program to implement click listener for the feed items
    private void setOnClickListener() {
        // Row taps keep at most one row expanded. Tapping a collapsed row collapses every row and
        // expands the tapped one; tapping the expanded row opens the player only when its id
        // equals KEY_FEED_ID, the episode last written for the player. Example: rows A, B and C
        // with A expanded; tapping B leaves only B expanded. Position -1 changes nothing.
        feedAdaptor.setClickEvents(new OnItemClickListener() {
            @Override
            public void onCLickItem(int pos, String action) {
                postion = pos;
                if (feedsList != null && feedsList.size() > 0) {
                    if (pos == -1) {

                    } else {
                        if (feedsList.get(pos).isExpanded()) {
                            if (feedsList.get(pos).getId().equals(Preferences.getData(mContext, Preferences.KEY_FEED_ID))) {
                                Intent intent = new Intent(mContext, MyMusicPlayerActivity.class);
                                intent.putExtra("isFromLockScreen", true);
                                intent.putExtra("currentDuration", convertDuration(Preferences.getIntData(mContext, Preferences.KEY_DURATION)));
                                intent.putExtra("totalDuration", Preferences.getIntData(mContext, Preferences.KEY_DURATION));
                                startActivity(intent);
                            }
                        } else {
                            for (int i = 0; i < feedsList.size(); i++) {
                                feedsList.get(i).setExpanded(false);
                            }
                            feedsList.get(pos).setExpanded(true);
                        }
                        if (feedsList.size() > 0) {
                            // The serialized list includes each row's expanded flag and is saved
                            // as "updatedFeedList".
                            String json = new Gson().toJson(feedsList);
                            new SessionManager().setStringValue(mContext, "updatedFeedList", json);

                            feedAdaptor.notifyDataSetChanged();
                        }

                    }

                }
            }
        });
    }

    // Program to implement click listener for the feed items after the filter has applied
    private void setOnClickAfterFilterListener() {
        // Used after doSearching, when the adapter shows mTempFeedList, so pos indexes the
        // filtered list. The expanded flags are set on objects shared with feedsList, which is why
        // serializing feedsList below also records the change.
        feedAdaptor.setClickEvents(new OnItemClickListener() {
            @Override
            public void onCLickItem(int pos, String action) {
                postion = pos;

                if (mTempFeedList != null && mTempFeedList.size() > 0) {
                    if (mTempFeedList.get(pos).isExpanded()) {
                        if (mTempFeedList.get(pos).getId().equals(Preferences.getData(mContext, Preferences.KEY_FEED_ID))) {
                            Intent intent = new Intent(mContext, MyMusicPlayerActivity.class);
                            intent.putExtra("isFromLockScreen", true);
                            intent.putExtra("currentDuration", convertDuration(Preferences.getIntData(mContext, Preferences.KEY_DURATION)));
                            intent.putExtra("totalDuration", Preferences.getIntData(mContext, Preferences.KEY_DURATION));
                            startActivity(intent);
                        }
                    } else {
                        for (int i = 0; i < mTempFeedList.size(); i++) {
                            mTempFeedList.get(i).setExpanded(false);
                        }
                        mTempFeedList.get(pos).setExpanded(true);
                    }
                    if (feedsList.size() > 0) {
                        String json = new Gson().toJson(feedsList);
                        new SessionManager().setStringValue(mContext, "updatedFeedList", json);

                        feedAdaptor.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    // Program for converting duration in hr, min, sec
    public String convertDuration(long duration) {
        // Formats a length in milliseconds. Negative input gives "00:00:00". Hours appear only
        // when above zero and are not padded, while minutes and seconds are always two digits.
        // Examples: 3723000 gives hours 1, minutes (3723000 - 3600000) / 60000 = 2 and seconds 3,
        // so "1:02:03"; 123000 gives "02:03".
        String out = null;
        long hours = 0;
        if (duration < 0) {
            out = "00:00:00";
            return out;
        }

        try {
            hours = (duration / 3600000);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String hr = String.valueOf(hours);
        int mint = Integer.parseInt(String.valueOf(hr));
        if (mint == 0) {
            hr = "00";
        }
        // Subtracting the whole hours first keeps mins in 0..59 for any non-negative input.
        long mins = (duration - hours * 3600000) / 60000;
        String min = String.valueOf(mins);
        if (mins < 10) {
            min = "0" + min;
        }

        long secondes = (duration - hours * 3600000 - mins * 60000) / 1000;
        String sec = "00";
        String secValue = String.valueOf(secondes);
        // Seconds fall in 0..59, so a single digit such as 7 becomes "07".
        if (secValue.length() >= 2) {
            sec = secValue;
        } else {
            sec = "0" + secValue;
        }
        // The hour part is added only when hours is above zero.
        if (hours > 0) {
            out = hr + ":" + min + ":" + sec;
        } else {
            out = min + ":" + sec;
        }
        return out;
    }

    // program for downloading the audio files
    public void downloadNow(final RelativeLayout rel_progress, final RelativeLayout rel_play, final FeedsModal feedsModal, int pos
    ) {
        // Downloads an episode's audio, or opens an existing download. The static MainActivity
        // flag allows one download at a time across the app. A missing SD card or storage
        // permission stops here; without permission the prompt is shown, so the user has to tap
        // again after granting. If the episode is listed in the user's saved feeds, the method
        // returns without downloading, and when a stored download matches it the player opens on
        // that offline copy instead.
        if (MainActivity.isDownloadInProgress) {
            Toast.makeText(mContext, "Download already in progress", Toast.LENGTH_SHORT).show();
        } else {
            // The row index is kept in a field because the response listener hands it to
            // MainActivity.downloadNow later.
            downloadingPosition = pos;
            if (CheckForSDCard.isSDCardPresent()) {
                // Check for already download files
                headerAuth = new SessionManager().getHeader(mContext);
                String alreadyEmail = headerAuth.getUid();
                if (requestMyPermissions()) {

                    ArrayList<FeedsModal> sessionDate = new SessionManager().getFeeds(mContext, alreadyEmail);
                    if (sessionDate != null) {
                        for (FeedsModal item : sessionDate) {
                            if (item.getId().equalsIgnoreCase(feedsList.get(pos).getId())) {
                                ArrayList<FeedsModal> mDownloaded = new SessionManager().getFeedsDownload(mContext, alreadyEmail);
                                boolean isExist = false;
                                // The match depends only on row pos, so the first stored download
                                // with that id opens the player and the two isExist checks end
                                // both loops. If none match, nothing opens.
                                for (FeedsModal name : feedsList) {
                                    for (FeedsModal downloedName : mDownloaded) {
                                        if (feedsList.get(pos).getId().equalsIgnoreCase(downloedName.getId())) {
                                            isExist = true;
                                            new SessionManager().setSong(mContext, downloedName);
                                            Intent intent = new Intent(mContext, MyMusicPlayerActivity.class);
                                            intent.putExtra("song", downloedName);
                                            intent.putExtra("isAudioDownloaded", true);
                                            Preferences.setBooleanData(mContext, false, Preferences.KEY_IS_FROM_GROUP);
                                            Preferences.setData(getActivity(), downloedName.getOfflinePath(), Preferences.KEY_URL);
                                            Preferences.setData(getActivity(), downloedName.getDescription(), Preferences.KEY_DESCRIPTION);
                                            Preferences.setData(getActivity(), downloedName.getName(), Preferences.KEY_TITLE);
                                            Preferences.setData(getActivity(), downloedName.getDescription(), Preferences.KEY_AUTHOR);
                                            Preferences.setData(getActivity(), downloedName.getId(), Preferences.KEY_FEED_ID);
                                            Preferences.setData(getActivity(), downloedName.getImage(), Preferences.KEY_IMAGE);
                                            Preferences.setData(mContext, downloedName.getName(), Preferences.KEY_NAME);
                                            // The saved feed position is the tapped row's index.
                                            Preferences.setIntData(mContext, downloadingPosition, Preferences.KEY_FEED_POSITION);
                                            Preferences.setData(mContext, downloedName.getOrganization_name(), Preferences.KEY_ORGANISATION);
                                            Log.d(TAG, "onCLickItem: " + downloedName.getOrganization_name());
                                            Preferences.setData(getActivity(), downloedName.getId(), Preferences.KEY_IDD);

                                            mContext.startActivity(intent);
                                        }
                                        if (isExist) {
                                            break;
                                        }
                                    }
                                    if (isExist) {
                                        break;
                                    }
                                }
                                return;
                            }
                        }

                    }

                    // The progress view, and the flag that makes another tap hit the "already in
                    // progress" toast, are set before the request is queued.
                    rel_progress.setVisibility(View.VISIBLE);
                    rel_play.setVisibility(View.GONE);
                    MainActivity.isDownloadInProgress = true;

                    try {

                        // The request URL is the complete_listen endpoint with the episode id
                        // appended.
                        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                                RestAPIURLs.complete_listen + feedsModal.getId(), null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // Progress is hidden as soon as any reply arrives. The
                                        // reply must hold an "audio" object with a "url" and an
                                        // "image" object, or the catch below clears the flag. On
                                        // success the flag is left set; this method does not clear
                                        // it.
                                        rel_progress.setVisibility(View.GONE);
                                        rel_play.setVisibility(View.VISIBLE);
                                        System.out.println("MARLOW_PODCAST" + response.toString());
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.toString());
                                            JSONObject jsonObjectAudio = jsonObject.getJSONObject("audio");
                                            String filePath = jsonObjectAudio.getString("url");

                                            JSONObject jsonObjectImage = jsonObject.getJSONObject("image");
                                            try {
                                                JSONObject jsonObjectImage2 = jsonObjectImage.getJSONObject("thumb");
                                                String downloadImageThumb = jsonObjectImage2.getString("url");
                                                Preferences.setData(mContext, downloadImageThumb, Preferences.KEY_DOWNLOAD_EPISODE_IMAGE);
                                            } catch (JSONException e) {
                                                // the thumbnail is optional
                                            }

                                            ((MainActivity) getActivity()).downloadNow(filePath, downloadingPosition, feedsList);
                                        } catch (Exception e) {
                                            MainActivity.isDownloadInProgress = false;
                                            Toast.makeText(mContext, "Something went wrong!", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network or server error clears the flag and restores the play
                                // button, with no message shown.
                                MainActivity.isDownloadInProgress = false;
                                rel_progress.setVisibility(View.GONE);
                                rel_play.setVisibility(View.VISIBLE);
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                headerAuth = new SessionManager().getHeader(mContext);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("content-type", "application/json; charset=utf-8");
                                params.put("access-token", headerAuth.getAccessToken());
                                params.put("client", headerAuth.getClientData());
                                params.put("uid", headerAuth.getUid());
                                return params;
                            }
                        };
                        // Queued under the same tag as the request in playPodcastFromPlayButton.
                        ApiCall.getInstance(mContext).addToRequestQueue(jsonObjReq, "completeFeedTag");
                    } catch (Exception e) {
                        // If building or queueing the request throws, the flag and the row views
                        // are rolled back.
                        MainActivity.isDownloadInProgress = false;
                        rel_progress.setVisibility(View.GONE);
                        rel_play.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                        Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
                    }

                }
            } else {
                Toast.makeText(mContext, "SD Card not found", Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean requestMyPermissions() {

        // Returns true only when external storage write permission is already granted. The first
        // time it is missing, the explanation dialog is shown; after that the system prompt is
        // requested directly. Either way it returns false, and the user's answer arrives later in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!Preferences.getBooleanData(mContext, Preferences.KEY_IS_PERMISSION_POPUP)) {
                showPermissionDilaog();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE_VID);
            }
            return false;
        }
        return true;

    }

    // Program to implement permission popups
    public void showPermissionDilaog() {
        // The flag is stored before the dialog opens, so later permission checks go straight to
        // the system prompt.
        Preferences.setBooleanData(mContext, true, Preferences.KEY_IS_PERMISSION_POPUP);
        final Dialog dialogBuilder = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_permission, null);
        dialogBuilder.setContentView(dialogView);
        // The dialog cannot be cancelled with back or an outside touch, so Allow is its only way
        // out.
        dialogBuilder.setCancelable(false);

        TextView btnAllow = dialogView.findViewById(R.id.btnAllow);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requesting through the fragment routes the result to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE_VID);
                dialogBuilder.dismiss();
            }
        });

        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialogBuilder.show();
    }

    // Program to showing push notification permission popup
    public void showNotificationDialaog() {
        // Asks once whether to enable push notifications. Either answer stores "true" or "false",
        // posts it at once through callNotificationAPI and sets KEY_IS_NOTIFICATION_DIALOG so
        // onRequestPermissionsResult does not show this dialog again.
        final Dialog dialogBuilder = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_notification, null);
        dialogBuilder.setContentView(dialogView);
        dialogBuilder.setCancelable(false);

        TextView btnAllow = dialogView.findViewById(R.id.btnAllow);
        TextView btnNo = dialogView.findViewById(R.id.btnNo);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.setData(mContext, "true", Preferences.KEY_IS_NOTIFICATION);
                callNotificationAPI();
                dialogBuilder.dismiss();
                Preferences.setBooleanData(mContext, true, Preferences.KEY_IS_NOTIFICATION_DIALOG);
                if (!Preferences.getBooleanData(mContext, Preferences.KEY_IS_NEW_FEATURE_POPUP_NOT_DISPLAY)) {
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.setData(mContext, "false", Preferences.KEY_IS_NOTIFICATION);
                callNotificationAPI();
                dialogBuilder.dismiss();
                Preferences.setBooleanData(mContext, true, Preferences.KEY_IS_NOTIFICATION_DIALOG);
                if (!Preferences.getBooleanData(mContext, Preferences.KEY_IS_NEW_FEATURE_POPUP_NOT_DISPLAY)) {
                }
            }
        });
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialogBuilder.show();
    }

    // Program to implement whether to display the new feature popup
    public void showNeeFeatureDialog() {
        // Both buttons set the flag that stops this popup showing again; only Allow also opens
        // MyStatActivity. The dialog is dismissed before the activity starts.
        final Dialog dialogBuilder = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_popup, null);
        dialogBuilder.setContentView(dialogView);
        dialogBuilder.setCancelable(false);

        TextView btnAllow = dialogView.findViewById(R.id.btnAllow);
        TextView btnNo = dialogView.findViewById(R.id.btnNo);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogBuilder.dismiss();
                Preferences.setBooleanData(mContext, true, Preferences.KEY_IS_NEW_FEATURE_POPUP_NOT_DISPLAY);
                Intent intent = new Intent(mContext, MyStatActivity.class);
                mContext.startActivity(intent);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogBuilder.dismiss();
                Preferences.setBooleanData(mContext, true, Preferences.KEY_IS_NEW_FEATURE_POPUP_NOT_DISPLAY);
            }
        });
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialogBuilder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Granted or denied, the notification dialog follows the storage prompt until it has been
        // answered once. A denial, including an empty result from a cancelled prompt, also shows a
        // toast explaining that downloads need the permission.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_STORAGE_VID) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!Preferences.getBooleanData(mContext, Preferences.KEY_IS_NOTIFICATION_DIALOG)) {
                    showNotificationDialaog();
                }
            } else {
                Toast.makeText(mContext, "You need to enable the permission for External Storage Write to download Podcasts.", Toast.LENGTH_LONG).show();
                if (!Preferences.getBooleanData(mContext, Preferences.KEY_IS_NOTIFICATION_DIALOG)) {
                    showNotificationDialaog();
                }
            }
        }
    }
    // Here we get the podcast list from the saved list or the API
    public void getPodcastApi() {
        // Rebuilds feedsList. It parses the cached "myFeedList" array when that is non-empty and
        // isRefresh is false, and otherwise shows the spinner and calls the API. Group-filter
        // changes therefore reuse the cache, while onRefresh empties the cache to force the API.
        Log.d(TAG, "onResponseMusic: getPodcastApi");
        // Cleared in place so the adapter keeps the same list reference.
        if (feedsList.size() != 0) {
            feedsList.clear();
        }
        if (mContext == null) {
            // A detached fragment has no activity, so the application context is used instead.
            mContext = AppController.getContext();
        }
        if (headerAuth == null) {
            headerAuth = new SessionManager().getHeader(mContext);
        }

        String mSavedFeedList = new SessionManager().getStringValue(mContext, "myFeedList");
        System.out.println("Saved-MARLOW---" + mSavedFeedList);
        if (!mSavedFeedList.equals("") && !isRefresh) {
            Log.d(TAG, "onResponseMusic: mSavedFeedList");

            try {

                JSONArray jsonArray = new JSONArray(mSavedFeedList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject podcastObject = jsonArray.getJSONObject(i);
                    FeedsModal feedsModal = new FeedsModal();
                    feedsModal.setId(podcastObject.optString("id"));
                    feedsModal.setPodcast_id(podcastObject.optString("podcast_id"));
                    feedsModal.setName(podcastObject.optString("name"));
                    feedsModal.setEpisode(podcastObject.optString("episode"));
                    feedsModal.setDate(podcastObject.optString("date"));
                    feedsModal.setDescription("" + podcastObject.optString("description"));
                    // A count that is missing or not a number becomes the string "0".
                    if (podcastObject.has("comments_count")) {
                        feedsModal.setComments_count("" + podcastObject.optInt("comments_count"));
                    } else {
                        feedsModal.setComments_count("" + "0");
                    }
                    feedsModal.setDes("" + podcastObject.optString("description"));
                    // An entry without an "image" or "audio" object is skipped, so the other
                    // entries still load.
                    if (podcastObject.optJSONObject("image") == null || podcastObject.optJSONObject("audio") == null) {
                        continue;
                    }
                    feedsModal.setImage(podcastObject.getJSONObject("image").toString());
                    // optString returns the text "null" for a JSON null, which becomes "nobadge";
                    // a missing key gives an empty string, which is stored as it is.
                    if (podcastObject.optString("completion_status").equalsIgnoreCase("null")) {
                        feedsModal.setCompletion_status("nobadge");
                    } else {
                        feedsModal.setCompletion_status(podcastObject.optString("completion_status"));
                    }

                    // published_on is preferred over created_at when present.
                    if (podcastObject.has("published_on")) {
                        feedsModal.setCreated_at(podcastObject.optString("published_on"));
                    } else {
                        feedsModal.setCreated_at(podcastObject.optString("created_at"));
                    }

                    if (podcastObject.has("tag_users_email")) {
                        feedsModal.setTag_users_email(podcastObject.optString("tag_users_email"));
                    }

                    // Tag users are joined with commas, e.g. [3, 7, 12] becomes "3,7,12". A
                    // non-integer element throws inside this try, leaving the tag users unset
                    // while the entry is still added.
                    if (podcastObject.has("tag_users")) {
                        try {
                            List<Integer> integers = new ArrayList<>();
                            JSONArray tagUsersArray = podcastObject.getJSONArray("tag_users");
                            for (int k = 0; k < tagUsersArray.length(); k++) {
                                integers.add(tagUsersArray.getInt(k));
                            }

                            feedsModal.setTagUsers(Joiner.on(",").join(integers));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    feedsModal.setUpdated_at(podcastObject.optString("updated_at"));
                    feedsModal.setAudio(podcastObject.getJSONObject("audio").toString());
                    feedsModal.setOrganization_id(podcastObject.optString("organization_id"));

                    // When organization is present but not an object, getJSONObject throws and the
                    // outer catch ends the whole load, keeping only the entries already added.
                    if (podcastObject.has("organization")) {
                        feedsModal.setOrganization(podcastObject.getJSONObject("organization").toString());
                        feedsModal.setOrganization_name(podcastObject.getJSONObject("organization")
                                .get("organization_name").toString());
                    }

                    // The deep link is checked before the group filter and uses i, the index in
                    // the JSON array, which differs from the list position once entries are
                    // skipped or filtered out.
                    if (TextUtils.equals(podcastObject.optString("podcast_id"), selectedPodcastId) && !isDeepLinkingUsed) {
                        isDeepLinkingUsed = true;
                        playPodcast(feedsModal, i);
                    }

                    if (podcastObject.optInt("organization_group_id") != 0) {
                        GroupModal groupModal = new GroupModal();
                        groupModal.setGroupName(podcastObject.getJSONObject("organization_group")
                                .get("group_name").toString());
                        groupModal.setGroupID("" + podcastObject.optInt("organization_group_id"));
                        // Integer.parseInt throws on non-numeric text, which would end the load
                        // through the outer catch.
                        if (podcastObject.optInt("organization_group_id") == Integer.parseInt(selectedGroupId)) {
                            groupModal.setSelected(true);
                        } else {
                            groupModal.setSelected(false);
                        }
                        groupModal.setGroupImage(podcastObject.getJSONObject("organization_group")
                                .get("group_image").toString());
                    }

                    Log.d(TAG, "onResponse: " + feedsModal.getName() + "--" + feedsModal.getDate());

                    // Entries found in the user's saved feeds are marked downloaded and take the
                    // saved progress; if several saved items share the id, the last one wins.
                    ArrayList<FeedsModal> sessionDate = new SessionManager().getFeeds(mContext, headerAuth.getUid());
                    if (sessionDate != null) {
                        for (FeedsModal item : sessionDate) {
                            if (item.getId().equalsIgnoreCase(podcastObject.optString("id"))) {
                                feedsModal.setDownloaded(true);
                                feedsModal.setPregress(item.getPregress());
                            }
                        }

                    }
                    // With "0" every entry is kept; otherwise only entries whose
                    // organization_group_id matches as text. An entry without a group id reads as
                    // 0, so it never matches a non-zero selection.
                    if (selectedGroupId.equals("0")) {
                        feedsList.add(feedsModal);
                    } else {
                        if (selectedGroupId.equals("" + podcastObject.optInt("organization_group_id"))) {
                            feedsList.add(feedsModal);
                        }
                    }
                }
                Log.d(TAG, "onResponseMusic: MARLOWFEED -- " + feedsList.size());

                Log.d(TAG, "onResponseMusic: " + feedsList.size());
                if (feedsList.size() > 0) {
                    if (btnNoData != null) {
                        btnNoData.setVisibility(View.GONE);
                    }
                    // The filtered list, not the raw cache, is saved as "updatedFeedList".
                    String json = new Gson().toJson(feedsList);
                    new SessionManager().setStringValue(mContext, "updatedFeedList", json);
                    if (feedAdaptor != null) {
                        feedAdaptor.notifyDataSetChanged();
                    }
                } else {
                    // An empty result gets a fresh adapter and click listener, and the no-data
                    // label is shown.
                    feedAdaptor = new FeedAdaptor(feedsList, R.layout.row_feeds_list, this, this);
                    recyclerview_feeds.setAdapter(feedAdaptor);
                    setOnClickListener();
                    btnNoData.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // The list keeps whatever was parsed before the failure, and the adapter is
                // refreshed to show it.
                e.printStackTrace();
                if (feedAdaptor != null) {
                    feedAdaptor.notifyDataSetChanged();
                }
            }
        } else {
            // The spinner stays on until the API reply or error arrives.
            if (mSwipeRefreshlayout != null) {
                mSwipeRefreshlayout.setRefreshing(true);
            }

            // Blanking KEY_TITLE keeps the mini player hidden, because onResume hides it whenever
            // the title is blank. With isRefresh set this runs only on the first load of this
            // instance.
            if (isRefresh && !isTitleCleared) {
                isTitleCleared = true;
                Preferences.setData(mContext, "", Preferences.KEY_TITLE);
                ll_miniPlayer.setVisibility(View.GONE);
            }
            callAPiForFeedList();
        }
    }

    // Here we get the feed list from the API and log the result to firestore
    public void callAPiForFeedList() {

        // Fetches the feed from the podcasts endpoint and rebuilds feedsList from it. It also
        // writes a log document to Firestore keyed by the user's uid. That document holds a
        // timestamp, the full response on success and the first error message on failure. The log
        // map is filled only when the session header has a content type; otherwise the document
        // gets only the response or error fields.
        headerAuth = new SessionManager().getHeader(mContext);
        pd_loading.setVisibility(View.VISIBLE);
        Map<String, Object> hashMap = new HashMap<>();
        if (headerAuth != null && headerAuth.getContentType() != null) {
            hashMap.put("content-type", "application/json; charset=utf-8");
            hashMap.put("uid", headerAuth.getUid() == null ? "null" : headerAuth.getUid());
            hashMap.put("feedLoadingDateTime", Calendar.getInstance().getTime().toString());
        }

        // Inner classes need an effectively final reference; both listeners add to this same map.
        final Map<String, Object> finalHashMap = hashMap;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                RestAPIURLs.podcasts, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (mSwipeRefreshlayout != null) {
                    mSwipeRefreshlayout.setRefreshing(false);
                }
                try {
                    // The whole response is stored as one string field.
                    finalHashMap.put("response_data", String.valueOf(response));
                    if (headerAuth.getUid() != null) {
                        // Merge keeps fields from earlier writes, such as an older feed_error,
                        // instead of replacing the document.
                        db.collection("test_logs")
                                .document(headerAuth.getUid())
                                .set(finalHashMap, SetOptions.merge());
                    }
                    pd_loading.setVisibility(View.GONE);
                    JSONArray data = response.getJSONArray("data");
                    Log.d(TAG, "onResponse: " + data);
                    // An empty data array leaves "myFeedList" unchanged, so after onRefresh
                    // emptied it the next load calls the API again.
                    if (data.length() > 0) {
                        if (feedsList != null) {
                            feedsList.clear();
                        }

                        // The raw array is cached before group filtering, so a later filter change
                        // can re-filter from the cache without a network call.
                        sessionManager.setStringValue(mContext, "myFeedList", data.toString());
                        btnNoData.setVisibility(View.GONE);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject podcastObject = data.getJSONObject(i);
                            FeedsModal feedsModal = new FeedsModal();
                            feedsModal.setId(podcastObject.optString("id"));
                            feedsModal.setPodcast_id(podcastObject.optString("podcast_id"));
                            feedsModal.setName(podcastObject.optString("name"));
                            feedsModal.setEpisode(podcastObject.optString("episode"));

                            // Here the displayed date prefers published_on; the cached path reads
                            // "date" instead.
                            if (podcastObject.has("published_on")) {
                                feedsModal.setDate(podcastObject.optString("published_on"));
                            } else {
                                feedsModal.setDate(podcastObject.optString("date"));
                            }

                            if (podcastObject.has("comments_count")) {
                                feedsModal.setComments_count("" + podcastObject.optInt("comments_count"));
                            } else {
                                feedsModal.setComments_count("" + "0");
                            }
                            feedsModal.setDescription("" + podcastObject.optString("description"));
                            feedsModal.setDes("" + podcastObject.optString("description"));
                            // Entries without an image or audio object are skipped here too,
                            // keeping the two paths' lists alike.
                            if (podcastObject.optJSONObject("image") == null || podcastObject.optJSONObject("audio") == null) {
                                continue;
                            }
                            feedsModal.setImage(podcastObject.getJSONObject("image").toString());
                            if (podcastObject.optString("completion_status").equalsIgnoreCase("null")) {
                                feedsModal.setCompletion_status("nobadge");
                            } else {
                                feedsModal.setCompletion_status(podcastObject.optString("completion_status"));
                            }
                            if (podcastObject.has("tag_users_email")) {
                                feedsModal.setTag_users_email(podcastObject.optString("tag_users_email"));
                            }
                            if (podcastObject.has("tag_users")) {
                                try {
                                    List<Integer> integers = new ArrayList<>();
                                    JSONArray tagUsersArray = podcastObject.getJSONArray("tag_users");
                                    for (int k = 0; k < tagUsersArray.length(); k++) {
                                        integers.add(tagUsersArray.getInt(k));
                                    }

                                    feedsModal.setTagUsers(Joiner.on(",").join(integers));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            if (podcastObject.has("published_on")) {
                                feedsModal.setCreated_at(podcastObject.optString("published_on"));
                            } else {
                                feedsModal.setCreated_at(podcastObject.optString("created_at"));
                            }

                            feedsModal.setUpdated_at(podcastObject.optString("updated_at"));
                            feedsModal.setAudio(podcastObject.getJSONObject("audio").toString());
                            feedsModal.setOrganization_id(podcastObject.optString("organization_id"));

                            if (podcastObject.has("organization")) {
                                feedsModal.setOrganization(podcastObject.getJSONObject("organization").toString());
                                feedsModal.setOrganization_name(podcastObject.getJSONObject("organization")
                                        .get("organization_name").toString());
                            }

                            if (podcastObject.optInt("organization_group_id") != 0) {
                                GroupModal groupModal = new GroupModal();
                                groupModal.setGroupName(podcastObject.getJSONObject("organization_group")
                                        .get("group_name").toString());
                                groupModal.setGroupID(podcastObject.optInt("organization_group_id") + "");
                                if (podcastObject.optInt("organization_group_id") == Integer.parseInt(selectedGroupId)) {
                                    groupModal.setSelected(true);
                                } else {
                                    groupModal.setSelected(false);
                                }
                                groupModal.setGroupImage(podcastObject.getJSONObject("organization_group")
                                        .get("group_image").toString());
                            }

                            Log.d(TAG, "onResponse: " + feedsModal.getName() + "--" + feedsModal.getDate());

                            ArrayList<FeedsModal> sessionDate = new SessionManager().getFeeds(mContext, headerAuth.getUid());
                            if (sessionDate != null) {
                                for (FeedsModal item : sessionDate) {
                                    if (item.getId().equalsIgnoreCase(podcastObject.optString("id"))) {
                                        feedsModal.setDownloaded(true);
                                        feedsModal.setPregress(item.getPregress());
                                    }
                                }

                            }
                            // Deep link, matched on podcast_id as in the cached path.
                            // isDeepLinkingUsed still limits it to once per instance.
                            if (TextUtils.equals(podcastObject.optString("podcast_id"), selectedPodcastId) && !isDeepLinkingUsed) {
                                isDeepLinkingUsed = true;
                                playPodcast(feedsModal, i);
                            }
                            if (selectedGroupId.equals("0")) {
                                feedsList.add(feedsModal);
                            } else {
                                if (selectedGroupId.equals("" + podcastObject.optInt("organization_group_id"))) {
                                    feedsList.add(feedsModal);
                                }
                            }
                        }

                        Log.d(TAG, "onResponseMusic: MARLOWFEED -- " + feedsList.size());
                        // The no-data label is shown only when every entry was skipped or filtered
                        // out.
                        if (feedsList.size() > 0) {
                            btnNoData.setVisibility(View.GONE);
                            String json = new Gson().toJson(feedsList);
                            new SessionManager().setStringValue(mContext, "updatedFeedList", json);
                            feedAdaptor.notifyDataSetChanged();
                        } else {
                            feedAdaptor.notifyDataSetChanged();
                            btnNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        feedAdaptor = new FeedAdaptor(feedsList, R.layout.row_feeds_list, FeedsFragment.this, FeedsFragment.this);
                        recyclerview_feeds.setAdapter(feedAdaptor);
                        setOnClickListener();
                        btnNoData.setVisibility(View.VISIBLE);
                    }


                } catch (JSONException e) {
                    // A parse failure keeps the entries added so far; the spinner was already
                    // stopped when the reply arrived.
                    e.printStackTrace();
                    pd_loading.setVisibility(View.GONE);
                    Log.d(TAG, "onResponse: " + e);
                } catch (NullPointerException e) {
                    pd_loading.setVisibility(View.GONE);
                    Log.d(TAG, "onResponse: " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner and progress bar stop before the error body is parsed, so they stop
                // even when parsing fails.
                mSwipeRefreshlayout.setRefreshing(false);
                pd_loading.setVisibility(View.GONE);
                try {
                    if (error != null && error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // The first entry of the "errors" array is logged to Firestore and shown
                        // as a toast. When it contains the sign-in message, the session is cleared
                        // and the login screen starts in a new task that replaces the back stack.
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        finalHashMap.put("feed_error", jsonArray.getString(0));
                        finalHashMap.put("feed_error2", String.valueOf(jsonObject));
                        db.collection("test_logs")
                                .document(headerAuth.getUid())
                                .set(finalHashMap, SetOptions.merge());
                        Toast.makeText(mContext, jsonArray.getString(0), Toast.LENGTH_LONG).show();
                        Log.d(TAG, "onErrorResponse: " + jsonObject);
                        if (jsonArray.getString(0).contains("You need to sign in or sign up before continuing")) {
                            new SessionManager().clear(getActivity());
                            Intent intent = new Intent(getActivity(), NewEmailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                            MYConstant.forwordTransition(getActivity());
                        }
                    }
                } catch (JSONException e) {
                    Log.d(AppController.TAG, "onErrorResponse: " + e);
                } catch (UnsupportedEncodingException e) {
                    Log.d(AppController.TAG, "onErrorResponse: " + e);
                } catch (NullPointerException e) {
                    Log.d(AppController.TAG, "onErrorResponse: " + e);
                }

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Session headers are read again when the request is sent.
                headerAuth = new SessionManager().getHeader(mContext);
                HashMap<String, String> params = new HashMap<>();
                params.put("content-type", "application/json; charset=utf-8");
                params.put("access-token", headerAuth.getAccessToken());
                params.put("client", headerAuth.getClientData());
                params.put("uid", headerAuth.getUid());
                return params;
            }
        };
        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ApiCall.getInstance(mContext).addToRequestQueue(jsonObjReq, "feedtag");
    }

    @Override
    public void onRefresh() {
        // isDownloading stops the reload and turns the spinner off at once.
        if (isDownloading) {
            mSwipeRefreshlayout.setRefreshing(false);
            Toast.makeText(mContext, "Please Wait, File is Downloading", Toast.LENGTH_LONG).show();
        } else {
            // Emptying the cached array makes getPodcastApi take the API path.
            sessionManager.setStringValue(mContext, "myFeedList", "");
            getPodcastApi();
        }

    }

    // Program to show the popup for filtering the podcast based on organization group
    public void showPopup(final Context context, View v, ImageView img_filter_active, ImageView img_filter_inactive) {
        // Shows the subscribed groups as a filter list. Picking a group, or "All" for "0", stores
        // selectedGroupId, swaps the active and inactive filter icons and reloads; with a cached
        // feed that reload only re-filters. The popup is rebuilt on each call, so it lists
        // whatever mGroupModal holds at that moment.
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_layout, null);
        final PopupWindow changeSortPopUp = new PopupWindow(getActivity());
        changeSortPopUp.setContentView(popupView);
        changeSortPopUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setFocusable(true);
        RecyclerView rvGroup = popupView.findViewById(R.id.rv_group);
        TextView tvAll = popupView.findViewById(R.id.tv_all);
        rvGroup.setLayoutManager(new LinearLayoutManager(mContext));
        rvGroup.setHasFixedSize(true);
        GroupPopupAdapter groupAdaptor = new GroupPopupAdapter(mGroupModal, mContext);
        rvGroup.setAdapter(groupAdaptor);
        groupAdaptor.setClickEvents(new OnItemClickListener() {

            @Override
            public void onCLickItem(int position, String action) {
                changeSortPopUp.dismiss();
                // The position indexes mGroupModal, the list the popup adapter was built on.
                GroupModal selectedModal = mGroupModal.get(position);
                selectedGroupId = selectedModal.getGroupID();
                if (selectedGroupId.equals("0")) {
                    if (img_filter_active != null) {
                        img_filter_active.setVisibility(View.GONE);
                        img_filter_inactive.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (img_filter_active != null) {
                        img_filter_active.setVisibility(View.VISIBLE);
                        img_filter_inactive.setVisibility(View.GONE);
                    }
                }
                getPodcastApi();
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSortPopUp.dismiss();
                selectedGroupId = "0";
                if (selectedGroupId.equals("0")) {
                    img_filter_active.setVisibility(View.GONE);
                    img_filter_inactive.setVisibility(View.VISIBLE);
                } else {
                    img_filter_active.setVisibility(View.VISIBLE);
                    img_filter_inactive.setVisibility(View.GONE);
                }
                getPodcastApi();
            }
        });
        // A non-null background lets the focusable popup close when the user touches outside it.
        changeSortPopUp.setBackgroundDrawable(new BitmapDrawable());
        // Placed at a fixed offset of 50, 200 pixels from the window's top-left corner.
        changeSortPopUp.showAtLocation(popupView, Gravity.NO_GRAVITY, 50, 200);

    }

    /**
     * Returns the id of the first group whose name matches exactly, case included, or "0", the
     * no-filter value, when none matches or no groups are loaded.
     */
    public String getGroupID(String selectedCategoryString) {
        if (mGroupModal != null && mGroupModal.size() > 0) {
            for (int i = 0; i < mGroupModal.size(); i++) {
                if (mGroupModal.get(i).getGroupName().equals(selectedCategoryString)) {
                    return mGroupModal.get(i).getGroupID();
                }
            }
        }
        return "0";
    }
    public void playPodcast(FeedsModal feedsModal, int pos) {
        // Plays an episode without a network call. A downloaded copy is used only when its id
        // matches and its stored path is longer than 20 characters; otherwise the URL comes from
        // the episode's audio JSON. The episode's details are written to Preferences before the
        // player activity starts.
        String alreadyEmail = new SessionManager().getHeader(mContext).getUid();
        ArrayList<FeedsModal> mDownloaded = new SessionManager().getFeedsDownload(mContext, alreadyEmail);
        String downloedTempPath = "";
        Boolean isAudioDownloaded = false;
        if (mDownloaded != null) {
            for (FeedsModal name : mDownloaded) {
                if ((name.getId().equalsIgnoreCase(feedsModal.getId())) && name.getOfflinePath() != null && name.getOfflinePath().length() > 20) {
                    isAudioDownloaded = true;
                    downloedTempPath = name.getOfflinePath();
                    break;
                }
            }
        }
        // Cleared before the player opens, so the mini-player shows the play button until playback
        // is reported.
        Preferences.isPlay = false;

        Intent intent = new Intent(mContext, MyMusicPlayerActivity.class);
        intent.putExtra("song", feedsModal);
        intent.putExtra("isAudioDownloaded", isAudioDownloaded);
        // With no usable download, a bad audio JSON shows a toast, but the player still starts
        // with whatever URL KEY_URL held before.
        if (downloedTempPath.equals("")) {
            String filePath = "";
            try {
                JSONObject jsonObject = new JSONObject(feedsModal.getAudio());
                filePath = jsonObject.getString("url");
                Preferences.setData(mContext, filePath, Preferences.KEY_URL);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        } else {
            Preferences.setData(mContext, downloedTempPath, Preferences.KEY_URL);
        }
        Preferences.setBooleanData(mContext, false, Preferences.KEY_IS_FROM_GROUP);
        Preferences.setData(mContext, feedsModal.getDescription(), Preferences.KEY_DESCRIPTION);
        Preferences.setData(mContext, feedsModal.getName(), Preferences.KEY_TITLE);
        Preferences.setData(mContext, feedsModal.getDescription(), Preferences.KEY_AUTHOR);
        Preferences.setData(mContext, feedsModal.getId(), Preferences.KEY_FEED_ID);
        Preferences.setData(mContext, feedsModal.getImage(), Preferences.KEY_IMAGE);
        Preferences.setData(mContext, feedsModal.getName(), Preferences.KEY_NAME);
        Preferences.setIntData(mContext, pos, Preferences.KEY_FEED_POSITION);
        Preferences.setData(mContext, feedsModal.getOrganization_name(), Preferences.KEY_ORGANISATION);
        Log.d(TAG, "onCLickItem: " + feedsModal.getOrganization_name());
        Preferences.setData(mContext, feedsModal.getId(), Preferences.KEY_IDD);

        mContext.startActivity(intent);
    }

    public void playPodcastFromPlayButton(final RelativeLayout rel_progress, final RelativeLayout rel_play, final FeedsModal feedsModal, int pos
    ) {
        // Reads the uid from headerAuth, which onCreate sets, so this must not run before
        // onCreate.
        String alreadyEmail = headerAuth.getUid();
        ArrayList<FeedsModal> mDownloaded = new SessionManager().getFeedsDownload(mContext, alreadyEmail);
        String downloedTempPath = "";
        Boolean isAudioDownloaded = false;
        if (mDownloaded != null) {
            for (FeedsModal name : mDownloaded) {
                if ((name.getId().equalsIgnoreCase(feedsModal.getId())) && name.getOfflinePath() != null && name.getOfflinePath().length() > 20) {
                    isAudioDownloaded = true;
                    downloedTempPath = name.getOfflinePath();
                    break;
                }
            }
        }
        Preferences.isPlay = false;

        Intent intent = new Intent(mContext, MyMusicPlayerActivity.class);
        intent.putExtra("isAudioDownloaded", isAudioDownloaded);
        intent.putExtra("song", feedsModal);

        // Without a usable download, a fresh audio URL is fetched from complete_listen while the
        // row shows progress. The player opens only after the reply is parsed; a 401 error ends
        // the session instead.
        if (downloedTempPath.equals("")) {

            rel_progress.setVisibility(View.VISIBLE);
            rel_play.setVisibility(View.GONE);
            try {

                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                        RestAPIURLs.complete_listen + feedsModal.getId(), null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The row views are null-checked here because the reply may arrive after
                        // the row is gone.
                        if (rel_progress != null) {
                            rel_progress.setVisibility(View.GONE);
                        }
                        if (rel_play != null) {
                            rel_play.setVisibility(View.VISIBLE);
                        }
                        System.out.println("MARLOW_PODCAST" + response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            try {

                                JSONObject jsonObjectAudio = jsonObject.getJSONObject("audio");
                                String mPodcastURL = jsonObjectAudio.getString("url");


                                Preferences.setData(mContext, mPodcastURL, Preferences.KEY_URL);

                                Preferences.setBooleanData(mContext, false, Preferences.KEY_IS_FROM_GROUP);
                                Preferences.setData(mContext, feedsModal.getDescription(), Preferences.KEY_DESCRIPTION);
                                Preferences.setData(mContext, feedsModal.getName(), Preferences.KEY_TITLE);
                                Preferences.setData(mContext, feedsModal.getDescription(), Preferences.KEY_AUTHOR);
                                Preferences.setData(mContext, feedsModal.getId(), Preferences.KEY_FEED_ID);
                                Preferences.setData(mContext, feedsModal.getImage(), Preferences.KEY_IMAGE);
                                Preferences.setData(mContext, feedsModal.getName(), Preferences.KEY_NAME);
                                Preferences.setIntData(mContext, pos, Preferences.KEY_FEED_POSITION);
                                Preferences.setData(mContext, feedsModal.getTag_users_email(), Preferences.KEY_TAG_USER);
                                Preferences.setData(mContext, feedsModal.getId(), Preferences.KEY_EPISODE_ID);
                                // user_id is optional in the reply; when absent, the previous
                                // sender id stays in Preferences.
                                if (jsonObject.has("user_id")) {
                                    Preferences.setData(mContext, jsonObject.getString("user_id"), Preferences.KEY_SENDER_USER_ID);
                                }
                                Log.d(TAG, "onCLickItem: " + Preferences.getData(mContext, Preferences.KEY_TAG_USER));
                                Preferences.setData(getActivity(), feedsModal.getTagUsers(), Preferences.KEY_TAG_USER_ID);
                                Preferences.setData(mContext, feedsModal.getOrganization_name(), Preferences.KEY_ORGANISATION);
                                Log.d(TAG, "onCLickItem: " + feedsModal.getOrganization_name());
                                Preferences.setData(mContext, feedsModal.getId(), Preferences.KEY_IDD);

                                // The player is started before MainActivity hides its downloading
                                // view.
                                mContext.startActivity(intent);
                                ((MainActivity) getActivity()).hideDOwnloadingView();

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a 401 status is treated as an expired session; any other error just
                        // restores the row.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            Toast.makeText(mContext, "Session has been expired", Toast.LENGTH_SHORT).show();
                            moveTo_login_page();
                        } else {
                            if (rel_progress != null) {
                                rel_progress.setVisibility(View.GONE);
                            }
                            if (rel_play != null) {
                                rel_play.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        headerAuth = new SessionManager().getHeader(mContext);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("content-type", "application/json; charset=utf-8");
                        params.put("access-token", headerAuth.getAccessToken());
                        params.put("client", headerAuth.getClientData());
                        params.put("uid", headerAuth.getUid());
                        return params;
                    }
                };
                ApiCall.getInstance(mContext).addToRequestQueue(jsonObjReq, "completeFeedTag");
            } catch (Exception e) {

                rel_progress.setVisibility(View.GONE);
                rel_play.setVisibility(View.VISIBLE);
                e.printStackTrace();
                Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        } else {
            // A downloaded copy skips the request and plays the stored offline path directly.
            Preferences.setData(mContext, downloedTempPath, Preferences.KEY_URL);
            Preferences.setData(mContext, feedsModal.getDescription(), Preferences.KEY_DESCRIPTION);
            Preferences.setData(mContext, feedsModal.getName(), Preferences.KEY_TITLE);
            Preferences.setData(mContext, feedsModal.getDescription(), Preferences.KEY_AUTHOR);
            Preferences.setData(mContext, feedsModal.getId(), Preferences.KEY_FEED_ID);
            Preferences.setData(mContext, feedsModal.getImage(), Preferences.KEY_IMAGE);
            Preferences.setData(mContext, feedsModal.getTag_users_email(), Preferences.KEY_TAG_USER);
            Preferences.setData(getActivity(), feedsModal.getTagUsers(), Preferences.KEY_TAG_USER_ID);
            Preferences.setData(mContext, feedsModal.getName(), Preferences.KEY_NAME);
            Preferences.setIntData(mContext, pos, Preferences.KEY_FEED_POSITION);
            Preferences.setData(mContext, feedsModal.getOrganization_name(), Preferences.KEY_ORGANISATION);
            Log.d(TAG, "onCLickItem: " + feedsModal.getOrganization_name());
            Preferences.setData(mContext, feedsModal.getId(), Preferences.KEY_IDD);

            mContext.startActivity(intent);
            ((MainActivity) getActivity()).hideDOwnloadingView();
        }
    }

    private void moveTo_login_page() {
        // Logs out locally: clears the session, the cached feed, the last played item and every
        // preference. It then opens the login screen in a new task that replaces the back stack
        // and cancels every notification this app has posted.
        new SessionManager().clear(getActivity());
        new SessionManager().setStringValue(getActivity(), "myFeedList", "");
        new SessionManager().setLastPlay(getActivity(), null);
        Preferences.clearPreference(mContext);
        Intent intent = new Intent(getActivity(), NewEmailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
        MYConstant.forwordTransition(getActivity());
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    // Program for implementing search feature in the podcast list
    public void doSearching(String query) {
        // An empty query puts the full list back with its adapter and click listener. Otherwise
        // entries whose name, episode or description contains the query, ignoring case, go into a
        // new mTempFeedList; for example "ep" matches the name "Deep Work". When feedsList is
        // empty, nothing changes.
        if (query.equals("")) {
            if (btnNoData != null) {
                btnNoData.setVisibility(View.GONE);
            }
            if (feedsList != null) {
                feedAdaptor = new FeedAdaptor(feedsList, R.layout.row_feeds_list, this, this);
                recyclerview_feeds.setAdapter(feedAdaptor);
                setOnClickListener();
            }
        } else {
            mTempFeedList = new ArrayList<>();
            if (feedsList != null && feedsList.size() > 0) {
                for (int i = 0; i < feedsList.size(); i++) {
                    if (feedsList.get(i).getName().toLowerCase().contains(query.toLowerCase()) || feedsList.get(i).getEpisode().toLowerCase().contains(query.toLowerCase()) || feedsList.get(i).getDescription().toLowerCase().contains(query.toLowerCase())) {
                        mTempFeedList.add(feedsList.get(i));
                    }
                }
                if (mTempFeedList != null && mTempFeedList.size() > 0) {
                    // Matches get a new adapter; no matches get an empty list with the no-data
                    // label. Both then use the filtered click listener.
                    btnNoData.setVisibility(View.GONE);

                    feedAdaptor = new FeedAdaptor(mTempFeedList, R.layout.row_feeds_list, this, this);
                    recyclerview_feeds.setAdapter(feedAdaptor);
                } else {
                    mTempFeedList = new ArrayList<>();
                    btnNoData.setVisibility(View.VISIBLE);
                    feedAdaptor = new FeedAdaptor(mTempFeedList, R.layout.row_feeds_list, this, this);
                    recyclerview_feeds.setAdapter(feedAdaptor);
                }
                setOnClickAfterFilterListener();
            }
        }
    }

    public void showNoInternetDialog(String error) {
        // Uses mContext directly, so it must be set. The Retry button is hidden, leaving OK as the
        // only way to close the non-cancelable dialog.
        final Dialog dialogBuilder = new Dialog(mContext, R.style.Theme_Dialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_no_internet, null);
        dialogBuilder.setContentView(dialogView);
        dialogBuilder.setCancelable(false);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(error);
        TextView btnRetry = dialogView.findViewById(R.id.btnRetry);
        btnRetry.setVisibility(View.GONE);
        TextView btnOk = dialogView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogBuilder.dismiss();
            }
        });
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogBuilder.dismiss();
            }
        });

        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialogBuilder.show();
    }
    public void callme() {
        // A public way to reload the feed, following the same cache-or-API choice as
        // getPodcastApi.
        System.out.println("onResponseMusic---callme");
        getPodcastApi();
    }

    // Program for fetching the organization groups list
    private void fetchGroups() {

        // Rebuilds the list of subscribed groups for the filter popup.
        if (mGroupModal.size() != 0) {
            mGroupModal.clear();
        }
        try {
            headerAuth = new SessionManager().getHeader(mContext);
            // called from onCreate, before the views exist
            if (pd_loading != null) {
                pd_loading.setVisibility(View.VISIBLE);
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    RestAPIURLs.organization_groups, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("tag", "onResponse: " + response);
                    if (pd_loading != null) {
                        pd_loading.setVisibility(View.GONE);
                    }
                    try {
                        Log.d("tag", "onResponse: " + response.getString("success"));
                        // success is read as text, so either a JSON boolean true or the string
                        // "true" passes.
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            JSONArray data = response.getJSONArray("data");
                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    GroupModal groupModal = new GroupModal();
                                    groupModal.setGroupID(jsonObject.optString("id"));
                                    groupModal.setGroupImage(jsonObject.optString("group_image").toString());
                                    groupModal.setGroupName(jsonObject.optString("group_name"));
                                    groupModal.setUserID(jsonObject.optString("user_id"));
                                    groupModal.setIs_subscribe(jsonObject.optString("is_subscribe"));
                                    groupModal.setPlayed_count(jsonObject.optInt("played_count"));
                                    groupModal.setTotal_episodes(jsonObject.optInt("total_episodes"));
                                    groupModal.setCompleted_count(jsonObject.optInt("completed_count"));
                                    // Only groups whose is_subscribe reads "true" are kept, so
                                    // unsubscribed groups never appear in the filter popup.
                                    if (jsonObject.optString("is_subscribe").equals("true")) {
                                        mGroupModal.add(groupModal);
                                    }
                                }
                            }
                        } else {
                            // A reply with success not true replaces the list with a new empty
                            // one; showPopup reads the field each time, so it then shows no
                            // groups.
                            mGroupModal = new ArrayList<>();
                        }
                    } catch (JSONException e) {
                        Log.d("tag", "onResponse: " + e);
                    } catch (NullPointerException e) {
                        Log.d("tag", "onResponse: " + e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mSwipeRefreshlayout != null) {
                        mSwipeRefreshlayout.setRefreshing(false);
                    }
                    if (pd_loading != null) {
                        pd_loading.setVisibility(View.GONE);
                    }
                    try {
                        // An error without a network response throws here and is caught below; the
                        // error body is parsed but not used.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");

                    } catch (JSONException e) {
                        Log.d(AppController.TAG, "onErrorResponse: " + e);
                    } catch (UnsupportedEncodingException e) {
                        Log.d(AppController.TAG, "onErrorResponse: " + e);
                    } catch (NullPointerException e) {
                        Log.d("tag", "onErrorResponse: " + e);
                    }

                }
            }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    headerAuth = new SessionManager().getHeader(mContext);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("content-type", "application/json; charset=utf-8");
                    params.put("access-token", headerAuth.getAccessToken());
                    params.put("client", headerAuth.getClientData());
                    params.put("uid", headerAuth.getUid());
                    return params;
                }
            };
            // Queued under its own tag, separate from the feed and notification requests.
            ApiCall.getInstance(mContext).addToRequestQueue(jsonObjReq, "groupTag");
        } catch (NullPointerException e) {
            Log.d("tag", "fetchGroups: " + e);
        }
    }

}
