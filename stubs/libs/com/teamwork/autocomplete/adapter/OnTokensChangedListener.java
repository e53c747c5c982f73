// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete.adapter;

public interface OnTokensChangedListener<M> {
    void onTokenAdded(CharSequence token, M data);

    void onTokenRemoved(CharSequence token, M data);
}
