// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete.filter;

import java.util.regex.Pattern;

/**
 * Picks the items of one token type: tokens that start with the handle character.
 */
public abstract class HandleTokenFilter<M> {
    private final char handle;

    public HandleTokenFilter(char handle) {
        this.handle = handle;
    }

    public char getHandle() {
        return handle;
    }

    protected abstract boolean matchesConstraint(M item, CharSequence keyword);

    public boolean matches(M item, CharSequence keyword) {
        return matchesConstraint(item, keyword);
    }

    public CharSequence toTokenString(M item) {
        return handle + item.toString();
    }

    public Pattern getValidTokenPattern() {
        return Pattern.compile("(^|\\s)" + Pattern.quote(String.valueOf(handle)) + "(\\w+)");
    }
}
