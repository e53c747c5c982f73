/*
 * Offers a choice between signing up and logging in, then opens the email step with isSignUp set
 * to true or false. The binding is inflated lazily and set as content in onCreate. After that the
 * action bar is hidden and both buttons are wired to their handlers.
 */
package com.allafen.activity.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.allafen.databinding.ActivitySelectSignupLoginBinding

/**
 * Activity in authentication flow. Presents a user with two options,
 * each of which opens activities to open signup and login flows.
 */
class SelectSignupLoginActivity : AppCompatActivity() {

    private val viewBinding by lazy { ActivitySelectSignupLoginBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(viewBinding.root)

        setUpListeners()
    }

    private fun setUpListeners() {
        // hide toolbar
        supportActionBar?.hide()

        viewBinding.signupButton.setOnClickListener(::handleSignupClick)
        viewBinding.loginButton.setOnClickListener(::handleLoginClick)
    }

    private fun handleSignupClick(view: View) {
        openSignupEmail()
    }

    private fun handleLoginClick(view: View) {
        openLoginEmail()
    }

    private fun openSignupEmail() {
        // Both buttons open the same email activity; only the isSignUp flag differs.
        startActivity(LoginSignupEmailActivity.createIntent(this, isSignUp = true))
    }

    private fun openLoginEmail() {
        startActivity(LoginSignupEmailActivity.createIntent(this, isSignUp = false))
    }

    companion object {
        /**
         * The intent carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, SelectSignupLoginActivity::class.java)
        }
    }
}
