/*
 * Lists archived audio recordings from the local AudioArchiveModel store and lets the user remove
 * each one or upload it again; when a "type" argument is set, only entries of that type are
 * listed. onCreateView loads the list through fetchAudioList, which binds a new adapter over the
 * shared list mAudioArchiveModel. A tap on a row opens a bottom dialog that keeps the row
 * position. Remove deletes the stored record, its audio file and the row. Resend picks one of
 * three multipart uploads by the entry's type; on a "success" reply that upload passes the id to
 * updateStatus, deletes the file and reloads the list.
 */
package com.allafen.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allafen.R;
import com.allafen.Utility.ConnectivityUtil;
import com.allafen.Utility.OnItemClickListener;
import com.allafen.Utility.SessionManager;
import com.allafen.adaptor.AudioArchiveAdapter;
import com.allafen.database.AudioArchiveModel;
import com.allafen.model.remote.AuthHeader;
import com.allafen.network.retrofit.ApiClient;
import com.allafen.retrofit.ApiInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

public class AudioArchiveFragment extends Fragment {

    /**
     * Root view from onCreateView; mContext is the host activity, taken there, and every dialog,
     * Toast and store access below uses it.
     */
    private View view;
    private Context mContext;
    private RecyclerView mRecyclerView;
    TextView mNoGroupTxt;

    /**
     * The entries on screen, shared by the adapter, the dialog handlers and the upload callbacks,
     * which all index it by row position. fetchAudioList assigns a new list to this field instead
     * of changing the old one in place.
     */
    private List<AudioArchiveModel> mAudioArchiveModel = new ArrayList<>();
    /**
     * Created by fetchAudioList only when at least one entry is listed, so it stays null when the
     * first load finds none.
     */
    AudioArchiveAdapter mAudioArchiveAdapter;

    AuthHeader headerAuth;

