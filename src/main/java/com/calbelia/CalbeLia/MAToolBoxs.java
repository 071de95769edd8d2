/*
 * Tab screen built on MATabActivity that adds two tabs, each hosting a whole activity (MAWorld,
 * then MATools) with a string label and an icon. The tabs are added after the base onCreate has
 * already run its styling pass.
 */
package com.calbelia.CalbeLia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

public class MAToolBoxs extends MATabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		// The call order sets the tab order: MAWorld comes first and is the tab shown at start.
		addMAWorld(tabHost);
		addMATools(tabHost);
	}
	
	
	private void addMAWorld(TabHost tabHost) {
		Drawable drab1            = getResources().getDrawable(R.drawable.mobileannsmall);
		Intent intent = new Intent(this, MAWorld.class);
		// The tag given to newTabSpec identifies the tab within the TabHost, and the Intent starts
		// the activity that fills it.
		tabHost.addTab(tabHost.newTabSpec("tabMAWorldPage")
				.setIndicator(getResources().getString(R.string.moanworld), drab1)
				.setContent(intent));
	}
	
	private void addMATools(TabHost tabHost) {
		Drawable drab1            = getResources().getDrawable(R.drawable.tip1);
		Intent intent = new Intent(this, MATools.class);
		tabHost.addTab(tabHost.newTabSpec("tabMAToolsList")
				.setIndicator(getResources().getString(R.string.matoolsbox), drab1)
				.setContent(intent));
	}
}
