/*
 * Gives typed access to the password email sheet: its backdrop, sheet container, email text, and
 * back and close buttons. Views are looked up once, when bind runs, whether the caller inflates
 * the layout through inflate or passes an existing view.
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

/** View binding of layout_password_email_sheet, written by hand (no binding generator here). */
class LayoutPasswordEmailSheetBinding private constructor(
    val root: FrameLayout,
    val backdropView: View,
    val bottomSheetContainer: LinearLayout,
    val emailText: TextView,
    val backButton: Button,
    val closeButton: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.layout_password_email_sheet, parent, attach))

        @JvmStatic
        fun bind(view: View) = LayoutPasswordEmailSheetBinding(
            view as FrameLayout,
            view.findViewById(R.id.backdropView),
            view.findViewById(R.id.bottomSheetContainer),
            view.findViewById(R.id.emailText),
            view.findViewById(R.id.backButton),
            view.findViewById(R.id.closeButton)
        )
    }
}
