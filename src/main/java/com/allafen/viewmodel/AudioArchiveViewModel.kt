/*
 * Keeps the audio archive records for a screen: refreshAudioList reads every row from
 * AudioArchiveDatabase on the IO dispatcher, splits the rows by status, and publishes the uploaded
 * and pending lists as one pair through a LiveData. removeArchive deletes a row and its file off
 * the main thread and then calls refreshAudioList, so the published pair follows each removal. The
 * three backing lists are cleared and refilled only on the main thread. A separate LiveData
 * carries a target class and project id that navigateTo sets for an observer to act on.
 */
package com.allafen.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allafen.model.local.AudioArchiveModel
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.allafen.model.local.AudioArchiveDatabase
import com.allafen.viewmodel.BaseViewModel
import unnamed.StateLiveData
import com.allafen.utils.FileUtils

class AudioArchiveViewModel(application: Application) : BaseViewModel(application) {

    private val allArchives: MutableList<AudioArchiveModel> = ArrayList()

    private val uploadedArchives: MutableList<AudioArchiveModel> = ArrayList()
    private val pendingArchives: MutableList<AudioArchiveModel> = ArrayList()
    /**
     * The pair holds the same list objects that refreshAudioList clears and refills, so an
     * observer that keeps these lists sees their contents change on the next refresh.
     */
    private val archiveListState: MutableLiveData<Pair<List<AudioArchiveModel>, List<AudioArchiveModel>>>
            = StateLiveData<Pair<List<AudioArchiveModel>, List<AudioArchiveModel>>>(Pair(uploadedArchives, pendingArchives))
    
    fun getArchiveListLiveData() = archiveListLiveData
    private val archiveListLiveData: LiveData<Pair<List<AudioArchiveModel>, List<AudioArchiveModel>>>
            = archiveListState

    /**
     * An archive in ERROR_GENERIC is listed with the uploaded ones, and an archive whose status is
     * in neither list lands only in allArchives.
     */
    private val uploadedStatuses = listOf(
            AudioArchiveModel.Companion.Status.UPLOADED.value,
            AudioArchiveModel.Companion.Status.ERROR_GENERIC.value)
    private val notUploadedStatuses = listOf<String>(
            AudioArchiveModel.Companion.Status.NOT_UPLOADED.value)

    private val navigationState: StateLiveData<Pair<Class<*>, Long>?> =
            StateLiveData<Pair<Class<*>, Long>?>(null)

    fun getNavigationLiveData() = navigationLiveData
    private val navigationLiveData: LiveData<Pair<Class<*>, Long>?> = navigationState


    override fun refresh() {
        refreshAudioList()
    }

    fun navigateTo(clazz: Class<*>, projectId: Long) {
        navigationState.value = Pair(clazz, projectId)
    }

    /**
     * For example, rows with statuses UPLOADED, NOT_UPLOADED and ERROR_GENERIC give an uploaded
     * list of two and a pending list of one.
     */
    fun refreshAudioList() {
        viewModelScope.launch(Dispatchers.IO) {
            val finalList = AudioArchiveDatabase.instance.getAll()
            // Both filtered lists below are derived from the loaded list; the shared lists are
            // refilled on the main thread.
            val uploaded = finalList.filter {
                uploadedStatuses.contains(it.status)
            }
            val pending = finalList.filter {
                notUploadedStatuses.contains(it.status)
            }
            withContext(Dispatchers.Main) {
                allArchives.clear()
                allArchives.addAll(finalList)
                uploadedArchives.clear()
                uploadedArchives.addAll(uploaded)
                pendingArchives.clear()
                pendingArchives.addAll(pending)
                archiveListState.value = Pair(uploadedArchives, pendingArchives)
            }
        }
    }

    fun removeArchive(archive: AudioArchiveModel) {
            viewModelScope.launch(Dispatchers.IO) {
                // The row is deleted by id before any file work, so it is gone even if deleting
                // the file below fails.
                AudioArchiveDatabase.instance.delete(archive.archiveId.toLong())
                // An archive with no file path has only its row to remove.
                val file = archive.file?.let { FileUtils.fromPath(it) }
                if (file != null && file.exists()) {
                    file.delete()
                    // fall back to the canonical path, then to the app's private files
                    if (file.exists()) {
                        try {
                            file.canonicalFile.delete()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        if (file.exists() && file.absoluteFile.parentFile == context.filesDir) {
                            // deleteFile takes only the name and resolves it in the app's private
                            // files directory, so it is used only for a file in that directory.
                            context.deleteFile(file.name)
                        }
                    }
                }
                // refreshAudioList starts its own IO coroutine, so this call only schedules the
                // reload, which also runs when no file was found.
                withContext(Dispatchers.Main) {
                    refreshAudioList()
                }
            }
        }
}
