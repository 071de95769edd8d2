package com.calbelia.CalbeLia;

import android.widget.TextView;

/**
 * 安全资讯, the first tab of MAToolBoxs. The first commit holds nothing of its content, so it
 * shows its title only.
 */
public class MAWorld extends MAActivity {

	@Override
	protected void SubSetContentView() {
		TextView title = new TextView(this);
		title.setText(R.string.moanworld);
		setContentView(title);
	}
}
