/*
 * Text view styled as a top tab, with centered 18sp text, selector-based text colour and
 * background, and 10-pixel padding beside compound drawables.
 */
package com.calbelia.safeguard.antiharassment;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

public class TopTabView extends TextView {

	public TopTabView(Context context, String title) {
		super(context);
		setText(title);
		setTextColor(getResources().getColorStateList(R.drawable.seletor_text_color));
		setGravity(Gravity.CENTER);
		setCompoundDrawablePadding(10);
		setBackgroundResource(R.drawable.selector_top_tab_bg);
		setTextSize(18);
	}
	
}
