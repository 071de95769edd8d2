package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.CalbeLiaService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserPresentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(MAGlobolSettings.getMaSecureServiceOn())
		{
	         Intent s = new Intent(context, CalbeLiaService.class);
	         if((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) 
	        	 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         context.startService(s);
		}
    }
}
