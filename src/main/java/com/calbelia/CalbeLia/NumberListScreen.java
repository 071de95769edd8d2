package com.calbelia.CalbeLia;

import android.content.Intent;
import android.widget.TabHost;

/** 自定义黑白名单: the black and the white number list as two tabs. */
public class NumberListScreen extends MATabActivity {

	@Override
	protected void SubSetContentView() {
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tabBlackNumList")
				.setIndicator(getResources().getString(R.string.blacknumber_name))
				.setContent(new Intent(this, MABlackNumList.class)));
		tabHost.addTab(tabHost.newTabSpec("tabWhiteNumList")
				.setIndicator(getResources().getString(R.string.whitenumber_name))
				.setContent(new Intent(this, MAWhiteNumList.class)));
	}
}
