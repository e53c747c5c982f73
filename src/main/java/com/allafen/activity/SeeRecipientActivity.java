/*
 * Shows the recipients of one audio message and deletes that message for all users after a
 * confirmation. onCreate reads comma-separated emails and ids from Preferences and passes both
 * lists to SeeRecipientAdapter. The delete button opens validate's yes/no dialog. A yes calls
 * deleteRecipeint, which sends a Retrofit delete for the episode id stored in Preferences. On
 * success it reopens MainActivity with a refresh flag and finishes this screen.
 */
package com.allafen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.SessionManager;
import com.allafen.adaptor.SeeRecipientAdapter;
import com.allafen.model.remote.AuthHeader;
import com.allafen.model.remote.UserDataResponse;
import com.allafen.network.retrofit.ApiClient;
import com.allafen.retrofit.ApiInterface;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeRecipientActivity extends Activity {

    private Context mContext;
    RecyclerView recyclerUserList;
    Button btnDelete;
    UserDataResponse userModel;
    /**
     * These are filled from Preferences in onCreate as comma-separated strings, one for emails and
     * one for ids.
     */
    String commaRecipentEmails = "", commaRecipentIDs = "";
    SeeRecipientActivity activity;
    ImageView imgBack;
    ProgressBar progressbar, pd_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_recipient);

        activity = this;
        mContext = this;

        pd_loading = findViewById(R.id.pd_loading);
        progressbar = findViewById(R.id.progressbar);
        imgBack = findViewById(R.id.imgBack);
        recyclerUserList = findViewById(R.id.recyclerUserList);
        recyclerUserList.setLayoutManager(new LinearLayoutManager(mContext));
        btnDelete = findViewById(R.id.btnDelete);
        SessionManager sessionManager = new SessionManager();
        // userModel is loaded here for the session user but is not read elsewhere in this class.
        userModel = sessionManager.getUser(mContext);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });

        Log.d(ApiCall.TAG, "onCLickItem: " + Preferences.getData(mContext, Preferences.KEY_TAG_USER));
        commaRecipentEmails = Preferences.getData(mContext, Preferences.KEY_TAG_USER);
        // Splitting an empty preference still gives one empty entry, so the list can show a single
        // blank row.
        List<String> mRecipentEmails = Arrays.asList(commaRecipentEmails.split(","));
        commaRecipentIDs = Preferences.getData(mContext, Preferences.KEY_TAG_USER_ID);
        List<String> mRecipentIDs = Arrays.asList(commaRecipentIDs.split(","));
        if (mRecipentEmails != null && mRecipentEmails.size() > 0) {
            // The email and id lists are passed as read, each from its own preference key.
            SeeRecipientAdapter adaptor = new SeeRecipientAdapter(mRecipentEmails, mRecipentIDs, mContext);
            recyclerUserList.setAdapter(adaptor);
        }
    }

    private void validate() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
        alertbox.setMessage("Are you sure you want to delete?");
        alertbox.setCancelable(true);
        alertbox.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    // Any exception from the delete call is only printed. The dialog is closed
                    // either way.
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            deleteRecipeint();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        arg0.cancel();
                    }
                });
        alertbox.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                    }
                });
        AlertDialog dialog = alertbox.create();
        dialog.show();
    }

    private void deleteRecipeint() {
        // The delete button is hidden while the request is pending. Both callbacks make it visible
        // again.
        pd_loading.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.GONE);
        SessionManager sessionManager = new SessionManager();
        AuthHeader header = sessionManager.getHeader(mContext);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("access-token", header.getAccessToken());
        headers.put("client", header.getClientData());
        headers.put("uid", header.getUid());

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The message to delete is picked by the episode id saved in Preferences, not by anything
        // on this screen.
        Call<ResponseBody> mCall = apiInterface.deleteRecords(
                header.getAccessToken(),
                header.getClientData(),
                header.getUid(),
                Preferences.getData(mContext, Preferences.KEY_EPISODE_ID)
        );

        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> homeResponseResponse) {
                pd_loading.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                try {
                    ResponseBody body = homeResponseResponse.body();
                    // Retrofit gives no body for a non-2xx status, so such replies end here with
                    // the generic toast.
                    if (body == null) {
                        Toast.makeText(mContext, "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // string() reads the response stream once and throws IOException if that
                    // fails, which the catch below handles.
                    JSONObject responseApi = new JSONObject(body.string());

                    if (responseApi.getBoolean("success")) {
                        Toast.makeText(mContext, "Audio Message has been deleted for all users.", Toast.LENGTH_SHORT).show();
                        // The flag "isRefresh" set to true goes to MainActivity, and finish()
                        // removes this screen from the back stack.
                        Intent i = new Intent(mContext, MainActivity.class);
                        i.putExtra("isRefresh", true);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(mContext, "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | IOException e) {
                    Toast.makeText(mContext, "Something went wrong, Please try again later!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pd_loading.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                // A transport failure shows the throwable's own text to the user.
                Toast.makeText(mContext, t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
