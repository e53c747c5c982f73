// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete.tokenizer;

import android.widget.MultiAutoCompleteTextView;

/**
 * A token starts at one of the prefix characters and runs to the cursor; the prefix is part of it.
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
            if (isPrefix(text.charAt(i))) {
                return i;
            }
        }
        return cursor;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        return text + " ";
    }
}
