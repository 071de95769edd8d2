/*
 * A tab label TextView built in code: a centered 18sp title whose text color and background come
 * from selector resources, so both follow the view's state.
 */
package calbelia.safeguard.antiharassment;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

public class TopTabView extends TextView{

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
