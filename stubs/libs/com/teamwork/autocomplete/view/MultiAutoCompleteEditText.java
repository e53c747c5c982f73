// Stand-in for com.teamwork:android-multiautocomplete (not served here): only the members the app
// calls.
package com.teamwork.autocomplete.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

public class MultiAutoCompleteEditText extends AppCompatMultiAutoCompleteTextView {
    public MultiAutoCompleteEditText(Context context) {
        super(context);
    }

    public MultiAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
