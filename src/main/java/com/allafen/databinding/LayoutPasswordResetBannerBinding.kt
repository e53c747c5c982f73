/*
 * Gives typed access to the password reset banner: a FrameLayout root holding a backdrop and the
 * message text. inflate loads the layout and hands its root to bind.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.allafen.R

/** View binding of layout_password_reset_banner, written by hand (no binding generator here). */
class LayoutPasswordResetBannerBinding private constructor(
    val root: FrameLayout,
    val backdropView: LinearLayout,
    val message: TextView
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.layout_password_reset_banner, parent, attach))

        /**
         * Here backdropView must be a LinearLayout, unlike the plain View of the password sheets,
         * because the property is typed that way.
         */
        @JvmStatic
        fun bind(view: View) = LayoutPasswordResetBannerBinding(
            view as FrameLayout,
            view.findViewById(R.id.backdropView),
            view.findViewById(R.id.message)
        )
    }
}