    /** The archive page for the recordings of this type (an AudioArchiveModel Type value), kept as the argument "type". */
    public static AudioArchiveFragment newInstance(String type) {
        AudioArchiveFragment fragment = new AudioArchiveFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_audio_archive, container, false);
        // Order matters: mContext must be set before initXML builds the layout manager with it,
        // and initXML must find the RecyclerView before fetchAudioList binds an adapter to it.
        mContext = getActivity();
        initXML(view);
        fetchAudioList();
        // When fetchAudioList made an adapter it already attached the listener, so this calls
        // setClickEvents a second time on that same adapter; with an empty archive both calls do
        // nothing.
        setOnClickListener();
        return view;
    }

    private void initXML(View view) {
        mNoGroupTxt = view.findViewById(R.id.group_fragment_txt);
        mRecyclerView = view.findViewById(R.id.groups_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Tells RecyclerView that changes to its rows do not change its own size; row changes
        // below go through notifyDataSetChanged or a whole new adapter.
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * Attaches only to the adapter present when this runs, and does nothing when the archive was
     * empty. fetchAudioList calls this again for every adapter it creates.
     */
    private void setOnClickListener() {
        if (mAudioArchiveAdapter != null) {
            mAudioArchiveAdapter.setClickEvents(new OnItemClickListener() {
                @Override
                public void onCLickItem(final int posSelected, String itemType) {
                    AudioArchiveModel mAudioArchiveSelected = mAudioArchiveModel.get(posSelected);
                    // posSelected is the adapter position and serves as an index into
                    // mAudioArchiveModel; every button in the dialog reuses that one index.
                    showAcceptConfirmPopup(posSelected);
                }
            });
        }
    }

    /**
     * Bottom-anchored action sheet for one entry: Cancel closes it, Remove deletes the entry
     * locally and Resend uploads it again. A back press or a touch outside also closes it.
     */
    private void showAcceptConfirmPopup(final int posSelected) {
        final Dialog dialogInfo = new Dialog(mContext);
        Window window = dialogInfo.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Clears only the dim flag and leaves the other window flags as they were; with the
        // transparent background set below, only the inflated layout is drawn over an undimmed
        // list.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialogInfo.setContentView(R.layout.dialog_resend_popup);
        dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogInfo.setCancelable(true);
        dialogInfo.setCanceledOnTouchOutside(true);

        Button btnCancel = dialogInfo.findViewById(R.id.btnCancel);
        Button btnRemove = dialogInfo.findViewById(R.id.btnRemove);
        final Button btnResend = dialogInfo.findViewById(R.id.btnResend);
        final ProgressBar pd_loading = dialogInfo.findViewById(R.id.pd_loading);

        // Entries whose status is "1" get no Resend button, so from this dialog only entries with
        // another status can reach the upload methods.
        if (mAudioArchiveModel.get(posSelected).getStatus().equalsIgnoreCase("1")) {
            btnResend.setVisibility(View.GONE);
        } else {
            btnResend.setVisibility(View.VISIBLE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInfo.dismiss();
            }
        });

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The steps run in this order so that getId and getmFile are read before
                // mAudioArchiveModel.remove shifts the later rows down by one: the stored record
                // goes first, then the audio file, then the visible row.
                AudioArchiveModel audioArchiveModel = new AudioArchiveModel(mContext);
                audioArchiveModel.deleteFromList(mAudioArchiveModel.get(posSelected).getId());
                // Audio files sit under the external storage root; for a stored file name "a.m4a"
                // the path is <root>/media/audio/music/a.m4a. A missing file is skipped, and the
                // entry is removed either way.
                String audioFolderPath = Environment.getExternalStorageDirectory() + File.separator + "media/audio/music/" + mAudioArchiveModel.get(posSelected).getmFile();
                File mFile = new File(audioFolderPath);
                if (mFile.exists()) {
                    mFile.delete();
                    // Fallbacks when the plain delete leaves the file in place: delete through the
                    // canonical path, which resolves links. As a last resort, a file that lies in
                    // app-private storage is deleted there by name.
                    if (mFile.exists()) {
                        try {
                            mFile.getCanonicalFile().delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (mFile.exists() && mContext.getApplicationContext().getFilesDir().equals(mFile.getAbsoluteFile().getParentFile())) {
                            mContext.getApplicationContext().deleteFile(mFile.getName());
                        }
                    }
                }
                // Removing by index drops the row from the same list the adapter draws, so
                // notifyDataSetChanged redraws the shorter list without reloading the store.
                mAudioArchiveModel.remove(posSelected);
                mAudioArchiveAdapter.notifyDataSetChanged();
                dialogInfo.dismiss();
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, nothing is sent and the dialog stays open behind the notice.
                // Otherwise the entry's type, compared ignoring case, picks the request: "Message"
                // goes to sendMessageAudio, "Voice Comment" to submitComment and any other type to
                // sendRecordingData.
                if (ConnectivityUtil.isInternetConnected(mContext)) {
                    if (mAudioArchiveModel.get(posSelected).getType().equalsIgnoreCase("Message")) {
                        // Only the id is passed; each upload method reads the entry again from the
                        // store with getDataById rather than using the list item.
                        sendMessageAudio(mAudioArchiveModel.get(posSelected).getId(), dialogInfo, pd_loading, btnResend);
                    } else if (mAudioArchiveModel.get(posSelected).getType().equalsIgnoreCase("Voice Comment")) {
                        submitComment(mAudioArchiveModel.get(posSelected).getId(), dialogInfo, pd_loading, btnResend);
                    } else {
                        sendRecordingData(mAudioArchiveModel.get(posSelected).getId(), dialogInfo, pd_loading, btnResend);
                    }
                } else {
                    showNoInternetDialog();
                }
            }
        });
        dialogInfo.show();
    }

    /**
     * Notice that a resend needs a connection. Back press and outside touch cannot cancel it, so
     * only OK closes it; the retry button is hidden, and the dismiss listener does nothing.
     */
    public void showNoInternetDialog() {

        final Dialog dialogBuilder = new Dialog(mContext, R.style.Theme_Dialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_no_internet, null);
        dialogBuilder.setContentView(dialogView);
        dialogBuilder.setCancelable(false);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(getResources().getString(R.string.no_internet_on_resend));

        TextView btnRetry = dialogView.findViewById(R.id.btnRetry);
        btnRetry.setVisibility(View.GONE);

        TextView btnOk = dialogView.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialogBuilder.show();
    }

    /**
     * Reloads the entries from the local store into mAudioArchiveModel and binds a fresh adapter
     * to them. It runs once from onCreateView and again after each successful upload, so the list
     * shows the state left by updateStatus.
     */
    public void fetchAudioList() {
        AudioArchiveModel mAudioArchiveModel1 = new AudioArchiveModel(mContext);
        mAudioArchiveModel = mAudioArchiveModel1.getJsonForList(mContext);
        // With no arguments or no "type" key, no filter is applied and every loaded entry is kept.
        String type = getArguments() != null ? getArguments().getString("type") : null;
        if (type != null) {
            List<AudioArchiveModel> filtered = new ArrayList<>();
            for (AudioArchiveModel item : mAudioArchiveModel) {
                // The argument is the receiver and case is ignored, so an entry with a null type
                // is dropped and does not throw. Example: type "Message" keeps entries typed
                // "message" or "MESSAGE" and drops "Voice Comment".
                if (type.equalsIgnoreCase(item.getType())) {
                    filtered.add(item);
                }
            }
            mAudioArchiveModel = filtered;
        }
        // With zero matches nothing is bound here.
        if (mAudioArchiveModel.size() > 0) {
            mAudioArchiveAdapter = new AudioArchiveAdapter(mAudioArchiveModel, mContext);
            mRecyclerView.setAdapter(mAudioArchiveAdapter);
            // Each load makes a new adapter, so the click listener has to be attached to it again.
            setOnClickListener();
        }
    }

    /**
     * Re-uploads a "Message" entry: title, description and tag_users go as text parts, the audio
     * file as "uploadFile", plus an optional "image" part. While the request runs, the progress
     * bar takes the place of the Resend button, and both callbacks switch them back.
     */
    private void sendMessageAudio(final int id, final Dialog mDialog, final ProgressBar pd_loading, final Button btnResend) {
        AudioArchiveModel audioArchiveModel = new AudioArchiveModel(mContext);
        // Fetches the entry fresh from the store by id. If no record is found, the method returns
        // without sending anything or changing the dialog.
        final AudioArchiveModel mAudioArchiveSelected = audioArchiveModel.getDataById(mContext, id);
        if (mAudioArchiveSelected != null) {
            String audioFolderPath = Environment.getExternalStorageDirectory() + File.separator + "media/audio/music/" + mAudioArchiveSelected.getmFile();
            final File mFile = new File(audioFolderPath);
            RequestBody title = RequestBody.create(MediaType.parse("text/plain"), mAudioArchiveSelected.getTitle());
            RequestBody description = RequestBody.create(MediaType.parse("text/plain"), mAudioArchiveSelected.getDescription());
            // getmCommaTags supplies the part that is keyed tag_users below.
            RequestBody episode_access = RequestBody.create(MediaType.parse("text/plain"), mAudioArchiveSelected.getmCommaTags());
            // The file is only referenced here; OkHttp reads its bytes when the request body is
            // written, so a file that has gone missing shows up then as a failed call.
            RequestBody requestFile = RequestBody.create(MediaType.parse("audio/*"), mFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("uploadFile", mFile.getName(), requestFile);

            //show loading or processing indicator here
            pd_loading.setVisibility(View.VISIBLE);
            btnResend.setVisibility(View.GONE);
            SessionManager sessionManager = new SessionManager();
            // The session's credentials go into three headers, access-token, client and uid, built
            // the same way in all three upload methods.
            AuthHeader headerAuth = sessionManager.getHeader(mContext);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("access-token", headerAuth.getAccessToken());
            headerMap.put("client", headerAuth.getClientData());
            headerMap.put("uid", headerAuth.getUid());

            Map<String, RequestBody> bodyMap = new HashMap<>();
            bodyMap.put("title", title);
            bodyMap.put("description", description);
            bodyMap.put("tag_users", episode_access);
            Call<ResponseBody> call0 = null;
            // An empty image path selects uploadAudio. Otherwise the image path is used as is, not
            // placed under the music folder, and sent as the "image" part through
            // uploadAudioWithImage.
            if (!mAudioArchiveSelected.getImage().equalsIgnoreCase("")) {
                File mLogoFile = new File(mAudioArchiveSelected.getImage());
                RequestBody requestLogoFileLogo = RequestBody.create(mLogoFile, MediaType.parse("image/*"));
                MultipartBody.Part bodyLogo = MultipartBody.Part.createFormData("image", mLogoFile.getName(), requestLogoFileLogo);
                call0 = ApiClient.getClient().create(ApiInterface.class).uploadAudioWithImage(bodyMap, body, bodyLogo, headerMap);
            } else {
                call0 = ApiClient.getClient().create(ApiInterface.class).uploadAudio(bodyMap, body, headerMap);
            }

            // enqueue runs the request off the main thread; Retrofit on Android delivers these
            // callbacks on the main thread, so views and Toasts can be changed directly.
            call0.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pd_loading.setVisibility(View.GONE);
                    btnResend.setVisibility(View.VISIBLE);
                    try {
                        // The dialog closes before parsing starts, so it is gone whatever the
                        // reply holds.
                        mDialog.dismiss();
                        // Retrofit gives a null body for non-2xx replies, which leads to the
                        // generic error Toast. A 2xx body must be JSON with a boolean "success"; a
                        // missing key or non-JSON text throws JSONException, which is caught
                        // below.
                        if (!(response == null) && !(response.body() == null)) {
                            // string() consumes the body, so it can be read only once.
                            JSONObject myResponse = new JSONObject(response.body().string());
                            boolean mSuccess = myResponse.getBoolean("success");
                            if (mSuccess) {
                                // An id of 0 skips the status update, but the file is still
                                // deleted and the list reloaded.
                                if (id != 0) {
                                    AudioArchiveModel audioArchiveModel = new AudioArchiveModel(mContext);
                                    audioArchiveModel.updateStatus(id);
                                }
                                // After a successful upload the local audio file is deleted, with
                                // a retry through the canonical path if a plain delete leaves it.
                                // The record itself is not deleted here; it is only passed to
                                // updateStatus.
                                if (mFile != null) {
                                    if (mFile.exists()) {
                                        mFile.delete();
                                        if (mFile.exists())
                                            mFile.getCanonicalFile().delete();
                                    }
                                }
                                Toast.makeText(mContext, "Your recording has been saved!", Toast.LENGTH_SHORT).show();
                                // Reloading rebuilds the list and the adapter from the store, so
                                // the row reflects the updateStatus call.
                                fetchAudioList();
                            } else {
                                Toast.makeText(mContext, "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        mDialog.dismiss();
                        Toast.makeText(mContext, "Something went wrong, Please try again later!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network or I/O failure closes the dialog and shows the exception's text;
                    // the stored entry and its file are left unchanged for another try.
                    mDialog.dismiss();
                    pd_loading.setVisibility(View.GONE);
                    btnResend.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, t.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Resend path for entry types other than "Message" and "Voice Comment". It sends only the
     * title, the description and the audio file through uploadAudio, with no tags and no image,
     * and on success it reloads the list without a confirmation Toast.
     */
    private void sendRecordingData(final int id, final Dialog mDialog, final ProgressBar pd_loading, final Button btnResend) {
        AudioArchiveModel audioArchiveModel = new AudioArchiveModel(mContext);
        final AudioArchiveModel mAudioArchiveSelected = audioArchiveModel.getDataById(mContext, id);
        if (mAudioArchiveSelected != null) {
            String audioFolderPath = Environment.getExternalStorageDirectory() + File.separator + "media/audio/music/" + mAudioArchiveSelected.getmFile();
            final File mFile = new File(audioFolderPath);
            RequestBody title = RequestBody.create(MediaType.parse("text/plain"), mAudioArchiveSelected.getTitle());
            RequestBody description = RequestBody.create(MediaType.parse("text/plain"), mAudioArchiveSelected.getDescription());
            RequestBody requestFile = RequestBody.create(MediaType.parse("audio/*"), mFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("uploadFile", mFile.getName(), requestFile);

            //show loading or processing indicator here
            pd_loading.setVisibility(View.VISIBLE);
            btnResend.setVisibility(View.GONE);
            SessionManager sessionManager = new SessionManager();
            AuthHeader headerAuth = sessionManager.getHeader(mContext);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("access-token", headerAuth.getAccessToken());
            headerMap.put("client", headerAuth.getClientData());
            headerMap.put("uid", headerAuth.getUid());

            Map<String, RequestBody> bodyMap = new HashMap<>();
            bodyMap.put("title", title);
            bodyMap.put("description", description);
            // The same ApiInterface endpoint as an image-less message upload, but without the
            // tag_users part.
            Call<ResponseBody> call0 = ApiClient.getClient().create(ApiInterface.class).uploadAudio(bodyMap, body, headerMap);
            call0.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pd_loading.setVisibility(View.GONE);
                    btnResend.setVisibility(View.VISIBLE);
                    try {
                        mDialog.dismiss();
                        if (!(response == null) && !(response.body() == null)) {
                            JSONObject myResponse = new JSONObject(response.body().string());
                            boolean mSuccess = myResponse.getBoolean("success");
                            if (mSuccess) {
                                if (id != 0) {
                                    AudioArchiveModel audioArchiveModel = new AudioArchiveModel(mContext);
                                    audioArchiveModel.updateStatus(id);
                                }
                                if (mFile != null) {
                                    if (mFile.exists()) {
                                        mFile.delete();
                                        if (mFile.exists())
                                            mFile.getCanonicalFile().delete();
                                    }
                                }
                                fetchAudioList();
                            } else {
                                Toast.makeText(mContext, "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        mDialog.dismiss();
                        Toast.makeText(mContext, "Something went wrong, Please try again later!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    mDialog.dismiss();
                    pd_loading.setVisibility(View.GONE);
                    btnResend.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, t.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Re-uploads a "Voice Comment" entry to uploadCommentAudio for the entry's episode id. The
     * comment text is the entry's title, and either listener_comment_id or time_stamp may be
     * added.
     */
    private void submitComment(final int id, final Dialog mDialog, final ProgressBar pd_loading, final Button btnResend) {
        AudioArchiveModel audioArchiveModel = new AudioArchiveModel(mContext);
        final AudioArchiveModel mAudioArchiveSelected = audioArchiveModel.getDataById(mContext, id);
        if (mAudioArchiveSelected != null) {
            // getTimeInSecond supplies the time_stamp part. All three text parts are built here,
            // but at most two of them are sent.
            RequestBody decibal = RequestBody.create(MediaType.parse("text/plain"), mAudioArchiveSelected.getTimeInSecond());
            RequestBody comment = RequestBody.create(MediaType.parse("text/plain"), mAudioArchiveSelected.getTitle());
            RequestBody listenerCommentId = RequestBody.create(MediaType.parse("text/plain"), mAudioArchiveSelected.getListenerCommentId());
            String audioFolderPath = Environment.getExternalStorageDirectory() + File.separator + "media/audio/music/" + mAudioArchiveSelected.getmFile();
            final File mFile = new File(audioFolderPath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("audio/*"), mFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("uploadFile", mFile.getName(), requestFile);

            //show loading or processing indicator here
            pd_loading.setVisibility(View.VISIBLE);
            btnResend.setVisibility(View.GONE);
            SessionManager sessionManager = new SessionManager();
            AuthHeader headerAuth = sessionManager.getHeader(mContext);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("access-token", headerAuth.getAccessToken());
            headerMap.put("client", headerAuth.getClientData());
            headerMap.put("uid", headerAuth.getUid());

            Map<String, RequestBody> bodyMap = new HashMap<>();
            bodyMap.put("comment", comment);
            // A listenerCommentId other than "0" adds listener_comment_id and never time_stamp.
            // With "0", time_stamp is added only when getGeneralChecked equals "false", ignoring
            // case. Example: "0" with "false" sends comment and time_stamp; "0" with "true" sends
            // the comment alone; "12" sends comment and listener_comment_id.
            if (!mAudioArchiveSelected.getListenerCommentId().equals("0")) {
                bodyMap.put("listener_comment_id", listenerCommentId);
            } else {
                if (!mAudioArchiveSelected.getGeneralChecked().equalsIgnoreCase("0")) {
                    if (mAudioArchiveSelected.getGeneralChecked().equalsIgnoreCase("false")) {
                        bodyMap.put("time_stamp", decibal);
                    }
                }
            }
            // getEpisodeId is passed to uploadCommentAudio as its own argument, separate from the
            // multipart fields in bodyMap.
            Call<ResponseBody> call0 = ApiClient.getClient().create(ApiInterface.class).uploadCommentAudio(mAudioArchiveSelected.getEpisodeId(), bodyMap, body, headerMap);
            call0.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pd_loading.setVisibility(View.GONE);
                    btnResend.setVisibility(View.VISIBLE);
                    try {
                        mDialog.dismiss();
                        if (!(response == null) && !(response.body() == null)) {
                            JSONObject myResponse = new JSONObject(response.body().string());
                            boolean mSuccess = myResponse.getBoolean("success");
                            if (mSuccess) {
                                // Unlike the other two uploads, the success Toast is shown before
                                // the status update and the file deletion.
                                Toast.makeText(mContext, "Your recording comment has been saved!", Toast.LENGTH_SHORT).show();
                                if (id != 0) {
                                    AudioArchiveModel audioArchiveModel = new AudioArchiveModel(mContext);
                                    audioArchiveModel.updateStatus(id);
                                }
                                if (mFile != null) {
                                    if (mFile.exists()) {
                                        mFile.delete();
                                        if (mFile.exists())
                                            mFile.getCanonicalFile().delete();
                                    }
                                }
                                fetchAudioList();
                            } else {
                                Toast.makeText(mContext, "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        mDialog.dismiss();
                        Toast.makeText(mContext, "Something went wrong, Please try again later!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // This failure path hides the progress bar and shows Resend again but does not
                    // close the dialog, so the dialog stays open after an error.
                    pd_loading.setVisibility(View.GONE);
                    btnResend.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, t.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
