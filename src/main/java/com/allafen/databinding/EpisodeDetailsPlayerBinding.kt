/*
 * Binds the full episode player screen, episode_details_player, and composes three child bindings:
 * the header, the playback controls and the feedback button. Each child is built by calling its
 * own bind on the view found under inclHeader, inclPlayer or inclFeedback. Besides these it
 * exposes the collapsing toolbar and toolbar, a loading indicator, the swipe refresh layout, a
 * playing indicator, and the comments section with its header toolbar, list, empty and disabled
 * texts, and a FragmentContainerView for the post bar.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allafen.R
import com.allafen.view.PlayingIndicatorView
import com.google.android.material.appbar.CollapsingToolbarLayout

/** View binding of episode_details_player, written by hand (no binding generator here). */
class EpisodeDetailsPlayerBinding private constructor(
    val root: LinearLayout,
    val collapsingToolbar: CollapsingToolbarLayout,
    val toolbar: Toolbar,
    val progressLoading: ProgressBar,
    val swipeRefresh: SwipeRefreshLayout,
    val inclHeader: EpisodeDetailsHeaderBinding,
    val playingIndicator: PlayingIndicatorView,
    val inclPlayer: EpisodeDetailsControlsBinding,
    val inclFeedback: EpisodeDetailsFeedbackBinding,
    val commentsHeader: Toolbar,
    val commentsLayout: View,
    val rvComments: RecyclerView,
    val emptyComments: TextView,
    val commentsDisabledView: TextView,
    val commentPostBarContainer: FragmentContainerView
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.episode_details_player, parent, attach))

        /**
         * Child bindings are built while the argument list is evaluated, left to right, so an
         * include whose root has the wrong type throws here before this binding exists.
         * commentsLayout is kept as a plain View, so any view class works for that id.
         */
        @JvmStatic
        fun bind(view: View) = EpisodeDetailsPlayerBinding(
            view as LinearLayout,
            view.findViewById(R.id.collapsingToolbar),
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.progressLoading),
            view.findViewById(R.id.swipeRefresh),
            EpisodeDetailsHeaderBinding.bind(view.findViewById(R.id.inclHeader)),
            view.findViewById(R.id.playingIndicator),
            EpisodeDetailsControlsBinding.bind(view.findViewById(R.id.inclPlayer)),
            EpisodeDetailsFeedbackBinding.bind(view.findViewById(R.id.inclFeedback)),
            view.findViewById(R.id.commentsHeader),
            view.findViewById(R.id.commentsLayout),
            view.findViewById(R.id.rvComments),
            view.findViewById(R.id.emptyComments),
            view.findViewById(R.id.commentsDisabledView),
            view.findViewById(R.id.commentPostBarContainer)
        )
    }
}
