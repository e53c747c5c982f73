package com.allafen.util.view

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuItemCompat

object ContextTinter {
    private const val FADE_MS = 300L

    /** Shows the view, fading it in. */
    @JvmStatic
    fun fadeIn(view: View) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(FADE_MS).setListener(null)
    }

    /** Fades the view out, then hides it. */
    @JvmStatic
    fun fadeOut(view: View) {
        view.animate().alpha(0f).setDuration(FADE_MS).withEndAction {
            view.visibility = View.GONE
            view.alpha = 1f
        }
    }

    /** Hides the soft keyboard of the activity's focused view. */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: View(activity)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun getColor(resources: Resources, @ColorRes id: Int, theme: Resources.Theme?): Int =
        ResourcesCompat.getColor(resources, id, theme)

    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.INVISIBLE
    }

    /** Lets the user use the view again, shown at full strength. */
    @JvmStatic
    fun enable(view: View) {
        view.isEnabled = true
        view.alpha = 1f
    }

    /** Takes the view out of use, shown dimmed. */
    @JvmStatic
    fun disable(view: View) {
        view.isEnabled = false
        view.alpha = 0.4f
    }

    /** Colours the menu item's icon and title with the colour resource [color]. */
    @JvmStatic
    fun tint(item: MenuItem, context: Context, @ColorRes color: Int) {
        val value = ContextCompat.getColor(context, color)
        MenuItemCompat.setIconTintList(item, ColorStateList.valueOf(value))
        item.title = SpannableString(item.title.toString()).apply {
            setSpan(ForegroundColorSpan(value), 0, length, 0)
        }
    }

    @JvmStatic
    fun showButton(button: View) = show(button)

    @JvmStatic
    fun hideButton(button: View) = hide(button)

    /** Opens the input for editing. */
    @JvmStatic
    fun applyTint(input: EditText) = enable(input)

    /** Closes the input for editing. */
    @JvmStatic
    fun clearTint(input: EditText) = disable(input)

    @JvmStatic
    fun applyTintButton(button: View) = enable(button)

    @JvmStatic
    fun clearTintButton(button: View) = disable(button)
}
