/*
 * Gives typed access to the crop screen: an app bar include, a FragmentContainerView for the
 * editor, play and pause buttons, and a progress area with a bar and text. inflate loads the
 * layout, and bind finds every view by id at once, including the app bar's own binding.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import com.allafen.R

/** View binding of record_audio_crop, written by hand (no binding generator here). */
class RecordAudioCropBinding private constructor(
    val root: LinearLayout,
    val inclAppbar: LayoutRecordAppBarBinding,
    val interactiveEditor: FragmentContainerView,
    val playButton: Button,
    val pauseButton: Button,
    val progressContainer: LinearLayout,
    val progressBar: ProgressBar,
    val progressText: TextView
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.record_audio_crop, parent, attach))

        /**
         * LayoutRecordAppBarBinding.bind casts the view with id inclAppbar to FrameLayout and
         * finds appBar inside it, so that include's root must be a FrameLayout.
         */
        @JvmStatic
        fun bind(view: View) = RecordAudioCropBinding(
            view as LinearLayout,
            LayoutRecordAppBarBinding.bind(view.findViewById(R.id.inclAppbar)),
            view.findViewById(R.id.interactiveEditor),
            view.findViewById(R.id.playButton),
            view.findViewById(R.id.pauseButton),
            view.findViewById(R.id.progressContainer),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.progressText)
        )
    }
}
