/*
 * Binds layout_email_notice: a FrameLayout root holding the noticePanel LinearLayout and the
 * btnSso, btnClose and btnHelp buttons; inflate creates the tree and bind looks each view up.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.allafen.R

/** View binding of layout_email_notice, written by hand (no binding generator here). */
class LayoutEmailNoticeBinding private constructor(
    val root: FrameLayout,
    val noticePanel: LinearLayout,
    val btnSso: Button,
    val btnClose: Button,
    val btnHelp: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.layout_email_notice, parent, attach))

        /**
         * The three buttons share one type, so their argument order must follow the constructor,
         * or each one ends up wired to the wrong view.
         */
        @JvmStatic
        fun bind(view: View) = LayoutEmailNoticeBinding(
            view as FrameLayout,
            view.findViewById(R.id.noticePanel),
            view.findViewById(R.id.btnSso),
            view.findViewById(R.id.btnClose),
            view.findViewById(R.id.btnHelp)
        )
    }
}
