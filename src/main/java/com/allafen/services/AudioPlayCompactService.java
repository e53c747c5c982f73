package com.allafen.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.allafen.R;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.SessionManager;
import com.allafen.activity.MyMusicPlayerActivity;
import com.allafen.interfaces.CompleteEpisode;
import com.allafen.interfaces.InProgressEpisode;
import com.allafen.modal.LastPlayModal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static com.allafen.activity.MyMusicPlayerActivity.isAudioFullyBuffered;
import static com.allafen.activity.MyMusicPlayerActivity.isPlayAudio;

/**
 * Service that handles media playback. Upon initialization, it starts a {@link MediaNotificationManager},
 * which will handle notifications.
 */
public class AudioPlayCompactService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener{

    /**
     * Guards convertDurationToSecond so the 90% completion report fires once; onPlayFromUri and
     * playnow both clear it, so a resume through playnow lets the report fire again.
     */
    public boolean isCompletedAPiCalled = false;
    public static final String EXTRA_CONNECTED_CAST =
            "com.example.android.uamp.CAST_NAME";
    public static final String CMD_STOP_CASTING="CMD_STOP_CASTING";
    public static final String CMD_NAME = "CMD_NAME";

    /**
     * Bundle key under which onPlayFromSearch reads the track Uri from the search extras.
     */
    public static final String PARAM_TRACK_URI="uri";
    public static final String ACTION_CMD =         "com.example.android.uamp.ACTION_CMD";
    public static final String ACTION_PREV =         "com.example.android.uamp.prev";
    public static final String ACTION_NEXT =        "com.emuneee.marshmallowfm.next";
    public static final String ACTION_STOP_CASTING= "com.emuneee.marshmallowfm.stop_cast";
    // Binder given to clients
    private Binder mBinder = new ServiceBinder();

    public static final String SESSION_TAG = "mmFM";

    /**
     * Created in onCreate and released in onDestroy; its token is handed out by
     * getMediaSessionToken.
     */
    private MediaSessionCompat mMediaSession;
    private MediaPlayer mMediaPlayer;

    /**
     * The service's own record of playback state: playnow, pause, onPlayFromUri, onRewind,
     * onFastForward and the notification builder all branch on this field rather than asking the
     * session. Compat and framework state constants share values, so comparing it with
     * PlaybackState constants works.
     */
    private PlaybackStateCompat mPlaybackState;

    /**
     * isMediaCompleted is set by onCompletion and cleared at every onStartCommand.
     * isStopFromPlayer is set when the play/pause key stops a stream while isPlayAudio is false,
     * so the next play/pause key reloads the stored URL instead of calling playnow on a stopped
     * player.
     */
    public static boolean isMediaCompleted = false;
    public static boolean isStopFromPlayer = false;
    /**
     * Listeners set through setCallbacks and setCallbacksForInProgress; onPlayFromUri and
     * convertDurationToSecond call them without a null check, so they must be registered before
     * playback starts.
     */
    CompleteEpisode mCompleteEpisode;
    InProgressEpisode mInProgressEpisode;



    // Intent actions handled in onStartCommand.
    public static final String ACTION_CROSS = "cross";
    /**
     * These values are matched as strings in the onStartCommand switch, so changing one changes
     * which notification button maps to it; customStatusBarNotification sets the close button's
     * action as the literal "cross", which matches ACTION_CROSS.
     */
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_REDIRECT = "redirect";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_FAST_FORWARD = "fastForward";
    public static final String ACTION_REWIND = "rewind";
    /**
     * Created in onCreate with this service; startNotification runs there and stopNotification in
     * onDestroy.
     */
    private MediaNotificationManager mMediaNotificationManager;
    /**
     * Holds a buffered amount in milliseconds, not a percentage: onBufferingUpdate stores percent
     * times the stored duration over 100, and getBufferPercentage returns that value. It is 0
     * until the first buffering update.
     */
    private int mBufferPosition;

    protected void setBufferPosition(int progress) {
        mBufferPosition = progress;
    }

    public int getBufferPercentage() {
        return mBufferPosition;
    }

    /**
     * Duration in milliseconds from the player, or 0 when no player exists.
     */
    public int getMusicDuration(){
        if (mMediaPlayer!=null)
            return mMediaPlayer.getDuration();
        return 0;
    }

    /**
     * Returns the same ServiceBinder on every bind, so bound clients reach this instance through
     * getService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {

        // The session is built in STATE_NONE, which makes the first play after creation take the
        // reload path in playnow and onPlayFromUri instead of resuming.
        super.onCreate();
        try {
            // Media-button intents for the session are addressed to RemoteReceiver in this
            // package, passed to the session constructor below.
            ComponentName mediaButtonReceiver = new ComponentName(getPackageName(),
                    RemoteReceiver.class.getName());
            mPlaybackState = new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f).build();

            mMediaSession = new MediaSessionCompat(this, "PlayerService",
                    mediaButtonReceiver, null);
            mMediaSession.setCallback(mMediaSessionCallback);
            mMediaSession.setActive(true);
            // These flags ask the session to deliver transport controls and media buttons to
            // mMediaSessionCallback.
            mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                    MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

            mMediaSession.setPlaybackState(mPlaybackState);

            try {
                // A RemoteException is turned into an unchecked IllegalStateException; the
                // NullPointerException catch below does not catch it, so onCreate fails in that
                // case.
                mMediaNotificationManager = new MediaNotificationManager(this);
            } catch (RemoteException e) {
                throw new IllegalStateException("Could not create a MediaNotificationManager", e);
            }

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());
            // The service is its own prepared, completion and buffering listener: onPrepared
            // starts playback and moves to PLAYING, onCompletion resets to NONE, and
            // onBufferingUpdate feeds mBufferPosition.
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaNotificationManager.startNotification();
        }catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Unable to Connect to Audio server. Please Try again",Toast.LENGTH_LONG).show();
        }

        // Shows the activity's spinner while the player rebuffers; when buffering ends,
        // Preferences.isPlay picks the pause button if playback is meant to run, else the play
        // button. Returning false leaves the event unhandled for other listeners.
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {

                switch (i) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        MyMusicPlayerActivity.showProgressBar();
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if(Preferences.isPlay) {
                            MyMusicPlayerActivity.hideProgressBar();
                            Log.e("SHUBHAM","showPauseButton2");
                            MyMusicPlayerActivity.showPauseButton();
                        }  else{
                            MyMusicPlayerActivity.hideProgressBar();
                            Log.e("SHUBHAM","showPlayButton");
                            MyMusicPlayerActivity.showPlayButton();
                        }
                        break;
                }
                return false;
            }

        });


    }
    /**
     * Converts a progress percentage into a position
     * @param progress progress in percent
     * @param totalDuration total duration in milliseconds
     * @return position in milliseconds, rounded down to whole seconds
     */
    public int progressToTimer(int progress, int totalDuration) {
        // Seconds are truncated before scaling. Example: progress 50 with totalDuration 125500
        // gives 125500/1000 = 125, 0.5 × 125 = 62.5, cast to 62, so 62000 ms.
        return ((int) (progress / 100.0 * (totalDuration / 1000))) * 1000;
    }

