/*
 * Runs the audio crop screen. It passes the recording file from the shared flow view model to the
 * crop view model, then mirrors that view model's LiveData onto the play and pause buttons, the
 * progress overlay and the toolbar's done item. The embedded controls fragment gets the crop view
 * model during inflation and is told to start or stop observing on resume and pause. The done item
 * is enabled only while playback is not running and the duration is above zero. A saved flag from
 * the crop view model is forwarded to the flow view model.
 */
package com.allafen.fragment.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import com.allafen.R
import com.allafen.util.audio.AudioClipPlayer.PlaybackState
import com.allafen.util.audio.files.SoundFile
import com.allafen.viewmodel.record.RecordAudioCropViewModel
import com.allafen.viewmodel.record.RecordingFlowViewModel
import java.io.File
import com.allafen.util.view.ContextTinter
import unnamed.Fragment2
import com.allafen.databinding.RecordAudioCropBinding

class RecordAudioCropFragment : Fragment2() {

    /**
     * Assigned in setupToolbar during inflateView, and read by updateDoneIcon, so playback and
     * duration observers must not fire before inflation.
     */
    private lateinit var done: MenuItem

    private val flowViewModel by activityViewModels<RecordingFlowViewModel>()

    /**
     * Looked up again on each access by the editor container's id, so binding must be set and the
     * child fragment attached; the cast throws if no fragment of this type is found there.
     */
    private val controls: RecordCropControlsFragment
        get() = childFragmentManager.findFragmentById(binding.interactiveEditor.id) as RecordCropControlsFragment

    /**
     * Both view models are activity-scoped, so their state outlives this fragment's view and is
     * shared with other fragments of the same activity.
     */
    override val viewModel: RecordAudioCropViewModel by activityViewModels()

    companion object {
        fun newInstance() = RecordAudioCropFragment()
    }

    private lateinit var binding: RecordAudioCropBinding

    /**
     * Returns the binding root, so calling it before inflateView assigns binding throws on the
     * lateinit.
     */
    override fun getView(): View? {
        return binding.root
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        // Binding is assigned first because setupToolbar and the controls lookup both read it.
        binding = RecordAudioCropBinding.inflate(inflater, container, false)
        super.inflateView(inflater, container, savedInstanceState)

        setupToolbar()

        //setup the controls fragment.
        controls.setViewModel(viewModel)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        flowViewModel.recordingFile.observe(viewLifecycleOwner, this::onOutputFileChanged)
        viewModel.soundFileStateLive.observe(viewLifecycleOwner, this::onSoundFileChanged)
        viewModel.loadingStateLive.observe(viewLifecycleOwner, this::onEncodingStateChanged)
        viewModel.progressStateLive.observe(viewLifecycleOwner, this::onProgressChanged)
        viewModel.savedStateLive.observe(viewLifecycleOwner, this::onSaveEnabledChanged)

        viewModel.errorStateLive.observe(viewLifecycleOwner, this::onErrorChanged)

        viewModel.playbackStateLive.observe(viewLifecycleOwner, this::onPlaybackStateChanged)
        viewModel.durationLive.observe(viewLifecycleOwner, this::onDurationChanged)

        // The op mode is handed over only after every observer above is registered.
        viewModel.setOpMode(flowViewModel.opMode)
    }

    override fun onResume() {
        super.onResume()
        //tell the controls that we should be observing.
        controls.onControlsResumed()
    }

    override fun onPause() {
        super.onPause()
        //tell the controls we shouldnt be observing anymore
        controls.onControlsPaused()
    }

    /**
     * Only true shows the toast and finishes the activity; false and null are ignored.
     */
    private fun onErrorChanged(error: Boolean?) {
        if (error == null) return
        if (error) {
            Toast.makeText(requireContext(), "There was a problem encoding your audio", Toast.LENGTH_SHORT).show()
            //finish us.
            requireActivity().finish()
        }
    }

    private fun onSoundFileChanged(soundFile: SoundFile?) {
        if (soundFile == null) return
        setSoundFile(soundFile)
    }

    private fun onOutputFileChanged(file: File?) {
        if (file == null) return

        viewModel.setAudioFile(file)
    }

    /**
     * Playback state null counts as stopped; for example, duration 0 or null gives hasDuration
     * false and keeps done disabled.
     */
    private fun onDurationChanged(duration: Long?) {
        updateDoneIcon(
            (viewModel.playbackStateLive.value ?: PlaybackState.STOPPED) == PlaybackState.PLAYING,
            (duration ?: 0L) > 0
        )
    }

