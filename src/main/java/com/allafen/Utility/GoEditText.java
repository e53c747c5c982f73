/*
 * Calls every registered listener after a paste from the text context menu. Typing, cut and copy
 * trigger nothing, and listeners get no text, so they read the box themselves.
 */
package com.allafen.Utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/** An EditText that tells its listeners when text is pasted into it (the pin boxes paste a whole code). */
public class GoEditText extends AppCompatEditText {

    private final List<GoEditTextListener> listeners = new ArrayList<>();

    public GoEditText(Context context) {
        super(context);
    }

    public GoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addListener(GoEditTextListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The menu action runs first, so the pasted text is already in the field when listeners
        // are told. The superclass result is returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste) {
            for (GoEditTextListener listener : listeners) {
                listener.onUpdate();
            }
        }
        return consumed;
    }
}