    /**
     * Ticks once a second on the activity's handler, reading mMediaPlayer each time, so onDestroy
     * must remove it before the player is gone. The timeline is in whole
     * seconds: position 61500 ms sets progress 61.
     */
    public Runnable UpdateSongTime = new Runnable() {
        public void run() {


            long currentDuration = mMediaPlayer.getCurrentPosition();
            // Truncating to whole seconds here and dividing by 1000 below gives seconds, matching
            // the timeline maximum of duration/1000 set in onPrepared.
            int progress =1000*(mMediaPlayer.getCurrentPosition()/1000);

            // The label shows hh:mm:ss of the live position through milliSecondsToTimer.
            MyMusicPlayerActivity.trackProgress.setText(""+milliSecondsToTimer(currentDuration));
            // Setting progress bar
            MyMusicPlayerActivity.track_timeline.setProgress(progress/1000);
            // Running this thread again after 1 second

            Preferences.setIntData(AudioPlayCompactService.this,mMediaPlayer.getCurrentPosition(),Preferences.KEY_POSITION);
            // The next tick is queued before the percentage check, so an exception thrown from
            // convertDurationToSecond still leaves the chain running.
            MyMusicPlayerActivity.myHandler.postDelayed(this, 1000);

            // Compares the stored duration with the position saved just above; at 90% or more this
            // fires the completion report once and may show the voice-comment panel.
            convertDurationToSecond(Preferences.getIntData(AudioPlayCompactService.this,Preferences.KEY_DURATION),Preferences.getIntData(AudioPlayCompactService.this,Preferences.KEY_POSITION));

        }
    };

    /**
     * Starts a tick chain after 100 ms; each call starts another self-reposting chain, since run
     * reposts itself every second.
     */
    public void updateProgressBar() {
        MyMusicPlayerActivity.myHandler.postDelayed(UpdateSongTime,100);
    }

