/*
 * Collects recipients for a recorded audio file, asks for a title and description, then stores a
 * local archive entry and uploads the audio. Recipients come from three routes: comma lists in
 * preferences when opened as a reply, a search whose results appear in a dialog, and JSON lists
 * returned by other screens through onActivityResult. Each route ends by joining the chosen ids
 * into commaUserID and rebuilding the recycler adapter. The archive row is written with status "0"
 * before the upload and its id is kept in pkID. A successful upload updates that row and deletes
 * the audio file; a failed one leaves both in place. An optional image is read from the static
 * AudioFragment.imageUri1 and copied to external storage by savefile.
 */
package com.allafen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allafen.R;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.SessionManager;
import com.allafen.adaptor.SelectListDialogAdapter;
import com.allafen.adaptor.SelectedUserAdapter;
import com.allafen.database.AudioArchiveModel;
import com.allafen.fragment.AudioFragment;
import com.allafen.model.remote.AuthHeader;
import com.allafen.modal.SelectedUser;
import com.allafen.model.remote.UserRecipientModel;
import com.allafen.model.remote.response.UserRecipientResponse;
import com.allafen.network.retrofit.ApiClient;
import com.allafen.retrofit.ApiInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

/**
 * Holds recipient state in several fields that must stay in step. mListRecipient holds the shown
 * recipients, mUserIDList holds their ids in the same order, and commaUserID is the joined id
 * string that the Next check, the archive tags and the upload all read.
 */
public class ChooseRecipientActivity extends Activity {

