/*
 * Binds fragment_record_audio: an app bar include built by LayoutRecordAppBarBinding.bind, a
 * RecordingMonitorWaveformView, and pause, stop and done buttons; inflate produces the views and
 * bind assembles them.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.allafen.R
import com.allafen.view.customAudioViews.RecordingMonitorWaveformView

/** View binding of fragment_record_audio, written by hand (no binding generator here). */
class FragmentRecordAudioBinding private constructor(
    val root: LinearLayout,
    val inclAppbar: LayoutRecordAppBarBinding,
    val waveformView: RecordingMonitorWaveformView,
    val pauseButton: Button,
    val stopButton: Button,
    val doneButton: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_record_audio, parent, attach))

        /**
         * The inclAppbar view is passed to LayoutRecordAppBarBinding.bind rather than
         * LayoutAppBarBinding, so that include uses its own binding type. The waveform view must
         * be that custom class or a subclass of it for the cast to pass.
         */
        @JvmStatic
        fun bind(view: View) = FragmentRecordAudioBinding(
            view as LinearLayout,
            LayoutRecordAppBarBinding.bind(view.findViewById(R.id.inclAppbar)),
            view.findViewById(R.id.waveformView),
            view.findViewById(R.id.pauseButton),
            view.findViewById(R.id.stopButton),
            view.findViewById(R.id.doneButton)
        )
    }
}
