/*
 * Runs the full-screen player for one podcast episode and keeps its controls in step with
 * playback. onCreate binds to AudioPlayCompactService. onServiceConnected then wraps the service's
 * media session token in a MediaControllerCompat, starts the URL stored in Preferences, and
 * records a last-played entry. Button taps become transport-control calls, and controller
 * callbacks switch the play and pause icons here and in FeedsFragment's mini player through shared
 * static views. The current episode (URL, title, image, id, feed position) lives in Preferences;
 * onCreate reads it and playPodcastFromPlayButton rewrites it. Volley requests with session auth
 * headers report views, pauses and completions, refresh the feed list and count comments.
 */
package com.allafen.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.MYConstant;
import com.allafen.Utility.PlayerUtils;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.Utility.UIUtils;
import com.allafen.authentication_activity.NewEmailActivity;
import com.allafen.fragment.FeedsFragment;
import com.allafen.interfaces.CompleteEpisode;
import com.allafen.interfaces.InProgressEpisode;
import com.allafen.modal.FeedsModal;
import com.allafen.model.remote.AuthHeader;
import com.allafen.modal.LastPlayModal;
import com.allafen.player.MusicVisualizer;
import com.allafen.services.AudioPlayCompactService;
import com.allafen.services.BackgroundAudioService;
import com.allafen.support.utils.OnSwipeTouchListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.allafen.services.AppController.TAG;

/**
 * Besides binding to the player service, the activity takes episode callbacks from that service
 * (CompleteEpisode, InProgressEpisode), speed choices from SetPlaybackActivity's dialog, and audio
 * focus changes, which it ignores.
 */
public class MyMusicPlayerActivity extends AppCompatActivity implements ServiceConnection, AudioManager.OnAudioFocusChangeListener,CompleteEpisode,SetPlaybackActivity.ItemClickListener,InProgressEpisode {

