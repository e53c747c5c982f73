package com.allafen.oldplayer

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.media.session.MediaController
import android.media.session.MediaSession
import android.net.Uri
import android.os.Bundle
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * The phone's side of playback, which Robolectric leaves out: the media session service, which
 * carries a MediaController's transport controls to the MediaSession its token names (under
 * Robolectric the session's binder drops them), and the media player's playback speed.
 */
object PlayerDevice {
    private val sessions = mutableMapOf<MediaSession.Token, MediaSession>()

    /** Notes each session the app makes, by its token. */
    @Implements(MediaSession::class)
    class NotedSession : ShadowMediaSession() {
        @RealObject
        private lateinit var session: MediaSession

        @Implementation
        protected fun __constructor__(context: Context, tag: String, info: Bundle?) {
            reflector(Constructor::class.java, session).__constructor__(context, tag, info)
            sessions[session.sessionToken] = session
        }

        @ForType(MediaSession::class)
        interface Constructor {
            @Direct
            fun __constructor__(context: Context, tag: String, info: Bundle?)
        }
    }

    /** Sends a controller's commands to its session's callback stub, as the service does. */
    @Implements(MediaController.TransportControls::class)
    class RoutedControls {
        @RealObject
        private lateinit var controls: MediaController.TransportControls

        private fun send(method: String, vararg args: Any?) {
            val controller = controls.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(controls) as MediaController
            val session = sessions[controller.sessionToken] ?: return
            val stub = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(session)
            val caller = ApplicationProvider.getApplicationContext<Context>().packageName
            stub.javaClass.methods.first { it.name == method }.invoke(stub, caller, Process.myPid(), Process.myUid(), *args)
        }

        @Implementation protected fun play() = send("onPlay")
        @Implementation protected fun pause() = send("onPause")
        @Implementation protected fun stop() = send("onStop")
        @Implementation protected fun fastForward() = send("onFastForward")
        @Implementation protected fun rewind() = send("onRewind")
        @Implementation protected fun playFromUri(uri: Uri, extras: Bundle?) = send("onPlayFromUri", uri, extras)
    }

    /** The media player with the playback speed it was given. */
    @Implements(MediaPlayer::class)
    class SpeedPlayer : ShadowMediaPlayer() {
        var params: PlaybackParams = PlaybackParams().setSpeed(1f)

        @Implementation protected fun getPlaybackParams() = params
        @Implementation protected fun setPlaybackParams(params: PlaybackParams) { this.params = params }
    }
}
