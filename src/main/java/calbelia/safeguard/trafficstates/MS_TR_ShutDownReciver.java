/*
 * For every uid stored in MS_TR_DateModify, sums the bytes TrafficStats reports as received and
 * sent since boot and saves that total as the uid's usage.
 */
package calbelia.safeguard.trafficstates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;

import java.util.List;

public class MS_TR_ShutDownReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
		List<Integer> l=dataModify.getAllUid();
		for (int i = 0; i <l.size() ; i++) {
			long use = TrafficStats.getUidRxBytes(l.get(i)) + TrafficStats.getUidTxBytes(l.get(i));
			dataModify.updateUidUse(l.get(i), use);
		}
	
	}

}
