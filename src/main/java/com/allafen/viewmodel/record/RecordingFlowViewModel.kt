/*
 * Holds the state of a recording flow: the active mode, whether a recording is available, the
 * archive entry being loaded, a saved flag and the chosen recording file. Each value sits in a
 * private mutable holder and is exposed read-only as LiveData, so only this class writes it. Both
 * the availability check and the deletion look at Record.instance.outputFile(). saveRecording
 * publishes that file and then raises the saved flag.
 */
package com.allafen.viewmodel.record

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.allafen.model.local.AudioArchiveModel
import com.allafen.repo.RecordRepo
import java.io.File
import com.allafen.model.local.AudioArchiveDatabase as ArchiveDatabase
import unnamed.Record
import unnamed.EventLiveData as SingleLiveEvent

class RecordingFlowViewModel(
    application: Application,
    private val repo: RecordRepo
) : AndroidViewModel(
    application
) {

    companion object {
        enum class Mode { UNKNOWN, COMMENT, MESSAGE, PODCAST }

        enum class PodcastSteps { RECORD, EDIT, DETAILS, SUCCESS }
        enum class CommentSteps { RECORD, EDIT, DETAILS, SUCCESS }
        /**
         * MessageSteps adds RECIPIENTS between DETAILS and SUCCESS, which the other two step lists
         * lack.
         */
        enum class MessageSteps { RECORD, EDIT, DETAILS, RECIPIENTS, SUCCESS }
    }

    private val mutableRecordingAvailable = SingleLiveEvent(false)
    val recordingAvailable: LiveData<Boolean> = mutableRecordingAvailable

    private val mutableArchiveModel = MutableLiveData<AudioArchiveModel?>(null)
    val archiveModel: LiveData<AudioArchiveModel?> = mutableArchiveModel

    private val mutableSaved = MutableLiveData(false)
    val saved: LiveData<Boolean> = mutableSaved

    private val mutableRecordingFile = SingleLiveEvent<File?>(null)
    val recordingFile: LiveData<File?> = mutableRecordingFile

    /**
     * Reading opMode before changeMode has run throws UninitializedPropertyAccessException.
     */
    lateinit var opMode: Mode

    fun loadArchiveModel(pk: Long) {
        // When no archive matches pk, this returns early, so any previously loaded model stays
        // published.
        val f = ArchiveDatabase.instance.getArchive(pk)
            ?: return
        mutableArchiveModel.value = f
    }

    fun deleteRecordingFile() {
        val f = Record.instance.outputFile()
        if (f.exists()) f.delete()
    }

    fun changeMode(opMode: Mode) {
        this.opMode = opMode
    }

    fun saveRecording() {
        // The file is set before saved becomes true, so an observer of saved can already read
        // recordingFile.
        setRecordingFile(Record.instance.outputFile())
        notifySaved()
    }

    fun notifySaved() {
        mutableSaved.value = true
    }

    fun clearRecordingAvailable() {
        // This is the only way availability goes back to false.
        mutableRecordingAvailable.value = false
    }

    fun setRecordingFile(recordingFile: File) {
        mutableRecordingFile.value = recordingFile
    }

    // Flags a recording as available only once the output file has content.
    fun refreshRecordingAvailable() {
        val f = Record.instance.outputFile()
        // A missing or empty file leaves the current value as it is rather than setting false.
        if (f.exists() && f.length() > 0) {
            mutableRecordingAvailable.value = true
        }
    }

}
