/*
 * Runs a two-step signup screen: the user first types a six-character verification code into six
 * single-character boxes, then enters an email and password and submits all three. Key and text
 * listeners move focus between the boxes, and either the clipboard listener on the first box or
 * setCopiedData can fill all six at once. The Next button checks that no box is blank, joins the
 * boxes into pin and swaps the layout to the email/password step. The verify button then posts
 * email, password and pin with Volley, stores the returned auth headers and user, and opens
 * MainActivity. A separate dialog asks for an email to request a new code through a Retrofit call
 * and shows the server's reply in a message dialog.
 */
package com.allafen.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.ConnectivityUtil;
import com.allafen.Utility.GoEditText;
import com.allafen.Utility.GoEditTextListener;
import com.allafen.Utility.MYConstant;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.Utility.ValidationConstant;
import com.allafen.activity.MainActivity;
import com.allafen.model.remote.AuthHeader;
import com.allafen.model.remote.UserDataResponse;
import com.allafen.network.retrofit.ApiClient;
import com.allafen.retrofit.ApiInterface;
import com.allafen.services.AppController;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupFragment extends Fragment {
    private GoEditText mPinEditBox1;
    private GoEditText mPinEditBox2;
    private GoEditText mPinEditBox3;
    private GoEditText mPinEditBox4;
    private GoEditText mPinEditBox5;
    private GoEditText mPinEditBox6;
    private TextView mPinHintText;
    private Button mNextBtn;

    private TextInputLayout mInputEmailLayout;
    private TextInputLayout mInputPasswordLayout;
    private TextInputEditText mInputEmail;
    private TextInputEditText mInputPassword;
    private Button mVerifyBtn;
    private LinearLayout mPinLayout;
    private TextView hello_txt2;
    private TextView enteremail;
    /**
     * Set from getActivity in onCreateView; callSignUpApi reads the activity again if this is
     * still null before it builds dialogs or queues the request.
     */
    private Context mContext;
    /**
     * Code assembled by savePin from the six boxes. It stays empty until Next passes checkPin, and
     * the verify button refuses to submit while it is empty, so the signup request always carries
     * a code the user confirmed on the first step.
     */
    String pin = "";

    /**
     * Assigned on each text change in the first pin box; the paste listener reads its own local
     * ClipboardManager instead of this field.
     */
    ClipboardManager clipBoard;
    /**
     * Screen-level spinner shown while the signup request is in flight and hidden by both the
     * success and the error listener; the resend dialog uses its own spinner.
     */
    ProgressBar pd_loading;

    /**
     * Inflates the signup layout, caches the context, binds the views and then wires the
     * listeners. initializeViews must run first, because setOnClickListener dereferences the
     * fields it assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.signup_fragment, container, false);
        mContext = getActivity();
        initializeViews(root);
        setOnClickListener();
        return root;
    }

    /**
     * Bound in initializeViews; changeLayout shows emailText and hides tvResendCode when the
     * screen moves to the email/password step.
     */
    TextView emailText, tvResendCode;

    /**
     * Looks up every view once and keeps it in a field, so the listeners and the layout switch
     * work on these references rather than searching the tree again.
     */
    private void initializeViews(View view) {
        pd_loading = view.findViewById(R.id.pd_loading);
        emailText = view.findViewById(R.id.emailText);
        hello_txt2 = view.findViewById(R.id.hello_txt2);
        mPinEditBox1 = view.findViewById(R.id.pin_editBox1);
        mPinEditBox2 = view.findViewById(R.id.pin_editBox2);
        mPinEditBox3 = view.findViewById(R.id.pin_editBox3);
        mPinEditBox4 = view.findViewById(R.id.pin_editBox4);
        mPinEditBox5 = view.findViewById(R.id.pin_editBox5);
        mPinEditBox6 = view.findViewById(R.id.pin_editBox6);
        mPinHintText = view.findViewById(R.id.txt4);
        mNextBtn = view.findViewById(R.id.signup_NextBtn);
        enteremail = view.findViewById(R.id.enteremail);
        mInputEmailLayout = view.findViewById(R.id.signup_layout_email);
        mInputPasswordLayout = view.findViewById(R.id.signup_layout_password);
        mInputEmail = view.findViewById(R.id.signup_input_email);
        mInputPassword = view.findViewById(R.id.signup_input_password);
        mVerifyBtn = view.findViewById(R.id.signup_verifyBtn);
        mPinLayout = view.findViewById(R.id.pin_layout);
        tvResendCode = view.findViewById(R.id.tvResendCode);
        // Prefills the email field with the value stored under KEY_ENTERED_EMAIL, so the second
        // step may already hold an address the user entered on an earlier screen.
        mInputEmail.setText(Preferences.getData(mContext, Preferences.KEY_ENTERED_EMAIL));
        // Tapping the resend link opens a dialog that asks for the email the new code should go
        // to.
        tvResendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmailDialog();
            }
        });

        // Spread a pasted code of six or more characters over the pin boxes
        mPinEditBox1.addListener(new GoEditTextListener() {
            @Override
            public void onUpdate() {
                // Reads the primary clip and returns early when there is no clip, the clip has no
                // items, or its first item has no text, so the loop below only ever sees a real
                // string.
                ClipboardManager clipBoard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData abc = clipBoard.getPrimaryClip();
                if (abc == null || abc.getItemCount() == 0 || abc.getItemAt(0).getText() == null) {
                    return;
                }


                String pasteData = "";
                pasteData = abc.getItemAt(0).getText().toString();
                // Needs at least six characters. Only indices 0 to 5 are copied, one per box. For
                // example "123456789" fills the boxes with 1, 2, 3, 4, 5 and 6, and the remaining
                // characters are visited by the loop but placed nowhere.
                if (pasteData.length() > 5) {
                    for (int x = 0; x < pasteData.length(); x++) {

                        if (x == 0) {
                            mPinEditBox1.setText(String.valueOf(pasteData.charAt(x)));

                        }
                        if (x == 1) {
                            mPinEditBox2.setText(String.valueOf(pasteData.charAt(x)));

                        }
                        if (x == 2) {
                            mPinEditBox3.setText(String.valueOf(pasteData.charAt(x)));

                        }

                        if (x == 3) {
                            mPinEditBox4.setText(String.valueOf(pasteData.charAt(x)));

                        }

                        if (x == 4) {
                            mPinEditBox5.setText(String.valueOf(pasteData.charAt(x)));

                        }

                        if (x == 5) {
                            mPinEditBox6.setText(String.valueOf(pasteData.charAt(x)));

                        }
                        System.out.println("JORDAN" + pasteData.charAt(x));
                    }
                }
            }
        });


    }

    /**
     * Builds a title-less themed dialog holding an email field, a submit button, a cancel link and
     * its own spinner. The dialog, button and spinner are handed to callSendCodeApi so the request
     * can swap the button for the spinner and back again.
     */
    public void showEmailDialog() {
        final Dialog dialogBuilder = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_enter_email, null);
        dialogBuilder.setContentView(dialogView);
        final TextInputEditText login_input_email = dialogView.findViewById(R.id.login_input_email);
        Button btnSubmit = dialogView.findViewById(R.id.btnSUbmit);
        TextView btnCancel = dialogView.findViewById(R.id.btnCancel);
        final ProgressBar pd_loading = dialogView.findViewById(R.id.pd_loading);


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entered email is trimmed before the emptiness check, so input made only of
                // spaces counts as empty and shows the enter_email toast instead of calling the
                // server.
                String email = login_input_email.getText().toString().trim();
                if (email.equalsIgnoreCase("")) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                } else {

                    callSendCodeApi(pd_loading, btnSubmit, login_input_email, dialogBuilder);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Posts the email as a one-entry form map through the Retrofit client. The submit button is
     * hidden and the spinner shown until either callback restores them, which keeps the user from
     * sending a second request while one is pending.
     */
    public void callSendCodeApi(final ProgressBar pd_loading, final Button btnSubmit, final TextInputEditText login_input_email, final Dialog dialogBuilder) {
        pd_loading.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);

        Map<String, String> params = new HashMap<>();
        params.put("email", login_input_email.getText().toString());
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // enqueue runs the call in the background, and on Android Retrofit delivers the callbacks
        // on the main thread, so they can touch views directly.
        Call<ResponseBody> call = apiService.callResendCode(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd_loading.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
                // A non-2xx response only restores the button; nothing is shown to the user in
                // that case.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        // A "success" key selects the dialog title from its boolean and shows the
                        // server's "message". Without it, the first entry of an "errors" array is
                        // shown under the failure title. If neither key is present, no dialog
                        // appears, and any parse error is only printed.
                        if (jsonObject.has("success")) {
                            if (jsonObject.getBoolean("success")) {
                                showMessageDialog("Code Sent", jsonObject.getString("message"));
                            } else {
                                showMessageDialog("Code Not Sent", jsonObject.getString("message"));
                            }
                        } else if (jsonObject.has("errors")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("errors");
                            showMessageDialog("Code Not Sent", jsonArray.get(0).toString());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pd_loading.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Shows a title-less themed dialog with the given title and message. Its OK button and its
     * cancel link both just dismiss it.
     */
    public void showMessageDialog(String title, String message) {
        final Dialog dialogBuilder = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_code_message, null);
        dialogBuilder.setContentView(dialogView);
        final TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        final TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        Button btnOk = dialogView.findViewById(R.id.btnOk);
        TextView btnCancel = dialogView.findViewById(R.id.btnCancel);

        tvMessage.setText(message);
        tvTitle.setText(title);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Returns true when at least one box is blank after trimming, so true means the code is
     * incomplete and the Next button should refuse to continue.
     */
    private Boolean checkPin() {

        return ValidationConstant.isStringNullOrBlank(mPinEditBox1.getText().toString().trim()) ||
                ValidationConstant.isStringNullOrBlank(mPinEditBox2.getText().toString().trim()) ||
                ValidationConstant.isStringNullOrBlank(mPinEditBox3.getText().toString().trim()) ||
                ValidationConstant.isStringNullOrBlank(mPinEditBox4.getText().toString().trim()) ||
                ValidationConstant.isStringNullOrBlank(mPinEditBox5.getText().toString().trim()) ||
                ValidationConstant.isStringNullOrBlank(mPinEditBox6.getText().toString().trim());
    }

    private void setOnClickListener() {
        // Next runs the first step only: an incomplete code gives the check_pin toast, and a
        // complete one is saved into pin before the pin views are swapped for the email and
        // password views.
        mNextBtn.setOnClickListener(view -> {
            // 1. check pin
            if (checkPin()) {
                Toast.makeText(getActivity(), getActivity().getText(R.string.check_pin), Toast.LENGTH_LONG).show();
            } else { // 2. pin pass
                // 2.1 save pin
                savePin();
                // 2.2 change layout
                changeLayout();
            }
        });

        // Returning false from these key listeners leaves the event to the EditText, so the box
        // still applies the key itself. In the first box, delete clears the box and keeps focus
        // there, since there is no earlier box to go back to.
        mPinEditBox1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    mPinEditBox1.setText("");
                    mPinEditBox1.requestFocus();
                } else if (mPinEditBox1.length() == 1) {
                    mPinEditBox2.requestFocus();
                }
                return false;
            }
        });
        mPinEditBox2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete moves focus back only when this box is already empty, so the first delete
                // clears the character and a second delete steps back. A box already holding one
                // character sends any other key to the next box.
                if (keyCode == KeyEvent.KEYCODE_DEL && mPinEditBox2.length() == 0) {
                    mPinEditBox2.setText("");
                    mPinEditBox1.requestFocus();
                } else if (mPinEditBox2.length() == 1) {
                    mPinEditBox3.requestFocus();
                }
                Log.d(AppController.TAG, "onKey: " + event);
                return false;
            }
        });
        mPinEditBox3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && mPinEditBox3.length() == 0) {
                    mPinEditBox3.setText("");
                    mPinEditBox2.requestFocus();
                } else if (mPinEditBox3.length() == 1) {
                    mPinEditBox4.requestFocus();
                }
                Log.d(AppController.TAG, "onKey: " + event);
                return false;
            }
        });
        mPinEditBox4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && mPinEditBox4.length() == 0) {
                    mPinEditBox4.setText("");
                    mPinEditBox3.requestFocus();
                } else if (mPinEditBox4.length() == 1) {
                    mPinEditBox5.requestFocus();
                }
                Log.d(AppController.TAG, "onKey: " + event);
                return false;
            }
        });
        mPinEditBox5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && mPinEditBox5.length() == 0) {
                    mPinEditBox5.setText("");
                    mPinEditBox4.requestFocus();
                } else if (mPinEditBox5.length() == 1) {
                    mPinEditBox6.requestFocus();
                }
                Log.d(AppController.TAG, "onKey: " + event);
                return false;
            }
        });
        // The last box has no forward move, since it has no next box; delete on an empty last box
        // returns focus to the fifth box.
        mPinEditBox6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && mPinEditBox6.length() == 0) {
                    mPinEditBox6.setText("");
                    mPinEditBox5.requestFocus();
                }
                Log.d(AppController.TAG, "onKey: " + event);
                return false;
            }
        });

        // These text watchers move focus forward once a box holds one character. This covers input
        // that changes text without passing through the key listeners, such as setText from
        // setCopiedData or the paste listener, which therefore walks focus from box to box.
        mPinEditBox1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clipBoard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mPinEditBox1.length() == 1) {
                    mPinEditBox2.requestFocus();
                }
            }
        });
        mPinEditBox2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mPinEditBox2.length() == 1) {
                    mPinEditBox3.requestFocus();
                }
            }
        });
        mPinEditBox3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mPinEditBox3.length() == 1) {
                    mPinEditBox4.requestFocus();
                }
            }
        });
        mPinEditBox4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mPinEditBox4.length() == 1) {
                    mPinEditBox5.requestFocus();
                }
            }
        });
        mPinEditBox5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mPinEditBox5.length() == 1) {
                    mPinEditBox6.requestFocus();
                }
            }
        });
        mPinEditBox6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The second step needs a non-blank email and password plus a non-empty pin, and it needs
        // a network connection before callSignUpApi is called. Each missing input gives the same
        // check_pin toast; no connection gives a separate toast. Exceptions from the connectivity
        // check are only printed.
        mVerifyBtn.setOnClickListener(view -> { // 2.3 check edit data
            if (ValidationConstant.isStringNullOrBlank(mInputEmail.getText().toString().trim()) ||
                    ValidationConstant.isStringNullOrBlank(mInputPassword.getText().toString().trim())) {
                Toast.makeText(getActivity(), getActivity().getText(R.string.check_pin), Toast.LENGTH_LONG).show();
            } else {
                if (pin.length() == 0) {
                    Toast.makeText(getActivity(), getActivity().getText(R.string.check_pin), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        if (ConnectivityUtil.isInternetConnected(mContext)) {

                            callSignUpApi();
                        } else {
                            Toast.makeText(mContext, "Please Check your Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Fills the six boxes only when the string is exactly six characters long; any other length,
     * or null, is ignored. For example "482913" puts 4, 8, 2, 9, 1 and 3 into boxes one to six.
     */
    public void setCopiedData(String s) {
        if (s != null && s.length() > 0 && s.length() == 6) {
            mPinEditBox1.setText(s.charAt(0) + "");
            mPinEditBox2.setText(s.charAt(1) + "");
            mPinEditBox3.setText(s.charAt(2) + "");
            mPinEditBox4.setText(s.charAt(3) + "");
            mPinEditBox5.setText(s.charAt(4) + "");
            mPinEditBox6.setText(s.charAt(5) + "");
        }
    }

    /**
     * Posts email, password and verification_code as form fields to RestAPIURLs.verifyEmail with
     * Volley. The request's own parseNetworkResponse saves the auth headers before the result
     * reaches the success listener, so by the time goTOHome runs both the headers and the user
     * have been stored through SessionManager.
     */
    private void callSignUpApi() {

        if (mContext == null) {
            mContext = getActivity();
        }
        pd_loading.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RestAPIURLs.verifyEmail, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Disimissing the progress dialog
                pd_loading.setVisibility(View.GONE);
                if (response != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // An "errors" key means verification failed. The array's JSON text has its
                        // outer bracket-and-quote pairs removed before it is shown; for example
                        // ["Invalid code"] becomes Invalid code.
                        if (jsonObject.has("errors")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("errors");
                            String res = jsonArray.toString();
                            res = res.replace("[\"", "");
                            res = res.replace("\"]", "");
                            showMessage(res);
                        } else {
                            // Any other body is mapped to UserDataResponse with Gson and saved as
                            // the current user before the app moves on to MainActivity.
                            UserDataResponse userData = new Gson().fromJson(response, UserDataResponse.class);
                            if (userData != null) {
                                new SessionManager().setUser(mContext, userData);
                                goTOHome();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                //Dismissing the progress dialog
                pd_loading.setVisibility(View.GONE);
                try {
                    String responsebody = new String(error.networkResponse.data, "utf-8");
                    JSONObject jsonObject = new JSONObject(responsebody);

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

                } catch (Exception e) {
                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                }

            }

        }) {


            @Override

            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {

                try {

                    Log.d(AppController.TAG, "parseNetworkResponse: " + response.statusCode);
                    AuthHeader header = new AuthHeader();
                    header.setAccessToken(response.headers.get("access-token"));
                    header.setContentType(response.headers.get("Content-Type"));
                    header.setClientData(response.headers.get("client"));
                    header.setUid(response.headers.get("uid"));
                    new SessionManager().setHeader(mContext, header);

                }
                //It could be that in case of error the response is null, and we are trying to get a header from a null object
                catch (NullPointerException npe) {
                    Log.d(AppController.TAG, "parseNetworkResponse: " + npe);
                }
                return super.parseNetworkResponse(response);
            }


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Adding parameters to request
                Map<String, String> params = new HashMap();
                params.put("email", mInputEmail.getText().toString());
                params.put("password", mInputPassword.getText().toString());
                params.put("verification_code", pin);


                //returning parameter
                return params;
            }

        };
        //Adding the string request to the queue
        ApiCall.getInstance(mContext).addToRequestQueue(stringRequest, "signUpTag");
    }

    /**
     * Shows a cancellable plain alert with the given message and an Ok button that just closes it.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();


    }

    /**
     * Joins the trimmed text of the six boxes in order; for example boxes holding 1, 2, 3, 4, 5
     * and 6 give "123456". It is called only after checkPin has confirmed that none of them is
     * blank.
     */
    private void savePin() {
        pin = mPinEditBox1.getText().toString().trim()
                + mPinEditBox2.getText().toString().trim()
                + mPinEditBox3.getText().toString().trim()
                + mPinEditBox4.getText().toString().trim()
                + mPinEditBox5.getText().toString().trim()
                + mPinEditBox6.getText().toString().trim();
    }

    /**
     * Switches from the code step to the credentials step. The pin boxes, hint, resend link, Next
     * button and greeting are hidden, and the email and password inputs, their labels and the
     * verify button are shown. The pin stays in the field, so the second step can submit it.
     */
    private void changeLayout() {
        mPinHintText.setVisibility(View.GONE);
        tvResendCode.setVisibility(View.GONE);
        mPinLayout.setVisibility(View.GONE);
        mNextBtn.setVisibility(View.GONE);
        mInputEmailLayout.setVisibility(View.VISIBLE);
        mInputPasswordLayout.setVisibility(View.VISIBLE);
        mVerifyBtn.setVisibility(View.VISIBLE);
        enteremail.setVisibility(View.VISIBLE);
        emailText.setVisibility(View.VISIBLE);
        hello_txt2.setVisibility(View.GONE);
    }

    /**
     * Sets KEY_IS_NEW_FEATURE_POPUP_NOT_DISPLAY to true and starts MainActivity. CLEAR_TASK
     * together with NEW_TASK makes it the root of a fresh task, so going back cannot return to
     * this signup screen. After that it calls MYConstant.forwordTransition with the activity.
     */
    private void goTOHome() {
        Preferences.setBooleanData(mContext,true, Preferences.KEY_IS_NEW_FEATURE_POPUP_NOT_DISPLAY);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
        MYConstant.forwordTransition(getActivity());

    }
}
