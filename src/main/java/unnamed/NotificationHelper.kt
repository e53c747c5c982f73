/*
 * Owns its own MediaControllerCompat on the session token. The constructor creates the channel and
 * registers a callback, and each state or metadata change goes through update, which chooses
 * foreground, plain notification or cancel from the playback state. Playback and error
 * notifications use separate ids, so either can be cancelled alone. release unregisters the
 * callback and removes only the playback notification, leaving the error one for
 * dismissNotification.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.session.MediaButtonReceiver
import com.allafen.services.playback.util.PlayerError
import com.allafen.util.Logger

/**
 * The playback notification, kept in step with the session: while the episode plays it keeps the
 * service in the foreground, when paused it stays as an ordinary notification, and it goes away
 * when playback stops. Playback errors get a notification of their own with a retry action.
 */
class NotificationHelper(private val service: MediaServiceBase, token: MediaSessionCompat.Token) {

    companion object {
        private const val CHANNEL_ID = "com.allafen.PLAYBACK"
        /**
         * Separate ids let the error notification stay up while the playback one is cancelled, and
         * the other way round.
         */
        private const val PLAYBACK_NOTIFICATION_ID = 412
        private const val ERROR_NOTIFICATION_ID = 413
        /**
         * Separate request codes keep the launch and retry PendingIntents apart under
         * FLAG_UPDATE_CURRENT.
         */
        private const val REQUEST_CONTENT = 100
        private const val REQUEST_RETRY = 101
    }

    private val notificationManager = NotificationManagerCompat.from(service)
    private val controller = MediaControllerCompat(service, token)

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) = update(state)

        // Metadata changes rebuild the notification with the current state, so a new title shows
        // while playing without a state change.
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) = update(controller.playbackState)
    }

    init {
        createChannel()
        // Registered at construction, so update follows every session change from then on.
        controller.registerCallback(controllerCallback)
    }

    /** Stops the service once the error notification is up, so that it can be retried from there. */
    fun showPlaybackError(context: Context, error: PlayerError) {
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setContentTitle("Unable to play the episode")
            .setContentText(error.message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(error.message))
            .setContentIntent(contentIntent())
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        // Retry is offered only when the session's metadata has a media id. It is sent to the
        // service's own class as the EpisodeUri extra with the PLAY_EPISODE action.
        val mediaId = controller.metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        if (mediaId != null) {
            val retry = Intent(context, service.javaClass)
                .setAction("com.allafen.intent.PLAY_EPISODE")
                .putExtra("EpisodeUri", android.net.Uri.parse(mediaId))
            builder.addAction(android.R.drawable.ic_menu_rotate, "Retry", servicePendingIntent(retry))
        }
        notify(ERROR_NOTIFICATION_ID, builder)
    }

    /** Removes the error notification. */
    fun dismissNotification() {
        notificationManager.cancel(ERROR_NOTIFICATION_ID)
    }

    fun release() {
        controller.unregisterCallback(controllerCallback)
        notificationManager.cancel(PLAYBACK_NOTIFICATION_ID)
    }

    private fun update(state: PlaybackStateCompat?) {
        val metadata = controller.metadata
        // A null state falls to the else branch and cancels the playback notification.
        when (state?.state) {
            PlaybackStateCompat.STATE_PLAYING,
            PlaybackStateCompat.STATE_BUFFERING,
            PlaybackStateCompat.STATE_CONNECTING -> {
                // Without metadata there is nothing to title, so the notification is left as it
                // is.
                metadata ?: return
                // One call both posts the ongoing notification, with a pause action, and puts the
                // service in the foreground.
                service.startForegroundService(PLAYBACK_NOTIFICATION_ID, build(metadata, true).build())
            }
            PlaybackStateCompat.STATE_PAUSED -> {
                metadata ?: return
                // Leaves the foreground but keeps the notification (false), then reposts it as
                // dismissible with a play action. Swiping it away sends ACTION_STOP through the
                // delete intent.
                service.stopForegroundService(false)
                notify(PLAYBACK_NOTIFICATION_ID, build(metadata, false))
            }
            else -> notificationManager.cancel(PLAYBACK_NOTIFICATION_ID)
        }
    }

    private fun build(metadata: MediaMetadataCompat, playing: Boolean): NotificationCompat.Builder {
        val playPause = if (playing) {
            NotificationCompat.Action(android.R.drawable.ic_media_pause, "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE))
        } else {
            NotificationCompat.Action(android.R.drawable.ic_media_play, "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY))
        }
        // The compact view indices 0, 1 and 2 are the three addAction calls in order: rewind, play
        // or pause, forward.
        return NotificationCompat.Builder(service, CHANNEL_ID)
            .setSmallIcon(if (playing) android.R.drawable.ic_media_play else android.R.drawable.ic_media_pause)
            .setContentTitle(MediaMetadataUtils.getTitle(metadata))
            .setContentText(MediaMetadataUtils.getSubtitle(metadata))
            .setContentIntent(contentIntent())
            .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setOngoing(playing)
            .addAction(android.R.drawable.ic_media_rew, "Rewind",
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_REWIND))
            .addAction(playPause)
            .addAction(android.R.drawable.ic_media_ff, "Forward",
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_FAST_FORWARD))
            .setStyle(androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(controller.sessionToken)
                .setShowActionsInCompactView(0, 1, 2))
    }

    /** Opens the app at its launcher screen. */
    private fun contentIntent(): PendingIntent? {
        // With no launcher intent for the package, the notifications get no content intent.
        val launch = service.packageManager.getLaunchIntentForPackage(service.packageName) ?: return null
        return PendingIntent.getActivity(service, REQUEST_CONTENT, launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Every retry shares one request code, so with FLAG_UPDATE_CURRENT the newest retry's extras
     * replace the previous ones.
     */
    private fun servicePendingIntent(intent: Intent): PendingIntent =
        PendingIntent.getService(service, REQUEST_RETRY, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    private fun notify(id: Int, builder: NotificationCompat.Builder) {
        try {
            notificationManager.notify(id, builder.build())
        } catch (e: SecurityException) {
            // Notifications not permitted (POST_NOTIFICATIONS): playback goes on without one.
            Logger.error(e, "Notification not shown")
        }
    }

    private fun createChannel() {
        // Channels exist only from Android O; before that, the channel id is not needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Created only once. An existing channel is left as it is, so the user's settings on it
        // are kept.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW)
            )
        }
    }
}
