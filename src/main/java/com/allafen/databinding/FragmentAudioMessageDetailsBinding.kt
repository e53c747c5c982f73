/*
 * Binds fragment_audio_message_details: bind casts the root to LinearLayout, wraps the appBar
 * include in a LayoutAppBarBinding, and finds the title and description inputs, an image view and
 * the submit button.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.allafen.R

/** View binding of fragment_audio_message_details, written by hand (no binding generator here). */
class FragmentAudioMessageDetailsBinding private constructor(
    val root: LinearLayout,
    val appBar: LayoutAppBarBinding,
    val titleInput: EditText,
    val descriptionInput: EditText,
    val imageView: ImageView,
    val submitButton: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_audio_message_details, parent, attach))

        /**
         * The appBar view is handed to LayoutAppBarBinding.bind, which needs it to be a
         * FrameLayout containing a toolbar id; the other five lookups follow constructor order.
         */
        @JvmStatic
        fun bind(view: View) = FragmentAudioMessageDetailsBinding(
            view as LinearLayout,
            LayoutAppBarBinding.bind(view.findViewById(R.id.appBar)),
            view.findViewById(R.id.titleInput),
            view.findViewById(R.id.descriptionInput),
            view.findViewById(R.id.imageView),
            view.findViewById(R.id.submitButton)
        )
    }
}