    FirebaseFirestore db;
    public static final String EXTRA_START_FULLSCREEN = "com.example.android.uamp.EXTRA_START_FULLSCREEN";
    public static final String EXTRA_CURRENT_MEDIA_DESCRIPTION =
            "com.example.android.uamp.CURRENT_MEDIA_DESCRIPTION";
    private static final int STATE_PAUSED = 0;
    private static final int STATE_PLAYING = 1;
    /**
     * Null until onServiceConnected runs. Because it is static, it can still hold the controller
     * made by an earlier instance of this activity. The lock-screen path relies on that to reuse
     * it.
     */
    public static MediaControllerCompat mMediaController;
    /**
     * Static so the static icon helpers below can reach them without an instance. Each
     * initializeViews call re-points them at the current activity's views.
     */
    public static ImageView imgPlay, imgPause, mFeedback_icon, mDescription_icon, mPlayBackSpeed_icon, mComment, imgVirtualisation, nextTrack, previousTrack;
    public static ProgressBar progress_play;
    public static SeekBar track_timeline;
    public static Button btnSeeRecipeint, btnSendReply, btnVoiceMessage, btnComment, btnNextEpisode;
    public static LinearLayout llVoiceComment, llSeeReciepitButton;
    public static TextView trackTitle, trackProgress, trackDuration;
    /**
     * Taken from the launching intent, then set again by playPodcastFromPlayButton depending on
     * whether a local copy of the episode was found.
     */
    public static Boolean isAudioDownloaded = false;
    public ImageView imgClosePopup;
    public static String radioURL = "";
    /**
     * Set when the user closes the voice-comment popup; it is only written in the code shown.
     */
    public static boolean isClosePopup = false;
    /**
     * The icon helpers hide the visualizer in both the playing and paused states.
     */
    public static MusicVisualizer visualizer;
    /**
     * Runs UpdateSongTime; defaultProgressBar removes that runnable from it.
     */
    public static Handler myHandler = new Handler();
    /**
     * Used to request audio focus with this activity as listener, in onCreate and again in
     * onResume when isPlayBackManage is set.
     */
    public AudioManager mAudioManager;
    BackgroundAudioService backgroundAudioService;
    /**
     * The bound service instance, set only in onServiceConnected. The seek bar, description
     * timestamps and speed changes call it, and most of those check for null first.
     */
    private AudioPlayCompactService myService;
    private boolean mBound = false;
    private static final int REQUEST_ID_PERMISSIONS = 1;
    /**
     * onActivityResult tests the literal 20, the same value as this request code.
     */
    private static final int Select_PlayBack_Speed = 20;
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult to tell the
     * storage/record request apart.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * onResume tests isPlayBackManage and clears it after re-requesting audio focus.
     */
    public static boolean isAudioFullyBuffered = false,isPlayAudio = false,isPlayBackManage = false;
    public static boolean isPlay = true;
    private Context mContext;
    /**
     * When true, onServiceConnected reuses an existing static controller instead of stopping and
     * restarting playback.
     */
    Boolean isFromLockScreen = false;
    /**
     * Shown as the duration text on the lock-screen path only; the launching intent can override
     * the 00:00 default.
     */
    String currentDuration = "00:00";
    /**
     * Milliseconds from the launching intent; divided by 1000 to set the seek bar maximum in
     * seconds.
     */
    int totalDuration = 0;
    public static boolean isPlayBtnPressed = false;
    /**
     * Set when the pause icon is tapped while playing, and handed to ActivityCommentList along
     * with the comment timestamps.
     */
    private String pausedTimeInSec = "0";
    private String commentClickedTimeInSec = "0";
    /**
     * Replaced with convertMilisSecsToMinutesAndSec output, which is mm:ss, once a pause is
     * recorded.
     */
    private String pausedTimeToShow = "00:00:00";
    private String commentClickedTimeToShow = "00:00:00";
    String fid = "";
    /**
     * Shared by every controller this class creates. Only PLAYING and PAUSED change the icons;
     * other states leave them as they are. In PLAYING, the icon follows the Preferences.isPlay
     * flag rather than the raw state, so while the flag is false a playing session still shows the
     * play button.
     */
    public static MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            Log.d("SHUBHAM", "onPlaybackStateChanged: "+state.getState());
            switch (state.getState()){
                case PlaybackStateCompat.STATE_PLAYING:
                    if(!Preferences.isPlay) {
                        Log.e("SHUBHAM","isPlay");
                        showPlayButton();
                    }else{
                        Log.e("SHUBHAM","showPauseButton6");
                        showPauseButton();
                    }
                    break;

                case PlaybackStateCompat.STATE_PAUSED:
                    Log.e("SHUBHAM","PAUSE");
                    // show the play button.
                    showPlayButton();
                    break;
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
        }
    };
    /**
     * After it is first posted it reposts itself every 100 ms and does nothing else, so it keeps
     * running until removeCallbacks stops it, as defaultProgressBar does.
     */
    public static Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {
            myHandler.postDelayed(this, 100);
        }
    };

    /**
     * Swaps both the mini player's and this screen's play/pause icons for spinners.
     * FeedsFragment's views are touched first, so if one of them is still null the
     * NullPointerException skips this screen's views as well.
     */
    public static void showProgressBar() {
        try {
            FeedsFragment.btnPlay.setVisibility(View.GONE);
            FeedsFragment.btnPause.setVisibility(View.GONE);
            FeedsFragment.miniProgress.setVisibility(View.VISIBLE);
            imgPlay.setVisibility(View.GONE);
            imgPause.setVisibility(View.GONE);
            progress_play.setVisibility(View.VISIBLE);
        }catch (NullPointerException e){
            Log.d("tag", "showProgressBar: "+e);
        }
    }

    /**
     * Hides the spinners and also both play and pause icons. No control is visible until
     * showPlayButton, showPauseButton or a controller callback runs.
     */
    public static void hideProgressBar() {
        try {
            FeedsFragment.btnPlay.setVisibility(View.GONE);
            FeedsFragment.btnPause.setVisibility(View.GONE);
            FeedsFragment.miniProgress.setVisibility(View.GONE);
            imgPlay.setVisibility(View.GONE);
            imgPause.setVisibility(View.GONE);
            progress_play.setVisibility(View.GONE);
        }catch (NullPointerException e){
            Log.d("tag", "hideProgressBar: "+e);
        }

    }

    /**
     * Does nothing until initializeViews has assigned the seek bar. Otherwise it rewinds the bar
     * to 0, stops the 100 ms ticker and shows the play icon.
     */
    public static void defaultProgressBar() {
        if(track_timeline != null) {
            track_timeline.setProgress(0);
            if (myHandler != null)
                myHandler.removeCallbacks(UpdateSongTime);
            Log.e("SHUBHAM", "Defauly");
            showPlayButton();
        }

    }

    /**
     * Used for the paused or not-yet-playing state. Any null view stops the remaining updates, and
     * the exception is only logged.
     */
    public static void showPlayButton() {
        try {
            FeedsFragment.btnPlay.setVisibility(View.VISIBLE);
            FeedsFragment.btnPause.setVisibility(View.GONE);
            FeedsFragment.miniProgress.setVisibility(View.GONE);
            imgPlay.setVisibility(View.VISIBLE);
            imgPause.setVisibility(View.GONE);
            visualizer.setVisibility(View.GONE);
            imgVirtualisation.setVisibility(View.GONE);
        }catch (NullPointerException e){
            Log.d("tag", "showPlayButton: "+e);
        }
    }

    /**
     * Mirror of showPlayButton for the playing state. The visualizer stays hidden here too.
     */
    public static void showPauseButton() {
        Log.d("SHUBHAM", "showPauseButton");
        try {
            FeedsFragment.btnPlay.setVisibility(View.GONE);
            FeedsFragment.btnPause.setVisibility(View.VISIBLE);
            FeedsFragment.miniProgress.setVisibility(View.GONE);
            imgPlay.setVisibility(View.GONE);
            imgPause.setVisibility(View.VISIBLE);
            visualizer.setVisibility(View.GONE);
            imgVirtualisation.setVisibility(View.GONE);
        }catch (NullPointerException e){
            Log.d("tag", "showPauseButton: "+e);
        }
    }

    /**
     * Starts as an empty AuthHeader and is replaced from SessionManager each time a request is
     * built or sends its headers. Code reading it in between gets whatever was loaded last.
     */
    AuthHeader headerAuth = new AuthHeader();
    /**
     * Order matters here: extras are read first, the service bind is started (it completes later
     * in onServiceConnected), and the views are assigned before any view is filled from
     * Preferences. The audio-focus result only decides whether the final log line runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        mContext = this;
        getSupportActionBar().hide();
        // True when launched from the lock screen, which changes how onServiceConnected treats an
        // existing controller.
        isFromLockScreen = getIntent().getBooleanExtra("isFromLockScreen", false);
        if (getIntent().getStringExtra("currentDuration") != null)
            currentDuration = getIntent().getStringExtra("currentDuration");
        totalDuration = getIntent().getIntExtra("totalDuration", 0);
        isAudioDownloaded = getIntent().getBooleanExtra("isAudioDownloaded",false);
        Intent intent = new Intent(this, AudioPlayCompactService.class); // Build the intent for the service
        // Binding is asynchronous and goes through the application context. Until
        // onServiceConnected runs, myService is null, and mMediaController is either null or left
        // over from a previous instance.
        getApplicationContext().bindService(intent, this, BIND_AUTO_CREATE);
        // Must come before the lines below, which write into views it looks up.
        initializeViews();
      feed_name.setText(Preferences.getData(mContext,Preferences.KEY_ORGANISATION));
      trackTitle.setText(Preferences.getData(this,Preferences.KEY_TITLE));
      // A non-empty tagged-user value marks an episode sent to specific people. The recipients
      // button then replaces the voice-comment prompt.
      if(!Preferences.getData(mContext,Preferences.KEY_TAG_USER).equals("")){
          llVoiceComment.setVisibility(View.GONE);
          llSeeReciepitButton.setVisibility(View.VISIBLE);
      }
        try {
            // The icon choice comes from the stored play flag, not from the controller, which may
            // not exist yet. Any failure, including in the cover load, is only printed.
            UIUtils.setBitmapCover(trackCover,Preferences.getData(this,Preferences.KEY_IMAGE));
            if (Preferences.isPlay) {
               showPauseButton();
               Log.e("SHUBHAM","showPauseButton7");

            } else {
                Log.e("SHUBHAM","PlayElse");
                showPlayButton();
            }
        }catch (Exception e){
           e.printStackTrace();
        }
        // Sets the visualizer colour from resources once; showPlayButton and showPauseButton keep
        // the visualizer hidden anyway.
        visualizer.setColor(getResources().getColor(R.color.virtuallcolor));
        UIUtils.colorizeImage(previousTrack,false);
        UIUtils.colorizeImage(nextTrack,false);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Request audio focus for playback, this registers the afChangeListener
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Focus is requested a second time, and only this second result decides the early return
        // below.
        result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        Log.d("tag", String.valueOf("onCreate: " +  mMediaController == null));
    }

    /**
     * Called from onCreate and again from every onResume. Each call re-reads all views into the
     * fields and attaches fresh listeners to them.
     */
    private void initializeViews(){
        visualizer = (MusicVisualizer) findViewById(R.id.visualizer);
        imgVirtualisation = (ImageView) findViewById(R.id.imgVirtualisation);
        imgPlay = (ImageView) findViewById(R.id.img_play);
        imgPause = (ImageView) findViewById(R.id.img_pause);
        track_timeline = (SeekBar) findViewById(R.id.track_timeline);
        btnVoiceMessage = (Button) findViewById(R.id.btnVoiceMessage);
        relMaster = findViewById(R.id.relMaster);
        btnComment = (Button) findViewById(R.id.btnComment);
        btnNextEpisode = (Button) findViewById(R.id.btnNextEpisode);
        // The label depends on whether the episode was opened from a group, as stored in
        // Preferences.
        if(Preferences.getBooleanData(mContext,Preferences.KEY_IS_FROM_GROUP)){
            btnNextEpisode.setText("Next Episode in Group");
        }else{
            btnNextEpisode.setText("Next Episode");
        }
        llVoiceComment = (LinearLayout) findViewById(R.id.llVoiceComment);
        imgClosePopup = (ImageView) findViewById(R.id.imgClosePopup);
        btnSeeRecipeint = (Button) findViewById(R.id.btnSeeRecipeint);
        btnSendReply = (Button) findViewById(R.id.btnSendReply);
        llSeeReciepitButton = (LinearLayout) findViewById(R.id.llSeeReciepitButton);
        trackDuration = (TextView) findViewById(R.id.track_duration);
        trackTitle = (TextView) findViewById(R.id.track_title);
        // A TextView's marquee only scrolls while the view is selected.
        trackTitle.setSelected(true);
        trackProgress = (TextView) findViewById(R.id.track_progress);
        nextTrack = (ImageView) findViewById(R.id.next_track);
        previousTrack = (ImageView) findViewById(R.id.previous_track);
        progress_play = (ProgressBar) findViewById(R.id.progress_play);
        trackCover = findViewById(R.id.track_cover);
        mFeedback_icon = findViewById(R.id.feedback_icon);
        mDescription_icon = findViewById(R.id.description_icon);

        mPlayBackSpeed_icon = findViewById(R.id.playback_speed_icon);
        mComment = findViewById(R.id.playback_comment_icon);
        feed_name = findViewById(R.id.feed_name);
        tv_back = findViewById(R.id.back);
        commentCount = findViewById(R.id.tv_comment_count);
        pd_loading = findViewById(R.id.pd_loading);
        relComment= findViewById(R.id.relComment);
        // The full-size cover opens only for episodes with tagged users; for others the tap does
        // nothing.
        trackCover.setOnClickListener(v -> {
            if(!Preferences.getData(mContext,Preferences.KEY_TAG_USER).equals("")){
                Intent intent = new Intent(mContext,FullImageActivity.class);
                startActivity(intent);
            }
        });
        // Swiping right, left or down closes the player with the slide-down animation. An upward
        // swipe is ignored.
        relMaster.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            public void onSwipeTop() {

            }
            public void onSwipeRight() {
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
            }
            public void onSwipeLeft() {
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
            }
            public void onSwipeBottom() {
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
            }

        });
        imgClosePopup.setOnClickListener(v -> {
            isClosePopup = true;
            llVoiceComment.setVisibility(View.GONE);
        });

        // Opens MainActivity in CREATE mode to record a voice message, then hides the prompt.
        btnVoiceMessage.setOnClickListener(v -> {
            Intent intent = new Intent(mContext,MainActivity.class);
            intent.putExtra("type","CREATE");
            startActivity(intent);
            llVoiceComment.setVisibility(View.GONE);
        });

        btnSeeRecipeint.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, SeeRecipientActivity.class);
            startActivity(intent);
        });
        // Reads the feed list saved as JSON under "updatedFeedList" and picks the entry after the
        // stored feed position, wrapping to the first item. With 5 items and position 2, item 3
        // plays. With position 4, index 5 is out of range and item 0 plays. The position passed on
        // is always the stored one plus 1, even after wrapping.
        btnNextEpisode.setOnClickListener(v -> {
            String myFeedData = new SessionManager().getStringValue(mContext, "updatedFeedList");
            Gson gson = new Gson();
            ArrayList<FeedsModal> listdata;
            Type type = new TypeToken<List<FeedsModal>>() {
            }.getType();
            listdata = gson.fromJson(myFeedData, type);
            if(listdata.size() == Preferences.getIntData(mContext,Preferences.KEY_FEED_POSITION)-1){
                playPodcastFromPlayButton(listdata.get(0), Preferences.getIntData(mContext, Preferences.KEY_FEED_POSITION) +1);
            }else if(Preferences.getIntData(mContext, Preferences.KEY_FEED_POSITION) + 1 >= 0 && Preferences.getIntData(mContext, Preferences.KEY_FEED_POSITION) + 1 < listdata.size()) {
                playPodcastFromPlayButton(listdata.get(Preferences.getIntData(mContext, Preferences.KEY_FEED_POSITION) + 1), Preferences.getIntData(mContext, Preferences.KEY_FEED_POSITION) +1);
            }else{
                playPodcastFromPlayButton(listdata.get(0), Preferences.getIntData(mContext, Preferences.KEY_FEED_POSITION) +1);
            }
            llVoiceComment.setVisibility(View.GONE);
        });
        // Recording a reply needs both storage and microphone permission. When either is missing
        // the request is made, and onRequestPermissionsResult opens the trimmer if both are
        // granted.
        btnSendReply.setOnClickListener(v -> {
            if(checkStoragePermission()){
                Intent intent = new Intent(mContext, AudioTrimmerActivity.class);
                intent.putExtra("isFromSendReply",true);
                startActivity(intent);
            }else{
                requestStoragePermission();
            }

        });

        // Every progress change is forwarded to the service together with fromUser, so drags and
        // programmatic updates both reach it.
        track_timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (myService != null) {
                    myService.onProgressChangeSeekBar(fromUser, progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
        // Passes the current episode title to the feedback screen under "feed_name".
        mFeedback_icon.setOnClickListener(v -> {
            Intent mIntent = new Intent(mContext, FeedbackActivity.class);
            mIntent.putExtra("feed_name",Preferences.getData(mContext,Preferences.KEY_TITLE));
            startActivity(mIntent);
        });
        // The view report is sent before the null check, so it goes out even when no controller
        // exists yet. From PAUSED this resumes. From NONE, and only when the service reports the
        // last episode as completed, it restarts the stored URL from the start.
        imgPlay.setOnClickListener(v -> {
            Preferences.isPlay = true;
            isPlayAudio = true;
            callInprogressEpisodeApi();
            if (mMediaController == null) return;
            if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                mMediaController.getTransportControls().play();
            }
            if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_NONE && AudioPlayCompactService.isMediaCompleted) {
               playFreshEpisode(Preferences.getData(this,Preferences.KEY_URL));
            }
        });
        tv_back.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
        });
        // callPauseEpisodePlay runs first and reads the hh:mm:ss text in trackProgress. The
        // position is saved only when the state is PLAYING. For example, 125000 ms gives
        // pausedTimeInSec "125" and pausedTimeToShow "02:05".
        imgPause.setOnClickListener(v -> {
            callPauseEpisodePlay();
            Preferences.isPlay = false;
            isPlayAudio = true;
            if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                String msec = String.valueOf(mMediaController.getPlaybackState().getPosition());
                pausedTimeInSec = convertMilisToSec(Long.valueOf(msec));
                pausedTimeToShow = convertMilisSecsToMinutesAndSec(Long.valueOf(msec));
                mMediaController.getTransportControls().pause();
            }
        });
        // The next and previous icons skip within the current episode through fastForward and
        // rewind; they do not change tracks.
        nextTrack.setOnClickListener(v -> {
            if (mMediaController != null) {
                mMediaController.getTransportControls().fastForward();
            }
        });
        previousTrack.setOnClickListener(v -> {
            if (mMediaController != null) {
                mMediaController.getTransportControls().rewind();
            }
        });
        // The dialog reports each plus or minus tap back through onItemClick.
        mPlayBackSpeed_icon.setOnClickListener(v -> {
                SetPlaybackActivity.newInstance(mContext).show(getSupportFragmentManager(),"SetPlayBackActivity");
        });
        mDescription_icon.setOnClickListener(v -> {
            showDescriptionDialog();
        });
        // This icon takes the comment time from the position saved in Preferences. btnComment
        // below asks the controller for its live position instead.
        mComment.setOnClickListener(v -> {
            if (mMediaController != null) {
                String msec = String.valueOf(Preferences.getIntData(mContext,Preferences.KEY_POSITION));
                commentClickedTimeInSec = convertMilisToSec(Long.valueOf(msec));
                commentClickedTimeToShow = convertMilisSecsToMinutesAndSec(Long.valueOf(msec));
                Intent mIntent = new Intent(MyMusicPlayerActivity.this, ActivityCommentList.class);
                mIntent.putExtra("isAudioPlaying", mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
                mIntent.putExtra("clickedTimeInSec", commentClickedTimeInSec);
                mIntent.putExtra("clickedTimeToShow", commentClickedTimeToShow);
                mIntent.putExtra("pausedTimeInSec", pausedTimeInSec);
                mIntent.putExtra("pausedTimeToShow", pausedTimeToShow);
                startActivity(mIntent);
            }
        });
        // Same hand-off as the comment icon, but it uses the controller's current position and
        // also closes the voice-comment prompt.
        btnComment.setOnClickListener(view -> {
            if (mMediaController != null) {
                String msec = String.valueOf(mMediaController.getPlaybackState().getPosition());
                commentClickedTimeInSec = convertMilisToSec(Long.valueOf(msec));
                commentClickedTimeToShow = convertMilisSecsToMinutesAndSec(Long.valueOf(msec));
                Intent mIntent = new Intent(MyMusicPlayerActivity.this, ActivityCommentList.class);
                mIntent.putExtra("isAudioPlaying", mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
                mIntent.putExtra("clickedTimeInSec", commentClickedTimeInSec);
                mIntent.putExtra("clickedTimeToShow", commentClickedTimeToShow);
                mIntent.putExtra("pausedTimeInSec", pausedTimeInSec);
                mIntent.putExtra("pausedTimeToShow", pausedTimeToShow);
                startActivity(mIntent);
                llVoiceComment.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Plays the chosen feed item and makes it the current episode. A downloaded copy is used when
     * one exists; otherwise the episode is fetched and its audio.url is used. Both branches save
     * the episode's fields to Preferences, update the header views and call playFreshEpisode. Only
     * the network branch also stores KEY_EPISODE_ID and the optional sender user id.
     */
    public void playPodcastFromPlayButton(FeedsModal modal, int postition) {
        // headerAuth is not reloaded here, so the uid comes from whichever header was last loaded
        // into the field.
        String userId = headerAuth.getUid();
        isAudioDownloaded = false;
        String mediaPath = "";
        showProgressBar();
        ArrayList<FeedsModal> feedsModals = new SessionManager().getFeedsDownload(mContext, userId);
        if (feedsModals != null) {
            // Downloads are matched by id, ignoring case. Only a stored offline path longer than
            // 20 characters counts as a local copy, and the first such match wins.
            for (FeedsModal modal1 : feedsModals) {
                if (modal1.getId().equalsIgnoreCase(modal.getId())) {
                    if (modal1.getOfflinePath() != null && modal1.getOfflinePath().length() > 20) {
                        mediaPath = modal1.getOfflinePath();
                        isAudioDownloaded = true;
                        break;
                    }
                }
            }
        }
        // Clearing the flag here means the icon checks further down normally pick showPlayButton,
        // until the controller reports playback.
        Preferences.isPlay = false;

        if (mediaPath.equals("")) {
            try {
                // The same complete_listen base URL followed by the bare episode id serves as the
                // episode detail request.
                JsonObjectRequest complete_play_request = new JsonObjectRequest(Request.Method.GET, RestAPIURLs.complete_listen + modal.getId(), null, response -> {
                    // hideProgressBar also hides both icons; the isPlay check further down puts
                    // one back.
                    hideProgressBar();
                    System.out.println("SHUBHAM_PODCAST" + response.toString());

                    try {
                        JSONObject object = new JSONObject(response.toString());
                        try {
                            String url = object.getJSONObject("audio").getString("url");
                            Preferences.setData(mContext, url, Preferences.KEY_URL);
                            Preferences.setData(mContext, modal.getDescription(), Preferences.KEY_DESCRIPTION);
                            Preferences.setData(mContext, modal.getName(), Preferences.KEY_TITLE);
                            Preferences.setData(mContext, modal.getDescription(), Preferences.KEY_AUTHOR);
                            Preferences.setData(mContext, modal.getId(), Preferences.KEY_FEED_ID);
                            Preferences.setData(mContext, modal.getImage(), Preferences.KEY_IMAGE);
                            Preferences.setData(mContext, modal.getName(), Preferences.KEY_NAME);
                            Preferences.setIntData(mContext, postition, Preferences.KEY_FEED_POSITION);
                            Preferences.setData(mContext, modal.getTag_users_email(), Preferences.KEY_TAG_USER);
                            Preferences.setData(mContext, modal.getId(), Preferences.KEY_EPISODE_ID);
                            // user_id is optional in the response; when it is absent, the
                            // previously stored sender id stays in place.
                            if (object.has("user_id")) {
                                Preferences.setData(mContext, object.getString("user_id"), Preferences.KEY_SENDER_USER_ID);
                            }
                            Log.d(TAG, "onCLickItem: " + Preferences.getData(mContext, Preferences.KEY_TAG_USER));
                            Preferences.setData(mContext, modal.getTagUsers(), Preferences.KEY_TAG_USER_ID);
                            Preferences.setData(mContext, modal.getOrganization_name(), Preferences.KEY_ORGANISATION);
                            Log.d(TAG, "onCLickItem: " + modal.getOrganization_name());
                            Preferences.setData(mContext, modal.getId(), Preferences.KEY_IDD);
                            feed_name.setText(Preferences.getData(mContext, Preferences.KEY_ORGANISATION));
                            trackTitle.setText(Preferences.getData(this, Preferences.KEY_TITLE));
                            if (!Preferences.getData(mContext, Preferences.KEY_TAG_USER).equals("")) {
                                llVoiceComment.setVisibility(View.GONE);
                                llSeeReciepitButton.setVisibility(View.VISIBLE);
                            }
                            try {
                                UIUtils.setBitmapCover(trackCover, Preferences.getData(this, Preferences.KEY_IMAGE));
                                if (Preferences.isPlay) {
                                    Log.e("SHUBHAM","showPauseButton9");
                                    showPauseButton();

                                } else {
                                    Log.e("SHUBHAM","PlayElse");
                                    showPlayButton();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // playFreshEpisode shows the spinner again until the controller
                            // reports a new state.
                            playFreshEpisode(url);
                            llVoiceComment.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                        if (error != null && error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 401) {
                                Toast.makeText(mContext, "Session has been expired", Toast.LENGTH_SHORT).show();
                                moveTo_login_page();

                            }
                        }
                    }
                }) {
                    // The headers are rebuilt from SessionManager when Volley sends the request,
                    // so they carry the session current at that moment.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        headerAuth = new SessionManager().getHeader(mContext);
                        Map<String, String> params = new HashMap<>();
                        params.put("content-type", "application/json; charset=utf-8");
                        params.put("access-token", headerAuth.getAccessToken());
                        params.put("client", headerAuth.getClientData());
                        params.put("uid", headerAuth.getUid());

                        return params;
                    }
                };

                ApiCall.getInstance(mContext).addToRequestQueue(complete_play_request, "completeFeedTag");
            } catch (Exception e) {
                hideProgressBar();
                e.printStackTrace();
                Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        } else {
            // Offline branch: the local path is stored as the URL and played straight away, with
            // no network call.
            String url = mediaPath;
            Preferences.setData(mContext, url, Preferences.KEY_URL);
            Preferences.setData(mContext, modal.getDescription(), Preferences.KEY_DESCRIPTION);
            Preferences.setData(mContext, modal.getName(), Preferences.KEY_TITLE);
            Preferences.setData(mContext, modal.getDescription(), Preferences.KEY_AUTHOR);
            Preferences.setData(mContext, modal.getId(), Preferences.KEY_FEED_ID);
            Preferences.setData(mContext, modal.getImage(), Preferences.KEY_IMAGE);
            Preferences.setData(mContext, modal.getTag_users_email(), Preferences.KEY_TAG_USER);
            Preferences.setData(mContext, modal.getTagUsers(), Preferences.KEY_TAG_USER_ID);
            Preferences.setData(mContext, modal.getName(), Preferences.KEY_NAME);
            Preferences.setIntData(mContext, postition, Preferences.KEY_FEED_POSITION);
            Preferences.setData(mContext, modal.getOrganization_name(), Preferences.KEY_ORGANISATION);
            Log.d(TAG, "onCLickItem: " + modal.getOrganization_name());
            Preferences.setData(mContext, modal.getId(), Preferences.KEY_IDD);
            feed_name.setText(Preferences.getData(mContext, Preferences.KEY_ORGANISATION));
            trackTitle.setText(Preferences.getData(this, Preferences.KEY_TITLE));
            if (!Preferences.getData(mContext, Preferences.KEY_TAG_USER).equals("")) {
                llVoiceComment.setVisibility(View.GONE);
                llSeeReciepitButton.setVisibility(View.VISIBLE);
            }
            try {
                UIUtils.setBitmapCover(trackCover, Preferences.getData(this, Preferences.KEY_IMAGE));
                if (Preferences.isPlay) {
                    Log.e("SHUBHAM","showPauseButton10");
                    showPauseButton();

                } else {
                    Log.e("SHUBHAM","PlayElse");
                    showPlayButton();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            playFreshEpisode(url);
            llVoiceComment.setVisibility(View.GONE);
        }
    }

    /**
     * Signs out: it clears the session, the saved feed list, last-play history and all
     * Preferences. It then starts the email screen as a new task with the back stack cleared, and
     * cancels every notification the app has posted.
     */
    private void moveTo_login_page() {
        SessionManager.clear(mContext);
        new SessionManager().setStringValue(mContext, "myFeedList", "");
        new SessionManager().setLastPlay(mContext, null);
        Preferences.clearPreference(mContext);
        Intent intent = new Intent(mContext, NewEmailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        MYConstant.forwordTransition(MyMusicPlayerActivity.this);
        NotificationManager manager;
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Shows the stored description in a dialog. Every space-separated word containing ':' becomes
     * a clickable span. A span whose text is a valid URL opens a viewer. Any other span is read as
     * minutes:seconds and seeks the player, so "12:34" seeks to (12*60+34)*1000 = 754000 ms, and a
     * leading "0" or "00" uses only the seconds, so "00:45" gives 45000.
     */
    public void showDescriptionDialog() {
        final Dialog descriptionDialog = new Dialog(MyMusicPlayerActivity.this, R.style.Theme_Dialog);
        descriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = this.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.activity_description, null);
        descriptionDialog.setContentView(view);

        final TextView descriptionTxt = view.findViewById(R.id.description_txt);
        Button closeBtn = view.findViewById(R.id.description_close_btn);
        closeBtn.setOnClickListener(v -> descriptionDialog.dismiss());

        descriptionDialog.setOnDismissListener(dialogInterface -> {
        });
        if (!Preferences.getData(mContext, Preferences.KEY_DESCRIPTION).equalsIgnoreCase("")) {
            String description = Preferences.getData(mContext, Preferences.KEY_DESCRIPTION);
            // Splitting only on spaces leaves line breaks inside words, which is why tokens that
            // contain "\n" are split again below.
            String[] token = description.split(" ");
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
            String key = "";
            if (token != null && token.length > 0) {
                // Words containing ':' become clickable: links open, timestamps seek the player
                for (int i = 0; i < token.length; i++) {
                    String item = token[i];
                    if (item.contains(":")) {
                        // The line pieces are rejoined with "\n", and only the piece that has the
                        // ':' is linked. "Intro\n03:10" becomes the plain text "Intro", a newline,
                        // then a link over "03:10".
                        if (item.contains("\n")) {
                            String[] token_2 = item.split("\n");
                            for (int j = 0; j < token_2.length; j++) {
                                String item_2 = token_2[j];
                                if (j > 0) ssBuilder.append("\n");
                                if (!item_2.contains(":")) ssBuilder.append(item_2);
                                if (item_2.contains(":")) {
                                    key = key + token_2[j];
                                    ssBuilder.append("" + item_2);
                                    // The span covers the text just appended, from the builder's
                                    // length minus the piece's length to its current length, so
                                    // the append has to happen before setSpan.
                                    ssBuilder.setSpan(
                                            new ClickableSpan() {

                                                @Override
                                                public void onClick(View widget) {
                                                    // Each click reads its own span's bounds back from
                                                    // the TextView, so one handler works for every word
                                                    // without capturing it.
                                                    TextView tv = (TextView) descriptionTxt;
                                                    Spanned s = (Spanned) tv.getText();
                                                    int start = s.getSpanStart(this);
                                                    int end = s.getSpanEnd(this);
                                                    Log.d(TAG, "onClick [" + s.subSequence(start, end) + "]");
                                                    String id = s.subSequence(start, end).toString();

                                                    if (URLUtil.isValidUrl(id)) {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setData(Uri.parse(id));
                                                        startActivity(intent);
                                                    } else {
                                                        String split[] = id.split(":");
                                                        int newPos = 0;
                                                        if (split != null && split.length > 0) {
                                                            // Parse errors, a missing seconds part and a
                                                            // myService that is still null all end in the "not
                                                            // valid" toast. The dialog stays open in that case.
                                                            try {
                                                                if (split[0].equalsIgnoreCase("00") || split[0].equalsIgnoreCase("0"))
                                                                    newPos = Integer.parseInt(UIUtils.replaceUnwantedSign(split[1])) * 1000;
                                                                else
                                                                    newPos = (Integer.parseInt(UIUtils.replaceUnwantedSign(split[0])) * 60 + Integer.parseInt(UIUtils.replaceUnwantedSign(split[1]))) * 1000;

                                                                myService.seekToSelectedPos(newPos);
                                                                descriptionDialog.dismiss();
                                                            } catch (Exception e) {
                                                                Toast.makeText(mContext, "Selected key is not valid", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }

                                                    }
                                                }
                                            },
                                            ssBuilder.length() - item_2.length(),
                                            ssBuilder.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    );

                                }
                            }
                        } else {
                            // Single-word case: the whole token is linked, using the same
                            // append-then-span range rule.
                            key = key + item;
                            ssBuilder.append("" + token[i]);
                            ssBuilder.setSpan(
                                    new ClickableSpan() {

                                        @Override
                                        public void onClick(View widget) {
                                            TextView tv = (TextView) descriptionTxt;
                                            Spanned s = (Spanned) tv.getText();
                                            int start = s.getSpanStart(this);
                                            int end = s.getSpanEnd(this);
                                            Log.d(TAG, "onClick [" + s.subSequence(start, end) + "]");
                                            String id = s.subSequence(start, end).toString();

                                            if (URLUtil.isValidUrl(id)) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(id));
                                                startActivity(intent);
                                            } else {
                                                String split[] = id.split(":");
                                                int newPos = 0;
                                                if (split != null && split.length > 0) {
                                                    try {
                                                        if (split[0].equalsIgnoreCase("00") || split[0].equalsIgnoreCase("0"))
                                                            newPos = Integer.parseInt(UIUtils.replaceUnwantedSign(split[1])) * 1000;
                                                        else
                                                            newPos = (Integer.parseInt(UIUtils.replaceUnwantedSign(split[0])) * 60 + Integer.parseInt(UIUtils.replaceUnwantedSign(split[1]))) * 1000;

                                                        myService.seekToSelectedPos(newPos);
                                                        descriptionDialog.dismiss();
                                                    } catch (Exception e) {
                                                        Toast.makeText(mContext, "Selected key is not valid", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                            }
                                        }
                                    },
                                    ssBuilder.length() - item.length(),
                                    ssBuilder.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                        }

                        // Each linked word is followed by one space, matching the space appended
                        // after plain words.
                        ssBuilder.append(" ");
                    } else {
                        key = key + item;
                        ssBuilder.append(item + " ");
                    }
                }
            }

            // ClickableSpan only receives taps when the TextView uses a movement method such as
            // LinkMovementMethod.
            descriptionTxt.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionTxt.setText(ssBuilder, TextView.BufferType.SPANNABLE);
        } else {
            // An empty stored description shows "NA" instead of an empty dialog.
            descriptionTxt.setText("NA");
        }
        descriptionDialog.show();
    }

    /**
     * Both write storage and audio recording must be granted; either one missing returns false.
     */
    private boolean checkStoragePermission() {
     return ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
             ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Requests both permissions at runtime on API 23 and above. On older versions no request is
     * made.
     */
    private void requestStoragePermission() {
        int permissionSDK = Build.VERSION.SDK_INT;
        if (permissionSDK >= 23)
            requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, },
                    REQUEST_WRITE_EXTERNAL_STORAGE);
    }
    /**
     * The trimmer opens only when both requested permissions came back granted; if either is
     * denied, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(mContext, AudioTrimmerActivity.class);
            intent.putExtra("isFromSendReply",true);
            startActivity(intent);
        }
    }
    /**
     * Handles a speed chosen on another screen under request code 20, with the speed as a string
     * extra "speed". In PLAYING or PAUSED, if the pause icon is hidden and the play flag is set,
     * only the speed changes. Otherwise playback is resumed first, so picking a speed also
     * unpauses.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            Bundle extras = intent.getExtras();
            if (myService != null) {
                if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING || mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                    if (imgPause.getVisibility() == View.GONE && Preferences.isPlay) {
                        myService.setPlayBackSpeed(Float.valueOf(extras.getString("speed")));
                    } else {
                        Preferences.isPlay = true;
                        mMediaController.getTransportControls().play();
                        myService.setPlayBackSpeed(Float.valueOf(extras.getString("speed")));
                    }
                }
            }
        }
    }

    /**
     * Resumes when PAUSED. When NONE or already PLAYING it restarts from the given URL. Any other
     * state, or a null controller, does nothing.
     */
    public static void letsPlay(String url) {
        Log.d("tag", "letsPlay: ");
        if (mMediaController != null) {
            Log.d("tag", "letsPlay: "+mMediaController.getPlaybackState().getState());
            if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                isPlayAudio = true;
                mMediaController.getTransportControls().play();
            } else if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_NONE)
            {
                playFreshEpisode(url);
            }
            else if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING)
            {
                playFreshEpisode(url);
            }
        }
    }

    /**
     * Starts the given URL from the beginning. The spinner is shown even when there is no
     * controller, and then nothing hides it. API 23 and above use playFromUri, and errors there
     * are only printed. Older versions send playFromSearch with an empty query and the Uri in the
     * bundle under "uri", which the service has to read from that key.
     */
    public static void playFreshEpisode(String url) {
        Log.d("SHUBHAM", "letsPlayPlayFreshEpisode: ");
        showProgressBar();
        if (mMediaController != null) {

            isPlayAudio = true;
            Preferences.isPlay = false;
            Uri uri = Uri.parse(url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    mMediaController.getTransportControls().playFromUri(uri, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("uri", uri);
                mMediaController.getTransportControls().playFromSearch("", bundle);
            }
        }

    }

    /**
     * Reacts only to AudioPlayCompactService's binder. On a normal launch it builds a new
     * controller, stops any current playback, starts the stored URL, wires the service callbacks,
     * then updates the last-played list. From the lock screen an existing controller is kept and
     * only the duration, seek range and icons are restored. Any exception is printed and the
     * connection is left half set up.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof AudioPlayCompactService.ServiceBinder) {
            try {
                if (!isFromLockScreen) {
                    mMediaController = new MediaControllerCompat(this, ((AudioPlayCompactService.ServiceBinder) service).getService().getMediaSessionToken());
                    mMediaController.registerCallback(mMediaControllerCallback);
                    // Stopping first makes playFreshEpisode start the stored URL from a clean
                    // state. myService is only assigned after this.
                    mMediaController.getTransportControls().stop();
                    playFreshEpisode(Preferences.getData(this, Preferences.KEY_URL));
                    myService = ((AudioPlayCompactService.ServiceBinder) service).getService();
                    myService.setCallbacks(this);
                    myService.setCallbacksForInProgress(this::getInProgressEpisode);

                    // Moves the current episode to the end of the saved last-played list, with its
                    // saved position and not completed. With [A, B, C] and B current, the result
                    // is [A, C, B]. When the list is empty or missing, the new entry takes KEY_IDD
                    // rather than KEY_LAST_IDD as its id.
                    ArrayList<LastPlayModal> lastPlayArray = new SessionManager().getLatPlayed(mContext);
                    if(lastPlayArray == null){
                        lastPlayArray = new ArrayList<>();
                    }

                    System.out.println("PrintSize::"+lastPlayArray.size());

                    Boolean isExist = false;
                    if(lastPlayArray != null && lastPlayArray.size() > 0){
                        for(int i = 0 ; i < lastPlayArray.size() ; i++){
                            if(lastPlayArray.get(i).getId().equals(Preferences.getData(mContext,Preferences.KEY_LAST_IDD))){
                                // Removing the entry and then breaking straight away means the
                                // shifted indexes are never visited.
                                lastPlayArray.remove(i);
                                LastPlayModal model = new LastPlayModal();
                                model.setId(Preferences.getData(mContext,Preferences.KEY_LAST_IDD));
                                model.setCompleted(false);
                                model.setLastPosition(Preferences.getIntData(mContext,Preferences.KEY_POSITION));
                                lastPlayArray.add(model);
                                new SessionManager().setLastPlay(mContext,lastPlayArray);
                                isExist = true;
                                System.out.println("PrintSize Pos::"+Preferences.getIntData(mContext,Preferences.KEY_POSITION));

                                break;
                            }
                        }
                        if(!isExist){
                            LastPlayModal model = new LastPlayModal();
                            model.setId(Preferences.getData(mContext,Preferences.KEY_LAST_IDD));
                            model.setCompleted(false);
                            model.setLastPosition(Preferences.getIntData(mContext,Preferences.KEY_POSITION));
                            lastPlayArray.add(model);
                            new SessionManager().setLastPlay(mContext,lastPlayArray);
                        }
                    }else{
                        LastPlayModal model = new LastPlayModal();
                        model.setId(Preferences.getData(mContext,Preferences.KEY_IDD));
                        model.setCompleted(false);
                        model.setLastPosition(Preferences.getIntData(mContext,Preferences.KEY_POSITION));
                        lastPlayArray.add(model);
                        Gson gson = new Gson();
                        String json = gson.toJson(lastPlayArray);
                        System.out.println("KEY_POSITIONKEY_POSITION LastPlayed::"+json);
                        new SessionManager().setLastPlay(mContext,lastPlayArray);
                    }
                } else {
                    if (mMediaController != null) {
                        myService = ((AudioPlayCompactService.ServiceBinder) service).getService();
                        trackDuration.setText(currentDuration);

                        // The seek bar counts seconds: 185000 ms of total duration gives a maximum
                        // of 185.
                        track_timeline.setMax(totalDuration / 1000);
                        if (Preferences.isPlay) {
                            Log.e("SHUBHAM","showPauseButton5");
                            showPauseButton();
                        } else
                            showPlayButton();
                    } else {
                        // Same start-up as the normal path, without the last-played update.
                        mMediaController = new MediaControllerCompat(this, ((AudioPlayCompactService.ServiceBinder) service).getService().getMediaSessionToken());
                        mMediaController.registerCallback(mMediaControllerCallback);
                        mMediaController.getTransportControls().stop();
                        playFreshEpisode(Preferences.getData(this, Preferences.KEY_URL));
                        myService = ((AudioPlayCompactService.ServiceBinder) service).getService();
                        myService.setCallbacks(this);
                        myService.setCallbacksForInProgress(this::getInProgressEpisode);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the bound flag is cleared; myService and the static controller keep their old
     * references.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        mBound = false;
    }

    /**
     * Re-runs initializeViews, re-requests audio focus if isPlayBackManage was set, then reloads
     * the comment count. If focus is denied on that path, the comment reload is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initializeViews();
        if (isPlayBackManage) {
            isPlayBackManage = false;
            int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // Request audio focus for playback, this registers the afChangeListener
            result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return;
            }
        }
        getCommentList();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Focus changes arrive here but nothing acts on them.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    /**
     * Uses the same slide-down exit animation as the swipe and back-arrow paths.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    /**
     * Assigned in initializeViews; each onResume replaces them.
     */
    protected TextView feed_name;
    protected TextView commentCount;
    protected ImageView trackCover;
    ProgressBar pd_loading;
    RelativeLayout relComment;
    protected TextView mCreationDate;
    protected TextView tv_back;
    RelativeLayout relMaster;
    /**
     * Posts increase_view for the stored KEY_IDD episode. On success it refreshes the feed list;
     * errors are ignored. It runs on every play tap and whenever the service calls
     * getInProgressEpisode.
     */
    public void callInprogressEpisodeApi(){
        headerAuth = new SessionManager().getHeader(mContext);
        String episodeId = Preferences.getData(this,Preferences.KEY_IDD);
        JsonObjectRequest complete_play_request = new JsonObjectRequest(Request.Method.POST, RestAPIURLs.complete_listen + episodeId+"/increase_view", null, response -> {
            callAPiForUpdateFeedList();
        }, error -> {

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headerAuth = new SessionManager().getHeader(mContext);
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json; charset=utf-8");
                params.put("access-token", headerAuth.getAccessToken());
                params.put("client", headerAuth.getClientData());
                params.put("uid", headerAuth.getUid());

                return params;
            }
        };

        ApiCall.getInstance(mContext).addToRequestQueue(complete_play_request,"updateFeedTag");
    }

    /**
     * Posts complete_listen for the episode. The status check is done in parseNetworkResponse,
     * which Volley runs on its network thread. A 204 starts a feed refresh and re-fetches the
     * episode's audio URL; the listeners only log.
     */
    public void callCompleteEpisodePlay(String episodeId) {
        headerAuth = new SessionManager().getHeader(mContext);

        JsonObjectRequest complete_play_request = new JsonObjectRequest(Request.Method.POST, RestAPIURLs.complete_listen + episodeId + "/complete_listen", null, response -> Log.d(TAG, "onResponseMusic: onResponse"), error -> Log.d(TAG, "onResponseMusic: error" + error.getMessage())) {
            // Holds the HTTP status of the last parsed response.
            int i = 0;

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headerAuth = new SessionManager().getHeader(mContext);
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json; charset=utf-8");
                params.put("access-token", headerAuth.getAccessToken());
                params.put("client", headerAuth.getClientData());
                params.put("uid", headerAuth.getUid());

                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                i = response.statusCode;
                if (i == 204) {
                    callAPiForUpdateFeedList();
                    fetchFreshEpisodeData(episodeId);
                }
                Log.d(TAG, "onResponseMusic: callAPiForUpdateFeedList" + i);
                return super.parseNetworkResponse(response);
            }
        };

        ApiCall.getInstance(mContext).addToRequestQueue(complete_play_request, "completeFeedTag");
    }

    /**
     * Downloads the podcast list. A non-empty "data" array is saved under "myFeedList", which is a
     * different key from the "updatedFeedList" that the next-episode button reads. Afterwards,
     * callme runs on a freshly created FeedsFragment, whatever the size of the list.
     */
    public void callAPiForUpdateFeedList() {
        headerAuth = new SessionManager().getHeader(mContext);
        HashMap<String, String> bulk_params = new HashMap<>();

        // bulk_params substitutes the text "null" for missing header values and is filled only
        // when a content type is present.
        if (headerAuth != null) {
            if (headerAuth.getContentType() != null) {
                bulk_params.put("content-type", "application/json; charset=utf-8");
                bulk_params.put("access-token", headerAuth.getAccessToken() == null ? "null" : headerAuth.getAccessToken());
                bulk_params.put("client", headerAuth.getClientData() == null ? "null" : headerAuth.getClientData());
                bulk_params.put("uid", headerAuth.getUid() == null ? "null" : headerAuth.getUid());
                bulk_params.put("feedLoadingDateTime", Calendar.getInstance().getTime().toString());
            }
        }

        JsonObjectRequest genre_request = new JsonObjectRequest(Request.Method.GET, RestAPIURLs.podcasts, null, response -> {
            try {
                bulk_params.put("response_data", String.valueOf(response));

                JSONArray data = response.getJSONArray("data");
                Log.d(TAG, "onResponseMusic: " + data);
                if (data.length() > 0) {
                    new SessionManager().setStringValue(mContext, "myFeedList", data.toString());
                }
                FeedsFragment feedsFragment = FeedsFragment.newInstance();
                feedsFragment.callme();


            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "onResponse: " + e);
            } catch (NullPointerException e) {
                Log.d(TAG, "onResponse: " + e);
            }
        }, error -> Log.d(TAG, "onResponseMusic: error")) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headerAuth = new SessionManager().getHeader(mContext);
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json; charset=utf-8");
                params.put("access-token", headerAuth.getAccessToken());
                params.put("client", headerAuth.getClientData());
                params.put("uid", headerAuth.getUid());

                return params;
            }
        };

        // 10 second timeout, one retry, and a backoff multiplier of 1.0, so the retry gets the
        // same timeout.
        genre_request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        ApiCall.getInstance(mContext).addToRequestQueue(genre_request, "feedtag");
    }

    /**
     * Sends the pause point to update_pause_time as a form field "time" in seconds. trackProgress
     * must hold three colon-separated integers: "01:02:03" gives 3600 + 120 + 3 = 3723. Success is
     * silent, and failure shows a toast.
     */
    public void callPauseEpisodePlay() {
        String id = Preferences.getData(this, Preferences.KEY_IDD);
        String time = trackProgress.getText().toString();
        String[] token = time.split(":");
        int hour = Integer.parseInt(token[0]);
        int minute = Integer.parseInt(token[1]);
        int second = Integer.parseInt(token[2]);
        int totTime = hour * 3600 + minute * 60 + second;
        headerAuth = new SessionManager().getHeader(mContext);
        StringRequest feedback_request = new StringRequest(Request.Method.POST, RestAPIURLs.complete_listen + id + "/update_pause_time", response -> {
        }, error -> Toast.makeText(mContext, "Error while submitting, Please try again in Sometime", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("time", "" + totTime);
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headerAuth = new SessionManager().getHeader(mContext);
                Map<String, String> params = new HashMap<>();
                params.put("access-token", headerAuth.getAccessToken());
                params.put("client", headerAuth.getClientData());
                params.put("uid", headerAuth.getUid());

                return params;
            }
        };

        ApiCall.getInstance(mContext).addToRequestQueue(feedback_request,"feedBackTag");
    }


    /**
     * Fetches the episode again and overwrites only KEY_URL with its audio.url. Failures leave the
     * stored URL unchanged.
     */
    public void fetchFreshEpisodeData(String episodeId) {
        headerAuth = new SessionManager().getHeader(mContext);

        JsonObjectRequest complete_play_request = new JsonObjectRequest(Request.Method.GET, RestAPIURLs.complete_listen + episodeId, null, response -> {
            System.out.println("SHUBHAM_PODCAST" + response.toString());

            try {
                JSONObject object = new JSONObject(response.toString());
                try {
                    String url = object.getJSONObject("audio").getString("url");
                    Preferences.setData(mContext, url, Preferences.KEY_URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headerAuth = new SessionManager().getHeader(mContext);
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json; charset=utf-8");
                params.put("access-token", headerAuth.getAccessToken());
                params.put("client", headerAuth.getClientData());
                params.put("uid", headerAuth.getUid());

                return params;
            }
        };

        ApiCall.getInstance(mContext).addToRequestQueue(complete_play_request,"completeFeedTag");
    }

    /**
     * Called through CompleteEpisode when the service reports the episode finished.
     */
    @Override
    public void getCompleteEpisode(String episodeId) {
        callCompleteEpisodePlay(episodeId);
    }

    /**
     * Called through CompleteEpisode for a pause; it reads the current trackProgress text, like
     * the pause button does.
     */
    @Override
    public void getPauseEpisode() {
        callPauseEpisodePlay();
    }

    /**
     * Steps the speed up or down from the dialog's current label. "2.5x" with plus and "0.5x" with
     * minus only show a limit toast. Otherwise PlayerUtils computes the next value and label, both
     * are saved to Preferences, and the dialog's text is updated. The speed is applied like in
     * onActivityResult, which resumes playback when it is paused.
     */
    @Override
    public void onItemClick(String type, String s,TextView textView) {
        if (myService != null) {
            if (type.equals("plus") && s.equals("2.5x")) {
                Toast.makeText(myService, "Max Speed Reached", Toast.LENGTH_SHORT).show();
            } else if (type.equals("minus") && s.equals("0.5x")) {
                Toast.makeText(myService, "Min Speed Reached", Toast.LENGTH_SHORT).show();
            } else {
                float speedVal = 0.0f;
                String speedTxt = "";
                if(type.equals("plus")){
                    speedVal = PlayerUtils.setPlusPlayBackSpeed(s);
                    speedTxt = PlayerUtils.setPlusPlayBackSpeedTextView(s);
                }else{
                    speedVal = PlayerUtils.setMinusPlayBackSpeed(s);
                    speedTxt = PlayerUtils.setMinusPlayBackSpeedTextView(s);
                }
                Preferences.setFloatData(mContext,speedVal,Preferences.KEY_PLAYBACK_SPEED);
                Preferences.setData(mContext,speedTxt,Preferences.KEY_PLAYBACK_SPEED_TEXT);
                textView.setText(speedTxt);
                if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING || mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                    if (imgPause.getVisibility() == View.GONE && Preferences.isPlay) {
                        myService.setPlayBackSpeed(speedVal);
                    } else {
                        Preferences.isPlay = true;
                        mMediaController.getTransportControls().play();
                        myService.setPlayBackSpeed(speedVal);
                    }
                }
            }
        }
    }

    /**
     * Matches the label against the speed string resources, ignoring case. Any label that does not
     * match gives normal speed 1.
     */
    private float getPlayBackSpeed(String speed) {
        float speedTime;
        if (speed.equalsIgnoreCase(getResources().getString(R.string.speed_0_25))) {
            speedTime = 0.25f;

        } else if (speed.equalsIgnoreCase(getResources().getString(R.string.speed_0_5))) {
            speedTime = 0.5f;
        } else if (speed.equalsIgnoreCase(getResources().getString(R.string.speed_0_75))) {
            speedTime = 0.75f;
        } else if (speed.equalsIgnoreCase(getResources().getString(R.string.speed_normal))) {
            speedTime = 1f;
        } else if (speed.equalsIgnoreCase(getResources().getString(R.string.speed_1_25))) {
            speedTime = 1.25f;
        } else if (speed.equalsIgnoreCase(getResources().getString(R.string.speed_1_5))) {
            speedTime = 1.5f;
        } else if (speed.equalsIgnoreCase(getResources().getString(R.string.speed_1_75))) {
            speedTime = 1.75f;
        } else if (speed.equalsIgnoreCase(getResources().getString(R.string.speed_2))) {
            speedTime = 2f;
        } else {
            speedTime = 1f;
        }
        return speedTime;
    }

    /**
     * The service calls this through InProgressEpisode to report a view for the current episode.
     */
    @Override
    public void getInProgressEpisode() {
        callInprogressEpisodeApi();
    }
    /**
     * Minutes are not wrapped into hours, so 65000 ms gives "01:05" and 3725000 ms gives "62:05".
     * Only single digits are zero-padded.
     */
    private String convertMilisSecsToMinutesAndSec(long timeInMilis) {
        long second = (timeInMilis / 1000) % 60;
        long minute = timeInMilis / (1000 * 60);

        String sMin = String.valueOf(minute);
        String sSec = String.valueOf(second);

        if (sMin.length() == 1) sMin = "0".concat(sMin);
        if (sSec.length() == 1) sSec = "0".concat(sSec);

        String timeFormate = sMin.concat(":").concat(sSec);
        return timeFormate;
    }

    /**
     * Integer division truncates, so 1999 ms gives "1".
     */
    private String convertMilisToSec(long timeInMilis) {
        String sec = String.valueOf((timeInMilis / 1000));
        return sec;
    }

    /**
     * Loads the current episode's comments and shows the number of top-level comments plus every
     * replies_count. Three comments with 2, 0 and 1 replies show 6. If one object has no
     * replies_count, the summing stops there and the partial total is shown. An empty or failed
     * response leaves the previous count text.
     */
    private void getCommentList() {
        pd_loading.setVisibility(View.VISIBLE);
        relComment.setVisibility(View.GONE);
        String id = Preferences.getData(this, Preferences.KEY_IDD);
        JsonArrayRequest comment_request = new JsonArrayRequest(Request.Method.GET, RestAPIURLs.complete_listen + id + "/podcast_listener_comment", null, response -> {
            pd_loading.setVisibility(View.GONE);
            relComment.setVisibility(View.VISIBLE);
            Log.d(TAG, "Response Comment: " + response);
            if (response != null && response.length() > 0) {
                int count = response.length();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        int replyCount = object.getInt("replies_count");
                        count += replyCount;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                commentCount.setText(String.valueOf(count));
            }
        }, error -> {
            pd_loading.setVisibility(View.GONE);
            relComment.setVisibility(View.VISIBLE);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Uses a local header rather than the headerAuth field, so this request leaves
                // that field unchanged.
                AuthHeader headerAuth = new SessionManager().getHeader(MyMusicPlayerActivity.this);
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json; charset=utf-8");
                params.put("access-token", headerAuth.getAccessToken());
                params.put("client", headerAuth.getClientData());
                params.put("uid", headerAuth.getUid());
                return params;
            }
        };
        ApiCall.getInstance(this).addToRequestQueue(comment_request,"Get Comment List");
    }

}
