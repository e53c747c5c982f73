package com.allafen.activity.abstracts

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.allafen.viewmodel.BaseViewModel

/**
 * The one base of the app's screens built on a view model. onCreate sets the view that one of
 * getContentView / getRootView / createRootView gives, hands the intent to handleIntent, readIntentExtras and
 * readIntentEmail, then calls initWebView, setupViews, the listener hooks and the observer hooks, in that order.
 * It shows the view model's loading through showLoading / hideLoading (and showLoadingState / hideLoadingState),
 * and its errors in a dialog or a toast (errorState only where the screen does not observe it itself).
 */
abstract class BaseActivity : AppCompatActivity() {

    /** The screen's view model, or null for a screen without one. */
    open val viewModel: BaseViewModel? get() = null

    open fun getContentView(): View? = null

    open fun getRootView(): View? = null

    open fun createRootView(): View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (getContentView() ?: getRootView() ?: createRootView())?.let { setContentView(it) }
        handleIntent(intent)
        readIntentExtras(intent)
        readIntentEmail(intent)
        initWebView()
        setupViews()
        setupListeners()
        setUpListeners()
        bindListeners()
        observeViewModel()
        setupObservers()
        observeBaseViewModel()
    }

    open fun handleIntent(intent: Intent) {}

    open fun readIntentExtras(intent: Intent) {}

    open fun readIntentEmail(intent: Intent) {}

    open fun initWebView() {}

    open fun setupViews() {}

    open fun setupListeners() {}

    open fun setUpListeners() {}

    open fun bindListeners() {}

    open fun observeViewModel() {}

    open fun setupObservers() {}

    open fun showLoading() {}

    open fun hideLoading() {}

    open fun showLoadingState() {}

    open fun hideLoadingState() {}

    private fun observeBaseViewModel() {
        val viewModel = viewModel ?: return
        viewModel.loadingState.observe(this) { loading ->
            if (loading == null) return@observe
            if (loading) {
                showLoading()
                showLoadingState()
            } else {
                hideLoading()
                hideLoadingState()
            }
        }
        // A screen that shows these errors itself has observed them already.
        if (!viewModel.errorState.hasObservers()) {
            viewModel.errorState.observe(this) { error ->
                if (error != null) showErrorDialog(error.first, error.second)
            }
        }
        viewModel.errorMessages.observe(this) { error ->
            when (error) {
                is Pair<*, *> -> showErrorDialog(error.first?.toString(), error.second?.toString())
                is String -> Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showErrorDialog(title: String?, message: String?) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
