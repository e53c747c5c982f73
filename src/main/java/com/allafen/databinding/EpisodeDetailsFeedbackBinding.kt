/*
 * Binds episode_details_feedback, a FrameLayout holding a single btnFeedback button; the episode
 * player binding also builds it from its inclFeedback include.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.allafen.R

/** View binding of episode_details_feedback, written by hand (no binding generator here). */
class EpisodeDetailsFeedbackBinding private constructor(
    val root: FrameLayout,
    val btnFeedback: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.episode_details_feedback, parent, attach))

        /**
         * The root must be a FrameLayout, or the cast throws ClassCastException.
         */
        @JvmStatic
        fun bind(view: View) = EpisodeDetailsFeedbackBinding(
            view as FrameLayout,
            view.findViewById(R.id.btnFeedback)
        )
    }
}
