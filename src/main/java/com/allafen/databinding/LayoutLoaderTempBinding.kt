/*
 * Binds layout_loader_temp, a FrameLayout whose one bound child is the progressView ProgressBar;
 * inflate makes the layout and bind finds the bar.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.allafen.R

/** View binding of layout_loader_temp, written by hand (no binding generator here). */
class LayoutLoaderTempBinding private constructor(
    val root: FrameLayout,
    val progressView: ProgressBar
) {
    companion object {
        /**
         * With attach true and a parent given, the returned view is the parent, which bind then
         * casts to FrameLayout.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.layout_loader_temp, parent, attach))

        @JvmStatic
        fun bind(view: View) = LayoutLoaderTempBinding(
            view as FrameLayout,
            view.findViewById(R.id.progressView)
        )
    }
}
