/*
 * Binds layout_code_error_banner: a FrameLayout root around a LinearLayout container holding
 * email, resend, retry and dismiss buttons and a progress bar; inflate creates the views and bind
 * finds each one by id.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.allafen.R

/** View binding of layout_code_error_banner, written by hand (no binding generator here). */
class LayoutCodeErrorBannerBinding private constructor(
    val root: FrameLayout,
    val container: LinearLayout,
    val emailButton: Button,
    val resendButton: Button,
    val retryButton: Button,
    val progressBar: ProgressBar,
    val dismissButton: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.layout_code_error_banner, parent, attach))

        /**
         * Four of the six lookups are Buttons, so the argument order (emailButton, resendButton,
         * retryButton, then progressBar and dismissButton) must match the constructor exactly, or
         * the wrong button gets wired.
         */
        @JvmStatic
        fun bind(view: View) = LayoutCodeErrorBannerBinding(
            view as FrameLayout,
            view.findViewById(R.id.container),
            view.findViewById(R.id.emailButton),
            view.findViewById(R.id.resendButton),
            view.findViewById(R.id.retryButton),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.dismissButton)
        )
    }
}
