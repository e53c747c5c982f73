/*
 * Binds layout_code_sent, a FrameLayout root around a LinearLayout container with one messageText;
 * inflate makes the views and bind collects them.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.allafen.R

/** View binding of layout_code_sent, written by hand (no binding generator here). */
class LayoutCodeSentBinding private constructor(
    val root: FrameLayout,
    val container: LinearLayout,
    val messageText: TextView
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.layout_code_sent, parent, attach))

        /**
         * messageText is searched from the root, so it may sit inside container or anywhere else
         * in the tree.
         */
        @JvmStatic
        fun bind(view: View) = LayoutCodeSentBinding(
            view as FrameLayout,
            view.findViewById(R.id.container),
            view.findViewById(R.id.messageText)
        )
    }
}
