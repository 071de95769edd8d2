/*
 * Lazily created singleton that reports whether MADeviceAdminRecv is an active device
 * administrator. It builds the policy service and component once, using the MASafeGuard instance
 * as the context.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.MASafeGuard;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class MADeviceAdminMgr
{
	DevicePolicyManager mDPM;
	ComponentName mDeviceAdmin;
	private static MADeviceAdminMgr m_Instance = null;
	
	public static MADeviceAdminMgr getInstance()
	{
		if (null == m_Instance)
		{
			m_Instance = new MADeviceAdminMgr();
		}
		return m_Instance;
	}
		
	private MADeviceAdminMgr()
	{
		mDPM = (DevicePolicyManager)MASafeGuard.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
		mDeviceAdmin = new ComponentName(MASafeGuard.getInstance(), MADeviceAdminRecv.class);
	}
	
	public boolean isActiveAdmin()
	{		
		// Asks the policy service about the component built in the constructor. The two
		// screen-lock methods below return false without touching it.
		return mDPM.isAdminActive(mDeviceAdmin);
	}
	
	public boolean toUseScreenLock()
	{
		return false;
	}
	
	public boolean unUseScreenLock()
	{
		return false;
	}
}
