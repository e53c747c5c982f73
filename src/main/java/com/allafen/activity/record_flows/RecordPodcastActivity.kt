/*
 * Runs a podcast flow of four steps inside one container by swapping fragments: record, trim, fill
 * in details, then show the podcast archive. Four view models are scoped to this activity, and the
 * activity observes their LiveData. When a save or an upload reports success, advanceStep moves
 * the flow on one step. Starting with an archive id jumps to the details step once the archive
 * model loads. Image results and share picks reach the post view model through one shared
 * listener, and back presses are routed by the current step.
 */
package com.allafen.activity.record_flows

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.allafen.activity.abstracts.BaseActivity2
import com.allafen.fragment.record.RecordAudioCropFragment
import com.allafen.fragment.record.RecordAudioFragment
import com.allafen.fragment.upload.PodcastAdminDetailsFragment
import com.allafen.fragment.upload.PodcastListenerDetailsFragment
import com.allafen.model.local.AudioArchiveModel
import com.allafen.viewmodel.record.PostPodcastViewModel
import com.allafen.viewmodel.record.RecordAudioCropViewModel
import com.allafen.viewmodel.record.RecordingFlowViewModel
import com.allafen.viewmodel.record.RecordingFlowViewModel.Companion.PodcastSteps
import java.io.File
import com.allafen.databinding.ActivityRecordPodcastBinding
import com.allafen.fragment.AudioArchiveFragment as ArchiveFragment
import unnamed.BusRegistry as EventBusRegistry
import unnamed.ImagePicking
import com.allafen.viewmodel.AppViewModelFactory as PostPodcastViewModelFactory
import com.allafen.viewmodel.AppViewModelFactory as RecordAudioCropViewModelFactory
import unnamed.RecordAudioViewModel
import com.allafen.viewmodel.AppViewModelFactory as RecordAudioViewModelFactory
import com.allafen.viewmodel.AppViewModelFactory as RecordingFlowViewModelFactory

class RecordPodcastActivity : BaseActivity2() {

    companion object {
        private const val EXTRA_PODCAST_ARCHIVED_ID = "EXTRA_PODCAST_ARCHIVED_ID"

        fun createIntent(context: Context): Intent =
            Intent(context, RecordPodcastActivity::class.java)

        /**
         * Passes an archive id so that readIntent loads a saved recording instead of starting a
         * fresh one.
         */
        fun createIntent(
            context: Context,
            archiveId: Long
        ): Intent = Intent(context, RecordPodcastActivity::class.java).apply {
            putExtra(EXTRA_PODCAST_ARCHIVED_ID, archiveId)
        }
    }

