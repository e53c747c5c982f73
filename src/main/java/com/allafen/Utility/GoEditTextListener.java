package com.allafen.Utility;

/** Told when text is pasted into a {@link GoEditText}. */
public interface GoEditTextListener {
    void onUpdate();
}
