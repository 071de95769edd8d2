/*
 * Hosts two tabs, each running its own activity through an Intent, MaSmsFilterTimeSetting and
 * MASmsFilterNumSegSetting. The tabs are built in the SubSetContentView override after the parent
 * version runs. Every tab indicator is then restyled with centred text of size 23 and a height
 * chosen from the screen width.
 */
package com.calbelia.CalbeLia;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MASmsFilterAdvanceSetting extends MATabActivity {
	
	private TabWidget tWidget;
	int width;
	Display display;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	protected void SubSetContentView() {
		super.SubSetContentView();
		
		display = getWindowManager().getDefaultDisplay();    
		width = display.getWidth();
		TabHost tabHost = this.getTabHost();

		getResources().getDrawable(R.drawable.scanpkgssmall);
		tabHost.addTab(tabHost
				.newTabSpec("tabTimeFilterSetting")
				.setIndicator(
						getResources().getString(R.string.setegnbegintime))
						.setContent(new Intent(this,MaSmsFilterTimeSetting.class)));
		

		getResources().getDrawable(R.drawable.scanpkgssmall);
		tabHost.addTab(tabHost
				.newTabSpec("tabNumSegFilterSetting")
				.setIndicator(
						getResources().getString(R.string.ma_filter_advanceSetting_apply))
						.setContent(new Intent(this,MASmsFilterNumSegSetting.class)));

		tWidget = tabHost.getTabWidget(); 
		// Counts the indicators actually created, which is two after the addTab calls above.
		int tabs = tWidget.getChildCount();

		tabHost.setCurrentTab(0);
		for (int i = 0; i < tabs; i++) {
			View view = tWidget.getChildTabViewAt(i);
			TextView tv = (TextView) view.findViewById(android.R.id.title);
			
			tv.setTextSize(23);
			tv.setGravity(Gravity.CENTER);
			// Narrow screens get shorter tabs: a width of 320 gives height 50, and 720 gives 70.
			if(width < 480){
				view.getLayoutParams().height = 50;  
			}else {
				view.getLayoutParams().height = 70; 
			}
		}

	}
	
}
