/*
 * Builds a bottom-bar tab as a centered white label, with its icon above the text and a selector
 * background.
 */
package calbelia.safeguard.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

public class BottomTabView extends TextView{
	public BottomTabView(Context context,String title,int drawableRes) {
		super(context);
		setText(title);	
		setTextColor(Color.WHITE);	
		setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawableRes)
				, null, null);
		setGravity(Gravity.CENTER);
		// Two pixels separate the icon from the title.
		setCompoundDrawablePadding(2);
		setBackgroundResource(R.drawable.selector_main_bottom_tabview_bg);
	}
}
