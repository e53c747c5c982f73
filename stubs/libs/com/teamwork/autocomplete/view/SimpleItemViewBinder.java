// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete.view;

import android.view.View;
import android.widget.TextView;

public class SimpleItemViewBinder {
    public static class SimpleItemViewHolder extends AutoCompleteViewHolder {
        public final TextView textView;

        /**
         * The row's text: the row itself when it is a TextView, else its android:id/text1.
         */
        public SimpleItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView instanceof TextView ? (TextView) itemView : itemView.findViewById(android.R.id.text1);
        }
    }
}
