/*
 * Runs a settings screen that shows the signed-in user's name and the app version, wires each row
 * and switch to a handler, and reacts to four LiveData streams from a SettingsViewModel shared at
 * activity scope. A switch click sends the switch's new checked state to the view model, and the
 * view model's notificationEnabled and preferenceEnabled streams then set the switches, so the
 * view model's state is what the screen ends up showing. Comment posting and sign-out also go
 * through the view model: commentResult opens an alert, and signedOut triggers logout. Font size
 * skips the view model and is read from and written to SettingsHelper directly. binding is
 * assigned in createBinding, and every other member reads it, so createBinding must run first.
 */
package com.allafen.fragment.home

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.activityViewModels

import com.allafen.R
import com.allafen.activity.MyStatActivity
import com.allafen.util.clearSession
import com.allafen.util.getUser
import com.allafen.util.logout
import com.allafen.util.data.SettingsHelper
import com.allafen.viewmodel.SettingsViewModel

import com.allafen.fragment.BaseFragment
import unnamed.CacheCleaner
import com.allafen.databinding.FragmentSettingsBinding
import com.allafen.util.Logger
import unnamed.NetworkUtils
import unnamed.TimeFormatter

class SettingsFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so other fragments of the same activity share this instance,
     * and its state outlives this fragment's view.
     */
    val viewModel: SettingsViewModel by activityViewModels()
    /**
     * Reading this before createBinding assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentSettingsBinding

    override fun getRootView(): View {
        return binding.root
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        // The binding is assigned before the super call, so if that call reads getRootView it
        // finds binding already set.
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        super.createBinding(inflater, container, savedInstanceState)
    }

    override fun bindViews() {
        binding.apply {
            val userResponse = getUser()
            // The lambda ends in an assignment and returns Unit, which is not null, so the "-"
            // fallback runs only when the user, its user field or its name is null.
            userResponse?.user?.name?.let {
                textUserName.text = userResponse.user.name
            } ?: kotlin.run {
                textUserName.text = "-"
            }

            containerMyStats.setOnClickListener {
                openStats(it)
            }

            // A switch toggles itself before its click listener fires, so the handlers read the
            // new checked state.
            firstSwitch.setOnClickListener {
                onFirstSwitchClicked(it)
            }
            secondSwitch.setOnClickListener {
                onSecondSwitchClicked(it)
            }

            // The stored size is shown only once here; later changes update the label in
            // setFontSize.
            var fontSize = SettingsHelper.loadFontSize()
            textFontSizeValue.text = TimeFormatter.formatFontSize(fontSize)
            increaseFontSize.setOnClickListener {
                increaseFontSize(it)
            }
            decreaseFontSize.setOnClickListener {
                decreaseFontSize(it)
            }

            containerSendEmail.setOnClickListener {
                onSendEmailClicked(it)
            }

            containerFeedback.setOnClickListener {
                onFeedbackClicked(it)
            }

            containerAppSettings.setOnClickListener {
                onAppSettingsClicked(it)
            }

            // This looks up the app's own package, and its versionName fills the version label.
            val packageInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            textAppVersion.text = packageInfo.versionName

            containerRefreshData.setOnClickListener {
                onRefreshDataClicked(it)
            }

            containerLogout.setOnClickListener {
                onLogoutClicked(it)
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and get the latest value again when a new view is created. Without clearing, a stale
        // commentResult would reopen its alert.
        viewModel.commentResult.observe(viewLifecycleOwner) {
            onAlertPairChanged(it)
        }

        viewModel.notificationEnabled.observe(viewLifecycleOwner) {
            onFirstSwitchChanged(it)
        }

        viewModel.preferenceEnabled.observe(viewLifecycleOwner) {
            onSecondSwitchChanged(it)
        }

        viewModel.signedOut.observe(viewLifecycleOwner) {
            onLogoutStateChanged(it)
        }
    }

    fun setFirstSwitchChecked(checked: Boolean) {
        binding.firstSwitch.isChecked = checked
    }

    fun setSecondSwitchChecked(checked: Boolean) {
        binding.secondSwitch.isChecked = checked
    }

    private fun openStats(view: View) {
        startActivity(MyStatActivity.newIntent(requireContext()))
    }

    private fun onFirstSwitchChanged(isChecked: Boolean?) {
        // A null value leaves the switch in its current state.
        if (isChecked == null) return
        setFirstSwitchChecked(isChecked)
    }

    private fun onFirstSwitchClicked(view: View) {
        viewModel.updateNotificationSettings(binding.firstSwitch.isChecked)
    }

    private fun onSecondSwitchChanged(isChecked: Boolean?) {
        if (isChecked == null) return
        setSecondSwitchChecked(isChecked)
    }

    private fun onSecondSwitchClicked(view: View) {
        viewModel.setPreferenceEnabled(binding.secondSwitch.isChecked)
    }

    private fun increaseFontSize(view: View) {
        setFontSize(true)
    }

    private fun decreaseFontSize(view: View) {
        setFontSize(false)
    }

    /**
     * The size is read back from storage rather than from the label, so storage is the source of
     * truth. The sequence is: adjust, show, save, then apply.
     */
    fun setFontSize(isIncrease: Boolean) {
        val currentSize = SettingsHelper.loadFontSize()
        val newSize = TimeFormatter.adjustFontSize(currentSize, isIncrease)
        val formatted = TimeFormatter.formatFontSize(newSize)
        binding.textFontSizeValue.text = formatted
        SettingsHelper.saveFontSize(newSize)
        applyFontSize(newSize)
    }

    private fun onSendEmailClicked(view: View) {
        sendFeedbackEmail()
    }

    private fun onFeedbackClicked(view: View) {
        showFeedbackDialog()
    }

    private fun onAppSettingsClicked(view: View) {
        openAppSettings()
    }

    private fun onRefreshDataClicked(view: View) {
        showRefreshDataDialog()
    }

    /**
     * Logout needs a network call, so when offline only a toast appears and no dialog opens.
     */
    private fun onLogoutClicked(view: View) {
        if (NetworkUtils.isConnected(requireContext())) {
            showLogoutDialog()
        } else {
            Toast.makeText(requireContext(), "Please Check your Internet Connection", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * An alert appears only when the flag is true and the message is not null, because showAlert
     * returns early on null.
     */
    private fun onAlertPairChanged(result: Pair<Boolean, String?>) {
        if (result.first) {
            showAlert(result.second)
        }
    }

    fun showAlert(message: String?) {
        if (message == null) return
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Alert")
        builder.setMessage(message)
        builder.setPositiveButton("Ok") { dialog, which -> onOkClicked(dialog, which) }
        // The dismiss listener fires however the alert closes (OK, back or outside tap), so
        // commentResult is cleared on each path.
        builder.setOnDismissListener { onErrorDialogDismissed(it) }
        builder.show()
    }

    private fun onErrorDialogDismissed(dialog: DialogInterface) {
        viewModel.clearCommentResult()
    }

    private fun onOkClicked(dialog: DialogInterface, which: Int) {
        // no-op
    }

    /**
     * Any non-null value, true or false, logs the user out without clearing user data.
     */
    private fun onLogoutStateChanged(isLogout: Boolean?) {
        if (isLogout == null) return
        logout(requireActivity(), false)
    }

    /**
     * The message/rfc822 type limits the chooser to apps that handle email. If no such app exists,
     * the exception is logged and the user sees nothing.
     */
    fun sendFeedbackEmail() {
        val feedbackIntent = Intent(Intent.ACTION_SEND)
        feedbackIntent.type = "message/rfc822"
        feedbackIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("admin@mail.example"))
        try {
            startActivity(feedbackIntent)
        } catch (ex: Exception) {
            Logger.logError(ex)
        }
    }

    /**
     * The package URI for this app opens its own system app-details page. If the page cannot be
     * opened, the exception is logged.
     */
    fun openAppSettings() {
        val appSettingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", requireContext().packageName, null)
        appSettingsIntent.data = uri
        try {
            startActivity(appSettingsIntent)
        } catch (ex: java.lang.Exception) {
            Logger.logError(ex)
        }
    }

    fun showFeedbackDialog() {
        // Returns silently when the fragment is detached, since the activity's window manager is
        // needed below.
        val activity = activity ?: return
        val dialog = Dialog(requireContext()).apply {
            setContentView(R.layout.dialog_app_feedback)
            val container: LinearLayout = findViewById(R.id.container_comment)
            val metrics = DisplayMetrics()
            val display = activity.windowManager?.defaultDisplay
            display?.getMetrics(metrics)
            // The comment container is sized to 95% of the screen width; for example, 1080 px
            // gives 1080 * 95 / 100 = 1026 px.
            val width = metrics.widthPixels * 95 / 100
            container.layoutParams = FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT)
            val window = window
            val lp = window!!.attributes
            // The background is dimmed heavily and the window background is made transparent, so
            // the layout draws its own frame.
            lp.dimAmount = 0.8f
            window.attributes = lp
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.CENTER)
            val editText: EditText = findViewById(R.id.et_comment)
            editText.hint = getString(R.string.write_a_comment_)
            // Inside apply, this is the Dialog itself, so each button can close the dialog it
            // belongs to.
            findViewById<View>(R.id.btn_cancel_comment).setOnClickListener { dismissDialog(this, it) }
            findViewById<View>(R.id.btn_comment_submit).setOnClickListener { submitComment(editText, this, it) }
        }
        dialog.show()
    }

    private fun dismissDialog(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun submitComment(editText: EditText, dialog: Dialog, view: View) {
        // Trimming every char up to the space character drops spaces and control characters, so a
        // blank comment gets a field error and the dialog stays open. When the comment is
        // accepted, the untrimmed text is what gets posted.
        val comment = editText.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(comment)) {
            editText.error = "Enter comment"
        } else {
            dialog.dismiss()
            viewModel.postComment(editText.text.toString())
        }
    }

    fun showLogoutDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Do you want to logout?")
        builder.setCancelable(true)
        builder.setPositiveButton("Yes") { dialog, which -> onLogoutConfirmed(dialog, which) }
        builder.setNegativeButton("No") { dialog, which -> onLogoutCancelled(dialog, which) }
        builder.create().show()
    }

    /**
     * Any exception from the sign-out call is printed, and the dialog closes either way. The
     * outcome comes back through signedOut.
     */
    private fun onLogoutConfirmed(dialog: DialogInterface, which: Int) {
        try {
            viewModel.callSignOutApi()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        dialog.cancel()
    }

    private fun onLogoutCancelled(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    fun showRefreshDataDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Refreshing Your App Data will reset your Podwell app and downloads. Do you want to continue?")
        builder.setCancelable(true)
        builder.setPositiveButton("Yes") { dialog, which -> clearAppDataAndRestart(dialog, which) }
        builder.setNegativeButton("No") { dialog, which -> cancelDialog(dialog, which) }
        builder.create().show()
    }

    /**
     * User data is cleared first, then the shell command runs. If either throws, the error is
     * printed and the cache wipe, session clear and logout below still run.
     */
    private fun clearAppDataAndRestart(dialog: DialogInterface, which: Int) {
        try {
            val manager = requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            manager.clearApplicationUserData()
            Runtime.getRuntime().exec("pm clear com.allafen")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        CacheCleaner.clear(requireContext())
        clearSession()
        logout(requireActivity(), false)
        dialog.cancel()
    }

    private fun cancelDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    companion object
}
