/*
 * Runs an audio message flow in one activity: record, edit, details, recipients, then a success
 * step that shows the message archive, each as a fragment swapped into the binding's container.
 * Step changes are driven by LiveData: the flow view model's saved flag and the message view
 * model's upload result call advanceStep, and a loaded archive model jumps to DETAILS. It also
 * supports image picking: the message view model acts as the image dialog controller, requests to
 * share start a pick or capture, and the results come back through onActivityResult to
 * shareListener, which hands them to that controller. currentStep is written by showStep and read
 * by advanceStep and onBackPressed.
 */
package com.allafen.activity.record_flows

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.allafen.activity.abstracts.BaseActivity2
import com.allafen.fragment.record.RecordAudioCropFragment
import com.allafen.fragment.record.RecordAudioFragment
import com.allafen.fragment.upload.AudioMessageDetailsFragment
import com.allafen.fragment.upload.AudioMessageRecipientsFragment
import com.allafen.model.local.AudioArchiveModel
import com.allafen.viewmodel.record.PostAudioMessageViewModel
import com.allafen.viewmodel.record.RecordAudioCropViewModel
import com.allafen.viewmodel.record.RecordingFlowViewModel
import java.io.File
import com.allafen.databinding.ActivityRecordBinding
import com.allafen.fragment.AudioArchiveFragment
import unnamed.BusRegistry
import unnamed.FragmentFinder
import unnamed.ImagePicking
import com.allafen.viewmodel.AppViewModelFactory as PostAudioMessageViewModelFactory
import com.allafen.viewmodel.AppViewModelFactory as RecordAudioCropViewModelFactory
import unnamed.RecordAudioViewModel
import com.allafen.viewmodel.AppViewModelFactory as RecordAudioViewModelFactory
import com.allafen.viewmodel.AppViewModelFactory as RecordingFlowViewModelFactory

class RecordAudioMessageActivity : BaseActivity2(), ImagePicking.Support {

