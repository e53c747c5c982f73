/*
 * Gives typed access to the SSO sign-in screen: an app bar include, a progress bar and the
 * WebView. inflate loads the layout and passes its root to bind.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.allafen.R

/** View binding of sso_login_web_view, written by hand (no binding generator here). */
class SsoLoginWebViewBinding private constructor(
    val root: LinearLayout,
    val appBar: LayoutAppBarBinding,
    val progress: ProgressBar,
    val webView: WebView
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.sso_login_web_view, parent, attach))

        /**
         * The root is cast to LinearLayout, and the view with id appBar is handed on to
         * LayoutAppBarBinding.bind to build the nested binding.
         */
        @JvmStatic
        fun bind(view: View) = SsoLoginWebViewBinding(
            view as LinearLayout,
            LayoutAppBarBinding.bind(view.findViewById(R.id.appBar)),
            view.findViewById(R.id.progress),
            view.findViewById(R.id.webView)
        )
    }
}
