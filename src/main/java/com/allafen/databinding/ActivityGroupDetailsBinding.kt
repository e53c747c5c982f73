/*
 * Inflates or wraps the group-details layout. It covers the app bar with its toolbar, the group
 * image and name, the follow and unfollow buttons, progress, empty-state text, a swipe-refreshable
 * episode list, and a mini player bound through its own binding.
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
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allafen.R
import com.google.android.material.appbar.AppBarLayout

/** View binding of activity_group_details, written by hand (no binding generator here). */
class ActivityGroupDetailsBinding private constructor(
    val root: LinearLayout,
    val appBarRoot: AppBarLayout,
    val appBar: Toolbar,
    val imgGroup: ImageView,
    val txtGroupName: TextView,
    val btnFollow: Button,
    val btnUnfollow: Button,
    val progressBar: ProgressBar,
    val txtEmpty: TextView,
    val swipeRefresh: SwipeRefreshLayout,
    val recyclerEpisodes: RecyclerView,
    val inclMiniPlayer: LayoutMiniPlayerBinding
) {
    companion object {
        /**
         * From Java, JvmOverloads gives inflate(inflater), inflate(inflater, parent) and the
         * three-argument call. With the defaults, the inflated view is not attached to any parent.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_group_details, parent, attach))

        /**
         * Views are looked up once here, from the root down. A root that is not a LinearLayout
         * makes the cast throw ClassCastException before any field is set.
         */
        @JvmStatic
        fun bind(view: View) = ActivityGroupDetailsBinding(
            view as LinearLayout,
            view.findViewById(R.id.appBarRoot),
            view.findViewById(R.id.appBar),
            view.findViewById(R.id.imgGroup),
            view.findViewById(R.id.txtGroupName),
            view.findViewById(R.id.btnFollow),
            view.findViewById(R.id.btnUnfollow),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.txtEmpty),
            view.findViewById(R.id.swipeRefresh),
            view.findViewById(R.id.recyclerEpisodes),
            LayoutMiniPlayerBinding.bind(view.findViewById(R.id.inclMiniPlayer))
        )
    }
}
