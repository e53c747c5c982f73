package com.allafen.player

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaMetadata
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.media.MediaBrowserServiceCompat
import com.allafen.services.playback.AudioPlayerService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.shadows.ShadowTransportControls

/**
 * Stands in for the phone's media session service, which Robolectric does not have: what a
 * MediaController asks reaches the callback of the app's one media session, and that session's
 * playback state and metadata reach the controllers.
 */
object SessionRelay {
    private var callback: MediaSession.Callback? = null
    private val controllers = mutableListOf<MediaController>()

    fun reset() {
        callback = null
        controllers.clear()
    }

    /** Lets the app's connections bind to a created AudioPlayerService, as they do on a phone. */
    fun serve(app: Application) {
        val service = Robolectric.buildService(AudioPlayerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioPlayerService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
    }

    private fun each(action: ShadowMediaController.() -> Unit) =
        controllers.forEach { Shadow.extract<ShadowMediaController>(it).action() }

    @Implements(MediaSession::class)
    class Session : ShadowMediaSession() {
        @Implementation
        protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
            SessionRelay.callback = callback
        }

        @Implementation
        protected fun setPlaybackState(state: PlaybackState?) = each {
            setPlaybackState(state)
            executeOnPlaybackStateChanged(state)
        }

        @Implementation
        protected fun setMetadata(metadata: MediaMetadata?) = each {
            setMetadata(metadata)
            executeOnMetadataChanged(metadata)
        }
    }

    @Implements(MediaController::class)
    class Controller : ShadowMediaController() {
        @RealObject
        private lateinit var controller: MediaController

        @Implementation
        override fun __constructor__(context: Context, token: MediaSession.Token) {
            super.__constructor__(context, token)
            controllers += controller
        }
    }

    @Implements(MediaController.TransportControls::class)
    class Controls : ShadowTransportControls() {
        @Implementation
        override fun play() {
            super.play()
            callback?.onPlay()
        }

        @Implementation
        override fun pause() {
            super.pause()
            callback?.onPause()
        }

        @Implementation
        override fun stop() {
            super.stop()
            callback?.onStop()
        }

        @Implementation
        override fun seekTo(pos: Long) {
            super.seekTo(pos)
            callback?.onSeekTo(pos)
        }

        @Implementation
        protected fun fastForward() {
            callback?.onFastForward()
        }

        @Implementation
        protected fun rewind() {
            callback?.onRewind()
        }

        @Implementation
        override fun skipToNext() {
            super.skipToNext()
            callback?.onSkipToNext()
        }

        @Implementation
        override fun playFromUri(uri: Uri, extras: Bundle?) {
            super.playFromUri(uri, extras)
            callback?.onPlayFromUri(uri, extras)
        }

        @Implementation
        override fun sendCustomAction(action: String, args: Bundle?) {
            super.sendCustomAction(action, args)
            callback?.onCustomAction(action, args)
        }
    }
}

/** Robolectric's media player, which also keeps the playback parameters (the speed) it is given, as a device does. */
@Implements(MediaPlayer::class)
class SpeedMediaPlayer : ShadowMediaPlayer() {
    private var params: PlaybackParams = PlaybackParams().setSpeed(1f)

    @Implementation
    protected fun setPlaybackParams(params: PlaybackParams) {
        this.params = params
    }

    @Implementation
    protected fun getPlaybackParams(): PlaybackParams = params
}
