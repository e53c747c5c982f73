package com.allafen.record

import org.robolectric.shadows.ShadowAudioRecord
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin

/** The microphone under test: hands AudioRecord the 16-bit samples fed to it, and nothing else. */
class Microphone : ShadowAudioRecord.AudioRecordSource {
    private val pending = java.io.ByteArrayOutputStream()
    private var offset = 0

    init {
        ShadowAudioRecord.setSource(this)
    }

    @Synchronized
    fun feed(samples: ShortArray) {
        val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        bytes.asShortBuffer().put(samples)
        pending.write(bytes.array())
    }

    override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
        val n = synchronized(this) {
            val all = pending.toByteArray()
            val n = minOf(sizeInBytes, all.size - offset)
            System.arraycopy(all, offset, audioData, offsetInBytes, n)
            offset += n
            n
        }
        // A real microphone blocks until it has sound.
        if (n == 0) Thread.sleep(2)
        return n
    }

    companion object {
        /** [count] samples of a tone; [phase] tells takes apart. */
        fun tone(count: Int, phase: Int = 0) = ShortArray(count) { (8000 * sin((it + phase) * 0.05)).toInt().toShort() }
    }
}
