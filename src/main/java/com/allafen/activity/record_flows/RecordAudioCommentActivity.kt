/*
 * Runs an audio comment flow in one activity as a series of steps: record, edit, details, then a
 * final archive screen, each shown by swapping a fragment into the binding's container. Steps
 * change in response to LiveData: the flow view model's saved flag and the comment view model's
 * upload result both call advanceStep, and a loaded archive model jumps straight to DETAILS. The
 * intent extras decide whether an archived recording is reopened or a new one is started, and they
 * supply the parent and reply ids. currentStep is the shared state that showStep writes and that
 * advanceStep and onBackPressed branch on.
 */
package com.allafen.activity.record_flows

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.allafen.activity.abstracts.BaseActivity2
import com.allafen.fragment.record.RecordAudioCropFragment
import com.allafen.fragment.record.RecordAudioFragment
import com.allafen.fragment.upload.AudioCommentDetailsFragment
import com.allafen.model.local.AudioArchiveModel
import com.allafen.viewmodel.record.PostAudioCommentViewModel
import com.allafen.viewmodel.record.RecordAudioCropViewModel
import com.allafen.viewmodel.record.RecordingFlowViewModel
import com.allafen.databinding.ActivityRecordBinding
import com.allafen.fragment.AudioArchiveFragment
import unnamed.BusRegistry
import unnamed.FragmentFinder
import com.allafen.viewmodel.AppViewModelFactory as PostAudioCommentViewModelFactory
import com.allafen.viewmodel.AppViewModelFactory as RecordAudioCropViewModelFactory
import unnamed.RecordAudioViewModel
import com.allafen.viewmodel.AppViewModelFactory as RecordAudioViewModelFactory
import com.allafen.viewmodel.AppViewModelFactory as RecordingFlowViewModelFactory

class RecordAudioCommentActivity : BaseActivity2() {

    val binding: ActivityRecordBinding by lazy { ActivityRecordBinding.inflate(LayoutInflater.from(this)) }
    /**
     * Only showStep assigns this, so it always matches the fragment most recently placed in the
     * container.
     */
    var currentStep = RecordingFlowViewModel.Companion.CommentSteps.RECORD
    /**
     * All four view models come from ViewModelProvider with this activity as owner, so they keep
     * their state across configuration changes; lazy delays creation until first use, when
     * application is set.
     */
    override val viewModel: RecordingFlowViewModel by lazy { ViewModelProvider(this, RecordingFlowViewModelFactory(application)).get(RecordingFlowViewModel::class.java) }
    val recordViewModel: RecordAudioViewModel by lazy { ViewModelProvider(this, RecordAudioViewModelFactory(application)).get(RecordAudioViewModel::class.java) }
    val recordCropViewModel: RecordAudioCropViewModel by lazy { ViewModelProvider(this, RecordAudioCropViewModelFactory(application)).get(RecordAudioCropViewModel::class.java) }
    val commentsViewModel: PostAudioCommentViewModel by lazy { ViewModelProvider(this, PostAudioCommentViewModelFactory(application)).get(PostAudioCommentViewModel::class.java) }

