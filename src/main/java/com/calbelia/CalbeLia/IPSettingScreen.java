/*
 * Builds a two-tab screen in the tab host from MATabActivity: one tab starts MAIPCallSetting and
 * the other MAIPNumbers, each labelled with a string resource and a small icon.
 */
package com.calbelia.CalbeLia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

/*
 * IP拨号页面!
 */
public class IPSettingScreen extends MATabActivity
{
	/** 子页面创建!  **/
	@Override
	protected void SubSetContentView()
	{
		// Tabs appear in the order they are added, so the call-setting tab comes first.
		TabHost tabHost = getTabHost();
		
		TabHost.TabSpec spec;
		
		Drawable drab1 = getResources().getDrawable(R.drawable.ipdialsmall);
		// Tab tags are the names the TabHost uses to tell tabs apart, so each must be unique.
		spec = tabHost
		.newTabSpec("tabCallFilterSus")
		.setIndicator(
				getResources().getString(R.string.ipcallstatus),
				drab1)
		.setContent(
				new Intent(this,
						MAIPCallSetting.class));
		tabHost.addTab(spec);
		
		Drawable drab2 = getResources().getDrawable(R.drawable.journalsmall);
		spec = tabHost
		.newTabSpec("tabIPNumberList")
		.setIndicator(
				getResources()
				.getString(
						R.string.ipnumberlist),
						drab2)
		.setContent(
				new Intent(this,
						MAIPNumbers.class));
		tabHost.addTab(spec);
		
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	

}
