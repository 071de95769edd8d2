/*
 * Device-admin receiver whose enable, disable and disable-request callbacks only defer to the
 * platform defaults.
 */
package com.calbelia.CalbeLia;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class MADeviceAdminRecv extends DeviceAdminReceiver
{


	@Override
	public CharSequence onDisableRequested(Context paramContext,
			Intent paramIntent) 
	{
		// Passes on the default result, which is null, meaning no warning is shown before the
		// admin is disabled.
		return super.onDisableRequested(paramContext, paramIntent);
	}

	@Override
	public void onDisabled(Context paramContext, Intent paramIntent) 
	{
		super.onDisabled(paramContext, paramIntent);
	}

	@Override
	public void onEnabled(Context paramContext, Intent paramIntent) 
	{
		super.onEnabled(paramContext, paramIntent);
	}
}
