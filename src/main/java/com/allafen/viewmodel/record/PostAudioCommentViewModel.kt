/*
 * Keeps one recorded audio comment on a parent item as a row in the local audio archive, loads a
 * user list for tagging, and uploads the audio with its text and tagged user ids. A row is created
 * by saveNewRecording or saveComment, or an existing one is taken over by loadRecording, and the
 * setters then fill in the parent id, recording id, comment and tags. uploadComment saves the row
 * first, then posts a multipart request. Tags resolve only against users already loaded by
 * fetchUsersList, so that call must finish before uploading.
 */
package com.allafen.viewmodel.record

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allafen.model.local.AudioArchiveDatabase
import com.allafen.model.local.AudioArchiveModel
import unnamed.ApiResult
import com.allafen.model.remote.UserSearchModel
import com.allafen.repo.RecordRepo
import com.allafen.repo.UserListRepo
import com.allafen.util.await
import com.allafen.utils.FileUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class PostAudioCommentViewModel(
    application: Application,
    private val repo: RecordRepo,
    private val userRepo: UserListRepo,
) : RecordAudioBaseViewModel(application) {

    /**
     * -1 means no parent is set; uploadComment returns early while it stays -1.
     */
    private var parentId: Long = -1
    /**
     * Stored in the archive row as its string form, so an unset id is saved as "-1".
     */
    private var recordingId: Long = -1
    private var comment: String = ""
    /**
     * Matched against each loaded user's email field when building the tagged_to value.
     */
    private var taggedUserIds: ArrayList<String> = arrayListOf()

    private val loadingState = MutableLiveData(false)
    override val loadingData: LiveData<Boolean> = loadingState
    private val usersState = MutableLiveData<List<UserSearchModel>>(emptyList())
    val users: LiveData<List<UserSearchModel>> = usersState

    /**
     * Inserts a new row with placeholder id -1 and most fields null. The returned id goes into
     * archiveId, so later saveComment calls update that row instead of adding another.
     */
    override fun saveNewRecording() {
        val recordingFile = audioFile ?: return

        val timeStamp: String =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().time)
        val audioModel = AudioArchiveModel(
            -1,
            null,
            null,
            timeStamp,
            recordingFile.name,
            AudioArchiveModel.Companion.Type.COMMENT.value,
            null,
            AudioArchiveModel.Companion.Status.NOT_UPLOADED.value,
            null,
            null,
            null,
            null,
            parentId.toString(),
        )
        archiveId = AudioArchiveDatabase.instance.insert(audioModel)
    }

    fun fetchUsersList() {
        resetState()
        val token = authHeader() ?: return

        viewModelScope.launch {
            uploadInProgress.value = true
            withContext(Dispatchers.IO) {
                // Searches with an empty query string and blocks this IO context until the call
                // completes.
                val apiResult = userRepo.searchUsers(token, "").await()
                withContext(Dispatchers.Main) {
                    uploadInProgress.value = false
                    when (apiResult) {
                        is ApiResult.Success -> {
                            val list: ArrayList<UserSearchModel> = arrayListOf()
                            apiResult.body.data?.forEach {
                                val user = UserSearchModel()
                                // The email field is filled from deviceToken, and uploadComment
                                // matches taggedUserIds against this value.
                                user.email = it.deviceToken
                                user.userId = it.id.toString()
                                user.isEnabled = false
                                list.add(user)
                            }
                            // Replaces the whole list; a failed result leaves the previous list in
                            // place.
                            usersState.value = list
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    override fun loadRecording(recording: AudioArchiveModel) {
        // Missing episodeId or listenerCommentId fall back to -1 and a missing title to "", so an
        // incomplete row still loads.
        archiveId = recording.archiveId.toLong()
        setParentId(recording.episodeId?.toLong() ?: -1)
        setRecordingId(recording.listenerCommentId?.toLong() ?: -1)
        setComment(recording.title ?: "")
        // Throws if the path does not resolve to a file. The fields above are already changed by
        // then, but audioFile and recordingData are not.
        val file = FileUtils.fromPath(recording.file ?: "") ?: throw IllegalStateException()
        audioFile = file
        recordingData.value = recording
    }

    override fun reloadUsers() {
        fetchUsersList()
    }

    fun saveRecordingWithLoading() {
        // The save runs synchronously on the calling thread before the loading flag is raised.
        saveComment()
        loadingState.value = true
    }

    override fun saveComment() {
        val recordingFile = audioFile ?: return
        val timeStamp: String =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().time)
        val audioModel = AudioArchiveModel(
            archiveId.toInt(),
            comment,
            "",
            timeStamp,
            recordingFile.name,
            AudioArchiveModel.Companion.Type.COMMENT.value,
            "",
            AudioArchiveModel.Companion.Status.NOT_UPLOADED.value,
            null,
            null,
            recordingId.toString(),
            "false",
            parentId.toString()
        )

        // -1 means no row exists yet. For example, a first save inserts and gets id 7, and the
        // next save updates row 7.
        if (archiveId == -1L) {
            archiveId = AudioArchiveDatabase.instance.insert(audioModel)
        } else {
            AudioArchiveDatabase.instance.update(audioModel)
        }
    }

    override fun deleteRecording() {
        // The database row is removed even when no audio file is attached.
        AudioArchiveDatabase.instance.delete(archiveId)
        val recordingFile = audioFile
        if (recordingFile != null && recordingFile.exists()) {
            recordingFile.delete()
            // The later attempts run only while the file still exists: first by canonical path,
            // then by name, for a file among the app's private files.
            if (recordingFile.exists()) {
                recordingFile.canonicalFile.delete()
                // Context.deleteFile takes only a name inside filesDir, so it is tried only when
                // the file's parent is that directory.
                if (recordingFile.exists() && recordingFile.absoluteFile.parentFile == getApplication<Application>().filesDir) {
                    getApplication<Application>().deleteFile(recordingFile.name)
                }
            }
        }
    }

    fun setComment(updated: String) {
        comment = updated
    }

    fun setRecordingId(updated: Long) {
        recordingId = updated
    }

    fun setParentId(updated: Long) {
        if (parentId != updated) parentId = updated
    }

    fun setTaggedUserIds(updated: ArrayList<String>) {
        taggedUserIds = updated
    }

    fun uploadComment() {
        // When any precondition fails, the method returns silently and uploadResult is left
        // unchanged.
        if (parentId == -1L) return
        val recordingFile = audioFile ?: return
        if (comment.isBlank()) return

        // The row is stored before the request, so the recording stays in the archive if the
        // upload fails.
        saveComment()

        resetState()
        val token = authHeader() ?: return
        val textMediaType = "text/plain".toMediaTypeOrNull()

        val taggedList = usersState.value.orEmpty().filter { taggedUserIds.contains(it.email) }
        // For example, tagged values matching users with ids 3 and 9 give "3,9", and no matches
        // give an empty string.
        val taggedTo = taggedList.map { it.userId }.joinToString(",")

        val requestBody = hashMapOf(
            "comment" to comment.toRequestBody(textMediaType),
            "tagged_to" to taggedTo.toRequestBody(textMediaType)
        )

        val filePart: MultipartBody.Part = MultipartBody.Part.createFormData(
            "uploadFile",
            recordingFile.name,
            recordingFile.asRequestBody("audio/*".toMediaTypeOrNull())
        )

        viewModelScope.launch {
            uploadInProgress.value = true
            withContext(Dispatchers.IO) {
                val apiResult = repo.uploadAudioComment(token, parentId, requestBody, filePart).await()
                withContext(Dispatchers.Main) {
                    uploadInProgress.value = false
                    when (apiResult) {
                        is ApiResult.Success -> {
                            // A null successBoolean counts as failure, the same as false.
                            if (apiResult.body.successBoolean == true) {
                                // The local row and file are removed only after the server
                                // confirms success.
                                deleteRecording()
                                uploadResult.value = true
                            } else {
                                uploadResult.value = false
                            }
                        }
                        else -> {
                            uploadResult.value = false
                        }
                    }
                }
            }
        }
    }

}
