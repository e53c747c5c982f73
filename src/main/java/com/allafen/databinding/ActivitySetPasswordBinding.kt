/*
 * Binds the password screen of activity_set_password: inflate creates the views and bind collects
 * the email text, the password field with its TextInputLayout wrapper, the error icon, the footer,
 * the submit button and the progress bar. The private constructor means every instance comes from
 * bind.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.allafen.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** View binding of activity_set_password, written by hand (no binding generator here). */
class ActivitySetPasswordBinding private constructor(
    val root: LinearLayout,
    val emailText: TextView,
    val passwordLayout: TextInputLayout,
    val passwordInput: TextInputEditText,
    val errorIcon: ImageView,
    val footerText: TextView,
    val submitButton: Button,
    val progressBar: ProgressBar
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_set_password, parent, attach))

        /**
         * Each findViewById infers its widget type from the matching constructor parameter, and a
         * view of another class fails with ClassCastException.
         */
        @JvmStatic
        fun bind(view: View) = ActivitySetPasswordBinding(
            view as LinearLayout,
            view.findViewById(R.id.emailText),
            view.findViewById(R.id.passwordLayout),
            view.findViewById(R.id.passwordInput),
            view.findViewById(R.id.errorIcon),
            view.findViewById(R.id.footerText),
            view.findViewById(R.id.submitButton),
            view.findViewById(R.id.progressBar)
        )
    }
}
