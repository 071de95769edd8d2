/*
 * Reports whether Wi-Fi or mobile data is connected by asking the connectivity service through the
 * application instance; each check looks only at its own network type.
 */
package com.calbelia.safeguard.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.calbelia.safeguard.MASafeGuard;

public class NetUtils {
	
	public static boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) MASafeGuard.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// devices without this network type report no info
		if (info == null) {
			return false;
		}
		State wifi = info.getState();
		
		// Only CONNECTED counts; CONNECTING, SUSPENDED and other states return false.
		return wifi == State.CONNECTED;
	}
	
	public static boolean isMobileConnected() {
		ConnectivityManager cm = (ConnectivityManager) MASafeGuard.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without this network type report no info
		if (info == null) {
			return false;
		}
		State mobile = info.getState();
		
		return mobile == State.CONNECTED;
	}
}
