// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete.tokenizer;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * A token is the word the cursor is in, from its start to the cursor, when that word starts with
 * one of the prefix characters; the prefix is part of it. "@ana@ex" is one token, "hi@an" none.
 */
public class PrefixTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    private final char[] prefixes;

    public PrefixTokenizer(char... prefixes) {
        this.prefixes = prefixes;
    }

    private boolean isPrefix(char c) {
        for (char p : prefixes) {
            if (p == c) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0 && !Character.isWhitespace(text.charAt(i - 1))) {
            i--;
        }
        return i < cursor && isPrefix(text.charAt(i)) ? i : cursor;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    /** The token and a space, keeping the token's spans (its colour). */
    @Override
    public CharSequence terminateToken(CharSequence text) {
        if (!(text instanceof Spanned)) {
            return text + " ";
        }
        SpannableString terminated = new SpannableString(text + " ");
        TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, terminated, 0);
        return terminated;
    }
}
