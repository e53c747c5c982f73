/*
 * Records microphone audio as raw PCM into toFile and reports amplitude and elapsed time to a
 * listener on the main thread. startRecording builds the AudioRecord, sets recording to true and
 * launches beginStreamingToDisk on an IO coroutine, whose loop reads until recording turns false.
 * Pause, resume, stop and cancel run on the caller's thread and change volatile flags that the
 * loop reads on its next pass. The saveOnFinish flag, set by stopRecording or cancelRecording,
 * decides after the loop exits whether the header is written and STOPPED is reported.
 */
package com.allafen.util.audio.record

import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.NoiseSuppressor
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.RecordConfig
import unnamed.WavHeaderWriter

/**
 * Streams raw PCM from the microphone into toFile on an IO coroutine. The WAV header is written
 * only after stopRecording, once all samples are on disk; cancelRecording writes no header.
 */
class LocalStreamWavRecorder(
    val toFile: File,
    private val recordConfig: RecordConfig,
    private val listener: Listener,
) {

    /**
     * Assigned in startRecording; isInitialized checks it before finishRecording touches it, since
     * reading a lateinit field before assignment throws.
     */
    private lateinit var audioRecorder: AudioRecord

    private var noiseSuppressor: NoiseSuppressor? = null
    private var noiseSuppressionEnabled = false

    private var sessionId = AudioRecord.ERROR
    // Volatile: the streaming loop on the IO thread must see the main thread's changes.
    @Volatile
    var recording = false
        private set
    @Volatile
    var paused = false
        private set
    /**
     * Unpaused passes of the loop add the wall-clock gap since lastTickMillis, while paused passes
     * only move lastTickMillis forward, so paused time is never counted; ticks at 1000 and 1040
     * add 40 ms.
     */
    private var elapsedMillis = 0L
    private var lastTickMillis = 0L
    /**
     * Read by the IO coroutine only after its loop ends; it is true only when stopRecording ended
     * the session.
     */
    @Volatile
    private var saveOnFinish = false

    private suspend fun beginStreamingToDisk() {
        val bufferSize = AudioRecord.getMinBufferSize(recordConfig.sampleRate, recordConfig.channelConfig, recordConfig.audioFormat)
        val data = ByteArray(bufferSize)
        // Opening the stream replaces any earlier content of toFile, so each session starts the
        // file afresh.
        val outFile = FileOutputStream(toFile)
        try {
        while (this.recording) {
            val currentTime = System.currentTimeMillis()
            if (this.paused) {
                this.lastTickMillis = currentTime
            } else {
                val result = this.audioRecorder.read(data, 0, bufferSize)
                this.elapsedMillis += currentTime - this.lastTickMillis
                this.lastTickMillis = currentTime
                // A negative result is an error code, such as AudioRecord.ERROR_INVALID_OPERATION.
                if (result > 0) {
                    outFile.write(data, 0, result)
                    // The loop suspends until these main-thread callbacks return, so the next read
                    // waits for them.
                    withContext(Dispatchers.Main) {
                        listener.onAmplitude(decodeSampleFromBytes(data))
                        listener.onElapsedTime(elapsedMillis)
                    }
                }
            }
        }
        } finally {
            // Runs even if a write or a callback throws, so the stream is closed and any
            // suppressor released.
            outFile.close()
            noiseSuppressor?.release()
        }
        // Runs after the file is closed, so the header writer sees every streamed byte.
        if (saveOnFinish) {
            WavHeaderWriter(toFile.absolutePath, this.recordConfig).writeHeader()
            withContext(Dispatchers.Main) {
                listener.onStateChanged(RecordingState.STOPPED)
            }
        }
    }

    /**
     * Reads the buffer as little-endian 16-bit samples and returns the largest, or 0 for an empty
     * array; bytes 10 00 00 01 give samples 16 and 256, so 256.
     */
    private fun decodeSampleFromBytes(bytes: ByteArray): Int {
        val shorts = ShortArray(bytes.size / 2)
        ByteBuffer.wrap(bytes)
            .order(ByteOrder.LITTLE_ENDIAN)
            .asShortBuffer()[shorts]
        return shorts.maxOrNull()?.toInt() ?: 0
    }

    fun cancelRecording() {
        finishRecording(false)
    }

    fun isInitialized(): Boolean {
        // Also false after finishRecording, because release leaves the AudioRecord uninitialized,
        // which lets startRecording build a new one.
        return ::audioRecorder.isInitialized && audioRecorder.state == AudioRecord.STATE_INITIALIZED
    }

    /**
     * The AudioRecord keeps running; the loop simply stops reading and counting time until
     * resumeRecording.
     */
    fun pauseRecording() {
        this.paused = true
        this.listener.onStateChanged(RecordingState.PAUSED)
    }

    fun resumeRecording() {
        this.paused = false
        this.listener.onStateChanged(RecordingState.RECORDING)
    }

    fun startRecording() {
        // A second start while a recorder is live does nothing.
        if (isInitialized()) {
            return
        }
        this.audioRecorder = AudioRecord(
            MediaRecorder.AudioSource.DEFAULT,
            this.recordConfig.sampleRate,
            this.recordConfig.channelConfig,
            this.recordConfig.audioFormat,
            AudioRecord.getMinBufferSize(
                this.recordConfig.sampleRate,
                this.recordConfig.channelConfig,
                this.recordConfig.audioFormat
            )
        )
        sessionId = this.audioRecorder.audioSessionId
        // Set before launching the coroutine, so the loop condition is true on its first check.
        recording = true
        this.audioRecorder.startRecording()
        if (noiseSuppressionEnabled) {
            this.noiseSuppressor = NoiseSuppressor.create(this.audioRecorder.audioSessionId)
        }
        this.listener.onStateChanged(RecordingState.RECORDING)
        // Seeds the first tick, so the first read's elapsed gap is measured from the start.
        lastTickMillis = System.currentTimeMillis()
        GlobalScope.launch(Dispatchers.IO) {
            beginStreamingToDisk()
        }
    }

    fun stopRecording() {
        finishRecording(true)
    }

    /**
     * Does nothing without an initialized recorder, so repeated stop or cancel calls are ignored;
     * saveOnFinish is set before recording is cleared, so the loop sees the right value when it
     * exits.
     */
    private fun finishRecording(saveFile: Boolean) {
        if (isInitialized()) {
            saveOnFinish = saveFile
            recording = false
            paused = false
            audioRecorder.stop()
            audioRecorder.release()
            sessionId = -1
            elapsedMillis = 0L
            lastTickMillis = 0L

        }
    }


    companion object {
        /**
         * Amplitude and elapsed time arrive on the main thread; RECORDING and PAUSED come on the
         * caller's thread, STOPPED on the main thread.
         */
        interface Listener {
            fun onElapsedTime(elapsedMillis: Long)

            fun onAmplitude(amplitude: Int)

            fun onStateChanged(state: RecordingState)
        }
    }
}
