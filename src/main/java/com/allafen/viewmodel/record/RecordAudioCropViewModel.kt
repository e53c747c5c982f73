/*
 * Decodes a recorded audio file in the background into a SoundFile with a clip player, plays a
 * chosen selection, and saves a trimmed copy into a directory chosen by the recording mode.
 * Results reach the UI only through LiveData, and every background step switches to Main before
 * setting a value. setOpMode must be called before saveEditedSoundFile, because
 * createOutputFileFor reads the lateinit mode. setAudioFile starts loading at once. The loading
 * flag is shared by the load coroutine, the progress listener and onCleared.
 */
package com.allafen.viewmodel.record

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allafen.util.audio.AudioClipPlayer
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AudioEditor
import com.allafen.util.Logger
import unnamed.StorageDirs
import unnamed.TimeProvider

class RecordAudioCropViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * The extension is appended straight onto the generated file name, so it carries its
         * leading dot.
         */
        enum class OutputFormat(val extension: String) {
            MP3(".mp3"),
            OPUS(".opus")
        }
    }

    private var audioFile: File? = null

    private lateinit var opMode : RecordingFlowViewModel.Companion.Mode

    private var soundFile: com.allafen.util.audio.files.SoundFile? = null
    private var player: AudioClipPlayer? = null

    /**
     * Holds -1 for both ends until setSelection is called; playSelection clamps a negative start
     * to 0.
     */
    private var selection: Pair<Long, Long> = Pair(-1, -1)
    private var zoomRange: Pair<Int, Int> = Pair(-1, -1)
    private var viewRange: Pair<Int, Int> = Pair(-1, -1)

    /**
     * The first flag means work is running; the second is true only while a save runs, since
     * loading posts (true, false) and saving posts (true, true).
     */
    private val loadingState = MutableLiveData(Pair(false, false))
    val loadingStateLive : LiveData<Pair<Boolean, Boolean>> = loadingState

    private val progressState = MutableLiveData(Pair("", 0))
    val progressStateLive : LiveData<Pair<String, Int>> = progressState

    private var loading = false
    /**
     * After a load starts, this holds the time of the last emitted progress update. Example: a
     * load starting at 1000 drops a report at 1050, emits one at 1120 and moves the stamp to 1120.
     */
    private var loadStartTime = 0L
    private val loadProgressListener = object : com.allafen.util.audio.files.SoundFile.Companion.ProgressListener {
        override fun reportProgress(message: String, percentComplete: Double): Boolean {
            val now = TimeProvider.now()
            // Throttle progress updates to at most one every 100 ms
            if (now - loadStartTime > 100) {
                // reportProgress runs on the Default loading coroutine, so the value is posted
                // from Main.
                viewModelScope.launch(Dispatchers.Main) {
                    progressState.value = Pair(message, (100 * percentComplete).toInt())
                }
                loadStartTime = now
            }
            // Returning false cancels loading once the view model is cleared
            return loading
        }
    }

    private val loadedState = MutableLiveData(false)
    val loadedStateLive : LiveData<Boolean> = loadedState

    private val soundFileState = MutableLiveData(soundFile)
    val soundFileStateLive : LiveData<com.allafen.util.audio.files.SoundFile?> = soundFileState

    private val savedState = MutableLiveData(false)
    val savedStateLive : LiveData<Boolean> = savedState

    private val savedFileState = MutableLiveData<File?>(null)
    val savedFileStateLive : LiveData<File?> = savedFileState

    private val errorState = MutableLiveData(false)
    val errorStateLive : LiveData<Boolean> = errorState

    /**
     * Start and end of the kept region as fractions, -1 until setTrimFraction runs. Saving uses
     * the start and end minus start, so (0.25, 0.75) cuts from 0.25 for a length of 0.5.
     */
    private var trimFraction: Pair<Double, Double> = Pair(-1.0, -1.0)

    /**
     * Each player callback is forwarded to Main so LiveData values are set on the main thread.
     */
    private val playerListener = object : AudioClipPlayer.PlaybackListener {
        override fun onStateChanged(state: AudioClipPlayer.PlaybackState) {
            viewModelScope.launch(Dispatchers.Main) {
                playbackState.value = state
            }
        }

        override fun onCompletion() {
            viewModelScope.launch(Dispatchers.Main) {
                // Completion always reports STOPPED, whatever state was last sent.
                playbackState.value = AudioClipPlayer.PlaybackState.STOPPED
            }
        }

        override fun onPositionUpdate(positionMs: Long) {
            viewModelScope.launch(Dispatchers.Main) {
                positionState.value = positionMs
            }
        }
    }

    private val playbackState = MutableLiveData(AudioClipPlayer.PlaybackState.STOPPED)
    val playbackStateLive : LiveData<AudioClipPlayer.PlaybackState> = playbackState

    private val positionState = MutableLiveData(-1L)
    val positionStateLive : LiveData<Long> = positionState

    /**
     * Mirrors the selection field; setSelection updates both this and durationState together.
     */
    private val selectionState = MutableLiveData(selection)
    private val selectionStateLive : LiveData<Pair<Long, Long>> = selectionState

    private val durationState = MutableLiveData(0L)
    private val durationStateLive : LiveData<Long> = durationState
    val durationLive get() = durationStateLive

    fun getPlaybackPosition(): Long {
        return player?.position() ?: 0L
    }

    fun isPlaying(): Boolean {
        return player?.isPlaying() ?: false
    }

    fun setOpMode(opMode: RecordingFlowViewModel.Companion.Mode) {
        this.opMode = opMode
    }

    fun setAudioFile(validFile: File) {
        this.audioFile = validFile
        this.loadAudioFromFile()
    }

    private fun createOutputFileFor(format: OutputFormat): File {
        val directory : File
        val prefix : String
        // opMode is lateinit, so reading it before setOpMode throws
        // UninitializedPropertyAccessException. Any other mode throws IllegalStateException.
        when(opMode) {
            RecordingFlowViewModel.Companion.Mode.COMMENT -> {
                directory = StorageDirs.comment()
                prefix = "Recording-Comment-"
            }
            RecordingFlowViewModel.Companion.Mode.MESSAGE -> {
                directory = StorageDirs.message()
                prefix = "Recording-Message-"
            }
            RecordingFlowViewModel.Companion.Mode.PODCAST -> {
                directory = StorageDirs.podcast()
                prefix = "Recording-Podcast-"
            }
            else -> throw IllegalStateException()
        }

        // The name is prefix plus current epoch millis plus extension, for example
        // Recording-Podcast-<millis>.mp3.
        return File(
            directory,
            "$prefix${System.currentTimeMillis()}${format.extension}"
        )
    }

    /**
     * Does nothing without an audio file. It decodes on Default. A null result or an exception
     * only clears the busy flag and leaves loadedState and soundFileState unchanged. On success,
     * any previous player is replaced.
     */
    fun loadAudioFromFile() {
        val file = this.audioFile ?: return
        loadStartTime = TimeProvider.now()
        loading = true
        loadingState.value = Pair(true, false)
        viewModelScope.launch(Dispatchers.Default) {
            try {
                soundFile = com.allafen.util.audio.files.SoundFile.create(
                    file.absolutePath,
                    loadProgressListener
                )
                if (soundFile == null) {
                    withContext(Dispatchers.Main) { loadingState.value = Pair(false, false) }
                    return@launch
                }

                // Releases the player from an earlier load before a new one is built on the fresh
                // SoundFile.
                player?.release()
                player = AudioClipPlayer(soundFile!!, playerListener)
            } catch (e: Exception) {
                Logger.logException(e)
                withContext(Dispatchers.Main) { loadingState.value = Pair(false, false) }
                return@launch
            }

            withContext(Dispatchers.Main) {
                loadingState.value = Pair(false, false)
                // If onCleared ran during decoding, loading is false and the result is not
                // published.
                if (loading) {
                    soundFileState.value = soundFile
                    loadedState.value = true
                }
            }
        }
    }


    /**
     * Locks on the view model instance, so pausePlayback and playSelection never run at the same
     * time.
     */
    @Synchronized
    fun pausePlayback() {
        if (player?.isPlaying() == true) {
            player?.pause()
        }
    }

    @Synchronized
    fun playSelection() {
        val start = max(selection.first, 0L)
        val end = selection.second
        // The Long bounds are narrowed with toInt before they are passed to the player.
        player?.setRange(start.toInt(), end.toInt())
        player?.play()
    }

    /**
     * Cuts the trim window from the original into a temporary WAV, converts that WAV into the
     * output file, then deletes both the WAV and the original. On an exception it removes
     * whichever of those files exist and sets errorState. On that path loadingState keeps (true,
     * true).
     */
    fun saveEditedSoundFile(outputFormat: OutputFormat) {
        val originalFile = audioFile ?: return

        val trimStart : Double = trimFraction.first
        val trimLength : Double = trimFraction.second - trimStart

        loadingState.value = Pair(true, true)
        viewModelScope.launch(Dispatchers.Default) {
            var success = false
            // Uses a fixed name in the original's folder, so every save reuses the same
            // intermediate path.
            val intermediateFile = File(originalFile.parent, "trim_temp.wav")
            val outputFile : File = createOutputFileFor(outputFormat)
            try {
                AudioEditor.cut(originalFile, intermediateFile, trimStart, trimLength)
                AudioEditor.convert(intermediateFile, outputFile)
                intermediateFile.delete()
                // The original is removed only after conversion has returned without an exception.
                originalFile.delete()
                success = true
            } catch (e: Exception) {
                if (intermediateFile.exists()) intermediateFile.delete()
                if (outputFile.exists()) outputFile.delete()
                Logger.logException(e)
            }

            withContext(Dispatchers.Main) {
                if (success) {
                    loadingState.value = Pair(false, false)
                    savedState.value = true
                    savedFileState.value = outputFile
                } else {
                    errorState.value = true
                }
            }
        }
    }

    fun setSelection(selectionStart: Long, selectionEnd: Long) {
        selection = Pair(selectionStart, selectionEnd)
        selectionState.value = selection
        // Duration is the raw difference, so a selection from 1500 to 4000 gives 2500.
        durationState.value = (selectionEnd - selectionStart)
    }

    fun setViewRange(viewStart: Int, viewEnd: Int) {
        viewRange = Pair(viewStart, viewEnd)
    }

    fun setZoomRange(viewStart: Int, viewEnd: Int) {
        zoomRange = Pair(viewStart, viewEnd)
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing this makes the progress listener return false and stops a running load from
        // publishing its result.
        loading = false
        player?.release()
    }

    fun setTrimFraction(trimStartFraction: Double, trimEndFraction: Double) {
        this.trimFraction = Pair(trimStartFraction, trimEndFraction)
    }
}
