/*
 * Turns a finished audio recording into a message: it holds the recording, an optional image, a
 * title, a description and a set of tagged users, stores them as a MESSAGE row in the local audio
 * archive and uploads them as one multipart request. State lives in private fields and is exposed
 * through LiveData getters. Network calls run in viewModelScope, with the request itself on
 * Dispatchers.IO and the results written back on the main thread. archiveId ties saving to
 * uploading: createArchiveEntry or saveArchive fills it, later saves update that row, and a
 * successful upload removes both the row and the file through deleteRecording. The user list,
 * recent recipients and debounced search all convert repository records into UserSearchModel
 * entries the same way.
 */
package com.allafen.viewmodel.record

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.common.base.Joiner
import com.allafen.model.local.AudioArchiveModel
import com.allafen.model.remote.UserSearchModel
import com.allafen.repo.RecordRepo
import com.allafen.repo.UserListRepo
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.allafen.model.local.AudioArchiveDatabase as AppDatabase
import com.allafen.utils.FileUtils
import com.allafen.viewmodel.record.RecordAudioBaseViewModel as BaseRecordingViewModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiResult
import unnamed.AudioRecorder

/**
 * The override members supply the temp file, image state and loading flag that the base recording
 * view model declares.
 */
class PostAudioMessageViewModel(application: Application, private val repo: RecordRepo, private val userRepo: UserListRepo) : BaseRecordingViewModel(application), AudioRecorder.Listener {

    /**
     * Kept apart from audioFile: only getTempFile, setTempFile and deleteTempFile touch it, while
     * archiving and upload read audioFile.
     */
    private var recordingFile: File? = null
    /**
     * setImageFile and setImageUri keep imageFile and imageUri in step, so both are null or both
     * are set.
     */
    private var imageFile: File? = null

    private var imageUri: Uri? = null

    private var title: String = ""
    private var description: String = ""


    /**
     * Holds either the pending debounce wait from searchUsers or the request that searchUsersImpl
     * launches, so one cancel stops whichever is current.
     */
    private var searchJob: Job? = null

    private val _loading = MutableLiveData(false)
    private val loading: LiveData<Boolean> = _loading

    private val _imageChanged = MutableLiveData(false)
    private val imageChanged: LiveData<Boolean> = _imageChanged

    private val _saved = MutableLiveData(false)
    val saved: LiveData<Boolean> = _saved

    /**
     * The same ArrayList instance is handed to the LiveData. Updates change it in place and then
     * assign it again so observers are notified, which means observers always hold this one list.
     */
    private val users: ArrayList<UserSearchModel> = arrayListOf()
    private val _usersLive = MutableLiveData<List<UserSearchModel>>(users)
    private val usersLive: LiveData<List<UserSearchModel>> = _usersLive

    private val recentUsers: ArrayList<UserSearchModel> = arrayListOf()
    private val _recentUsersLive = MutableLiveData<List<UserSearchModel>>(recentUsers)
    private val recentUsersLive: LiveData<List<UserSearchModel>> = _recentUsersLive

    private val searchResults: ArrayList<UserSearchModel> = arrayListOf()
    private val _searchResultsLive = MutableLiveData<List<UserSearchModel>>(searchResults) // For search results
    private val searchResultsLive: LiveData<List<UserSearchModel>> = _searchResultsLive

    private val taggedUsers: ArrayList<UserSearchModel> = arrayListOf()
    /**
     * Comma-joined ids of taggedUsers in tagging order, for example ids 4 and 9 give "4,9". It is
     * sent as tag_users and stored in the archive row.
     */
    private var taggedUserIds: String = ""
    private val _taggedUsersLive = MutableLiveData<List<UserSearchModel>>(taggedUsers)
    private val taggedUsersLive: LiveData<List<UserSearchModel>> = _taggedUsersLive

    override fun getImageUri(): Uri? {
        return imageUri
    }

    fun getImageFile(): File? {
        return imageFile
    }

    override fun deleteTempFile() {
        val tempFile = getTempFile()
        tempFile?.delete()
    }

    override fun getTempFile(): File? {
        return recordingFile
    }

    override fun setTempFile(temp: File) {
        recordingFile = temp
    }

    override fun startLoading() {
        _loading.value = true
    }

    override fun getImageChanged(): LiveData<Boolean> {
        return imageChanged
    }

    override fun getLoading(): LiveData<Boolean> {
        return loading
    }