    override fun getRootView(): View = binding.root

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // RECORD is shown first in every case; when an archived id is present, loading it later
        // fires the archiveModel observer, which replaces RECORD with DETAILS.
        showStep(RecordingFlowViewModel.Companion.CommentSteps.RECORD)
        (intent.getLongExtra(
            "EXTRA_COMMENT_ARCHIVED_ID",
            -1L
        ).takeIf { it != -1L } ?: run {
            // With no archived id (-1), only recording availability is refreshed, and the run
            // block yields null so loadArchiveModel is skipped; for example, id 42 calls
            // loadArchiveModel(42) and skips this refresh.
            viewModel.refreshRecordingAvailable()
            // The episode and reply extras below are forwarded without a check, so an intent from
            // the archived-id createIntent passes -1 to both setters.
            null
        })?.let(viewModel::loadArchiveModel)
        (intent.getLongExtra(
            "EXTRA_EPISODE_ID",
            -1L
        )).let { commentsViewModel.setParentId(it) }
        (intent.getLongExtra(
            "EXTRA_COMMENT_REPLY_ID",
            -1L
        )).let { commentsViewModel.setRecordingId(it) }
    }

    override fun setupObservers() {
        super.setupObservers()
        // Both the flow and crop view models are put into COMMENT mode before any step runs, and
        // the record view model is reset each time observers are set up.
        viewModel.changeMode(RecordingFlowViewModel.Companion.Mode.COMMENT)
        viewModel.archiveModel.observe(this) { it?.let { openDetails(it) } }
        viewModel.saved.observe(this) { if (it == true) advanceStep() }
        recordViewModel.reset()
        recordCropViewModel.setOpMode(RecordingFlowViewModel.Companion.Mode.COMMENT)
        // Each non-null file saved by the crop step is handed to the comment view model for the
        // upload.
        recordCropViewModel.savedFileStateLive.observe(this) { it?.let { commentsViewModel.setFile(it) } }
        commentsViewModel.reloadUsers()
        // A null upload result is ignored; true advances, which from DETAILS shows SUCCESS; false
        // ends the activity with result code 654 for the caller.
        commentsViewModel.uploadResult.observe(this) {
            if (it == null) return@observe
            if (it) {
                advanceStep()
            } else {
                setResult(654)
                finish()
            }
        }
    }

    fun openDetails(model: AudioArchiveModel) {
        // The recording is loaded into the comment view model before the DETAILS fragment is
        // created.
        commentsViewModel.loadRecording(model)
        showStep(RecordingFlowViewModel.Companion.CommentSteps.DETAILS)
    }

    override fun onStart() {
        super.onStart()
        // The check avoids a second registration when onStart runs again after the activity was
        // stopped.
        if (!BusRegistry.isRegistered(this))
            BusRegistry.register(this)
    }

    fun advanceStep() {
        // The order is RECORD, EDIT, DETAILS, SUCCESS; any other step, including SUCCESS, leaves
        // the screen unchanged.
        when (currentStep) {
            RecordingFlowViewModel.Companion.CommentSteps.RECORD -> showStep(RecordingFlowViewModel.Companion.CommentSteps.EDIT)
            RecordingFlowViewModel.Companion.CommentSteps.EDIT -> showStep(RecordingFlowViewModel.Companion.CommentSteps.DETAILS)
            RecordingFlowViewModel.Companion.CommentSteps.DETAILS -> showStep(RecordingFlowViewModel.Companion.CommentSteps.SUCCESS)
            else -> {}
        }
    }

    fun showStep(step: RecordingFlowViewModel.Companion.CommentSteps) {
        currentStep = step
        replaceFragment(
            binding.container.id, when (step) {

                RecordingFlowViewModel.Companion.CommentSteps.RECORD -> RecordAudioFragment.newInstance()
                RecordingFlowViewModel.Companion.CommentSteps.EDIT -> RecordAudioCropFragment.newInstance()
                RecordingFlowViewModel.Companion.CommentSteps.DETAILS -> AudioCommentDetailsFragment.create()
                else -> AudioArchiveFragment.newInstance(AudioArchiveModel.Companion.Type.COMMENT.value)
            }
        )
    }

    override fun onBackPressed() {
        when (currentStep) {
            RecordingFlowViewModel.Companion.CommentSteps.RECORD -> {
                // In RECORD, the press goes only to the record fragment and super is never called
                // here; if that fragment cannot be found, the press is dropped.
                FragmentFinder.findFragment<RecordAudioFragment>(this)?.handleBackPressed() ?: return
            }
            RecordingFlowViewModel.Companion.CommentSteps.DETAILS -> {
                // Leaving from DETAILS saves the recording before the default back handling runs.
                commentsViewModel.saveRecordingWithLoading()
                super.onBackPressed()
            }
            else -> super.onBackPressed()
        }

    }

    companion object {
        fun createIntent(packageContext: Context, archivedId: Long): Intent {
            return Intent(
                packageContext,
                RecordAudioCommentActivity::class.java
            ).apply { putExtra("EXTRA_COMMENT_ARCHIVED_ID", archivedId) }
        }

        /**
         * commentId is stored under EXTRA_EPISODE_ID, which handleIntent passes to setParentId;
         * replyId goes to setRecordingId.
         */
        fun createIntent(packageContext: Context, commentId: Long, replyId: Long): Intent {
            return Intent(
                packageContext,
                RecordAudioCommentActivity::class.java
            ).apply {
                putExtra("EXTRA_EPISODE_ID", commentId)
                putExtra("EXTRA_COMMENT_REPLY_ID", replyId)
            }
        }
    }

}
