// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

public class SpannableUtils {
    /**
     * The text with its first case-insensitive match of subText in bold.
     */
    public static CharSequence setBoldSubText(String text, CharSequence subText) {
        SpannableString spannable = new SpannableString(text);
        int start = text.toLowerCase().indexOf(subText.toString().toLowerCase());
        if (start >= 0 && subText.length() > 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + subText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
