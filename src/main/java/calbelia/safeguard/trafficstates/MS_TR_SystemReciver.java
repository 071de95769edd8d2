/*
 * Starts MS_TR_FloatWinService when the float_win_cbp preference, the flag
 * MS_TR_MySharedpreference.setfloatwin writes, is true; when the key is unset its default of false
 * leaves the service stopped. The incoming broadcast's action is not checked, so every broadcast
 * delivered here is handled the same way.
 */
package calbelia.safeguard.trafficstates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class MS_TR_SystemReciver extends BroadcastReceiver {

	private static final String FLOATWIN_KEY = "float_win_cbp";

	/**
	 * 这里开启FloatWinService
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		boolean isFloatWinShow = false;
		isFloatWinShow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FLOATWIN_KEY, false);
		if (isFloatWinShow) {
			Intent fwIntent = new Intent(context, MS_TR_FloatWinService.class);
			if((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startService(fwIntent);
		}

	}

}