    override fun setImageFile(file: File?) {
        // Passing the current file again does nothing and does not signal imageChanged.
        if (imageFile != file) {
            // A file that no longer exists clears both fields, the same as passing null.
            if (file == null || !file.exists()) {
                imageUri = null
                imageFile = null
            } else {
                imageUri = Uri.fromFile(file)
                imageFile = file
            }
            // imageChanged is only ever set to true here and in setImageUri, never reset.
            _imageChanged.value = true
        }
    }

    override fun setImageUri(uri: Uri?) {
        if (getImageUri() != uri) {
            if (uri == null) {
                imageUri = null
                imageFile = null
            } else {
                imageUri = uri
                // The file is built from the URI's path, so only a URI whose path points at a real
                // file gives a usable image file for upload.
                imageFile = File(uri.path ?: "")
            }
            _imageChanged.value = true
        }
    }

    override fun createArchiveEntry() {
        // Does nothing until audioFile is set.
        val recording = audioFile ?: return
        val rightNow = Calendar.getInstance()
        // The timestamp uses local time and the default locale, to the second.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateTime = formatter.format(rightNow.time)
        // Placeholder row with id -1, no title or description and status NOT_UPLOADED. The id
        // returned by insert replaces archiveId, so a later saveArchive updates this row instead
        // of adding a second one.
        val archive = AudioArchiveModel(
            archiveId = -1,
            title = null,
            description = null,
            createDate = dateTime,
            file = recording.name,
            type = AudioArchiveModel.Companion.Type.MESSAGE.value,
            null, AudioArchiveModel.Companion.Status.NOT_UPLOADED.value,
            null, null, null, null, null
        )
        archiveId = AppDatabase.instance.insert(archive)
    }

    override fun deleteRecording() {
        val database = AppDatabase.instance
        // The database row is removed before any attempt on the file.
        database.delete(archiveId)
        val recording = audioFile
        // Deletion tries three routes in turn, each only if the file still exists: the path as
        // given, the canonical path, and, for a file among the app's private files, its name.
        if (recording != null && recording.exists()) recording.delete()
        if (recording != null && recording.exists()) {
            recording.canonicalFile.delete()
            if (recording.exists() && recording.absoluteFile.parentFile == appContext.filesDir) {
                appContext.deleteFile(recording.name)
            }
        }
    }


    /**
     * Restores the editing state from an archive row so that a later saveArchive updates the same
     * row.
     */
    override fun loadRecording(recording: AudioArchiveModel) {
        archiveId = recording.archiveId.toLong()
        title = recording.title ?: ""
        description = recording.description ?: ""
        // Throws IllegalStateException when FileUtils cannot resolve the stored path, leaving
        // audioFile unchanged.
        val localFile: File = FileUtils.fromPath(recording.file ?: "") ?: throw IllegalStateException()
        audioFile = localFile
        // Without a stored image, the current image fields stay as they are.
        recording.image?.let { setImageFile(File(it)) }
        val data = recording
        recordingData.value = data
    }

    fun setTitle(updated: String) {
        this.title = updated
    }

    fun setDescription(updated: String) {
        this.description = updated
    }


    /**
     * Does nothing without audioFile. Otherwise it writes a full row from the current title,
     * description, image path and taggedUserIds, and refreshes createDate on every save.
     */
    fun saveArchive() {
        val recording = audioFile ?: return
        val rightNow = Calendar.getInstance()
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateTime = formatter.format(rightNow.time)
        val imageUri = getImageUri()
        val archive = AudioArchiveModel(
            archiveId = archiveId.toInt(),
            title = title,
            description = description,
            createDate = dateTime,
            file = recording.name,
            type = AudioArchiveModel.Companion.Type.MESSAGE.value,
            imageUri?.path,
            AudioArchiveModel.Companion.Status.NOT_UPLOADED.value,
            taggedUserIds, null, null, null, null
        )
        val recordingId = archiveId
        // -1 means no row exists yet: insert it and keep the new id. Any other id updates that row
        // in place.
        if (recordingId == -1L) {
            archiveId = AppDatabase.instance.insert(archive)
        } else {
            AppDatabase.instance.update(archive)
        }
    }

    /**
     * The row is written synchronously on the calling thread before saved turns true.
     */
    fun saveDraft() {
        saveArchive()
        _saved.value = true
    }


