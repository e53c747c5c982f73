/*
 * Shows the server's user list with checkboxes pre-set from a comma-separated id string passed in,
 * and hands the chosen users back to the caller. onCreate reads the commaUserID extra and calls
 * apiFetchingUserList. That method sends the stored session header values in a Retrofit request
 * and builds SelectedUser rows for SelectedUserAdapter. setSelectedList turns the checked rows
 * into JSON in selectedUserString, and onBackPressed returns that string with RESULT_OK on the
 * launching intent. The back, done and next controls all leave this way.
 */
package com.allafen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.allafen.R;
import com.allafen.Utility.SessionManager;
import com.allafen.adaptor.SelectedUserAdapter;
import com.allafen.model.remote.AuthHeader;
import com.allafen.modal.SelectedUser;
import com.allafen.model.remote.UserRecipientModel;
import com.allafen.model.remote.response.UserRecipientResponse;
import com.allafen.network.retrofit.ApiClient;
import com.allafen.retrofit.ApiInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class UserListActivity extends Activity {

    private Context mContext;
    RecyclerView recyclerUserList;
    AuthHeader headerAuth;
    /**
     * Rows shown in the list, rebuilt on each successful response and read by setSelectedList.
     */
    ArrayList<SelectedUser>  mSelectedUser=new ArrayList<>();
    /**
     * JSON of the checked users, which stays empty unless setSelectedList runs before leaving.
     */
    String selectedUserString="";
    List<String> mUserIDList = new ArrayList<>();
    /**
     * Ids to pre-select, taken from the commaUserID extra; empty means none are pre-selected.
     */
    String commaUserID="";
    Button btnDone;
    UserListActivity activity;
    TextView tvNext;
    ImageView imgBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        activity=this;
        mContext=this;
        imgBack=findViewById(R.id.imgBack);
        recyclerUserList=findViewById(R.id.recyclerUserList);
        recyclerUserList.setLayoutManager(new LinearLayoutManager(mContext));
        btnDone=findViewById(R.id.btnDone);
        tvNext=findViewById(R.id.tvNext);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // All three controls leave through onBackPressed, so each one sets the result before
        // finishing.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        if(getIntent().getStringExtra("commaUserID")!=null){
            commaUserID=getIntent().getStringExtra("commaUserID");

        }
        apiFetchingUserList();

    }

    public void apiFetchingUserList() {
        // The non-cancelable dialog blocks the screen until onResponse or onFailure dismisses it.
        final ProgressDialog mDialog = new ProgressDialog(mContext);
        mDialog.setMessage("Loading..");
        mDialog.setCancelable(false);
        mDialog.show();

        SessionManager manager = new SessionManager();
        headerAuth = manager.getHeader(mContext);

        // Header values that are missing are sent as the text "null" rather than left out.
        String token = headerAuth.getAccessToken() == null ? "null" : headerAuth.getAccessToken();
        String client = headerAuth.getClientData() == null ? "null" : headerAuth.getClientData();
        String uuid = headerAuth.getUid() == null ? "null" : headerAuth.getUid();

        HashMap<String, String> params = new HashMap<>();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final Call<UserRecipientResponse> call = apiService.getUserList(token, client, uuid);
        call.enqueue(new Callback<UserRecipientResponse>() {
            @Override
            public void onResponse(Call<UserRecipientResponse> call, retrofit2.Response<UserRecipientResponse> response) {
                mDialog.dismiss();
                 if (response.isSuccessful()) {
                     // An HTTP success whose body reports success false shows the same message as
                     // an HTTP error or a failed call.
                     if(response.body().getSuccess()){
                         mSelectedUser=new ArrayList<>();
                         List<UserRecipientModel> alAllList = response.body().getData();
                         // A null or empty data list leaves the adapter unset, and no message is
                         // shown.
                         if (alAllList != null && alAllList.size() > 0) {
                             for (int i = 0; i < alAllList.size(); i++) {
                                 SelectedUser user=new SelectedUser();
                                 user.setEmail(alAllList.get(i).getEmail());
                                 user.setUser_id(alAllList.get(i).getId().toString());
                                 // Pre-select users whose id appears in the passed-in id string
                                 if(!commaUserID.equalsIgnoreCase("")){
                                     // Only whole comma-separated ids match: id 5 is not selected
                                     // when commaUserID is "15,25".
                                     if(containsUserId(commaUserID, alAllList.get(i).getId().toString())){
                                         user.setSeleced(true);
                                     }
                                     else{
                                         user.setSeleced(false);
                                     }
                                 }
                                 else{
                                     user.setSeleced(false);
                                 }

                                 mSelectedUser.add(user);
                             }
                             // The adapter also receives the "userlist" mode string and
                             // commaUserID.
                             SelectedUserAdapter adapter = new SelectedUserAdapter( mSelectedUser,mContext,"userlist",commaUserID);
                             recyclerUserList.setAdapter(adapter);
                         }

                     }
                     else{
                         Toast.makeText(activity, "No User Found!", Toast.LENGTH_SHORT).show();
                     }
                 }else{

                     Toast.makeText(activity, "No User Found!", Toast.LENGTH_SHORT).show();
                 }
            }

         @Override
         public void onFailure(Call<UserRecipientResponse> call, Throwable t) {
             mDialog.dismiss();
             Toast.makeText(activity, "No User Found!", Toast.LENGTH_SHORT).show();
         }
     });
    }

    @Override
    public void onBackPressed() {
        // The launching intent is reused as the result, so its extras, including commaUserID, go
        // back along with selectedUserString.
        Intent result = getIntent();
        result.putExtra("selectedUserString", selectedUserString);
        setResult(RESULT_OK, result);
        finish();
        super.onBackPressed();
    }


    /**
     * Keeps the rows whose getSeleced is true, in list order. With no rows, Gson writes the empty
     * list as "[]".
     */
    public void setSelectedList(){
        List<SelectedUser> temSelcetedUser=new ArrayList<>();
        if(mSelectedUser!=null&&mSelectedUser.size()>0){
            for (int i=0;i<mSelectedUser.size();i++){
                if(mSelectedUser.get(i).getSeleced()){
                    temSelcetedUser.add(mSelectedUser.get(i));
                }
            }

        }
        selectedUserString=new Gson().toJson(temSelcetedUser);

    }

    /** True when id is one of the comma-separated ids, matched whole. */
    static boolean containsUserId(String commaUserID, String id){
        // split drops trailing empty strings and each part is trimmed, so "3, 7," matches id "7".
        // The id itself is compared exactly, so "07" does not match "7".
        for (String part : commaUserID.split(",")) {
            if (part.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
