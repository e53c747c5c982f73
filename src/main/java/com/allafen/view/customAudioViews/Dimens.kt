package com.allafen.view.customAudioViews

import android.content.res.Resources

/** Converts between dp and pixels at the screen's density. */
object Dimens {
    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    fun dpToPx(dp: Float): Float = dp * density

    fun dpToPx(dp: Int): Float = dp * density

    fun pxToDp(px: Int): Int = (px / density).toInt()
}
