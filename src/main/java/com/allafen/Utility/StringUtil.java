package com.allafen.Utility;

import android.text.Spannable;
import android.text.style.URLSpan;

import com.allafen.activity.Description;

/**
 * Text helpers for the description screen.
 */
public class StringUtil {

    /** Replaces each URLSpan of the text with one that draws no underline, over the same range. */
    public static void stripUnderlines(Spannable text) {
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new Description.URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
    }
}