    private val binding by lazy {
        ActivityRecordPodcastBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * advanceStep and onBackPressed branch on this value, so it must only change through showStep
     * to stay in line with the fragment on screen.
     */
    private var currentStep = PodcastSteps.RECORD

    override val viewModel: RecordingFlowViewModel by lazy {
        // All four factory aliases name the same AppViewModelFactory class, and each view model is
        // keyed to this activity, so repeated lookups return the same instance.
        ViewModelProvider(this, RecordingFlowViewModelFactory(application))
            .get(RecordingFlowViewModel::class.java)
    }

    private val recordViewModel: RecordAudioViewModel by lazy {
        ViewModelProvider(this, RecordAudioViewModelFactory(application))
            .get(RecordAudioViewModel::class.java)
    }

    private val recordCropViewModel: RecordAudioCropViewModel by lazy {
        ViewModelProvider(this, RecordAudioCropViewModelFactory(application))
            .get(RecordAudioCropViewModel::class.java)
    }

    private val podcastViewModel: PostPodcastViewModel by lazy {
        ViewModelProvider(this, PostPodcastViewModelFactory(application))
            .get(PostPodcastViewModel::class.java)
    }

    /**
     * One listener serves both the share request and onActivityResult, and each callback hands its
     * file or uri to podcastViewModel.
     */
    private val imageCallbacks = object : ImagePicking.Listener {
        override fun onImageCaptured(imageFile: File) = podcastViewModel.onImageCaptured(imageFile)

        override fun onImagePicked(imageFile: File) = podcastViewModel.onImagePicked(imageFile)

        override fun onImageUriPicked(imageFileUri: Uri) = podcastViewModel.onImageUriPicked(imageFileUri)
    }

    override fun getRootView(): View = binding.root

    override fun readIntent(intent: Intent) {
        super.readIntent(intent)
        // The record screen is shown first every time. With an archive id, the archiveModel
        // observer later replaces it with the details screen.
        showStep(PodcastSteps.RECORD)
        // -1 marks a missing extra, so an archive id of -1 is treated as a fresh recording.
        val extraPodcastArchiveId = intent.getLongExtra(EXTRA_PODCAST_ARCHIVED_ID, -1)
        if (extraPodcastArchiveId == -1L) {
            viewModel.refreshRecordingAvailable()
        } else {
            viewModel.loadArchiveModel(extraPodcastArchiveId)
        }
    }

    override fun bindObservers() {
        super.bindObservers()
        // Mode and reset calls run before any observer attaches, so observers start from the
        // podcast mode and a cleared recording state.
        viewModel.changeMode(RecordingFlowViewModel.Companion.Mode.PODCAST)
        recordViewModel.reset()
        podcastViewModel.initialize()

        viewModel.archiveModel.observe(this) {
            // A null archive model is ignored, which leaves the current step unchanged.
            if (it != null) loadArchive(it)
        }

        viewModel.saved.observe(this) {
            if (it == true) advanceStep()
        }

        recordCropViewModel.setOpMode(RecordingFlowViewModel.Companion.Mode.PODCAST)
        recordCropViewModel.savedFileStateLive.observe(this) {
            // Null file states are skipped, so podcastViewModel keeps the last file it was given.
            podcastViewModel.setFile(it ?: return@observe)
        }

        podcastViewModel.uploadResult.observe(this) {
            // The result has three states. True advances, for example from DETAILS to SUCCESS.
            // False ends the activity with result code 654. Null is ignored.
            when (it) {
                true -> advanceStep()
                false -> {
                    setResult(654)
                    finish()
                }
                else -> return@observe
            }
        }

        podcastViewModel.getCompletedData().observe(this) {
            when (it) {
                true -> {
                    Toast.makeText(
                            this,
                            "Your recording has been saved!",
                            Toast.LENGTH_SHORT
                        )
                        .show()
                    setResult(Activity.RESULT_OK)
                }
                false -> Toast.makeText(
                        this,
                        "Something went wrong, Please try again later",
                        Toast.LENGTH_SHORT
                    )
                    .show()
                else -> return@observe
            }
            // Tracing the cases: true sets RESULT_OK and then finishes. False shows the error
            // toast, sets 321 and finishes. Null has already returned above, so the activity stays
            // open.
            if (it != true) setResult(321)
            finish()
        }

        podcastViewModel.shareRequested.observe(this) {
            if (it == true) ImagePicking.startShare(this, imageCallbacks)
        }
    }

    private fun loadArchive(archiveModel: AudioArchiveModel) {
        podcastViewModel.loadRecording(archiveModel)
        showStep(PodcastSteps.DETAILS)
    }

    private fun advanceStep() {
        // Each call moves exactly one step, for example EDIT to DETAILS. At SUCCESS the call
        // closes the activity instead of showing another screen.
        when (currentStep) {
            PodcastSteps.RECORD -> showStep(PodcastSteps.EDIT)
            PodcastSteps.EDIT -> showStep(PodcastSteps.DETAILS)
            PodcastSteps.DETAILS -> showStep(PodcastSteps.SUCCESS)
            PodcastSteps.SUCCESS -> finish()
        }
    }

    // 101: captured image result, 102: picked image result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cancelled capture clears the picture instead of leaving a partial capture file.
            ImagePicking.REQUEST_CAPTURE -> {
                if (resultCode == Activity.RESULT_OK) ImagePicking.handleCapturedImage(
                    this,
                    imageCallbacks,
                    podcastViewModel.captureFile
                )
                else podcastViewModel.clearImage()
            }
            ImagePicking.REQUEST_PICK -> {
                // A pick that returns no data intent is dropped without changing the image, unlike
                // a cancelled capture.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ImagePicking.handlePickedImage(this, data, imageCallbacks)
                }
            }
            else -> return
        }
    }

    private fun showStep(step: PodcastSteps) {
        currentStep = step

        val fragment = when (step) {
            PodcastSteps.RECORD -> RecordAudioFragment.newInstance()
            // A missing user or one that is not an admin gets the listener details screen. The
            // session's user, not android-all's Context.getUser.
            PodcastSteps.DETAILS -> if (com.allafen.util.getUser()?.data?.isAdmin() == true) {
                PodcastAdminDetailsFragment.newInstance()
            } else {
                PodcastListenerDetailsFragment.newInstance()
            }
            PodcastSteps.EDIT -> RecordAudioCropFragment.newInstance()
            PodcastSteps.SUCCESS -> ArchiveFragment.newInstance(
                AudioArchiveModel.Companion.Type.PODCAST.value
            )
        }

        // The replace is not added to the back stack, so system back never pops a step;
        // onBackPressed decides what back does.
        supportFragmentManager.beginTransaction()
            .replace(binding.container.id, fragment)
            .commit()
    }

    override fun onStart() {
        super.onStart()
        // The check stops a second registration when onStart runs again after the activity returns
        // to the foreground.
        if (!EventBusRegistry.isRegistered(this)) EventBusRegistry.register(this)
    }

    override fun onBackPressed() {
        // On RECORD, back is handed to the record fragment and returns before super, so the
        // activity stays open; if no RecordAudioFragment is attached, back does nothing. On
        // DETAILS a draft is saved before the default back handling. EDIT and SUCCESS fall
        // straight through to the default.
        when (currentStep) {
            PodcastSteps.RECORD -> {
                supportFragmentManager.fragments.filterIsInstance<RecordAudioFragment>().firstOrNull()
                    ?.handleBackPressed()
                return
            }
            PodcastSteps.DETAILS -> podcastViewModel.saveDraft()
            else -> {}
        }
        super.onBackPressed()
    }
}
