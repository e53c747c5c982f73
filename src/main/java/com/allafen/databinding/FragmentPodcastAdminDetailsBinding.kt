/*
 * Binds the podcast admin form of fragment_podcast_admin_details, whose root is a ScrollView. It
 * exposes the app bar include as a LayoutAppBarBinding, title and description inputs, an image
 * with a remove button, and an AutoCompleteTextView group picker inside a TextInputLayout. It also
 * holds an expand icon, an expandable LinearLayout, a checkbox, two date and two time fields for
 * the main and publish moments, a submit button and a progress bar.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.allafen.R
import com.google.android.material.textfield.TextInputLayout

/** View binding of fragment_podcast_admin_details, written by hand (no binding generator here). */
class FragmentPodcastAdminDetailsBinding private constructor(
    val root: ScrollView,
    val toolbarLayout: LayoutAppBarBinding,
    val titleInput: EditText,
    val descriptionInput: EditText,
    val imageView: ImageView,
    val removeImageButton: Button,
    val sacGroup: AutoCompleteTextView,
    val groupLayout: TextInputLayout,
    val expandIcon: ImageView,
    val expandableContent: LinearLayout,
    val toggleCheckbox: CheckBox,
    val dateField: TextView,
    val timeField: TextView,
    val publishDateField: TextView,
    val publishTimeField: TextView,
    val submitButton: Button,
    val progress: ProgressBar
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_podcast_admin_details, parent, attach))

        /**
         * This is the only ScrollView root among these bindings, so changing the layout's root
         * element means changing this cast. The sixteen remaining arguments are positional.
         * dateField, timeField, publishDateField and publishTimeField are all TextViews, so
         * swapping two of them would still compile but bind the wrong field.
         */
        @JvmStatic
        fun bind(view: View) = FragmentPodcastAdminDetailsBinding(
            view as ScrollView,
            LayoutAppBarBinding.bind(view.findViewById(R.id.toolbarLayout)),
            view.findViewById(R.id.titleInput),
            view.findViewById(R.id.descriptionInput),
            view.findViewById(R.id.imageView),
            view.findViewById(R.id.removeImageButton),
            view.findViewById(R.id.sacGroup),
            view.findViewById(R.id.groupLayout),
            view.findViewById(R.id.expandIcon),
            view.findViewById(R.id.expandableContent),
            view.findViewById(R.id.toggleCheckbox),
            view.findViewById(R.id.dateField),
            view.findViewById(R.id.timeField),
            view.findViewById(R.id.publishDateField),
            view.findViewById(R.id.publishTimeField),
            view.findViewById(R.id.submitButton),
            view.findViewById(R.id.progress)
        )
    }
}
