package unnamed

import android.media.AudioFormat
import com.allafen.util.audio.files.SoundFile
import de.sciss.jump3r.Main
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt

/** Cuts a span out of a WAV recording and encodes a WAV as MP3. */
object AudioEditor {

    /**
     * Writes to [dst] the part of the WAV [src] that starts at [start] and lasts [length], both as
     * fractions of its length: (0.25, 0.5) keeps the middle half.
     */
    fun cut(src: File, dst: File, start: Double, length: Double) {
        val sound = SoundFile.create(src.path, null) ?: throw IOException("cannot read ${src.path}")
        val first = (start * sound.frameCount).roundToInt().coerceIn(0, sound.frameCount)
        val count = (length * sound.frameCount).roundToInt().coerceIn(0, sound.frameCount - first)
        val pcm = ByteBuffer.allocate(count * sound.channels * 2).order(ByteOrder.LITTLE_ENDIAN)
        pcm.asShortBuffer().put(sound.samples, first * sound.channels, count * sound.channels)
        dst.writeBytes(pcm.array())
        val channelConfig = if (sound.channels == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
        WavHeaderWriter(dst.path, RecordConfig(sound.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)).writeHeader()
    }

    /** Encodes the WAV [src] as MP3 into [dst]. */
    fun convert(src: File, dst: File) {
        if (Main().run(arrayOf("--silent", src.path, dst.path)) != 0) throw IOException("cannot encode ${src.path}")
    }
}
