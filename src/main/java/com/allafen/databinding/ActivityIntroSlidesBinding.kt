/*
 * Inflates or wraps the intro-slides layout, giving its ViewPager and a CircleIndicator. inflate
 * delegates to bind and never attaches by default.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.allafen.R
import me.relex.circleindicator.CircleIndicator

/** View binding of activity_intro_slides, written by hand (no binding generator here). */
class ActivityIntroSlidesBinding private constructor(
    val root: LinearLayout,
    val pager: ViewPager,
    val indicator: CircleIndicator
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_intro_slides, parent, attach))

        /**
         * The root is cast to LinearLayout, which throws for any other root type. Pager and
         * indicator are then found by id beneath it.
         */
        @JvmStatic
        fun bind(view: View) = ActivityIntroSlidesBinding(
            view as LinearLayout, view.findViewById(R.id.pager), view.findViewById(R.id.indicator)
        )
    }
}
