package com.allafen.activity.abstracts

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.allafen.viewmodel.BaseViewModel

/**
 * The base of the app's newer screens. onCreate sets the view that getRootView gives, then calls
 * onInitializeToolbar, the intent hooks (handleIntent, readIntent, onInterpretIntent; again for each new
 * intent), setupViews, onSetListeners and the observer hooks (observeViewModel, onObserveViewModel,
 * setupObservers, bindObservers), in that order. A BaseViewModel's loading shows and hides the progress
 * (showProgress with onShowProgress, hideProgress), and its errors call onShowError and are shown as a
 * message. onResume and onPause are told to the screen as onScreenResumed and onScreenPaused.
 */
abstract class BaseActivity2 : AppCompatActivity() {

    /** The screen's view model, or null for a screen without one. */
    open val viewModel: ViewModel? get() = null

    open fun getRootView(): View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getRootView()?.let { setContentView(it) }
        onInitializeToolbar()
        interpretIntent(intent)
        setupViews()
        onSetListeners()
        observeViewModel()
        onObserveViewModel()
        setupObservers()
        bindObservers()
        observeBaseViewModel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        interpretIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        onScreenResumed()
    }

    override fun onPause() {
        onScreenPaused()
        super.onPause()
    }

    private fun interpretIntent(intent: Intent) {
        handleIntent(intent)
        readIntent(intent)
        onInterpretIntent(intent)
    }

    open fun onInitializeToolbar() {}

    open fun setupToolbar() {}

    open fun handleIntent(intent: Intent) {}

    open fun readIntent(intent: Intent) {}

    open fun onInterpretIntent(intent: Intent) {}

    open fun setupViews() {}

    open fun onSetListeners() {}

    open fun observeViewModel() {}

    open fun onObserveViewModel() {}

    open fun setupObservers() {}

    open fun bindObservers() {}

    open fun showProgress() {}

    open fun onShowProgress() {}

    open fun hideProgress() {}

    open fun onShowError() {}

    open fun onScreenResumed() {}

    open fun onScreenPaused() {}

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun replaceFragment(containerId: Int, fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

    private fun observeBaseViewModel() {
        val viewModel = viewModel as? BaseViewModel ?: return
        viewModel.loadingState.observe(this) { loading ->
            when (loading) {
                true -> { showProgress(); onShowProgress() }
                false -> hideProgress()
                null -> {}
            }
        }
        viewModel.errorState.observe(this) { error ->
            error ?: return@observe
            onShowError()
            error.second?.let { showMessage(it) }
        }
    }
}
