package com.allafen.util.audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.allafen.util.audio.files.SoundFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Plays a span of a [SoundFile] through an AudioTrack, from a thread of its own. The listener is
 * called from that thread.
 */
class AudioClipPlayer(private val soundFile: SoundFile, private val listener: PlaybackListener) {

    enum class PlaybackState { STOPPED, PLAYING, PAUSED }

    interface PlaybackListener {
        fun onStateChanged(state: PlaybackState)
        fun onCompletion()
        fun onPositionUpdate(positionMs: Long)
    }

    private val channelConfig = if (soundFile.channels == 2) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO
    private val track = AudioTrack(
        AudioManager.STREAM_MUSIC, soundFile.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
        AudioTrack.getMinBufferSize(soundFile.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT),
        AudioTrack.MODE_STREAM
    )

    @Volatile
    private var state = PlaybackState.STOPPED
    private var startFrame = 0
    private var endFrame = soundFile.frameCount
    @Volatile
    private var frame = 0
    private var writer: Thread? = null

    /** Plays from [startMs] to [endMs] from now on; a new range starts at its beginning. */
    fun setRange(startMs: Int, endMs: Int) {
        val start = toFrame(startMs.toLong())
        val end = toFrame(endMs.toLong()).coerceAtLeast(start)
        if (start != startFrame || end != endFrame) frame = start
        startFrame = start
        endFrame = end
    }

    fun play() {
        if (state == PlaybackState.PLAYING) return
        // A writer that a pause stopped ends after its chunk; wait for it, so one writer runs.
        writer?.join()
        if (frame !in startFrame until endFrame) frame = startFrame
        state = PlaybackState.PLAYING
        listener.onStateChanged(state)
        track.play()
        writer = Thread(::writeFrames, "AudioClipPlayer").apply { start() }
    }

    fun pause() {
        if (state != PlaybackState.PLAYING) return
        state = PlaybackState.PAUSED
        track.pause()
        listener.onStateChanged(state)
    }

    /** Ends playback for good and frees the track; the writer stops after its chunk. */
    fun release() {
        state = PlaybackState.STOPPED
        track.release()
    }

    fun isPlaying() = state == PlaybackState.PLAYING

    /** Where playback is, in milliseconds from the start of the file. */
    fun position(): Long = frame * 1000L / soundFile.sampleRate

    private fun toFrame(ms: Long) = (ms * soundFile.sampleRate / 1000).toInt().coerceIn(0, soundFile.frameCount)

    private fun writeFrames() {
        val channels = soundFile.channels
        val buffer = ByteBuffer.allocate(CHUNK_FRAMES * channels * 2).order(ByteOrder.LITTLE_ENDIAN)
        while (state == PlaybackState.PLAYING && frame < endFrame) {
            val frames = minOf(CHUNK_FRAMES, endFrame - frame)
            buffer.clear()
            buffer.asShortBuffer().put(soundFile.samples, frame * channels, frames * channels)
            track.write(buffer.array(), 0, frames * channels * 2)
            frame += frames
            listener.onPositionUpdate(position())
        }
        if (state == PlaybackState.PLAYING) {
            state = PlaybackState.STOPPED
            track.stop()
            frame = startFrame
            listener.onCompletion()
        }
    }

    companion object {
        private const val CHUNK_FRAMES = 2048
    }
}