    TextView btn_next, tv_cancel, btn_recipient, btnChooseRecipent, tv_user_search;
    /**
     * Kept as a field so the Done handler created inside showStatePopup can dismiss the dialog
     * built there.
     */
    Dialog dialogInfo;
    ChooseRecipientActivity activity;
    private Context mContext;
    /**
     * Results of the latest search. Each successful search replaces the list, and every item
     * starts unselected. setRecyclerList later reads the selected flag from these same objects.
     */
    ArrayList<SelectedUser> mSelectedUser = new ArrayList<>();
    /**
     * Stays null when neither the static filename nor the intent extra gives a name; the save
     * button then shows "Recorded File not found!" instead of saving.
     */
    private File mFile;
    RecyclerView recyclerUserList;
    /**
     * Ids in the same order as mListRecipient; commaUserID is always rebuilt by joining this list.
     */
    List<String> mUserIDList = new ArrayList<>();
    /**
     * An empty string means no recipient has been chosen, which the Next button checks. The value
     * is stored as the archive tags and sent as tag_users.
     */
    String commaUserID = "";
    String selectedUserString = "";
    /**
     * The recipients shown in recyclerUserList; this list is also passed to
     * RecentRecipientActivity.
     */
    List<SelectedUser> mListRecipient = new ArrayList<>();
    AuthHeader headerAuth;
    Boolean isFromSendReply = false;
    /**
     * Raw comma-separated emails read from preferences in reply mode.
     */
    String commaRecipentEmails;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_recipient);


        activity = ChooseRecipientActivity.this;
        mContext = ChooseRecipientActivity.this;
        tv_user_search = (TextView) findViewById(R.id.tv_user_search);
        btnChooseRecipent = (TextView) findViewById(R.id.btnChooseRecipent);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        btn_next = (TextView) findViewById(R.id.btn_next);
        btn_recipient = (TextView) findViewById(R.id.btn_recipient);
        recyclerUserList = findViewById(R.id.recyclerUserList);
        recyclerUserList.setLayoutManager(new LinearLayoutManager(mContext));

        // When the static filename on ActivitySendAdminActivity is non-empty, it is overwritten
        // with the intent extra "mFilename" before the File is built. Otherwise the intent extra
        // is used only if it is non-empty.
        if (ActivitySendAdminActivity.mFilename != null && !ActivitySendAdminActivity.mFilename.equals("")) {
            ActivitySendAdminActivity.mFilename = getIntent().getStringExtra("mFilename");
            mFile = new File(ActivitySendAdminActivity.mFilename);
        } else if (getIntent().getStringExtra("mFilename") != null && !getIntent().getStringExtra("mFilename").equals("")) {
            String mFilename = getIntent().getStringExtra("mFilename");
            mFile = new File(mFilename);
        }


        // Reply mode rebuilds the recipients from two comma lists in preferences and pairs them by
        // index. For example, "a@x,b@y" with "7,9" gives two selected items, (a@x, 7) and (b@y,
        // 9). commaUserID takes the id string as stored, so Next passes straight away.
        if (getIntent().getBooleanExtra("isFromSendReply", false)) {
            //get List from pref
            commaRecipentEmails = Preferences.getData(mContext, Preferences.KEY_TAG_USER);
            // split(",") drops trailing empty strings, so "a,b," yields two entries. Arrays.asList
            // returns a fixed-size view, which is only read here.
            List<String> commaRecipentsNameList = Arrays.asList(commaRecipentEmails.split(","));

            commaRecipentIDs = Preferences.getData(mContext, Preferences.KEY_TAG_USER_ID);
            List<String> commaRecipentsIDList = Arrays.asList(commaRecipentIDs.split(","));
            commaUserID = commaRecipentIDs;

            List<SelectedUser> tempArrayList = new ArrayList<>();

            // The loop runs over the email count and reads the id at the same index, so the two
            // preference lists must have the same length.
            if (commaRecipentsNameList != null && commaRecipentsNameList.size() > 0 && commaRecipentsIDList.size() > 0) {
                for (int i = 0; i < commaRecipentsNameList.size(); i++) {
                    SelectedUser item = new SelectedUser();
                    item.setSeleced(true);
                    item.setUser_id(commaRecipentsIDList.get(i));
                    item.setEmail(commaRecipentsNameList.get(i));

                    tempArrayList.add(item);
                }
            }


            // These items go only to this adapter and are not put into mListRecipient or
            // mUserIDList. A later merge or setRecyclerList therefore starts from those empty
            // lists and replaces commaUserID.
            SelectedUserAdapter adapter = new SelectedUserAdapter(tempArrayList, mContext, "choose", commaUserID);
            recyclerUserList.setAdapter(adapter);


        }


        // The search runs only on the keyboard's search action. Any other action returns false so
        // the default editor handling still happens.
        tv_user_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    apiFetchingUserList();
                    return true;
                }
                return false;
            }
        });
        // Nothing moves on until at least one route has filled commaUserID.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (commaUserID.equals("")) {
                    Toast.makeText(activity, "Please select atleast one Recipient", Toast.LENGTH_SHORT).show();
                } else {
                    openDialogToEnterTitleDesc();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Both buttons start their screens with request code 102, so the list either screen
        // returns replaces all current recipients in onActivityResult.
        btn_recipient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecentRecipientActivity.class);
                Bundle bundle = new Bundle();
                // The cast works because mListRecipient is an ArrayList. The list travels inside a
                // nested Bundle under "BUNDLE", keyed "ARRAYLIST".
                bundle.putSerializable("ARRAYLIST", (Serializable) mListRecipient);
                intent.putExtra("BUNDLE", bundle);

                startActivityForResult(intent, 102);
            }
        });


        btnChooseRecipent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserListActivity.class);
                // Passes the current joined ids so the user list screen receives the existing
                // selection.
                intent.putExtra("commaUserID", commaUserID);


                startActivityForResult(intent, 102);

            }
        });

    }

    /**
     * Runs a recipient search for the trimmed search text; an empty key only shows a toast. A
     * non-cancelable progress dialog blocks input until one of the two callbacks dismisses it. On
     * success, each returned user becomes an unselected SelectedUser and the selection dialog
     * opens. A successful reply with a null or empty list still replaces mSelectedUser with an
     * empty list but shows nothing.
     */
    public void apiFetchingUserList() {
        String search_key = tv_user_search.getText().toString().trim();
        if (search_key.equals("")) {
            Toast.makeText(activity, "Please enter in search key.", Toast.LENGTH_SHORT).show();
        } else {
            final ProgressDialog mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("Loading..");
            mDialog.setCancelable(false);
            mDialog.show();
            SessionManager session = new SessionManager();
            headerAuth = session.getHeader(mContext);

            // A missing auth field is sent as the literal text "null" rather than null, so each of
            // the three request values is always set.
            String access_token = "null";
            String client = "null";
            String uid = "null";
            if (headerAuth.getAccessToken() != null) {
                access_token = headerAuth.getAccessToken();
            }
            if (headerAuth.getClientData() != null) {
                client = headerAuth.getClientData();
            }
            if (headerAuth.getUid() != null) {
                uid = headerAuth.getUid();
            }

            Map<String, String> map = new HashMap<String, String>();


            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<UserRecipientResponse> call = apiService.getUserRecipient(search_key, access_token, client, uid);
            call.enqueue(new Callback<UserRecipientResponse>() {
                @Override
                public void onResponse(Call<UserRecipientResponse> call, Response<UserRecipientResponse> response) {
                    mDialog.dismiss();

                    if (response.isSuccessful()) {
                        // On a 2xx status the body is expected to be non-null; getSuccess decides
                        // between the list and the "No User Found!" toast.
                        if (response.body().getSuccess()) {
                            mSelectedUser = new ArrayList<>();
                            List<UserRecipientModel> response1 = response.body().getData();
                            if (response1 != null && response1.size() > 0) {
                                for (int i = 0; i < response1.size(); i++) {
                                    SelectedUser item = new SelectedUser();
                                    item.setEmail(response1.get(i).getEmail());
                                    // SelectedUser keeps ids as strings, so the numeric id is
                                    // converted here; the joined commaUserID relies on this.
                                    item.setUser_id(response1.get(i).getId().toString());
                                    item.setSeleced(false);
                                    mSelectedUser.add(item);
                                }
                                showStatePopup();
                            }
                        } else {
                            Toast.makeText(activity, "No User Found!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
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
    }

    /**
     * Builds the title and description dialog. Its Save button validates the input, inserts the
     * archive row once, and then starts the upload.
     */
    private void openDialogToEnterTitleDesc() {

        final Dialog d1 = new Dialog(mContext);
        d1.setContentView(R.layout.layout_add_title_desc);
        LinearLayout container_title_desc = (LinearLayout) d1.findViewById(R.id.container_title_desc);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The dialog is 95% of the screen width, using integer math; a 1080-pixel-wide display
        // gives 1026 pixels.
        int width = (metrics.widthPixels * 95) / 100;
        container_title_desc.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));


        WindowManager.LayoutParams lp = d1.getWindow().getAttributes();
        // Darkens the screen behind the dialog by 80%. The transparent background below lets the
        // layout's own shape show.
        lp.dimAmount = 0.80f;

        d1.getWindow().setAttributes(lp);

        d1.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        d1.getWindow().setGravity(Gravity.CENTER);

        final EditText etTitle = (EditText) d1.findViewById(R.id.et_title);
        final EditText etDesc = (EditText) d1.findViewById(R.id.et_desc);
        final ProgressBar pd_loading = (ProgressBar) d1.findViewById(R.id.pd_loading);
        final LinearLayout llButtons = (LinearLayout) d1.findViewById(R.id.llButtons);
        final View tv_cancel_enter_title_desc = d1.findViewById(R.id.tv_cancel_enter_title_desc);
        tv_cancel_enter_title_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d1.dismiss();
            }
        });

        final View tv_ok_enter_title_desc = d1.findViewById(R.id.tv_save_enter_title_desc);
        tv_ok_enter_title_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title is checked before description, so only one field shows an error at a time.
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    etTitle.setError("Enter a title.");
                } else {
                    if (TextUtils.isEmpty(etDesc.getText().toString())) {
                        etDesc.setError("Enter description.");
                    } else {
                        // Hides the keyboard through the dialog's focused view; with no focused
                        // view this step is skipped.
                        View view = d1.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        etTitle.setError(null);
                        etDesc.setError(null);

                        if (mFile != null) {
                            // savefile runs before the null check, but it returns "" for a null
                            // URI. The copied path is stored only when an image URI exists.
                            String imagePath = savefile(AudioFragment.imageUri1);
                            AudioArchiveModel audioArchiveModel = new AudioArchiveModel(mContext);
                            audioArchiveModel.setStatus("0");
                            audioArchiveModel.setType("Message");
                            audioArchiveModel.setTitle(etTitle.getText().toString());
                            audioArchiveModel.setDescription(etDesc.getText().toString());
                            audioArchiveModel.setmFile(mFile.getName());
                            audioArchiveModel.setmCommaTags(commaUserID);
                            if (AudioFragment.imageUri1 != null) {
                                audioArchiveModel.setImage(imagePath);
                            } else {
                                audioArchiveModel.setImage("");
                            }
                            // The archive row is inserted only while pkID is 0. The upload dialog
                            // stays open after a network failure, and Next can open a new dialog
                            // after a rejected upload. In both cases another Save reuses the same
                            // row rather than inserting a second one.
                            if (pkID == 0) {
                                pkID = audioArchiveModel.insert(audioArchiveModel);
                            }

                            saveAudio(etTitle.getText().toString(), etDesc.getText().toString(), d1, pd_loading, llButtons);

                        } else {
                            Toast.makeText(activity, "Recorded File not found!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        d1.show();

    }
    /**
     * Row id from AudioArchiveModel.insert; 0 means no row has been written yet. After a
     * successful upload the row's status is updated through this id, cast to int.
     */
    long pkID = 0;


    /**
     * Builds a multipart upload. A map holds the text parts "title", "description" and
     * "tag_users", the audio goes in part "uploadFile" with its file name, and an optional "image"
     * part is added. Auth values go in the "access-token", "client" and "uid" headers. The buttons
     * stay hidden behind the progress bar until a callback restores them.
     */
    private void saveAudio(final String title, String description, final Dialog mDialog, final ProgressBar pd_loading, final LinearLayout llButtons) {
        RequestBody titleRequestBody = RequestBody.create(MediaType.parse("text/plain"), title);
        RequestBody descrptionRequestBody = RequestBody.create(MediaType.parse("text/plain"), description);

        RequestBody tagUserRequestBody = RequestBody.create(MediaType.parse("text/plain"), commaUserID);


        // The body reads mFile when the request is sent, so the file must still exist at that
        // point. It is deleted only after the server reports success.
        RequestBody requestFile = RequestBody.create(MediaType.parse("audio/*"), mFile);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("uploadFile", mFile.getName(), requestFile);

        pd_loading.setVisibility(View.VISIBLE);
        llButtons.setVisibility(View.GONE);

        SessionManager session = new SessionManager();
        AuthHeader header = session.getHeader(mContext);

        Call<ResponseBody> call;
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("access-token", header.getAccessToken());
        headerMap.put("client", header.getClientData());
        headerMap.put("uid", header.getUid());

        Map<String, RequestBody> map = new HashMap<String, RequestBody>();
        map.put("title", titleRequestBody);
        map.put("description", descrptionRequestBody);
        map.put("tag_users", tagUserRequestBody);

        // With an image URI set, its path is treated as a local file and the call goes to
        // uploadAudioWithImage; otherwise uploadAudio sends the audio alone.
        if (AudioFragment.imageUri1 != null) {
            // create RequestBody instance from file
            File file = new File(AudioFragment.imageUri1.getPath());
            RequestBody requestFile1 =
                    RequestBody.create(file, MediaType.parse("image/*"));
            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body_image = MultipartBody.Part.createFormData("image", file.getName(), requestFile1);
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            call = apiService.uploadAudioWithImage(map, body, body_image, headerMap);

        } else {
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            call = apiService.uploadAudio(map, body, headerMap);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd_loading.setVisibility(View.GONE);
                llButtons.setVisibility(View.VISIBLE);

                // Every response dismisses the dialog. Success needs a readable body whose JSON
                // has "success" set to true. Error statuses give a null body() and fall to the
                // same saved-locally message.
                try {
                    mDialog.dismiss();
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getBoolean("success")) {

                            // Only a row that was actually inserted has its status updated.
                            if (pkID != 0) {
                                AudioArchiveModel audioArchiveModel = new AudioArchiveModel(mContext);
                                audioArchiveModel.updateStatus((int) pkID);
                            }

                            // fall back to the canonical path and then app storage if the file survives
                            if (mFile != null && mFile.exists()) {
                                // The boolean result is not used to decide anything; the exists()
                                // check that follows decides whether the fallbacks run.
                                boolean deleted = mFile.delete();
                                if (mFile.exists()) {
                                    File file = mFile.getCanonicalFile();
                                    file.delete();
                                    // Context.deleteFile takes a bare file name inside the app's
                                    // files directory, so it is tried only when mFile's parent
                                    // directory is that directory.
                                    if (mFile.exists() && getApplicationContext().getFilesDir().equals(mFile.getAbsoluteFile().getParentFile())) {
                                        getApplicationContext().deleteFile(mFile.getName());
                                    }
                                }
                            }

                            Toast.makeText(mContext, "Your recording has been saved!", Toast.LENGTH_SHORT).show();
                            // Success leaves this screen for MainActivity and finishes this
                            // activity so it is not returned to.
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(mContext, "Something went wrong but we have saved your audio file. Please go to the Audio Archive in the Create Tab of the Storyboard App to resend", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Something went wrong but we have saved your audio file. Please go to the Audio Archive in the Create Tab of the Storyboard App to resend", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | IOException e) {
                    mDialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong but we have saved your audio file. Please go to the Audio Archive in the Create Tab of the Storyboard App to resend", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pd_loading.setVisibility(View.GONE);
                llButtons.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, t.toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows mSelectedUser in a cancelable list dialog through SelectListDialogAdapter. Done only
     * dismisses the dialog; copying the selected results into the recipients is done separately by
     * setRecyclerList.
     */
    private void showStatePopup() {

        dialogInfo = new Dialog(mContext);
        dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInfo.setContentView(R.layout.dialog_list);
        dialogInfo.setCancelable(true);
        dialogInfo.setCanceledOnTouchOutside(true);

        final RecyclerView recyclerState = (RecyclerView) dialogInfo.findViewById(R.id.recycler_state);
        final TextView tv_done = (TextView) dialogInfo.findViewById(R.id.tv_done);
        // The dialog list's size does not depend on its contents, so RecyclerView can skip
        // re-measuring when items change.
        recyclerState.setHasFixedSize(true);
        recyclerState.setLayoutManager(new LinearLayoutManager(mContext));

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInfo.dismiss();
            }
        });

        SelectListDialogAdapter adapter = new SelectListDialogAdapter(mSelectedUser, mContext);
        recyclerState.setAdapter(adapter);

        dialogInfo.show();


    }

    /**
     * Appends each selected search result whose id is not already in commaUserID, then rejoins the
     * ids. For example, with mUserIDList [3, 5] and selected ids 5 and 8, only 8 is added and
     * commaUserID becomes "3,5,8".
     */
    public void setRecyclerList() {
        if (mSelectedUser != null && mSelectedUser.size() > 0) {
            for (int i = 0; i < mSelectedUser.size(); i++) {
                if (mSelectedUser.get(i).getSeleced()) {

                    if (!UserListActivity.containsUserId(commaUserID, mSelectedUser.get(i).getUser_id())) {

                        mListRecipient.add(mSelectedUser.get(i));
                        mUserIDList.add(mSelectedUser.get(i).getUser_id());
                    }


                }
            }
        }

        // commaUserID is rebuilt from mUserIDList alone, so ids that were only in the old string,
        // such as the preference ids in reply mode, are replaced.
        commaUserID = Joiner.on(",").join(mUserIDList);

        SelectedUserAdapter adapter = new SelectedUserAdapter(mListRecipient, mContext, "choose", commaUserID);
        recyclerUserList.setAdapter(adapter);

    }

    /**
     * Raw comma-separated ids from preferences in reply mode; commaUserID is seeded from this
     * value.
     */
    String commaRecipentIDs;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {

                if (data.getStringExtra("selectedUserString") != null && !data.getStringExtra("selectedUserString").equals("")) {
                    selectedUserString = data.getStringExtra("selectedUserString");
                    // The anonymous TypeToken subclass keeps the generic List<SelectedUser> type,
                    // so Gson builds SelectedUser objects rather than maps.
                    Type type = new TypeToken<List<SelectedUser>>() {
                    }.getType();

                    List<SelectedUser> selectedUser = new Gson().fromJson(selectedUserString, type);


                    if (selectedUser != null && selectedUser.size() > 0) {
                        for (int i = 0; i < selectedUser.size(); i++) {
                            // Both loops test against commaUserID as it stood before this result.
                            // For example, with commaUserID "3" and mUserIDList [3], an incoming
                            // [3, 8] adds user 8 to the list and then id 8 to mUserIDList, giving
                            // "3,8".
                            if (!UserListActivity.containsUserId(commaUserID, selectedUser.get(i).getUser_id())) {
                                mListRecipient.add(selectedUser.get(i));
                            }
                        }
                    }


                    if (mListRecipient != null && mListRecipient.size() > 0) {
                        for (int i = 0; i < mListRecipient.size(); i++) {
                            if (!UserListActivity.containsUserId(commaUserID, mListRecipient.get(i).getUser_id())) {
                                mUserIDList.add(mListRecipient.get(i).getUser_id());
                            }
                        }
                    }
                    commaUserID = Joiner.on(",").join(mUserIDList);


                    SelectedUserAdapter adapter = new SelectedUserAdapter(mListRecipient, mContext, "choose", commaUserID);
                    recyclerUserList.setAdapter(adapter);
                }

            }
        }

        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {

                if (data.getStringExtra("selectedUserString") != null && !data.getStringExtra("selectedUserString").equals("")) {
                    selectedUserString = data.getStringExtra("selectedUserString");
                    Type type = new TypeToken<List<SelectedUser>>() {
                    }.getType();
                    List<SelectedUser> selectedUser = new Gson().fromJson(selectedUserString, type);


                    // Fresh lists are created, so the previous adapter keeps its own old list
                    // objects while the new adapter receives these.
                    mListRecipient = new ArrayList<>();
                    mUserIDList = new ArrayList<>();

                    if (selectedUser != null && selectedUser.size() > 0) {
                        for (int i = 0; i < selectedUser.size(); i++) {
                            mListRecipient.add(selectedUser.get(i));
                        }
                    }


                    if (mListRecipient != null && mListRecipient.size() > 0) {
                        for (int i = 0; i < mListRecipient.size(); i++) {
                            mUserIDList.add(mListRecipient.get(i).getUser_id());
                        }
                    }
                    // Ids 4 and 9 give "4,9". An empty returned list gives "", which makes Next
                    // refuse again.
                    commaUserID = Joiner.on(",").join(mUserIDList);


                    SelectedUserAdapter adapter = new SelectedUserAdapter(mListRecipient, mContext, "choose", commaUserID);
                    recyclerUserList.setAdapter(adapter);
                }

            }
        }


    }



    /**
     * Copies the file at the URI's path into a timestamped .jpg under external storage and returns
     * the new path. It returns "" when there is nothing to copy or the copy failed. The name uses
     * the pattern yyyy_MM_dd_HH_mm_ss, so two copies made in the same second share a name, and the
     * second overwrites the first because the stream opens with append set to false.
     */
    public String savefile(Uri sourceuri) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        String sourceFile = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date date = new Date();

        if (sourceuri != null) {
            sourceFile = sourceuri.getPath();
        } else {
            sourceFile = "";
        }
        String destinationFile = "";

        // A null URI or an empty path skips the copy and returns "". A copy that threw an
        // IOException also returns "".
        if (sourceFile != null && !sourceFile.equals("")) {
            // path and destinationFile share the same folder prefix. The mkdirs result is not
            // checked; if the folder cannot be made, opening the output stream throws an
            // IOException and the method returns "".
            String path = Environment.getExternalStorageDirectory() + File.separator + "Storyboard/";
            String fileName = "";
            String fileExtn = "";

            fileName = "" + simpleDateFormat.format(date);
            fileExtn = ".jpg";

            destinationFile = Environment.getExternalStorageDirectory() + File.separator + "Storyboard/" + fileName + "" + fileExtn;

            File dest = new File(path);
            if (dest.exists() == false) {
                dest.mkdirs();
            }

            try {
                in = new BufferedInputStream(new FileInputStream(sourceFile));
                out = new BufferedOutputStream(new FileOutputStream(destinationFile, false));// true will be same as Context.MODE_APPEND //false over write
                // Copies in 1024-byte chunks until read returns -1 at end of input; only the len
                // bytes read are written each time.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Deletes any partly written destination so a failed copy leaves no truncated
                // image behind.
                new File(destinationFile).delete();
                destinationFile = "";
            } finally {
                try {
                    // The input stream is closed before the output stream, and an IOException from
                    // either close is only logged.
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return destinationFile;
    }
}
