/*
 * Inflates or wraps the forgot-password layout. It exposes the email field with its layout, the
 * footer text, the continue and help buttons, and the progress bar. inflate only inflates and
 * hands the view to bind.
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

/** View binding of activity_forgot_password, written by hand (no binding generator here). */
class ActivityForgotPasswordBinding private constructor(
    val root: LinearLayout,
    val emailInputLayout: TextInputLayout,
    val emailInput: TextInputEditText,
    val footerText: TextView,
    val continueButton: Button,
    val progress: ProgressBar,
    val helpButton: Button
) {
    companion object {
        /**
         * attach defaults to false, so bind receives the layout's own root rather than the parent.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_forgot_password, parent, attach))

        /**
         * Each lookup fills the constructor parameter in the same position, so a new field needs
         * its findViewById in the matching place.
         */
        @JvmStatic
        fun bind(view: View) = ActivityForgotPasswordBinding(
            view as LinearLayout,
            view.findViewById(R.id.emailInputLayout),
            view.findViewById(R.id.emailInput),
            view.findViewById(R.id.footerText),
            view.findViewById(R.id.continueButton),
            view.findViewById(R.id.progress),
            view.findViewById(R.id.helpButton)
        )
    }
}
