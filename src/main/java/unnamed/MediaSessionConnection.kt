package unnamed

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import com.allafen.services.AppController
import com.allafen.services.playback.AudioPlayerService
import com.allafen.util.Logger

/**
 * The app's one connection to AudioPlayerService's media session. The first callback added connects
 * to the service; each callback is handed the session's controller once there is one, then the
 * session's current metadata and playback state. Removing a callback also takes it off the controller,
 * and removing the last one closes the connection.
 */
object MediaSessionConnection {

    open class Callback : MediaControllerCompat.Callback() {
        open fun onControllerReady(controller: MediaControllerCompat) {}
    }

    private val callbacks = mutableListOf<Callback>()
    private var browser: MediaBrowserCompat? = null
    private var controller: MediaControllerCompat? = null

    fun addCallback(callback: Callback) {
        if (callback in callbacks) return
        callbacks.add(callback)
        val current = controller
        if (current != null) deliver(callback, current) else connect()
    }

    /** With the last callback gone, the connection is closed. */
    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
        controller?.unregisterCallback(callback)
        if (callbacks.isEmpty()) {
            browser?.disconnect()
            browser = null
            controller = null
        }
    }

    private fun connect() {
        if (browser != null) return
        val context: Context = AppController.getContext()
        browser = MediaBrowserCompat(
            context,
            ComponentName(context, AudioPlayerService::class.java),
            object : MediaBrowserCompat.ConnectionCallback() {
                override fun onConnected() {
                    val token = browser?.sessionToken ?: return
                    val connected = MediaControllerCompat(context, token)
                    controller = connected
                    callbacks.toList().forEach { deliver(it, connected) }
                }

                override fun onConnectionSuspended() {
                    controller = null
                    browser = null
                }

                override fun onConnectionFailed() {
                    Logger.warn("Media session connection failed")
                    browser = null
                }
            },
            null
        ).also { it.connect() }
    }

    private fun deliver(callback: Callback, controller: MediaControllerCompat) {
        controller.registerCallback(callback)
        callback.onControllerReady(controller)
        callback.onMetadataChanged(controller.metadata)
        callback.onPlaybackStateChanged(controller.playbackState)
    }
}
