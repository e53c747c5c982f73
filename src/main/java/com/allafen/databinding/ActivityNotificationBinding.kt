/*
 * Inflates or wraps the notification layout. It exposes a continue button and the app bar, which
 * LayoutAppBarBinding binds on the inclToolbar view.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.allafen.R

/** View binding of activity_notification, written by hand (no binding generator here). */
class ActivityNotificationBinding private constructor(
    val root: LinearLayout,
    val inclToolbar: LayoutAppBarBinding,
    val btnContinue: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_notification, parent, attach))

        /**
         * The root must be a LinearLayout or the cast throws. The app bar binding is built before
         * the button lookup.
         */
        @JvmStatic
        fun bind(view: View) = ActivityNotificationBinding(
            view as LinearLayout,
            LayoutAppBarBinding.bind(view.findViewById(R.id.inclToolbar)),
            view.findViewById(R.id.btnContinue)
        )
    }
}
