/*
 * Gives typed access to the activity_record_podcast views: inflate builds the view tree and passes
 * it to bind, which casts its root and looks up container.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.allafen.R

/** View binding of activity_record_podcast, written by hand (no binding generator here). */
class ActivityRecordPodcastBinding private constructor(
    val root: FrameLayout,
    val container: FrameLayout
) {
    companion object {
        /**
         * With attach true and a parent given, LayoutInflater returns the parent, so bind then
         * works on the parent.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_record_podcast, parent, attach))

        @JvmStatic
        fun bind(view: View) = ActivityRecordPodcastBinding(
            view as FrameLayout,
            view.findViewById(R.id.container)
        )
    }
}
