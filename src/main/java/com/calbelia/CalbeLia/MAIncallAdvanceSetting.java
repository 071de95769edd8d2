/*
 * Hosts three tabs, each running its own activity through an Intent: time filter settings,
 * number-segment filter settings and area filter settings. SubSetContentView builds the tabs,
 * opens the first one, then restyles every tab header according to the screen width.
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

public class MAIncallAdvanceSetting extends MATabActivity {
	int width;
	Display display;
	private TabWidget tWidget;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void SubSetContentView() 
	{
		display=getWindowManager().getDefaultDisplay();
		// Screen width in pixels decides the tab header height in the loop below.
		width=display.getWidth();
        TabHost tabHost = getTabHost();
        
        tabHost.addTab(tabHost.newTabSpec("tabTimeFilterSetting")
                .setIndicator(getResources().getString(R.string.setegnbegintime))
                .setContent(new Intent(this, MAIncallFilterTimeSetting.class)));
        getResources().getDrawable(R.drawable.scanpkgssmall);
        tabHost.addTab(tabHost.newTabSpec("tabNumSegFilterSetting")
                .setIndicator(getResources().getString(R.string.ma_filter_advanceSetting_apply))
                .setContent(new Intent(this, MAIncallNumSegFilterSetting.class)));
        getResources().getDrawable(R.drawable.scanpkgssmall);
        tabHost.addTab(tabHost.newTabSpec("tabAreaFilterSetting")
                .setIndicator(getResources().getString(R.string.ma_incallrole_advanceSetting_apply))
                .setContent(new Intent(this, MAIncallAreaFilterSetting.class)));
        
        tWidget = tabHost.getTabWidget();
        int tabs = tWidget.getChildCount();
        
        tabHost.setCurrentTab(0);
        
        // Each header's title is centered at text size 23; headers are 50 px tall on screens
        // narrower than 480 px (a 320 px screen gets 50) and 70 px otherwise.
        for (int i = 0; i < tabs; i++) 
        {
            View view = tWidget.getChildTabViewAt(i);
          
            TextView tv = (TextView) view.findViewById(android.R.id.title);
            tv.setTextSize(23);
            tv.setGravity(Gravity.CENTER);
            if(width<480) 
            	view.getLayoutParams().height=50;
        
            else
            	view.getLayoutParams().height=70;
            
        }
         
	}

}
