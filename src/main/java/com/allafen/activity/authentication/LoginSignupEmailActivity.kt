/*
 * Collects an email address, checks it locally, and asks the view model which login route applies
 * to it. Depending on the answer it opens the password, confirmation-code or SSO screen, or shows
 * a notice panel. Input goes from the username field through submitEmail to the view model, and
 * replies come back through the LiveData observers set up in observeViewModel. The field's error
 * styling is shared state: showError sets it, while clearError and resetInput undo it, and every
 * text edit calls clearError. An OK result from the help screen empties the field and shows a
 * five-second loader.
 */
package com.allafen.activity.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.allafen.R
import com.allafen.activity.abstracts.BaseActivity
import com.allafen.activity.web.SsoLoginWebViewActivity
import com.allafen.util.data.EncryptedCacheHelper
import com.allafen.util.view.Palette
import com.allafen.viewmodel.authentication.LoginSignupEmailViewModel
import com.allafen.viewmodel.authentication.LoginSignupEmailViewModel.Companion.EmailCheckResultType
import com.allafen.viewmodel.AppViewModelFactory
import unnamed.EmailValidator
import com.allafen.databinding.LoginSignupEmailBinding
import unnamed.StringUtils
import com.allafen.util.view.ViewUtils

class LoginSignupEmailActivity : BaseActivity() {

    companion object Companion {
        /**
         * Intent extra key that handleIntent reads to choose between the sign-up texts and the
         * welcome texts.
         */
        private const val IS_SIGN_UP = "isSignUp"
        /**
         * Request code that lets onActivityResult recognise the result coming back from the help
         * screen.
         */
        private const val CODE_HELP_ACTIVITY = 1000

         /**
          * isSignUp defaults to false, so callers that leave it out get the welcome title and
          * content.
          */
         fun createIntent(context: Context,isSignUp:Boolean=false): Intent {
             val intent = Intent(context, LoginSignupEmailActivity::class.java)
             intent.putExtra(IS_SIGN_UP, isSignUp)
             return intent
        }
         /**
          * Puts no IS_SIGN_UP extra, so handleIntent falls back to false. NEW_TASK together with
          * CLEAR_TASK removes the existing task, so back from here does not return to earlier
          * screens.
          */
         fun createClearTopIntent(context: Context): Intent {
             val intent = Intent(context, LoginSignupEmailActivity::class.java)
             intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
             return intent
        }
    }

    /**
     * Written only in handleIntent from the launching intent. Other classes can read it but not
     * change it.
     */
    var isSignUp: Boolean = false
        private set

