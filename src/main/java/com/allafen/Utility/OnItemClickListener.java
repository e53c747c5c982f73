package com.allafen.Utility;

/**
 * Row click of the list adapters: the row's position and an action or value string.
 */
public interface OnItemClickListener {
    void onCLickItem(int position, String value);
}
