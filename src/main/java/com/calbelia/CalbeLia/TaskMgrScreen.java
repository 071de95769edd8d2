package com.calbelia.CalbeLia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class TaskMgrScreen extends MATabActivity {	
	 /** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	@Override
	protected void SubSetContentView() 
	{
		setTitle(R.string.taskmgr);
		TabHost TabHost = getTabHost();
		
		Drawable drab1 = this.getResources().getDrawable(R.drawable.processsmall);
		TabSpec tabAppInMem = TabHost.newTabSpec("tabAppInMem").setIndicator(this.getResources().getString(R.string.ma_process_inmem), drab1).setContent(
		new Intent(this, MAAppInMemListView.class));
		TabHost.addTab(tabAppInMem);
		
		Drawable drab2 = this.getResources().getDrawable(R.drawable.apprunningsmall);
		TabSpec tabAppRunning = TabHost.newTabSpec("tabAppRunning").setIndicator(this.getResources().getString(R.string.ma_app_running),drab2).setContent(
		new Intent(this, MAAppRunningListView.class));
		TabHost.addTab(tabAppRunning);	
		
		Drawable drab3 = this.getResources().getDrawable(R.drawable.appservicesmall);
		TabSpec tabServiceRunning = TabHost.newTabSpec("tabServiceRunning").setIndicator(this.getResources().getString(R.string.ma_service_running),drab3).setContent(
		new Intent(this, MAServiceRunningListView.class));		
		TabHost.addTab(tabServiceRunning);
		
		Drawable drab4 = this.getResources().getDrawable(R.drawable.packageesmall);
		TabSpec tabPackageInstalled = TabHost.newTabSpec("tabPackageInstalled").setIndicator(this.getResources().getString(R.string.ma_pkg_installed),drab4).setContent(
		new Intent(this, MAPkgInstalledListView.class));
		TabHost.addTab(tabPackageInstalled);
	}
}
