/*
 * Binds fragment_feed, a FrameLayout with a RecyclerView, a SwipeRefreshLayout, an empty-state
 * TextView and a loading ProgressBar; inflate creates the tree and bind looks each one up by id.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allafen.R

/** View binding of fragment_feed, written by hand (no binding generator here). */
class FragmentFeedBinding private constructor(
    val root: FrameLayout,
    val recyclerView: RecyclerView,
    val refreshLayout: SwipeRefreshLayout,
    val emptyView: TextView,
    val loadingView: ProgressBar
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_feed, parent, attach))

        /**
         * All four children are found from the root, not from refreshLayout, because findViewById
         * searches the whole subtree. The order must match the constructor: list, refresh layout,
         * empty view, then loading view.
         */
        @JvmStatic
        fun bind(view: View) = FragmentFeedBinding(
            view as FrameLayout, view.findViewById(R.id.recyclerView), view.findViewById(R.id.refreshLayout),
            view.findViewById(R.id.emptyView), view.findViewById(R.id.loadingView)
        )
    }
}
