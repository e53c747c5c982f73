/*
 * Loads a 16-bit PCM WAV fully into memory as a ShortArray, or an MP3 first decoded by jump3r into
 * a temporary WAV. create walks the RIFF chunks: it reads the format chunk's channels, sample rate
 * and bit depth, and skips any chunk it does not use. On the data chunk it reads the samples in 64
 * KiB steps, reporting progress to an optional listener that can cancel. The length properties are
 * all derived from the sample count, channel count and rate.
 */
package com.allafen.util.audio.files

import de.sciss.jump3r.Main
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A 16-bit PCM WAV file read into memory: its sample rate, its channel count and its samples
 * (interleaved when there are two channels).
 */
class SoundFile private constructor(
    val file: File,
    val sampleRate: Int,
    val channels: Int,
    val samples: ShortArray
) {

    /** Frames: one sample of every channel. */
    val frameCount: Int
        get() = samples.size / channels

    /** The length in microseconds. */
    val duration: Long
        get() = frameCount * 1_000_000L / sampleRate

    /**
     * Whole milliseconds, truncated; for example, 1,500,999 microseconds gives 1500.
     */
    val durationMs: Long
        get() = duration / 1000

    companion object {
        interface ProgressListener {
            /** Returns false to stop reading. */
            fun reportProgress(message: String, percentComplete: Double): Boolean
        }

        private const val CHUNK = 64 * 1024

        /**
         * Reads the WAV at [path], or the MP3 there (decoded through jump3r first); null when [listener] stops it.
         * Throws IOException for other files.
         */
        fun create(path: String, listener: ProgressListener?): SoundFile? {
            val file = File(path)
            if (file.extension.equals("mp3", ignoreCase = true)) {
                val decoded = File.createTempFile("decoded", ".wav")
                try {
                    if (Main().run(arrayOf("--silent", "--decode", path, decoded.path)) != 0) throw IOException("cannot decode $path")
                    // The result is rebuilt around the original file, so file names the MP3 rather
                    // than the temporary WAV; a cancelled read still gives null.
                    return create(decoded.path, listener)?.let { SoundFile(file, it.sampleRate, it.channels, it.samples) }
                } finally {
                    // The temporary WAV is deleted whether decoding succeeded, failed or was
                    // cancelled, because the samples are already in memory by then.
                    decoded.delete()
                }
            }
            DataInputStream(file.inputStream().buffered()).use { input ->
                val head = ByteArray(12)
                input.readFully(head)
                if (String(head, 0, 4) != "RIFF" || String(head, 8, 4) != "WAVE") throw IOException("not a WAV file: $path")
                var channels = 0
                var sampleRate = 0
                var bits = 0
                // Loops until a data chunk is found; a file without one ends in readFully throwing
                // EOFException, which is an IOException.
                while (true) {
                    val chunkHead = ByteArray(8)
                    input.readFully(chunkHead)
                    val id = String(chunkHead, 0, 4)
                    val size = ByteBuffer.wrap(chunkHead, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int
                    if (id == "fmt ") {
                        val fmt = ByteArray(size)
                        input.readFully(fmt)
                        val b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN)
                        // Format tag 1 means uncompressed PCM, and any other tag is rejected;
                        // offsets 2, 4 and 14 hold the channel count, sample rate and bits per
                        // sample.
                        if (b.getShort(0).toInt() != 1) throw IOException("not PCM: $path")
                        channels = b.getShort(2).toInt()
                        sampleRate = b.getInt(4)
                        bits = b.getShort(14).toInt()
                        if (bits != 16) throw IOException("not 16-bit: $path")
                    } else if (id == "data") {
                        // A data chunk that comes before any fmt chunk has no known layout, so the
                        // file is rejected.
                        if (channels == 0) throw IOException("no format chunk: $path")
                        val bytes = ByteArray(size)
                        var read = 0
                        while (read < bytes.size) {
                            val n = input.read(bytes, read, minOf(CHUNK, bytes.size - read))
                            // A file shorter than its declared data size ends the loop early, and
                            // only the bytes actually read become samples.
                            if (n < 0) break
                            read += n
                            // The fraction runs from 0 to 1, not a percent; for example, 65,536 of
                            // 262,144 bytes reports 0.25.
                            if (listener != null && !listener.reportProgress("Loading", read.toDouble() / bytes.size)) return null
                        }
                        // Two bytes per sample, so an odd trailing byte is dropped.
                        val samples = ShortArray(read / 2)
                        ByteBuffer.wrap(bytes, 0, read).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
                        return SoundFile(file, sampleRate, channels, samples)
                    } else {
                        // RIFF pads an odd-sized chunk to even length, so one extra byte is
                        // skipped; a 7-byte chunk skips 8.
                        input.skipBytes(size + (size and 1))
                    }
                }
            }
        }
    }
}
