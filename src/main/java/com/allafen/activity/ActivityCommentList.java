/*
 * Loads the comment thread for an episode, shows it in an expandable list with every group
 * expanded, and lets the user post a text comment or reply, open audio recording, or delete
 * comments and replies. The episode id is kept in Preferences under KEY_IDD, and the list, submit,
 * record and delete paths all read it from there, so onCreate must store it before any of them
 * run. onCreate starts the comment list fetch and the recipient fetch side by side. The recipient
 * list fills mSelectedUser, which drives the mention autocomplete in the comment dialog and the
 * resolving of tagged user ids on submit. Each successful post or delete calls getList again to
 * refresh the screen, and every Volley request builds its access-token, client and uid headers
 * from SessionManager when it is sent.
 */
package com.allafen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.allafen.R;
import com.allafen.activity.record_flows.RecordAudioCommentActivity;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.adaptor.AdapterExpandableComments;
import com.allafen.modal.CommentData;
import com.allafen.model.remote.AuthHeader;
import com.allafen.modal.SelectedUser;
import com.allafen.model.remote.UserRecipientModel;
import com.allafen.model.remote.response.UserRecipientResponse;
import com.allafen.network.retrofit.ApiClient;
import com.allafen.retrofit.ApiInterface;
import com.allafen.services.AppController;
import com.teamwork.autocomplete.MultiAutoComplete;
import com.teamwork.autocomplete.adapter.AutoCompleteTypeAdapter;
import com.teamwork.autocomplete.adapter.OnTokensChangedListener;
import com.teamwork.autocomplete.filter.HandleTokenFilter;
import com.teamwork.autocomplete.tokenizer.PrefixTokenizer;
import com.teamwork.autocomplete.util.SpannableUtils;
import com.teamwork.autocomplete.view.AutoCompleteViewBinder;
import com.teamwork.autocomplete.view.AutoCompleteViewHolder;
import com.teamwork.autocomplete.view.MultiAutoCompleteEditText;
import com.teamwork.autocomplete.view.SimpleItemViewBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class ActivityCommentList extends Activity implements  OnTokensChangedListener<SelectedUser> {
    /**
     * Built again on each openCommentDialog call and attached to that dialog's edit field, so it
     * always belongs to the most recently opened dialog.
     */
    MultiAutoComplete customMultiAutoComplete;

    @BindView(R.id.rv_comment_list)
    ExpandableListView rvList;
    @BindView(R.id.pd_loading)
    ProgressBar pd_loading;
    /**
     * Not bound by ButterKnife; openCommentDialog assigns it from the dialog layout, and
     * submitComment needs that assignment to have happened first.
     */
    ProgressBar pd_loading_dialog;
    @BindView(R.id.ll_no_comment)
    LinearLayout llNoComment;
    /**
     * Assigned from the dialog layout together with pd_loading_dialog; submitComment hides it
     * while a post is in flight and shows it again on response or error.
     */
    LinearLayout llButtons;

    @BindView(R.id.tv_add_comment)TextView tv_add_comment;

    AdapterExpandableComments mAdapter;
    /**
     * Playback timing values start at zero defaults and are replaced by getData only when the
     * intent carries no epi_id; a missing extra key sets the field to null.
     */
    private String pausedTimeInSec = "0";
    private String commentClickedTimeInSec = "0";
    private String pausedTimeToShow = "00:00:00";
    private String commentClickedTimeToShow = "00:00:00";
    /**
     * Starts true, but getData overwrites it with the extra, and Bundle.getBoolean yields false
     * when the key is absent.
     */
    private boolean isAudioPlaying = true;
    /**
     * Used as the context for toasts and session header lookups inside the callbacks.
     */
    Context mContext=this;

    MultiAutoCompleteEditText etComment;

    /**
     * epi_id is copied into Preferences in onCreate, while com_id and rep_id are only read from
     * the intent.
     */
    String epi_id ="";
    String  com_id="";
    String rep_id="";
    AuthHeader headerAuth;
    /**
     * Replaced with a new list on each successful recipient fetch; the dialog's autocomplete
     * adapters receive whichever list instance is current when the dialog opens.
     */
    ArrayList<SelectedUser> mSelectedUser=new ArrayList<>();
    /**
     * Rebuilt on every submit to hold the ids of users mentioned in that comment.
     */
    List<String> mUserIDList=new ArrayList<String>();
    boolean isOpened=false;

    @Override
    protected void onDestroy() {
        // Lets the current adapter free what it holds before the activity is torn down; it is null
        // when no comments were ever loaded.
        if (mAdapter != null) mAdapter.release();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        ButterKnife.bind(this);

        // A non-empty epi_id means the screen was opened for a specific episode; otherwise the
        // timing extras are read and the id already in Preferences is used.
        if (getIntent().getStringExtra("epi_id") != null && !getIntent().getStringExtra("epi_id").equals("")){
            headerAuth=new SessionManager().getHeader(ActivityCommentList.this);
            epi_id = getIntent().getStringExtra("epi_id");
            com_id = getIntent().getStringExtra("com_id");
            rep_id = getIntent().getStringExtra("rep_id");
            // Saving the id here lets getList, submitComment and the record button read the same
            // episode id later.
            Preferences.setData(this,epi_id, Preferences.KEY_IDD);
        }else{
            getData();
        }
        // Both requests are queued at once without waiting on each other, and both show the shared
        // pd_loading spinner.
        getList();
        apiFetchingUserList();
    }
    @OnClick(R.id.iv_close)
    void onClickCloseComment(){
        onBackPressed();
    }


    /**
     * Copies the playback state and clicked time from the extras; the clicked time is what later
     * labels the timed comment option and is sent as time_stamp.
     */
    private void getData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isAudioPlaying  = extras.getBoolean("isAudioPlaying");
            commentClickedTimeInSec = extras.getString("clickedTimeInSec");
            commentClickedTimeToShow = extras.getString("clickedTimeToShow");
            pausedTimeInSec = extras.getString("pausedTimeInSec");
            pausedTimeToShow = extras.getString("pausedTimeToShow");

        }
    }

    /**
     * Fetches all comments for the stored episode id by GET, then rebuilds the adapter or switches
     * to the empty view; it runs on create and again after each successful post or delete.
     */
    private void getList() {
        pd_loading.setVisibility(View.VISIBLE);
        String id= Preferences.getData(this,Preferences.KEY_IDD);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, RestAPIURLs.complete_listen + id + "/podcast_listener_comment", null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                pd_loading.setVisibility(View.GONE);
                Log.d(AppController.TAG, "Response Comment: " + response);
                ArrayList<CommentData> commentData =new ArrayList<>();
                if (response != null) {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            // Each array element is parsed on its own, so a malformed entry is
                            // logged and skipped while the rest still load.
                            commentData.add(new Gson().fromJson(response.get(i).toString(), CommentData.class));
                        } catch (JSONException | JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A non-empty result shows the list; an empty one shows the no-comment view.
                if (commentData.size()>0){
                    // Reverses the server order so the last element returned is shown first.
                    Collections.reverse(commentData);
                    rvList.setVisibility(View.VISIBLE);
                    llNoComment.setVisibility(View.GONE);
                    // Releases the previous adapter before it is replaced, so a refresh does not
                    // leave the old one holding resources.
                    if (mAdapter != null) mAdapter.release();
                    mAdapter =new AdapterExpandableComments(ActivityCommentList.this,commentData);
                    rvList.setAdapter(mAdapter);
                    // Every group is expanded after the adapter is set, so replies are visible
                    // without tapping; with 5 comments, groups 0 to 4 are expanded.
                    int count=rvList.getExpandableListAdapter().getGroupCount();

                    for (int position=0; position<count; position++)
                        rvList.expandGroup(position);

                } else {
                    rvList.setVisibility(View.GONE);
                    llNoComment.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch is shown the same way as an empty list.
                pd_loading.setVisibility(View.GONE);
                rvList.setVisibility(View.GONE);
                llNoComment.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The session header is read again when Volley sends the request, so it uses the
                // token current at send time rather than the one from onCreate.
                AuthHeader headerAuth = new SessionManager().getHeader(ActivityCommentList.this);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/json; charset=utf-8");
                headers.put("access-token", headerAuth.getAccessToken());
                headers.put("client", headerAuth.getClientData());
                headers.put("uid", headerAuth.getUid());
                return headers;
            }
        };
        // Volley queues the request under a tag through the app-wide ApiCall singleton.
        ApiCall.getInstance(this).addToRequestQueue(jsonArrayRequest, "Get Comment List");
    }
    @OnClick(R.id.iv_add_comment)
    void onClickAddComment() {
        // An id of 0 opens the dialog for a new top-level comment rather than a reply.
        openCommentDialog(Long.valueOf(0));
    }

    /**
     * A listener_comment_id of 0 means a new comment with a choice between general and timed; any
     * other value makes it a reply to that comment and hides both options. The same id is passed
     * on to submitComment and to the recording screen.
     */
    public void openCommentDialog(Long listener_comment_id) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_add_comment);
        final LinearLayout container = (LinearLayout) dialog.findViewById(R.id.container_comment);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog content is sized to 95 percent of the screen width; on a 1080 pixel wide
        // display that is 1080 * 95 / 100 = 1026 pixels.
        int width = (int) ((int) (displayMetrics.widthPixels) * 95) / 100;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
        // Dims the activity behind the dialog to 80 percent.
        wlmp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(wlmp);
        // A transparent window background lets the container's own drawable set the visible shape
        // of the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER);

        llButtons = (LinearLayout) dialog.findViewById(R.id.llButtons);
        pd_loading_dialog = (ProgressBar) dialog.findViewById(R.id.pd_loading_dialog);
        etComment = dialog.findViewById(R.id.et_comment);
        etComment.setHint(getString(R.string.write_a_comment));
        // When the suggestion popup reports a dismiss while it still counts as showing, the soft
        // keyboard is hidden and the dropdown is shown again, so the suggestions stay on screen.
        etComment.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(etComment.isPopupShowing()){
                    Context context =  ActivityCommentList.this.mContext;
                    InputMethodManager inputManager = (InputMethodManager) ActivityCommentList.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    etComment.showDropDown();
                }
            }
        });


        TextView tv_email = (TextView) dialog.findViewById(R.id.comment_email);
        LinearLayout llTextArea=dialog.findViewById(R.id.llTextArea);
        LinearLayout llVoiceArea=dialog.findViewById(R.id.llVoiceArea);
        final TextView tvText=dialog.findViewById(R.id.tvText);
        final TextView tvVoice=dialog.findViewById(R.id.tvVoice);
        final TextView tvRecord=dialog.findViewById(R.id.tvRecord);
        RadioButton rb_comment_general = (RadioButton) dialog.findViewById(R.id.rb_comment_general);
        RadioButton rb_comment_at_time = (RadioButton) dialog.findViewById(R.id.rb_comment_at_time);

        AutoCompleteTypeAdapter.Build.from(new UserViewBinder(), new UserEmailTokenFilter())
                .setOnTokensChangedListener(this);
        // The '+' adapter and the '@' adapter below share the same recipient list and differ only
        // in the prefix and colored text they insert.
        AutoCompleteTypeAdapter<SelectedUser> UserAutoCompleteTypeAdapter =
                AutoCompleteTypeAdapter.Build.from(new UserViewBinder(), new UserTokenFilter());
        UserAutoCompleteTypeAdapter.setItems(mSelectedUser);
        AutoCompleteTypeAdapter<SelectedUser> tokenAdapter1 =
                AutoCompleteTypeAdapter.Build.from(new UserViewBinder(), new UserTokenFilterNew());
        tokenAdapter1.setItems(mSelectedUser);

        // The tokenizer starts a mention at any of '@', '#' or '+', and suggestions are offered by
        // the type adapters added here.
        customMultiAutoComplete = new MultiAutoComplete.Builder()
                .tokenizer(new PrefixTokenizer('@', '#', '+'))
                .addTypeAdapter(UserAutoCompleteTypeAdapter)
                .addTypeAdapter(tokenAdapter1)
                .delayer(new TestDelayer())
                .build();
        // Binds the autocomplete to this dialog's edit field; without it, typing a prefix shows no
        // suggestions.
        customMultiAutoComplete.onViewAttached(etComment);


        // Final copies fix the clicked time at the moment the dialog opens, for use by the submit
        // and record listeners.
        final String finalTimeToShow = commentClickedTimeToShow;
        final String finalTimeInSeconds = commentClickedTimeInSec;


        tv_email.setText(new SessionManager().getUser(this).getData().getEmail());
        rb_comment_at_time.setText(("Comment at ").concat(finalTimeToShow));
        // The boxed id is unboxed for this comparison, so a null id would throw here.
        if (listener_comment_id==0){
            rb_comment_at_time.setVisibility(View.VISIBLE);
            rb_comment_general.setVisibility(View.VISIBLE);
        }else{
            rb_comment_at_time.setVisibility(View.GONE);
            rb_comment_general.setVisibility(View.GONE);

        }

        // if decline button is clicked, close the custom dialog
        dialog.findViewById(R.id.tv_cancel_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.comment_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty comment shows an error on the field and sends nothing.
                if (TextUtils.isEmpty(etComment.getText().toString())) {
                    etComment.setError("Enter comment");
                } else {
                    etComment.setError(null);
                    // The submit button is made unclickable before the request starts, so a second
                    // tap cannot post the same comment twice.
                    dialog.findViewById(R.id.comment_submit).setClickable(false);
                    // An unchecked general option means the comment is timed, and submitComment
                    // then adds the clicked time as time_stamp.
                    submitComment(finalTimeInSeconds, etComment.getText().toString(),rb_comment_general.isChecked(),listener_comment_id);
                    dialog.dismiss();

                }
            }
        });
        // The Text and Voice tabs swap their highlighted borders and show only their own input
        // area.
        tvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvText.setBackground(getResources().getDrawable(R.drawable.border_top_left_primary));
                tvVoice.setBackground(getResources().getDrawable(R.drawable.border_top_right_grey));
                llTextArea.setVisibility(View.VISIBLE);
                llVoiceArea.setVisibility(View.GONE);

            }
        });
        tvVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvText.setBackground(getResources().getDrawable(R.drawable.border_top_left_grey));
                tvVoice.setBackground(getResources().getDrawable(R.drawable.border_top_right_primary));
                llTextArea.setVisibility(View.GONE);
                llVoiceArea.setVisibility(View.VISIBLE);
            }
        });

        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored episode id is parsed as a long, so it must be numeric or this click
                // throws; -1L is passed as the second id.
                Intent mIntentRecord=RecordAudioCommentActivity.Companion.createIntent(ActivityCommentList.this,
                        Long.parseLong(Preferences.getData(ActivityCommentList.this, Preferences.KEY_IDD)), -1L);
                mIntentRecord.putExtra("timeToShow", finalTimeToShow);
                mIntentRecord.putExtra("timeInSeconds", finalTimeInSeconds);
                // The comment id is sent as a string extra, so "0" marks a new comment rather than
                // a reply.
                mIntentRecord.putExtra("listener_comment_id",""+listener_comment_id);
                startActivity(mIntentRecord);
            }
        });

        dialog.show();

    }

    /**
     * Loads the users that can be mentioned and rebuilds mSelectedUser from them; tv_add_comment
     * stays hidden from the start of the call until a response or failure arrives.
     */
    public void apiFetchingUserList() {
        pd_loading.setVisibility(View.VISIBLE);
        tv_add_comment.setVisibility(View.GONE);
        headerAuth = new SessionManager().getHeader(mContext);
        String accessToken;
        // A missing header value is sent as the literal text "null" instead of a null argument.
        if(headerAuth.getAccessToken()==null){
            accessToken="null";
        }else {
            accessToken=headerAuth.getAccessToken();
        }
        String clientData;
        if(headerAuth.getClientData()==null){
            clientData="null";
        }else {
            clientData=headerAuth.getClientData();
        }
        String mUid;
        if(headerAuth.getUid()==null){
            mUid="null";
        }else {
            mUid=headerAuth.getUid();
        }
        Map<String, String> mapParams = new HashMap<>();

        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        // Uses Retrofit rather than Volley, with the three session values passed as separate
        // arguments after an empty first argument.
        service.getUserRecipient("",accessToken,clientData,mUid).enqueue(new Callback<UserRecipientResponse>() {
            @Override
            public void onResponse(Call<UserRecipientResponse> call, retrofit2.Response<UserRecipientResponse> response) {
                if (response.isSuccessful()) {
                    pd_loading.setVisibility(View.GONE);
                    tv_add_comment.setVisibility(View.VISIBLE);
                    // A successful HTTP response whose body reports no success keeps the previous
                    // list and shows a toast.
                    if (response.body().getSuccess()){
                        mSelectedUser = new ArrayList<>();
                        List<UserRecipientModel> mUserRecipientData = response.body().getData();
                        if(mUserRecipientData!=null && mUserRecipientData.size()>0){
                            for(int z=0;z<mUserRecipientData.size();z++){
                                SelectedUser mSelectedUser_Single=new SelectedUser();
                                mSelectedUser_Single.setEmail(mUserRecipientData.get(z).getEmail());
                                // Each recipient starts unselected, with its numeric id stored as
                                // text so it can later be joined into tagged_to.
                                mSelectedUser_Single.setUser_id(mUserRecipientData.get(z).getId().toString());
                                mSelectedUser_Single.setSeleced(false);
                                mSelectedUser.add(mSelectedUser_Single);
                            }


                        }

                    }else {
                        Toast.makeText(mContext, "No User Found!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "No User Found!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserRecipientResponse> call, Throwable t) {
                pd_loading.setVisibility(View.GONE);
                tv_add_comment.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "No User Found!", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Shows each recipient's email as a suggestion row in the simple_item layout.
     */
    private static class UserViewBinder implements AutoCompleteViewBinder<SelectedUser> {

        @Override
        public long getItemId(SelectedUser item) {
            // The row id comes from the email's hash, so two entries with the same email share an
            // id.
            return item.getEmail().hashCode();
        }

        @Override
        public AutoCompleteViewHolder getViewHolder(View view) {
            return new SimpleItemViewBinder.SimpleItemViewHolder(view);
        }

        @Override
        public void bindData(AutoCompleteViewHolder holder, SelectedUser data, CharSequence keyword) {
            SimpleItemViewBinder.SimpleItemViewHolder viewHolder = (SimpleItemViewBinder.SimpleItemViewHolder) holder;
            CharSequence name;
            // Without a keyword the row reads "email (email)"; with one, the matching part of the
            // email is shown in bold.
            name = (keyword == null)
                    ? data.getEmail() + " (" + data.getEmail() + ")"
                    : new SpannableStringBuilder().append(SpannableUtils.setBoldSubText(data.getEmail(), keyword));
            viewHolder.textView.setText(name.toString().trim());

        }

        @Override
        public int getItemLayoutId() {
            return R.layout.simple_item;
        }
    }
    /**
     * Token add and remove events need no handling here; submitComment instead finds mentions by
     * scanning the final text.
     */
    @Override public void onTokenAdded(CharSequence token, SelectedUser data) {
    }

    @Override public void onTokenRemoved(CharSequence token, SelectedUser data) {

    }
    private static class TestDelayer implements MultiAutoComplete.Delayer {

        @Override
        public long getPostingDelay(CharSequence fullText) {
            //of course, we can make it dynamic, return the posting delay accordingly
            //to the keyword length, e.g. fullText.length()

            return 10;
        }
    }

    //	custom filter
    private class UserTokenFilterNew extends HandleTokenFilter<SelectedUser> {

        UserTokenFilterNew() {
            super('@');
        }
        @Override protected boolean matchesConstraint(SelectedUser item, CharSequence keyword) {
            return item.getEmail().toLowerCase().contains(keyword.toString().toLowerCase());
        }

        @Override public CharSequence toTokenString(SelectedUser item) {
            // The inserted token is "@" plus the trimmed email, rendered as colored HTML text, and
            // submitComment later finds it in the submitted text by that "@" prefix.
            return Html.fromHtml("<font color='#F4B87D'>@" + item.getEmail().trim()+"</font>");
        }
    }

    //	custom filter
    private class UserTokenFilter extends HandleTokenFilter<SelectedUser> {

        /**
         * Same matching as the '@' filter but triggered by '+', so the inserted text starts with
         * '+'.
         */
        UserTokenFilter() {
            super('+');
        }

        @Override protected boolean matchesConstraint(SelectedUser item, CharSequence keyword) {
            return item.getEmail().toLowerCase().contains(keyword.toString().toLowerCase());
        }

        @Override public CharSequence toTokenString(SelectedUser item) {
            return Html.fromHtml("<font color='#F4B87D'>+" + item.getEmail().trim()+"</font>");
        }
    }

    //	custom filter
    private static class UserEmailTokenFilter extends HandleTokenFilter<SelectedUser> {
        /**
         * Accepts '#' followed by word characters when it stands at the start, after whitespace,
         * or after '>'; "hi #team" matches while "a#team" does not.
         */
        private final Pattern namePattern = Pattern.compile("(^|\\s|>)#(\\w+)");

        UserEmailTokenFilter() {
            super('#');
        }

        @Override protected boolean matchesConstraint(SelectedUser item, CharSequence keyword) {
            return item.getEmail().toLowerCase().contains(keyword.toString().toLowerCase());
        }
        @Override public Pattern getValidTokenPattern() {
            return namePattern;
        }

    }

    /**
     * Builds the JSON body and POSTs it for the stored episode id; on success the list is
     * refreshed and the server's message is shown as a toast.
     */
    private void submitComment(String time_stamp, String comment,boolean general_comment,Long listener_comment_id) {
        pd_loading_dialog.setVisibility(View.VISIBLE);
        llButtons.setVisibility(View.GONE);
        String id = Preferences.getData(this, Preferences.KEY_IDD);
        JSONObject params = new JSONObject();
        // Only replies carry listener_comment_id; a value of 0 leaves the field out of the body.
        if (listener_comment_id!=0){
            try {
                params.put("listener_comment_id", listener_comment_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A timed comment sends the clicked time in seconds; a general comment leaves time_stamp
        // out.
        if (!general_comment){
            try {
                params.put("time_stamp", time_stamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            params.put("comment", comment);
            mUserIDList=new ArrayList<>();
            if (mUserIDList!=null){
                // The comment is split on single spaces and each word is checked against each
                // known email, so a mention joined to the next word by a newline stays inside one
                // word.
                String[] mTagUserList=comment.split(" ");
                for(int z=0;z<mTagUserList.length;z++){
                    if (mSelectedUser!=null && mSelectedUser.size()>0){
                        for(int k=0;k<mSelectedUser.size();k++){
                            int idx=mTagUserList[z].indexOf(mSelectedUser.get(k).getEmail());
                            if(idx==0 || (idx>0 && "@+".indexOf(mTagUserList[z].charAt(idx-1))>=0)){
                                mUserIDList.add(mSelectedUser.get(k).getUser_id());
                            }
                        }
                    }
                }
                if(mUserIDList.size()>0){
                    // Ids are joined with commas, so users 12 and 34 give "12,34"; a user
                    // mentioned twice appears twice.
                    String tagged_to = Joiner.on(",").join(mUserIDList);
                    System.out.println("JORDAN+++"+tagged_to);
                    params.put("tagged_to", tagged_to);
                }
            }

        } catch (JSONException e) {
            // A JSON error restores the dialog buttons, but the request below is still built and
            // sent with the body as it stands.
            pd_loading_dialog.setVisibility(View.GONE);
            llButtons.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
        System.out.println("JORDAN=="+params.toString());
        System.out.println("JORDAN=="+id);

        // Request a json response from the provided URL
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, RestAPIURLs.complete_listen + id + "/listener_comment", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd_loading_dialog.setVisibility(View.GONE);
                llButtons.setVisibility(View.VISIBLE);
                Log.d(AppController.TAG, "Response Comment: " + response);
                // Refreshes the list before reading the message, so the new comment appears even
                // when the response has no message field.
                getList();
                try {
                    Toast.makeText(ActivityCommentList.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd_loading_dialog.setVisibility(View.GONE);
                llButtons.setVisibility(View.VISIBLE);
                Log.d(AppController.TAG, "Response Comment: " + error.getMessage());
                Toast.makeText(ActivityCommentList.this, "Comment could not be posted", Toast.LENGTH_SHORT).show();
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                AuthHeader headerAuth = new SessionManager().getHeader(ActivityCommentList.this);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/json; charset=utf-8");
                headers.put("access-token", headerAuth.getAccessToken());
                headers.put("client", headerAuth.getClientData());
                headers.put("uid", headerAuth.getUid());
                System.out.println("JORDAN header=="+headers.keySet().toString());
                return headers;
            }
        };
        // Posts wait up to 10 seconds per attempt, with Volley's default retry count and backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        ApiCall.getInstance(this).addToRequestQueue(jsonObjectRequest, "updateFeedTag");
    }

    /**
     * Sends a DELETE for one comment id, showing the row's spinner in place of its icon while the
     * request is pending.
     */
    public void deleteComment(String com_id,ProgressBar pd_loading_delete_comment, ImageView imgComment) {
        pd_loading_delete_comment.setVisibility(View.VISIBLE);
        imgComment.setVisibility(View.GONE);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.DELETE, RestAPIURLs.delete_comment + "/" +com_id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(AppController.TAG, "Response Comment: " + response);
                pd_loading_delete_comment.setVisibility(View.GONE);
                imgComment.setVisibility(View.VISIBLE);
                if (response != null) {
                    try {
                        // getString turns a JSON boolean true into "true", so both a boolean and a
                        // string value pass this check; any other value shows the server's
                        // message.
                        if (response.getString("success").equals("true")) {
                            getList();
                        } else {
                            Toast.makeText(ActivityCommentList.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the icon comes back and nothing else changes, so the comment
                // stays in the list.
                pd_loading_delete_comment.setVisibility(View.GONE);
                imgComment.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                AuthHeader headerAuth = new SessionManager().getHeader(ActivityCommentList.this);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/json; charset=utf-8");
                headers.put("access-token", headerAuth.getAccessToken());
                headers.put("client", headerAuth.getClientData());
                headers.put("uid", headerAuth.getUid());
                return headers;
            }
        };

        ApiCall.getInstance(this).addToRequestQueue(jsonRequest, "Delete Comment List");
    }

    /**
     * Same flow as deleteComment but against the reply deletion URL, and a success also reloads
     * the whole list.
     */
    public void deleteReplyComment(String com_id_reply,ProgressBar pd_loading_delete_reply_comment, ImageView imgCommentReply) {
        pd_loading_delete_reply_comment.setVisibility(View.VISIBLE);
        imgCommentReply.setVisibility(View.GONE);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.DELETE, RestAPIURLs.delete_comment_reply + "/" +com_id_reply, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(AppController.TAG, "Response Comment: " + response);
                pd_loading_delete_reply_comment.setVisibility(View.GONE);
                imgCommentReply.setVisibility(View.VISIBLE);
                if (response != null) {
                    try {
                        if (response.getString("success").equals("true")) {
                            getList();
                        } else {
                            Toast.makeText(ActivityCommentList.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd_loading_delete_reply_comment.setVisibility(View.GONE);
                imgCommentReply.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                AuthHeader headerAuth = new SessionManager().getHeader(ActivityCommentList.this);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/json; charset=utf-8");
                headers.put("access-token", headerAuth.getAccessToken());
                headers.put("client", headerAuth.getClientData());
                headers.put("uid", headerAuth.getUid());
                return headers;
            }
        };

        ApiCall.getInstance(this).addToRequestQueue(jsonRequest, "Delete Comment List");
    }
}