    /**
     * Clamps to the end of the track. Example: with duration 180000, pos 200000 seeks to 180000,
     * while pos 90000 seeks to 90000.
     */
    public void seekToSelectedPos(int pos){
        int newPossition = pos + 0;
        if(newPossition  <= (mMediaPlayer.getDuration())){
            mMediaPlayer.seekTo(newPossition);
        }else{
            mMediaPlayer.seekTo(mMediaPlayer.getDuration());
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Both completion flags are cleared on every start command, including ones from
        // notification buttons.
        isMediaCompleted = false;
        isStopFromPlayer = false;

        // A sticky restart delivers a null intent, which this check skips.
        if (intent != null && intent.getAction() != null) {
            Log.d(AppController.TAG, "onStartCommand: "+intent.getAction());
            // With the alarm extra set, the next onPrepared starts playing without seeking to the
            // resume point.
            if (intent.getBooleanExtra("isALarmActive",false)){
                Preferences.isPlay = true;
            }

            Intent mIntent;
            switch (intent.getAction()) {
                // With isPlayAudio the session resumes through the controller; otherwise the
                // notification is refreshed, the buffered flag is cleared and the stored URL is
                // reloaded through the activity's letsPlay.
                case ACTION_PLAY:
                    if(MyMusicPlayerActivity.isPlayAudio){
                        MyMusicPlayerActivity.mMediaController.getTransportControls().play();
                    }
                    else {
                        updateNotification();
                        MyMusicPlayerActivity.isAudioFullyBuffered = false;
                        MyMusicPlayerActivity.letsPlay(Preferences.getData(this,Preferences.KEY_URL));
                    }
                    break;
                // Does nothing without the activity's controller; clearing isPlay makes the info
                // listener show the play button after any later rebuffer.
                case ACTION_PAUSE:

                    if (MyMusicPlayerActivity.mMediaController != null){
                        MyMusicPlayerActivity.mMediaController.getTransportControls().pause();
                        Preferences.isPlay = false;
                    }

                    break;
                // Setting the buffered flag makes the next notification show the title and play
                // button instead of the loading layout; execution then continues into
                // ACTION_REDIRECT.
                case ACTION_STOP:
                    if (MyMusicPlayerActivity.mMediaController != null){
                        MyMusicPlayerActivity.isAudioFullyBuffered = true;
                        MyMusicPlayerActivity.mMediaController.getTransportControls().stop();
                        MyMusicPlayerActivity.showPlayButton();
                    }
                    // fall through: after stopping, the player screen is opened
                case ACTION_REDIRECT:

                    // Collapses the notification shade before the player screen opens.
                    this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));


                    mIntent = new Intent(this, MyMusicPlayerActivity.class);

                    mIntent.putExtra("isFromLockScreen",true);
                    // Both extras come from KEY_DURATION: "currentDuration" is that value
                    // formatted by convertDuration, "totalDuration" the raw milliseconds.
                    mIntent.putExtra("currentDuration",convertDuration(Preferences.getIntData(this,Preferences.KEY_DURATION)));
                    mIntent.putExtra("totalDuration",Preferences.getIntData(this,Preferences.KEY_DURATION));
                    // Required because an activity is started from a service context, which has no
                    // task of its own.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);

                    break;

                // Cancels every notification this app has posted, including the session one;
                // playback itself is not stopped here.
                case ACTION_CROSS:
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();

                    break;
                // Unlike pause and stop, these two branches assume the activity's controller is
                // already set.
                case ACTION_FAST_FORWARD:
                    MyMusicPlayerActivity.mMediaController.getTransportControls().fastForward();
                    break;
                case ACTION_REWIND:
                    MyMusicPlayerActivity.mMediaController.getTransportControls().rewind();
                    break;
            }

        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    public void sss(){
        Toast.makeText(this,"Testt",Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds an action with no PendingIntent, so the button is drawn but tapping it sends nothing;
     * createAction returns this in place of a working action.
     */
    private NotificationCompat.Action createActionButtonChange(int drawable, String title, String intentAction) {
        return new NotificationCompat.Action.Builder(drawable,
                title, null).build();
    }

    /**
     * Single refresh point that playnow, pause, stopMusic, onPrepared and ACTION_PLAY call after a
     * state change.
     */
    private void updateNotification() {
        customStatusBarNotification();
    }



    /**
     * Posts notification id 2 with a custom layout. When isAudioFullyBuffered is true it shows
     * title and author, with the pause button for PLAYING and the play button for PAUSED or NONE;
     * other states keep the layout's defaults. Otherwise it shows a loading title and a spinner.
     * When isPlayAudio is false it also clears isAudioFullyBuffered, so the next call shows the
     * loading layout unless something sets the flag again.
     */
    public void customStatusBarNotification(){

        // Builder and channel share this id, so the notification lands in the channel created
        // below.
        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(false)
                .setChannelId(NOTIFICATION_CHANNEL_ID);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String name = getString(R.string.channel_name);
        String description = getString(R.string.description);
        // Low importance shows the notification without sound.
        int importance = NotificationManager.IMPORTANCE_LOW;

        // Channels exist only from API 26; creating a channel that already exists with the same id
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

            // Set the Notification Channel for the Notification Manager.
            mChannel.setDescription(description);
            mChannel.enableLights(true);

            // Set the Notification Channel color for the Notification LED
            mChannel.setLightColor(Color.RED);

            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
            // Create the channel
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // The layout's ids used below are image, title, text, actionplay, actionpause,
        // progressbar, actionCross and layouft.
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.custom_notification);
        remoteViews.setImageViewResource(R.id.image, R.drawable.ic_logo);
        builder.setContent(remoteViews);


        if(isAudioFullyBuffered) {

            remoteViews.setTextViewText(R.id.title, Preferences.getData(AppController.getContext(), Preferences.KEY_TITLE));
            remoteViews.setTextViewText(R.id.text, Preferences.getData(AppController.getContext(), Preferences.KEY_AUTHOR));
            // Only one of play, pause and spinner is made visible per state.
            if(mPlaybackState.getState() == PlaybackState.STATE_PLAYING){
                remoteViews.setViewVisibility(R.id.actionplay,View.GONE);
                remoteViews.setViewVisibility(R.id.progressbar,View.GONE);
                remoteViews.setViewVisibility(R.id.actionpause,View.VISIBLE);}
            else if(mPlaybackState.getState() == PlaybackState.STATE_PAUSED){
                remoteViews.setViewVisibility(R.id.actionplay,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressbar,View.GONE);
                remoteViews.setViewVisibility(R.id.actionpause,View.GONE);}
            else if(mPlaybackState.getState() == PlaybackState.STATE_NONE){
                remoteViews.setViewVisibility(R.id.actionplay,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressbar,View.GONE);
                remoteViews.setViewVisibility(R.id.actionpause,View.GONE);}

        }
        else {
            remoteViews.setTextViewText(R.id.title, getResources().getString(R.string.Loading));
            remoteViews.setTextViewText(R.id.text, "");
            remoteViews.setViewVisibility(R.id.actionplay,View.GONE);
            remoteViews.setViewVisibility(R.id.progressbar,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.actionpause,View.GONE);
        }


        // Each button starts this service with an action that onStartCommand dispatches. They all
        // use request code 1 and flags 0, but PendingIntents with different actions do not match,
        // so each button keeps its own intent.
        Intent actionCross = new Intent(this, AudioPlayCompactService.class);
        actionCross.setAction("cross");
        PendingIntent pActionCross =  PendingIntent.getService(getApplicationContext(), 1, actionCross, 0);
        remoteViews.setOnClickPendingIntent(R.id.actionCross,pActionCross);

        Intent actionPlay = new Intent(this, AudioPlayCompactService.class);
        actionPlay.setAction(ACTION_PLAY);
        PendingIntent pActionPlay =  PendingIntent.getService(getApplicationContext(), 1, actionPlay, 0);
        remoteViews.setOnClickPendingIntent(R.id.actionplay,pActionPlay);

        Intent actionPause = new Intent(this, AudioPlayCompactService.class);
        // The pause button sends ACTION_PAUSE while isPlayAudio is true; otherwise it sends
        // ACTION_STOP, which stops playback and then opens the player screen.
        if(isPlayAudio){
            actionPause.setAction(ACTION_PAUSE);
        }else {
            isAudioFullyBuffered = false;
            actionPause.setAction(ACTION_STOP);
        }
        PendingIntent pActionPause =  PendingIntent.getService(getApplicationContext(), 1, actionPause, 0);
        remoteViews.setOnClickPendingIntent(R.id.actionpause,pActionPause);


        // Tapping the body or the image goes through ACTION_REDIRECT, which opens
        // MyMusicPlayerActivity with the stored duration extras.
        Intent redirect = new Intent(this, AudioPlayCompactService.class);
        redirect.setAction(AudioPlayCompactService.ACTION_REDIRECT);


        PendingIntent pRedirect =  PendingIntent.getService(getApplicationContext(), 1, redirect, 0);

        remoteViews.setOnClickPendingIntent(R.id.layouft,pRedirect);
        remoteViews.setOnClickPendingIntent(R.id.image,pRedirect);


        Notification notification = builder.build();


        // FLAG_NO_CLEAR keeps the notification through a clear-all; the fixed id 2 means each call
        // replaces the previous notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        mNotificationManager.notify(2, notification);

    }

    /**
     * A variant built with the Notification constructor and contentView and no channel: it blanks
     * the author line while isPlayAudio is true, has no close button, and otherwise sets the same
     * visibility rules and play and pause intents as customStatusBarNotification.
     */
    public void customStatusBarNotification_(){

        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.ic_logo,
                "Blu Radio", when);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.custom_notification);
        remoteViews.setImageViewResource(R.id.image,  R.drawable.ic_logo);
        notification.contentView = remoteViews;


        // Same three-way state choice as in customStatusBarNotification.
        if(isAudioFullyBuffered) {

            remoteViews.setTextViewText(R.id.title, Preferences.getData(AppController.getContext(), Preferences.KEY_TITLE));
            if(isPlayAudio){
                remoteViews.setTextViewText(R.id.text, "" );
            }else{
                remoteViews.setTextViewText(R.id.text, Preferences.getData(AppController.getContext(), Preferences.KEY_AUTHOR));
            }
            if(mPlaybackState.getState() == PlaybackState.STATE_PLAYING){
                remoteViews.setViewVisibility(R.id.actionplay,View.GONE);
                remoteViews.setViewVisibility(R.id.progressbar,View.GONE);
                remoteViews.setViewVisibility(R.id.actionpause,View.VISIBLE);}
            else if(mPlaybackState.getState() == PlaybackState.STATE_PAUSED){
                remoteViews.setViewVisibility(R.id.actionplay,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressbar,View.GONE);
                remoteViews.setViewVisibility(R.id.actionpause,View.GONE);}
            else if(mPlaybackState.getState() == PlaybackState.STATE_NONE){
                remoteViews.setViewVisibility(R.id.actionplay,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressbar,View.GONE);
                remoteViews.setViewVisibility(R.id.actionpause,View.GONE);}

        }
        else {
            remoteViews.setTextViewText(R.id.title, getResources().getString(R.string.Loading));
            remoteViews.setTextViewText(R.id.text, "");
            remoteViews.setViewVisibility(R.id.actionplay,View.GONE);
            remoteViews.setViewVisibility(R.id.progressbar,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.actionpause,View.GONE);
        }




        Intent actionPlay = new Intent(this, AudioPlayCompactService.class);
        actionPlay.setAction(ACTION_PLAY);
        PendingIntent pActionPlay =  PendingIntent.getService(getApplicationContext(), 1, actionPlay, 0);
        remoteViews.setOnClickPendingIntent(R.id.actionplay,pActionPlay);

        Intent actionPause = new Intent(this, AudioPlayCompactService.class);
        // As above, a non-isPlayAudio stream gets ACTION_STOP and the buffered flag is cleared.
        if(isPlayAudio){
            actionPause.setAction(ACTION_PAUSE);
        }else {
            isAudioFullyBuffered = false;
            actionPause.setAction(ACTION_STOP);
        }
        PendingIntent pActionPause =  PendingIntent.getService(getApplicationContext(), 1, actionPause, 0);
        remoteViews.setOnClickPendingIntent(R.id.actionpause,pActionPause);


        Intent redirect = new Intent(this, MyMusicPlayerActivity.class);
        PendingIntent pRedirect =  PendingIntent.getService(getApplicationContext(), 1, redirect, 0);
        remoteViews.setOnClickPendingIntent(R.id.layouft,pRedirect);
        remoteViews.setOnClickPendingIntent(R.id.image,pRedirect);



        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        mNotificationManager.notify(2, notification);


    }


