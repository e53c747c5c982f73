/*
 * Binds fragment_audio_archive_root, a LinearLayout holding a Material TabLayout and a ViewPager2;
 * the binding only locates them, and no tab-to-page wiring happens here.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.allafen.R
import com.google.android.material.tabs.TabLayout

/** View binding of fragment_audio_archive_root, written by hand (no binding generator here). */
class FragmentAudioArchiveRootBinding private constructor(
    val root: LinearLayout,
    val tabLayout: TabLayout,
    val viewPager: ViewPager2
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_audio_archive_root, parent, attach))

        /**
         * viewPager must be the androidx ViewPager2, not the older ViewPager class, for the
         * implicit cast to pass.
         */
        @JvmStatic
        fun bind(view: View) = FragmentAudioArchiveRootBinding(
            view as LinearLayout,
            view.findViewById(R.id.tabLayout),
            view.findViewById(R.id.viewPager)
        )
    }
}
