/*
 * Binds audio_comment_details: bind casts the root, wraps the toolbarLayout include in its own
 * LayoutAppBarBinding, and finds the comment field txeComment and the btnPost button.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.MultiAutoCompleteTextView
import com.allafen.R

/** View binding of audio_comment_details, written by hand (no binding generator here). */
class AudioCommentDetailsBinding private constructor(
    val root: LinearLayout,
    val toolbarLayout: LayoutAppBarBinding,
    val txeComment: MultiAutoCompleteTextView,
    val btnPost: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.audio_comment_details, parent, attach))

        /**
         * The view found under toolbarLayout must itself be a FrameLayout that holds a toolbar id,
         * because LayoutAppBarBinding.bind casts it before this constructor runs.
         */
        @JvmStatic
        fun bind(view: View) = AudioCommentDetailsBinding(
            view as LinearLayout,
            LayoutAppBarBinding.bind(view.findViewById(R.id.toolbarLayout)),
            view.findViewById(R.id.txeComment),
            view.findViewById(R.id.btnPost)
        )
    }
}
