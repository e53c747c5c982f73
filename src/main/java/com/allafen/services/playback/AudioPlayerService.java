/*
 * Runs episode playback as a media browser service. Media session callbacks, notification intents,
 * media-button key events and noisy-audio broadcasts all lead into the synchronized control
 * methods here. Starting an episode goes from playUri or resume through playEpisodeAt, which picks
 * the episode and start position, into prepare, which builds a new EpisodePlayer, swaps it into
 * the field and the session, and then the caller plays or pauses. On creation the last stored
 * episode is only soft-prepared, so the first resume must do the full prepare. Stopping pauses,
 * runs the completion check against listen history, releases the player and drops foreground
 * state.
 */
package com.allafen.services.playback;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import com.allafen.model.local.LastPlayModel;
import com.allafen.model.remote.EpisodeModel;
import com.allafen.services.playback.util.PlayerError;
import com.allafen.util.SessionManagerKt;
import com.allafen.util.data.ListenHistoryHelper;
import com.allafen.util.data.SettingsHelper;
import com.allafen.viewmodel.PlayerServiceViewModel;

import java.util.List;

import kotlin.Pair;

import unnamed.AppLifecycle;
import unnamed.EpisodePlayer;
import unnamed.MediaUris;
import unnamed.IdlePlayer;
import com.allafen.util.Logger;
import unnamed.MediaMetadataUtils;
import unnamed.MediaServiceBase;
import unnamed.MediaSessionHelper;
import unnamed.NotificationHelper;
import unnamed.PlaybackCallbacks;
import unnamed.PlaybackControls;
import unnamed.PlayerWrapper;
import unnamed.TimeFormatter;

