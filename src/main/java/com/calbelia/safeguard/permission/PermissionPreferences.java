/*
 * Stores one network-access flag per uid in a private SharedPreferences file, using the uid's
 * decimal string as the key.
 */
package com.calbelia.safeguard.permission;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbelia.safeguard.MASafeGuard;

/**
 * 网络防护相关Preferences的Wrapper类
 * 
 */
public class PermissionPreferences
{
	
	private static final String PREFERENCES_NAME = "permissionPreferences";
    
	public static final void setNetWorking(int uid,boolean isOrPermission)
	{
		SharedPreferences preferences = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so getNetWorkingByUid sees the new value as soon as this
		// returns.
		preferences.edit().putBoolean(""+uid, isOrPermission).commit();
	}
	
	public static final boolean getNetWorkingByUid(int uid){
		
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing key defaults to true, so an unknown uid is reported as allowed.
		if(settings.getBoolean("" + uid, true)){
			return true;
		}
		return false;
	}
}
