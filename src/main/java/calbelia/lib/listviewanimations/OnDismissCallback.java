/*
 * Reports dismissed items of a list view, with their positions sorted in descending order.
 */
package calbelia.lib.listviewanimations;

import android.widget.AbsListView;

public interface OnDismissCallback {


    void onDismiss(AbsListView listView, int[] reverseSortedPositions);
}
