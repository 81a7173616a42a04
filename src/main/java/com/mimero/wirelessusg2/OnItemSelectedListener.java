/*
 * Callback carrying the index of a selected item to the listener.
 */
package com.mimero.wirelessusg2;

public interface OnItemSelectedListener {
    public void onItemSelected(int position);
}
