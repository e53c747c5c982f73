/*
 * Binds fragment_audio_message_recipients: an app bar include wrapped as LayoutAppBarBinding, an
 * androidx SearchView, a RecyclerView with a TextView for the empty state, and a done button;
 * inflate creates the tree and bind collects these views.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.allafen.R

/** View binding of fragment_audio_message_recipients, written by hand (no binding generator here). */
class FragmentAudioMessageRecipientsBinding private constructor(
    val root: LinearLayout,
    val toolbarLayout: LayoutAppBarBinding,
    val searchView: SearchView,
    val recyclerView: RecyclerView,
    val emptyView: TextView,
    val doneButton: Button
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_audio_message_recipients, parent, attach))

        /**
         * searchView is the androidx.appcompat SearchView, so a framework
         * android.widget.SearchView in the layout fails the implicit cast; toolbarLayout is bound
         * first, as the argument order requires.
         */
        @JvmStatic
        fun bind(view: View) = FragmentAudioMessageRecipientsBinding(
            view as LinearLayout,
            LayoutAppBarBinding.bind(view.findViewById(R.id.toolbarLayout)),
            view.findViewById(R.id.searchView),
            view.findViewById(R.id.recyclerView),
            view.findViewById(R.id.emptyView),
            view.findViewById(R.id.doneButton)
        )
    }
}
