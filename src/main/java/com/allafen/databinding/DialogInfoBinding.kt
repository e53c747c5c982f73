/*
 * Binds dialog_info, a LinearLayout with a title, a message, and confirm and cancel buttons;
 * inflate produces the views and bind does all the lookups.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.allafen.R

/** View binding of dialog_info, written by hand (no binding generator here). */
class DialogInfoBinding private constructor(
    val root: LinearLayout,
    val titleText: TextView,
    val messageText: TextView,
    val confirmButton: Button,
    val cancelButton: Button
) {
    companion object {
        /**
         * The defaults inflate without any parent, so the returned view is the layout's own
         * LinearLayout root, which is what bind casts.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.dialog_info, parent, attach))

        /**
         * findViewById searches the root and all of its descendants.
         */
        @JvmStatic
        fun bind(view: View) = DialogInfoBinding(
            view as LinearLayout,
            view.findViewById(R.id.titleText),
            view.findViewById(R.id.messageText),
            view.findViewById(R.id.confirmButton),
            view.findViewById(R.id.cancelButton)
        )
    }
}
