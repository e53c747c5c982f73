// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete.view;

import android.view.View;

public interface AutoCompleteViewBinder<M> {
    long getItemId(M item);

    AutoCompleteViewHolder getViewHolder(View view);

    void bindData(AutoCompleteViewHolder holder, M data, CharSequence keyword);

    int getItemLayoutId();
}
