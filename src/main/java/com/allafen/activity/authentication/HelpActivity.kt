/*
 * Collects an email address and a message for a help request, checks both when the submit button
 * is tapped, and sends them through HelpViewModel only if both pass. The view model's success
 * LiveData decides the outcome: true returns RESULT_OK with the trimmed email and closes the
 * screen, and false turns the email field red and stays open. Text-change and focus listeners put
 * each field back to its neutral look (black text, purple tint, grey footer, no end icon) as soon
 * as the user touches it again. The loading hooks swap the submit button for a progress bar while
 * a request runs.
 */
package com.allafen.activity.authentication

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
import com.allafen.model.remote.request.HelpRequestParams
import com.allafen.util.view.Palette
import com.allafen.viewmodel.authentication.HelpViewModel
import com.allafen.databinding.ActivityHelpBinding
import unnamed.EmailValidator
import com.allafen.viewmodel.AppViewModelFactory as ViewModelFactory
import com.allafen.util.view.ViewUtils

class HelpActivity : BaseActivity() {

    /**
     * Builds an explicit intent with no extras; the caller gets the trimmed email back in the
     * result extra "emailId".
     */
    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, HelpActivity::class.java)
        }
    }

    /**
     * Inflated once on first access; getRootView hands this same root to the base class, so every
     * listener below works on the views that are actually shown.
     */
    private val viewBinding by lazy {
        ActivityHelpBinding.inflate(layoutInflater)
    }

    /**
     * Scoped to this activity through ViewModelProvider, so the same HelpViewModel survives
     * configuration changes; the factory receives the application.
     */
    override val viewModel: HelpViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(application)).get(HelpViewModel::class.java)
    }

    override fun getRootView(): View {
        return viewBinding.root
    }

    override fun setupViews() {
        super.setupViews()
        // The toolbar is looked up by id rather than through the binding, and its navigation icon
        // behaves like the back button.
        findViewById<MaterialToolbar>(R.id.app_bar).setNavigationOnClickListener {
            onBackPressed()
        }

        // Any edit to the email clears error styling left by validateInputs or showEmailError, so
        // the red state lasts only until the user types.
        viewBinding.emailEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(e: Editable?) {
                viewBinding.emailEdit.setTextColor(Palette.black)
                ViewUtils.setTint(viewBinding.emailEdit, ColorStateList.valueOf(Palette.purple))
                viewBinding.emailError.setText(R.string.required_footer)
                viewBinding.emailLayout.endIconDrawable = null
                viewBinding.emailError.setTextColor(Palette.hintGrey)
                viewBinding.emailLayout.setHintTextColor(ColorStateList.valueOf(Palette.purple))
            }

            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        viewBinding.messageEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(e: Editable?) {
                viewBinding.messageEdit.setTextColor(Palette.black)
                ViewUtils.setTint(viewBinding.messageEdit, ColorStateList.valueOf(Palette.purple))
                // Editing the message also retints the email field purple, but it leaves the email
                // footer text and error icon as they were.
                ViewUtils.setTint(viewBinding.emailEdit, ColorStateList.valueOf(Palette.purple))
                viewBinding.messageError.setText(R.string.required_footer)
                viewBinding.messageLayout.endIconDrawable = null
                viewBinding.messageError.setTextColor(Palette.hintGrey)
                viewBinding.messageLayout.setHintTextColor(ColorStateList.valueOf(Palette.purple))
            }

            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Gaining focus applies the same neutral reset as typing; losing focus changes nothing.
        viewBinding.emailEdit.setOnFocusChangeListener{field, focused ->
            if(focused){
                viewBinding.emailEdit.setTextColor(Palette.black)
                ViewUtils.setTint(viewBinding.emailEdit, ColorStateList.valueOf(Palette.purple))

                viewBinding.emailError.setText(R.string.required_footer)
                viewBinding.emailLayout.endIconDrawable = null
                viewBinding.emailError.setTextColor(Palette.hintGrey)
                viewBinding.emailLayout.setHintTextColor(ColorStateList.valueOf(Palette.purple))
            }
        }

        viewBinding.messageEdit.setOnFocusChangeListener{field, focused ->
            if(focused){
                viewBinding.messageEdit.setTextColor(Palette.black)
                ViewUtils.setTint(viewBinding.messageEdit, ColorStateList.valueOf(Palette.purple))
                viewBinding.messageError.setText(R.string.required_footer)
                viewBinding.messageLayout.endIconDrawable = null
                viewBinding.messageError.setTextColor(Palette.hintGrey)
                viewBinding.messageLayout.setHintTextColor(ColorStateList.valueOf(Palette.purple))
            }
        }

        // The click only validates; the request goes out from validateInputs when both fields
        // pass.
        viewBinding.submitButton.setOnClickListener {
            validateInputs()
        }

    }

    override fun setupObservers() {
        super.setupObservers()
        // Runs before observe; LiveData gives a new observer its latest value as soon as it
        // becomes active.
        viewModel.onClear()
        viewModel.success.observe(this){
            // success is a nullable Boolean: true finishes, false shows the email error, and null
            // is ignored.
            if(it == true){
                finishWithEmail()
            }else if(it == false){
                showEmailError()
            }
        }
    }

    override fun showLoading() {
        super.showLoading()
        // Hiding the submit button keeps it from being tapped again while a request is running;
        // hideLoading shows it again.
        viewBinding.progressBar.visibility = View.VISIBLE
        viewBinding.submitButton.visibility = View.GONE
    }

    override fun hideLoading() {
        super.hideLoading()
        viewBinding.progressBar.visibility = View.GONE
        viewBinding.submitButton.visibility = View.VISIBLE
    }

    private fun submitHelpRequest(){
        viewModel.sendHelpCall(HelpRequestParams(
            email = viewBinding.emailEdit.text.toString().trim { it <= ' ' },
            message = viewBinding.messageEdit.text.toString().trim { it <= ' ' }
        ))
    }

    /**
     * Unlike the success path, this sets RESULT_CANCELED with the trimmed email and keeps the
     * activity open so the error styling is shown.
     */
    private fun showEmailError(){
        viewBinding.emailError.setText(R.string.enter_email_continue)
        viewBinding.emailError.setTextColor(Palette.errorRed)
        viewBinding.emailLayout.setEndIconDrawable(R.drawable.ic_error_svg)
        viewBinding.emailLayout.setHintTextColor(ColorStateList.valueOf(Palette.errorRed))
        ViewUtils.setTint(viewBinding.emailEdit, ColorStateList.valueOf(Palette.errorRed))
        viewBinding.emailEdit.setTextColor(Palette.errorRed)
        val data = Intent()
        val email = viewBinding.emailEdit.text.toString().trim { it <= ' ' }
        data.putExtra("emailId", email)
        setResult(RESULT_CANCELED, data)
    }

    /**
     * Returns RESULT_OK with the same trimmed email under "emailId" and closes the screen.
     */
    private fun finishWithEmail(){
        val data = Intent()
        val email = viewBinding.emailEdit.text.toString().trim { it <= ' ' }
        data.putExtra("emailId", email)
        setResult(RESULT_OK, data)
        finish()

    }

    private fun validateInputs(){

        // The email has three outcomes: empty shows enter_email_continue, invalid shows
        // valid_email, and valid restores the grey footer. Each outcome also sets the tint, the
        // text colour and the end icon.
        var emailErr = viewBinding.emailEdit.text.toString().trim { it <= ' ' }
        var errEmail = false

        // Input made only of spaces, such as "   ", trims to "" and takes the empty branch.
        if(emailErr != ""){
            if(EmailValidator.isValidEmail(emailErr)){
                errEmail = false
                viewBinding.emailError.setText(R.string.required_footer)
                viewBinding.emailError.setTextColor(Palette.hintGrey)
                viewBinding.emailLayout.setHintTextColor(ColorStateList.valueOf(Palette.purple))
                viewBinding.emailLayout.endIconDrawable = null
                ViewUtils.setTint(viewBinding.emailEdit, ColorStateList.valueOf(Palette.purple))
                viewBinding.emailEdit.setTextColor(Palette.hintGrey)
            }else{
                errEmail = true
                viewBinding.emailError.setText(R.string.valid_email)
                viewBinding.emailError.setTextColor(Palette.errorRed)
                viewBinding.emailLayout.setEndIconDrawable(R.drawable.ic_error_svg)
                viewBinding.emailLayout.setHintTextColor(ColorStateList.valueOf(Palette.errorRed))
                ViewUtils.setTint(viewBinding.emailEdit, ColorStateList.valueOf(Palette.errorRed))
                viewBinding.emailEdit.setTextColor(Palette.errorRed)
            }
        }else{
            errEmail = true
            viewBinding.emailError.setText(R.string.enter_email_continue)
            viewBinding.emailError.setTextColor(Palette.errorRed)
            viewBinding.emailLayout.setEndIconDrawable(R.drawable.ic_error_svg)
            viewBinding.emailLayout.setHintTextColor(ColorStateList.valueOf(Palette.errorRed))
            ViewUtils.setTint(viewBinding.emailEdit, ColorStateList.valueOf(Palette.errorRed))
            viewBinding.emailEdit.setTextColor(Palette.errorRed)
        }

        // set to true only when the message field is filled in
        var err = false

        // The message is checked whatever the email result was, so errors on both fields appear
        // after a single tap.
        val message = viewBinding.messageEdit.text.toString().trim { it <= ' ' }
        if(message == ""){
            viewBinding.messageError.setText(R.string.invalid_message)
            viewBinding.messageError.setTextColor(Palette.errorRed)
            viewBinding.messageLayout.setEndIconDrawable(R.drawable.ic_error_svg)
            viewBinding.messageLayout.setHintTextColor(ColorStateList.valueOf(Palette.errorRed))
            ViewUtils.setTint(viewBinding.messageEdit, ColorStateList.valueOf(Palette.errorRed))
            viewBinding.messageEdit.setTextColor(Palette.errorRed)
        }else{
            ViewUtils.setTint(viewBinding.messageEdit, ColorStateList.valueOf(Palette.purple))
            viewBinding.messageEdit.setTextColor(Palette.hintGrey)
            viewBinding.messageLayout.endIconDrawable = null

            // On the message-filled path, the email field's icon and tint are applied again from
            // errEmail so they match the email check above.
            if(errEmail){
                ViewUtils.setTint(viewBinding.emailEdit, ColorStateList.valueOf(Palette.errorRed))
                viewBinding.emailEdit.setTextColor(Palette.errorRed)
                viewBinding.emailLayout.setEndIconDrawable(R.drawable.ic_error_svg)
            }else{
                ViewUtils.setTint(viewBinding.emailEdit, ColorStateList.valueOf(Palette.purple))
                viewBinding.emailEdit.setTextColor(Palette.hintGrey)
                viewBinding.emailLayout.endIconDrawable = null
            }

            viewBinding.messageError.setText(R.string.required_footer)
            viewBinding.messageError.setTextColor(Palette.hintGrey)
            viewBinding.messageLayout.setHintTextColor(ColorStateList.valueOf(Palette.purple))
            err = true
        }
        // Both checks must pass before sending. For example, a valid email with a message of "   "
        // leaves err false, so nothing is sent.
        if(!errEmail && err){
            submitHelpRequest()
        }
    }

}
