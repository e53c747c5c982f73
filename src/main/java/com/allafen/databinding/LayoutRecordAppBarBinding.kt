package com.allafen.databinding

import android.view.View
import android.widget.FrameLayout
import com.allafen.R
import com.google.android.material.appbar.MaterialToolbar

/** View binding of layout_record_app_bar, written by hand (no binding generator here). */
class LayoutRecordAppBarBinding private constructor(
    val root: FrameLayout,
    val appBar: MaterialToolbar
) {
    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutRecordAppBarBinding(view as FrameLayout, view.findViewById(R.id.appBar))
    }
}
