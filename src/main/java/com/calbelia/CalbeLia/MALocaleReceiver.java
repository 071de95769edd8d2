package com.calbelia.CalbeLia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On each broadcast it copies the raw resource mavirondes to mavirondes.des in the SMS filter's
 * buffer directory.
 */
public class MALocaleReceiver extends BroadcastReceiver{
	private static final String TAG = "MALocaleReceiver:";
	@Override
	public void onReceive(Context context, Intent intent) {
		String strDesDexFileRet=MASMSFilter.getMASmsFilter(context)
		.getPkgAnalyseBufferPath();
		MASMSFilter.getMASmsFilter(context).MoveVironDefFileToLocal(
				R.raw.mavirondes, strDesDexFileRet + "/mavirondes.des");
	}
}
