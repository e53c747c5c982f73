package unnamed

import android.media.AudioFormat

/** How the microphone is read: the sample rate and AudioRecord's channel and encoding constants. */
data class RecordConfig(val sampleRate: Int, val channelConfig: Int, val audioFormat: Int) {

    val channels: Int
        get() = if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) 2 else 1

    val bitsPerSample: Int
        get() = if (audioFormat == AudioFormat.ENCODING_PCM_8BIT) 8 else 16
}
