package com.allafen.Utility;

/**
 * Called by GoEditText when text is pasted into it.
 */
public interface GoEditTextListener {
    void onUpdate();
}