    /**
     * Builds a button whose PendingIntent starts this service with intentAction; when isPlayAudio
     * is false and Preferences.isPlay is true it returns the variant from
     * createActionButtonChange, which has no PendingIntent.
     */
    private NotificationCompat.Action createAction(int drawable, String title, String intentAction) {
        Intent intent = new Intent(this, AudioPlayCompactService.class);
        intent.setAction(intentAction);

        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(drawable, title, pendingIntent).build();

        if (!isPlayAudio && Preferences.isPlay) {
            return createActionButtonChange(drawable, title, intentAction);
        } else {
            return action;
        }

    }

    /**
     * Local binder: getService returns the running instance directly, which works only for clients
     * in the same process.
     */
    public class ServiceBinder extends Binder {
        public AudioPlayCompactService getService() {
            // Return this instance so clients can call public methods
            return AudioPlayCompactService.this;
        }
    }





    /**
     * Called when media's internal buffer gets filled with media data
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Converts the player's 0–100 percentage to milliseconds of the stored duration. Example:
        // 40% of 300000 ms gives 12000000 / 100 = 120000. Multiplying first keeps precision; the
        // int product stays in range for durations up to 21474836 ms.
        this.setBufferPosition(percent * Preferences.getIntData(AudioPlayCompactService.this, Preferences.KEY_DURATION) / 100);
    }

    /**
     * Called when media player is done playing current song
     * */
    @Override
    public void onCompletion(MediaPlayer arg0) {

        // Going back to STATE_NONE makes the next onPlayFromUri reset and prepare again; playnow's
        // STATE_NONE branch reloads the stored URL.
        mPlaybackState = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f).build();
        // The session is told about NONE at once, so controllers see the track as finished.
        mMediaSession.setPlaybackState(mPlaybackState);