    private val viewBinding by lazy {
        LoginSignupEmailBinding.inflate(layoutInflater)
    }
    /**
     * Built through AppViewModelFactory so the view model receives the application instance.
     */
    override val viewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory(application))
            .get(LoginSignupEmailViewModel::class.java)
    }

    override fun getContentView(): View {
        return viewBinding.root
    }

    override fun setupListeners() {
        super.setupListeners()

        findViewById<MaterialToolbar>(R.id.app_bar).setNavigationOnClickListener { onBackPressed() }

        viewBinding.btnContinue.setOnClickListener { openHelp() }
        viewBinding.btnSso.setOnClickListener { submitEmail() }

        // The watcher is attached before the cached user is filled in below, so that setText also
        // fires afterTextChanged and runs clearError.
        viewBinding.etUsername.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                clearError()
            }
        })

        // The field is prefilled only when the cached user is not blank. Otherwise it keeps its
        // current content.
        val storedUser = EncryptedCacheHelper.getUser()
        if (!StringUtils.isBlank(storedUser)) {
            viewBinding.etUsername.setText(storedUser)
        }

        // notice
        viewBinding.layoutNotice.btnSso.setOnClickListener { openSsoLogin() }
        viewBinding.layoutNotice.btnClose.setOnClickListener { hideNotice() }
        viewBinding.layoutNotice.btnHelp.setOnClickListener { openHelp() }
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        this.isSignUp = intent.getBooleanExtra(IS_SIGN_UP, false)
        if (isSignUp) {
            viewBinding.textTitle.setText(R.string.welcome_to_storyboard)
            viewBinding.textContent.setText(R.string.signup_content)
        } else {
            viewBinding.textTitle.setText(R.string.welcome)
            viewBinding.textContent.setText(R.string.welcome_content)
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Runs before the observers attach, because LiveData hands its current value to a newly
        // active observer.
        viewModel.reset()

        viewModel.result.observe(this) { result ->
            if (result == null) {
                return@observe
            }
            // Each route passes result.second on as the email. NOT_FOUND only shows the notice
            // panel, and any other type does nothing.
            when (result.first) {
                EmailCheckResultType.PASSWORD -> openPasswordLogin(result.second)
                EmailCheckResultType.CODE -> openConfirmCode(result.second)
                EmailCheckResultType.SSO -> openSsoLoginWithEmail(result.second)
                EmailCheckResultType.NOT_FOUND -> showNotice()
                else -> {}
            }
        }

        viewModel.errorMessage.observe(this) { message: String? ->
            if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }

        // Any non-null value, whatever it holds, marks the field with the not-found message.
        viewModel.emailNotFound.observe(this) { result ->
            if (result != null) {
                showError(R.string.invalid_email_not_found)
            }
        }

        viewModel.errorMessage.observe(this)  { value: String? ->
            if (value != null) {
                showError(R.string.invalid_email_not_found)
                viewBinding.errorView.text = value
            }
        }
    }

    /**
     * The loader takes the place of the submit button while a check is running, and hideLoading
     * swaps them back.
     */
    override fun showLoading() {
        super.showLoading()
        viewBinding.svLoading.visibility = View.VISIBLE
        viewBinding.btnSso.visibility = View.GONE
    }

    override fun hideLoading() {
        super.hideLoading()
        viewBinding.svLoading.visibility = View.GONE
        viewBinding.btnSso.visibility = View.VISIBLE
    }

    private fun openSsoLogin() {
        // A null email opens the SSO page without a prefilled address. openSsoLoginWithEmail
        // passes the address the server check returned.
        startActivity(SsoLoginWebViewActivity.createEmailIntent(this, null))
    }

    private fun openSsoLoginWithEmail(email: String?) {
        startActivity(SsoLoginWebViewActivity.createEmailIntent(this, email))
    }

    private fun openPasswordLogin(email: String?) {
        startActivity(LoginSignupPasswordActivity.createIntent(this, email))
    }

    private fun openConfirmCode(email: String?) {
        startActivity(ConfirmCodeActivity.createIntent(this, email))
    }

    private fun openHelp() {
        val intent: Intent = HelpActivity.createIntent(this)
        startActivityForResult(intent, CODE_HELP_ACTIVITY)
    }

    // shows the loader in place of the button for five seconds
    private fun showTemporaryLoading() {
        viewBinding.loaderTemp.progressView.visibility = View.VISIBLE
        viewBinding.btnContinue.visibility = View.INVISIBLE
        // Posted on the main looper so the views are changed on the UI thread once 5000 ms have
        // passed.
        Handler(Looper.getMainLooper()).postDelayed({
            viewBinding.loaderTemp.progressView.visibility = View.GONE
            viewBinding.btnContinue.visibility = View.VISIBLE
        }, 5000)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from the help request resets the field. A cancelled or other result
        // leaves the input as it is.
        if (requestCode == CODE_HELP_ACTIVITY && resultCode == Activity.RESULT_OK) {
            resetInput()
            showTemporaryLoading()
        }
    }


    /**
     * Applies the error red to the text, underline tint, message, end icon and hint. clearError
     * and resetInput restore the same five properties.
     */
    private fun showError(messageResId: Int) {
        viewBinding.etUsername.setTextColor(Palette.errorRed)
        val color = ColorStateList.valueOf(Palette.errorRed)
        ViewUtils.setBackgroundTintList(viewBinding.etUsername, color)
        viewBinding.errorView.setText(messageResId)
        viewBinding.errorView.setTextColor(Palette.errorRed)
        viewBinding.layoutUsername.setEndIconDrawable(R.drawable.ic_error_svg)
        viewBinding.layoutUsername.setHintTextColor(ColorStateList.valueOf(Palette.errorRed))
    }

    private fun showNotice() {
        viewBinding.layoutNotice.noticePanel.visibility = View.VISIBLE
    }

    private fun hideNotice() {
        viewBinding.layoutNotice.noticePanel.visibility = View.GONE
    }

    /**
     * Normal state: black text, purple underline and hint, the required footer in grey, and no end
     * icon.
     */
    private fun clearError() {
        viewBinding.etUsername.setTextColor(Palette.black)
        val color = ColorStateList.valueOf(Palette.purple)
        ViewUtils.setBackgroundTintList(viewBinding.etUsername, color)
        viewBinding.errorView.setText(R.string.required_footer)
        viewBinding.errorView.setTextColor(Palette.hintGrey)
        viewBinding.layoutUsername.setEndIconDrawable(null)
        viewBinding.layoutUsername.setHintTextColor(ColorStateList.valueOf(Palette.purple))
    }

    /**
     * Unlike clearError, this also empties the field and tints the underline grey rather than
     * purple.
     */
    private fun resetInput() {
        // Emptying the text fires the watcher, so clearError runs first. The lines below then
        // replace its purple underline with grey.
        viewBinding.etUsername.setText("")
        viewBinding.etUsername.setTextColor(Palette.black)
        val color = ColorStateList.valueOf(Palette.hintGrey)
        ViewUtils.setBackgroundTintList(viewBinding.etUsername, color)
        viewBinding.errorView.setText(R.string.required_footer)
        viewBinding.errorView.setTextColor(Palette.hintGrey)
        viewBinding.layoutUsername.setEndIconDrawable(null)
        viewBinding.layoutUsername.setHintTextColor(ColorStateList.valueOf(Palette.purple))
    }

    private fun checkEmailOnServer(email: String?) {
        viewModel.checkEmailExistence(email!!)
    }

    private fun submitEmail() {
        val email = viewBinding.etUsername.text.toString().trim { it <= ' ' }
        // The empty check comes before the format check, so an empty field gets its own prompt
        // instead of the invalid-format message.
        if (email == "") {
            showError(R.string.enter_email_continue)
            return
        }
        if (!EmailValidator.isValidEmail(email)) {
            showError(R.string.valid_email)
            return
        }
        // Earlier error styling is removed before the server call, so it does not linger while the
        // request is pending.
        clearError()
        checkEmailOnServer(email)
    }

}