    /**
     * A null state shows the stopped controls, and because the raw value is compared with PLAYING,
     * null also counts as not playing.
     */
    private fun onPlaybackStateChanged(playbackState: PlaybackState?) {
        when (playbackState ?: PlaybackState.STOPPED) {
            PlaybackState.STOPPED -> showStoppedControls()
            PlaybackState.PAUSED -> showPausedControls()
            PlaybackState.PLAYING -> showPlayingControls()
        }

        updateDoneIcon(
            playbackState == PlaybackState.PLAYING,
            (viewModel.durationLive.value ?: 0L) > 0
        )
    }

    /**
     * For example, isPlaying false with hasDuration true enables the item with the active tint;
     * the other three combinations disable it with the inactive tint.
     */
    private fun updateDoneIcon(isPlaying: Boolean, hasDuration: Boolean) {
        if (!isPlaying && hasDuration) {
            //enable the done button - basically letting them know they can export.
            done.setEnabled(true)
            ContextTinter.tint(done, requireContext(), R.color.v2_active_icon)
        } else {
            done.setEnabled(false)
            ContextTinter.tint(done, requireContext(), R.color.v2_inactive_icon)
        }
    }

    private fun setSoundFile(file: SoundFile?) {
        if (file == null) return

        controls.setSoundFile(file)
    }

    private fun showPausedControls() {
        binding.playButton.visibility = View.VISIBLE
        binding.pauseButton.visibility = View.GONE
    }

    private fun showPlayingControls() {
        binding.playButton.visibility = View.GONE
        binding.pauseButton.visibility = View.VISIBLE
    }

    /**
     * Unlike the paused state, stopped also clears the toolbar title.
     */
    private fun showStoppedControls() {
        binding.playButton.visibility = View.VISIBLE
        binding.pauseButton.visibility = View.GONE

        binding.inclAppbar.appBar.title = ""
    }

    /**
     * The first flag says whether encoding is running, the second whether the bar should be
     * indeterminate.
     */
    private fun onEncodingStateChanged(trimmingEncodingProgress: Pair<Boolean, Boolean>?) {
        if (trimmingEncodingProgress == null) return
        val (isEncoding, isIndeterminate) = trimmingEncodingProgress

        if (isEncoding) {
            showProgress(isIndeterminate)
        } else {
            hideProgress()
        }
    }

    /**
     * The pair holds a label and a percentage.
     */
    private fun onProgressChanged(progress: Pair<String, Int>?) {
        if (progress == null) return
        updateProgressText(progress)
    }

    private fun onSaveEnabledChanged(saveEnabled: Boolean?) {
        if (saveEnabled == true) {
            flowViewModel.notifySaved()
        }
    }

    /**
     * The text is cleared so nothing from an earlier run shows until the first progress update.
     */
    private fun showProgress(indeterminteProgress: Boolean) {
        binding.progressContainer.visibility = View.VISIBLE
        binding.progressBar.isIndeterminate = indeterminteProgress
        binding.progressText.text = ""
    }

    /**
     * For example, ("Encoding", 42) gives "Encoding 42%" and a bar at 42; the text is set only
     * when it differs from what is shown.
     */
    private fun updateProgressText(it: Pair<String, Int>) {
        val newProgressStateText = "${it.first} ${it.second}%"
        if (binding.progressText.text != newProgressStateText) {
            binding.progressText.text = newProgressStateText
        }
        binding.progressBar.progress = it.second
    }

    private fun exportAsMp3() {
        viewModel.saveEditedSoundFile(RecordAudioCropViewModel.Companion.OutputFormat.MP3)
    }

    /**
     * Only pauses playback when it is running; the resulting state change comes back through
     * onPlaybackStateChanged and can re-enable done.
     */
    private fun finishIfReady() {
        if (viewModel.isPlaying()) {
            viewModel.pausePlayback()
        }
    }

    private fun setupToolbar() {
        binding.inclAppbar.appBar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        // The toolbar-level listener handles the done id and returns false for any other item.
        binding.inclAppbar.appBar.setOnMenuItemClickListener {
            when {
                R.id.menu_item_done == it.itemId -> {
                    finishIfReady()
                    true
                }
                else -> false
            }
        }

        //set up the done menu item and options
        done = binding.inclAppbar.appBar.menu.findItem(R.id.menu_item_done)
        // The item's own listener starts the MP3 export through the crop view model.
        done.setOnMenuItemClickListener {
            exportAsMp3()
            true
        }
    }

    /**
     * The buttons only call the view model; their visibility changes when the new state arrives
     * through playbackStateLive.
     */
    override fun bindClickListeners() {
        binding.playButton.setOnClickListener {
            viewModel.playSelection()
        }
        binding.pauseButton.setOnClickListener {
            viewModel.pausePlayback()
        }
    }

    private fun hideProgress() {
        binding.progressContainer.visibility = View.GONE
    }
}
