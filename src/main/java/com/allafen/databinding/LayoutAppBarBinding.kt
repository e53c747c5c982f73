/*
 * Binds layout_app_bar, a FrameLayout holding a MaterialToolbar; other bindings build it by
 * calling bind on the view found under their include id.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.allafen.R
import com.google.android.material.appbar.MaterialToolbar

/** View binding of layout_app_bar, written by hand (no binding generator here). */
class LayoutAppBarBinding private constructor(
    val root: FrameLayout,
    val toolbar: MaterialToolbar
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.layout_app_bar, parent, attach))

        /**
         * Whatever view a caller passes must be a FrameLayout with a toolbar id inside, or this
         * bind throws.
         */
        @JvmStatic
        fun bind(view: View) = LayoutAppBarBinding(
            view as FrameLayout,
            view.findViewById(R.id.toolbar)
        )
    }
}
