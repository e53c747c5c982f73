/*
 * Binds the playback controls of episode_details_controls: a seek bar, position and remaining-time
 * texts, speed, rewind, forward and share controls, separate play and pause buttons, and a
 * buffering progress bar. inflate creates the views and bind finds them, and
 * EpisodeDetailsPlayerBinding also builds this binding by calling bind on its inclPlayer include.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.allafen.R

/** View binding of episode_details_controls, written by hand (no binding generator here). */
class EpisodeDetailsControlsBinding private constructor(
    val root: LinearLayout,
    val seekBar: SeekBar,
    val txtPosition: TextView,
    val txtRemaining: TextView,
    val btnSpeed: Button,
    val btnRewind: ImageButton,
    val btnPlay: Button,
    val btnPause: Button,
    val progressBuffering: ProgressBar,
    val btnForward: ImageButton,
    val btnShare: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.episode_details_controls, parent, attach))

        /**
         * The ten lookups are positional and must stay in the constructor's order; btnRewind and
         * btnForward are ImageButtons, not Buttons, in both places.
         */
        @JvmStatic
        fun bind(view: View) = EpisodeDetailsControlsBinding(
            view as LinearLayout,
            view.findViewById(R.id.seekBar),
            view.findViewById(R.id.txtPosition),
            view.findViewById(R.id.txtRemaining),
            view.findViewById(R.id.btnSpeed),
            view.findViewById(R.id.btnRewind),
            view.findViewById(R.id.btnPlay),
            view.findViewById(R.id.btnPause),
            view.findViewById(R.id.progressBuffering),
            view.findViewById(R.id.btnForward),
            view.findViewById(R.id.btnShare)
        )
    }
}
