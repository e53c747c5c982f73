// Stand-in for the phone's media player, on top of Robolectric's (which plays to the clock but reads no
// media): it learns how long a source plays from the source itself (a WAV's header, or an MP3 as the
// jump3r decoder reads it; over HTTP, from a file or a content URI) when it is set, as a phone's player
// does, fails as one does on what it can't read, and plays at the speed (playback parameters) it is given.
package stubs.phone;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.SystemClock;
import de.sciss.jump3r.Main;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class PhoneMediaPlayer extends ShadowMediaPlayer {
  private PlaybackParams params = new PlaybackParams().setSpeed(1f);
  private float speed = 1f;
  private long startedAt;

  @Implementation
  protected void setPlaybackParams(PlaybackParams params) {
    boolean playing = isReallyPlaying();
    if (playing) doStop();
    this.params = params;
    speed = params.getSpeed();
    if (playing && getPendingSeek() >= 0) seekTo(getPendingSeek()); // a seek in progress, whose end the stop dropped, goes on
    else if (playing) doStart();
  }

  // Playing at a speed: the position runs that many times as fast as the clock, and the next playback
  // event (the end) comes that much sooner.
  @Override
  public void doStart() {
    startedAt = SystemClock.uptimeMillis();
    super.doStart();
  }

  @Override
  public int getCurrentPositionRaw() {
    int position = super.getCurrentPositionRaw();
    return isReallyPlaying() ? position + (int) ((speed - 1) * (SystemClock.uptimeMillis() - startedAt)) : position;
  }

  @Override
  public void postEventDelayed(MediaEvent event, long delay) {
    super.postEventDelayed(event, isReallyPlaying() ? (long) Math.ceil(delay / speed) : delay);
  }

  @Implementation
  protected PlaybackParams getPlaybackParams() {
    return params;
  }

  @Override
  public void setDataSource(DataSource source) throws IOException {
    if (getMediaInfo(source) == null) addMediaInfo(source, new MediaInfo(readMillis(where(source)), 0));
    super.setDataSource(source);
  }

  private static String where(DataSource source) {
    try {
      Field f = DataSource.class.getDeclaredField("dataSource");
      f.setAccessible(true);
      return (String) f.get(source);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** How long the audio at this path or URI plays, from its header: a WAV's, or that of the WAV an MP3 decodes to. */
  private static int readMillis(String where) throws IOException {
    Uri uri = Uri.parse(where);
    String scheme = uri.getScheme() == null ? "" : uri.getScheme();
    File source = File.createTempFile("source", ".mp3"), decoded = File.createTempFile("decoded", ".wav");
    try (InputStream in = switch (scheme) {
      case "http", "https" -> new URL(where).openStream();
      case "content" -> RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
      case "file" -> new FileInputStream(uri.getPath());
      default -> new FileInputStream(where);
    }) {
      Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
      AudioFileFormat format;
      try {
        format = AudioSystem.getAudioFileFormat(source);
      } catch (UnsupportedAudioFileException e) {
        try {
          new Main().run(new String[] {"--silent", "--decode", source.getPath(), decoded.getPath()});
        } catch (RuntimeException notMp3) { // jump3r reads no MP3 headers there either
          throw e;
        }
        format = AudioSystem.getAudioFileFormat(decoded);
      }
      if (format.getFrameLength() < 0) throw new IOException("the phone's player can't tell the length of " + where);
      return (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
    } catch (UnsupportedAudioFileException e) {
      throw new IOException("the phone's player can't play " + where, e);
    } finally {
      source.delete();
      decoded.delete();
    }
  }
}
