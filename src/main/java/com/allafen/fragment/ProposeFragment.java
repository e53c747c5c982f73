/*
 * Shows a screen whose single text view opens a dialog for typing a proposal idea; a non-empty
 * idea is posted as JSON {"comment": idea} with the stored auth headers, and the server's message
 * or a failure text is shown as a toast. A static instance field points to this fragment while it
 * is resumed and is cleared in onDestroy only if it still refers to this object, so a newer
 * fragment's registration is kept.
 */
package com.allafen.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.model.remote.AuthHeader;
import com.allafen.services.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProposeFragment extends Fragment {

    private static final int ADD_AUDIO = 1001;

    private AuthHeader headerAuth;

    /**
     * Set in onResume and cleared in onDestroy, so it holds the last fragment of this type to
     * resume and has not been destroyed.
     */
    private static ProposeFragment instance;

    private static final int REQUEST_ID_PERMISSIONS = 1;

    TextView tv_write_quick;

    private Context mContext;

    /**
     * Takes no arguments, so every fragment made here starts the same way.
     */
    public static ProposeFragment newInstance() {

        return new ProposeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Host activity kept for building the dialog and showing toasts, including from request
        // callbacks.
        mContext = getActivity();
    }

    public ProposeFragment() {
        // Required empty public constructor
    }

    public static void setInstance(ProposeFragment instance) {
        ProposeFragment.instance = instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_propose, container, false);
        // ButterKnife binds first, then the text view is looked up by id directly.
        ButterKnife.bind(this, view);
        tv_write_quick = (TextView) view.findViewById(R.id.tv_write_quick);
        tv_write_quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setInstance(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Comparing with this keeps a newer fragment that resumed later from being unregistered by
        // an older one's destroy.
        if (instance == this) {
            setInstance(null);
        }
        super.onDestroy();
    }


    /**
     * Builds a new dialog on every tap, so each one starts with an empty text box.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.layout_share_idea);

        LinearLayout llMainContainer = dialog.findViewById(R.id.container_share_idea);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Integer arithmetic gives 95% of the screen width, e.g. 1080 px gives 1080 * 95 / 100 =
        // 1026 px.
        int width = (int) (displaymetrics.widthPixels * 95 / 100);


        // The container sits in the dialog's content frame, so it takes FrameLayout params; the
        // width is fixed and the height follows its content.
        FrameLayout.LayoutParams llParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);

        llMainContainer.setLayoutParams(llParams);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dims what is behind the dialog by 0.8; the transparent window background below leaves
        // only the layout's own background visible.
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        EditText etShareIdea=dialog.findViewById(R.id.et_share_idea);
        ProgressBar pbLoading=dialog.findViewById(R.id.pd_loading);
        LinearLayout llButtons=dialog.findViewById(R.id.llButtons);

        View tvCancelShareIdea = dialog.findViewById(R.id.tv_cancel_share_idea);
        tvCancelShareIdea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View tvSubmitShareIdea = dialog.findViewById(R.id.tv_save_share_idea);
        tvSubmitShareIdea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty rejects only the empty string, so text of spaces alone, e.g. "   ", is
                // accepted and sent.
                if (TextUtils.isEmpty(etShareIdea.getText().toString()))
                {
                    etShareIdea.setError("Enter your idea.");
                }
                else {
                    etShareIdea.setError(null);
                    submitIdea(etShareIdea.getText().toString(),pbLoading,llButtons);
                    // The dialog closes as soon as the request is queued, so the outcome reaches
                    // the user only through the toasts in submitIdea.
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * The progress bar and button row belong to the dialog, and are toggled while the request runs
     * and again when it ends.
     */
    private void submitIdea(String idea, ProgressBar pdLoading, LinearLayout llbuttons) {
        pdLoading.setVisibility(View.VISIBLE);
        llbuttons.setVisibility(View.GONE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("comment", idea);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String ideaString="Share Proposal idea";
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, RestAPIURLs.share_preposal_idea, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(AppController.TAG, "Response Comment: " + response);
                        pdLoading.setVisibility(View.GONE);
                        llbuttons.setVisibility(View.VISIBLE);
                        try {
                            // Expects a "message" string in the reply; when it is missing the
                            // JSONException is printed and no toast is shown.
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(AppController.TAG, "Response Comment: " + error.getMessage());
                pdLoading.setVisibility(View.GONE);
                llbuttons.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "Could not submit your idea. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SessionManager sessionManager = new SessionManager();
                AuthHeader user = sessionManager.getHeader(mContext);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("content-type", "application/json; charset=utf-8");
                headers.put("access-token", user.getAccessToken());
                headers.put("client", user.getClientData());
                headers.put("uid", user.getUid());

                return headers;

            }

        };
        ApiCall.getInstance(mContext).addToRequestQueue(stringRequest, ideaString);
    }
}