public class AudioPlayerService extends MediaServiceBase implements
        PlaybackControls,
        PlayerWrapper.EndListener,
        EpisodePlayer.ErrorListener {
    /**
     * Maps each runnable's hash code to the runnable; the handler looks entries up by
     * Message.what, and nothing here removes an entry after it runs or is cancelled.
     */
    public static final SparseArray<Runnable> runnables;

    public NotificationHelper notificationHelper;

    public PlayerServiceViewModel viewModel;
    public EpisodePlayer player;

    public MediaSessionHelper mediaSessionHelper;
    /**
     * Static and created in onCreate on the main looper; postRunnableDelayed and cancelRunnable
     * need it set first, and each new service instance replaces it.
     */
    public static Handler handler;
    /**
     * True once the current episode has been reported completed; prepare resets it from the
     * metadata, and runCompletionCheck sets it so the report happens at most once per prepared
     * episode.
     */
    public boolean completed = false;


    @Override
    public synchronized void onSeekPosition(long position) {
        // No-op
    }

    @Override
    public void onLoadChildren(String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Browsing of the media tree is handed to the view model.
        viewModel.onLoadChildren(this, parentId, result);
    }

    @Override
    public synchronized void skipForward() {
        Logger.debug("skipForward");

        if(player == null) return;

        long skipMs = SettingsHelper.INSTANCE.getForwardIntervalMs();
        long duration = player.getDuration();
        long progress = player.getPlayer().getPosition();

        // Clamped to the duration: at position 50000 with a 30000 interval and a duration of
        // 60000, the target is min(80000, 60000) = 60000.
        long fowardTo = Math.min(progress + skipMs, duration);
        // The session seek position is set to the same target the player seeks to, so the reported
        // position matches.
        mediaSessionHelper.setSeekPosition(fowardTo);
        player.getPlayer().seekTo(fowardTo);
    }

    @Override
    public synchronized void skipBackward() {
        Logger.debug("skipBackward");

        if(player == null) return;

        long backSkipMs = SettingsHelper.INSTANCE.getRewindIntervalMs();
        long progress = player.getPlayer().getPosition();

        // Clamped at zero: position 10000 with a 15000 rewind gives max(0, -5000) = 0.
        long backSkipTo = Math.max(0, progress - backSkipMs);
        mediaSessionHelper.setSeekPosition(backSkipTo);
        player.getPlayer().seekTo(backSkipTo);
    }

    /**
     * Static forwarding used by the receivers' onReceive so the handling runs on this service
     * instance.
     */
    public static void dispatchDownloadBroadcast(AudioPlayerService service, Intent intent) {
        service.handleDownloadBroadcast(intent);
    }

    public static void dispatchHeadsetBroadcast(AudioPlayerService service, Intent intent) {
        service.handleHeadsetBroadcast(intent);
    }

    static {
        runnables = new SparseArray<>();
    }

    public static SparseArray getRunnables() {
        return AudioPlayerService.runnables;
    }

    /**
     * Stores the runnable under its hash code and drops any pending message with that code, so a
     * repeated post reschedules instead of queuing twice. It then sends an empty message whose
     * what is the code; the handler from onCreate resolves it back and runs it.
     */
    public static void postRunnableDelayed(long delayMillis, Runnable runnable) {
        runnables.append(runnable.hashCode(), runnable);
        cancelRunnable(runnable);
        Message msg = handler.obtainMessage(runnable.hashCode());

        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Reads the current player's metadata, so the player must be non-null; both callers check that
     * first.
     */
    public final void logPlayerState(String message) {
        Logger.debug(message + ":"
                + "\nid: " + MediaMetadataUtils.getEpisodeId(player.getMetadata())
                + "\ntitle: " + MediaMetadataUtils.getTitle(player.getMetadata())
        );
    }

    /**
     * Removes only queued messages; the runnable stays in the map.
     */
    public static void cancelRunnable(Runnable runnable) {
        handler.removeMessages(runnable.hashCode());
    }

    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioPlayerService.dispatchDownloadBroadcast(AudioPlayerService.this, intent);
        }
    };

    public final void handleDownloadBroadcast(Intent intent) {
        Logger.debug("handleDownloadServiceBroadcast");

        String action = intent.getAction();

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            if (player == null) {
                return;
            }

            // The finished download id goes to the player wrapper; it is -1 when the extra is
            // missing.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            player.getPlayer().onDownloadComplete(downloadId);
        }
    }

    public final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips a sticky broadcast replayed at registration, so only fresh events reach the
            // handler.
            if (isInitialStickyBroadcast()) {
                return;
            }

            AudioPlayerService.dispatchHeadsetBroadcast(AudioPlayerService.this, intent);
        }
    };


    public final void handleHeadsetBroadcast(Intent intent) {
        Logger.debug("handleHeadsetBroadcast");

        String action = intent.getAction();
        Logger.debug("Action: %s", action);
        switch (action) {
            case Intent.ACTION_HEADSET_PLUG: {
                /*
                  Headset state: 1 = plugged, 0 = unplugged
                  */
                int headset = intent.getIntExtra("state", -1);
                // A missing extra yields -1, which does not pause; only an explicit 0 does.
                if (headset == 0) {
                    pause();
                    Logger.debug("Headset unplugged");
                }
                break;
            }
            // Audio becoming noisy, such as output leaving headphones, pauses without further
            // checks.
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                pause();
        }
    }

    /**
     * True while the player was built by softPrepare without a source; resume then runs a full
     * prepare before playing.
     */
    public boolean softPrepared = false;

    /**
     * Records that startService was already issued, so startService runs once per foreground
     * period and stopSelf only runs after it did.
     */
    public boolean foregroundStarted = false;

    /**
     * Guards unregisterReceiver in onDestroy, which throws for a receiver that was never
     * registered.
     */
    public boolean receiversRegistered = false;

    /**
     * Source 0 picks the next episode from the main feed and 1 from the playing group; a -1 passed
     * to the setter is ignored.
     */
    public int playbackSource = 0;

    /**
     * Keeps the stored episode from being soft-prepared more than once per service instance.
     */
    public boolean initialEpisodeLoaded = false;

    @Override
    public void onCreate() {
        Logger.debug("onCreate");

        super.onCreate();

        // A failure anywhere in setup is logged and shown as a toast; setup stops at the failing
        // step, but onCreate continues below.
        try {
            initViewModel();
            // Runs posted runnables on the main thread under the service lock, so they never
            // interleave with the synchronized controls.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    synchronized (AudioPlayerService.this) {
                        Runnable runnable = (Runnable) runnables.get(msg.what);
                        runnable.run();
                    }
                }
            };

            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            receiversRegistered = true;

            mediaSessionHelper = new MediaSessionHelper(this, "com.allafen", this);

            // A notification failure is contained here so the session token is still published
            // below.
            try {
                notificationHelper = new NotificationHelper(this, mediaSessionHelper.getSessionToken());
            } catch (Exception e) {
                Logger.error(e);
            }

            // Restores the playback source that setPlaybackSource saved in an earlier run.
            setPlaybackSource(SessionManagerKt.getPlaybackSource());
            setSessionToken(mediaSessionHelper.getSessionToken());
        } catch (Exception exp) {
            Logger.error(exp);

            Toast.makeText(getApplicationContext(),
                    "Unable to Connect to Audio server. Please Try again", Toast.LENGTH_LONG).show();
        }

        // The session gets an IdlePlayer first, so it has a player before any episode is prepared;
        // resume treats it like having no player.
        mediaSessionHelper.setPlayer(new IdlePlayer(this));

        // -1 means no stored episode. A stored one is only soft-prepared: the session shows it at
        // its saved position, but nothing plays until resume.
        long episodeId = SessionManagerKt.getPlayingEpisodeId();
        if(episodeId != -1 && !initialEpisodeLoaded) {
            EpisodeModel episode = SessionManagerKt.findEpisode(episodeId);

            if(episode != null) {
                MediaMetadataCompat metadata = MediaMetadataUtils.toMetadata(episode);
                softPrepare(metadata);
                initialEpisodeLoaded = true;
            } else {
                Logger.warning("service init failed to load episode from stored id %s", episodeId);
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("onStartCommand");

        // A null intent returns early; START_NOT_STICKY on both paths asks the system not to
        // recreate the service after it is killed.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }

        // Lets the media session decode media-button intents into its callbacks before the
        // service's own handling below.
        MediaButtonReceiver.handleIntent(mediaSessionHelper.getMediaSession(), intent);

        String action = intent.getAction();
        Logger.debug(action);
        // Intents without an action are treated as key events; any action goes to the notification
        // handler.
        if (action == null) {
            handleKeyEvent(intent);
        } else {
            handleNotificationIntent(intent);
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task stops the service.
        stopSelf();
    }

    public final void handleKeyEvent(Intent intent) {
        Logger.debug("handleKeyEvent");

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent != null) {
            int keyCode = keyEvent.getKeyCode();
            // Only play/pause is acted on here; other key codes are ignored by this method.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                togglePlayback();
            }
        }
    }

    public final void handleNotificationIntent(Intent intent) {
        Logger.debug("handleNotificationIntent");

        // Reads the EpisodeUri extra and, when present, EXTRA_EPISODE_ID.
        Uri uri = intent.getParcelableExtra("EpisodeUri");
        long id = -1;
        if (intent.hasExtra("EXTRA_EPISODE_ID")) {
            id = intent.getLongExtra("EXTRA_EPISODE_ID", -1);
        }


        Logger.debug("Episode Uri from notification intent %s", uri);

        String action = intent.getAction();

        // Only the PLAY_EPISODE action is acted on. A given URI is played after the notification
        // is dismissed. With neither URI nor id, the stored playing episode is rebuilt into a URI
        // and played. An id without a URI plays nothing.
        switch (action) {
            case "com.allafen.intent.PLAY_EPISODE": {
                if (uri != null) {
                    notificationHelper.dismissNotification();
                    playUri(uri, null);
                } else if (id == -1) {
                    uri = MediaUris.forEpisode(SessionManagerKt.getPlayingEpisodeId());
                    playUri(uri, null);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy");

        // Teardown order: session, notification helper, every posted notification, the player,
        // then the receivers, before the base class.
        mediaSessionHelper.release();
        if (notificationHelper != null) {
            notificationHelper.release();
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        if (player != null) {
            player.release();
            player = null;
        }

        if (receiversRegistered) {
            unregisterReceiver(downloadReceiver);
            unregisterReceiver(headsetReceiver);
            receiversRegistered = false;
        }

        super.onDestroy();
    }

    public void startForegroundService(int notificationId, Notification notification) {
        Logger.debug("startForeground2");

        // startForeground runs on every call with the given notification; startService runs only
        // the first time, which keeps the service started after clients unbind.
        startForeground(notificationId, notification);
        if (!foregroundStarted) {
            startService(new Intent(getApplicationContext(), getClass()));
            foregroundStarted = true;
        }
    }

    public void stopForegroundService(boolean removeNotification) {
        Logger.debug("stopForeground2");

        // The flag decides whether the notification is detached or removed, but the service stops
        // itself only when the notification is removed after a foreground start.
        stopForeground(removeNotification);
        if (foregroundStarted && removeNotification) {
            foregroundStarted = false;
            stopSelf();
        }
    }

    public final void setPlaybackSource(int playbackSource) {
        Logger.debug("setPlaybackSource");

        // -1 leaves the current source untouched, so callers can pass an unknown source through.
        if (playbackSource != -1) {
            this.playbackSource = playbackSource;
            SessionManagerKt.setPlaybackSource(playbackSource);
        }
    }

    @Override
    public MediaServiceBase.BrowserRoot onGetRoot(String clientPackageName,
                                                  int clientUid,
                                                  Bundle extras) {

        return viewModel.onGetRoot(this, clientPackageName, clientUid, extras);
    }

    /**
     * Acts only when the pair's flag is true, then broadcasts the episode id from its second
     * value.
     */
    private void handleEpisodeCompleted(Pair<Boolean, Long> data) {
        if (data == null) {
            return;
        }

        if (!data.getFirst()) {
            return;
        }

        sendEpisodeCompletedBroadcast(data.getSecond());
    }

    private void handleEpisodeRefresh(Pair<Boolean, Long> data) {
        if (data == null) {
            return;
        }

        if (!data.getFirst()) {
            return;
        }

        long episodePlayerIdToRefresh = data.getSecond();

        // Sends a feeds refresh first, then a refresh for the one episode id.
        sendRefreshFeedsBroadcast();
        sendRefreshEpisodeBroadcast(episodePlayerIdToRefresh);
    }

    public final void initViewModel() {
        viewModel = PlayerServiceViewModel.create(getApplication());

        // Observers registered with observeForever get every update whatever the lifecycle state.
        viewModel.getCompletedEpisodeLive().observeForever(data -> handleEpisodeCompleted(data));
        viewModel.getSyncResultLive().observeForever(data -> handleEpisodeRefresh(data));
    }

    @Override
    public synchronized void playUri(Uri episodeUri, Bundle extras) {
        Logger.debug("playUri");

        // Defaults: main feed source, no group, normal start.
        int newPlaybackSource = 0;
        long groupId = -1;
        boolean coldResume = false;
        boolean pauseAfterPrepare = false;

        if (extras != null) {
            groupId = extras.getLong("EXTRA_GROUP_ID", -1);
            coldResume = extras.getBoolean("cold_resume", false);
            pauseAfterPrepare = extras.getBoolean("pause_after_prepare", false);
        }

		/*
        Episode is already prepared but unloaded from a cold start, playback source unknown.
		 */
        if (softPrepared && coldResume) {
            // -1 makes playEpisodeAt fall back to the current playbackSource, unless a group id
            // below sets 1.
            newPlaybackSource = -1;
        }

        // The last path segment must be the numeric episode id; for example, a URI ending in /42
        // gives 42, and a non-numeric segment throws NumberFormatException.
        long episodeId = Long.parseLong(episodeUri.getLastPathSegment());

        // If an active player (not stopped or none) already has the same episode, this call does
        // nothing. A different episode is first stopped with cleanUpNotification false, so the
        // notification stays.
        if (player != null && !(player instanceof IdlePlayer)) {
            MediaMetadataCompat metadata = player.getMetadata();
            int playState = player.getPlayer().getState();

            if (playState != PlaybackStateCompat.STATE_STOPPED && playState != PlaybackStateCompat.STATE_NONE) {
                if (MediaMetadataUtils.getEpisodeId(metadata) == episodeId) {
                    Logger.debug("already playing");
                    return;
                } else {
                    //Already playing some other episode
                    stopPlayback(false);
                }
            }
        }

        EpisodeModel episode = null;
        // The group id is stored even when it is -1, so a later next-episode lookup in
        // playEpisodeAt uses this group.
        SessionManagerKt.setPlayingGroupId(groupId);

        // groupId -1 looks the episode up in the main feed; any other id looks in that group and
        // forces source 1. A null lookup lets playEpisodeAt pick an episode itself.
        if (groupId == -1) {
            episode = SessionManagerKt.findInMyFeed(episodeId);
        } else {
            episode = SessionManagerKt.findInGroup(groupId, episodeId);
            newPlaybackSource = 1;
        }

        // startPosition -1 makes playEpisodeAt use the saved listening position.
        playEpisodeAt(episode, newPlaybackSource, false, -1, pauseAfterPrepare);
    }

    public final void playEpisode(EpisodeModel episode, int playbackSourceType, boolean isStreamingOnly) {
        // A start position of 0 also resolves to the saved position in playEpisodeAt.
        playEpisodeAt(episode, playbackSourceType, isStreamingOnly, 0, false);
    }

    public final void playEpisodeAt(EpisodeModel episode, int playbackSourceType,
                               boolean isStreamingOnly, long startPosition, boolean pauseAfterPrepare) {
        Logger.debug("playEpisode");

        long currentEpisodeId = SessionManagerKt.getPlayingEpisodeId();
        int newPlaybackSource = playbackSourceType;

        EpisodeModel nextEpisode = null;

        // -1 resolves to the current source.
        if (newPlaybackSource == -1) {
            newPlaybackSource = this.playbackSource;
        }

        // A given episode wins. Otherwise source 0 calls findNextEpisode with the stored playing
        // episode id, source 1 calls findNextEpisodeInGroup with the stored group, and any other
        // source leaves nothing to play.
        if (episode != null) {
            nextEpisode = episode;
        } else {
            switch (newPlaybackSource) {
                case 0:
                    nextEpisode = viewModel.findNextEpisode(currentEpisodeId);
                    break;
                case 1:
                    long groupId = SessionManagerKt.getPlayingGroupId();
                    nextEpisode = viewModel.findNextEpisodeInGroup(groupId, currentEpisodeId);
            }
        }

        // With nothing found, the session state is cleared and playback stops, removing the
        // notification.
        if (nextEpisode == null) {
            Logger.debug("Nothing to play, ending playback");
            mediaSessionHelper.clearMediaSessionState();
            stopPlayback(true);
            return;
        }

        // Set before prepare, which writes playbackSource into the metadata.
        setPlaybackSource(newPlaybackSource);

        MediaMetadataCompat metadata = MediaMetadataUtils.toMetadata(nextEpisode);

        // Invalid metadata is only logged; the current player and session are left as they are.
        if (!MediaMetadataUtils.isValid(metadata)) {
            Logger.warning(String.format("Null media url in episode %s %s",
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
            ));

            return;
        }

        long episodeId = nextEpisode.getId();

        // A zero or negative start resumes from listen history; for example, -1 with a saved
        // position of 120000 starts at 120000.
        if (startPosition <= 0) {
            LastPlayModel history = ListenHistoryHelper.INSTANCE.getOrCreateModel(episodeId);
            if (history != null) {
                startPosition = history.getCurrentPosition();
            }
        }

        // checkForEnding true lets prepare restart an episode whose start is near its end.
        prepare(metadata, startPosition, true);

        // prepare clears softPrepared, so resume here plays the new player directly.
        if (pauseAfterPrepare) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Prepares media based on argument values. Replaces player if open.
     *
     * @param md metadata instance
     */
    public final synchronized void prepare(MediaMetadataCompat md, long playStartPosition,
                                      boolean checkForEnding) {
        Logger.debug("prepare");

        MediaMetadataCompat metadata = md;
        try {
            // Cleared first, so a resume after this call plays instead of preparing again, even if
            // a later step throws.
            softPrepared = false;

            long episodeId = MediaMetadataUtils.getEpisodeId(metadata);
            float preparedSpeed = preparePlaybackSpeed(metadata);
            boolean preparedSkipSilence = prepareSkipSilence(metadata);
            // The resolved speed, skip-silence flag and source are written into the metadata copy
            // that the player and session use.
            metadata = new MediaMetadataCompat.Builder(metadata)
                    .putString("com.allafen.SKIP_SILENCE", String.valueOf(preparedSkipSilence))
                    .putString("com.allafen.PLAYBACK_SPEED", String.valueOf(preparedSpeed))
                    .putLong("com.allafen.PLAYBACK_SOURCE", playbackSource)
                    .build();

            EpisodePlayer newPlayer = new EpisodePlayer(this, metadata, new PlaybackCallbacks(this));

            // Wiring order: source, end listener, error listener, then speed; onEnded matches
            // ended events against this wrapper.
            newPlayer.getPlayer().setSource(this, metadata);
            newPlayer.getPlayer().setEventListener(this);
            newPlayer.setErrorListener(this);
            newPlayer.getPlayer().setPlaybackParams(preparedSpeed, preparedSkipSilence);

            // A non-positive player duration falls back to the duration in the metadata.
            long episodeDuration = newPlayer.getDuration() > 0
                    ? newPlayer.getDuration() : MediaMetadataUtils.getDurationMs(metadata);

            // Near the end, insertModel is called for the episode and the start position becomes
            // 0.
            if (checkForEnding && TimeFormatter.isNearEnd(episodeDuration, playStartPosition)) {
                //reset the episode to the start if near the end
                ListenHistoryHelper.INSTANCE.insertModel(episodeId);
                playStartPosition = 0;
            }

            // completed resets for each episode and becomes true only when the metadata status is
            // exactly "completed".
            completed = false;

            //Mark the episode as completed if its metadata says so
            String completionStatus = MediaMetadataUtils.getCompletionStatus(metadata);
            if (completionStatus != null && completionStatus.contentEquals("completed")) {
                completed = true;
            }

            if (playStartPosition > 0) {
                newPlayer.getPlayer().seekTo(playStartPosition);
            }

            // If any earlier step throws, the catch leaves the old player unreleased and in place.
            if (this.player != null) {
                this.player.release();
            }

            newPlayer.configure(newPlayer.getPlayer(), playStartPosition, episodeDuration);
            // The field and the session switch together, so the controls and the session act on
            // the same player.
            this.player = newPlayer;
            mediaSessionHelper.setPlayer(this.player);

            // The saved id is what onCreate restores and what next-episode lookups start from.
            SessionManagerKt.savePlayingEpisodeId(episodeId);

            boolean isLocal = MediaMetadataUtils.isLocal(metadata);

            // Listen counts are reported only for non-local media.
            if (!isLocal) {
                viewModel.reportEpisodeListenCountIncrease(episodeId);
            }
        } catch (Exception exp) {
            // Errors are logged, not rethrown; playEpisodeAt still calls pause or resume
            // afterwards.
            Logger.error(new RuntimeException("Error preparing media:" + metadata.toString(), exp));
        }
    }

    public final float preparePlaybackSpeed(MediaMetadataCompat mediaMetadata) {
        Logger.debug("preparePlaybackSpeed");

        // -1 from the metadata means unset and falls back to the saved setting, and a non-positive
        // result becomes 1.0; for example, metadata -1 with a setting of 0 gives 1.0.
        float speed = MediaMetadataUtils.getPlaybackSpeed(mediaMetadata);

        if (speed == -1) {
            speed = SettingsHelper.getPlaybackSpeed();
        }

        if (speed <= 0) {
            speed = 1.0f;
        }

        return speed;
    }

    public final boolean prepareSkipSilence(MediaMetadataCompat mediaMetadata) {
        Logger.debug("prepareSkipSilence");

        // Returns false for any metadata.
        boolean skipSilence = false;

        return skipSilence;
    }

    public final void runCompletionCheck(boolean checkForEnding) {
        Logger.debug("runCompletionCheckSequence");

        if (player != null) {

            long episodeId = MediaMetadataUtils.getEpisodeId(player.getMetadata());

            long position = player.getCurrentPosition();
            // When near the end, history gets the position and the completed flag whatever the app
            // state.
            boolean isNearEnd = TimeFormatter.isNearEnd(player.getDuration(), position);

            if (isNearEnd) {

                ListenHistoryHelper historyHelper = ListenHistoryHelper.INSTANCE;
                historyHelper.setModelTime(episodeId, position);
                historyHelper.setModelFlag(episodeId, true);

                // The completed report happens once per prepared episode, only while the app is in
                // the foreground and only for remote episodes. In the background, completed stays
                // false, so a later check can still report it.
                if (!completed) {
                    boolean isActivityInFocus = AppLifecycle.INSTANCE.isInForeground();
                    if (isActivityInFocus) {
                        completed = true;
                        boolean isLocal = MediaMetadataUtils.isLocal(player.getMetadata());
                        if (!isLocal) {
                            viewModel.updateEpisodeCompleted(episodeId);
                        }
                    }
                }
            }
        }
    }

    public final void sendEpisodeCompletedBroadcast(long episodePlayerId) {
        Logger.debug("sendEpisodeCompletedBroadcast");

        // Local broadcasts reach only receivers in this process, which read the id from
        // EXTRA_EPISODE_ID.
        Intent intent = new Intent("ACTION_EPISODE_COMPLETED");
        intent.putExtra("EXTRA_EPISODE_ID", episodePlayerId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void sendRefreshEpisodeBroadcast(long episodePlayerId) {
        Logger.debug("sendRefreshEpisodeBroadcast");

        Intent intent = new Intent("ACTION_REFRESH_EPISODE");
        intent.putExtra("EXTRA_EPISODE_ID", episodePlayerId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void sendRefreshFeedsBroadcast() {
        Logger.debug("sendRefreshFeedsBroadcast");
        Intent intent = new Intent("ACTION_REFRESH_FEEDS");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onPlaybackError(EpisodePlayer player, PlayerError error) {
        Logger.debug("onPlaybackError");

        // stop removes the notification and releases the player before the error notification is
        // posted.
        Logger.error(error, "Player error");
        stop();
        notificationHelper.showPlaybackError(this, error);
    }

    @Override
    public synchronized void skipToNext() {
        // A manual skip stops the current episode and plays the next only if autoplay is enabled.
        skipToNextEpisode(false);
    }

    @Override
    public synchronized void skipToPrevious() {
    }

    @Override
    public void onEnded(PlayerWrapper player) {
        Logger.debug("onEnded");

        if (this.player == null) {
            return;
        }

        logPlayerState("Playback ended");

        // Ended events from a wrapper other than the current player's, such as one already
        // replaced, are ignored.
        if (this.player.getPlayer().equals(player)) {
            skipToNextEpisode(false);
        }
    }

    @Override
    public synchronized void stop() {
        // Removes the notification and asks for the ending check.
        stopPlaybackWithCompletion(true, false);
    }

    @Override
    public synchronized void pause() {
        Logger.debug("pause");

        if (player == null) {
            return;
        }

        logPlayerState("paused");

        // Progress is reported only on a playing-to-paused change, so a second pause sends no
        // update; local episodes are skipped.
        boolean ignorePositionUpdate = (player.getPlayer().getState() == PlaybackStateCompat.STATE_PLAYING);

        if (ignorePositionUpdate) {
            long episodeId = MediaMetadataUtils.getEpisodeId(player.getMetadata());
            long position = player.getPlayer().getPosition();
            boolean isLocal = MediaMetadataUtils.isLocal(player.getMetadata());
            if (!isLocal) {
                viewModel.updatePausedEpisodeProgress(episodeId, position);
            }

        }

        // The session is updated after the player pauses, so it reports the paused state.
        player.getPlayer().pause();

        mediaSessionHelper.updateMediaState();

        if (player != null) {
            // The completion check runs after pausing, so a pause near the end still records the
            // episode as finished in history.
            runCompletionCheck(false);
        }
    }

    public final void skipToNextEpisode(boolean skipAutoPlayNext) {
        Logger.debug("skipToNext");

        // Session state is refreshed before the current player is stopped.
        mediaSessionHelper.updateMediaState();

        if (player != null) {
            // The notification is kept, and skipAutoPlayNext is passed as the ending-check flag.
            stopPlaybackWithCompletion(false, skipAutoPlayNext);
        }

        // With autoplay off, playback ends here with no player. With it on, source -1 keeps the
        // current source, and skipAutoPlayNext is passed on as the streaming-only flag.
        boolean isAutoPlayNext = SettingsHelper.isAutoplayEnabled();

        if (isAutoPlayNext) {
            playEpisode(null, -1, skipAutoPlayNext);
        }
    }

    /**
     * Prepares the player from the given metadata without starting playback.
     * Only sets the player, metadata and session state.
     *
     * @param metadata metadata instance
     */
    public final synchronized void softPrepare(MediaMetadataCompat metadata) {
        Logger.debug("softPrepare");

        try {
            // Marked first so resume knows a full prepare is still needed.
            softPrepared = true;
            long episodeId = MediaMetadataUtils.getEpisodeId(metadata);
            float preparedSpeed = preparePlaybackSpeed(metadata);
            boolean preparedSkipSilence = prepareSkipSilence(metadata);
            metadata = new MediaMetadataCompat.Builder(metadata)
                    .putString("com.allafen.SKIP_SILENCE", String.valueOf(preparedSkipSilence))
                    .putString("com.allafen.PLAYBACK_SPEED", String.valueOf(preparedSpeed))
                    .putLong("com.allafen.PLAYBACK_SOURCE", playbackSource)
                    .build();

            // This player gets no source or listeners; resume later runs prepare, which builds a
            // fresh, fully wired one.
            EpisodePlayer newPlayer = new EpisodePlayer(this, metadata, new PlaybackCallbacks(this));
            long currentPosition = -1;

            // History errors are logged, and the position falls back to 0.
            try {
                LastPlayModel history = ListenHistoryHelper.INSTANCE.getOrCreateModel(episodeId);
                if (history != null) {
                    currentPosition = history.getCurrentPosition();
                }
            } catch (Exception exp) {
                Logger.error(exp, "Error loading progress in softPrepare");
            }

            Logger.debug("Progress %d", currentPosition);

            // Negative positions, including the -1 default when there is no history, become 0.
            currentPosition = currentPosition < 0 ? 0 : currentPosition;

            player = newPlayer;
            mediaSessionHelper.setPlayer(player);

            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            // Publishes STATE_NONE with the saved position and resolved speed to the session
            // without starting playback.
            stateBuilder.setState(PlaybackStateCompat.STATE_NONE, currentPosition, preparedSpeed);

            mediaSessionHelper.getMediaSession().setPlaybackState(stateBuilder.build());
        } catch (Exception exp) {
            Logger.error(new RuntimeException("Error soft preparing media:" + metadata.toString(), exp)
            );
        }
    }

    public synchronized void stopPlayback(boolean cleanUpNotification) {
        stopPlaybackWithCompletion(cleanUpNotification, false);
    }

    public synchronized void stopPlaybackWithCompletion(boolean cleanUpNotification,
                                                        boolean checkForEnding) {
        Logger.debug("stop");

        // Pauses first, so a playing episode's progress is reported and a completion check runs
        // before the player is released.
        pause();

        if (player != null) {
            // A second check runs with the caller's flag, then the player is released and cleared.
            runCompletionCheck(checkForEnding);
            player.release();
            player = null;
        }

        // The notification is removed only when cleanUpNotification is true, and only then can the
        // service stop itself.
        stopForegroundService(cleanUpNotification);

        // The session is detached from the released player and refreshed.
        mediaSessionHelper.setPlayer(null);
        mediaSessionHelper.updateMediaState();
    }

    /**
     * Seeks the current player to the given position.
     *
     * @param progress Media position
     */
    @Override
    public synchronized void seekTo(long progress) {
        Logger.debug("seekTo");

        if (player == null) {
            return;
        }

        // The session seek position is set before the player seeks, as in the skip methods.
        mediaSessionHelper.setSeekPosition(progress);
        player.getPlayer().seekTo(progress);
    }

    @Override
    public synchronized  void setPlaybackSpeed(float speed) {
        Logger.debug("setPlaybackSpeed");
        // Saved even with no player, so the next prepare uses it when the metadata has no speed of
        // its own.
        SettingsHelper.setPlaybackSpeed(speed);

        if (player == null) return;

        player.getPlayer().setPlaybackSpeed(speed);
    }

    public synchronized void togglePlayback() {
        Logger.debug("togglePlayback");

        if (player == null) return;

        // Any state other than paused, including stopped or none, leads to pause. Only a paused
        // player is played, directly on the wrapper and without resume's soft-prepare handling.
        if (player.getPlayer().getState() != PlaybackStateCompat.STATE_PAUSED) {
            pause();
        } else {
            player.getPlayer().play();
        }
    }

    @Override
    public synchronized void resume() {
        Logger.debug("resume");

        // With no real player, playEpisodeAt picks an episode from the stored id and the current
        // source.
        if (player == null || player instanceof IdlePlayer) {
            playEpisode(null, -1, false);
        } else {
            // A soft-prepared player is fully prepared at its current position without the
            // near-end reset, then resume calls itself once; prepare has cleared softPrepared, so
            // the second call plays.
            if (softPrepared) {
                prepare(player.getMetadata(), player.getCurrentPosition(), false);
                resume();
            } else {
                player.getPlayer().play();
            }
        }
    }
}
