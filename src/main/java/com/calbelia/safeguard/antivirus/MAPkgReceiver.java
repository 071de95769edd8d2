/*
 * Reacts to package install and update broadcasts. An install first refreshes the stored
 * permissions of all apps; both cases then take the package name from the intent data. The package
 * is skipped if it appears in the white-list string array. Otherwise, if scanning after install is
 * enabled in AntivirusPreferences, it goes to AntivirusManager as a one-item list for a virus
 * scan.
 */
package com.calbelia.safeguard.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.permission.PermenentData;
import com.calbelia.safeguard.permission.PermissionUtil;
import com.tencent.tmsecure.common.TMSApplication;

import java.util.ArrayList;
import java.util.List;

public class MAPkgReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of onReceive; isNeedScan and scanPkgDexFileInfo read it, so they rely on
	 * onReceive having run first.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			PermenentData.getInstance().setAppPermissions(PermissionUtil.getAllAppPermission(TMSApplication.getApplicaionContext()));
			scanPkg(intent);
		}else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			scanPkg(intent);
		}
	}

	private void scanPkg(Intent intent) {
		// Data such as package:com.example.app becomes com.example.app.
		String strPkg = intent.getDataString().replace("package:", "");
		if (isNeedScan(strPkg)) {
			scanPkgDexFileInfo(strPkg);
		}
	}

	private boolean isNeedScan(String pkgName){
		String[] saWhiteListEx = context.getResources().getStringArray(R.array.ms_antivirus_white_list);
		boolean rb = true;
		for(int i=0; i<saWhiteListEx.length; i++){
			if (pkgName.equals(saWhiteListEx[i])) {
				rb = false;
				break;
			}
		}
		return rb;
	}
	
	public void scanPkgDexFileInfo(String aPackage) {
		if (AntivirusPreferences.getIsScanAfterPkgInstalled()) {
			List<String> strPgkNames = new ArrayList<String>();
			strPgkNames.add(aPackage);
			AntivirusManager.getInstance().qVirusScanPackage(strPgkNames, context);
		}
	}

}
