/*
 * Handles two broadcasts. When a package is fully removed, and not merely replaced, its name is
 * deleted from both the ignore and quarantine tables of SPUPEditDB, matching case-insensitively.
 * On phone-state changes it calls MS_BuyTickets.NotifyIDLE for the idle state and
 * MS_BuyTickets.NotifyOFFHooK for off-hook.
 */
package com.calbelia.safeguard.speedup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * 应用管理 广播接受者
 * 
 * 
 */
public class SPUPReceiver extends BroadcastReceiver {

	int state = -1;
	private SPUPWhiteListActivity mSpupWhiteListActivity;
	private SPUPQuarantineList mQuarantineList;
	private SPUPEditDB spupEditDB;
	private SPUPUninstallList mSPUPUninstallList;
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("pkgNamepkgNamepkgName", "pkgNamepkgNamepkgName");
		this.context = context;
		mSpupWhiteListActivity = new SPUPWhiteListActivity();
		mQuarantineList = new SPUPQuarantineList();
		spupEditDB = SPUPEditDB.getInstance();
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")
				&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			// The data string has the form "package:<name>", and the 8 characters of "package:"
			// are dropped; for example, "package:com.x" gives "com.x".
			String pkgName = intent.getDataString().substring(8);
			ArrayList<String> packagenames = spupEditDB.getIgnoreItem();
			for (String packagename : packagenames) {
				if (packagename.compareToIgnoreCase(pkgName) == 0) {
					spupEditDB.deleteIgnore(packagename);
					Log.d("pkgNamepkgNamepkgName", "删除了包名为" + pkgName);
				}
			}
			ArrayList<String> quarPackageNames = spupEditDB.getGeliItem();
			for (String geliPackageName : quarPackageNames) {
				if (geliPackageName.compareToIgnoreCase(pkgName) == 0) {
					spupEditDB.deleteGeli(geliPackageName);
					Log.d("pkgNamepkgNamepkgName", "删除了包名为" + pkgName);
				}
			}
		}
		if (intent.getAction().equalsIgnoreCase(
				"android.intent.action.PHONE_STATE")) {
			String state = intent.getStringExtra("state");
			// Any other phone state, such as ringing, is ignored.
			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
				MS_BuyTickets.NotifyIDLE();
			} else if (state
					.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

				MS_BuyTickets.NotifyOFFHooK();

			}
		}
	}

}
