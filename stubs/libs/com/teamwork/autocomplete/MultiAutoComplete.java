// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete;

import android.widget.MultiAutoCompleteTextView;

import com.teamwork.autocomplete.adapter.AutoCompleteTypeAdapter;
import com.teamwork.autocomplete.adapter.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiAutoComplete {
    public interface Delayer {
        long getPostingDelay(CharSequence fullText);
    }

    private final MultiAutoCompleteTextView.Tokenizer tokenizer;
    private final List<AutoCompleteTypeAdapter<?>> adapters;

    MultiAutoComplete(MultiAutoCompleteTextView.Tokenizer tokenizer, List<AutoCompleteTypeAdapter<?>> adapters) {
        this.tokenizer = tokenizer;
        this.adapters = adapters;
    }

    public void onViewAttached(MultiAutoCompleteTextView view) {
        view.setTokenizer(tokenizer);
        view.setAdapter(new MultiTypeAdapter(view.getContext(), adapters));
    }

    public static class Builder {
        private MultiAutoCompleteTextView.Tokenizer tokenizer;
        private final List<AutoCompleteTypeAdapter<?>> adapters = new ArrayList<>();

        public Builder tokenizer(MultiAutoCompleteTextView.Tokenizer tokenizer) {
            this.tokenizer = tokenizer;
            return this;
        }

        public Builder addTypeAdapter(AutoCompleteTypeAdapter<?> adapter) {
            adapters.add(adapter);
            return this;
        }

        public Builder delayer(Delayer delayer) {
            return this;
        }

        public MultiAutoComplete build() {
            return new MultiAutoComplete(tokenizer, adapters);
        }
    }
}
