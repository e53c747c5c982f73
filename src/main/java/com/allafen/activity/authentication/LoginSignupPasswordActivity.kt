/*
 * Runs the password step of sign-in: it reads the email from the launching intent, fills in a
 * cached password, checks the entry locally and passes the email, the password and the cache
 * switch to the view model. The view model's loginResult decides what happens next. Success clears
 * the task and opens the main screen, an unconfirmed address opens the error bottom sheet, and a
 * not-found result turns the field red. Forgot-password is started for a result, and its reply
 * empties the field and shows a reset banner. showError and clearError style the same field, icon
 * and hint colours, and every text change resets them.
 */
package com.allafen.activity.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.allafen.R
import com.allafen.activity.MainActivity
import com.allafen.activity.abstracts.BaseActivity
import com.allafen.databinding.ActivityLoginSignupPasswordBinding
import com.allafen.util.ActivityUtils
import com.allafen.util.Logger
import com.allafen.util.data.EncryptedCacheHelper
import com.allafen.util.view.ContextTinter
import com.allafen.util.view.Palette
import com.allafen.util.view.ViewUtils
import com.allafen.viewmodel.AppViewModelFactory
import com.allafen.viewmodel.authentication.LoginSignupPasswordViewModel
import com.allafen.viewmodel.authentication.LoginSignupPasswordViewModel.Companion.LoginResultType

/**
 * Password entry activity in authentication flow.
 * Provides password editing, password reset and other password
 * related functionality. If a password is cached, it is filled in.
 * Handles the result of a password reset.
 *
 * Inputs: [EXTRA_EMAIL] required. If not provided activity finishes immediately.
 */
class LoginSignupPasswordActivity : BaseActivity() {

