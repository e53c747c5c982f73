/*
 * Hosts a web sign-in flow in a WebView and hands the resulting user id to SsoLoginViewModel.
 * onCreate wipes web storage and cookies, and the base-class hooks configure the WebView, read the
 * launch intent and subscribe to the view model. handleIntent picks a user agent and one of two
 * start URLs, then loadLoginUrl installs a WebViewClient that inspects every navigation. A
 * redirect carrying "user_id=" on the start URL's scheme and host has its first query value passed
 * to callLoginAPI. A true value from loadingLiveData then opens MainActivity, and an error pair
 * shows an alert whose OK button closes this screen.
 */
package com.allafen.activity.web

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.allafen.activity.MainActivity
import com.allafen.activity.abstracts.BaseActivity
import com.allafen.network.ServerAddress
import com.allafen.viewmodel.authentication.SsoLoginViewModel
import unnamed.ActivityTransitions as ActivityTransitionHelper
import com.allafen.util.Logger
import com.allafen.databinding.SsoLoginWebViewBinding
import android.webkit.WebSettings
import com.allafen.viewmodel.AppViewModelFactory as ViewModelFactory

@Suppress("DEPRECATION")
class SsoLoginWebViewActivity : BaseActivity() {

    /**
     * Inflated on first access; getContentView hands its root to the base class, so every later
     * binding access reaches the same views.
     */
    private val binding: SsoLoginWebViewBinding by lazy {
        SsoLoginWebViewBinding.inflate(LayoutInflater.from(this))
    }
    /**
     * Built through the factory with the application and scoped to this activity by
     * ViewModelProvider, so it outlives configuration changes.
     */
    override val viewModel by lazy {
        val factory = ViewModelFactory(application)
        ViewModelProvider(this, factory).get(SsoLoginViewModel::class.java)
    }

    companion object {
        private const val EXTRA_EMAIL = "EXTRA_EMAIL"
        private const val EXTRA_REGISTER_AS_ADMIN = "EXTRA_REGISTER_AS_ADMIN"

        /**
         * The email may be null; handleIntent only uses it to choose the user agent.
         */
        fun createEmailIntent(context: Context, emailAddress: String?): Intent {
            val intent = Intent(context, SsoLoginWebViewActivity::class.java)
            intent.putExtra(EXTRA_EMAIL, emailAddress)
            return intent
        }

        /**
         * The flag makes handleIntent open the sign-up URL instead of the sign-in URL.
         */
        fun createRegisterIntent(context: Context): Intent {
            val intent = Intent(context, SsoLoginWebViewActivity::class.java)
            intent.putExtra(EXTRA_REGISTER_AS_ADMIN, true)
            return intent
        }
    }

    override fun getContentView(): View {
        return binding.root
    }

    override fun setupListeners() {
        super.setupListeners()

        // Going through onBackPressed means the toolbar arrow first steps back through WebView
        // history before leaving.
        binding.appBar.toolbar.setNavigationOnClickListener(::onNavigationClick)
    }

    override fun initWebView() {
        super.initWebView()

        // Dropping cached pages and history means nothing from an earlier session is shown, and
        // canGoBack starts out false.
        binding.webView.clearCache(true)
        binding.webView.clearHistory()
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)

        // Start from the platform default agent, so a null, empty or non-matching email replaces
        // whatever agent the WebView had.
        var userAgent = WebSettings.getDefaultUserAgent(this)
        val emailAddress = intent.getStringExtra(EXTRA_EMAIL)
        // These accounts keep the WebView's own user agent
        if (emailAddress != null
            && !emailAddress.equals("", ignoreCase = true)
            && emailAddress.contains("@cisco")
        ) {
            userAgent = binding.webView.settings.userAgentString
        }
        binding.webView.settings.userAgentString = userAgent

        // A missing extra reads as false, which selects the sign-in URL.
        val isRegistrationRequest =
            intent.getBooleanExtra(EXTRA_REGISTER_AS_ADMIN, false)
        val loginUrl = if (isRegistrationRequest) {
            ServerAddress.resolve("https://podcast-service.example/users/sign_up?id=free_plan")
        } else {
            ServerAddress.resolve("https://podcast-service.example/omniauth/auth0?is_mobile_request=true")
        }
        loadLoginUrl(url = loginUrl)
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Only a true value leads anywhere; see onLoginResult.
        viewModel.loadingLiveData.observe(this, ::onLoginResult)
        viewModel.baseErrorState.observe(this, ::showAlert)
    }

    override fun showLoading() {
        super.showLoading()
        binding.progress.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        super.hideLoading()
        binding.progress.visibility = View.GONE
    }

    /**
     * Walks back through pages visited inside the WebView, and only leaves the activity when no
     * history is left.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clears storage and cookies so sign-in never reuses a prior session; cookie removal runs
        // asynchronously and reports through logCookieResult.
        WebStorage.getInstance().deleteAllData()
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeAllCookies(::logCookieResult)
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    private fun onLoginResult(loadingVisible: Boolean?) {
        // Null and false are treated alike, so only an explicit true navigates.
        val isLoginCompleted = loadingVisible == true
        if (isLoginCompleted) {
            navigateToMain()
        }
    }

    private fun showAlert(messagesPair: Pair<String?, String?>?) {
        // A null pair means no error and shows nothing; a null title or message is passed through
        // to the dialog as is.
        val titleMessage = messagesPair ?: return

        val title = titleMessage.first
        val message = titleMessage.second

        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK", ::onAlertOkClicked)
            .show()
    }

    /**
     * Any press of the OK button closes the activity, whatever the button index.
     */
    private fun onAlertOkClicked(dialog: DialogInterface, which: Int) {
        finish()
    }

    private fun navigateToMain() {
        // The transition is applied right after startActivity so it affects this launch.
        val mainIntent = MainActivity.newIntent(this)
        startActivity(mainIntent)
        ActivityTransitionHelper.applyTransition(this)
    }

    private fun loadLoginUrl(url: String) {
        // Parsed once and captured by the client below as the reference scheme and host for
        // redirect checks.
        val loginUri = Uri.parse(url)
        binding.webView.webViewClient = object : WebViewClient() {
            // The progress bar follows page loads: shown on start and hidden on finish.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                showLoading()
            }

            override fun onPageFinished(view: WebView, url: String) {
                hideLoading()
            }

            // Every URL is loaded into this same WebView and true is returned, so navigation never
            // leaves the app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)

                val isGoodUrl = url.contains("user_id=")
                if (isGoodUrl) {
                    // The user id is the first query parameter of the redirect URL
                    val uri = Uri.parse(url)
                    val parameters = uri.queryParameterNames.iterator()
                    if (isLoginServiceUri(uri, loginUri) && parameters.hasNext()) {
                        val parameterName = parameters.next()
                        val userId = uri.getQueryParameter(parameterName)

                        viewModel.callLoginAPI(userId!!)
                    }
                }

                return true
            }
        }

        // Settings are applied before loadUrl so the first page already renders with them.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.useWideViewPort = true
        binding.webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        binding.webView.isScrollbarFadingEnabled = false
        binding.webView.settings.builtInZoomControls = true
        binding.webView.loadUrl(url)
    }

    private fun isLoginServiceUri(uri: Uri, loginUri: Uri): Boolean {
        val host = uri.host ?: return false
        return uri.scheme.equals(loginUri.scheme, ignoreCase = true)
            && host.equals(loginUri.host, ignoreCase = true)
    }

    /**
     * Receives whether cookie removal succeeded; it is only logged.
     */
    private fun logCookieResult(value: Boolean?) {
        Logger.log("onReceiveValue $value")
    }
}
