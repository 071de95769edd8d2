/*
 * Builds a two-tab screen on MATabActivity: a scan-result tab that hosts
 * MAQVirusScanResultActivity and a tab that hosts MAGeliPkgListView. The incoming intent's
 * "getResultStyle" and "RESULT_MODE" extras are copied onto the result tab's intent, defaulting to
 * 0 and 1 when absent.
 */
package com.calbelia.CalbeLia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

public class MAAntiVirusScreen extends MATabActivity
{
	protected void SubSetContentView()
	{
		TabHost tabHost = getTabHost();
		Intent intnt=getIntent();
		intnt.getIntExtra("tabIdx", 0);
		int getRetStyleIdx=intnt.getIntExtra("getResultStyle", 0);
		int mode = intnt.getIntExtra("RESULT_MODE", 1);
		
		Intent idtResults=new Intent (this, MAQVirusScanResultActivity.class);
		idtResults.putExtra("getResultStyle", getRetStyleIdx);
		idtResults.putExtra("RESULT_MODE", mode);
		Drawable drab2 = getResources().getDrawable(R.drawable.scanresultsmall);
		// Added first, so the scan-result tab sits at index 0 and the list tab at index 1.
		tabHost.addTab(tabHost.newTabSpec("tabPkgScanResult").setIndicator(getResources().getString(R.string.ma_pkg_scan_result), drab2).setContent(idtResults));
		Drawable drab1 = getResources().getDrawable(R.drawable.geliqusmall);
		tabHost.addTab(tabHost.newTabSpec("tabGeliqu").setIndicator(getResources().getString(R.string.ma_pkg_geli_title), drab1)
				.setContent(new Intent(this,MAGeliPkgListView.class))
				);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
}