    val binding: ActivityRecordBinding by lazy { ActivityRecordBinding.inflate(LayoutInflater.from(this)) }
    /**
     * Only showStep assigns this, so it always matches the fragment on screen.
     */
    var currentStep: RecordingFlowViewModel.Companion.MessageSteps = RecordingFlowViewModel.Companion.MessageSteps.RECORD
    override val viewModel: RecordingFlowViewModel by lazy { ViewModelProvider(this, RecordingFlowViewModelFactory(application)).get(RecordingFlowViewModel::class.java) }
    val recordViewModel: RecordAudioViewModel by lazy { ViewModelProvider(this, RecordAudioViewModelFactory(application)).get(RecordAudioViewModel::class.java) }
    val recordCropViewModel: RecordAudioCropViewModel by lazy { ViewModelProvider(this, RecordAudioCropViewModelFactory(application)).get(RecordAudioCropViewModel::class.java) }
    val messageViewModel: PostAudioMessageViewModel by lazy { ViewModelProvider(this, PostAudioMessageViewModelFactory(application)).get(PostAudioMessageViewModel::class.java) }
    /**
     * A getter rather than a stored value, so every access returns the activity's message view
     * model.
     */
    override val shareHelper: ImagePicking.DialogController get() = messageViewModel
    /**
     * Each callback forwards the image result unchanged to shareHelper, so image handling lives in
     * the message view model.
     */
    override val shareListener: ImagePicking.Listener = object : ImagePicking.Listener {
        override fun onImagePicked(imageFile: File) = shareHelper.onImagePicked(imageFile)
        override fun onImageUriPicked(imageFileUri: Uri) = shareHelper.onImageUriPicked(imageFileUri)
        override fun onImageCaptured(imageFile: File) = shareHelper.onImageCaptured(imageFile)
    }
    override fun getRootView(): View = binding.root

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A successful pick with data is decoded through shareListener; a cancelled pick, or
            // one with no data, changes nothing.
            ImagePicking.REQUEST_PICK -> {
                if (resultCode == RESULT_OK) {
                    data?.let { ImagePicking.handlePickedImage(this, it, shareListener) }
                } else return
            }
            ImagePicking.REQUEST_CAPTURE -> {
                if (resultCode == RESULT_OK) {
                    // A successful capture reads the file that shareHelper prepared as
                    // captureFile; any other result clears the image.
                    ImagePicking.handleCapturedImage(this, shareListener, shareHelper.captureFile)
                } else {
                    shareHelper.clearImage()
                }
            }
        }
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // RECORD is shown first in every case; loading an archived id later triggers openDetails
        // through the archiveModel observer.
        showStep(RecordingFlowViewModel.Companion.MessageSteps.RECORD)
        (intent.getLongExtra(
            "EXTRA_MESSAGE_ARCHIVED_ID",
            -1L
        ).takeIf { it != -1L } ?: run {
            // With no archived id (-1), recording availability is refreshed and the run block
            // yields null, so loadArchiveModel is skipped.
            viewModel.refreshRecordingAvailable()
            null
        })?.let(viewModel::loadArchiveModel)
    }

    override fun setupObservers() {
        super.setupObservers()
        // The flow and crop view models both switch to MESSAGE mode, and the record view model is
        // reset, each time observers are set up.
        viewModel.changeMode(RecordingFlowViewModel.Companion.Mode.MESSAGE)
        viewModel.archiveModel.observe(this) { it?.let { openDetails(it) } }
        viewModel.saved.observe(this) { if (it == true) advanceStep() }
        recordViewModel.reset()
        recordCropViewModel.setOpMode(RecordingFlowViewModel.Companion.Mode.MESSAGE)
        // Each non-null file saved by the crop step becomes the message view model's file to
        // upload.
        recordCropViewModel.savedFileStateLive.observe(this) { it?.let { messageViewModel.setFile(it) } }
        messageViewModel.refreshData()
        // A null upload result is ignored; true advances to the next step; false ends the activity
        // with result code 654 for the caller.
        messageViewModel.uploadResult.observe(this) {
            if (it == null) return@observe
            if (it) {
                advanceStep()
            } else {
                setResult(654)
                finish()
            }
        }
        // Only a true value opens the image picker; false or null does nothing.
        shareHelper.shareRequested.observe(this) { if (it == true) ImagePicking.startShare(this, shareListener) }
    }

    fun openDetails(model: AudioArchiveModel) {
        // The recording is loaded into the message view model before the DETAILS fragment is
        // created.
        messageViewModel.loadRecording(model)
        showStep(RecordingFlowViewModel.Companion.MessageSteps.DETAILS)
    }

    override fun onStart() {
        super.onStart()
        // The check prevents a second registration when onStart runs again after a stop.
        if (!BusRegistry.isRegistered(this))
            BusRegistry.register(this)
    }

    fun advanceStep() {
        // The order is RECORD, EDIT, DETAILS, RECIPIENTS, SUCCESS; advancing from SUCCESS closes
        // the activity.
        when (currentStep) {
            RecordingFlowViewModel.Companion.MessageSteps.RECORD -> showStep(RecordingFlowViewModel.Companion.MessageSteps.EDIT)
            RecordingFlowViewModel.Companion.MessageSteps.EDIT -> showStep(RecordingFlowViewModel.Companion.MessageSteps.DETAILS)
            RecordingFlowViewModel.Companion.MessageSteps.DETAILS -> showStep(RecordingFlowViewModel.Companion.MessageSteps.RECIPIENTS)
            RecordingFlowViewModel.Companion.MessageSteps.RECIPIENTS -> showStep(RecordingFlowViewModel.Companion.MessageSteps.SUCCESS)
            RecordingFlowViewModel.Companion.MessageSteps.SUCCESS -> finish()
        }
    }

    fun showStep(step: RecordingFlowViewModel.Companion.MessageSteps) {
        currentStep = step
        replaceFragment(
            binding.container.id, when (step) {

                RecordingFlowViewModel.Companion.MessageSteps.RECORD -> RecordAudioFragment.newInstance()
                RecordingFlowViewModel.Companion.MessageSteps.EDIT -> RecordAudioCropFragment.newInstance()
                RecordingFlowViewModel.Companion.MessageSteps.DETAILS -> AudioMessageDetailsFragment.newInstance()
                RecordingFlowViewModel.Companion.MessageSteps.RECIPIENTS -> AudioMessageRecipientsFragment.newInstance()
                // Every step maps to its own fragment, and SUCCESS shows the archive list filtered
                // to the message type.
                RecordingFlowViewModel.Companion.MessageSteps.SUCCESS -> AudioArchiveFragment.newInstance(AudioArchiveModel.Companion.Type.MESSAGE.value)
            }
        )
    }

    override fun onBackPressed() {
        when (currentStep) {
            RecordingFlowViewModel.Companion.MessageSteps.RECORD -> {
                // In RECORD, the press goes only to the record fragment and super is never called
                // here; if that fragment cannot be found, the press is dropped.
                FragmentFinder.findFragment<RecordAudioFragment>(this)?.handleBackPressed() ?: return
            }
            RecordingFlowViewModel.Companion.MessageSteps.DETAILS -> {
                // Leaving from DETAILS saves a draft first; leaving from RECIPIENTS or EDIT uses
                // the default back handling.
                messageViewModel.saveDraft()
                super.onBackPressed()
            }
            else -> super.onBackPressed()
        }

    }

    companion object {
        fun createIntent(packageContext: Context, archivedId: Long): Intent {
            return Intent(
                packageContext,
                RecordAudioMessageActivity::class.java
            ).apply { putExtra("EXTRA_MESSAGE_ARCHIVED_ID", archivedId) }
        }

        /**
         * Without an archived-id extra, handleIntent starts a new recording and refreshes
         * availability.
         */
        fun createIntent(packageContext: Context): Intent {
            return Intent(
                packageContext,
                RecordAudioMessageActivity::class.java
            )

        }
    }

}
