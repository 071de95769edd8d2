/*
 * When the global service flag is on and the float-window preference is enabled, starts
 * FloatWinService. It reads the same "float_win_cbp" key that Settings writes.
 */
package com.calbelia.MATrafficstates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import calbelia.safeguard.speedup.MAGlobolSettings;

public class SystemReciver extends BroadcastReceiver{
	private static final String FLOATWIN_KEY = "float_win_cbp";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(MAGlobolSettings.getMaSecureServiceOn()){
			boolean isFloatWinShow = PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean(FLOATWIN_KEY, false);
			if(isFloatWinShow){
				Intent fwIntent = new Intent(
						context,
						com.calbelia.MATrafficstates.FloatWinService.class);
			    if ((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    }
				context.startService(fwIntent);
			}
		}
	}

}
