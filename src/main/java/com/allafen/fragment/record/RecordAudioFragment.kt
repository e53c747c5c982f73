/*
 * Drives an audio recording screen: clicks on the buttons and the toolbar go to a recording view
 * model shared with the activity, and observers on that view model's live data redraw the
 * controls, waveform and title. A second activity-scoped flow view model reports a leftover
 * recording, which a dialog offers to load or delete, and receives each newly recorded file. The
 * state handlers read doneMenuItem, so setupListeners must run before recordingState delivers a
 * value. Pressing back while recording stops and asks for confirmation; in any other state it
 * finishes and closes the activity.
 */
package com.allafen.fragment.record

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.allafen.R
import com.allafen.util.audio.record.RecordingState
import com.allafen.viewmodel.record.RecordingFlowViewModel
import java.io.File
import com.allafen.fragment.BaseFragment
import com.allafen.util.view.ContextTinter
import com.allafen.databinding.FragmentRecordAudioBinding
import unnamed.RecordAudioViewModel as RecordingViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class RecordAudioFragment : BaseFragment() {

    companion object {
        fun newInstance() = RecordAudioFragment()
    }

    /**
     * Both view models come from activityViewModels, so they are shared with the host activity's
     * other fragments and outlive this fragment's view.
     */
    private val recordingFlowViewModel: RecordingFlowViewModel by activityViewModels()
    private val recordingViewModel: RecordingViewModel by activityViewModels()

    /**
     * Exposes the same activity-scoped instance that this fragment observes.
     */
    val viewModel: RecordingViewModel
        get() = recordingViewModel

    private lateinit var binding: FragmentRecordAudioBinding
    override fun getRootView(): View
        = binding.root

    private lateinit var doneMenuItem: MenuItem

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        // getRootView reads binding, so binding must be assigned before anything calls
        // getRootView.
        binding = FragmentRecordAudioBinding.inflate(inflater, container, false)
        super.inflateView(inflater, container, savedInstanceState)
    }

    override fun setupListeners() {
        binding.inclAppbar.appBar.apply {
            // Starts blank; the title observer fills it once the view model emits a title.
            title = ""

            setNavigationOnClickListener {
                handleBackPressed()
            }
        }
        // The platform-typed result goes into a non-null property, so the menu must contain
        // menu_item_done or this assignment throws.
        doneMenuItem = binding.inclAppbar.appBar.menu.findItem(R.id.menu_item_done)
        doneMenuItem.setOnMenuItemClickListener {
            finishRecording()
            // Returning true marks the click as handled.
            true
        }

        binding.pauseButton.setOnClickListener {
            pauseRecording()
        }
        binding.stopButton.setOnClickListener {
            stopRecording()
        }
        binding.doneButton.setOnClickListener {
            finishRecording()
        }
    }

    override fun observeViewModels() {
        super.observeViewModels()
        recordingFlowViewModel.recordingAvailable.observe(viewLifecycleOwner) {
            // Comparing with true treats null the same as false.
            if (it == true) {
                showPreviousRecordingDialog()
            }
        }

        recordingViewModel.recordedFile.observe(viewLifecycleOwner) {
            if (it != null) {
                loadRecording(it)
            }
        }
        recordingViewModel.recordingState.observe(viewLifecycleOwner) { state ->
            when (state) {
                RecordingState.RECORDING -> showRecordingState()
                RecordingState.PAUSED -> showPausedState()
                RecordingState.STOPPED -> showStoppedState()
                else -> { } // no-op
            }
        }
        recordingViewModel.title.observe(viewLifecycleOwner) { titleText ->
            binding.inclAppbar.appBar.title = titleText
        }
        recordingViewModel.finishRequested.observe(viewLifecycleOwner) {
            if (it == true) {
                // A true finish request closes the whole activity, not just this fragment.
                requireActivity().finish()
            }
        }
        recordingViewModel.amplitude.observe(viewLifecycleOwner) { amplitude ->
            if (amplitude != null) {
                // Each non-null amplitude adds one sample to the waveform.
                binding.waveformView.addSample(amplitude)
            }
        }
    }

    private fun stopRecording() {
        recordingViewModel.stopRecording()
    }

    private fun showCancelDialog() {
        // Not cancelable, so the user must pick a button; choosing negative leaves the recording
        // stopped and the screen open.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.cancel_recording_title)
            .setMessage(R.string.cancel_recording_message)
            .setCancelable(false)
            .setPositiveButton(R.string.cancel_recording_positive) { _, _ ->
                recordingViewModel.cancelRecording()
                requireActivity().finish()
            }
            .setNegativeButton(R.string.cancel_recording_negative) { _, _ ->
                // no-op
            }
            .create()
            .show()
    }

    fun showPreviousRecordingDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Previous recording found")
            .setMessage("Would you like to load your unused recording, or start over?")
            .setPositiveButton("Load") { dialog, which ->
                recordingFlowViewModel.saveRecording()
            }
            .setNegativeButton("Start over") { dialog, which ->
                recordingFlowViewModel.deleteRecordingFile()
            }
            .setOnDismissListener {
                // Both buttons dismiss the dialog, so the flag is cleared after either choice as
                // well as after any other dismissal.
                recordingFlowViewModel.clearRecordingAvailable()
            }
            .show()
    }

    private fun pauseRecording() {
        recordingViewModel.pauseRecording()
    }

    private fun finishRecording() {
        recordingViewModel.finishRecording()
    }

    private fun showPausedState() {
        // Paused shows the pause button and is the only state here that enables the toolbar done
        // item and gives it the active tint.
        binding.pauseButton.visibility = View.VISIBLE
        binding.stopButton.visibility = View.GONE
        binding.doneButton.visibility = View.GONE

        doneMenuItem.apply {
            isEnabled = true
        }
        ContextTinter.tint(doneMenuItem, requireContext(), R.color.v2_active_icon)
    }

    private fun showRecordingState() {
        binding.pauseButton.visibility = View.GONE
        binding.stopButton.visibility = View.VISIBLE
        binding.doneButton.visibility = View.GONE

        doneMenuItem.apply {
            isEnabled = false
        }
        ContextTinter.tint(doneMenuItem, requireContext(), R.color.v2_inactive_icon)
    }

    private fun showStoppedState() {
        // Same visibility as paused, but done stays disabled with the inactive tint.
        binding.pauseButton.visibility = View.VISIBLE
        binding.stopButton.visibility = View.GONE
        binding.doneButton.visibility = View.GONE

        doneMenuItem.apply {
            isEnabled = false
        }
        ContextTinter.tint(doneMenuItem, requireContext(), R.color.v2_inactive_icon)
    }

    fun handleBackPressed() {
        // Reads the current value directly; null, PAUSED or STOPPED all take the else branch, so
        // pressing back while paused runs finishRecording and then closes the activity.
        val state = recordingViewModel.recordingState.value
        if (state == RecordingState.RECORDING) {
            // Stops first, so the cancel dialog always decides about a stopped recording.
            stopRecording()
            showCancelDialog()
        } else {
            finishRecording()
            requireActivity().finish()
        }
    }

    private fun loadRecording(file: File) {
        // The file is set before notifySaved, so the flow view model already holds it when
        // notified.
        recordingFlowViewModel.setRecordingFile(file)
        recordingFlowViewModel.notifySaved()
    }
}
