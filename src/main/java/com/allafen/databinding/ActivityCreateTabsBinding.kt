/*
 * Inflates or wraps the create-tabs layout: a ViewPager2 for the pages, a bottom navigation bar,
 * and the app bar reached through its own binding.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.allafen.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/** View binding of activity_create_tabs, written by hand (no binding generator here). */
class ActivityCreateTabsBinding private constructor(
    val root: LinearLayout,
    val toolbarLayout: LayoutAppBarBinding,
    val viewPager: ViewPager2,
    val bottomNavigation: BottomNavigationView
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_create_tabs, parent, attach))

        /**
         * The root must be a LinearLayout, or the cast throws. The toolbar include is bound
         * through LayoutAppBarBinding on the view with id toolbarLayout.
         */
        @JvmStatic
        fun bind(view: View) = ActivityCreateTabsBinding(
            view as LinearLayout,
            LayoutAppBarBinding.bind(view.findViewById(R.id.toolbarLayout)),
            view.findViewById(R.id.viewPager),
            view.findViewById(R.id.bottomNavigation)
        )
    }
}
