/*
 * An expandable list with a pinned group header inflated from antivirus_result_group_item; tapping
 * the header collapses the group of the first visible row.
 */
package calbelia.safeguard.antivirus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.calbelia.CalbeLia.R;

public class AntivirusListView extends PinnedExpandableListView {

	public AntivirusListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = LayoutInflater.from(context).inflate(
				R.layout.antivirus_result_group_item, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		view.setFocusable(true);
		view.setClickable(true);
		setPinnedHeaderView(view);
		setOnPinnedHeaderClickLisenter(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first visible flat row is turned into a packed position, whose group index
				// is then taken; a tap while rows of group 2 are on top collapses group 2.
				long flatPos = ((AntivirusListView) AntivirusListView.this)
						.getExpandableListPosition(AntivirusListView.this
								.getFirstVisiblePosition());
				int groupPosition = ExpandableListView
						.getPackedPositionGroup(flatPos);
				((AntivirusListView) AntivirusListView.this)
						.collapseGroup(groupPosition);
			}
		});
	}
}
