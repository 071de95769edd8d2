/*
 * Builds the about screen as two tabs in the tab host from MATabActivity: one shows MAAboutDetails
 * and the other MAUserLicence, each labelled with a string resource and a small icon.
 */
package com.calbelia.CalbeLia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

/*
 * 关于页面!
 */
public class MAAboutInfo extends MATabActivity
{

	@Override
	protected void SubSetContentView()
	{
		TabHost tabHost = getTabHost();
		
		TabHost.TabSpec spec;
		
		// Each tab's content is a whole activity started by its Intent, not a view.
		Drawable drab = getResources().getDrawable(R.drawable.mobileannsmall);
		spec = tabHost
		.newTabSpec("tabMAAboutDetails")
		.setIndicator(
				getResources().getString(R.string.about_calbelia),
				drab)
		.setContent(
				new Intent(this,
						MAAboutDetails.class));
		tabHost.addTab(spec);
		
		Drawable drab1 = getResources().getDrawable(R.drawable.selectedsmall);
		spec = tabHost
		.newTabSpec("tabMAUserlicence")
		.setIndicator(
				getResources()
				.getString(
						R.string.malicence),
						drab1)
		.setContent(
				new Intent(this,
						MAUserLicence.class));
		tabHost.addTab(spec);
		
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
