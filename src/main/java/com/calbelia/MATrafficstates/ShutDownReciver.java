/*
 * When the global service flag is on, reads every uid that DataModify tracks, sums its received
 * and sent bytes from TrafficStats and writes that total back through updateUidUse.
 */
package com.calbelia.MATrafficstates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.util.Log;

import calbelia.safeguard.speedup.MAGlobolSettings;

import java.util.List;

public class ShutDownReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MAGlobolSettings.getMaSecureServiceOn()) {
			DataModify dataModify = DataModify.getInstance(context);
			List<Integer> uids = dataModify.getAllUid();
			for (int i = 0; i < uids.size(); i++) {
				// TrafficStats can return UNSUPPORTED, which is -1 per direction. Such a uid is
				// skipped so its stored usage is kept.
				long rx = TrafficStats.getUidRxBytes(uids.get(i));
				long tx = TrafficStats.getUidTxBytes(uids.get(i));
				if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
					continue;
				}
				// Received plus sent bytes, so a uid with 1000 received and 500 sent is stored as
				// 1500.
				long use = rx + tx;
				dataModify.updateUidUse(uids.get(i), use);
			}
			Log.i("turn__off","\ufffd\u063b\ufffd\ufffd\ufffd");
		}

	}

}
