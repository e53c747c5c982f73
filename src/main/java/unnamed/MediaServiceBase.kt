package unnamed

import android.app.Notification
import androidx.media.MediaBrowserServiceCompat

/**
 * A media browser service that can be put into and out of the foreground by the helper that posts
 * its playback notification.
 */
abstract class MediaServiceBase : MediaBrowserServiceCompat() {
    abstract fun startForegroundService(notificationId: Int, notification: Notification)

    abstract fun stopForegroundService(removeNotification: Boolean)
}
