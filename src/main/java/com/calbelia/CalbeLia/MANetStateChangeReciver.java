/*
 * On any broadcast it receives, starts a new thread that checks whether the active network is
 * Wi-Fi. If it is, the thread asks MAUpdateManager for a newer version and opens the update dialog
 * unless the answer is "0". onReceive returns as soon as the thread is started.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.common.MAUpdateManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MANetStateChangeReciver extends BroadcastReceiver {
	Context con;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		con = context;
		Thread getNewV = new Thread() {

			public void run() {
				super.run();
				final ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				// only check for a new version while on Wi-Fi
				if (activeNetInfo != null
						&& activeNetInfo.getTypeName().equals("WIFI")) {
					final String strUrlPkg = MAUpdateManager
							.getMAUpdateManager(con).checkNewVersionCode();
					// "0" means there is nothing to offer; any other string is passed to the
					// dialog.
					if (strUrlPkg.compareToIgnoreCase("0") != 0) {
						MAUpdateManager.getMAUpdateManager(con).popupUpdateDialog(strUrlPkg);
					}
				}
			}

		};
		getNewV.start();
	}
}
