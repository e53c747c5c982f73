/*
 * Inflates or wraps the record layout, whose FrameLayout root holds a FrameLayout container found
 * by id.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.allafen.R

/** View binding of activity_record, written by hand (no binding generator here). */
class ActivityRecordBinding private constructor(
    val root: FrameLayout,
    val container: FrameLayout
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_record, parent, attach))

        /**
         * bind casts the root to FrameLayout, so a layout with any other root type throws
         * ClassCastException here.
         */
        @JvmStatic
        fun bind(view: View) = ActivityRecordBinding(
            view as FrameLayout,
            view.findViewById(R.id.container)
        )
    }
}
