// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete;

import android.text.Editable;
import android.text.TextWatcher;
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
    private final Delayer delayer;

    MultiAutoComplete(MultiAutoCompleteTextView.Tokenizer tokenizer, List<AutoCompleteTypeAdapter<?>> adapters, Delayer delayer) {
        this.tokenizer = tokenizer;
        this.adapters = adapters;
        this.delayer = delayer;
    }

    public void onViewAttached(MultiAutoCompleteTextView view) {
        MultiTypeAdapter adapter = new MultiTypeAdapter(view.getContext(), adapters, delayer);
        view.setTokenizer(tokenizer);
        view.setAdapter(adapter);
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.dropTokensNotIn(s);
            }
        });
    }

    public static class Builder {
        private MultiAutoCompleteTextView.Tokenizer tokenizer;
        private final List<AutoCompleteTypeAdapter<?>> adapters = new ArrayList<>();
        private Delayer delayer;

        public Builder tokenizer(MultiAutoCompleteTextView.Tokenizer tokenizer) {
            this.tokenizer = tokenizer;
            return this;
        }

        public Builder addTypeAdapter(AutoCompleteTypeAdapter<?> adapter) {
            adapters.add(adapter);
            return this;
        }

        public Builder delayer(Delayer delayer) {
            this.delayer = delayer;
            return this;
        }

        public MultiAutoComplete build() {
            return new MultiAutoComplete(tokenizer, adapters, delayer);
        }
    }
}
