/*
 * Runs a background service whose start command asks to be redelivered, and which, when
 * auto-startup is on, creates the notification singleton as soon as it starts. The inner timer
 * task builds a request URL from the device's subscriber ID and queries a remote interface over
 * and over. It collects each non-empty JSON reply into a list. On the first empty reply it checks
 * the collected entries against installed package names plus the speed-up database's extra items,
 * and raises a notification for any match.
 */
package com.calbelia.safeguard;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calbelia.safeguard.antiharassment.AntiharassmentPreferences;
import com.calbelia.safeguard.antivirus.AntivirusManager;
import com.calbelia.safeguard.antivirus.TelecomVirus;
import com.calbelia.safeguard.common.HttpUtil;
import com.calbelia.safeguard.common.MSNotification;
import com.calbelia.safeguard.common.NetUtils;
import com.calbelia.safeguard.speedup.SPUPEditDB;
import com.tencent.tmsecure.common.TMSService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CalbeLiaService extends TMSService {

	private Timer timer;
	private static final int PEROID = 1;

	@Override
	public void onCreate() {
		super.onCreate();

		if (AntiharassmentPreferences.getIsAutoStartup()) {
			MSNotification.getInstance();
		}


		timer = new Timer();

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// If the system kills the service, it restarts it and delivers the last start intent
		// again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	class MyTask extends TimerTask {

		private String url;
		private TelephonyManager telephonyManager;

		private JSONObject ja;
		private List<JSONObject> list;

		/**
		 * networkEnable works as the loop's stop flag. It starts true only when neither Wi-Fi nor
		 * mobile data is connected, so the polling loop below is skipped and no request is sent.
		 */
		public void run() {
			boolean networkEnable = false;
			
			boolean isWifi = NetUtils.isWifiConnected();
			boolean is3G = NetUtils.isMobileConnected();
			
			if (!isWifi && !is3G) {
				networkEnable = true;
			} else {
				telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				String IMSI = telephonyManager.getSubscriberId();

				// dual-SIM devices may expose the second card under another service name
				if (IMSI == null) {

					try {
						telephonyManager = (TelephonyManager) getSystemService("phone2");
						IMSI = telephonyManager.getSubscriberId();

					} catch (Exception e) {

					}

				}
				 // This is the second fallback service name. If all three lookups return null, the
				 // concatenation below appends the text "null" as the IMSI.
				 if (IMSI == null) {
				 try {
				 telephonyManager = (TelephonyManager)
				 getSystemService("phone1");
				 IMSI = telephonyManager.getSubscriberId();
				 } catch (Exception e) {
				
				 }
				
				 }

				url = "https://203.0.113.10:21443/interface/interface.php?IMSI="
						+ IMSI;
				ja = null;
				// The list is recreated on each run, so matches from an earlier run are not
				// reported again.
				list = new ArrayList<JSONObject>();
			}

			// The same URL is requested on every pass. The loop stops on an empty reply, on a
			// reply that starts with a script tag, or on any exception, such as a null response or
			// a JSON parse failure.
			while (!networkEnable) {
				try {
					String get = HttpUtil.getRequest(url).replace("<script>try{top.window.mainframe.leftFrame.refresh_tree.style.display='';}catch(e){}</script>", "");
					
					Log.d("antivirus", (get.trim().equals("")) + "");

					if (!get.trim().equals("")) {
						if (!get.trim().equals("")
								&& !get.startsWith("<script>") && get != null) {
							ja = new JSONObject(get);
							list.add(ja);
							networkEnable = false;
						} else {
							networkEnable = true;
						}
					} else {
						// An empty reply marks the end of the data. Only then are the gathered
						// entries compared with installed packages.
						if (list.size() != 0) {
							List<TelecomVirus> result = hasVirus(list);
							if (result != null && result.size() > 0) {
								MSNotification.getInstance().notifyHasVirus(result);
								networkEnable = true;
							} else {
								networkEnable = true;
							}
						} else {
							networkEnable = true;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					networkEnable = true;
				}
			}

		}
		/**
		 * Compares every JSON entry with every name. An entry whose virus_package_name is also
		 * listed in the database items, or two entries naming the same package, each add another
		 * TelecomVirus to the result. If an entry lacks either key, a JSONException is thrown.
		 */
		private List<TelecomVirus> hasVirus(List<JSONObject> list) throws JSONException {
			
			List<String> allInstalledPkgName = AntivirusManager.getInstance().getAllInstalledPkgName();
			List<String> geliList = SPUPEditDB.getInstance().getGeliItem();
			List<TelecomVirus> result = new ArrayList<TelecomVirus>();
			
			if (geliList.size() != 0) {
				allInstalledPkgName.addAll(geliList);
			}
			
			for (JSONObject jo : list) {
				for (String s : allInstalledPkgName) {
					if (jo.get("virus_package_name").equals(s)) {
						result.add(new TelecomVirus(jo.getString("virus_name"), s));
					}
				}
				
			}
			return result;
		}
		
		

	}

}