    /**
     * Created on first access through the app factory; ViewModelProvider returns the same instance
     * for this activity across configuration changes.
     */
    override val viewModel: LoginSignupPasswordViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory(application))
            .get(LoginSignupPasswordViewModel::class.java)
    }

    private val viewBinding by lazy { ActivityLoginSignupPasswordBinding.inflate(layoutInflater) }

    /**
     * Assigned only in readIntentEmail. When the extra is missing, the activity finishes before
     * this is set, so reading it then would throw.
     */
    private lateinit var email: String
    /**
     * Starts false and is flipped only by handleTogglePasswordVisibility, so it has to stay in
     * step with the field's transformation method.
     */
    private var passwordVisible = false

    override fun getRootView(): View {
        return viewBinding.root
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Each emitted LoginResultType picks one branch; any other value leaves the screen as it
        // is.
        viewModel.loginResult.observe(this, { result ->
            when (result) {
                LoginResultType.SUCCESS -> {
                    navigateToMain()
                }
                // The bottom sheet opens even when msg is null, with an empty label.
                LoginResultType.CONFIRM -> {
                    // email address not confirmed
                    showErrorBanner(result.msg ?: "")
                }
                LoginResultType.NOT_FOUND -> {
                    // A message supplied with the result wins; only a null msg falls back to the
                    // generic invalid_password_new string.
                    result.msg?.let {
                        showError(it)
                    } ?: run {
                        showErrorResource(R.string.invalid_password_new)
                    }
                }
                else -> {}
            }
        })
    }

    override fun setUpListeners() {
        super.setUpListeners()

        val toolbar = findViewById<MaterialToolbar>(R.id.app_bar)
        toolbar.setNavigationOnClickListener(::handleBackClick)

        viewBinding.continueTextButton.setOnClickListener(::handleContinueClick)

        viewBinding.forgotPasswordButton.setOnClickListener(::handleForgotPasswordClick)

        viewBinding.userButton.setOnClickListener(::handleEmailClick)

        // Every edit fires afterTextChanged and resets the error styling. This includes the
        // cached-password setText below and the clearing setText in onActivityResult.
        viewBinding.passwordText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // no op
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // no op.
            }
            override fun afterTextChanged(s: Editable) {
                handlePasswordTextChanged()
            }
        })

        // replaces the continue listener set above
        viewBinding.continueTextButton.setOnClickListener(::handlePasswordSubmit)

        // Tapping the layout's end icon switches between masked and plain text.
        viewBinding.passwordTextLayout.setEndIconOnClickListener(::handleTogglePasswordVisibility)

        // fill in cached password
        val cachedPassword = EncryptedCacheHelper.getPassword()
        // Only a non-null, non-blank cached value is restored. The switch is then turned on, so
        // the next submit asks to keep caching; otherwise the switch is left untouched.
        if (cachedPassword != null && !cachedPassword.isBlank()) {
            viewBinding.passwordText.setText(cachedPassword)
            viewBinding.cachePasswordSwitch.isChecked = true
        }

        // set continue text
        viewBinding.verifyMessageText.text = "To continue, enter your password."

        // email sheet
        viewBinding.sheetLayout.backdropView.setOnClickListener(::handleCloseEmailSheet)
        // Back from the email sheet goes through onBackPressed, while close only hides the sheet.
        viewBinding.sheetLayout.backButton.setOnClickListener(::handleSheetBackClick)
        viewBinding.sheetLayout.closeButton.setOnClickListener(::handleSheetCloseClick)

        // error sheet
        viewBinding.errorLayout.backdropView.setOnClickListener(::handleHideErrorClick)
        viewBinding.errorLayout.helpButton.setOnClickListener(::handleHelpClick)
    }

    override fun readIntentEmail(intent: Intent) {
        super.readIntentEmail(intent)

        // createIntent accepts a null email, and that case ends up here and closes the activity.
        val email = intent.getStringExtra(Companion.EXTRA_EMAIL)
        if (email == null) {
            Logger.warn("no email provided")
            finish()
            return
        }
        this.email = email

        // submitLogin reads the email back from this button's text, so a submit relies on this
        // assignment.
        viewBinding.userButton.text = this.email
        viewBinding.sheetLayout.emailText.text = this.email
    }

    override fun showLoading() {
        super.showLoading()

        // The continue button is GONE while loading, so it cannot be tapped again until
        // hideLoading swaps the two views back.
        viewBinding.progressIndicator.visibility = View.VISIBLE
        viewBinding.continueTextButton.visibility = View.GONE
    }

    override fun hideLoading() {
        super.hideLoading()

        viewBinding.progressIndicator.visibility = View.GONE
        viewBinding.continueTextButton.visibility = View.VISIBLE
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }

    private fun handleContinueClick(view: View) {
        // no op. use submit instead
    }

    private fun handleForgotPasswordClick(view: View) {
        openForgotPassword()
    }

    private fun handleEmailClick(view: View) {
        showEmailSheet()
    }

    private fun handlePasswordSubmit(view: View) {

        // validate
        val password = viewBinding.passwordText.text.toString()
        // Trimming every char at or below a space rejects empty and whitespace-only input; for
        // example, "   " trims to "". Only the check uses the trimmed text, and the untrimmed text
        // is sent.
        if (password.trim { it <= ' ' } == "") {
            showErrorResource(R.string.invalid_password)
            return
        }

        // Any leftover red styling is removed before the request starts.
        clearError()
        submitLogin()
    }

    private fun handleTogglePasswordVisibility(view: View) {
        // set password visible
        if (viewBinding.passwordText.length() > 0) {
            // Read before toggling so the error state can be put back afterwards.
            val wasErrorShowing: Boolean = viewBinding.errorIcon.visibility == View.VISIBLE

            if (passwordVisible) {
                // hide
                passwordVisible = false
                viewBinding.passwordText.transformationMethod =
                    PasswordTransformationMethod()

                // move the cursor to the end
                viewBinding.passwordText.setSelection(viewBinding.passwordText.length())

            } else {
                // show
                passwordVisible = true

                // A null transformation method shows the characters as typed.
                viewBinding.passwordText.transformationMethod = null

                // move the cursor to the end
                viewBinding.passwordText.setSelection(viewBinding.passwordText.length())
            }

            // if error showing, show error again
            if (wasErrorShowing) {
                // The error comes back with the generic invalid_password_new text, whatever
                // message was shown before.
                showErrorResource(R.string.invalid_password_new)
            }

        } else {
            // there's no text, just toggle
            if (passwordVisible) {
                // hide
                passwordVisible = false
                // With an empty field, the same toggle runs without the error check.
                viewBinding.passwordText.transformationMethod =
                    PasswordTransformationMethod()

                // move the cursor to the end
                viewBinding.passwordText.setSelection(viewBinding.passwordText.length())

            } else {
                // show
                passwordVisible = true

                viewBinding.passwordText.transformationMethod = null

                // move the cursor to the end
                viewBinding.passwordText.setSelection(viewBinding.passwordText.length())
            }
        }
    }

    private fun handleHelpClick(view: View) {
        openHelp()
    }

    private fun handleHideErrorClick(view: View) {
        hideErrorBanner()
    }

    private fun handleCloseEmailSheet(view: View) {
        hideEmailSheet()
    }

    private fun handleSheetBackClick(view: View) {
        onBackPressed()
    }

    private fun handleSheetCloseClick(view: View) {
        hideEmailSheet()
    }

    private fun handlePasswordTextChanged() {
        clearError()
    }

    private fun openForgotPassword() {
        // The reply arrives in onActivityResult under REQ_CODE_FORGOT_PASSWORD.
        startActivityForResult(ForgotPasswordActivity.createIntent(this), REQ_CODE_FORGOT_PASSWORD)
    }

    /**
     * Shows the email selection bottom sheet.
     */
    private fun showEmailSheet() {
        viewBinding.sheetLayout.bottomSheetContainer.visibility = View.VISIBLE
    }

    private fun hideEmailSheet() {
        viewBinding.sheetLayout.bottomSheetContainer.visibility = View.GONE
    }

    private fun showErrorResource(@StringRes errMsgResId: Int) {
        val message = getString(errMsgResId)
        showError(message)
    }

    /**
     * Sets the label, its colour, the icon, the field tint, the text colour and the hint colour;
     * clearError resets the same properties.
     */
    private fun showError(message: String) {
        viewBinding.errorLabelText.text = message
        viewBinding.errorLabelText.setTextColor(Palette.errorRed)
        viewBinding.errorIcon.visibility = View.VISIBLE
        ViewUtils.setTint(viewBinding.passwordText, ColorStateList.valueOf(Palette.errorRed))
        viewBinding.passwordText.setTextColor(Palette.errorRed)
        viewBinding.passwordTextLayout.setHintTextColor(ColorStateList.valueOf(Palette.errorRed))
    }

    /**
     * Keeps the label's text and only greys it, so the last message stays visible in hint colour.
     */
    private fun clearError() {
        viewBinding.passwordText.setTextColor(Palette.black)
        ViewUtils.setTint(viewBinding.passwordText, ColorStateList.valueOf(Palette.purple))
        viewBinding.errorIcon.visibility = View.GONE
        viewBinding.errorLabelText.setTextColor(Palette.hintGrey)
        viewBinding.passwordTextLayout.setHintTextColor(ColorStateList.valueOf(Palette.purple))
    }

    private fun submitLogin() {
        // The email comes from the button text that readIntentEmail filled, not from the email
        // field.
        val email = viewBinding.userButton.text.toString()
        val password = viewBinding.passwordText.text.toString()

        // The switch state tells the view model whether to cache the password.
        viewModel.login(email, password, viewBinding.cachePasswordSwitch.isChecked)
    }

    private fun navigateToMain() {
        // The main screen is started first, and only then is the authentication stack torn down.
        val intent = MainActivity.newIntent(this)
        startActivity(intent)

        ActivityUtils.clearTask(this)
        // close this and the activities below it
        finishAffinity()
    }

    /**
     * Shows the error bottom sheet with the given message.
     */
    private fun showErrorBanner(message: String) {
        // This label belongs to the error bottom sheet, not the errorLabelText under the password
        // field.
        viewBinding.errorLayout.errorLabelText.text = message
        viewBinding.errorLayout.bottomSheetContainer.visibility = View.VISIBLE
    }

    private fun hideErrorBanner() {
        viewBinding.errorLayout.bottomSheetContainer.visibility = View.GONE
    }

    private fun openHelp() {
        // The sheet is closed first so it is not still open on return from help.
        hideErrorBanner()
        startActivity(HelpActivity.createIntent(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQ_CODE_FORGOT_PASSWORD -> {
                // A cancelled reply, or one without data, leaves the screen unchanged.
                if (resultCode != Activity.RESULT_OK) return
                if (null == data) return

                // clear any existing password field
                viewBinding.passwordText.setText("")
                // setText already fired the text watcher, which clears the error; this repeats it
                // directly.
                clearError()

                // show message that password was reset
                showPasswordResetMessage(data)
            }
        }

    }

    private fun showPasswordResetMessage(data: Intent) {
        data.getStringExtra("RESULT_EXTRA_EMAIL")
        val message = data.getStringExtra("RESULT_EXTRA_MESSAGE")
        // A missing message falls back to the password_reset_prompt string.
        if (null != message) {
            viewBinding.completePasswordResetBanner.message.text = message
        } else {
            viewBinding.completePasswordResetBanner.message.setText(R.string.password_reset_prompt)
        }
        // The banner fades in while the forgot-password and continue buttons fade out.
        ContextTinter.fadeIn(viewBinding.completePasswordResetBanner.backdropView)
        // hide other ctas
        ContextTinter.fadeOut(viewBinding.forgotPasswordButton)
        ContextTinter.fadeOut(viewBinding.continueTextButton)
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // companion
    //
    ////////////////////////////////////////////////////////////////////////////

    companion object {
        private const val EXTRA_EMAIL = "EXTRA_EMAIL"
        /**
         * Matched in onActivityResult to recognise the forgot-password reply.
         */
        private const val REQ_CODE_FORGOT_PASSWORD = 1000

        /**
         * email may be null; the activity then finishes in readIntentEmail.
         */
        fun createIntent(context: Context, email: String?): Intent {
            return Intent(context, LoginSignupPasswordActivity::class.java).also {
                it.putExtra(EXTRA_EMAIL, email)
            }
        }
    }
}
