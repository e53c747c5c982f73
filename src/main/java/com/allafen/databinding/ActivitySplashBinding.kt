/*
 * Wraps the activity_splash layout, whose only bound view is its FrameLayout root, so there are no
 * child lookups.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.allafen.R

/** View binding of activity_splash, written by hand (no binding generator here). */
class ActivitySplashBinding private constructor(val root: FrameLayout) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_splash, parent, attach))

        /**
         * The cast throws ClassCastException if the given view is not a FrameLayout.
         */
        @JvmStatic
        fun bind(view: View) = ActivitySplashBinding(view as FrameLayout)
    }
}
