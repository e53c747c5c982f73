/*
 * Handles the notification onboarding step. Continue saves notification settings as on, and the
 * toolbar's skip item saves them as off. In both paths the activity finishes and, when an auth
 * token exists, the data store records that onboarding notifications are set for that token.
 */
package com.allafen.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.allafen.R
import com.allafen.activity.abstracts.BaseActivity2
import com.allafen.util.data.AppDataStoreHelper
import com.allafen.util.getAuthToken
import com.allafen.viewmodel.SettingsViewModel

import com.allafen.databinding.ActivityNotificationBinding
import com.allafen.viewmodel.AppViewModelFactory as SettingsViewModelFactory

class NotificationActivity : BaseActivity2() {
    companion object Factory {
        fun createIntent(context: Context): Intent {
            return Intent(context, NotificationActivity::class.java)
        }
    }

    val binding: ActivityNotificationBinding by lazy {
        ActivityNotificationBinding.inflate(LayoutInflater.from(this))
    }

    override val viewModel: SettingsViewModel by lazy {
        val application = application
        val factory = SettingsViewModelFactory(application)
        ViewModelProvider(this, factory).get(SettingsViewModel::class.java)
    }

    /**
     * Saves notifications as off, then finishes; finish only schedules the close, so the flag is
     * still written after it. With no auth token the flag is not stored.
     */
    private fun finishAndRecordSkip() {
        viewModel.updateNotificationSettings(false)
        finish()
        getAuthToken()?.let {
            AppDataStoreHelper.setOnboardNotificationsEnabled(it, true)
        }
    }

    /**
     * Same steps as skip except that notifications are saved as on; both paths store the same
     * onboarding flag as true.
     */
    private fun finishAndRecordSeen() {
        viewModel.updateNotificationSettings(true)
        finish()
        getAuthToken()?.let {
            AppDataStoreHelper.setOnboardNotificationsEnabled(it, true)
        }
    }

    // region Base Activity Overrides

    override fun getRootView(): View {
        return binding.root
    }

    override fun onInitializeToolbar() {
        super.onInitializeToolbar()
        // Menu clicks on the included toolbar are sent to onSkipMenuItemSelected, which is set up
        // after the base toolbar setup runs.
        binding.inclToolbar.toolbar.setOnMenuItemClickListener(this::onSkipMenuItemSelected)
    }

    override fun onSetListeners() {
        super.onSetListeners()
        binding.btnContinue.setOnClickListener { onContinueClicked() }
    }

    // endregion Base Activity Overrides

    // region UI Event Methods

    private fun onContinueClicked() {
        finishAndRecordSeen()
    }

    private fun onSkipMenuItemSelected(item: MenuItem): Boolean {
        // Returns true when the skip item is handled; any other item returns false so other
        // handlers can take it.
        if (item.getItemId() == R.id.menu_item_skip) {
            finishAndRecordSkip()
            return true
        } else return false
    }

    // endregion UI Event Methods
}
