/*
 * Runs a six-box verification-code screen: the email comes from the launching intent, each box
 * holds one character, and the code read from the boxes goes to ConfirmCodeViewModel to be checked
 * against that email. Text watchers move focus forward as boxes fill, key listeners move it back
 * on delete, and focus listeners swap box backgrounds. Filling the sixth box, by typing or by
 * pasting from the clipboard, submits on its own once all six characters are present. The mutable
 * enteredCode field carries the assembled code from readCode to verifyCode, and handleIntent must
 * set email before any verify or resend call. LiveData results from the view model open the
 * set-password screen, show a code-sent message or pop up an info dialog.
 */
package com.allafen.activity.authentication

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.allafen.R
import com.allafen.activity.abstracts.BaseActivity
import com.allafen.util.view.Palette
import com.allafen.viewmodel.authentication.ConfirmCodeViewModel
import com.allafen.viewmodel.authentication.ConfirmCodeViewModel.Companion.SendCodeResultType
import com.allafen.viewmodel.authentication.ConfirmCodeViewModel.Companion.VerifyCodeResultType
import com.allafen.databinding.ActivityConfirmCodeBinding
import com.allafen.util.view.ContextTinter
import com.allafen.databinding.DialogInfoBinding
import com.allafen.util.Logger
import unnamed.StringUtils as StringHelper
import com.allafen.viewmodel.AppViewModelFactory as ViewModelFactory

/**
 * Overrides BaseActivity hooks for content view, intent handling, listener setup, view-model
 * observation and loading display; all screen state lives in the binding views plus the email and
 * enteredCode fields.
 */
class ConfirmCodeActivity : BaseActivity() {

    /**
     * Inflated lazily on first access, so getContentView and every listener share this one binding
     * instance.
     */
    private val viewBinding: ActivityConfirmCodeBinding by lazy {
        ActivityConfirmCodeBinding.inflate(layoutInflater)
    }

