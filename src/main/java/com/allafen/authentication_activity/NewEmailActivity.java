/*
 * Takes an email address, asks the server whether it is known, and routes the user by the reply. A
 * verified user goes to the login screen, a pending verification goes to its signup tab, and a
 * single sign-on user goes to a web view. An accepted address is saved in preferences and filled
 * in again the next time the screen is created. Tapping Next runs checkEmailExistence, which swaps
 * the button for a spinner while the request is running; the response and error listeners both
 * swap them back. Each show…Dialog method inflates a custom layout with no title, wires its
 * buttons to dismiss or to open another screen, and shows it.
 */
package com.allafen.authentication_activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.activity.ShowWebView;
import com.allafen.services.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewEmailActivity extends AppCompatActivity {

    /**
     * The activity itself, used as the context for preferences, toasts, intents, dialogs and the
     * request queue.
     */
    Context mContext = NewEmailActivity.this;
    EditText etEmail;
    TextView tvHelp;
    ProgressBar pd_loading;
    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_new);
        getSupportActionBar().hide();

        btnNext = findViewById(R.id.btnNext);
        tvHelp = findViewById(R.id.tvHelp);
        pd_loading = findViewById(R.id.pd_loading);

        etEmail = findViewById(R.id.etEmail);
        // Fills in the address saved by an earlier successful check, so a returning user need not
        // type it again.
        etEmail.setText(Preferences.getData(mContext, Preferences.KEY_ENTERED_EMAIL));

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed first, so text made only of spaces counts as empty and
                // sends no request.
                if (etEmail.getText().toString().trim().equals("")) {
                    Toast.makeText(NewEmailActivity.this, "Please enter email address", Toast.LENGTH_SHORT).show();
                } else {
                    checkEmailExistence();
                }
            }
        });

        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNeedHelpDialog();
            }
        });
    }

    /**
     * Single sign-on prompt. Proceed opens the web view without an email extra and closes the
     * dialog; Cancel only closes it.
     */
    public void showNameDialog() {
        final Dialog dialogBuilder = new Dialog(NewEmailActivity.this, R.style.Theme_Dialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_single_signon, null);
        dialogBuilder.setContentView(dialogView);
        Button btnProceed = (Button) dialogView.findViewById(R.id.btnProceed);
        Button btnCancle = dialogView.findViewById(R.id.btnCancle);

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.dismiss();
            }
        });

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewEmailActivity.this, ShowWebView.class);
                startActivity(intent);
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

    /**
     * Help dialog with the email-support button hidden, so only Close can be tapped, even though
     * the send handler below stays attached.
     */
    public void showNeedHelpDialog() {
        final Dialog dialogBuilder = new Dialog(NewEmailActivity.this, R.style.Theme_Dialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_recieve_code, null);
        dialogBuilder.setContentView(dialogView);
        TextView btnEmailSupport = dialogView.findViewById(R.id.btnEmailSupport);
        TextView btnClose = dialogView.findViewById(R.id.btnClose);

        btnEmailSupport.setVisibility(View.GONE);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.dismiss();
            }
        });

        btnEmailSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SEND with a chooser lets the user pick any app that accepts this type;
                // the subject and body are fixed text.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                i.putExtra(Intent.EXTRA_TEXT, "Text");
                startActivity(Intent.createChooser(i, "Send Email"));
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

    /**
     * Here the support button opens a mailto address through a chooser and leaves the dialog open,
     * while the SSO button only dismisses the dialog.
     */
    public void showNoClickDialog() {
        final Dialog dialogBuilder = new Dialog(NewEmailActivity.this, R.style.Theme_Dialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_recieve_code_no, null);
        dialogBuilder.setContentView(dialogView);
        TextView btnEmailSupport = dialogView.findViewById(R.id.btnEmailSupport);
        TextView btnUseSSO = dialogView.findViewById(R.id.btnUseSSO);
        btnUseSSO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.dismiss();
            }
        });
        btnEmailSupport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "contact@company.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "App Support");
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });

        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialogBuilder.show();
    }

    /**
     * Dialog with a single OK button that only dismisses it.
     */
    public void showYesClickDialog() {
        final Dialog dialogBuilder = new Dialog(NewEmailActivity.this, R.style.Theme_Dialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_recieve_code_yes, null);
        dialogBuilder.setContentView(dialogView);
        TextView btnOK = dialogView.findViewById(R.id.btnOK);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    public void checkEmailExistence() {
        String emailquery = "?email=" + Uri.encode(etEmail.getText().toString().trim());
        try {
            // Hiding the button stops a second tap from starting a parallel check until a reply or
            // an error arrives.
            pd_loading.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, RestAPIURLs.email_existence + emailquery, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    pd_loading.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                    System.out.println("DEBUG_EMAILEXISTNCE" + response.toString());
                    try {
                        if (response != null) {
                            // Any key that is missing makes getString below throw, which lands in
                            // the catch and shows the generic message.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // The success value must be the text "true". Any other value shows the
                            // generic message, and any server message in the reply is not shown.
                            if (jsonObject.getString("success") != null && jsonObject.getString("success").equals("true")) {
                                // Only the first key present, tested in the order is_verify,
                                // padding_verification, is_sso_user, decides the route. For
                                // example, a reply with is_verify "false" and is_sso_user "true"
                                // takes this branch, shows its message if it has one, and never
                                // opens single sign-on.
                                if (jsonObject.has("is_verify")) {
                                    if (jsonObject.getString("is_verify").equals("true")) {
                                        // The address is saved before navigating so it is filled
                                        // in on return. The value comes before the key, the
                                        // reverse of the getData call in onCreate.
                                        Preferences.setData(mContext, etEmail.getText().toString().trim(), Preferences.KEY_ENTERED_EMAIL);
                                        Intent intent = new Intent(mContext, Login.class);
                                        startActivity(intent);
                                    } else {
                                        if (jsonObject.has("message")) {
                                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                else if (jsonObject.has("padding_verification"))
                                {
                                    if (jsonObject.getString("padding_verification").equals("true"))
                                    {
                                        Preferences.setData(mContext, etEmail.getText().toString().trim(), Preferences.KEY_ENTERED_EMAIL);

                                        Intent intent = new Intent(mContext, Login.class);
                                        // Tells Login to open on its signup tab, page 1, instead
                                        // of the login tab.
                                        intent.putExtra("isFromOTP",true);
                                        startActivity(intent);
                                    }
                                    else
                                    {
                                        if (jsonObject.has("message"))
                                        {
                                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                else if (jsonObject.has("is_sso_user")) {
                                    if (jsonObject.getString("is_sso_user").equals("true")) {
                                        // The web view gets the trimmed address under "myEmail";
                                        // this branch does not save it to preferences.
                                        Intent intent = new Intent(NewEmailActivity.this, ShowWebView.class);
                                        intent.putExtra("myEmail", etEmail.getText().toString().trim());
                                        startActivity(intent);
                                    } else {
                                        if (jsonObject.has("message")) {
                                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    // A successful reply carrying none of the three keys shows
                                    // only its message, or nothing at all if it has none.
                                    if (jsonObject.has("message")) {
                                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The button and spinner are restored before parsing, so a failure below still
                    // leaves the button usable.
                    pd_loading.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);

                    try {
                        // Expects a JSON error body with an "errors" array and shows its first
                        // entry. A missing response, a non-JSON body, a missing key or an empty
                        // array ends in the catch. In that case the error is logged and the
                        // user sees a generic message.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObjectError = new JSONObject(responseBody);
                        JSONArray jsonArray = jsonObjectError.getJSONArray("errors");
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                        alertDialogBuilder.setTitle("Error");
                        // Only the first entry of the errors array is shown, in a dialog the user
                        // closes with OK.
                        alertDialogBuilder.setMessage(jsonArray.getString(0));
                        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        alertDialogBuilder.show();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.d(AppController.TAG, "onErrorResponse: " + ex);
                        Toast.makeText(mContext, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Sets a JSON content type even though the request is a GET with no body.
                    headers.put("content-type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // The request is queued on the shared queue under a tag. The listeners run later on
            // the main thread, after this method has returned.
            ApiCall.getInstance(mContext).addToRequestQueue(jsonObjectRequest, "completeFeedTag");
        } catch (Exception e) {
            // Covers only failures while building or queuing the request; the response and error
            // listeners catch their own exceptions.
            e.printStackTrace();
            Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

}
