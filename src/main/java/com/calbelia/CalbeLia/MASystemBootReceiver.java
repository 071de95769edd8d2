/*
 * Starts CalbeLiaService when this broadcast arrives, but only while MAGlobolSettings reports the
 * secure service as on; otherwise the broadcast is ignored.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.CalbeLiaService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收开机启动广播
 */
public class MASystemBootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(MAGlobolSettings.getMaSecureServiceOn()){
            Intent it = new Intent(context, CalbeLiaService.class);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startService(it);
		}
	}
}