    /**
     * A ViewModelProvider keyed to this activity returns the same ConfirmCodeViewModel across
     * configuration changes; the app factory builds it from the application.
     */
    override val viewModel: ConfirmCodeViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(application)
        ).get(ConfirmCodeViewModel::class.java)
    }

    /**
     * Set only in handleIntent; reading it before then, as resendCode and verifyCode do, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var email: String
    var clipboardManager: ClipboardManager? = null

    /**
     * Last code assembled by readCode. The sixth box's watcher and submitCode write it, and
     * verifyCode reads it; it starts as an empty string.
     */
    var enteredCode = ""

    override fun getContentView() = viewBinding.root

    @SuppressLint("SetTextI18n")
    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // A missing extra, including a null email passed to createIntent, logs, finishes the
        // activity and returns early, so email stays unset.
        val email = intent.getStringExtra(EXTRA_EMAIL) ?: kotlin.run {
            Logger.log("no email provided")
            finish()
            return
        }
        this.email = email
        // The email is shown on the error banner's button that leads to the change-email screen.
        viewBinding.errorBanner.emailButton.text = this.email
    }

    override fun setupListeners() {
        super.setupListeners()

        findViewById<MaterialToolbar>(R.id.app_bar).setNavigationOnClickListener { onNavigationClick(it) }

        viewBinding.submitButton.setOnClickListener { onSubmitClick(it) }
        viewBinding.supportButton.setOnClickListener { onSupportClick(it) }
        // The first box's addListener hook leads to fillCodeFromClipboard.
        viewBinding.pinEditBox1.addListener { onPasteRequested() }


        // First set of watchers: every box passes its new text to updatePinState, so typing in any
        // box clears the red error styling. They are registered before the focus-advance watchers
        // below, and TextWatchers fire in registration order, so styling resets before focus moves
        // on.
        viewBinding.pinEditBox1.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                onPinTextChanged(s.toString())
            }
        })
        viewBinding.pinEditBox2.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                onPinTextChanged(s.toString())
            }
        })
        viewBinding.pinEditBox3.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                onPinTextChanged(s.toString())
            }
        })
        viewBinding.pinEditBox4.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                onPinTextChanged(s.toString())
            }
        })
        viewBinding.pinEditBox5.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                onPinTextChanged(s.toString())
            }
        })
        viewBinding.pinEditBox6.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                onPinTextChanged(s.toString())
                // The code is re-read on every change to box 6. Example: boxes holding 1,2,3,4,5,6
                // give "123456", length 6, so the keyboard is hidden and submitCode runs. With box
                // 3 empty the result is "12456", length 5, and nothing is sent; clearing box 6
                // likewise never submits.
                enteredCode = readCode()

                if (enteredCode.length == 6) {
                    ContextTinter.hideKeyboard(this@ConfirmCodeActivity)
                    submitCode()
                }

            }
        })
        // All six focus listeners pass to updateFocusBackground, which picks the box background
        // from focus and content.
        viewBinding.pinEditBox1.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChangedPin1(
                v,
                hasFocus
            )
        }
        viewBinding.pinEditBox2.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChangedPin2(
                v,
                hasFocus
            )
        }
        viewBinding.pinEditBox3.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChangedPin3(
                v,
                hasFocus
            )
        }
        viewBinding.pinEditBox4.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChangedPin4(
                v,
                hasFocus
            )
        }
        viewBinding.pinEditBox5.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChangedPin5(
                v,
                hasFocus
            )
        }
        viewBinding.pinEditBox6.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChangedPin6(
                v,
                hasFocus
            )
        }
        // Deletes in box 1 clear box 1 itself. Boxes 2 to 5 ignore key-up deletes and step back to
        // the previous box. Box 6 steps back without consuming the event.
        viewBinding.pinEditBox1.setOnKeyListener { v, keyCode, event -> onPin1Key(v, keyCode, event) }
        viewBinding.pinEditBox2.setOnKeyListener { v, keyCode, event -> onPin2Key(v, keyCode, event) }

        viewBinding.pinEditBox3.setOnKeyListener { v, keyCode, event -> onPin3Key(v, keyCode, event) }
        viewBinding.pinEditBox4.setOnKeyListener { v, keyCode, event -> onPin4Key(v, keyCode, event) }
        viewBinding.pinEditBox5.setOnKeyListener { v, keyCode, event -> onPin5Key(v, keyCode, event) }
        viewBinding.pinEditBox6.setOnKeyListener { v, keyCode, event -> onPin6Key(v, keyCode, event) }
        // Second set of watchers: once a box holds exactly one character it hands focus to the
        // next box. Zero characters, as after a clear, leave focus where it is.
        viewBinding.pinEditBox1.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                clipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            }


            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (viewBinding.pinEditBox1.length() == 1) {
                    viewBinding.pinEditBox2.requestFocus()
                }
            }
        })
        viewBinding.pinEditBox2.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {

                if (viewBinding.pinEditBox2.length() == 1) {
                    viewBinding.pinEditBox3.requestFocus()
                }
            }
        })
        viewBinding.pinEditBox3.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (viewBinding.pinEditBox3.length() == 1) {
                    viewBinding.pinEditBox4.requestFocus()
                }
            }
        })
        viewBinding.pinEditBox4.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (viewBinding.pinEditBox4.length() == 1) {
                    viewBinding.pinEditBox5.requestFocus()
                }
            }
        })
        viewBinding.pinEditBox5.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (viewBinding.pinEditBox5.length() == 1) {
                    viewBinding.pinEditBox6.requestFocus()
                }

            }
        })
        viewBinding.pinEditBox6.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {

            }
        })

        // Any edit to the hint field hides the hint label and puts the field, its footer and its
        // hint back into their normal colors.
        viewBinding.hintEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                viewBinding.hintLabel.visibility = View.GONE
                viewBinding.hintEditText.setTextColor(Palette.black)
                val colorStateList = ColorStateList.valueOf(Palette.purple)
                ViewCompat.setBackgroundTintList(viewBinding.hintEditText, colorStateList)
                viewBinding.pinFooterText.setText(R.string.required_footer)
                viewBinding.pinFooterText.setTextColor(Palette.hintGrey)
                viewBinding.hintInput.setHintTextColor(ColorStateList.valueOf(Palette.purple))
            }


        })

        // Dismiss and retry both just hide the banner; the email button opens the email-entry
        // screen; resend asks the view model to send a new code to the same email.
        viewBinding.errorBanner.dismissButton.setOnClickListener { onErrorDismissClick(it) }
        viewBinding.errorBanner.emailButton.setOnClickListener { onChangeEmailClick(it) }
        viewBinding.errorBanner.resendButton.setOnClickListener { onResendCodeClick(it) }
        viewBinding.errorBanner.retryButton.setOnClickListener { onErrorRetryClick(it) }
    }


    /**
     * No key-action filter here, so a delete's key-down and key-up both reach
     * handleBackspaceFocusPrev.
     */
    private fun onPin6Key(view: View, keyCode: Int, event: KeyEvent): Boolean {
        Logger.log("onKey: $event")
        return handleBackspaceFocusPrev(
            text = view as EditText,
            prevView = viewBinding.pinEditBox5,
            keyCode = keyCode
        )
    }

    private fun onPin5Key(view: View, keyCode: Int, event: KeyEvent): Boolean {
        Logger.log("onKey: $event")
        // Only the key-down of a delete goes on. Returning false for the key-up leaves it to the
        // EditText, so one press steps back only once.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action != KeyEvent.ACTION_DOWN) return false
        return handleBackspaceAndAdvance(
            text = view as EditText,
            prevView = viewBinding.pinEditBox4,
            nextView = viewBinding.pinEditBox6,
            keyCode = keyCode
        )
    }

    private fun onPin4Key(
        view: View,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        Logger.log("onKey: $event")
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action != KeyEvent.ACTION_DOWN) return false
        return handleBackspaceAndAdvance(
            text = view as EditText,
            prevView = viewBinding.pinEditBox3,
            nextView = viewBinding.pinEditBox5,
            keyCode = keyCode
        )
    }

    private fun onPin3Key(
        view: View,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        Logger.log("onKey: $event")
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action != KeyEvent.ACTION_DOWN) return false
        return handleBackspaceAndAdvance(
            text = view as EditText,
            prevView = viewBinding.pinEditBox2,
            nextView = viewBinding.pinEditBox4,
            keyCode = keyCode
        )
    }

    private fun onPin2Key(
        view: View,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        Logger.log("onKey: $event")
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action != KeyEvent.ACTION_DOWN) return false
        return handleBackspaceAndAdvance(
            text = view as EditText,
            prevView = viewBinding.pinEditBox1,
            nextView = viewBinding.pinEditBox3,
            keyCode = keyCode
        )
    }

    private fun onPin1Key(
        view: View,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        Logger.log("onKey: $event")
        // Box 1 has no previous box, so a delete is routed to handleDigitKey, which clears box 1
        // itself.
        return handleDigitKey(
            text = view as EditText,
            nextView = viewBinding.pinEditBox2,
            keyCode = keyCode
        )
    }


    private fun onErrorDismissClick(view: View) {
        hideErrorBanner()
    }

    private fun onChangeEmailClick(view: View) {
        openEmailEntry()
    }

    private fun onResendCodeClick(view: View) {
        resendCode()
    }

    private fun onErrorRetryClick(view: View) {
        hideErrorBanner()
    }

    /**
     * The support button only reveals the error banner, which holds the resend, change-email,
     * retry and dismiss actions.
     */
    private fun onSupportClick(view: View?) {
        showErrorBanner()
    }

    private fun onPasteRequested() {
        fillCodeFromClipboard()
    }

    private fun onFocusChangedPin1(view: View, hasFocus: Boolean) {
        updateFocusBackground(view as EditText, hasFocus)
    }

    private fun onFocusChangedPin2(view: View, hasFocus: Boolean) {
        updateFocusBackground(view as EditText, hasFocus)
    }

    private fun onFocusChangedPin3(view: View, hasFocus: Boolean) {
        updateFocusBackground(view as EditText, hasFocus)
    }

    private fun onFocusChangedPin4(view: View, hasFocus: Boolean) {
        updateFocusBackground(view as EditText, hasFocus)
    }

    private fun onFocusChangedPin5(view: View, hasFocus: Boolean) {
        updateFocusBackground(view as EditText, hasFocus)
    }

    private fun onFocusChangedPin6(view: View, hasFocus: Boolean) {
        updateFocusBackground(view as EditText, hasFocus)
    }

    private fun onPinTextChanged(s: String) {
        updatePinState(s)
    }

    private fun onSubmitClick(view: View?) {
        submitCode()
    }

    private fun onNavigationClick(view: View?) {
        onBackPressed()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // resetState runs before the observers attach. LiveData hands its current value to each
        // new observer, so the first values these observers see are the ones left after
        // resetState.
        viewModel.resetState()
        viewModel.verifyCodeResult.observe(this) { onVerifyCodeResult(it) }
        viewModel.sendCodeResult.observe(this) { onSendCodeResult(it) }
        viewModel.errorState.observe(this) { onDialogRequested(it) }
    }

    /**
     * Null values are ignored. The pair's first element becomes the dialog title and the second
     * its body.
     */
    private fun onDialogRequested(infoPair: Pair<String, String>?) {
        if (infoPair == null) {
            return
        }
        showInfoDialog(
            infoPair.first,
            infoPair.second
        )
    }

    private fun onSendCodeResult(result: SendCodeResultType?) {
        // Only SUCCESS shows the code-sent message; every other result is ignored here.
        if (result == null) return
        if (result == SendCodeResultType.SUCCESS) {
            showCodeSent(result.msg)
        }
    }

    private fun onVerifyCodeResult(result: VerifyCodeResultType?) {
        if (result == null) return
        if (result == VerifyCodeResultType.SUCCESS) {
            // A null title or message is passed on as an empty string.
            openSetPassword(result.title ?: "", result.msg ?: "")
        }
    }

    /**
     * Swaps the submit button and the banner's resend and retry buttons for progress bars;
     * hideLoading reverses exactly these five views.
     */
    override fun showLoading() {
        viewBinding.progressBar.visibility = View.VISIBLE
        viewBinding.submitButton.visibility = View.GONE
        viewBinding.errorBanner.progressBar.visibility = View.VISIBLE
        viewBinding.errorBanner.resendButton.visibility = View.GONE
        viewBinding.errorBanner.retryButton.visibility = View.GONE
    }


    /**
     * setText("") fires box 1's watchers with empty text: updatePinState skips blank text, and the
     * advance watcher sees length 0, so focus stays on box 1.
     */
    private fun clearAndFocus(view: EditText) {
        view.apply { setText("");requestFocus() }
    }

    /**
     * Same steps as clearPreviousBox: it clears the previous box, re-enables it and focuses it.
     * showNormalPinState then resets all six backgrounds to purple and hides the error view.
     */
    private fun clearPreviousBoxDelayed(prevView: EditText) {
        val prevText = prevView
        prevText.apply {
            setText("")
            isEnabled = true
            requestFocus()
            showNormalPinState()
        }
    }

    override fun hideLoading() {
        viewBinding.progressBar.visibility = View.GONE
        viewBinding.submitButton.visibility = View.VISIBLE
        viewBinding.errorBanner.progressBar.visibility = View.GONE
        viewBinding.errorBanner.resendButton.visibility = View.VISIBLE
        viewBinding.errorBanner.retryButton.visibility = View.VISIBLE
    }

    @SuppressLint("NonConstantResourceId")
    private fun updateFocusBackground(text: EditText, hasFocus: Boolean) {
        if (hasFocus) {
            viewBinding.pinLabel.visibility = View.VISIBLE
            val purplePinBox1: Int = R.drawable.pin_editbox_purple
            text.background = ResourcesCompat.getDrawable(resources, purplePinBox1, null)
        } else if (text.text.toString().isEmpty()) {
            val normalBox1Normal = R.drawable.pin_editbox
            text.background = ResourcesCompat.getDrawable(resources, normalBox1Normal, null)
        }
    }

    /**
     * Acts only when box 6 is already empty. While it holds a character the method returns false
     * and the EditText deletes the character itself, so the first delete empties box 6 and the
     * next one moves back. The posted clear runs on the main looper about 10 ms later, after the
     * current key dispatch returns.
     */
    private fun handleBackspaceFocusPrev(text: EditText, prevView: EditText, keyCode: Int): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && text.text.isEmpty()) {
            Handler(Looper.getMainLooper()).postDelayed({ clearPreviousBox(prevView) }, 10)
            text.setText("")
        }
        return false
    }

    /**
     * Example: box 3 is empty and a delete key-down arrives, so the event is consumed and about 10
     * ms later box 2 is cleared and focused. The second branch runs for any key, delete included,
     * when the box holds one character, and moves focus to the next box.
     */
    private fun handleBackspaceAndAdvance(
        text: EditText,
        prevView: EditText,
        nextView: EditText,
        keyCode: Int
    ): Boolean {
        when {
            keyCode == KeyEvent.KEYCODE_DEL && text.text.isEmpty() -> {
                text.setText("")
                Handler(Looper.getMainLooper()).postDelayed({ clearPreviousBoxDelayed(prevView) }, 10)
                return true
            }
            text.text.length == 1 -> nextView.requestFocus()
        }
        return false
    }

    /**
     * Every delete event on box 1 is consumed, and box 1 is cleared and refocused after about 10
     * ms. Other keys move focus to box 2 once box 1 holds one character.
     */
    private fun handleDigitKey(text: EditText, nextView: EditText, keyCode: Int): Boolean {
        when {
            keyCode == KeyEvent.KEYCODE_DEL -> {
                Handler(Looper.getMainLooper()).postDelayed({ clearAndFocus(text) }, 10)
                return true
            }
            text.text.length == 1 -> nextView.requestFocus()
        }
        return false
    }

    /**
     * Clearing the previous box fires its watchers with empty text, so no focus advance or
     * auto-submit follows. Focus and normal styling then go back to that box.
     */
    private fun clearPreviousBox(prevView: EditText) {
        val prevText = prevView
        prevText.apply {
            setText("")
            isEnabled = true
            requestFocus()
            showNormalPinState()
        }
    }

    private fun showErrorBanner() {
        viewBinding.errorBanner.container.visibility = View.VISIBLE
    }

    private fun hideErrorBanner() {
        viewBinding.errorBanner.container.visibility = View.GONE
    }

    private fun resendCode() {
        // Depends on email having been set by handleIntent.
        viewModel.sendResendCode(email)
    }

    private fun openEmailEntry() {
        // The email-entry screen is started on top of this one; this activity is not finished.
        val intent = LoginSignupEmailActivity.createIntent(this)
        startActivity(intent)
    }

    private fun openSetPassword(confirmSuccess: String, instruction: String) {
        val intent =
            SetPasswordActivity.createIntent(this, confirmSuccess, instruction)
        startActivity(intent)
    }

    /**
     * Example: box 4 empty makes isCodeEmpty true, so the footer shows R.string.check_pin, all
     * boxes turn red and nothing is sent. With all six filled, the styling resets and the code is
     * verified.
     */
    private fun submitCode() {

        if (isCodeEmpty()) {
            viewBinding.pinFooterText.setText(R.string.check_pin)
            showErrorPinState()
            return
        }

        showNormalPinState()


        // verifyCode reads the enteredCode field rather than the boxes, so the field must be
        // refreshed first.
        enteredCode = readCode()
        verifyCode()
    }

    private fun verifyCode() {
        val code = enteredCode
        viewModel.sendVerifyCode(email, code)
    }

    /**
     * Each call builds a new untitled Dialog from the info layout; both of its buttons only
     * dismiss it.
     */
    private fun showInfoDialog(title: String, body: String) {
        val dialog = Dialog(this, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = DialogInfoBinding.inflate(layoutInflater, null, false)
        dialog.setContentView(binding.root)

        binding.messageText.text = body
        binding.titleText.text = title
        binding.cancelButton.setOnClickListener { dismissOnCancel(dialog, it) }
        binding.confirmButton.setOnClickListener { dismissOnConfirm(dialog, it) }
        dialog.setOnDismissListener { onDialogDismissed(it) }
        dialog.show()
    }

    private fun onDialogDismissed(di: DialogInterface) {
    }

    private fun dismissOnCancel(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun dismissOnConfirm(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun showCodeSent(msg: String?) {
        viewBinding.errorBanner.container.visibility = View.GONE
        // A null message falls back to R.string.sent_code. The submit and support buttons fade out
        // while the code-sent layout fades in.
        msg?.let { viewBinding.codeSentLayout.messageText.text = it } ?: kotlin.run {
            viewBinding.codeSentLayout.messageText.setText(R.string.sent_code)
        }
        ContextTinter.fadeIn(viewBinding.codeSentLayout.container)
        ContextTinter.fadeOut(viewBinding.submitButton)
        ContextTinter.fadeOut(viewBinding.supportButton)
    }

    private fun showNormalPinState() {
        // The footer text goes back to R.string.required_footer here, while showErrorPinState
        // leaves the footer text to its caller.
        val normalEditBox =
            ResourcesCompat.getDrawable(resources, R.drawable.pin_editbox_purple, null)
        viewBinding.pinFooterText.setText(R.string.required_footer)
        viewBinding.pinEditBox1.background = normalEditBox
        viewBinding.pinEditBox2.background = normalEditBox
        viewBinding.pinEditBox3.background = normalEditBox
        viewBinding.pinEditBox4.background = normalEditBox
        viewBinding.pinEditBox5.background = normalEditBox
        viewBinding.pinEditBox6.background = normalEditBox
        viewBinding.pinErrorView.visibility = View.GONE
        viewBinding.pinFooterText.setTextColor(Palette.hintGrey)
        viewBinding.pinLabel.setTextColor(Palette.purple)
    }

    private fun showErrorPinState() {
        val errorPinEditBox =
            ResourcesCompat.getDrawable(resources, R.drawable.pin_editbox_red, null)
        // Only colors, the error view and backgrounds change here; submitCode sets the footer text
        // before calling this.
        viewBinding.pinErrorView.visibility = View.VISIBLE
        viewBinding.pinFooterText.setTextColor(Palette.errorRed)
        viewBinding.pinLabel.setTextColor(Palette.errorRed)
        viewBinding.pinEditBox1.background = errorPinEditBox
        viewBinding.pinEditBox2.background = errorPinEditBox
        viewBinding.pinEditBox3.background = errorPinEditBox
        viewBinding.pinEditBox4.background = errorPinEditBox
        viewBinding.pinEditBox5.background = errorPinEditBox
        viewBinding.pinEditBox6.background = errorPinEditBox
    }

    // True as soon as any of the six pin boxes is empty after trimming.
    private fun isCodeEmpty(): Boolean {
        // trim { it <= ' ' } strips leading and trailing spaces and control characters, so a box
        // holding only " " counts as empty.
        return StringHelper.isEmpty(viewBinding.pinEditBox1.text.toString().trim { it <= ' ' }) ||
            StringHelper.isEmpty(viewBinding.pinEditBox2.text.toString().trim { it <= ' ' }) ||
            StringHelper.isEmpty(viewBinding.pinEditBox3.text.toString().trim { it <= ' ' }) ||
            StringHelper.isEmpty(viewBinding.pinEditBox4.text.toString().trim { it <= ' ' }) ||
            StringHelper.isEmpty(viewBinding.pinEditBox5.text.toString().trim { it <= ' ' }) ||
            StringHelper.isEmpty(viewBinding.pinEditBox6.text.toString().trim { it <= ' ' })
    }

    private fun updatePinState(s: String) {
        // Blank text, as after a box is cleared, leaves the styling alone. Example: typing "5"
        // into box 4 after a failed submit finds the error view visible, so all six boxes go back
        // to purple and the error view is hidden. With no error showing, only box 1's background
        // is set, whichever box changed.
        if (s.isNotBlank()) {
            val normalFocusEditBox =
                ResourcesCompat.getDrawable(resources, R.drawable.pin_editbox_purple, null)
            if (viewBinding.pinErrorView.visibility == View.VISIBLE) {
                viewBinding.pinEditBox1.background = normalFocusEditBox
                viewBinding.pinEditBox2.background = normalFocusEditBox
                viewBinding.pinEditBox3.background = normalFocusEditBox
                viewBinding.pinEditBox4.background = normalFocusEditBox
                viewBinding.pinEditBox5.background = normalFocusEditBox
                viewBinding.pinEditBox6.background = normalFocusEditBox
            } else {
                viewBinding.pinEditBox1.background = normalFocusEditBox
            }
            viewBinding.pinErrorView.visibility = View.GONE
            viewBinding.pinLabel.setTextColor(Palette.purple)
            viewBinding.pinFooterText.setTextColor(Palette.hintGrey)
            viewBinding.pinFooterText.setText(R.string.required_footer)
        }

    }

    private fun readCode(): String {
        // Joins the trimmed contents of the boxes in order. Empty boxes add nothing, so the length
        // falls below 6 rather than holding a gap: 1, empty, 3, 4, 5, 6 gives "13456".
        val code: StringBuilder = StringBuilder().append(
            viewBinding.pinEditBox1.text.toString()
                .trim { it <= ' ' })
            .append(
                viewBinding.pinEditBox2.text
                    .toString()
                    .trim { it <= ' ' })
            .append(
                viewBinding.pinEditBox3.text
                    .toString()
                    .trim { it <= ' ' })
            .append(
                viewBinding.pinEditBox4.text
                    .toString()
                    .trim { it <= ' ' })
            .append(
                viewBinding.pinEditBox5.text
                    .toString()
                    .trim { it <= ' ' })
            .append(
                viewBinding.pinEditBox6.text
                    .toString()
                    .trim { it <= ' ' })
        return code.toString()
    }

    // Spreads the first six characters of the clipboard text over the pin boxes.
    private fun fillCodeFromClipboard(){
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // No clip, or a first item without text, yields an empty string, which fails the length
        // check below.
        val code : String =    clipboard.primaryClip?.getItemAt(0)?.text?.toString()?:""

        // Needs at least six characters, so "12345" is ignored, and for "1234567" the index checks
        // skip the seventh. Each setText fires that box's watchers: boxes 1 to 5 pass focus on,
        // and box 6's watcher auto-submits when readCode gives six characters. Example: "12 456"
        // puts a space in box 3, so readCode gives "12456" and nothing is submitted.
        if (code.length > 5){
            code.forEachIndexed { index, char ->
                if (index == 0){
                    viewBinding.pinEditBox1.setText(char.toString())
                }
                if (index == 1){
                    viewBinding.pinEditBox2.setText(char.toString())
                }
                if (index == 2){
                    viewBinding.pinEditBox3.setText(char.toString())
                }
                if (index == 3){
                    viewBinding.pinEditBox4.setText(char.toString())
                }
                if (index == 4){
                    viewBinding.pinEditBox5.setText(char.toString())
                }
                if (index == 5){
                    viewBinding.pinEditBox6.setText(char.toString())
                }

            }

            Logger.log("code pasted")
        }
    }

    companion object {

        /**
         * Intent extra key shared by createIntent and handleIntent.
         */
        private const val EXTRA_EMAIL = "EXTRA_EMAIL"

        /**
         * The email may be null; handleIntent then finishes the new activity.
         */
        fun createIntent(context: Context, email: String?): Intent {
            val intent = Intent(context, ConfirmCodeActivity::class.java)
            intent.putExtra(EXTRA_EMAIL, email)
            return intent
        }
    }


}
