/*
 * Collects a podcast's audio, optional cover image, title, description, schedule and target group,
 * keeps it as a row in the local archive database, and uploads it as a multipart request. The
 * fileUri setter and setImageFile keep uri and importedFile in step and fire fileChanged on each
 * real change. updateGroups filters the cached groups by the user's rights, and loadGroups
 * refreshes that cache and then runs updateGroups again with the arguments it last received. Both
 * upload methods save the draft first and send from Dispatchers.IO. On a successful response they
 * delete the local row and audio file; otherwise they call clearFailedUpload and report false
 * through uploadResult.
 */
package com.allafen.viewmodel.record

import android.app.Application
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.allafen.model.local.AudioArchiveModel
import com.allafen.model.remote.GroupModel
import com.allafen.model.remote.UserDataModel
import com.allafen.network.retrofit.ApiClient
import com.allafen.repo.HomeContentRepo
import com.allafen.repo.RecordRepo
import com.allafen.util.audio.files.SoundFile
import com.allafen.util.date.DateHelper
import com.allafen.util.getGroups
import com.allafen.util.sync.SyncHelper

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import unnamed.ApiResult as ApiResponse
import unnamed.ContentApi
import com.allafen.model.local.AudioArchiveDatabase as ArchiveDatabase
import com.allafen.viewmodel.record.RecordAudioBaseViewModel as BaseRecordViewModel
import unnamed.EventLiveData
import unnamed.FileImport
import unnamed.StateLiveData
import com.allafen.util.await as awaitResult
import com.allafen.utils.FileUtils

