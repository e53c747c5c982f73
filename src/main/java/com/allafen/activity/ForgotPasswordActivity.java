/*
 * Sends a password-reset request for an entered email address and reports the outcome in dialogs.
 * onCreate finds the views in initXML before setUpOnClickListener attaches listeners to them, so
 * the two calls must stay in that order. The continue button either shows an input dialog for a
 * blank address or starts the POST. The success dialog's Ok opens NewEmailActivity, while the
 * failure dialog tells a client error apart from every other failure.
 */
package com.allafen.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.Utility.ValidationConstant;
import com.allafen.authentication_activity.NewEmailActivity;
import com.allafen.services.AppController;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity extends AppCompatActivity {
    ForgotPasswordActivity activity;
    TextInputEditText mInputEmail;
    TextView mBackToLoginTxt;
    Button mContinueBtn;
    SessionManager sessionManager;
    ProgressBar pd_loading;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        activity = this;
        mContext = this;
        sessionManager = new SessionManager();
        getSupportActionBar().hide();
        initXML();
        setUpOnClickListener();

    }

    private void initXML() {
        mInputEmail = (TextInputEditText) findViewById(R.id.forgot_password_input_email);
        mContinueBtn = (Button) findViewById(R.id.forgot_password_continue_btn);
        pd_loading = (ProgressBar) findViewById(R.id.pd_loading);
        mBackToLoginTxt = (TextView) findViewById(R.id.forgot_password_login_txt);
        // The layout is shared with the newer forgot-password screen: this one shows only its own form.
        findViewById(R.id.resetPasswordForm).setVisibility(View.GONE);
        findViewById(R.id.forgot_password_form).setVisibility(View.VISIBLE);
    }

    private void setUpOnClickListener() {
        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is trimmed before the blank check, so one made only of spaces is
                // rejected; getParams trims it again, so the server receives the same text that
                // passed this check.
                if (ValidationConstant.isStringNullOrBlank(mInputEmail.getText().toString().trim())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle("Invalid Input");
                    alertDialogBuilder.setMessage("Please Enter Email Address");
                    // Not cancelable, so only the Ok button closes this dialog.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } else
                    callForgotApi();
            }
        });

        mBackToLoginTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts NewEmailActivity without finishing this screen, so pressing back there
                // returns here.
                Intent i = new Intent(mContext, NewEmailActivity.class);
                startActivity(i);
            }
        });
    }

    private void callForgotApi() {
        if (mContext == null) {
            mContext = this;
        }
        // Hiding the button stops a second request while this one is pending; both listeners show
        // it again.
        pd_loading.setVisibility(View.VISIBLE);
        mContinueBtn.setVisibility(View.GONE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, RestAPIURLs.forgot_password,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd_loading.setVisibility(View.GONE);
                        mContinueBtn.setVisibility(View.VISIBLE);
                        // This dialog keeps the default cancelable setting, so closing it with
                        // back leaves the user on this screen without opening NewEmailActivity.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        alertDialogBuilder.setTitle("Email Found");
                        alertDialogBuilder.setMessage("Your reset request was successful. Please Check your inbox");
                        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(mContext, NewEmailActivity.class);
                                startActivity(i);
                            }
                        });
                        alertDialogBuilder.show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(AppController.TAG, "onErrorResponse: " + error);
                        pd_loading.setVisibility(View.GONE);
                        mContinueBtn.setVisibility(View.VISIBLE);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        // Volley reports 4xx responses as ClientError, so a 404 reads as Email Not
                        // Found, while a 500, a timeout or no connection shows the generic Request
                        // Failed dialog.
                        boolean notFound = error instanceof ClientError;
                        alertDialogBuilder.setTitle(notFound ? "Email Not Found" : "Request Failed");
                        alertDialogBuilder.setMessage(notFound ? "Your Email Address was not found."
                                : "Your reset request could not be completed. Please try again.");
                        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialogBuilder.show();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", mInputEmail.getText().toString().trim());
                params.put("redirect_url", "/api/auth/sign_in");
                return params;
            }

        };
        // Queued under the tag forgotPassword through the ApiCall instance; the response listeners
        // run later, after this method has returned.
        ApiCall.getInstance(mContext).addToRequestQueue(postRequest, "forgotPassword");


    }
}
