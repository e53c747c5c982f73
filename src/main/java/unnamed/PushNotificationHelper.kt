/*
 * Posts push messages as notifications on one channel; both public entry points go through show().
 * Each notification opens the app's launch activity with the message data as string extras, and it
 * goes away when tapped.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.allafen.R

/** Shows the push messages that reach the app as notifications that open the app. */
object PushNotificationHelper {
    private const val CHANNEL_ID = "messages"

    /** A message with a data payload: its title and body, else the data's "title" and "body"; tapping hands the data on. */
    fun showDataNotification(context: Context, title: String?, body: String?, data: Map<String, String>) =
        show(context, title ?: data["title"], body ?: data["body"], data)

    fun showNotification(context: Context, title: String?, body: String?) = show(context, title, body, emptyMap())

    private fun show(context: Context, title: String?, body: String?, data: Map<String, String>) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; creating the same channel ID again does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // Milliseconds folded into Int range serve as both the notification id and the
        // PendingIntent request code, so messages posted in different milliseconds neither replace
        // each other nor share an intent.
        val id = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // Each data entry becomes a string extra of the launch intent.
        data.forEach { (key, value) -> open.putExtra(key, value) }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(title ?: context.getString(R.string.app_name))
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        // A missing title falls back to the app name above.
        manager.notify(id, notification)
    }
}
