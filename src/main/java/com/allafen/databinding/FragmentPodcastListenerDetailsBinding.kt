/*
 * Binds fragment_podcast_listener_details: the toolbarInclude app bar include, wrapped as
 * LayoutAppBarBinding, title and description EditTexts, and separate save and upload buttons;
 * inflate creates the views and bind finds them.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.allafen.R

/** View binding of fragment_podcast_listener_details, written by hand (no binding generator here). */
class FragmentPodcastListenerDetailsBinding private constructor(
    val root: LinearLayout,
    val toolbarInclude: LayoutAppBarBinding,
    val titleInput: EditText,
    val descriptionInput: EditText,
    val saveButton: Button,
    val uploadButton: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_podcast_listener_details, parent, attach))

        /**
         * saveButton and uploadButton are both Buttons, so swapping their ids would compile and
         * wire each one to the other's view; keep the argument order matching the constructor.
         */
        @JvmStatic
        fun bind(view: View) = FragmentPodcastListenerDetailsBinding(
            view as LinearLayout,
            LayoutAppBarBinding.bind(view.findViewById(R.id.toolbarInclude)),
            view.findViewById(R.id.titleInput),
            view.findViewById(R.id.descriptionInput),
            view.findViewById(R.id.saveButton),
            view.findViewById(R.id.uploadButton)
        )
    }
}