        // reset returns the player to idle, so a data source must be set again; onPlayFromUri's
        // NONE branch does that.
        mMediaPlayer.reset();
        MyMusicPlayerActivity.defaultProgressBar();

        // Clearing isPlayAudio and isPlay means the next play reloads instead of resuming.
        isPlayAudio = false;
        isMediaCompleted = true;

        Preferences.isPlay = false;
        SessionManager  sessionManager = new SessionManager();

        ArrayList<LastPlayModal> lastPlayModals;

        // A null list from the session store is treated as empty, and nothing is written back in
        // that case.
        lastPlayModals = sessionManager.getLatPlayed(AppController.getContext());
        if (lastPlayModals==null){
            lastPlayModals = new ArrayList<>();
        }
        if (lastPlayModals!=null && lastPlayModals.size()>0) {
            // Backwards, so a removal skips no entry; the list is then kept, so a finished episode
            // starts again from its beginning.
            for (int i=lastPlayModals.size()-1;i>=0;i--){
                System.out.println("Complete Durationn:"+lastPlayModals.get(i).getLastPosition());
                if (lastPlayModals.get(i).getId().equals(Preferences.getData(AppController.getContext(),Preferences.KEY_IDD))){
                    lastPlayModals.remove(i);
                }
            }
            // The list without this episode is saved, so onPrepared no longer finds a resume
            // position for it.
            sessionManager.setLastPlay(AppController.getContext(), lastPlayModals);
        }

