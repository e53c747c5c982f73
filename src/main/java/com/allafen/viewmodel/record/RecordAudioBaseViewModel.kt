package com.allafen.viewmodel.record

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.allafen.fragment.BaseFragment
import com.allafen.model.local.AudioArchiveModel
import com.allafen.viewmodel.BaseViewModel
import java.io.File
import unnamed.EventLiveData
import unnamed.ImagePicking
import unnamed.PodcastUpload
import unnamed.PostContract

/**
 * The one base of the details steps of the recording flows (comment, message, podcast): the cropped
 * recording and its row in the archive, the picture, and the upload's progress and result. A subclass
 * overrides the hooks it needs, under whichever of the names below it uses:
 * - setFile hands over the cropped recording, then asks for its archive row (saveNewRecording,
 *   createArchiveEntry, createRecording);
 * - a picture arrives through setImageFile or setImageUri, and clearImage drops it with the temporary
 *   files (clearTempFile, deleteTempFile); the picture is read through getImageUri (else fileUri) and its
 *   changes through getImageChanged (else fileChangedData);
 * - prepareUpload locks the form (showLoading, startLoading); the form's loading is loadingData, else
 *   getLoading, else the upload's progress.
 */
abstract class RecordAudioBaseViewModel(application: Application) : BaseViewModel(application), BaseFragment.Form,
    PostContract.PostActions, PodcastUpload.UploadContract, ImagePicking.DialogController {

    val appContext: Context get() = getApplication()

    /** The cropped recording. */
    var audioFile: File? = null

    /** The recording's row in the archive; -1 until it has one. */
    var archiveId: Long = -1

    /** The archived recording that the form shows. */
    override val recordingData = MutableLiveData<AudioArchiveModel?>(null)

    val uploadInProgress = MutableLiveData(false)

    /** True when the server took the upload, false when it didn't; null until then. */
    val uploadResult = MutableLiveData<Boolean?>(null)

    override val shareRequested = EventLiveData<Boolean>()

    override val captureFile: File? get() = ImagePicking.captureFile(appContext)

    /** Takes the cropped recording and stores it in the archive. */
    open fun setFile(file: File?) {
        audioFile = file ?: return
        saveNewRecording()
        createArchiveEntry()
        createRecording()
    }

    open fun saveNewRecording() {}

    open fun createArchiveEntry() {}

    open fun createRecording() {}

    open fun loadRecording(recording: AudioArchiveModel) {}

    open fun saveRecording() {}

    open fun saveComment() {}

    open fun deleteRecording() {}

    /** Forgets the answer of an earlier upload, for a new form. */
    fun initialize() {
        uploadResult.value = null
    }

    fun prepareUpload() {
        showLoading()
        startLoading()
    }

    /** After an upload that failed: the temporary files go. */
    fun clearFailedUpload() {
        clearTempFile()
    }

    open fun showLoading() {}

    open fun startLoading() {}

    override val loadingData: LiveData<Boolean> get() = getLoading()

    open fun getLoading(): LiveData<Boolean> = uploadInProgress

    /* The picture */

    open val currentFile: File? get() = null

    open var fileUri: Uri? = null

    open val fileChangedData: LiveData<Boolean> = MutableLiveData(false)

    open fun setImageFile(file: File?) {}

    open fun setImageUri(uri: Uri?) {
        fileUri = uri
    }

    override fun getImageUri(): Uri? = fileUri

    open fun getImageChanged(): LiveData<Boolean> = fileChangedData

    override fun getImageUpdated(): LiveData<Boolean> = getImageChanged()

    open fun getTempFile(): File? = null

    open fun setTempFile(temp: File) {}

    open fun clearTempFile() {}

    open fun deleteTempFile() {}

    override fun requestImage() {
        shareRequested.value = true
    }

    override fun onImagePicked(imageFile: File) {
        setTempFile(imageFile)
        setImageFile(imageFile)
    }

    override fun onImageCaptured(imageFile: File) {
        setTempFile(imageFile)
        setImageFile(imageFile)
    }

    override fun onImageUriPicked(imageFileUri: Uri) {
        setImageUri(imageFileUri)
    }

    override fun clearImage() {
        setImageFile(null)
        clearTempFile()
        deleteTempFile()
    }
}
