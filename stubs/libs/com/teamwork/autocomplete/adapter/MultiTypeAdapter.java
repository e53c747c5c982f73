// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.teamwork.autocomplete.MultiAutoComplete;
import com.teamwork.autocomplete.view.AutoCompleteViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Drop-down adapter of MultiAutoComplete: a token's first character picks the type adapter whose
 * handle it is, and the rest of the token is the keyword.
 */
public class MultiTypeAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<AutoCompleteTypeAdapter<?>> adapters;
    private final MultiAutoComplete.Delayer delayer;
    private AutoCompleteTypeAdapter<Object> current;
    private CharSequence keyword;
    private List<Object> shown = new ArrayList<>();
    /** Chosen tokens whose type adapter has a listener: {type adapter, item, token text}. */
    private final List<Object[]> tokens = new ArrayList<>();

    public MultiTypeAdapter(Context context, List<AutoCompleteTypeAdapter<?>> adapters, MultiAutoComplete.Delayer delayer) {
        this.context = context;
        this.adapters = adapters;
        this.delayer = delayer;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return current.binder.getItemId(shown.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(current.binder.getItemLayoutId(), parent, false);
        AutoCompleteViewHolder holder = current.binder.getViewHolder(view);
        current.binder.bindData(holder, shown.get(position), keyword);
        return view;
    }

    /** Tells the listeners of the chosen tokens that are no longer in the text. */
    @SuppressWarnings("unchecked")
    public void dropTokensNotIn(CharSequence text) {
        for (Iterator<Object[]> it = tokens.iterator(); it.hasNext(); ) {
            Object[] token = it.next();
            if (!text.toString().contains(token[2].toString())) {
                it.remove();
                ((AutoCompleteTypeAdapter<Object>) token[0]).listener.onTokenRemoved((CharSequence) token[2], token[1]);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Object> found = new ArrayList<>();
                AutoCompleteTypeAdapter<Object> match = null;
                if (constraint != null && constraint.length() > 0) {
                    for (AutoCompleteTypeAdapter<?> adapter : adapters) {
                        if (adapter.filter.getHandle() == constraint.charAt(0)) {
                            match = (AutoCompleteTypeAdapter<Object>) adapter;
                            if (!match.filter.getValidTokenPattern().matcher(constraint).find()) {
                                break;
                            }
                            CharSequence key = constraint.subSequence(1, constraint.length());
                            for (Object item : new ArrayList<>(match.items)) {
                                if (match.filter.matches(item, key)) {
                                    found.add(item);
                                }
                            }
                            break;
                        }
                    }
                }
                results.values = new Object[]{match, found, constraint};
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Object[] values = (Object[]) results.values;
                current = (AutoCompleteTypeAdapter<Object>) values[0];
                shown = (List<Object>) values[1];
                CharSequence c = (CharSequence) values[2];
                keyword = c == null || c.length() < 1 ? null : c.subSequence(1, c.length());
                notifyDataSetChanged();
            }

            /** The chosen item as its token; its type adapter's listener hears of it. */
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (current == null) {
                    return "";
                }
                CharSequence token = current.filter.toTokenString(resultValue);
                if (current.listener != null) {
                    tokens.add(new Object[]{current, resultValue, token});
                    current.listener.onTokenAdded(token, resultValue);
                }
                return token;
            }
        };
        if (delayer != null) {
            // The platform Filter's own (hidden) delayer: it posts each filtering after the delay
            // and drops a pending one when a newer token comes.
            filter.setDelayer(delayer::getPostingDelay);
        }
        return filter;
    }
}