class PostPodcastViewModel(
    application: Application,
    private val repo: RecordRepo
) : BaseRecordViewModel(application), FileImport.Callback {
    /**
     * Always changed together with importedFile, by the fileUri setter or by setImageFile, so the
     * two describe the same image.
     */
    private var uri: Uri? = null
    private var importedFile: File? = null
    override var fileUri: Uri?
        get() = uri
        set(last) {
            // Compares with the getter, which is the current uri. Setting an equal value changes
            // nothing and fires no fileChanged event.
            if (fileUri != last) {
                if (last == null) {
                    uri = null
                    importedFile = null
                } else {
                    uri = last
                    // The File comes from the Uri's path component, so currentFile names whatever
                    // that path points to.
                    importedFile = File(last.path.orEmpty())
                }
                // Fires for every real change, including a change to null, so observers also learn
                // when the image was removed.
                fileChanged.value = true
            }
        }
    override val currentFile: File?
        get() = importedFile
    override fun setImageFile(file: File?) {
        if (currentFile != file) {
            // A file that is not on disk is treated like null, which clears both the uri and the
            // file.
            if (file == null || !file.exists()) {
                uri = null
                importedFile = null
            } else {
                uri = Uri.fromFile(file)
                importedFile = file
            }
            fileChanged.value = true
        }
    }
    private var temp: File? = null
    override fun getTempFile(): File? = temp
    override fun setTempFile(temp: File) {
        this.temp = temp
    }
    override fun clearTempFile() {
        // Deletes the file on disk but keeps the reference, so getTempFile still returns the
        // deleted File afterwards.
        getTempFile()?.delete()
    }
    override fun showLoading() {
        loading.value = true
    }

    /*
    * Metadata
    */
    private var isChecked = false
    /**
     * Starts from isChecked, which is false; toggleChecked flips the field and republishes it, so
     * the two stay in step.
     */
    private val enabledData = StateLiveData<Boolean>(isChecked)
    private val enabled: LiveData<Boolean> = enabledData
    /*
    * Data passed by user
    */
    private var title = ""
    private var description = ""
    /**
     * -1 means not set. The upload methods send startDate_String and endDate_String only when the
     * matching time has been changed from -1.
     */
    private var startTime = -1L
    private var endTime = -1L
    /**
     * -1 means no extra offset. Only startHours is tested before the offset is added, and
     * setStartDuration always sets it together with startMinutes.
     */
    private var startHours = -1L
    private var startMinutes = -1L
    private var endHours = -1L
    private var endMinutes = -1L
    private val loading = EventLiveData<Boolean>(false)
    override val loadingData: LiveData<Boolean> = loading
    private val fileChanged = EventLiveData<Boolean>(false)
    override val fileChangedData: LiveData<Boolean> = fileChanged
    private val completed = EventLiveData<Boolean>()
    private val completedData: LiveData<Boolean> = completed
    /*
    * Group stuff
    */
    private val allGroups = mutableListOf<GroupModel>()
    /**
     * This same list object is handed to visibleGroupsData. updateGroups changes it in place and
     * then assigns it again, so observers are notified.
     */
    private val visibleGroups = mutableListOf<GroupModel>()
    private val visibleGroupsData = StateLiveData<List<GroupModel>>(visibleGroups)
    private val visibleGroupsLiveData: LiveData<List<GroupModel>> = visibleGroupsData
    /**
     * Starts at -2, which is also the value clearSelectedGroup restores. The admin upload sends
     * the current value as selectedGroups_String.
     */
    private var selectedGroupId = -2L

    private val selectedGroupIdData = StateLiveData<Long>(selectedGroupId)
    private val selectedGroupIdLiveData: LiveData<Long> = selectedGroupIdData

    fun getEnabled() : LiveData<Boolean> {
        return enabled
    }

    /**
     * Searches only the visible groups. first throws NoSuchElementException when no visible group
     * has this id, for example after updateGroups has rebuilt the list without it.
     */
    fun findGroupById(id : Long): GroupModel = visibleGroups.first { it.id == id}

    /**
     * Rebuilds the groups the user may post to, depending on the user's admin rights.
     *
     * @param allGroupsTitle title of the option that targets all groups
     * @param user the current user
     */
    fun updateGroups(
        allGroupsTitle: String,
        user: UserDataModel
    ) {
        // Stored before anything else, so loadGroups can rebuild the list with the same title and
        // user once fresh groups arrive.
        groupsRequest = allGroupsTitle to user
        val newGroups = getGroups()
        allGroups.clear()
        allGroups.addAll(newGroups)
        visibleGroups.clear()
        // The branches are tried in order, so a super admin who also has group admins takes the
        // first branch.
        when {
            user.isSuperAdmin -> {
                // The option built with allGroupsTitle is placed ahead of every real group.
                val allOption = GroupModel(
                    0,
                    allGroupsTitle,
                    null,
                    0,
                    "false",
                    0,
                    0,
                    0
                )
                visibleGroups.add(allOption)
                visibleGroups.addAll(allGroups)
            }
            user.hasGroupAdmins -> {
                // Keeps only the groups whose id matches one of the user's admin entries. For
                // example, groups with ids 1, 2 and 3 and admin entries [2] give a visible list of
                // [2]. An id listed twice among the admin entries adds that group twice.
                allGroups.forEach { groupModel ->
                    user.groupAdmins!!.forEach { groupAdmin ->
                        if(groupModel.id == groupAdmin.id){
                            visibleGroups.add(groupModel)
                        }
                    }
                }
            }
            else -> {
                // Users with neither right see every cached group.
                visibleGroups.addAll(allGroups)
            }
        }
        visibleGroups.let {
            visibleGroupsData.value = visibleGroups
        }
    }

    /** What updateGroups was last asked for, built again when loadGroups brings the groups. */
    private var groupsRequest: Pair<String, UserDataModel>? = null

    /** Asks the server for the groups; they land in the session's cache that updateGroups reads. */
    fun loadGroups() {
        // Without an auth header no request is made and the list stays as it is.
        val authHeader = currentAuthHeader() ?: return
        val contentRepo = HomeContentRepo(ApiClient.getClient().create(ContentApi::class.java))
        SyncHelper.syncGroups(appContext, authHeader, contentRepo, viewModelScope, object : SyncHelper.SyncListener {
            override fun onSyncStarted() {}

            override fun onSyncFinished(success: Boolean, message: String?) {
                // Runs after success and after failure alike. If updateGroups has never been
                // called, groupsRequest is null and nothing is rebuilt.
                groupsRequest?.let { updateGroups(it.first, it.second) }
            }
        })
    }

    fun getVisibleGroups() : LiveData<List<GroupModel>> {
        return visibleGroupsLiveData
    }

    fun getCompletedData(): LiveData<Boolean> {
        return completedData
    }

    fun getSelectedGroupIdLiveData() : LiveData<Long> {
        return selectedGroupIdLiveData
    }

    fun clearSelectedGroup() {
        val initial = -2L
        selectedGroupId = initial
        selectedGroupIdData.value = initial
    }

    fun setSelectedGroupInvalid() {
        // Stores -3, which differs from the -2 that clearSelectedGroup restores, so observers can
        // tell the two states apart.
        selectedGroupId = -3L
        selectedGroupIdData.value = -3L
    }

    /**
     * Copies the given image to a temporary file that is sent with the upload.
     */
    fun copyToTempImage(file: File): File {
        // Each call overwrites the same temp.jpg. An IOException is printed and the partial copy is
        // deleted, so the returned File may not exist.
        val tempPath = FileUtils.getTempDir().path + File.separator + "temp.jpg"
        var input: BufferedInputStream? = null
        var output: BufferedOutputStream? = null
        var copied = false
        try {
            input = BufferedInputStream(FileInputStream(file))
            // Opened with append set to false, so each copy truncates the file before writing.
            output = BufferedOutputStream(FileOutputStream(tempPath, false))
            val buffer = ByteArray(1024)
            var read = input.read(buffer)
            while (read != -1) {
                output.write(buffer, 0, read)
                read = input.read(buffer)
            }
            copied = true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
                output?.close()
            } catch (e: IOException) {
                // A failure while closing counts as a failed copy, because the buffered output may
                // not have reached the file.
                copied = false
                e.printStackTrace()
            }
        }
        // After a failed copy the partial file is removed, and the caller has to check exists() on
        // the returned File.
        if (!copied) {
            File(tempPath).delete()
        }
        return File(tempPath)
    }

    /**
     * Create a record in database for the current audio file.
     */
    override fun createRecording() {
        // Without an audio file no row is created and archiveId keeps its value.
        val file = audioFile ?: return
        val calendar = Calendar.getInstance()
        val timeStamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.time)
        val recordingToSave = AudioArchiveModel(
            -1,
            null,
            null,
            timeStamp,
            file.name,
            AudioArchiveModel.Companion.Type.PODCAST.value,
            null,
            AudioArchiveModel.Companion.Status.NOT_UPLOADED.value,
            null,
            null,
            null,
            null,
            null
        )
        val id = ArchiveDatabase.instance.insert(recordingToSave)
        // With archiveId set, a later saveRecording updates this row instead of inserting a second
        // one.
        archiveId = id

    }
    /**
     * Note that this will overwrite values
     * @param recording the recording to load
     */
    override fun loadRecording(recording: AudioArchiveModel) {
        // archiveId, title and description are overwritten before the file is resolved. If the
        // file cannot be found, an IllegalStateException is thrown and those values stay changed.
        archiveId = recording.archiveId.toLong()
        setTitle(recording.title ?: "")
        setDescription(recording.description ?: "")
        val recordingFile = FileUtils.fromPath(recording.file ?: "")
            ?: throw IllegalStateException()
        audioFile = recordingFile
        recordingData.value = recording
    }

    fun setTitle(newTitle: String) {
        this.title = newTitle
    }

    fun setDescription(newDescription: String) {
        this.description = newDescription
    }

    fun setStartTime(newTime: Long) {
        this.startTime = newTime
    }

    fun setStartDuration(daysInt: Int, hoursInt: Int) {
        // The first argument is stored as hours and the second as minutes, and the upload converts
        // them in those units. For example, setStartDuration(2, 30) adds 2 h 30 min, which is
        // 9,000,000 ms, to startTime.
        startHours = daysInt.toLong()
        startMinutes = hoursInt.toLong()
    }

    fun setEndTime(newTime: Long) {
        this.endTime = newTime
    }

    fun setEndDuration(daysInt: Int, hoursInt: Int) {
        // Stored the same way as the start offset: the first argument as hours, the second as
        // minutes.
        endHours = daysInt.toLong()
        endMinutes = hoursInt.toLong()
    }

    fun toggleChecked() {
        isChecked=!isChecked
        enabledData.value = isChecked
    }

    fun selectGroup(newGroup: GroupModel) {
        selectedGroupId = newGroup.id
        selectedGroupIdData.value = selectedGroupId
    }

    fun saveDraft() {
        saveRecording()
    }

    /**
     * Every save writes a fresh timestamp and the NOT_UPLOADED status. An archiveId of -1 inserts
     * a new row and keeps its id; any other id updates that row.
     */
    override fun saveRecording() {
        val file = audioFile ?: return
        val calendar = Calendar.getInstance()
        val timeStamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.time)
        val recordingToSave = AudioArchiveModel(
            archiveId.toInt(),
            title,
            description,
            timeStamp,
            file.name,
            AudioArchiveModel.Companion.Type.PODCAST.value,
            "",
            AudioArchiveModel.Companion.Status.NOT_UPLOADED.value,
            null,
            null,
            null,
            null,
            null
        )
        if(archiveId == -1L){
            val id = ArchiveDatabase.instance.insert(recordingToSave)
            archiveId = id
        }else{
            ArchiveDatabase.instance.update(recordingToSave)
        }
    }

    fun saveAndComplete() {
        saveRecording()
        // Fires even when saveRecording returned early because there was no audio file.
        completed.value = true
    }

    fun uploadPodcastAsAdmin() {
        val fileToUpload = audioFile ?: return
        // The draft is saved before anything can return early, so a missing auth header still
        // leaves the recording stored locally.
        saveRecording()
        prepareUpload()
        var tempImageFile: File? = null
        //Basic Auth Header
        val authHeader = currentAuthHeader() ?: return
        //Params data
        val selectedGroup = selectedGroupId
        val params = HashMap<String, RequestBody>()
        params["title"]= title.toRequestBody("text/plain".toMediaType())
        params["description"]= description.toRequestBody("text/plain".toMediaType())
        params["selectedGroups_String"]= selectedGroup.toString().toRequestBody("text/plain".toMediaType())
        if(startTime!=-1L){
            // The offset is added to the base time. For example, startTime 1,000,000 with 1 hour
            // and 15 minutes gives 1,000,000 + 3,600,000 + 900,000 = 5,500,000 ms, which is then
            // formatted by DateHelper.
            val startDate = when {
                startHours!=-1L -> {
                    startTime.plus(TimeUnit.MILLISECONDS.convert(startHours, TimeUnit.HOURS)).plus(
                        TimeUnit.MILLISECONDS.convert(startMinutes, TimeUnit.MINUTES)
                    )
                }
                else -> startTime
            }.let {
                val date = Date(it)
                DateHelper.getDateFormat().format(date)
            }
            params["startDate_String"]= startDate.toRequestBody("text/plain".toMediaType())
        }
        if(endTime!=-1L){
            val endDate = when {
                endHours!=-1L -> {
                    endTime.plus(TimeUnit.MILLISECONDS.convert(endHours, TimeUnit.HOURS)).plus(
                        TimeUnit.MILLISECONDS.convert(endMinutes, TimeUnit.MINUTES)
                    )
                }
                else -> endTime
            }.let {
                val date = Date(it)
                DateHelper.getDateFormat().format(date)
            }
            params["endDate_String"]= endDate.toRequestBody("text/plain".toMediaType())
        }
        //File
        val fileUploadBody = fileToUpload.asRequestBody("audio/*".toMediaType())
        val fileRequestBody = MultipartBody.Part.createFormData(
            "uploadFile",
            fileToUpload.name,
            fileUploadBody
        )
        //Image
        var imageRequestBody : MultipartBody.Part? = null
        // The image is sent from the copy in temp.jpg. If the copy fails, the upload goes ahead
        // without an image part. The part keeps the name of the original file.
        currentFile?.let { file ->
            val imageFile = copyToTempImage(file)
            tempImageFile = imageFile
            if (imageFile.exists()) {
                val imageUploadBody = imageFile.asRequestBody("image/*".toMediaType())
                imageRequestBody = MultipartBody.Part.createFormData(
                    "image",
                    file.name,
                    imageUploadBody
                )
            }
        }
        //Coroutine for uploading to server
        viewModelScope.launch {
            uploadInProgress.value = true
            withContext(Dispatchers.IO){
                var soundFile: SoundFile? = null
                try{
                    // The audio is parsed on the IO dispatcher only to read its duration. Any
                    // Throwable thrown here leaves soundFile null.
                    soundFile = SoundFile.create(audioFile!!.absolutePath, null)
                }catch (t: Throwable){
                    // An unreadable audio file is reported as a failed upload below
                }
                if(soundFile == null){
                    // postValue is used because this code runs off the main thread.
                    uploadResult.postValue(false)
                    uploadInProgress.postValue(false)
                    return@withContext
                }
                // Converts microseconds to whole seconds, dropping the fraction. For example,
                // 90,500,000 µs becomes 90.
                val duration = TimeUnit.SECONDS.convert(soundFile.duration, TimeUnit.MICROSECONDS)
                params["duration"] = duration.toString().toRequestBody("text/plain".toMediaType())
                val call = repo.uploadPodcastAdmin(
                    authHeader,
                    params,
                    fileRequestBody,
                    imageRequestBody
                )
                val result = call.awaitResult()
                // The temporary image is removed once the call has returned, whatever the result.
                tempImageFile?.delete()
                // Switches back to the main thread so the LiveData values can be set directly.
                withContext(Dispatchers.Main){
                    uploadInProgress.value = false
                    when(result){
                        is ApiResponse.Success -> {
                            val data = result.body
                            // A request only succeeds when the call succeeds and its body also
                            // reports success. Only then are the local row and audio file deleted.
                            when(data.successBoolean){
                                true -> {
                                    deleteRecording()
                                    uploadResult.value = true
                                }
                                else-> {
                                    clearFailedUpload()
                                    uploadResult.value = false
                                }
                            }
                        }
                        else -> {
                            clearFailedUpload()
                            uploadResult.value = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends only the title, the description and the audio. No group, dates, image or duration are
     * added here.
     */
    fun uploadPodcastAsListener() {
        val fileToUpload = audioFile ?: return
        saveRecording()
        prepareUpload()
        //Basic Auth Header
        val authHeader = currentAuthHeader() ?: return
        //Params data
        val params = HashMap<String, RequestBody>()
        params["title"]= title.toRequestBody("text/plain".toMediaType())
        params["description"]= description.toRequestBody("text/plain".toMediaType())
        //Audio file
        val fileUploadBody = fileToUpload.asRequestBody("audio/*".toMediaType())
        val fileRequestBody = MultipartBody.Part.createFormData(
            "uploadFile",
            fileToUpload.name,
            fileUploadBody
        )
        //Coroutine for uploading to server
        viewModelScope.launch {
            uploadInProgress.value = true
            withContext(Dispatchers.IO){
                // Unlike the admin upload, the audio is not parsed before sending, so an
                // unreadable file still goes to the server.
                val call = repo.uploadPodcast(
                    authHeader,
                    params,
                    fileRequestBody
                )
                val result = call.awaitResult()
                withContext(Dispatchers.Main){
                    uploadInProgress.value = false
                    when(result){
                        is ApiResponse.Success -> {
                            val data = result.body
                            // Handled the same way as in the admin upload: the local copy is
                            // removed only when the body reports success.
                            when(data.successBoolean){
                                true -> {
                                    deleteRecording()
                                    uploadResult.value = true
                                }
                                else-> {
                                    clearFailedUpload()
                                    uploadResult.value = false
                                }
                            }
                        }
                        else -> {
                            clearFailedUpload()
                            uploadResult.value = false
                        }
                    }
                }
            }
        }
    }
    /**
     * Delete both database and audio file from device. Note that this operation
     * does not delete a file that has been already uploaded to the cloud
     */
    override fun deleteRecording() {
        //Delete database register
        ArchiveDatabase.instance.delete(archiveId)
        //Delete file from internal storage
            val file = audioFile
            // Each fallback runs only if the file still exists: first a plain delete, then the
            // canonical path, and finally, for a file in the app's files directory, deletion
            // through the app context by name.
            if(file!=null&&file.exists()){
                // The row is deleted first, so it is gone even if none of the file deletions below
                // work.
                file.delete()
                if(file.exists()){
                    file.canonicalFile.delete()
                    if(file.exists() && file.absoluteFile.parentFile == appContext.filesDir){
                        appContext.deleteFile(file.name)
                    }
                }
            }

    }

    override fun onCleared() {

    }

    companion object
}
