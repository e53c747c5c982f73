/*
 * Settings screen that shows the signed-in user's name, email and app version, steps a stored
 * playback speed up or down, toggles push notifications, sends feedback, wipes local data and logs
 * out. onCreateView wires every view in initializeViews, which finishes by fetching the server's
 * notification setting; that reply rewrites the stored flag and, when it is on, POSTs the FCM
 * token back. Each Volley request goes through ApiCall and rereads the SessionManager auth header
 * at send time, sending it as access-token, client and uid. Logout and data reset both clear
 * stored preferences and start NewEmailActivity in a fresh task.
 */
package com.allafen.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.ConnectivityUtil;
import com.allafen.Utility.MYConstant;
import com.allafen.Utility.PlayerUtils;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.activity.MyStatActivity;
import com.allafen.authentication_activity.NewEmailActivity;
import com.allafen.model.remote.AuthHeader;
import com.allafen.model.remote.UserDataResponse;
import com.allafen.services.AppController;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {


    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with no arguments bundle, so all state comes from SessionManager and
     * Preferences once it is attached.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    private EditText input_name, input_email, input_username;
    UserDataResponse userModel;
    Button mLogoutBtn;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Replaces the empty header built by the field initializer, which runs at construction
        // before onCreate; the request methods reread it again before use.
        headerAuth =   new SessionManager().getHeader(mContext);
    }
    AuthHeader headerAuth = new AuthHeader();
    boolean isNotificationEnable = false;
    private SwitchCompat sc_switchCompat;
    ProgressBar pd_loading;
    LinearLayout lv_sync;
    LinearLayout lv_mystorybaord;
    LinearLayout lv_app_feedback;

    TextView tv_android_version;

    ImageView imgMinus, imgPlus;
    TextView tvSpeedUp;
    View mparentView;
    boolean isLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = (View) inflater.inflate(R.layout.fragment_subscribed, container, false);
        // Kept as a reference to the inflated root; nothing else in this class reads it.
        mparentView = rootView;
        // Views must be bound first because the notification fetch started inside initializeViews
        // shows pd_loading and later sets sc_switchCompat.
        initializeViews(rootView);

        // The token arrives asynchronously and is only stored in KEY_FCM_TOKEN.
        // callNotificationAPI reads that key when it builds its params, so a POST sent before this
        // listener fires carries whatever token was stored earlier.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                Preferences.setData(mContext, newToken, Preferences.KEY_FCM_TOKEN);
            }
        });

        return rootView;
    }

    private boolean isStarted = false;
    private boolean isVisible = false;

    /**
     * Binds views, restores stored values and attaches listeners in one try block. Any
     * NullPointerException inside it, for example a missing stored user, is treated as an expired
     * session: the toast is shown and the logout path runs. A missing package only prints a stack
     * trace, and the remaining setup after that point is skipped.
     */
    private void initializeViews(View view) {
        try {
            if (null == mContext) {
                mContext = getActivity();
            }

            tv_android_version = view.findViewById(R.id.tv_android_version);
            // Reads versionName for this app's own package; NameNotFoundException is caught at the
            // end of the method.
            String string = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            tv_android_version.setText(string);

            sc_switchCompat = view.findViewById(R.id.sc_switchCompat);
            lv_sync = view.findViewById(R.id.lv_sync);
            lv_mystorybaord = view.findViewById(R.id.lv_mystorybaord);
            imgMinus = view.findViewById(R.id.imgMinus);
            imgPlus = view.findViewById(R.id.imgPlus);
            tvSpeedUp = view.findViewById(R.id.tvSpeedUp);
            pd_loading = view.findViewById(R.id.pd_loading);
            lv_app_feedback = view.findViewById(R.id.lv_app_feedback);
            // Only replaces the layout's default speed label when a non-empty stored label exists,
            // so a first launch keeps the XML text.
            if (!Preferences.getData(mContext,Preferences.KEY_PLAYBACK_SPEED_TEXT).equals("")) {
                tvSpeedUp.setText(Preferences.getData(mContext,Preferences.KEY_PLAYBACK_SPEED_TEXT));
            }

            imgPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the new label and the new float are derived from the current label
                    // alone, so the label is the only state the step depends on. Both are stored
                    // so the player can read the float and the next launch can restore the label.
                    String mspeedText = PlayerUtils.setPlusPlayBackSpeedTextView(tvSpeedUp.getText().toString().trim());
                    float mspeed  = PlayerUtils.setPlusPlayBackSpeed(tvSpeedUp.getText().toString().trim());
                    tvSpeedUp.setText(mspeedText);
                    Preferences.setFloatData(mContext, mspeed, Preferences.KEY_PLAYBACK_SPEED);
                    Preferences.setData(mContext, mspeedText, Preferences.KEY_PLAYBACK_SPEED_TEXT);
                }
            });
            imgMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the plus button: the same label is fed to the minus helpers and
                    // the same two keys are written.
                    String mspeedText = PlayerUtils.setMinusPlayBackSpeedTextView(tvSpeedUp.getText().toString().trim());
                    float mspeed  = PlayerUtils.setMinusPlayBackSpeed(tvSpeedUp.getText().toString().trim());
                    tvSpeedUp.setText(mspeedText);
                    Preferences.setFloatData(mContext, mspeed, Preferences.KEY_PLAYBACK_SPEED);
                    Preferences.setData(mContext, mspeedText, Preferences.KEY_PLAYBACK_SPEED_TEXT);
                }
            });
            lv_sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only opens a confirmation dialog; nothing is deleted unless the user picks
                    // Yes.
                    cacheClear(mContext);
                }
            });
            lv_mystorybaord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyStatActivity.class);
                    startActivity(intent);
                }
            });
            lv_app_feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentDialog();
                }
            });

            input_name = view.findViewById(R.id.input_name);
            input_email = view.findViewById(R.id.input_email);
            input_username = view.findViewById(R.id.input_username);
            userModel = new SessionManager().getUser(mContext);
            // Dereferences the stored user before any field is set; a null user or null data here
            // lands in the NullPointerException handler below.
            Log.d(AppController.TAG, "initializeViews: " + userModel.getData().getEmail());

            mLogoutBtn = view.findViewById(R.id.btn_logout);
            if (userModel.getData().getFirst_name() != null) {
                input_name.setText(userModel.getData().getFirst_name());
            }

            if (userModel.getData().getEmail() != null) {
                input_email.setText(userModel.getData().getEmail());
            }

            // This local shadows the field of the same name. The initial switch state comes from
            // SessionManager's "notification" boolean, and callGetNotificationAPI later overwrites
            // it with the server value.
            boolean isNotificationEnable=SessionManager.getBooleanValue(mContext,"notification");
            Log.d(AppController.TAG, "initializeViews: "+isNotificationEnable);

            if(isNotificationEnable){
                sc_switchCompat.setChecked(true);

            }else{
                sc_switchCompat.setChecked(false);
            }
            mLogoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Logout talks to the server, so without connectivity it only shows a toast
                    // and the session stays intact.
                    if (ConnectivityUtil.isInternetConnected(mContext)) {
                        validate();

                    } else {
                        Toast.makeText(mContext, "Please Check your Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // A click listener, not a checked-change listener, so it fires only on user taps. The
            // switch has already toggled by then, so isChecked is the requested new state, and the
            // setChecked calls made by the dialogs and the fetch do not reopen a dialog.
            sc_switchCompat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog( sc_switchCompat.isChecked() );

                }
            });

            // Runs last so the stored flag and the switch end up reflecting the server's value
            // rather than the local one read above.
            callGetNotificationAPI();

        } catch (NullPointerException npe) {
            // Reached for any null dereference in the setup above, not only for missing auth data;
            // the logout path then clears the session and opens the email screen.
            Toast.makeText(mContext, "Token Expired, You need to sign in or sign up before continuing", Toast.LENGTH_LONG).show();

            moveTo_login_page();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * isNotification is the switch state after the tap. Confirming stores "true" or "false" as a
     * string under KEY_IS_NOTIFICATION and then posts it. Cancelling sets the switch back to its
     * previous position: off after a cancelled enable, on after a cancelled disable.
     */
    public void showDialog(boolean isNotification) {

        if(isNotification){
            new AlertDialog.Builder(getActivity())
                    .setTitle("Notification Enable")
                    .setMessage("Please enable notifications")
                    .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag must be written before callNotificationAPI, whose getParams
                            // reads it when Volley builds the request body.
                            Preferences.setData(mContext, "true", Preferences.KEY_IS_NOTIFICATION);
                            callNotificationAPI();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sc_switchCompat.setChecked(false);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }else{
            // Both paths store the flag only when the user confirms.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Notification Disable")
                    .setMessage("Please disable notifications")
                    .setPositiveButton("Disable", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Preferences.setData(mContext, "false", Preferences.KEY_IS_NOTIFICATION);
                            callNotificationAPI();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sc_switchCompat.setChecked(true);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }


    /**
     * POSTs the device's notification state as form parameters. The FCM token is sent under two
     * names and the enabled flag under two names, plus ANDROID_ID as device_udid. A success reply
     * is only logged. An error body is decoded as UTF-8 JSON purely for logging; a non-JSON body
     * is logged as the JSONException instead.
     */
    private void callNotificationAPI() {

        if (null == mContext) {
            mContext = getActivity();
        }

        // ANDROID_ID is read through getContext(), so this needs the fragment to be attached when
        // the request is built.
        final String device_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);


        // Refreshed here and again in getHeaders, which Volley calls at send time, so a header
        // changed in between is still picked up.
        headerAuth =   new SessionManager().getHeader(mContext);
        pd_loading.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                RestAPIURLs.notifications,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd_loading.setVisibility(View.GONE);
                        Log.d(AppController.TAG, "onResponse: " + response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd_loading.setVisibility(View.GONE);
                try {
                    if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject errorResponse = new JSONObject(responseBody);
                        Log.d(AppController.TAG, "onErrorResponse: " + errorResponse);
                    }
                } catch (JSONException jse) {
                    Log.d(AppController.TAG, "onErrorResponse: " + jse);
                } catch (UnsupportedEncodingException e) {
                    Log.d(AppController.TAG, "onErrorResponse: " + e);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();


                // Both values come from Preferences at the moment Volley asks for params, not from
                // when this method was called.
                params.put("android_device_token", Preferences.getData(mContext, Preferences.KEY_FCM_TOKEN));
                params.put("device_token", Preferences.getData(mContext, Preferences.KEY_FCM_TOKEN));
                params.put("is_android_notification_enabled", Preferences.getData(mContext, Preferences.KEY_IS_NOTIFICATION));
                params.put("notification_enabled", Preferences.getData(mContext, Preferences.KEY_IS_NOTIFICATION));
                params.put("device_udid",device_id);



                Log.d(AppController.TAG, "getParams: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headerAuth =  new SessionManager().getHeader(mContext);
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("access-token", headerAuth.getAccessToken());
                headers.put("client", headerAuth.getClientData());
                headers.put("uid", headerAuth.getUid());

                return headers;
            }
        };


        // Shares the "notificationTag" tag with the fetch and sign-out requests.
        ApiCall.getInstance(mContext).addToRequestQueue(stringRequest,"notificationTag");
    }

    /**
     * GETs the server's notification setting and syncs it into KEY_IS_NOTIFICATION and the switch.
     * A response whose success is false leaves both untouched. A missing data object throws inside
     * the try, is printed, and changes nothing.
     */
    private void callGetNotificationAPI() {

        if (null == mContext) {
            mContext = getActivity();
        }

        headerAuth =   new SessionManager().getHeader(mContext);
        pd_loading.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                RestAPIURLs.getnotifications,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd_loading.setVisibility(View.GONE);
                        Log.d(AppController.TAG, "onResponse: " + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                JSONObject jsonObject_data =  jsonObject.getJSONObject("data");

                                // isNull is also true when the key is absent, so a missing or null
                                // value counts as enabled. Example: {"success":true,"data":{}}
                                // stores "true", triggers the POST below and checks the switch.
                                if(jsonObject_data.isNull("is_android_notification_enabled")) {
                                    Preferences.setData(mContext, "true", Preferences.KEY_IS_NOTIFICATION);
                                }else if(jsonObject_data.getBoolean("is_android_notification_enabled")){
                                    Preferences.setData(mContext,"true",Preferences.KEY_IS_NOTIFICATION);
                                }else{
                                    Preferences.setData(mContext, "false", Preferences.KEY_IS_NOTIFICATION);
                                }
                                System.out.println("ALEXNOTIFI--"+Preferences.getData(mContext,Preferences.KEY_IS_NOTIFICATION));

                                // When enabled, the current FCM token is pushed back to the
                                // server; a disabled setting sends nothing.
                                if(Preferences.getData(mContext,Preferences.KEY_IS_NOTIFICATION).equalsIgnoreCase("true") ){
                                    callNotificationAPI();
                                }

                                // optBoolean defaults to true, matching the null and absent branch
                                // above, so the switch agrees with the stored flag in all three
                                // cases.
                                sc_switchCompat.setChecked(jsonObject_data.optBoolean("is_android_notification_enabled", true));

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd_loading.setVisibility(View.GONE);
                // Volley normally passes a non-null error; this guard only keeps the logging below
                // from dereferencing null.
                if (error != null) {
                    try {
                        if (error.networkResponse != null) {
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            JSONObject errorResponse = new JSONObject(responseBody);
                            Log.d(AppController.TAG, "onErrorResponse: " + errorResponse);
                        }
                    } catch (JSONException jse) {
                        Log.d(AppController.TAG, "onErrorResponse: " + jse);
                    } catch (UnsupportedEncodingException e) {
                        Log.d(AppController.TAG, "onErrorResponse: " + e);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                Log.d(AppController.TAG, "getParams: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headerAuth =  new SessionManager().getHeader(mContext);
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("access-token", headerAuth.getAccessToken());
                headers.put("client", headerAuth.getClientData());
                headers.put("uid", headerAuth.getUid());

                return headers;
            }
        };


        ApiCall.getInstance(mContext).addToRequestQueue(stringRequest,"notificationTag");
    }


    /**
     * Asks before logging out. Yes starts the sign-out request, with any exception caught so the
     * dialog still closes; No only closes the dialog.
     */
    private void validate() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setMessage("Do you want to logout?");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        try {
                            callSignOutApi();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The parameter shadows the field of the same name, so the dialog and every step below use the
     * context passed in.
     */
    private void cacheClear(final Context mContext) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setMessage("Refreshing Your App Data will reset your Storyboard app and downloads. Do you want to continue?");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each wipe attempt shares one try block, so an exception from either is
                        // printed and the remaining steps below still run.
                        try {

                            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                            am.clearApplicationUserData();

                            Runtime runtime = Runtime.getRuntime();
                            Process proc = runtime.exec("pm clear com.allafen");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Deletes files under the app directory, then clears both preference
                        // stores. It then opens NewEmailActivity with NEW_TASK and CLEAR_TASK so
                        // no earlier activity stays on the back stack.
                        clearApplicationData(mContext);

                        new SessionManager().clearPref(mContext);
                        Preferences.clearPreference(mContext);
                        Intent intent = new Intent(mContext, NewEmailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().startActivity(intent);
                        MYConstant.forwordTransition(getActivity());

                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }

    /**
     * Signs the device out with a GET that carries ANDROID_ID as the device_udid query parameter.
     * Only a success reply clears the local session through moveTo_login_page. An error only hides
     * the spinner and is logged, so the user stays signed in.
     */
    private void callSignOutApi() {

        if (null == mContext) {
            mContext = getActivity();
        }

        final String device_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        headerAuth =   new SessionManager().getHeader(mContext);
        pd_loading.setVisibility(View.VISIBLE);
        // device_id is appended to the URL without encoding; ANDROID_ID is a hex string, so it
        // needs none.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                RestAPIURLs.sign_out+"?device_udid="+device_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd_loading.setVisibility(View.GONE);
                        // The local session is cleared only after the server confirms, which is
                        // why the connectivity check happens before this dialog.
                        moveTo_login_page();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd_loading.setVisibility(View.GONE);
                try {
                    if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject errorResponse = new JSONObject(responseBody);
                        Log.d(AppController.TAG, "onErrorResponse: " + errorResponse);
                    }
                } catch (JSONException jse) {
                    Log.d(AppController.TAG, "onErrorResponse: " + jse);
                } catch (UnsupportedEncodingException e) {
                    Log.d(AppController.TAG, "onErrorResponse: " + e);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headerAuth =  new SessionManager().getHeader(mContext);
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("content-type", "application/json; charset=utf-8");
                headers.put("access-token", headerAuth.getAccessToken());
                headers.put("client", headerAuth.getClientData());
                headers.put("uid", headerAuth.getUid());

                return headers;
            }
        };


        ApiCall.getInstance(mContext).addToRequestQueue(stringRequest,"notificationTag");
    }

    /**
     * Wipes the local session and opens the email screen while keeping four values across the
     * wipe. They are read before clearPreference and written back after it; reversing that order
     * would lose them. For example, a stored entered email is still present in KEY_ENTERED_EMAIL
     * after logout.
     */
    private void moveTo_login_page() {

        Boolean isNewFeatureDisplay = Preferences.getBooleanData(mContext, Preferences.KEY_IS_NEW_FEATURE_POPUP_NOT_DISPLAY);
        Boolean isPermission = Preferences.getBooleanData(mContext, Preferences.KEY_IS_PERMISSION_POPUP);
        Boolean isNotificationDialog = Preferences.getBooleanData(mContext, Preferences.KEY_IS_NOTIFICATION_DIALOG);
        String enteredEmail = Preferences.getData(mContext, Preferences.KEY_ENTERED_EMAIL);

        // Clears SessionManager, blanks the cached "myFeedList" value and sets the last-played
        // item to null, then empties Preferences.
        new SessionManager().clear(getActivity());
        new SessionManager().setStringValue(getActivity(), "myFeedList", "");
        new SessionManager().setLastPlay(getActivity(), null);
        Preferences.clearPreference(mContext);

        Intent intent = new Intent(getActivity(), NewEmailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intent);
        MYConstant.forwordTransition(getActivity());
        NotificationManager manager;
        // Removes every notification this app still shows, so none remain from the signed-out
        // account.
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();

        // Keep these settings across logout
        Preferences.setBooleanData(mContext, isNewFeatureDisplay, Preferences.KEY_IS_NEW_FEATURE_POPUP_NOT_DISPLAY);
        Preferences.setBooleanData(mContext, isPermission, Preferences.KEY_IS_PERMISSION_POPUP);
        Preferences.setBooleanData(mContext, isNotificationDialog, Preferences.KEY_IS_NOTIFICATION_DIALOG);
        Preferences.setData(mContext, enteredEmail, Preferences.KEY_ENTERED_EMAIL);
    }


    /**
     * The parent of the cache directory is the app's own data directory. Every entry in it except
     * "lib" is removed. Example: with cache, files, shared_prefs, databases and lib present, the
     * first four are cleared and lib is untouched.
     */
    public void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Recurses into directories and deletes only regular files, so directories are emptied but
     * remain. The recursive call is on the left of && so short-circuiting never skips it, and one
     * failed delete does not stop the rest. The result is false if any file delete failed; a null
     * file returns true.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }

        return deletedAll;
    }

    /**
     * Builds the feedback dialog at 95% of the screen width, with a transparent window background
     * so the layout's own background shows, and an 0.8 dim behind it. Cancel dismisses it. Submit
     * rejects blank or whitespace-only text with a field error and keeps the dialog open;
     * otherwise it dismisses and sends the untrimmed text.
     */
    public void openCommentDialog(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_app_feedback);

        LinearLayout linearLayoutContainer = (LinearLayout) dialog.findViewById(R.id.container_comment);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Multiplies before dividing to keep integer precision: a 1080 px wide screen gives 95 *
        // 1080 / 100 = 1026 px.
        int width = (95 * displaymetrics.widthPixels) / 100;

        linearLayoutContainer.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        // This spinner and button row belong to the dialog, not the fragment, and are handed to
        // submitComment to toggle.
        final ProgressBar pd_loading = dialog.findViewById(R.id.pd_loading);
        final LinearLayout llButtons = dialog.findViewById(R.id.llButtons);

        final EditText etComment = (EditText) dialog.findViewById(R.id.et_comment);
        etComment.setHint(getString(R.string.write_a_comment_));

        View tv_cancel_comment = dialog.findViewById(R.id.tv_cancel_comment);
        tv_cancel_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View comment_submit = dialog.findViewById(R.id.comment_submit);
        comment_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etComment.getText().toString().trim())) {
                    etComment.setError("Enter comment");
                    return;
                }

                dialog.dismiss();
                submitComment(etComment.getText().toString(), pd_loading, llButtons);
            }
        });

        dialog.show();
    }

    /**
     * POSTs a JSON body with the comment suffixed by " (From Android)" and feedback_from set to
     * "Setting". Example: "Great app" is sent as "Great app (From Android)". Either reply restores
     * the spinner and buttons; a success also shows the server's message.
     */
    private void submitComment(String comment, final ProgressBar pd_loading, final LinearLayout llButtons) {
        pd_loading.setVisibility(View.VISIBLE);
        llButtons.setVisibility(View.GONE);

        JSONObject jsonObjectRequest = new JSONObject();
        try {
            jsonObjectRequest.put("description", comment + " (From Android)" );
            jsonObjectRequest.put("feedback_from", "Setting");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, RestAPIURLs.app_feedback,
                jsonObjectRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(AppController.TAG, "Response Comment: " + response);
                pd_loading.setVisibility(View.GONE);
                llButtons.setVisibility(View.VISIBLE);
                // The reply can arrive after the fragment has left its activity, and the alert
                // needs one, so it is skipped then.
                if (getActivity() == null) {
                    return;
                }
                try{
                    // A reply without a "message" string throws JSONException, which is printed,
                    // and no alert is shown.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Alert")
                            .setMessage(response.getString("message"))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }catch (JSONException e){
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(AppController.TAG, "Response Comment: " + error.getMessage());
                pd_loading.setVisibility(View.GONE);
                llButtons.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are read through getActivity() when Volley sends the request, unlike the
                // other requests, which use mContext.
                AuthHeader headers = new SessionManager().getHeader(getActivity());
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json; charset=utf-8");
                params.put("access-token", headers.getAccessToken());
                params.put("client", headers.getClientData());
                params.put("uid", headers.getUid());
                return params;
            }
        };

        // Queued under its own "updateFeedTag" tag, separate from the account requests.
        ApiCall.getInstance(getActivity()).addToRequestQueue(request, "updateFeedTag");
    }
}
