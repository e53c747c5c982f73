// Stand-in for the phone's media player, on top of Robolectric's (which plays to the clock but reads no
// media): it learns how long a source plays from the source itself (an audio file's header, over HTTP,
// from a file or a content URI) when it is set, as a phone's player does, fails as one does on what it
// can't read, and keeps the playback parameters (the speed) it is given.
package stubs.phone;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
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

  @Implementation
  protected void setPlaybackParams(PlaybackParams params) {
    this.params = params;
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

  /** How long the audio at this path or URI plays, from its header. */
  private static int readMillis(String where) throws IOException {
    Uri uri = Uri.parse(where);
    String scheme = uri.getScheme() == null ? "" : uri.getScheme();
    try (InputStream in = switch (scheme) {
      case "http", "https" -> new URL(where).openStream();
      case "content" -> RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
      case "file" -> new FileInputStream(uri.getPath());
      default -> new FileInputStream(where);
    }) {
      AudioFileFormat format = AudioSystem.getAudioFileFormat(new BufferedInputStream(in));
      if (format.getFrameLength() < 0) throw new IOException("the phone's player can't tell the length of " + where);
      return (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
    } catch (UnsupportedAudioFileException e) {
      throw new IOException("the phone's player can't play " + where, e);
    }
  }
}
