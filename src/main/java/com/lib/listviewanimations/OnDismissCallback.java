/*
 * Callback given the list view and the positions of dismissed items.
 */
package com.lib.listviewanimations;

import android.widget.AbsListView;

public interface OnDismissCallback {

    void onDismiss(AbsListView listView, int[] reverseSortedPositions);
    
}