            // Called regardless of isCompletedAPiCalled, so a listener already told at 90% gets
            // the same episode id again here.
            if (mCompleteEpisode != null) {
                mCompleteEpisode.getCompleteEpisode(Preferences.getData(this, Preferences.KEY_IDD));
            }

    }


    /**
     * Session callbacks map straight onto the service's playnow, pause and stopMusic and onto
     * 30-second seeks.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            // The query string is not read; the Uri comes from the extras. Zeroing the stored
            // duration makes convertDurationToSecond report 0% and buffering report 0 until
            // onPrepared stores the real duration.
            Uri path = (Uri) extras.getParcelable(PARAM_TRACK_URI);
            Preferences.setIntData(AudioPlayCompactService.this,0,Preferences.KEY_DURATION);
            onPlayFromUri(path,null);
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            int action = event.getAction();
            int keyCode = event.getKeyCode();
            int repeatCount = event.getRepeatCount();

            // Only the first key-down of a press is handled, so a held key or its key-up does not
            // toggle a second time; the event still goes to the superclass afterwards.
            if (repeatCount == 0 && action == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        Preferences.isPlay = true;
                        playnow();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        Preferences.isPlay = false;
                        pause();
                        break;
                    // Playing with isPlayAudio pauses; playing without it stops the player and
                    // records that in isStopFromPlayer. When not playing, a stop recorded that way
                    // leads to a reload of the stored URL, since a stopped player cannot simply
                    // start; otherwise playnow runs.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){

                            Preferences.isPlay = false;
                            if(MyMusicPlayerActivity.isPlayAudio){
                                isStopFromPlayer = false;
                                pause();
                            }else {
                                isStopFromPlayer = true;
                                isAudioFullyBuffered = true;
                                stopMusic();
                            }
                        }else{
                            Preferences.isPlay = true;
                            if(!isStopFromPlayer) {
                                playnow();
                            }else {
                                isAudioFullyBuffered = false;
                                isStopFromPlayer = false;
                                MyMusicPlayerActivity.letsPlay(Preferences.getData(AppController.getContext(),Preferences.KEY_URL));
                            }
                        }

                        break;
                }
            }
            return super.onMediaButtonEvent(mediaButtonEvent);

        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            // Both branches reset the player and prepare asynchronously; onPrepared later starts
            // playback. With isAudioDownloaded the given Uri is used, otherwise the stored URL, so
            // uri is ignored for streams.
            Log.d(AppController.TAG, "onPlayFromUri: "+mPlaybackState.getState());
            isCompletedAPiCalled = false;
            try {

                switch (mPlaybackState.getState()) {

                    case PlaybackState.STATE_NONE: {

                        // reset is needed before setDataSource because a player can take a source
                        // only in the idle state.
                        mMediaPlayer.reset();
                        Log.d(AppController.TAG, "onPlayFromUri: "+uri);
                        if (MyMusicPlayerActivity.isAudioDownloaded){
                            mMediaPlayer.setDataSource(AudioPlayCompactService.this, uri);
                        }else {
                            mMediaPlayer.setDataSource(Preferences.getData(AudioPlayCompactService.this,Preferences.KEY_URL));
                        }

                        mMediaPlayer.prepareAsync();
                        // The in-progress listener is told as soon as preparation starts, before
                        // onPrepared has run.
                        mInProgressEpisode.getInProgressEpisode();

                        // Clearing isPlay makes onPrepared start playback at the resume point.
                        Preferences.isPlay = false;
                        // In this branch the new PAUSED state is kept locally but not pushed to
                        // the session; the session next sees a state when onPrepared pushes
                        // PLAYING.
                        mPlaybackState = new PlaybackStateCompat.Builder()
                                .setState(PlaybackState.STATE_PAUSED, 0, 1)
                                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                                .build();

                        Log.d(AppController.TAG, "onPlayFromUri: "+MyMusicPlayerActivity.isPlayAudio);


                        // The title depends on isPlayAudio: title alone when true, else title and
                        // author joined by " : ", for example "T" and "A" give "T : A".
                        if(MyMusicPlayerActivity.isPlayAudio){
                            mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadata.METADATA_KEY_TITLE, Preferences.getData(AppController.getContext(),Preferences.KEY_TITLE))
                                    .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
                                    .build());
                        }else {
                            mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadata.METADATA_KEY_TITLE, Preferences.getData(AppController.getContext(),Preferences.KEY_TITLE)+" : "+Preferences.getData(AppController.getContext(),Preferences.KEY_AUTHOR))
                                    .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
                                    .build());
                        }

                        break;
                    }
                    case PlaybackState.STATE_PAUSED:
                    // Paused and playing take the same path: the current source is dropped and the
                    // new one prepared.
                    case PlaybackState.STATE_PLAYING: {

                        mMediaPlayer.reset();
                        // Each exception caught below is rethrown, so it reaches the outer catch,
                        // which resets the state to NONE.
                        try {
                            if (MyMusicPlayerActivity.isAudioDownloaded){
                                mMediaPlayer.setDataSource(AudioPlayCompactService.this, uri);
                            }else {
                                mMediaPlayer.setDataSource(Preferences.getData(AudioPlayCompactService.this,Preferences.KEY_URL));
                            }

                            mMediaPlayer.prepareAsync();


                        } catch (IllegalArgumentException e) {
                            throw e;
                        } catch (SecurityException e) {
                            throw e;
                        } catch (IllegalStateException e) {
                            throw e;
                        } catch (IOException e) {
                            throw e;
                        }
                        mPlaybackState = new PlaybackStateCompat.Builder()
                                .setState(PlaybackState.STATE_PAUSED, 0, 1)
                                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                                .build();

                        // Unlike the NONE branch, this branch pushes the PAUSED state to the
                        // session straight away.
                        mMediaSession.setPlaybackState(mPlaybackState);

                        // Here the non-isPlayAudio title is the author alone, and the artwork uses
                        // the logo drawable instead of ic_logo.
                        if(MyMusicPlayerActivity.isPlayAudio){
                            mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadata.METADATA_KEY_TITLE, Preferences.getData(AppController.getContext(),Preferences.KEY_TITLE))
                                    .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                                    .build());
                        }else {
                            mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadata.METADATA_KEY_TITLE, Preferences.getData(AppController.getContext(),Preferences.KEY_AUTHOR))
                                    .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                                    .build());
                        }

                        break;
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                mPlaybackState = new PlaybackStateCompat.Builder().setState(PlaybackState.STATE_NONE, 0, 1).build();
                mMediaSession.setPlaybackState(mPlaybackState);
            }
        }

        @Override
        public void onPlay() {
            playnow();
        }

        @Override
        public void onPause() {
                       pause();
        }

        @Override
        public void onStop() {
            stopMusic();
         }

        @Override
        public void onRewind() {
            // Only acts while PLAYING, and clamps at the start. Example: at 45000 ms it seeks to
            // 15000; at 20000 ms, 20000 − 30000 is negative, so it seeks to 0.
            if (mPlaybackState.getState() == PlaybackState.STATE_PLAYING){

                int currentPosition = mMediaPlayer.getCurrentPosition();

                // 30 seconds
                int seekBackwardTime = 30 * 1000;
                // check if we can go back at least 30 seconds
                if(currentPosition - seekBackwardTime >= 0){

                    // rewind song
                    mMediaPlayer.seekTo(currentPosition - seekBackwardTime);
                }else{

                    // backward to starting position
                    mMediaPlayer.seekTo(0);
                }
            }
        }

        @Override
        public void onFastForward() {

            // Only acts while PLAYING, and clamps at the end. Example: duration 100000 and
            // position 80000 give 110000, which is past the end, so it seeks to 100000.
            if (mPlaybackState.getState() == PlaybackState.STATE_PLAYING){
                int currentPosition = mMediaPlayer.getCurrentPosition();

                // 30 seconds
                int seekForwardTime = 30 * 1000;
                if(currentPosition + seekForwardTime <= mMediaPlayer.getDuration()){

                    // forward song
                    mMediaPlayer.seekTo(currentPosition + seekForwardTime);
                }else{

                    // forward to end position
                    mMediaPlayer.seekTo(mMediaPlayer.getDuration());
                }
            }
        }


    };

    /**
     * PAUSED resumes the prepared player and moves to PLAYING. NONE has nothing prepared, so it
     * marks the stream unbuffered (the notification shows loading) and reloads the stored URL
     * through letsPlay. PLAYING and any other state change nothing.
     */
    public void playnow(){

        isCompletedAPiCalled = false;
        Log.d(AppController.TAG, "playnow: "+mPlaybackState.getState());

        switch (mPlaybackState.getState()){
            case PlaybackState.STATE_PAUSED: {
                Preferences.isPlay = true;
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                    MyMusicPlayerActivity.isAudioFullyBuffered = true;
                    // Only a non-zero stored speed is applied.
                    if (Preferences.getFloatData(this,Preferences.KEY_PLAYBACK_SPEED) != 0) {
                        setPlayBackSpeed(Preferences.getFloatData(AudioPlayCompactService.this, Preferences.KEY_PLAYBACK_SPEED));
                    }
                }

                Log.e("SHUBHAM", "ELSEYY");
                MyMusicPlayerActivity.hideProgressBar();
                Log.e("SHUBHAM", "showPauseButton3");
                MyMusicPlayerActivity.showPauseButton();

                Preferences.isPlay = true;
                mPlaybackState = new PlaybackStateCompat.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build();
                mMediaSession.setPlaybackState(mPlaybackState);

                // The notification is redrawn after the state is already PLAYING, so it shows the
                // pause button.
                updateNotification();

            }
            break;
            case PlaybackState.STATE_NONE:{
                Preferences.isPlay = true;
                if (mMediaPlayer != null) {
                    MyMusicPlayerActivity.isAudioFullyBuffered = false;
                    MyMusicPlayerActivity.letsPlay(Preferences.getData(this,Preferences.KEY_URL));
                }

                Log.e("SHUBHAM", "IFELSEE");
                updateNotification();

            }
        }



    }
    /**
     * Only acts while PLAYING: tells the listener first, then pauses the player, moves to PAUSED
     * and redraws the notification.
     */
    public void pause(){

        if (mPlaybackState.getState() == PlaybackState.STATE_PLAYING){

            if(mCompleteEpisode != null){
                mCompleteEpisode.getPauseEpisode();
            }


            MyMusicPlayerActivity.isPlayBackManage = true;
            // A failure from the player is ignored, and the state still becomes PAUSED.
            try {
                mMediaPlayer.pause();
                Log.e("SHUBHAM","PAUED");
                MyMusicPlayerActivity.hideProgressBar();
            }catch (Exception e){

            }

            mPlaybackState = new PlaybackStateCompat.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1).build();
            mMediaSession.setPlaybackState(mPlaybackState);
            updateNotification();

        }

    }

    /**
     * After stop the player must be prepared again before it can start, so the state moves to NONE
     * and the next playnow reloads instead of resuming.
     */
    public void stopMusic(){
        try {
            mMediaPlayer.stop();
            // The timeline and labels are reset in the same try block, so if stop throws they keep
            // their old values.
            MyMusicPlayerActivity.track_timeline.setProgress(0);
            MyMusicPlayerActivity.trackProgress.setText("00:00:00");
            MyMusicPlayerActivity.trackDuration.setText("00:00:00");
        }catch (Exception e){

        }

        mPlaybackState = new PlaybackStateCompat.Builder().setState(PlaybackState.STATE_NONE, 0, 1).build();
        mMediaSession.setPlaybackState(mPlaybackState);
        // Setting the buffered flag makes the notification show the title and, for NONE, the play
        // button rather than the loading layout.
        isAudioFullyBuffered = true;
        updateNotification();
    }

    /**
     * Controllers connect to the session through this token.
     */
    public MediaSessionCompat.Token getMediaSessionToken() {
        return mMediaSession.getSessionToken();
    }

    /**
     * Only user drags seek. Progress is in seconds, because the timeline maximum is duration/1000,
     * so 75 becomes 75000 ms.
     */
    public void onProgressChangeSeekBar(Boolean fromUser,int progress){

        if(mMediaPlayer!=null) {
            if (fromUser) {
                if(mMediaPlayer != null){
                    if(fromUser){
                        Log.e("SHUBHAM","onProgressChangeSeekBar");
                        try {
                            mMediaPlayer.seekTo(progress * 1000);
                        }catch (Exception e){

                        }
                    }
                }
            }
        }
    }


    /**
     * Called when media player is ready to play
     */
    @Override
    public void onPrepared(MediaPlayer player) {

        Log.e("SHUBHAM", "Onprepare");

        // Records the episode now prepared as the last played id.
        Preferences.setData(AppController.getContext(), Preferences.getData(AppController.getContext(), Preferences.KEY_IDD), Preferences.KEY_LAST_IDD);


        // Preferences.isPlay false means a fresh load: playback starts, seeks to the saved last
        // position for this episode and plays on, and the state becomes PLAYING. Both branches
        // store the duration under KEY_DURATION.
        if(!Preferences.isPlay ){
            Log.e("SHUBHAM", "DeisPlayyy");
            MyMusicPlayerActivity.hideProgressBar();
            mMediaPlayer.start();
            isAudioFullyBuffered = true;

            // The duration is stored for the tick, onBufferingUpdate and the percentage check, and
            // the timeline maximum is set in seconds to match the tick's progress.
            Preferences.setIntData(AudioPlayCompactService.this, mMediaPlayer.getDuration(), Preferences.KEY_DURATION);
            MyMusicPlayerActivity.track_timeline.setMax(mMediaPlayer.getDuration()/1000);
            MyMusicPlayerActivity.trackDuration.setText(milliSecondsToTimer(mMediaPlayer.getDuration()));
            // Each successful prepare posts the tick; onDestroy is the only place in this service
            // that removes it.
            MyMusicPlayerActivity.myHandler.postDelayed(UpdateSongTime, 1000);



            SessionManager sessionManager = new SessionManager();
            ArrayList<LastPlayModal> lastPlayModals;

            lastPlayModals = sessionManager.getLatPlayed(AppController.getContext());
            if (lastPlayModals==null){
                lastPlayModals = new ArrayList<>();
            }
            // Every entry is checked, and each match seeks, so with duplicate ids the last match
            // sets the position. Example: a stored last position of 125000 seeks to 2:05 right
            // after start.
            if (lastPlayModals!=null && lastPlayModals.size()>0) {
                for (int i=0;i<lastPlayModals.size();i++){
                    System.out.println("Check Durationn:"+lastPlayModals.get(i).getLastPosition());
                    if (lastPlayModals.get(i).getId().equals(Preferences.getData(AppController.getContext(),Preferences.KEY_IDD))){
                        long position = lastPlayModals.get(i).getLastPosition();
                        mMediaPlayer.seekTo((int) position);
                    }
                }

            }

            // With isPlay true, a rebuffer that ends later shows the pause button.
            Preferences.isPlay = true;
            MyMusicPlayerActivity.showPauseButton();
            mPlaybackState = new PlaybackStateCompat.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build();

        }else{
            mMediaPlayer.start();
            isAudioFullyBuffered = true;
            Preferences.setIntData(AudioPlayCompactService.this, mMediaPlayer.getDuration(), Preferences.KEY_DURATION);
            MyMusicPlayerActivity.trackDuration.setText(milliSecondsToTimer(mMediaPlayer.getDuration()));
            MyMusicPlayerActivity.track_timeline.setMax(mMediaPlayer.getDuration()/1000);
            MyMusicPlayerActivity.myHandler.postDelayed(UpdateSongTime, 1000);
            MyMusicPlayerActivity.hideProgressBar();
            Log.e("SHUBHAM","showPauseButton1");
            MyMusicPlayerActivity.showPauseButton();
            Preferences.isPlay = true;
            mPlaybackState = new PlaybackStateCompat.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build();
        }
        // Both branches end in PLAYING, which is pushed to the session once here before the
        // notification is redrawn.
        mMediaSession.setPlaybackState(mPlaybackState);


        updateNotification();

    }

    /**
     * Holds one listener; a new call replaces the old one.
     */
    public void setCallbacks(CompleteEpisode callbacks) {
        this.mCompleteEpisode = callbacks;
    }

    /**
     * Holds one listener, which onPlayFromUri calls when preparation starts.
     */
    public void setCallbacksForInProgress(InProgressEpisode callbacks) {
        this.mInProgressEpisode = callbacks;
    }

    /**
     * Formats as hh:mm:ss with no upper bound on hours. Example: 3725000 ms is 1 h, 62 − 60 = 2
     * min, 3725 − 3720 = 5 s, so "01:02:05". A negative input gives "00:00:00".
     */
    public  static String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";

        if (milliseconds < 0) {
            // return default string
            finalTimerString = "00:00:00";
        }else{

            finalTimerString = "" + String.format("%02d:%02d:%02d",

                    TimeUnit.MILLISECONDS.toHours(milliseconds),
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),

                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))

            );
        }
        // return timer string
        return finalTimerString;
    }

    /**
     * Same formatting as milliSecondsToTimer, with the input logged.
     */
    public  static String milliSecondsFinal(long milliseconds){
        String finalTimerString = "";

        if (milliseconds < 0) {
            // return default string
            finalTimerString = "00:00:00";
        }else{

            Log.e("SHUBHAM","DeisPlayyy---milliseconds---"+milliseconds);

            finalTimerString = "" + String.format("%02d:%02d:%02d",

                    TimeUnit.MILLISECONDS.toHours(milliseconds),
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),

                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))

            );
        }
        // return timer string
        return finalTimerString;
    }

    /**
     * Returns a whole-number percentage as text. Example: 54000 of 60000 gives 5400000 / 60000 =
     * 90, so "90.0%". The product currentDuration × 100 is int arithmetic before the long
     * division. With duration 0 it returns "0.0%" and leaves the panel unchanged.
     */
    public String convertDurationToSecond(long duration,int currentDuration) {
        String hms = "";
        double perc = 0;

        //Percentage Logic
        if( duration!=0 ) {   // denominator should not be zero.
            perc = currentDuration * 100 / duration;
            // Reports completion once per load at 90%, well before onCompletion.
            if(perc>=90 && !isCompletedAPiCalled){
                isCompletedAPiCalled = true;
                mCompleteEpisode.getCompleteEpisode(Preferences.getData(AudioPlayCompactService.this, Preferences.KEY_IDD));
            }

            // The voice-comment panel shows at 90% or more only while the stored KEY_TAG_USER
            // value is empty and the popup has not been closed; in every other case it is hidden.
            if(perc>=90 && Preferences.getData(AudioPlayCompactService.this,Preferences.KEY_TAG_USER).equals("") && !MyMusicPlayerActivity.isClosePopup){
                if(MyMusicPlayerActivity.llVoiceComment.getVisibility()!=View.VISIBLE)
                    MyMusicPlayerActivity.llVoiceComment.setVisibility(View.VISIBLE);
            }else{
                MyMusicPlayerActivity.llVoiceComment.setVisibility(View.GONE);
            }
        } else {
            perc = 0;
        }
        hms = perc + "%";

        return hms;
    }

    /**
     * Hours appear only when non-zero, and minutes are zero-padded only when zero. Returns null if formatting
     * throws.
     */
    public String convertDuration(long duration) {
        String hms = null;

        try{

            // Example: 3725000 ms gives hours 1, minutes 2 and seconds 5, so "1:2:05"; 65000 gives
            // "1:05"; 600000 gives minutes 10 and seconds "0" padded to "00", so "10:00". Seconds
            // stay below 60, so the two-character cut keeps both digits.
            long hours = (duration) / (1000 * 60 * 60);
            long Hour = hours;
            long minutes = ((duration) - (1000 * 60 * 60 * Hour)) / (1000 * 60);
            String Minutes = String.valueOf(minutes);

            if (Minutes.equals("0"))
                Minutes = "00";

            long seconds = ((duration - (1000 * 60 * 60 * Hour)) - (1000 * 60 * minutes)) / 1000;
            String Seconds = String.valueOf(seconds);

            if (Seconds.length() >= 2) {
                Seconds = Seconds.substring(0, 2);
            } else {
                Seconds = "0" + Seconds;
            }
            hms = Hour > 0 ? Hour + ":" + Minutes + ":" + Seconds : Minutes + ":" + Seconds;

        }catch (Exception e){
            e.printStackTrace();
        }

        return hms;
    }

    @Override
    public void onDestroy() {
        // Teardown runs only when the player exists: player and session are released, the
        // notifications are removed, and the tick is unposted so it stops reading the player.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();

            mMediaSession.release();
            mMediaNotificationManager.stopNotification();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            if(MyMusicPlayerActivity.myHandler != null){
                MyMusicPlayerActivity.myHandler.removeCallbacks(UpdateSongTime);
            }

        }


        super.onDestroy();
    }

    /**
     * Speed changes need API 23; on older devices and with no player this does nothing. A failure
     * shows a toast and the speed stays as it was.
     */
    public void setPlayBackSpeed(float speed) {
        if(mMediaPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
                }catch (Exception e){
                    Toast.makeText(AudioPlayCompactService.this,"Something went wrong, Please try again later",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the service when the user removes the app's task; onDestroy does the teardown.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();

        super.onTaskRemoved(rootIntent);
    }


}
