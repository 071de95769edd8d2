/*
 * Reacts to connectivity broadcasts, but only on API level 8 and above. When the active network is
 * Wi-Fi, it compares the current SSID with the hotspot names held by MS_TR_DateModify. A name it
 * has not seen is passed to both addWifiConnectedPoint and addNet. It then starts or stops
 * MS_TR_GprsService and MS_TR_WifiService to follow the mobile and Wi-Fi connection states, gated
 * by two boolean preferences that default to true.
 */
package calbelia.safeguard.trafficstates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class MS_TR_ConnectedStateChangeReceiver extends BroadcastReceiver {	
	private MS_TR_DateModify dataModify;
	private final static String MOBILE_KEY = "mobile_monitor_cbp";
	private final static String WIFI_KEY = "wifi_monitor_cbp";
	
	@Override
	public void onReceive(Context context, final Intent intent) {
		if (Integer.parseInt(Build.VERSION.SDK)>=8) {
			dataModify = MS_TR_DateModify.getInstance();
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			// isWifiExit ends true only when some stored name equals the SSID. An empty list sets
			// it false, each mismatch sets it false, and a match sets it true and ends the loop;
			// with list [CMCC, Home] and SSID Home it goes false, then true.
			boolean isWifiMonitorOn,isMobileMonitorOn, isWifiExit = true;
			ArrayList<String> pName = dataModify.getWifiConnectedPointName();
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (activeNetInfo != null) {
				if (activeNetInfo.getTypeName().equals("WIFI")) {
					// 获取wifi链接的网络热点名字
					WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
					// Since Android 4.2 the name comes wrapped in double quotes; they are taken off.
					String name = String.valueOf(wm.getConnectionInfo().getSSID()).replaceAll("^\"(.*)\"$", "$1");
					if(pName.size()==0)
						isWifiExit = false;
					for (int i = 0; i < pName.size(); i++) {
						if (name.equals(pName.get(i))) {
							// 查询的wifi热点连接已经存在
							isWifiExit = true;
							break;
						} else {
							isWifiExit = false;
						}
					}
					if (!isWifiExit&&name!=null) {
						// 查询的wifi热点连接不存在，是新的连接点
						dataModify.addWifiConnectedPoint(name);
						dataModify.addNet(name);
					} 
					
				}
			}

			if (mobNetInfo != null) {
				// The state is compared by its enum name, so CONNECTING, DISCONNECTED or any other
				// state stops the service. A connected network whose monitor preference is off
				// gets neither a start nor a stop call.
				if (mobNetInfo.getState().toString().equals("CONNECTED")) {
					isMobileMonitorOn = sharedPreferences.getBoolean(
							MOBILE_KEY, true);
					if (isMobileMonitorOn) {
						Intent it = new Intent(context,MS_TR_GprsService.class);
						context.startService(it);
					}
				} else {
					Intent it = new Intent(context,MS_TR_GprsService.class);
					context.stopService(it);
				}
			}
			// Wi-Fi follows the same rule as mobile data, but reads its own preference key.
			if (wifiNetInfo != null) {
				if (wifiNetInfo.getState().toString().equals("CONNECTED")) {
					isWifiMonitorOn = sharedPreferences.getBoolean(
							WIFI_KEY, true);
					if (isWifiMonitorOn) {
						Intent it = new Intent(context,MS_TR_WifiService.class);
						context.startService(it);
					}
				} else {
					Intent it = new Intent(context,MS_TR_WifiService.class);
					context.stopService(it);
				}
			}

		}
	}
}
