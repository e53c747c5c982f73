/*
 * Runs an email-and-password sign-in screen: fields are filled from saved preferences, the submit
 * button runs the checks in isValid, and only when those pass and a connection exists does
 * callLoginAPI send a form POST through the shared request queue. Volley calls
 * parseNetworkResponse before the success listener, and that method stores the auth header read
 * from the response headers through SessionManager. The success listener then stores the user body
 * and polls until a uid header can be read before opening the home screen. The FCM token fetched
 * in onCreateView is saved to preferences and later read as device_token, so a login sent before
 * that fetch ends carries whatever Preferences holds for the key at that moment.
 */
package com.allafen.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.ConnectivityUtil;
import com.allafen.Utility.MYConstant;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.Utility.ValidationConstant;
import com.allafen.activity.ForgotPasswordActivity;
import com.allafen.activity.MainActivity;
import com.allafen.authentication_activity.Login;
import com.allafen.model.remote.AuthHeader;
import com.allafen.model.remote.UserDataResponse;
import com.allafen.services.AppController;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFragment extends Fragment {


    /**
     * Set in onCreate from the host activity; callLoginAPI takes it again if it is still null.
     */
    private Context mContext;
    private TextInputEditText mInputEmail, mInputPassword;
    SessionManager sessionManager;
    private Button mSubmitBtn;
    ProgressBar pd_loading;
    TextView mForgotPasswordTxt;
    CheckBox mSavePasswordCheckBox;
    /**
     * Cast in onCreateView, so attaching this fragment to any activity other than Login throws
     * ClassCastException there.
     */
    Login activity;
    /**
     * Read once per view creation and sent as device_udid.
     */
    String android_id;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE_VID = 2;
    /**
     * Firestore handle used only by parseNetworkResponse; any NullPointerException from that write
     * is caught and logged so the login still goes on.
     */
    FirebaseFirestore db;
    /**
     * Platform API level, sent as text in device_os_version, e.g. 33 becomes "33".
     */
    int version;
    boolean headerStatus;
    /**
     * Timer of the current header poll; a new response cancels the old one and onDestroy cancels
     * the last, so at most one poll is kept.
     */
    private Timer pollTimer;

    public LoginFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_frag, container, false);
        initializeViews(v);
        activity = (Login) getActivity();
        setOnClickListener();
        // Needs mContext, which onCreate has already set by this point.
        android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Asynchronous; only the success path writes the token, so on failure the stored key keeps
        // its earlier value.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String mToken = instanceIdResult.getToken();
                        Preferences.setData(mContext, mToken, Preferences.KEY_FCM_TOKEN);
                    }
                });
        version = Build.VERSION.SDK_INT;
        return v;
    }

    private void initializeViews(View view) {
        mInputEmail = view.findViewById(R.id.login_input_email);
        // Fills the email from KEY_ENTERED_EMAIL first; the saved-credential block below
        // overwrites it when a non-empty userEmail is stored.
        mInputEmail.setText(Preferences.getData(mContext, Preferences.KEY_ENTERED_EMAIL));
        mInputPassword = view.findViewById(R.id.login_input_password);
        mSubmitBtn = view.findViewById(R.id.login_submit_btn);
        pd_loading = view.findViewById(R.id.pd_loading);
        mForgotPasswordTxt = view.findViewById(R.id.forgot_password_txt);
        mSavePasswordCheckBox = view.findViewById(R.id.checkBox);
        sessionManager = new SessionManager();
        // An empty stored string counts as absent, which matches callLoginAPI blanking both values
        // when the box is unticked; a NullPointerException here is only logged and the screen
        // opens with whatever was set before it.
        try {
            if (sessionManager.getUserCredential(mContext, "userEmail") != null && !sessionManager.getUserCredential(mContext, "userEmail").equalsIgnoreCase("")) {
                mInputEmail.setText(sessionManager.getUserCredential(mContext, "userEmail"));
            }
            // A stored password also ticks the save box, so the next login keeps saving unless the
            // user unticks it.
            if (sessionManager.getUserCredential(mContext, "userPass") != null && !sessionManager.getUserCredential(mContext, "userPass").equalsIgnoreCase("")) {
                mInputPassword.setText(sessionManager.getUserCredential(mContext, "userPass"));
                mSavePasswordCheckBox.setChecked(true);
            }
        } catch (NullPointerException e) {
            Log.d(AppController.TAG, "initializeViews: " + e);
        }
    }

    private void callLoginAPI() {
        if (mContext == null) {
            mContext = getActivity();
        }
        // The checkbox decides before the request is sent whether both credentials are saved or
        // overwritten with "", so a failed login still updates what is stored.
        if (mSavePasswordCheckBox.isChecked()) {
            if (sessionManager != null) {
                new SessionManager().setUserCredential(mContext, "userEmail", mInputEmail.getText().toString());
                new SessionManager().setUserCredential(mContext, "userPass", mInputPassword.getText().toString());
            }
        } else {
            if (sessionManager != null) {
                new SessionManager().setUserCredential(mContext, "userEmail", "");
                new SessionManager().setUserCredential(mContext, "userPass", "");
            }
        }

        Log.d(AppController.TAG, "Email: " + mInputEmail.getText().toString());

        // Hiding the button while the spinner shows stops a second tap from queuing another login;
        // every listener path below restores both views.
        pd_loading.setVisibility(View.VISIBLE);
        mSubmitBtn.setVisibility(View.GONE);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, RestAPIURLs.login,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        pd_loading.setVisibility(View.GONE);
                        mSubmitBtn.setVisibility(View.VISIBLE);

                        if (response != null) {
                            // Gson maps the JSON body onto UserDataResponse, which is stored as
                            // the current user before the header poll starts.
                            UserDataResponse userData = new Gson().fromJson(response, UserDataResponse.class);
                            Log.d(AppController.TAG, "onResponse: " + userData);
                            new SessionManager().setUser(mContext, userData);
                            // Poll until the auth header from parseNetworkResponse has been stored
                            Timer t = new Timer();
                            // Stops a poll left over from an earlier response so only the newest
                            // one can open the home screen.
                            if (pollTimer != null) pollTimer.cancel();
                            pollTimer = t;
                            // The first check runs at once on the Timer's own thread, not the main
                            // thread; while the stored header has no uid it repeats every 5000 ms
                            // with no limit until it succeeds or onDestroy cancels it.
                            t.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (new SessionManager().getHeader(mContext).getUid() != null) {
                                        // Cancelled before navigating so the timer cannot fire
                                        // again and start MainActivity a second time.
                                        t.cancel();
                                        moveToHomeScreen();

                                    }
                                }
                            }, 0, 5000);
                        } else {
                            // Reached only for a null body; the spinner and button are put back
                            // just as in the branch above.
                            pd_loading.setVisibility(View.GONE);
                            mSubmitBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd_loading.setVisibility(View.GONE);
                mSubmitBtn.setVisibility(View.VISIBLE);

                try {
                    // Expects a body such as {"errors":["Invalid credentials"]} and shows its
                    // first entry; a missing network response, a non-JSON body or an empty errors
                    // array throws, and the catch falls back to a generic toast.
                    String responseBodyresp = new String(error.networkResponse.data, "utf-8");
                    JSONObject jsonObject = new JSONObject(responseBodyresp);
                    JSONArray jsonArray = jsonObject.getJSONArray("errors");

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Error");
                    builder.setMessage(jsonArray.getString(0));
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.d(AppController.TAG, "onErrorResponse: " + exception);
                    Toast.makeText(mContext, "Login failed, please try again", Toast.LENGTH_LONG).show();
                }
            }
        }
        ) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {


                AuthHeader headerAuth = new AuthHeader();
                headerAuth.setAccessToken(response.headers.get("access-token"));
                headerAuth.setContentType(response.headers.get("Content-Type"));
                headerAuth.setClientData(response.headers.get("client"));
                headerAuth.setUid(response.headers.get("uid"));


                try {
                    // A case-insensitive map makes the two removes drop "Access-Token" or "CLIENT"
                    // just as well; the remaining headers go through toString into one field,
                    // merged into the test_logs document named by the uid header.
                    Map<String, String> loggedHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    loggedHeaders.putAll(response.headers);
                    loggedHeaders.remove("access-token");
                    loggedHeaders.remove("client");
                    Map<String, String> rep = new HashMap<>();
                    rep.put("headerResponse", loggedHeaders.toString());
                    db.collection("test_logs").document(response.headers.get("uid"))
                            .set(rep, SetOptions.merge());
                } catch (NullPointerException exception) {
                    Log.d(AppController.TAG, "parseNetworkResponse: " + exception);
                }
                Log.d(AppController.TAG, "parseNetworkResponse: " + headerAuth);
                // Stored before the body is delivered, so by the time the success listener starts
                // its poll the header has already been written.
                new SessionManager().setHeader(mContext, headerAuth);
                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> maps = new HashMap<>();
                maps.put("email", mInputEmail.getText().toString());
                maps.put("password", mInputPassword.getText().toString());
                maps.put("device_udid", android_id);
                maps.put("device_token", Preferences.getData(mContext, Preferences.KEY_FCM_TOKEN));
                maps.put("device_type", "android");
                maps.put("device_os_version", version + "");
                maps.put("device_model", Build.MANUFACTURER);
                maps.put("device_free_space", "");
                return maps;
            }
        };
        // Returns at once; every result arrives through the listeners above.
        ApiCall.getInstance(mContext).addToRequestQueue(stringRequest, "loginRequest");
    }

    /**
     * Checks run in order and only the first failure is shown as a toast; the password is only
     * checked for being blank.
     */
    public void isValid() {

        if (ValidationConstant.isStringNullOrBlank(mInputEmail.getText().toString().trim())) {

            Toast.makeText(getActivity(), getActivity().getText(R.string.enter_email), Toast.LENGTH_SHORT).show();
        } else if (mInputEmail.getText().toString().trim().length() < 6) {
            Toast.makeText(getActivity(), getActivity().getText(R.string.usernamelenth), Toast.LENGTH_SHORT).show();
        } else if (ValidationConstant.isStringNullOrBlank(mInputPassword.getText().toString().trim())) {
            Toast.makeText(getActivity(), getActivity().getText(R.string.enter_password), Toast.LENGTH_SHORT).show();
        } else {

            try {
                // Any exception from the connectivity check or from building the request is only
                // printed, so no message reaches the user.
                if (ConnectivityUtil.isInternetConnected(mContext)) {
                    callLoginAPI();
                } else
                    Toast.makeText(mContext, "Please Check your Internet Connection", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    @Override
    public void onDestroy() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Called from the poll's Timer thread; finishAffinity closes the activities of this task below
     * MainActivity so Back does not return to the login screen.
     */
    private void moveToHomeScreen() {
        Intent i = new Intent(getActivity(), MainActivity.class);
        getActivity().startActivity(i);
        MYConstant.forwordTransition(getActivity());
        getActivity().finishAffinity();

    }


    /**
     * Submit goes through isValid; the forgot-password link opens its screen on top without
     * closing this one.
     */
    private void setOnClickListener() {
        mSubmitBtn.setOnClickListener(v -> isValid()
        );

        mForgotPasswordTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });


    }
}
