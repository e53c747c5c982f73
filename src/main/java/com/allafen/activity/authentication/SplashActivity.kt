/*
 * Entry screen that waits for application start-up through SplashViewModel, then opens either the
 * main screen or the intro slides and finishes. While the view model's loading flag is true, it
 * shows a modal about migrating files. A hierarchical data URI from the launching intent is kept,
 * and its second path segment becomes the search query passed to the main screen.
 */
package com.allafen.activity.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.allafen.R
import com.allafen.StoryboardApplication
import com.allafen.activity.MainActivity
import com.allafen.viewmodel.authentication.SplashViewModel
import com.allafen.databinding.ActivitySplashBinding
import unnamed.ActivityTransitions
import androidx.appcompat.app.AppCompatActivity
import unnamed.LoadingModal

class SplashActivity : AppCompatActivity() {

    private val viewBindingLazy = lazy { ActivitySplashBinding.inflate(layoutInflater) }
    val viewBinding: ActivitySplashBinding by viewBindingLazy

    private val viewModelLazy = lazy { ViewModelProvider(this).get(SplashViewModel::class.java) }
    val viewModel: SplashViewModel by viewModelLazy

    var dataUri: Uri? = null
    private var loadingDialog: LoadingModal? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)

        supportActionBar?.hide()
        intent.data?.apply {
            if (isHierarchical) {
                dataUri = intent.data
            }
        }

        // Launched again from the launcher while the task already exists: keep the existing task
        if (!isTaskRoot
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && intent.action != null
            && (intent.action == Intent.ACTION_MAIN)) {
            finish()
            return
        }

        observeViewModel()
    }

    private fun observeViewModel() {
        // Requires the application object to be StoryboardApplication. Its init state LiveData
        // drives the view model.
        viewModel.observeAppInit((application as StoryboardApplication).initStateLive)

        viewModel.loadingLiveData.observe(this, ::onMigrationStateChanged)
        viewModel.navigation.observe(this, ::onNavigationTargetChanged)
    }

    /**
     * Null leaves the dialog as it is. False dismisses it and drops the reference so a later true
     * builds a new one.
     */
    private fun onMigrationStateChanged(show: Boolean?) {
        if (show == true) {
            loadingDialog = LoadingModal
                .Builder()
                .setMessage(R.string.loading_migrating_files)
                .build()

            loadingDialog?.show(supportFragmentManager, "LoadingModal")
        } else if (show == false) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    private fun onNavigationTargetChanged(target: Pair<Boolean, Class<out Activity>?>?) {
        // Navigation happens only when the flag in first is true. The target class travels in
        // second.
        if (target?.first == true) {
            val screen = target.second
            navigateTo(screen)
        }
    }

    private fun navigateTo(screen: Class<out Activity>?) {
        if (screen == MainActivity::class.java) {
            openMainActivity()
        } else if (screen == IntroSlidesActivity::class.java) {
            openIntroSlides()
        }
        // Finishes even when the target is neither known class, in which case nothing is started.
        finish()
    }

    private fun openMainActivity() {
        var search_query: String? = null

        try {
            dataUri?.apply {
                // For a path like /search/shoes this gives "shoes". With fewer than two segments,
                // the index throws, the catch logs it, and the query stays null.
                search_query = this.pathSegments[1]
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        startActivity(
            MainActivity.newIntent(
                this, search_query
            )
        )
        ActivityTransitions.applyTransition(this)
    }

    /**
     * Unlike the main screen, no transition animation is applied here.
     */
    private fun openIntroSlides() = startActivity(IntroSlidesActivity.createIntent(this))

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, SplashActivity::class.java)
    }
}
