/*
 * Keeps the MS_TR_DateModify uid tables in step with package installs and removals. On
 * PACKAGE_ADDED it reads the package's uid and label and, unless already recorded, adds it to the
 * uid table and uid_temp with zero usage; on a real PACKAGE_REMOVED it looks the uid up by package
 * name and deletes it from both.
 */
package calbelia.safeguard.trafficstates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class MS_TR_PackageReciver extends BroadcastReceiver {

	private MS_TR_DateModify dataModify;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Integer.parseInt(Build.VERSION.SDK)>=8){
			dataModify = MS_TR_DateModify.getInstance();
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// The data string has the form package:<name>, so dropping its first eight
				// characters leaves the package name.
				String installName = intent.getDataString().substring(8);			
				PackageManager pm = context.getPackageManager();
				try {
					ApplicationInfo ai = pm.getApplicationInfo(installName, PackageManager.GET_UNINSTALLED_PACKAGES);
					int nameid = ai.uid;
					String processName = String.valueOf(ai.loadLabel(pm));
					boolean isExist = dataModify.isUidExist(installName);
					if(!isExist) {
						dataModify.addUID(nameid,installName,processName,0L);
						// uid_temp is where PACKAGE_REMOVED looks the uid up, as for the apps
						// listed when the tables were made.
						dataModify.insertIntoTempTable(nameid,installName,0L);
					}
				} catch (PackageManager.NameNotFoundException e) {
					// If the package is already gone, nothing is recorded.
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				// An app update sends PACKAGE_REMOVED with EXTRA_REPLACING set; returning keeps
				// its uid and stored usage, and the following PACKAGE_ADDED finds it already
				// present.
				if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					return;
				}
				String removeName=intent.getDataString().substring(8);
				int uid = dataModify.findUID(removeName);
				dataModify.deleteAnRecordFromUID(uid);
				dataModify.deleteAnRecordFromUIDTemp(uid);
				
			}
		}

	}

}
