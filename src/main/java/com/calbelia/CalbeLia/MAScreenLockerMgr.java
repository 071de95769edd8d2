/*
 * Singleton that registers screen-off and screen-on broadcast receivers on the application context
 * and removes them again. Both receivers only log the event.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.MASafeGuard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class MAScreenLockerMgr{

	private static MAScreenLockerMgr m_Instance =null;
	
	/**
	 * Null when no receiver is registered; the stored object is the one later passed to
	 * unregisterReceiver.
	 */
	BroadcastReceiver m_ScreenOffRecv =null;
	BroadcastReceiver m_ScreenOnRecv =null;
	public static MAScreenLockerMgr getInstance(){
		if(m_Instance==null){
			m_Instance = new MAScreenLockerMgr();
		}
		return m_Instance;
	}
	private MAScreenLockerMgr(){
	
	}
	public boolean toUseMAScreenLocker(){
		// Never changed, so both methods return true.
		boolean bRet = true;
		// Unregisters any earlier pair first, so repeated calls never leave duplicate receivers
		// registered.
		if(m_ScreenOffRecv!=null){
			MASafeGuard.getInstance().unregisterReceiver(m_ScreenOffRecv);
			m_ScreenOffRecv =null;
		}
		if(m_ScreenOnRecv!=null){
			MASafeGuard.getInstance().unregisterReceiver(m_ScreenOnRecv);
			m_ScreenOnRecv=null;
		}
	
		IntentFilter ifScreenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		IntentFilter ifScreenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
		
		m_ScreenOffRecv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(MAScreenLockerMgr.class.getName(), "SCREEN_OFF");
			}
		};
		m_ScreenOnRecv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(MAScreenLockerMgr.class.getName(), "SCREEN_ON");
			}
		};
		// Registered in code against the application, so they stay registered until
		// unUseMAScreenLocker removes them.
		MASafeGuard.getInstance().registerReceiver(m_ScreenOffRecv, ifScreenOff);
		MASafeGuard.getInstance().registerReceiver(m_ScreenOnRecv, ifScreenOn);
		return bRet;
	}
	public boolean unUseMAScreenLocker(){
		boolean bRet = true;
		
		if(m_ScreenOffRecv!=null){
			MASafeGuard.getInstance().unregisterReceiver(m_ScreenOffRecv);
			m_ScreenOffRecv =null;
		}
		if(m_ScreenOnRecv!=null){
			MASafeGuard.getInstance().unregisterReceiver(m_ScreenOnRecv);
			m_ScreenOnRecv=null;
		}
		return bRet;	
	}
}
