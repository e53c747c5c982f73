// Part of the phone stand-in: the microphone, which a JVM lacks (Robolectric's AudioRecord hands out
// silence as fast as it is read). Once installed, each AudioRecord hears a quiet tone at the pace of
// real time: a blocking read waits until the time for its samples has passed, so a take is as long as
// the time it was recorded for. What the app leaves unread (while it pauses) overflows the capture
// buffer, as on a phone: at most half a second of it is still there when it reads again.
package stubs.phone;

import android.media.AudioRecord;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.shadows.ShadowAudioRecord;

public final class PhoneMicrophone implements ShadowAudioRecord.AudioRecordSource {
  private static final Map<AudioRecord, PhoneMicrophone> IN_USE = Collections.synchronizedMap(new HashMap<>());

  private final AudioRecord record;
  private final long started = System.nanoTime();
  private volatile long delivered; // frames handed to the app so far

  private PhoneMicrophone(AudioRecord record) {
    this.record = record;
  }

  /** Gives every AudioRecord from now on the phone's microphone. */
  public static void install() {
    ShadowAudioRecord.setSourceProvider(r -> IN_USE.computeIfAbsent(r, PhoneMicrophone::new));
  }

  /** Whether the app is recording from the microphone. */
  static boolean recording() {
    return report() != null;
  }

  /** While the app records, what the microphone has given it so far, as a phone shows that it is on. */
  static String report() {
    synchronized (IN_USE) {
      IN_USE.keySet().removeIf(r -> r.getState() == AudioRecord.STATE_UNINITIALIZED); // released
      return IN_USE.values().stream().filter(m -> m.record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
          .map(m -> String.format("microphone on: %.2f s heard", (double) m.delivered / m.record.getSampleRate())).findFirst().orElse(null);
    }
  }

  /** The frames that have been heard since the recording started. */
  private long heard() {
    return (System.nanoTime() - started) * record.getSampleRate() / 1_000_000_000L;
  }

  /** 16-bit PCM, the app's format: each channel gets the same tone. */
  @Override
  public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
    int channels = record.getChannelCount();
    long frames = size / (2 * channels);
    delivered = Math.max(delivered, heard() - record.getSampleRate() / 2);
    try {
      while (blocking && heard() < delivered + frames && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
        Thread.sleep(5);
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    frames = Math.min(frames, heard() - delivered);
    int at = offset;
    for (long i = delivered; i < delivered + frames; i++) {
      short s = (short) (2000 * Math.sin(2 * Math.PI * 440 * i / record.getSampleRate()));
      for (int c = 0; c < channels; c++) {
        data[at++] = (byte) s;
        data[at++] = (byte) (s >> 8);
      }
    }
    delivered += frames;
    return at - offset;
  }
}
