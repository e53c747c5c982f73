/*
 * Inflates or wraps the help layout. It pairs an email field and a message field, each with its
 * own input layout and error text, and adds the submit button and progress bar.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.allafen.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** View binding of activity_help, written by hand (no binding generator here). */
class ActivityHelpBinding private constructor(
    val root: LinearLayout,
    val emailLayout: TextInputLayout,
    val emailEdit: TextInputEditText,
    val emailError: TextView,
    val messageLayout: TextInputLayout,
    val messageEdit: TextInputEditText,
    val messageError: TextView,
    val submitButton: Button,
    val progressBar: ProgressBar
) {
    companion object {
        /**
         * JvmStatic exposes this on the class itself for Java. JvmOverloads fills in a null parent
         * and no attach for the shorter calls.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_help, parent, attach))

        /**
         * The cast needs the layout's root to be a LinearLayout. The remaining lookups run in
         * constructor order, one per parameter.
         */
        @JvmStatic
        fun bind(view: View) = ActivityHelpBinding(
            view as LinearLayout,
            view.findViewById(R.id.emailLayout),
            view.findViewById(R.id.emailEdit),
            view.findViewById(R.id.emailError),
            view.findViewById(R.id.messageLayout),
            view.findViewById(R.id.messageEdit),
            view.findViewById(R.id.messageError),
            view.findViewById(R.id.submitButton),
            view.findViewById(R.id.progressBar)
        )
    }
}
