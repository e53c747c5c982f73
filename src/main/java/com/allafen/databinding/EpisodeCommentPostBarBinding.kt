/*
 * Binds episode_comment_post_bar: bind casts the root, wraps the avatar include through
 * LayoutCommentAvatarBinding, and finds the txeMessage text field and the send and cancel buttons.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.allafen.R
import com.teamwork.autocomplete.view.MultiAutoCompleteEditText

/** View binding of episode_comment_post_bar, written by hand (no binding generator here). */
class EpisodeCommentPostBarBinding private constructor(
    val root: LinearLayout,
    val avatar: LayoutCommentAvatarBinding,
    val txeMessage: MultiAutoCompleteEditText,
    val btnSend: Button,
    val btnCancel: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.episode_comment_post_bar, parent, attach))

        /**
         * LayoutCommentAvatarBinding.bind casts the view under the avatar id to TextView, so that
         * include's root must be a TextView; a different root type throws during this bind.
         */
        @JvmStatic
        fun bind(view: View) = EpisodeCommentPostBarBinding(
            view as LinearLayout,
            LayoutCommentAvatarBinding.bind(view.findViewById(R.id.avatar)),
            view.findViewById(R.id.txeMessage),
            view.findViewById(R.id.btnSend),
            view.findViewById(R.id.btnCancel)
        )
    }
}
