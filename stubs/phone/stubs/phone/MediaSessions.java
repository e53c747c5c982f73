// Stand-in for the phone's media session service, which Robolectric leaves out (there a session's
// binder drops what its controllers send): as the system's service does, what a MediaController's
// transport controls send reaches the callback of the session that its token names, on that session's
// handler, and a session's playback state and metadata reach the controllers of its token. It serves
// every session of the app (both of its players).
package stubs.phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public final class MediaSessions {
  private static final Map<MediaSession.Token, MediaSession> sessions = new HashMap<>();
  private static final Map<MediaSession.Token, PlaybackState> states = new HashMap<>();
  private static final Map<MediaSession.Token, MediaMetadata> metadata = new HashMap<>();
  private static final List<MediaController> controllers = new ArrayList<>();

  private MediaSessions() {}

  /** The app starts: it has no session yet. */
  static void appStarts() {
    sessions.clear();
    states.clear();
    metadata.clear();
    controllers.clear();
  }

  /** A session of the app, known to the service by its token. */
  @Implements(MediaSession.class)
  public static class Session extends ShadowMediaSession {
    @RealObject private MediaSession session;

    @Implementation
    protected void __constructor__(Context context, String tag, Bundle info) {
      reflector(SessionReflector.class, session).__constructor__(context, tag, info);
      sessions.put(session.getSessionToken(), session);
    }

    @Implementation
    protected void setPlaybackState(PlaybackState state) {
      reflector(SessionReflector.class, session).setPlaybackState(state);
      publish(states, state, ShadowMediaController::setPlaybackState, ShadowMediaController::executeOnPlaybackStateChanged);
    }

    @Implementation
    protected void setMetadata(MediaMetadata data) {
      reflector(SessionReflector.class, session).setMetadata(data);
      publish(metadata, data, ShadowMediaController::setMetadata, ShadowMediaController::executeOnMetadataChanged);
    }

    /** Keeps what the session publishes for the controllers to come, and gives it to its controllers now. */
    private <T> void publish(Map<MediaSession.Token, T> kept, T value,
        BiConsumer<ShadowMediaController, T> set, BiConsumer<ShadowMediaController, T> tell) {
      kept.put(session.getSessionToken(), value);
      for (MediaController c : controllers) {
        if (!c.getSessionToken().equals(session.getSessionToken())) continue;
        ShadowMediaController shadow = Shadow.extract(c);
        set.accept(shadow, value);
        tell.accept(shadow, value);
      }
    }
  }

  @ForType(MediaSession.class)
  interface SessionReflector {
    @Direct
    void __constructor__(Context context, String tag, Bundle info);

    @Direct
    void setPlaybackState(PlaybackState state);

    @Direct
    void setMetadata(MediaMetadata data);
  }

  /** A controller of a session: it is told the session's state from its start. */
  @Implements(MediaController.class)
  public static class Controller extends ShadowMediaController {
    @RealObject private MediaController controller;

    @Implementation
    @Override
    protected void __constructor__(Context context, MediaSession.Token token) {
      super.__constructor__(context, token);
      controllers.add(controller);
      setPlaybackState(states.get(token));
      setMetadata(metadata.get(token));
    }
  }

  /** A controller's commands, carried to its session's callback. */
  @Implements(MediaController.TransportControls.class)
  public static class Controls extends ShadowTransportControls {
    @Implementation @Override protected void play() { super.play(); send("onPlay"); }
    @Implementation @Override protected void pause() { super.pause(); send("onPause"); }
    @Implementation @Override protected void stop() { super.stop(); send("onStop"); }
    @Implementation @Override protected void seekTo(long pos) { super.seekTo(pos); send("onSeekTo", pos); }
    @Implementation @Override protected void skipToNext() { super.skipToNext(); send("onNext"); }
    @Implementation @Override protected void skipToPrevious() { super.skipToPrevious(); send("onPrevious"); }
    @Implementation protected void fastForward() { send("onFastForward"); }
    @Implementation protected void rewind() { send("onRewind"); }

    @Implementation
    @Override
    protected void playFromUri(Uri uri, Bundle extras) {
      super.playFromUri(uri, extras);
      send("onPlayFromUri", uri, extras);
    }

    @Implementation
    @Override
    protected void playFromSearch(String query, Bundle extras) {
      super.playFromSearch(query, extras);
      send("onPlayFromSearch", query, extras);
    }

    @Implementation
    @Override
    protected void sendCustomAction(String action, Bundle args) {
      super.sendCustomAction(action, args);
      send("onCustomAction", action, args);
    }

    /** Calls the session's callback stub as the service does, with this app as the caller. */
    private void send(String method, Object... args) {
      try {
        MediaController controller = (MediaController) field(realTransportControls, "this$0");
        MediaSession session = sessions.get(controller.getSessionToken());
        if (session == null) return;
        Object stub = field(session, "mCbStub");
        Object[] all = new Object[args.length + 3];
        all[0] = RuntimeEnvironment.getApplication().getPackageName();
        all[1] = Process.myPid();
        all[2] = Process.myUid();
        System.arraycopy(args, 0, all, 3, args.length);
        for (Method m : stub.getClass().getMethods()) {
          if (m.getName().equals(method) && m.getParameterCount() == all.length) {
            m.invoke(stub, all);
            return;
          }
        }
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
      java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
    }
  }
}
