/*
 * Collects an email address for a password reset, checks it locally, and sends it to
 * ForgotPasswordViewModel, then reports the outcome back to the calling activity. A text watcher
 * keeps the trimmed input in the email field and restores the neutral input style after every
 * edit. The continue button validates that field and either shows an error style or submits it.
 * The view model's result LiveData then either finishes with RESULT_OK plus the email and message
 * extras, or shows the not-recognized error. showLoading and hideLoading swap the progress
 * indicator and the continue button.
 */
package com.allafen.activity.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.allafen.R
import com.allafen.activity.abstracts.BaseActivity
import com.allafen.util.view.Palette
import com.allafen.viewmodel.authentication.ForgotPasswordViewModel
import com.allafen.databinding.ActivityForgotPasswordBinding
import unnamed.EmailValidator
import unnamed.StringUtils
import com.allafen.viewmodel.AppViewModelFactory as ViewModelFactory
import com.allafen.util.view.ViewUtils

class ForgotPasswordActivity : BaseActivity() {

    companion object {
        /**
         * Build this intent to launch the screen; the caller gets either RESULT_OK with extras or
         * RESULT_CANCELED back.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ForgotPasswordActivity::class.java)
        }
    }

    private val viewBinding: ActivityForgotPasswordBinding by lazy {
        ActivityForgotPasswordBinding.inflate(layoutInflater)
    }

    override val viewModel: ForgotPasswordViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(application)
        ).get(ForgotPasswordViewModel::class.java)
    }

    /**
     * Holds the latest trimmed input. It starts empty, so pressing continue before typing takes
     * the empty-email branch.
     */
    private var email: String = ""

    override fun getContentView(): View = viewBinding.root

    override fun bindListeners() {
        super.bindListeners()

        findViewById<MaterialToolbar>(R.id.app_bar)
            .setNavigationOnClickListener { onBackPressed() }

        viewBinding.continueButton.setOnClickListener { validateEmailAndContinue() }
        viewBinding.helpButton.setOnClickListener { openHelp() }

        viewBinding.emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                email = s.toString().trim { it <= ' ' }
                // Any edit clears earlier error styling and resets the footer to the required
                // message.
                showRequiredState()
            }
        })
    }

    override fun observeViewModel() {
        super.observeViewModel()

        viewModel.reset()

        // A null result is ignored. Otherwise first is the success flag and second is the message
        // passed back to the caller.
        viewModel.result.observe(this) { result ->
            result ?: return@observe

            val wasSuccessful = result.first
            val message = result.second

            // The two branches cover both boolean values, so every non-null result either finishes
            // the screen or shows the error.
            when {
                wasSuccessful -> {
                    finishWithResult(message)
                }
                !wasSuccessful -> {
                    showEmailNotRecognized()
                }
            }
        }
    }

    /**
     * Both the system back action and the toolbar navigation end here, reporting RESULT_CANCELED
     * with an intent that has no extras.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    override fun showLoading() {
        super.showLoading()
        viewBinding.progress.visibility = View.VISIBLE
        viewBinding.continueButton.visibility = View.GONE
    }

    override fun hideLoading() {
        super.hideLoading()
        viewBinding.progress.visibility = View.GONE
        viewBinding.continueButton.visibility = View.VISIBLE
    }

    /**
     * Checks run in order: empty first, then format. For example, "abc" passes the first check but
     * fails the second and gets the valid_email footer. Only an email passing both is restyled as
     * neutral and submitted.
     */
    private fun validateEmailAndContinue() {
        when {
            StringUtils.isEmpty(email) -> {
                viewBinding.footerText.setText(R.string.enter_email_continue)
                showErrorState()
            }
            !EmailValidator.isValidEmail(email) -> {
                viewBinding.footerText.setText(R.string.valid_email)
                showErrorState()
            }
            else -> {
                showRequiredState()
                submitEmail()
            }
        }
    }

    /**
     * Undoes each change made by showErrorState and also resets the footer text to the required
     * message.
     */
    private fun showRequiredState() {
        viewBinding.emailInput.setTextColor(Palette.black)
        ViewUtils.setTint(viewBinding.emailInput, ColorStateList.valueOf(Palette.purple))
        viewBinding.footerText.setText(R.string.required_footer)
        viewBinding.emailInputLayout.setEndIconDrawable(null)
        viewBinding.footerText.setTextColor(Palette.hintGrey)
        viewBinding.emailInputLayout.setHintTextColor(ColorStateList.valueOf(Palette.purple))
    }

    /**
     * Leaves the footer text unchanged, so callers set their message before calling this.
     */
    private fun showErrorState() {
        viewBinding.footerText.setTextColor(Palette.errorRed)
        viewBinding.emailInputLayout.setEndIconDrawable(R.drawable.ic_error_svg)
        viewBinding.emailInputLayout.setHintTextColor(ColorStateList.valueOf(Palette.errorRed))
        viewBinding.emailInput.setTextColor(Palette.errorRed)
        ViewUtils.setTint(viewBinding.emailInput, ColorStateList.valueOf(Palette.errorRed))
    }

    private fun submitEmail() {
        viewModel.sendResetPasswordRequest(email)
    }

    /**
     * The extras use plain string keys, which the caller must read with the same literals. The
     * email sent back is whatever the field holds when the result arrives.
     */
    private fun finishWithResult(message: String?) {
        val intent = Intent().apply {
            putExtra(
                "RESULT_EXTRA_EMAIL",
                email
            )
            putExtra(
                "RESULT_EXTRA_MESSAGE",
                message
            )
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Runs when the view model reports failure; it shows the not-recognized footer in the error
     * style.
     */
    private fun showEmailNotRecognized() {
        viewBinding.footerText.setText(R.string.email_not_recognized)
        showErrorState()
    }

    private fun openHelp() {
        startActivity(HelpActivity.createIntent(this))
    }
}
