/*
 * Collects a new password for the email passed in the launching intent, checks it locally, then
 * asks the view model to set it with the verification code. Submitting runs submitPassword, which
 * calls callSetPassword; a true passwordSetState starts login, and a true loginState opens the
 * main screen and clears the task. The text watcher keeps password in sync with the field.
 * errorText holds the footer message currently shown so the visibility toggle can put it back. The
 * skipReset flag is set by the toggle and cleared by the watcher so the two do not fight over the
 * field styling.
 */
package com.allafen.activity.authentication

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.allafen.R
import com.allafen.activity.MainActivity
import com.allafen.activity.abstracts.BaseActivity
import com.allafen.util.view.Palette
import com.allafen.viewmodel.authentication.SetPasswordViewModel
import com.allafen.databinding.ActivitySetPasswordBinding
import unnamed.ActivityTransitions
import com.allafen.viewmodel.AppViewModelFactory as ViewModelFactoryAuth
import com.allafen.util.view.ViewUtils

class SetPasswordActivity : BaseActivity() {

    /**
     * The binding is created on first access, which happens when createRootView supplies the
     * layout.
     */
    private val viewBindingLazy = lazy { ActivitySetPasswordBinding.inflate(layoutInflater) }
    val viewBinding: ActivitySetPasswordBinding by viewBindingLazy

    /**
     * The view model is built through the factory with the application, so it can take
     * application-level dependencies.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(this, ViewModelFactoryAuth(application))
            .get(SetPasswordViewModel::class.java)
    }

    override val viewModel: SetPasswordViewModel by viewModelLazy

    /**
     * Stays empty when the launching intent lacks the "vcode" extra, and is then sent empty to
     * callSetPassword.
     */
    private var verificationCode: String = ""
    var email: String = ""
    var password: String = ""

    var isPasswordVisible = false
    var skipReset = false
    /**
     * Rewritten by every error or required state, so it always matches the footer the toggle
     * restores.
     */
    var errorText: String = ""

    override fun createRootView(): View = viewBinding.root

