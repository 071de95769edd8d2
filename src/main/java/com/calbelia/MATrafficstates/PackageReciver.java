/*
 * Keeps the traffic database's per-app uid records in step with installs and removals. Nothing
 * happens when the global secure service is off or the API level is below 8. On an install whose
 * package is not yet recorded, it stores the uid, package name and label with a zero counter in
 * both the main and the temporary tables. On a removal that is not part of an update, it looks the
 * uid up by package name and deletes it from both tables.
 */
package com.calbelia.MATrafficstates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import calbelia.safeguard.speedup.MAGlobolSettings;

public class PackageReciver extends BroadcastReceiver {

	private DataModify dataModify;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!MAGlobolSettings.getMaSecureServiceOn()||Integer.parseInt(Build.VERSION.SDK)<8)
			return;
		dataModify=DataModify.getInstance(context);

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The data string has the form "package:<name>", so dropping the first 8 characters
			// leaves the package name.
			String installName=intent.getDataString().substring(8);
			Log.d("debug", "add package "+installName);

			// 查找该包的应用信息
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo ai;
			try {
				ai = packageManager.getApplicationInfo(
						installName,
						PackageManager.GET_UNINSTALLED_PACKAGES);

				int uid = ai.uid;
				String processName=String.valueOf(ai.loadLabel(packageManager));
				Log.d("debug", "add package "+processName);

				boolean isExist=dataModify.isUidExist(installName);
				if(!isExist){
					dataModify.addUID(uid, installName, processName, 0L);
					// uid_temp is where PACKAGE_REMOVED looks the uid up
					dataModify.insertIntoTempTable(uid, installName, 0L);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// An update keeps the existing records
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
				return;
			String removeName=intent.getDataString().substring(8);

			// 删除对应的记录
			int uid=dataModify.findUID(removeName);
			dataModify.deleteAnRecordFromUID(uid);
			dataModify.deleteAnRecordFromUIDTemp(uid);

		}
	}

}
