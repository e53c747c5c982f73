/*
 * Gives typed access to the mini-player's views: the podcast image, title, play and pause buttons
 * and buffering spinner. The constructor is private and no inflate is offered, so a caller must
 * hand an already inflated view to bind.
 */
package com.allafen.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.allafen.R

/** View binding of layout_mini_player, written by hand (no binding generator here). */
class LayoutMiniPlayerBinding private constructor(
    val root: LinearLayout,
    val layoutMiniPlayer: LinearLayout,
    val imgPodcast: ImageView,
    val txtTitle: TextView,
    val btnPlay: Button,
    val btnPause: Button,
    val progressBuffering: ProgressBar
) {
    /**
     * bind casts the view to LinearLayout, so another type throws ClassCastException. It uses that
     * one view as both root and layoutMiniPlayer, and all five ids must lie within its tree.
     */
    companion object {
        /** The include's root is the mini-player itself. */
        @JvmStatic
        fun bind(view: View) = LayoutMiniPlayerBinding(
            view as LinearLayout,
            view,
            view.findViewById(R.id.imgPodcast),
            view.findViewById(R.id.txtTitle),
            view.findViewById(R.id.btnPlay),
            view.findViewById(R.id.btnPause),
            view.findViewById(R.id.progressBuffering)
        )
    }
}
