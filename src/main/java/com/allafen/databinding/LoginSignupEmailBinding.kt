/*
 * Gives typed access to the email step of login and signup. That covers the title and content
 * text, the username field with its input layout, an error text, the SSO and continue buttons and
 * a progress bar. bind also builds the bindings of two included layouts, so one call covers the
 * whole screen, whether the view came from inflate or from elsewhere.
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

/** View binding of login_signup_email, written by hand (no binding generator here). */
class LoginSignupEmailBinding private constructor(
    val root: LinearLayout,
    val textTitle: TextView,
    val textContent: TextView,
    val layoutUsername: TextInputLayout,
    val etUsername: TextInputEditText,
    val errorView: TextView,
    val btnSso: Button,
    val svLoading: ProgressBar,
    val btnContinue: Button,
    val loaderTemp: LayoutLoaderTempBinding,
    val layoutNotice: LayoutEmailNoticeBinding
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.login_signup_email, parent, attach))

        /**
         * The views with ids loaderTemp and layoutNotice go to LayoutLoaderTempBinding.bind and
         * LayoutEmailNoticeBinding.bind. Those includes are bound at the same moment and must
         * carry those ids.
         */
        @JvmStatic
        fun bind(view: View) = LoginSignupEmailBinding(
            view as LinearLayout,
            view.findViewById(R.id.textTitle),
            view.findViewById(R.id.textContent),
            view.findViewById(R.id.layoutUsername),
            view.findViewById(R.id.etUsername),
            view.findViewById(R.id.errorView),
            view.findViewById(R.id.btnSso),
            view.findViewById(R.id.svLoading),
            view.findViewById(R.id.btnContinue),
            LayoutLoaderTempBinding.bind(view.findViewById(R.id.loaderTemp)),
            LayoutEmailNoticeBinding.bind(view.findViewById(R.id.layoutNotice))
        )
    }
}
