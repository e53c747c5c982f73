/*
 * Binds the episode header of episode_details_header: an episode image, subtitle and date texts,
 * an ExpandableTextView description, a rating bar, and the download button with its progress bar
 * and downloaded image. The player screen binding builds it with bind from its inclHeader include.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import com.allafen.R
import com.allafen.view.ExpandableTextView

/** View binding of episode_details_header, written by hand (no binding generator here). */
class EpisodeDetailsHeaderBinding private constructor(
    val root: LinearLayout,
    val imgEpisode: ImageView,
    val txtSubtitle: TextView,
    val txtDate: TextView,
    val txtDescription: ExpandableTextView,
    val ratingBar: RatingBar,
    val btnDownload: Button,
    val progressDownload: ProgressBar,
    val imgDownloaded: ImageView
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.episode_details_header, parent, attach))

        /**
         * txtDescription is typed as ExpandableTextView, so the layout must declare that class for
         * the id; a plain TextView would fail the implicit cast.
         */
        @JvmStatic
        fun bind(view: View) = EpisodeDetailsHeaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.imgEpisode),
            view.findViewById(R.id.txtSubtitle),
            view.findViewById(R.id.txtDate),
            view.findViewById(R.id.txtDescription),
            view.findViewById(R.id.ratingBar),
            view.findViewById(R.id.btnDownload),
            view.findViewById(R.id.progressDownload),
            view.findViewById(R.id.imgDownloaded)
        )
    }
}
