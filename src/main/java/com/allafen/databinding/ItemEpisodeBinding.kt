/*
 * Binds one episode row of item_episode: image, title, subtitle and date texts, play and pause
 * buttons, a download button with its progress bar and a downloaded text, and an options button.
 * inflate creates a row, and bind wraps any view tree already inflated from this layout.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.allafen.R

/** View binding of item_episode, written by hand (no binding generator here). */
class ItemEpisodeBinding private constructor(
    val root: LinearLayout,
    val imgEpisode: ImageView,
    val txtTitle: TextView,
    val txtSubtitle: TextView,
    val txtDate: TextView,
    val btnPlay: Button,
    val btnPause: Button,
    val btnDownload: Button,
    val progressDownload: ProgressBar,
    val txtDownloaded: TextView,
    val btnOptions: Button
) {
    companion object {
        /**
         * Passing the parent with attach false keeps the parent's layout params on the root while
         * returning the row itself rather than the parent.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.item_episode, parent, attach))

        /**
         * Each call repeats all ten id lookups, so holding on to the returned binding avoids doing
         * them again.
         */
        @JvmStatic
        fun bind(view: View) = ItemEpisodeBinding(
            view as LinearLayout,
            view.findViewById(R.id.imgEpisode),
            view.findViewById(R.id.txtTitle),
            view.findViewById(R.id.txtSubtitle),
            view.findViewById(R.id.txtDate),
            view.findViewById(R.id.btnPlay),
            view.findViewById(R.id.btnPause),
            view.findViewById(R.id.btnDownload),
            view.findViewById(R.id.progressDownload),
            view.findViewById(R.id.txtDownloaded),
            view.findViewById(R.id.btnOptions)
        )
    }
}
