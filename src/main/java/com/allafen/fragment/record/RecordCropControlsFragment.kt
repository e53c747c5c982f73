/*
 * Turns a recording into a chosen range. showSoundFile draws one peak per column into the waveform
 * once the view has a width, and the marker callbacks turn pixel movements into start and end
 * fractions. Each move passes through moveMarker, which clamps, repositions both markers and
 * reports to the view model given by setViewModel; without one, nothing is reported.
 */
package com.allafen.fragment.record

import android.os.Bundle
import android.view.View
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.allafen.R
import com.allafen.util.audio.files.SoundFile
import com.allafen.view.customAudioViews.AudioCropMarkerView
import com.allafen.view.customAudioViews.Dimens
import com.allafen.view.customAudioViews.RecordingMonitorWaveformView
import com.allafen.viewmodel.record.RecordAudioCropViewModel
import kotlin.math.abs

/**
 * The crop editor of the crop screen: the recording's waveform with a start and an end marker,
 * dragged to choose the part to keep. The selection goes to the view model as milliseconds and as
 * fractions of the recording; while resumed, a line follows the playback position.
 */
class RecordCropControlsFragment : Fragment(R.layout.record_crop_controls), AudioCropMarkerView.Listener {

    private var viewModel: RecordAudioCropViewModel? = null
    private var soundFile: SoundFile? = null

    private lateinit var waveformView: RecordingMonitorWaveformView
    private lateinit var playhead: View
    private lateinit var startMarker: AudioCropMarkerView
    private lateinit var endMarker: AudioCropMarkerView

    /** The selection, as fractions of the recording. */
    private var startFraction = 0.0
    private var endFraction = 1.0
    private var touchX = 0f
    private var touchFraction = 0.0

    /**
     * Held in a field so that onControlsPaused removes the same instance that onControlsResumed
     * added.
     */
    private val positionObserver = Observer<Long> { showPosition(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        waveformView = view.findViewById(R.id.waveformView)
        playhead = view.findViewById(R.id.playhead)
        startMarker = view.findViewById(R.id.startMarker)
        endMarker = view.findViewById(R.id.endMarker)
        startMarker.startMarker = true
        startMarker.listener = this
        endMarker.listener = this
        soundFile?.let(::showSoundFile)
    }

    fun setViewModel(viewModel: RecordAudioCropViewModel) {
        this.viewModel = viewModel
    }

    /** Shows the recording and selects the whole of it. */
    fun setSoundFile(file: SoundFile) {
        soundFile = file
        startFraction = 0.0
        endFraction = 1.0
        if (view != null) showSoundFile(file)
    }

    fun onControlsResumed() {
        // viewLifecycleOwner throws when there is no view, so call this only while the view
        // exists.
        viewModel?.positionStateLive?.observe(viewLifecycleOwner, positionObserver)
    }

    fun onControlsPaused() {
        viewModel?.positionStateLive?.removeObserver(positionObserver)
    }

    private fun showSoundFile(file: SoundFile) {
        waveformView.doOnLayout {
            // One peak per dp of width, oldest at the left, as the monitor view draws them.
            val columns = Dimens.pxToDp(waveformView.width).coerceAtLeast(1)
            val frames = file.frameCount.toLong()
            for (column in 0 until columns) {
                var peak = 0
                // Integer division splits the frames into adjacent ranges without gap or overlap:
                // 10 frames over 4 columns gives 0–1, 2–4, 5–6 and 7–9. With fewer frames than
                // columns, some ranges are empty and add a 0 peak.
                for (frame in column * frames / columns until (column + 1) * frames / columns) {
                    // Reads the sample at frame × channels, the first of each frame, and keeps the
                    // largest magnitude.
                    peak = maxOf(peak, abs(file.samples[frame.toInt() * file.channels].toInt()))
                }
                waveformView.addSample(peak)
            }
            placeMarkers()
            reportSelection()
        }
    }

    private fun placeMarkers() {
        val width = requireView().width
        startMarker.translationX = (startFraction * width).toFloat()
        // The end marker's right edge sits on the end fraction: a width of 1000, fraction 1.0 and
        // marker width 40 give 960.
        endMarker.translationX = (endFraction * width).toFloat() - endMarker.width
    }

    private fun reportSelection() {
        val durationMs = soundFile?.durationMs ?: return
        // toLong truncates: fractions 0.25 and 0.75 of 60000 ms report 15000 and 45000.
        viewModel?.setSelection((startFraction * durationMs).toLong(), (endFraction * durationMs).toLong())
        viewModel?.setTrimFraction(startFraction, endFraction)
    }

    private fun showPosition(positionMs: Long) {
        val durationMs = soundFile?.durationMs ?: return
        // A negative position or a zero duration hides the line; otherwise 30000 of 60000 ms on a
        // 1000 px view places it at 500.
        playhead.visibility = if (positionMs < 0 || durationMs == 0L) View.GONE else View.VISIBLE
        if (durationMs > 0) playhead.translationX = positionMs.toFloat() / durationMs * requireView().width
    }

    /** Moves a marker to [fraction], kept inside the recording and on its side of the other. */
    private fun moveMarker(marker: AudioCropMarkerView, fraction: Double) {
        // Markers may meet but not cross: with the end at 0.6, a start moved to 0.8 stays at 0.6.
        if (marker === startMarker) startFraction = fraction.coerceIn(0.0, endFraction)
        else endFraction = fraction.coerceIn(startFraction, 1.0)
        placeMarkers()
        reportSelection()
    }

    private fun fractionOf(marker: AudioCropMarkerView) = if (marker === startMarker) startFraction else endFraction

    /**
     * The width floor of 1 avoids dividing by zero before layout; 50 px on a 1000 px view is 0.05.
     */
    private fun pixelsToFraction(pixels: Float) = pixels.toDouble() / requireView().width.coerceAtLeast(1)

    override fun onMarkerPressed(view: AudioCropMarkerView, x: Float) {
        touchX = x
        touchFraction = fractionOf(view)
    }

    override fun onMarkerDragged(view: AudioCropMarkerView, x: Float) {
        // Adds the whole offset since the press to the fraction held at the press, rather than
        // summing steps, so a clamp reached mid-drag does not carry into later positions.
        moveMarker(view, touchFraction + pixelsToFraction(x - touchX))
    }

    /**
     * Release, focus, click, key release and draw need no work, because each move has already
     * placed the markers and reported the selection.
     */
    override fun onMarkerReleased(view: AudioCropMarkerView) {}

    override fun onMarkerFocused(view: AudioCropMarkerView) {}

    override fun onMarkerMovedLeft(view: AudioCropMarkerView, deltaPixels: Int) {
        moveMarker(view, fractionOf(view) - pixelsToFraction(deltaPixels.toFloat()))
    }

    override fun onMarkerMovedRight(view: AudioCropMarkerView, deltaPixels: Int) {
        moveMarker(view, fractionOf(view) + pixelsToFraction(deltaPixels.toFloat()))
    }

    override fun onMarkerClicked(marker: AudioCropMarkerView) {}

    override fun onKeyReleased() {}

    override fun onDrawn() {}
}
