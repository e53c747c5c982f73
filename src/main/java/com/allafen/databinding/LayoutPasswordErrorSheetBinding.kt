/*
 * Gives typed access to the password error sheet: a backdrop, the sheet container, the error label
 * and a help button. inflate builds the layout and passes its root to bind, which casts that root
 * to FrameLayout and finds the other four views beneath it by id.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.allafen.R

/** View binding of layout_password_error_sheet, written by hand (no binding generator here). */
class LayoutPasswordErrorSheetBinding private constructor(
    val root: FrameLayout,
    val backdropView: View,
    val bottomSheetContainer: LinearLayout,
    val errorLabelText: TextView,
    val helpButton: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.layout_password_error_sheet, parent, attach))

        /**
         * A root of any other type throws ClassCastException here.
         */
        @JvmStatic
        fun bind(view: View) = LayoutPasswordErrorSheetBinding(
            view as FrameLayout,
            view.findViewById(R.id.backdropView),
            view.findViewById(R.id.bottomSheetContainer),
            view.findViewById(R.id.errorLabelText),
            view.findViewById(R.id.helpButton)
        )
    }
}