    fun uploadMessage() {
        val recording: File = audioFile ?: return

        // Saving first keeps a local row even when authHeader is missing or the upload fails.
        saveArchive()
        prepareUpload()
        val auth = authHeader() ?: return
        val map = hashMapOf<String, RequestBody>()
        val stringRequestBody = "text/plain".toMediaType()
        // Text fields go as text/plain parts. The audio goes under "uploadFile" with its own name,
        // and the image under "image" with the original file name but the bytes of the temporary
        // copy.
        map["title"] = title.toRequestBody(stringRequestBody)
        map["description"] = description.toRequestBody(stringRequestBody)
        map["tag_users"] = taggedUserIds.toRequestBody(stringRequestBody)

        val audioRequestBody = recording.asRequestBody("audio/*".toMediaType())
        val audioMultiPart = MultipartBody.Part.createFormData("uploadFile", recording.name, audioRequestBody)

        var imageMultiPart: MultipartBody.Part? = null
        var tempImageFile: File? = null
        getImageFile()?.let { image ->
            val imageSmall = try {
                compressImage(image)
            } catch (e: IOException) {
                uploadResult.value = false
                return
            }
            tempImageFile = imageSmall
            val imageRequestBody = imageSmall.asRequestBody("image/*".toMediaType())
            imageMultiPart = MultipartBody.Part.createFormData("image", image.name, imageRequestBody)
        }
        viewModelScope.launch {
            uploadInProgress.value = true

            val response = withContext(Dispatchers.IO) {
                val result = repo.uploadAudioMessage(
                    authHeader = auth,
                    params = map,
                    audioMultiPart = audioMultiPart,
                    imageMultiPart = imageMultiPart
                ).first()
                // The temporary image copy is deleted on the IO thread once the response arrives,
                // whatever it says.
                tempImageFile?.delete()
                result
            }
            uploadInProgress.value = false
            // Both an ApiResult.Success and a successBoolean of true are needed. Only then are the
            // local row and file removed, so a failed upload leaves the saved row in place.
            if (response is ApiResult.Success && response.body.successBoolean == true) {
                deleteRecording()
                uploadResult.value = true
            } else {
                uploadResult.value = false
            }
        }
    }

    /* USERS */
    fun getUsersLive() = usersLive
    fun getRecentUsersLive() = recentUsersLive
    fun getSearchResultsLive() = searchResultsLive
    fun getTaggedUsersLive() = taggedUsersLive




    /**
     * Does nothing without an auth header. uploadInProgress doubles as the busy flag for list
     * loading, search and upload alike.
     */
    fun fetchUsersList() {
        val header = authHeader() ?: return

        viewModelScope.launch {
            uploadInProgress.value = true

            val response = withContext(Dispatchers.IO) {
                userRepo.fetchAllUsers(header).first()
            }
            uploadInProgress.value = false
            // A response that is not a Success leaves the previous list untouched. A null or empty
            // recipient list empties it.
            val stagingUsers: ArrayList<UserSearchModel> = arrayListOf()

            if (response is ApiResult.Success) {
                // TODO: Clean up this conversion
                val recipients = response.body.data
                if (recipients != null && recipients.isNotEmpty()) {
                    recipients.forEach { recipient ->
                        val userSearch = UserSearchModel()
                        userSearch.email = recipient.email
                        // Ids are kept as strings so they can be joined into taggedUserIds.
                        userSearch.userId = recipient.id.toString()
                        // Every converted entry starts with isEnabled set to false.
                        userSearch.isEnabled = false
                        stagingUsers.add(userSearch)
                    }
                }
                users.clear()
                users.addAll(stagingUsers)
                _usersLive.value = users

            }
        }
    }


    /**
     * Same flow as fetchUsersList, but it fills recentUsers from the recent recipients call.
     */
    fun fetchRecentUsersList() {
        val header = authHeader() ?: return
        viewModelScope.launch {
            uploadInProgress.value = true

            val response = withContext(Dispatchers.IO) {
                userRepo.fetchRecentRecipients(header).first()
            }
            uploadInProgress.value = false
            val stagingUsers: ArrayList<UserSearchModel> = arrayListOf()

            if (response is ApiResult.Success) {
                // TODO: Clean up this conversion
                val recipients = response.body.data
                if (recipients != null && recipients.isNotEmpty()) {
                    recipients.forEach { recipient ->
                        val userSearch = UserSearchModel()
                        userSearch.email = recipient.email
                        userSearch.userId = recipient.id.toString()
                        userSearch.isEnabled = false
                        stagingUsers.add(userSearch)
                    }
                }
                recentUsers.clear()
                recentUsers.addAll(stagingUsers)
                _recentUsersLive.value = recentUsers

            }
        }
    }


