package com.allafen.util.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.enable() {
    isEnabled = true
}

fun View.disable() {
    isEnabled = false
}

object ViewUtils {
    /** Tints the view's background (an input's underline). */
    @JvmStatic
    fun setBackgroundTintList(view: View, tint: ColorStateList?) {
        ViewCompat.setBackgroundTintList(view, tint)
    }

    @JvmStatic
    fun setTint(view: View, tint: ColorStateList?) = setBackgroundTintList(view, tint)

    @JvmStatic
    fun show(view: View) = view.show()

    @JvmStatic
    fun hide(view: View) = view.hide()

    @JvmStatic
    fun showView(view: View) = view.show()

    @JvmStatic
    fun hideView(view: View) = view.hide()

    @JvmStatic
    fun enableView(view: View) = view.enable()

    @JvmStatic
    fun disableView(view: View) = view.disable()

    /** Marks the view as the one in use now (its activated state). */
    @JvmStatic
    fun activateView(view: View) {
        view.isActivated = true
    }

    @JvmStatic
    fun deactivateView(view: View) {
        view.isActivated = false
    }

    /** Lets the view take input again. */
    @JvmStatic
    fun attach(view: View) = view.enable()

    /** Stops the view taking input. */
    @JvmStatic
    fun detach(view: View) = view.disable()

    @JvmStatic
    fun showKeyboard(context: Context, view: View) {
        view.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
    }

    @JvmStatic
    fun hideKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
