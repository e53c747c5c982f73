package com.allafen.record

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals

/** Reads a mono 16-bit PCM WAV as written by the app, checking its header, and returns its samples. */
fun readWav(file: File, sampleRate: Int = 44100): ShortArray {
    val bytes = file.readBytes()
    val b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    assertEquals("RIFF", String(bytes, 0, 4))
    assertEquals(bytes.size - 8, b.getInt(4))
    assertEquals("WAVEfmt ", String(bytes, 8, 8))
    assertEquals(1, b.getShort(20).toInt())
    assertEquals(1, b.getShort(22).toInt())
    assertEquals(sampleRate, b.getInt(24))
    assertEquals(16, b.getShort(34).toInt())
    assertEquals("data", String(bytes, 36, 4))
    assertEquals(bytes.size - 44, b.getInt(40))
    return ShortArray((bytes.size - 44) / 2).also { b.position(44); b.asShortBuffer().get(it) }
}
