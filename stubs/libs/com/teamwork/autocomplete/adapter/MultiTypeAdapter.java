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

import com.teamwork.autocomplete.view.AutoCompleteViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down adapter of MultiAutoComplete: a token's first character picks the type adapter whose
 * handle it is, and the rest of the token is the keyword.
 */
public class MultiTypeAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<AutoCompleteTypeAdapter<?>> adapters;
    private AutoCompleteTypeAdapter<Object> current;
    private CharSequence keyword;
    private List<Object> shown = new ArrayList<>();

    public MultiTypeAdapter(Context context, List<AutoCompleteTypeAdapter<?>> adapters) {
        this.context = context;
        this.adapters = adapters;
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

    @SuppressWarnings("unchecked")
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Object> found = new ArrayList<>();
                AutoCompleteTypeAdapter<Object> match = null;
                if (constraint != null && constraint.length() > 0) {
                    for (AutoCompleteTypeAdapter<?> adapter : adapters) {
                        if (adapter.filter.getHandle() == constraint.charAt(0)) {
                            match = (AutoCompleteTypeAdapter<Object>) adapter;
                            CharSequence key = constraint.subSequence(1, constraint.length());
                            for (Object item : match.items) {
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

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return current == null ? "" : current.filter.toTokenString(resultValue);
            }
        };
    }
}
