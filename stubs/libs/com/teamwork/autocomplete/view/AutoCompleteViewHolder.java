// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete.view;

import android.view.View;

public class AutoCompleteViewHolder {
    public final View itemView;

    public AutoCompleteViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
