/*
 * Binds fragment_audio_archive_page, a FrameLayout with a RecyclerView list and a TextView for the
 * empty state; inflate creates the tree and bind finds both by id.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allafen.R

/** View binding of fragment_audio_archive_page, written by hand (no binding generator here). */
class FragmentAudioArchivePageBinding private constructor(
    val root: FrameLayout,
    val recyclerView: RecyclerView,
    val emptyView: TextView
) {
    companion object {
        /**
         * Passing a parent with attach false lets the root take that parent's layout params, while
         * bind still receives the inflated FrameLayout.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_audio_archive_page, parent, attach))

        @JvmStatic
        fun bind(view: View) = FragmentAudioArchivePageBinding(
            view as FrameLayout,
            view.findViewById(R.id.recyclerView),
            view.findViewById(R.id.emptyView)
        )
    }
}