    /**
     * Adds the user if no tagged entry has the same email, otherwise removes the matching entry,
     * then rebuilds taggedUserIds.
     */
    fun toggleTaggedUser(user: UserSearchModel) {

        // Users are matched by email, so two entries with the same email count as one tag.
        val existingUser = taggedUsers.firstOrNull { it.email == user.email }
        if (existingUser != null) {
            taggedUsers.remove(existingUser)
        } else {
            taggedUsers.add(user)
        }
        val taggedIds: List<String> = taggedUsers.map {
            // A missing userId becomes an empty segment, so ids 4 and null join to "4,".
            it.userId.orEmpty()
        }
        taggedUserIds = if (taggedIds.isNotEmpty()) {
            Joiner.on(",").join(taggedIds)
        } else {
            ""
        }
        _taggedUsersLive.value = taggedUsers
    }

    fun clearTaggedUsers() {
        taggedUsers.clear()
        taggedUserIds = ""
        _taggedUsersLive.value = taggedUsers
    }

    /**
     * Both fetches launch independently and share uploadInProgress, so the flag goes false as soon
     * as either one finishes.
     */
    fun refreshData() {
        fetchUsersList()
        fetchRecentUsersList()
    }

    fun searchUsers(searchTerm: String) {
        // Cancel the previous search job
        searchJob?.cancel()

        // Set up a new search job with debounce
        searchJob = viewModelScope.launch(Dispatchers.Main) {
            // Each call cancels the pending wait, so only a term left unchanged for 500 ms reaches
            // searchUsersImpl. A request already launched there is held in searchJob, so the next
            // call cancels it too.
            delay(500) // Debounce period of 500ms

            searchUsersImpl(searchTerm)
        }
    }
    private fun searchUsersImpl(searchTerm: String) {
        // A blank term clears the results at once, with no network call and no auth check.
        if (searchTerm.isBlank()) {
            searchResults.clear()
            _searchResultsLive.value = searchResults
            return
        }

        val header = authHeader() ?: return

        // Replaces the debounce job in searchJob with the request job, so the next searchUsers
        // call cancels the request in flight.
        searchJob = viewModelScope.launch {
            uploadInProgress.value = true
            val response = try {
                withContext(Dispatchers.IO) {
                    userRepo.searchUsers(header, searchTerm).first()
                }
            } finally {
                uploadInProgress.value = false
            }

            val stagingSearchResults = arrayListOf<UserSearchModel>()

            if (response is ApiResult.Success) {
                val recipients = response.body.data
                if (recipients != null && recipients.isNotEmpty()) {
                    recipients.forEach { recipient ->
                        val userSearch = UserSearchModel()
                        userSearch.email = recipient.email
                        userSearch.userId = recipient.id.toString()
                        userSearch.isEnabled = false
                        stagingSearchResults.add(userSearch)
                    }
                }
                searchResults.clear()
                searchResults.addAll(stagingSearchResults)

                _searchResultsLive.value = searchResults


            }
            else {
                // A failed search shows the currently tagged users instead of leaving the old
                // results.
                searchResults.clear()
                searchResults.addAll(taggedUsers)
                _searchResultsLive.value = searchResults
            }
        }
    }


    // Copies the image into a temporary file that is deleted after the upload
    private fun compressImage(file: File): File {
        // The copy always goes to the same temp.jpg, and FileOutputStream with append false
        // overwrites it, so each call replaces the previous copy.
        val fileName = File(FileUtils.getTempDir(), "temp.jpg").path
        var bis: BufferedInputStream? = null
        var bos: BufferedOutputStream? = null

        try {
            bis = BufferedInputStream(FileInputStream(file))
            bos = BufferedOutputStream(FileOutputStream(fileName, false))
            // Bytes are copied unchanged in 1024-byte chunks until read returns -1. A 2500-byte
            // image takes reads of 1024, 1024 and 452 bytes, then -1.
            var buf = ByteArray(1024)
            var length = bis.read(buf)
            while (length != -1) {
                bos.write(buf, 0, length)
                length = bis.read(buf)
            }
        } catch (e: IOException) {
            // The error is printed and passed on to the caller.
            e.printStackTrace()
            throw e
        } finally {
            try {
                bis?.close()
                bos?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        // Returns a new File for the written path; the streams are already closed by then.
        return File(fileName)
    }

}
