package unnamed

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Turns a file of raw PCM, as read from the microphone with [config], into a WAV file: the
 * 44-byte RIFF header goes in front of the samples.
 */
class WavHeaderWriter(private val path: String, private val config: RecordConfig) {

    fun writeHeader() {
        val pcm = File(path)
        val wav = File("$path.tmp")
        wav.outputStream().use { out ->
            out.write(header(pcm.length()))
            pcm.inputStream().use { it.copyTo(out) }
        }
        if (!wav.renameTo(pcm)) throw java.io.IOException("cannot write $path")
    }

    private fun header(dataLength: Long): ByteArray {
        val blockAlign = config.channels * config.bitsPerSample / 8
        return ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt((36 + dataLength).toInt())
            .put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16)
            .putShort(1) // PCM
            .putShort(config.channels.toShort())
            .putInt(config.sampleRate)
            .putInt(config.sampleRate * blockAlign)
            .putShort(blockAlign.toShort())
            .putShort(config.bitsPerSample.toShort())
            .put("data".toByteArray()).putInt(dataLength.toInt())
            .array()
    }

    companion object {
        const val HEADER_SIZE = 44
    }
}
