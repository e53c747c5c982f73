// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete.adapter;

import com.teamwork.autocomplete.filter.HandleTokenFilter;
import com.teamwork.autocomplete.view.AutoCompleteViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one token type, the binder that shows them and the filter that picks them.
 */
public class AutoCompleteTypeAdapter<M> {
    final AutoCompleteViewBinder<M> binder;
    final HandleTokenFilter<M> filter;
    final List<M> items = new ArrayList<>();
    OnTokensChangedListener<M> listener;

    AutoCompleteTypeAdapter(AutoCompleteViewBinder<M> binder, HandleTokenFilter<M> filter) {
        this.binder = binder;
        this.filter = filter;
    }

    public AutoCompleteTypeAdapter<M> setOnTokensChangedListener(OnTokensChangedListener<M> listener) {
        this.listener = listener;
        return this;
    }

    public void setItems(List<M> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public static class Build {
        public static <M> AutoCompleteTypeAdapter<M> from(AutoCompleteViewBinder<M> binder, HandleTokenFilter<M> filter) {
            return new AutoCompleteTypeAdapter<>(binder, filter);
        }
    }
}
