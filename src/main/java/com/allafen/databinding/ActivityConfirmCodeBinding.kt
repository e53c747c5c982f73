/*
 * Inflates the confirm-code layout or wraps one already inflated, and hands back typed fields for
 * its views. These are six GoEditText pin boxes that report pastes, the hint input, the buttons,
 * progress and error text, plus bindings for two included layouts. inflate only inflates and then
 * delegates to bind, which does every lookup once, so reading the fields later is a plain field
 * read.
 */
package com.allafen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.allafen.R
import com.allafen.Utility.GoEditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** View binding of activity_confirm_code, written by hand (no binding generator here). */
class ActivityConfirmCodeBinding private constructor(
    val root: LinearLayout,
    val pinLabel: TextView,
    val pinEditBox1: GoEditText,
    val pinEditBox2: GoEditText,
    val pinEditBox3: GoEditText,
    val pinEditBox4: GoEditText,
    val pinEditBox5: GoEditText,
    val pinEditBox6: GoEditText,
    val pinFooterText: TextView,
    val pinErrorView: TextView,
    val hintLabel: TextView,
    val hintInput: TextInputLayout,
    val hintEditText: TextInputEditText,
    val submitButton: Button,
    val progressBar: ProgressBar,
    val supportButton: Button,
    val codeSentLayout: LayoutCodeSentBinding,
    val errorBanner: LayoutCodeErrorBannerBinding
) {
    companion object {
        /**
         * JvmStatic and JvmOverloads let Java call inflate(inflater) alone or with a parent and an
         * attach flag. attach defaults to false, so the inflated view itself, not the parent,
         * reaches bind.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_confirm_code, parent, attach))

        /**
         * Arguments are positional and must follow the constructor's order. The root must be a
         * LinearLayout or the cast throws ClassCastException. The two included layouts are bound
         * by their own bind on the view found by their id.
         */
        @JvmStatic
        fun bind(view: View) = ActivityConfirmCodeBinding(
            view as LinearLayout,
            view.findViewById(R.id.pinLabel),
            view.findViewById(R.id.pinEditBox1),
            view.findViewById(R.id.pinEditBox2),
            view.findViewById(R.id.pinEditBox3),
            view.findViewById(R.id.pinEditBox4),
            view.findViewById(R.id.pinEditBox5),
            view.findViewById(R.id.pinEditBox6),
            view.findViewById(R.id.pinFooterText),
            view.findViewById(R.id.pinErrorView),
            view.findViewById(R.id.hintLabel),
            view.findViewById(R.id.hintInput),
            view.findViewById(R.id.hintEditText),
            view.findViewById(R.id.submitButton),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.supportButton),
            LayoutCodeSentBinding.bind(view.findViewById(R.id.codeSentLayout)),
            LayoutCodeErrorBannerBinding.bind(view.findViewById(R.id.errorBanner))
        )
    }
}
