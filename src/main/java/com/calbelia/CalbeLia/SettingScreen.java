/*
 * Builds a three-tab settings screen on the TabHost supplied by MATabActivity. Each tab has a
 * label, an icon and an Intent for the activity hosted as its content: general scan settings, SMS
 * filter settings and incoming-call settings, added in that order.
 */
package com.calbelia.CalbeLia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

public class SettingScreen extends MATabActivity {

	@Override
	protected void SubSetContentView() {
		TabHost tabHost = getTabHost();

		//计划扫描设置
		Drawable drab0 = getResources().getDrawable(R.drawable.scanpkgssmall);
		tabHost
				.addTab(tabHost
						.newTabSpec("tabScanSetting")
						.setIndicator(
								getResources().getString(
										R.string.ma_pkg_scan_setting_title),drab0)
						.setContent(new Intent(this, MAGeneralSetting.class)));
		
		Drawable drab1 = getResources().getDrawable(R.drawable.smsfilter);
		tabHost
				.addTab(tabHost
						.newTabSpec("tabFilterSus")
						.setIndicator(
								getResources().getString(
										R.string.egnstatus),drab1)
						.setContent(new Intent(this, MASmsGeneralSetting.class)));
		//还可以添加一个指示符，第二个参数指定指示符图标的资源标识符。
		Drawable drab2 = getResources().getDrawable(R.drawable.incallfilter);
		tabHost
				.addTab(tabHost
						.newTabSpec("tabInCallFilterSus")
						.setIndicator(
								getResources().getString(
										R.string.incallstatus),drab2)
						.setContent(new Intent(this, MAIncallGeneralSetting.class)));
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
