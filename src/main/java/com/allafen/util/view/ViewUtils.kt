package com.allafen.util.view

import android.content.res.ColorStateList
import android.view.View
import androidx.core.view.ViewCompat

object ViewUtils {
    /** Tints the view's background (an input's underline). */
    @JvmStatic
    fun setBackgroundTintList(view: View, tint: ColorStateList?) {
        ViewCompat.setBackgroundTintList(view, tint)
    }

    @JvmStatic
    fun setTint(view: View, tint: ColorStateList?) = setBackgroundTintList(view, tint)
}
