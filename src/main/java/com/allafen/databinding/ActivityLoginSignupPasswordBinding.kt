/*
 * Inflates or wraps the login and signup password layout. It holds the user button, the verify
 * message, the password field with its layout, an error icon and label, a switch, the continue and
 * forgot-password buttons, a progress bar, and three included layouts, each bound through its own
 * binding class.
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
import androidx.appcompat.widget.SwitchCompat
import com.allafen.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** View binding of activity_login_signup_password, written by hand (no binding generator here). */
class ActivityLoginSignupPasswordBinding private constructor(
    val root: LinearLayout,
    val userButton: Button,
    val verifyMessageText: TextView,
    val passwordTextLayout: TextInputLayout,
    val passwordText: TextInputEditText,
    val errorIcon: ImageView,
    val errorLabelText: TextView,
    val cachePasswordSwitch: SwitchCompat,
    val continueTextButton: Button,
    val progressIndicator: ProgressBar,
    val forgotPasswordButton: Button,
    val completePasswordResetBanner: LayoutPasswordResetBannerBinding,
    val errorLayout: LayoutPasswordErrorSheetBinding,
    val sheetLayout: LayoutPasswordEmailSheetBinding
) {
    companion object {
        /**
         * attach defaults to false, so the view passed to bind is the layout's own root, which
         * bind needs to be a LinearLayout.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_login_signup_password, parent, attach))

        /**
         * Every view is found once here, in constructor order. completePasswordResetBanner,
         * errorLayout and sheetLayout are each found by id and handed to their own bind, so a
         * missing include fails at this point.
         */
        @JvmStatic
        fun bind(view: View) = ActivityLoginSignupPasswordBinding(
            view as LinearLayout,
            view.findViewById(R.id.userButton),
            view.findViewById(R.id.verifyMessageText),
            view.findViewById(R.id.passwordTextLayout),
            view.findViewById(R.id.passwordText),
            view.findViewById(R.id.errorIcon),
            view.findViewById(R.id.errorLabelText),
            view.findViewById(R.id.cachePasswordSwitch),
            view.findViewById(R.id.continueTextButton),
            view.findViewById(R.id.progressIndicator),
            view.findViewById(R.id.forgotPasswordButton),
            LayoutPasswordResetBannerBinding.bind(view.findViewById(R.id.completePasswordResetBanner)),
            LayoutPasswordErrorSheetBinding.bind(view.findViewById(R.id.errorLayout)),
            LayoutPasswordEmailSheetBinding.bind(view.findViewById(R.id.sheetLayout))
        )
    }
}
