/*
 * Keeps named wake locks in a static map so a lock taken in one place can be released by name
 * elsewhere.
 */
package com.calbelia.CalbeLia;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;

public class MAWakeLockManager 
{
	private static HashMap<String, PowerManager.WakeLock> locks = new HashMap<String, PowerManager.WakeLock>();
	
	public static int AcquireLock(Context aContext, String lockName, int lockFlag)
	{
		int iRet = 0;
		// A name already in the map returns -1 and acquires nothing more; otherwise a new lock is
		// created, stored and acquired, and 0 is returned.
		if( locks.containsKey(lockName) )
		{
			iRet = -1;
		}
		else
		{
			PowerManager pw = (PowerManager)aContext.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wlk = pw.newWakeLock(lockFlag, lockName);
			locks.put(lockName, wlk);
			wlk.acquire();
		}
			
		return iRet;
	}
	
	public static int ReleaseLock(String lockName)
	{
		int iRet = 0;
		// An unknown name returns -1; a known one is released if held and then removed from the
		// map.
		if( !locks.containsKey(lockName) )
		{
			iRet = -1;
		}
		else
		{
			PowerManager.WakeLock wlk = (PowerManager.WakeLock)locks.get(lockName);
			if( wlk != null )
				if( wlk.isHeld() )
					wlk.release();
			
			locks.remove(lockName);
		}
		
		return iRet;
	}
	
	public static void ReleaseAllLocks()
	{
		for( PowerManager.WakeLock wlk : locks.values() )
		{
			if( wlk != null )
				if( wlk.isHeld() )
					wlk.release();
		}
			
		locks.clear();
	}
}
