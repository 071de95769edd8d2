package com.calbelia.CalbeLia;
import calbelia.safeguard.antivirus.AntivirusManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On each broadcast it copies the raw resource mavirondes to mavirondes.des in the antivirus
 * buffer directory.
 */
public class MALocaleReceiver extends BroadcastReceiver{
	private static final String TAG = "MALocaleReceiver:";
	@Override
	public void onReceive(Context context, Intent intent) {
		String strDesDexFileRet=AntivirusManager.getInstance()
		.getPkgAnalyseBufferPath();
		AntivirusManager.getInstance().MoveVironDefFileToLocal(
				R.raw.mavirondes, strDesDexFileRet + "/mavirondes.des");
	}
}
