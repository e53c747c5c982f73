/*
 * Shows a Create tab whose two headings work as a toggle: the propose heading shows the share-idea
 * button and the record heading shows the record button with a longer description. A Preferences
 * flag, read and cleared in onCreateView, opens the view once in record mode. Share idea opens a
 * dialog whose text is POSTed through Volley with session auth headers; record needs write storage
 * and RECORD_AUDIO and then launches AudioTrimmerActivity, either directly or from the grant
 * callback. The static instance tracks the last resumed fragment.
 */
package com.allafen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.activity.AudioTrimmerActivity;
import com.allafen.model.remote.AuthHeader;
import com.allafen.services.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class CreateFragment extends Fragment {

    /**
     * ButterKnife fills these views in onCreateView, so they are null before it runs.
     */
    @BindView(R.id.tv_propose_podcast_heading)
    TextView tvProposePodcastHeading;

    @BindView(R.id.record_audio_heading)
    TextView tvRecordAudioHeading;

    @BindView(R.id.tv_share_idea)
    TextView tvShareIdea;

    @BindView(R.id.tv_record)
    TextView tvRecord;

    @BindView(R.id.tv_heading_create_section)
    TextView tvHeadingCreateSection;

    private Context mContext;
    private static final int ADD_AUDIO = 1001;
    /**
     * Request code for the write-storage plus RECORD_AUDIO request; onRequestPermissionsResult
     * matches on it.
     */
    private static final int REQUEST_ID_PERMISSIONS = 1;
    private AuthHeader headerAuth;
    /**
     * Set in onResume and cleared in onDestroy, so it holds the last resumed fragment until that
     * fragment is destroyed and stays null before the first resume.
     */
    private static CreateFragment instance;

    public static CreateFragment newInstance() {
        return new CreateFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host Activity, used for dialogs, Preferences, toasts and the Volley queue.
        mContext = getActivity();
    }

    public static void setInstance(CreateFragment instance) {
        CreateFragment.instance = instance;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create, container, false);
        // Binding must happen before the record-mode block below touches the headings.
        ButterKnife.bind(this, view);


        // The flag is cleared as soon as it is read, so record mode is applied for one view
        // creation only; later views keep the layout's initial state unless the flag is set again.
        if (Preferences.getBooleanData(mContext, Preferences.KEY_IS_RECORD_VIEW)) {
            Preferences.setBooleanData(mContext, false, Preferences.KEY_IS_RECORD_VIEW);
            tvProposePodcastHeading.setBackground(getResources().getDrawable(R.drawable.rounded_left_black_bg_white_border));
            tvRecordAudioHeading.setBackground(getResources().getDrawable(R.drawable.rounded_right_theme_bg));
            // Padding is set after setBackground because a new background drawable can replace the
            // view's padding with its own.
            tvRecordAudioHeading.setPadding(20, 20, 20, 20);
            tvProposePodcastHeading.setPadding(20, 20, 20, 20);
            // Same text as onClickRecordAudioHeading; Html.fromHtml turns the br and b tags into
            // line breaks and bold.
            tvHeadingCreateSection.setText(Html.fromHtml("Storyboard Record is a new beta tool for recording your own audio and sharing it with your podcaster from within our app, where they can feature you on the podcast. You can share voice notes, questions, or content that they may use for an episode. These recordings will be sent to your podcaster after saving, and you will have the ability to edit your audio before uploading.<br /><br /><b>Administrators:</b> Both you and your listeners can record in this tab. You will be able to view all submissions in your Podcast Dashboard through the button called \"Listener Content.\" We hope you enjoy this feature."));
            tvShareIdea.setVisibility(View.GONE);
            tvRecord.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers on each resume, so the most recently resumed fragment wins.
        setInstance(CreateFragment.this);
    }

    @Override
    public void onDestroy() {
        // Only clears the static field if no newer fragment has replaced it.
        if (instance == this) {
            setInstance(null);
        }
        super.onDestroy();
    }


    /**
     * isVisible follows the last visibility hint and isStarted becomes true in onStart; neither is
     * set back to false in this class.
     */
    private Boolean isVisible = false;
    private Boolean isStarted = false;

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;

    }

    @OnClick(R.id.tv_share_idea)
    void onClickShareIdea() {
        // Builds a centered, transparent-background dialog 95% of the screen wide, for example
        // 1080 px gives 1080 * 95 / 100 = 1026 px; multiplying before dividing keeps integer
        // precision.
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.layout_share_idea);
        LinearLayout container = dialog.findViewById(R.id.container_share_idea);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int width = screenWidth * 95 / 100;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dims the content behind the dialog to 80%.
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        EditText etShareIdea = dialog.findViewById(R.id.et_share_idea);
        LinearLayout llButtons = dialog.findViewById(R.id.llButtons);
        ProgressBar pd_loading = dialog.findViewById(R.id.pd_loading);

        View tvCancel = dialog.findViewById(R.id.tv_cancel_share_idea);
        View tvSave = dialog.findViewById(R.id.tv_save_share_idea);


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only tests for zero length, so whitespace-only text is
                // accepted and submitted.
                if (TextUtils.isEmpty(etShareIdea.getText().toString())) {
                    etShareIdea.setError("Enter your idea.");
                } else {
                    etShareIdea.setError(null);
                    // The dialog closes right after the request is queued, so the result reaches
                    // the user through the toast from the response or error listener.
                    submitIdea(etShareIdea.getText().toString(), pd_loading, llButtons);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Sends {"comment": text} as a POST to RestAPIURLs.share_preposal_idea; the spinner replaces
     * the buttons until either listener swaps them back, and Volley calls both listeners on the
     * main thread.
     */
    private void submitIdea(String comment, ProgressBar pd_loading, LinearLayout llButtons) {
        pd_loading.setVisibility(View.VISIBLE);
        llButtons.setVisibility(View.GONE);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("comment", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                RestAPIURLs.share_preposal_idea,
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(AppController.TAG, "Response Comment: " + response);
                        pd_loading.setVisibility(View.GONE);
                        llButtons.setVisibility(View.VISIBLE);

                        try {
                            // The server's "message" field is shown; if it is missing, the
                            // JSONException is caught and no toast appears, though the buttons are
                            // already restored.
                            Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are logged, the buttons come back and the user is told the idea
                        // was not submitted.
                        Log.d(AppController.TAG, "Response Comment: " + error.getMessage());
                        Toast.makeText(mContext, "Could not submit your idea. Please try again.", Toast.LENGTH_SHORT).show();
                        pd_loading.setVisibility(View.GONE);
                        llButtons.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley sends the request, from the session SessionManager
                // holds at that time: content-type, access-token, client and uid.
                AuthHeader headerAuth = new SessionManager().getHeader(mContext);
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json; charset=utf-8");
                params.put("access-token", headerAuth.getAccessToken());
                params.put("client", headerAuth.getClientData());
                params.put("uid", headerAuth.getUid());
                return params;
            }
        };
        // Queued through the ApiCall singleton with a tag string.
        ApiCall.getInstance(mContext).addToRequestQueue(jsonObjectRequest, "Share Proposal idea");

    }

    @OnClick(R.id.tv_propose_podcast_heading)
    void onClickProposePodcast() {
        // Mirror image of onClickRecordAudioHeading: the propose heading takes the theme
        // background and the share-idea button replaces the record button.
        tvProposePodcastHeading.setBackground(getResources().getDrawable(R.drawable.rounded_left_theme_bg));
        tvRecordAudioHeading.setBackground(getResources().getDrawable(R.drawable.rounded_right_black_bg_white_border));
        tvRecordAudioHeading.setPadding(20, 20, 20, 20);
        tvProposePodcastHeading.setPadding(20, 20, 20, 20);
        tvHeadingCreateSection.setText(getString(R.string.text_propose_podacst));
        tvShareIdea.setVisibility(View.VISIBLE);
        tvRecord.setVisibility(View.GONE);
    }

    @OnClick(R.id.record_audio_heading)
    void onClickRecordAudioHeading() {
        tvProposePodcastHeading.setBackground(getResources().getDrawable(R.drawable.rounded_left_black_bg_white_border));
        tvRecordAudioHeading.setBackground(getResources().getDrawable(R.drawable.rounded_right_theme_bg));
        tvRecordAudioHeading.setPadding(20, 20, 20, 20);
        tvProposePodcastHeading.setPadding(20, 20, 20, 20);
        tvHeadingCreateSection.setText(Html.fromHtml("Storyboard Record is a new beta tool for recording your own audio and sharing it with your podcaster from within our app, where they can feature you on the podcast. You can share voice notes, questions, or content that they may use for an episode. These recordings will be sent to your podcaster after saving, and you will have the ability to edit your audio before uploading.<br /><br /><b>Administrators:</b> Both you and your listeners can record in this tab. You will be able to view all submissions in your Podcast Dashboard through the button called \"Listener Content.\" We hope you enjoy this feature."));
        tvShareIdea.setVisibility(View.GONE);
        tvRecord.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tv_record)
    void onClickRecordAudio() {
        // Here the check is write storage plus RECORD_AUDIO; if either is missing, the request
        // runs and the grant callback launches the trimmer.
        if (checkStoragePermission()) {
            startActivity(new Intent(getActivity(), AudioTrimmerActivity.class));
        } else {
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {
        requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, REQUEST_ID_PERMISSIONS);
    }

    private boolean checkStoragePermission() {
        return (ActivityCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(getContext(), RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both results must be granted, with index 0 for write storage and index 1 for
        // RECORD_AUDIO in request order; unlike AudioFragment, the trimmer is started without the
        // isFromAudioMessage extra.
        if (requestCode == REQUEST_ID_PERMISSIONS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(getActivity(), AudioTrimmerActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_AUDIO && resultCode == Activity.RESULT_OK && null != data) {
            data.getExtras().getString("INTENT_AUDIO_FILE");
        }
    }
}
