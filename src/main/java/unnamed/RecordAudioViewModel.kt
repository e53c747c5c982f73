package unnamed

import android.app.Application
import android.media.AudioFormat
import android.text.format.DateUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.allafen.util.Logger
import com.allafen.util.audio.record.LocalStreamWavRecorder
import com.allafen.util.audio.record.RecordingState
import java.io.File

/**
 * The record step, shared by the flow's activity and its record fragment: one take written by a
 * LocalStreamWavRecorder into Record's output file, which can be paused and resumed until it is
 * finished.
 */
class RecordAudioViewModel(application: Application) : AndroidViewModel(application),
    LocalStreamWavRecorder.Companion.Listener {

    private val recorder = LocalStreamWavRecorder(
        Record.instance.outputFile(),
        RecordConfig(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
        this
    )

    private val mutableRecordedFile = MutableLiveData<File?>(null)
    /** The finished WAV, once finishRecording has written it. */
    val recordedFile: LiveData<File?> = mutableRecordedFile

    private val mutableRecordingState = MutableLiveData(RecordingState.STOPPED)
    val recordingState: LiveData<RecordingState> = mutableRecordingState

    private val mutableTitle = MutableLiveData<String>()
    /** The length recorded so far, as "00:42". */
    val title: LiveData<String> = mutableTitle

    private val mutableFinishRequested = MutableLiveData(false)
    /** True when the microphone could not be started. */
    val finishRequested: LiveData<Boolean> = mutableFinishRequested

    private val mutableAmplitude = MutableLiveData<Int?>(null)
    val amplitude: LiveData<Int?> = mutableAmplitude

    /** Drops a take in progress and clears what the last one left, for a new flow. */
    fun reset() {
        recorder.cancelRecording()
        mutableRecordedFile.value = null
        mutableRecordingState.value = RecordingState.STOPPED
        mutableFinishRequested.value = false
        mutableAmplitude.value = null
    }

    /** The record/pause button: starts a take, pauses it, or resumes it. */
    fun pauseRecording() {
        when {
            !recorder.recording -> try {
                recorder.startRecording()
            } catch (e: IllegalStateException) {
                Logger.logException(e)
                mutableFinishRequested.value = true
            }
            recorder.paused -> recorder.resumeRecording()
            else -> recorder.pauseRecording()
        }
    }

    /** Stops reading the microphone; the take stays open, to be resumed or finished. */
    fun stopRecording() {
        if (recorder.recording && !recorder.paused) recorder.pauseRecording()
    }

    /** Drops the take and its file. */
    fun cancelRecording() {
        recorder.cancelRecording()
        recorder.toFile.delete()
    }

    /** Ends the take and writes it as a WAV file, which recordedFile then holds. */
    fun finishRecording() {
        recorder.stopRecording()
    }

    override fun onElapsedTime(elapsedMillis: Long) {
        mutableTitle.value = DateUtils.formatElapsedTime(elapsedMillis / 1000)
    }

    override fun onAmplitude(amplitude: Int) {
        mutableAmplitude.value = amplitude
    }

    override fun onStateChanged(state: RecordingState) {
        mutableRecordingState.value = state
        if (state == RecordingState.STOPPED) mutableRecordedFile.value = recorder.toFile
    }

    override fun onCleared() {
        recorder.cancelRecording()
    }
}