    override fun setupListeners() {
        super.setupListeners()

        findViewById<MaterialToolbar>(R.id.app_bar).setNavigationOnClickListener(::onBackClicked)

        viewBinding.submitButton.setOnClickListener { onSubmitClicked(it) }
        viewBinding.passwordLayout.setEndIconOnClickListener { onToggleVisibilityClicked(it) }

        viewBinding.passwordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable) {
                // The trim drops leading and trailing spaces and control characters, so "  abc123
                // " is stored as "abc123" and the later length check sees six characters.
                password = s.toString().trim { it <= ' ' }
                // The visibility toggle sets this so its own text refresh does not reset the field state
                if (skipReset) {
                    skipReset = false
                } else {
                    // Any real edit clears red styling and brings back the required-field footer.
                    showRequiredState()
                }
            }
        })
    }

    override fun readIntentExtras(intent: Intent) {
        super.readIntentExtras(intent)
        email = intent.getStringExtra("email") ?: ""
        verificationCode = intent.getStringExtra("vcode") ?: ""
        viewBinding.emailText.setText(email)
    }

    override fun observeViewModel() {
        super.observeViewModel()

        viewModel.clearErrors()

        // The first result feeds the second: a true validation result starts login, and a true
        // login result navigates away.
        viewModel.passwordSetState.observe(this, ::onPasswordValidated)
        viewModel.loginState.observe(this, ::onPasswordSaved)
    }

    override fun showLoadingState() {
        super.showLoadingState()
        viewBinding.progressBar.visibility = View.VISIBLE
        viewBinding.submitButton.visibility = View.GONE
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        viewBinding.progressBar.visibility = View.GONE
        viewBinding.submitButton.visibility = View.VISIBLE
    }

    /**
     * A null value means no result yet and is ignored. True logs in with the same email and
     * trimmed password.
     */
    private fun onPasswordValidated(success: Boolean?) {
        when (success) {
            true -> viewModel.login(email, password)
            false -> {
                errorText = getString(R.string.invalid_password_new)
                viewBinding.footerText.text = errorText
                showErrorState()
            }
            else -> Unit
        }
    }

    /**
     * A false login result shows the same invalid-password message as a failed set.
     */
    private fun onPasswordSaved(success: Boolean?) {
        when (success) {
            true -> navigateToMain()
            false -> {
                errorText = getString(R.string.invalid_password_new)
                viewBinding.footerText.text = errorText
                showErrorState()
            }
            else -> Unit
        }
    }

    private fun onBackClicked(view: View) = onBackPressed()

    private fun onSubmitClicked(view: View) = submitPassword()

    private fun onToggleVisibilityClicked(view: View) {
        // Set before the transformation changes, because that change refreshes the text and fires
        // afterTextChanged.
        skipReset = true
        if (viewBinding.passwordInput.length() > 0) {
            // Read before the toggle, since the watcher may otherwise reset the field styling.
            val hasError = viewBinding.errorIcon.visibility == View.VISIBLE
            if (isPasswordVisible) {
                isPasswordVisible = false
                viewBinding.passwordInput.transformationMethod = PasswordTransformationMethod()
                // Moves the cursor to the end, since swapping the transformation refreshes the
                // text.
                viewBinding.passwordInput.setSelection(viewBinding.passwordInput.length())
            } else {
                isPasswordVisible = true
                viewBinding.passwordInput.transformationMethod = null
                viewBinding.passwordInput.setSelection(viewBinding.passwordInput.length())
            }
            // Puts back the error message and red styling that were showing before the toggle.
            if (hasError) {
                viewBinding.footerText.text = errorText
                showErrorState()
            }
        } else {
            if (isPasswordVisible) {
                isPasswordVisible = false
                viewBinding.passwordInput.transformationMethod = PasswordTransformationMethod()
                viewBinding.passwordInput.setSelection(viewBinding.passwordInput.length())
            } else {
                isPasswordVisible = true
                viewBinding.passwordInput.transformationMethod = null
                viewBinding.passwordInput.setSelection(viewBinding.passwordInput.length())
            }
        }
    }

    /**
     * Changes only colours and the icon. Callers set footerText and errorText before calling it.
     */
    private fun showErrorState() {
        viewBinding.footerText.setTextColor(Palette.errorRed)
        viewBinding.errorIcon.visibility = View.VISIBLE
        viewBinding.passwordLayout.setHintTextColor(ColorStateList.valueOf(Palette.errorRed))
        ViewUtils.setBackgroundTintList(viewBinding.passwordInput, ColorStateList.valueOf(Palette.errorRed))
        viewBinding.passwordInput.setTextColor(Palette.errorRed)
    }

    private fun showRequiredState() {
        viewBinding.passwordInput.setTextColor(Palette.black)
        ViewUtils.setBackgroundTintList(viewBinding.passwordInput, ColorStateList.valueOf(Palette.purple))
        viewBinding.errorIcon.visibility = View.GONE

        // Resetting errorText here means a later toggle restores the required footer and not an
        // old error.
        errorText = getString(R.string.required_footer)
        viewBinding.footerText.text = errorText
        viewBinding.footerText.setTextColor(Palette.hintGrey)
        viewBinding.passwordLayout.setHintTextColor(ColorStateList.valueOf(Palette.purple))
    }

    private fun submitPassword() {
        // Empty input is checked before length. For example "abc12" (5 characters) gets the
        // usernamelenth message, while "abc123" passes.
        if (password == "") {
            errorText = getString(R.string.invalid_password)
            viewBinding.footerText.text = errorText
            showErrorState()
        } else if (password.length < 6) {
            errorText = getString(R.string.usernamelenth)
            viewBinding.footerText.text = errorText
            showErrorState()
        } else {
            showRequiredState()

            // The same password goes in both password arguments along with the stored email and
            // code.
            viewModel.callSetPassword(email, password, password, verificationCode)
        }
    }

    private fun navigateToMain() {
        startActivity(MainActivity.newIntent(this))
        ActivityTransitions.applyTransition(this)
        // finishAffinity also closes the activities below this one in the task, so Back cannot
        // return to the authentication screens.
        finishAffinity()
    }

    companion object {
        /**
         * The extra keys must match the ones readIntentExtras reads: "email" and "vcode".
         */
        fun createIntent(context: Context, email: String, code: String): Intent {
            val intent = Intent(context, SetPasswordActivity::class.java)
            intent.putExtra("email", email)
            intent.putExtra("vcode", code)
            return intent
        }
    }
}
