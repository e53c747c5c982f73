package com.allafen.databinding

import android.view.View
import android.widget.TextView

/** View binding of layout_comment_avatar, written by hand (no binding generator here). */
class LayoutCommentAvatarBinding private constructor(val root: TextView) {
    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutCommentAvatarBinding(view as TextView)
    }
}
