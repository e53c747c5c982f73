/*
 * Lets the user pick recipients from a server list of recent recipients and hands the choice back
 * to the caller as JSON. onCreate reads any recipients already chosen from the intent's "BUNDLE"
 * extra into mListRecipient and joins their ids into commaUserID. apiFetchingRecentList fetches
 * the recent list through Retrofit and marks each user whose id is in commaUserID. setRecyclerList
 * then shows that list through SelectedUserAdapter. setSelectedList applies one changed user to
 * mListRecipient and re-serialises the selection into selectedUserString. Back and Done both
 * return that string through onBackPressed.
 */
package com.allafen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.allafen.R;
import com.allafen.Utility.SessionManager;
import com.allafen.adaptor.SelectedUserAdapter;
import com.allafen.model.remote.AuthHeader;
import com.allafen.model.remote.UserRecipientModel;
import com.allafen.model.remote.response.RecentRecipientResponse;
import com.allafen.modal.SelectedUser;
import com.allafen.network.retrofit.ApiClient;
import com.allafen.retrofit.ApiInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecentRecipientActivity extends Activity {

    /**
     * Rebuilt from each successful fetch. It holds one entry per recent recipient with its
     * selected flag.
     */
    ArrayList<SelectedUser> mSelectedUser;

    RecentRecipientActivity activity;

    private Context mContext;
    ImageView imgBack;
    AuthHeader headerAuth;
    RecyclerView recyclerUserList;
    Button btnDone;
    String limit = "30";
    ProgressBar progressbar;
    /**
     * Stays "" until setSelectedList runs, so leaving without a change returns an empty string.
     */
    String selectedUserString = "";
    String commaUserID = "";
    /**
     * Starts empty and is replaced by the list passed in the intent, if any.
     */
    ArrayList<SelectedUser> mListRecipient = new ArrayList<>();

    public RecentRecipientActivity() {
        mSelectedUser = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_recipient);
        activity = this;
        mContext = this;

        progressbar = findViewById(R.id.progressbar);
        imgBack = findViewById(R.id.imgBack);
        btnDone = findViewById(R.id.btnDone);
        recyclerUserList = findViewById(R.id.recyclerUserList);
        recyclerUserList.setLayoutManager(new LinearLayoutManager(mContext));

        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        if (bundle != null) {
            // The "ARRAYLIST" value must be an ArrayList of SelectedUser, or this cast fails.
            mListRecipient = (ArrayList<SelectedUser>) bundle.getSerializable("ARRAYLIST");
            List<String> selectedUserID = new ArrayList<>();
            if (mListRecipient != null && mListRecipient.size() > 0) {
                for (int i = 0; i < mListRecipient.size(); i++) {
                    selectedUserID.add(mListRecipient.get(i).getUser_id());
                }
            }
            // Ids 4 and 17 give "4,17". An empty or absent list gives "".
            commaUserID = Joiner.on(",").join(selectedUserID);
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        apiFetchingRecentList();
    }

    @Override
    public void onBackPressed() {
        // Returns the launching intent itself, so its original extras go back along with
        // "selectedUserString".
        Intent returnIntent = getIntent();
        returnIntent.putExtra("selectedUserString", selectedUserString);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        super.onBackPressed();
    }

    public void apiFetchingRecentList() {
        progressbar.setVisibility(View.VISIBLE);
        SessionManager sessionManager = new SessionManager();
        headerAuth = sessionManager.getHeader(mContext);
        // A missing header value is sent as the literal text "null", not omitted.
        String accessToken = headerAuth.getAccessToken() != null ? headerAuth.getAccessToken() : "null";
        String client = headerAuth.getClientData() != null ? headerAuth.getClientData() : "null";
        String uid = headerAuth.getUid() != null ? headerAuth.getUid() : "null";
        Map<String, String> mparam = new HashMap<>();

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Call<RecentRecipientResponse> tokenResponseCall = apiInterface.getRecentRecipient(accessToken, client, uid);
        tokenResponseCall.enqueue(new Callback<RecentRecipientResponse>() {

            @Override
            public void onResponse(Call<RecentRecipientResponse> call, Response<RecentRecipientResponse> tokenResponseResponse) {
                progressbar.setVisibility(View.GONE);
                if (tokenResponseResponse.isSuccessful()) {
                    if (tokenResponseResponse.body().isSuccess()) {
                        mSelectedUser = new ArrayList<>();
                        List<UserRecipientModel> recentRecipientData = tokenResponseResponse.body().getData();
                        if (recentRecipientData != null && recentRecipientData.size() > 0) {
                            for (int i = 0; i < recentRecipientData.size(); i++) {
                                SelectedUser selectedUser = new SelectedUser();
                                selectedUser.setEmail(recentRecipientData.get(i).getEmail());
                                selectedUser.setUser_id(recentRecipientData.get(i).getId().toString());
                                // The match is on whole ids after splitting at commas. With
                                // commaUserID "4,17", id 17 is marked and id 7 is not, although
                                // "7" appears inside "17".
                                if (commaUserID != null && !commaUserID.equalsIgnoreCase("") && Arrays.asList(commaUserID.split(",")).contains(recentRecipientData.get(i).getId().toString())) {
                                    selectedUser.setSeleced(true);
                                } else {
                                    selectedUser.setSeleced(false);
                                }


                                mSelectedUser.add(selectedUser);
                            }
                        }
                        // Runs even when the data is empty, which installs an adapter with no
                        // rows.
                        setRecyclerList();
                    } else {
                        // A body with success false and a failed HTTP status both show the same
                        // toast.
                        Toast.makeText(activity, "No User Found!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "No User Found!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RecentRecipientResponse> call, Throwable t) {
                progressbar.setVisibility(View.GONE);
                Toast.makeText(activity, "No User Found!", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void setRecyclerList() {
        List<SelectedUser> selectedUserList = new ArrayList<>();
        if (mSelectedUser != null && mSelectedUser.size() > 0) {
            for (int i = 0; i < mSelectedUser.size(); i++) {
                SelectedUser response = mSelectedUser.get(i);
                selectedUserList.add(response);
            }
        }

        // The "recent" mode string and the preselected ids go to the adapter together with a copy
        // of the list.
        SelectedUserAdapter adaptor = new SelectedUserAdapter(selectedUserList, mContext,"recent",commaUserID);
        recyclerUserList.setAdapter(adaptor);
    }

    public void setSelectedList(SelectedUser modal) {
        List<SelectedUser> mSelectedList = new ArrayList<>();
        List<SelectedUser> selectedUserList = new ArrayList<>();
        // The changed user is appended before the loop, so the loop always sees it. Every entry
        // with the same email (case ignored), including the appended one, is kept only if that
        // user is selected. For example, [a, b] with an unselected b becomes [a].
        mListRecipient.add(modal);
        if (mListRecipient != null && mListRecipient.size() > 0) {
            for (int i = 0; i < mListRecipient.size(); i++) {
                SelectedUser response = mListRecipient.get(i);
                if (response.getEmail().equalsIgnoreCase(modal.getEmail())) {
                    if (modal.getSeleced()) {
                        mSelectedList.add(mListRecipient.get(i));
                        selectedUserList.add(mListRecipient.get(i));
                    }
                } else {
                    mSelectedList.add(mListRecipient.get(i));
                    selectedUserList.add(mListRecipient.get(i));
                }
            }
            // The filtered list becomes the new recipient list, so later calls build on it.
            mListRecipient = (ArrayList) mSelectedList;
        } else {
            if (mSelectedUser != null && mSelectedUser.size() > 0) {
                for (int i = 0; i < mSelectedUser.size(); i++) {
                    SelectedUser response = mSelectedUser.get(i);
                    if (response.getSeleced()) {
                        selectedUserList.add(mSelectedUser.get(i));
                    }
                }
            }
        }
        Gson gson = new Gson();
        // Gson writes the kept users as a JSON array, which onBackPressed returns.
        selectedUserString = gson.toJson(selectedUserList);
    }
}
