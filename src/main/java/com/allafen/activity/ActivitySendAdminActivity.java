/*
 * Handles an audio file passed in as the mFilename extra and lets the user send it either to an
 * admin or on to a user. Two tabs switch between the admin and user panels. The admin path
 * collects a title and description in a dialog, then uploads the file, plus the image whose Uri
 * AudioFragment.imageUri1 holds when set, as a multipart request carrying the stored auth headers.
 * The user path hands the filename to ChooseRecipientActivity. mFilename is static, so its value
 * outlives this screen and is seen by later launches.
 */
package com.allafen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allafen.R;
import com.allafen.Utility.SessionManager;
import com.allafen.fragment.AudioFragment;
import com.allafen.model.remote.AuthHeader;
import com.allafen.network.retrofit.ApiClient;
import com.allafen.retrofit.ApiInterface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySendAdminActivity extends Activity
{
    ActivitySendAdminActivity activity;

    LinearLayout llSendToAdmin,llSendToUser;
    TextView tv_send_to_admin, tv_send_to_user, tv_cancel,btn_send_admin, tv_cancel_user, btn_send_user;
    public static String mFilename;
    private File mFile;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);

        activity = this;
        mContext = this;
        llSendToAdmin = findViewById(R.id.llSendToAdmin);
        llSendToUser = findViewById(R.id.llSendToUser);
        tv_send_to_admin = findViewById(R.id.tv_send_to_admin);
        tv_send_to_user = findViewById(R.id.tv_send_to_user);
        tv_cancel = findViewById(R.id.tv_cancel);
        btn_send_admin = findViewById(R.id.btn_send_admin);

        tv_cancel_user = findViewById(R.id.tv_cancel_user);
        btn_send_user = findViewById(R.id.btn_send_user);

        // When the extra is missing or empty, mFile stays null and mFilename keeps whatever an
        // earlier launch stored. The admin save then shows the not-found toast, while the user
        // path still forwards that earlier name.
        if (getIntent().getStringExtra("mFilename") != null && !getIntent().getStringExtra("mFilename").equals(""))
        {
            mFilename = getIntent().getStringExtra("mFilename");
            mFile = new File(mFilename);
        }

        // setBackground may replace a view's padding with the drawable's own padding. That is why
        // the 20 px padding is set again on both tabs after the backgrounds change, keeping their
        // size steady.
        tv_send_to_admin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                llSendToAdmin.setVisibility(View.VISIBLE);
                llSendToUser.setVisibility(View.GONE);
                tv_send_to_admin.setBackground(getResources().getDrawable(R.drawable.rounded_left_theme_bg));
                tv_send_to_user.setBackground(getResources().getDrawable(R.drawable.rounded_right_black_bg_white_border));
                tv_send_to_user.setPadding(20,20,20,20);
                tv_send_to_admin.setPadding(20,20,20,20);
            }
        });

        // Mirrors the admin tab: the user panel becomes visible, the right tab takes the theme
        // background, and the padding is reapplied for the same reason.
        tv_send_to_user.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                llSendToAdmin.setVisibility(View.GONE);
                llSendToUser.setVisibility(View.VISIBLE);
                tv_send_to_admin.setBackground(getResources().getDrawable(R.drawable.rounded_left_black_bg_white_border));
                tv_send_to_user.setBackground(getResources().getDrawable(R.drawable.rounded_right_theme_bg));
                tv_send_to_user.setPadding(20,20,20,20);
                tv_send_to_admin.setPadding(20,20,20,20);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        tv_cancel_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        btn_send_admin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openDialogToEnterTitleDesc();
            }
        });

        // This screen is not finished here, so backing out of ChooseRecipientActivity returns to
        // it with the panels as they were.
        btn_send_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, ChooseRecipientActivity.class);
                intent.putExtra("mFilename", mFilename);
                startActivity(intent);
            }
        });
    }

    /**
     * A new dialog is built on each tap. The views looked up below are captured by the save
     * listener and passed on to saveAudio, which updates them when the upload ends.
     */
    private void openDialogToEnterTitleDesc()
    {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.layout_add_title_desc);

        final LinearLayout container = dialog.findViewById(R.id.container_title_desc);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Multiplying by 95 before dividing keeps the integer math meaningful: a 1080 px screen
        // gives 95 * 1080 / 100 = 1026 px, whereas 95 / 100 alone would be 0.
        int yourwidth = 95 * width / 100;
        container.setLayoutParams(new FrameLayout.LayoutParams(yourwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A dimAmount of 0.8 darkens what lies behind the dialog. The transparent window
        // background removes the dialog's default frame so that only the container's own
        // background shows.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);


        final EditText etTitle = (EditText) dialog.findViewById(R.id.et_title);
        final EditText etDesc = (EditText) dialog.findViewById(R.id.et_desc);
        final ProgressBar pd_loading = (ProgressBar) dialog.findViewById(R.id.pd_loading);
        final LinearLayout llButtons = (LinearLayout) dialog.findViewById(R.id.llButtons);


        dialog.findViewById(R.id.tv_cancel_enter_title_desc).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.tv_save_enter_title_desc).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The title is checked before the description, so when both are empty only the
                // title shows an error until it is filled in.
                if (TextUtils.isEmpty(etTitle.getText().toString()))
                {
                    etTitle.setError("Enter a title.");
                    return;
                }
                if (TextUtils.isEmpty(etDesc.getText().toString()))
                {
                    etDesc.setError("Enter description.");
                    return;
                }
                // Hides the keyboard from whichever field has focus before the upload begins. With
                // no focused view there is nothing to hide.
                View view = dialog.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                etTitle.setError(null);
                etDesc.setError(null);
                // mFile is null when the screen opened without a usable mFilename extra. The
                // file's existence on disk is not checked here.
                if (mFile != null) {
                    saveAudio(etTitle.getText().toString(), etDesc.getText().toString(), dialog, pd_loading, llButtons);
                } else {
                    Toast.makeText(activity, "Recorded File not found!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Sends the title and description as text parts and the audio as the uploadFile part, with
     * access-token, client and uid taken from the stored AuthHeader. A signed-in session is
     * required, since the header's values are read without a check. The progress bar replaces the
     * buttons while the call runs, so save can't be tapped twice, and both callbacks swap them
     * back.
     */
    private void saveAudio(String title, String description, final Dialog dialog, final ProgressBar pd_loading, final LinearLayout llButtons)
    {
        RequestBody req_title = RequestBody.create(MediaType.parse("text/plain"), title);
        RequestBody req_description = RequestBody.create(MediaType.parse("text/plain"), description);
        RequestBody req_file = RequestBody.create(MediaType.parse("audio/*"), mFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("uploadFile", mFile.getName(), req_file);

        pd_loading.setVisibility(View.VISIBLE);
        llButtons.setVisibility(View.GONE);

        SessionManager sessionManager = new SessionManager();
        AuthHeader headerValue = sessionManager.getHeader(mContext);

        Map<String, String> header_map = new HashMap<>();
        header_map.put("access-token", headerValue.getAccessToken());
        header_map.put("client", headerValue.getClientData());
        header_map.put("uid", headerValue.getUid());

        Map<String, RequestBody> data = new HashMap<>();
        data.put("title", req_title);
        data.put("description", req_description);

        Call<ResponseBody> call;

        if(AudioFragment.imageUri1 != null)
        {
            // The Uri's path is used as a file path, so the image must be a file Uri whose path
            // points at a readable file.
            File imageFile = new File(AudioFragment.imageUri1.getPath());
            RequestBody req_file1 = RequestBody.create((imageFile), MediaType.parse("image/*"));
            MultipartBody.Part body1 = MultipartBody.Part.createFormData("image", imageFile.getName(), req_file1);

            call = ApiClient.getClient().create(ApiInterface.class).uploadAudioWithImage(data, body, body1, header_map);
        }
        else
        {
            call = ApiClient.getClient().create(ApiInterface.class).uploadAudio(data, body, header_map);
        }



        // Retrofit delivers these callbacks on the Android main thread, so they change views and
        // show toasts directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override

            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response)
            {
                pd_loading.setVisibility(View.GONE);
                llButtons.setVisibility(View.VISIBLE);
                try {
                    dialog.dismiss();
                    // Retrofit leaves the body null for non-2xx responses, so a server error lands
                    // in this branch rather than in the JSON parse.
                    if (response.body() == null)
                    {
                        Toast.makeText(mContext, "Something went wrong but we have saved your audio file. Please go to the Audio Archive in the Create Tab of the Storyboard App to resend", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // string() reads and closes the body, so it can be read only once. A missing
                    // or non-boolean success field throws JSONException and ends in the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    boolean success = jsonObject.getBoolean("success");
                    if (!success)
                    {
                        Toast.makeText(mContext, "Something went wrong but we have saved your audio file. Please go to the Audio Archive in the Create Tab of the Storyboard App to resend", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // This is the only branch that leaves the screen: MainActivity is started
                        // and this activity finishes. Every other outcome keeps the user here with
                        // the dialog closed.
                        Toast.makeText(mContext, "Your recording has been saved!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                catch (JSONException | IOException e)
                {
                    dialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong but we have saved your audio file. Please go to the Audio Archive in the Create Tab of the Storyboard App to resend", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // On a network failure the dialog stays open with its buttons back, so save can be
                // pressed again. The toast shows the exception's class and message.
                pd_loading.setVisibility(View.GONE);
                llButtons.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
