/*
 * Holds the two buttons of activity_select_signup_login; inflate creates the views and bind wraps
 * any already built tree of that layout, so both paths end in the same lookup.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.allafen.R

/** View binding of activity_select_signup_login, written by hand (no binding generator here). */
class ActivitySelectSignupLoginBinding private constructor(
    val root: LinearLayout,
    val signupButton: Button,
    val loginButton: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_select_signup_login, parent, attach))

        /**
         * Arguments go by position, so the order root, signupButton, loginButton must follow the
         * constructor.
         */
        @JvmStatic
        fun bind(view: View) = ActivitySelectSignupLoginBinding(
            view as LinearLayout, view.findViewById(R.id.signupButton), view.findViewById(R.id.loginButton)
        )
    }
}
