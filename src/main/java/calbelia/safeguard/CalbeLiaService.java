/*
 * Runs as a background service that registers one SMSReceiver for many SMS, data-SMS and WAP-push
 * broadcast actions on creation and unregisters it on destroy. The inner MyTask runs only when a
 * network is connected. It reads the subscriber IMSI and polls a remote interface for JSON records
 * of malicious packages. It then matches their package names against installed packages plus the
 * SPUPEditDB items and posts a notification for any match.
 */
package calbelia.safeguard;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.tmsecure.common.TMSService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import calbelia.safeguard.antiharassment.AntiharassmentPreferences;
import calbelia.safeguard.antiharassment.SMSReceiver;
import calbelia.safeguard.antivirus.AntivirusManager;
import calbelia.safeguard.antivirus.TelecomVirus;
import calbelia.safeguard.common.HttpUtil;
import calbelia.safeguard.common.MSNotification;
import calbelia.safeguard.common.NetUtils;
import calbelia.safeguard.speedup.SPUPEditDB;

import org.json.JSONException;
import org.json.JSONObject;

public class CalbeLiaService extends TMSService {
	SMSReceiver localMessageReceiver;
	private static final int PEROID = 1;
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();		
		// The returned instance is discarded; the call is made only when the auto-startup
		// preference is set.
		if (AntiharassmentPreferences.getIsAutoStartup()) {
			MSNotification.getInstance();
		}
		// One filter collects standard, vendor-prefixed and dual-SIM variants of the message
		// actions, so the single receiver sees messages whichever action name the device
		// broadcasts.
		IntentFilter localIntentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		localIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED2");
		localIntentFilter
				.addAction("android.provider.Telephony.SMS_RECEIVED_2");
		localIntentFilter
				.addAction("android.provider.Telephony.GSM_SMS_RECEIVED");
		localIntentFilter
				.addAction("android.provider.Telephony.CDMA_SMS_RECEIVED");
		localIntentFilter
				.addAction("android.provider.telephony.SMS_CB_RECEIVED");
		localIntentFilter
				.addAction("android.provider.Telephony.SMS_ON_ICC_RECEIVED");

		localIntentFilter
				.addAction("yulong.provider.Telephony.DUAL_SMS_RECEIVED");
		localIntentFilter
				.addAction("yulong.provider.Telephony.DUAL_SMS_RECEIVED_2");
		localIntentFilter
				.addAction("yulong.provider.Telephony.SMS_RECEIVED");
		localIntentFilter
				.addAction("yulong.provider.Telephony.SMS_RECEIVED_2");
		localIntentFilter
				.addAction("yulong.provider.Telephony.DUAL_SMS_ON_ICC_RECEIVED");
		localIntentFilter
				.addAction("yulong.intent.action.DUAL_DATA_SMS_RECEIVED");
		localIntentFilter.addAction("android.intent.action.DATA_SMS_RECEIVED");

		localIntentFilter
				.addAction("android.provider.Telephony.WAP_PUSH_RECEIVED");
		localIntentFilter
				.addAction("android.provider.Telephony.WAP_PUSH_RECEIVED_2");
		localIntentFilter
				.addAction("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED");
		localIntentFilter
				.addAction("android.provider.Telephony.WAP_PUSH_CDMA_RECEIVED");
		localIntentFilter
				.addAction("yulong.provider.Telephony.DUAL_WAP_PUSH_RECEIVED");
		localIntentFilter
				.addAction("yulong.provider.Telephony.DUAL_WAP_PUSH_RECEIVED_2");
		// Integer.MAX_VALUE is the highest priority, so this receiver is offered ordered
		// broadcasts before lower-priority receivers.
		localIntentFilter.setPriority(2147483647);
		localMessageReceiver = new SMSReceiver();
		// The receiver is kept in a field because onDestroy must pass this same instance to
		// unregisterReceiver.
		registerReceiver(localMessageReceiver, localIntentFilter);
		Log.e("masec-", "reg recv!");
		
		timer = new Timer();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy() keeps the receiver from outliving the service.
		unregisterReceiver(localMessageReceiver);
		Log.e("masec-", "unreg recv!");
		super.onDestroy();
	};

	class MyTask extends TimerTask {
		private TelephonyManager telephonyManager;
		private String url;
		private JSONObject ja;
		private List<JSONObject> list;
		@Override
		public void run() {
			// flag is the loop's stop signal; it is cleared only when Wi-Fi or mobile data is
			// connected, otherwise the task returns before touching telephony or the network.
			boolean flag = true;
			// 只在网络连接时做这些
			if (NetUtils.isWifiConnected() || NetUtils.isMobileConnected()) {
				flag = false;
			} else {
				return;
			}
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = telephonyManager.getSubscriberId();
			// The default manager may give no IMSI, so "phone2" and then "phone1" are tried;
			// failures are swallowed and IMSI may stay null, giving the query "IMSI=null".
			if(IMSI == null){
				try {
					telephonyManager = (TelephonyManager) getSystemService("phone2");
					IMSI = telephonyManager.getSubscriberId();
				} catch (Exception e) {
				}
			}
			if(IMSI == null){
				try {
					telephonyManager = (TelephonyManager) getSystemService("phone1");
					IMSI = telephonyManager.getSubscriberId();
				} catch (Exception e) {
				}
			}
			url = "https://203.0.113.10:21443/interface/interface.php?IMSI="+IMSI;
			ja = null;
			list = new ArrayList<JSONObject>();
			// The same URL is fetched repeatedly, and each non-empty reply is parsed as one
			// JSONObject and collected. The loop stops on a blank reply, a reply starting with
			// "<script>", or any exception.
			while(!flag){
				try {
					String result = HttpUtil.getRequest(url);
					// The fixed script fragment is stripped first, so a reply made only of it
					// counts as blank.
					result = result.replace("<script>try{top.window.mainframe.leftFrame.refresh_tree.style.display='';}catch(e){}</script>", "");
					// Only this blank-reply exit runs matching and notification; the other exits
					// drop the collected records.
					if(result.trim().equals("")){
						flag = true;
						if (list.size() != 0) {
							List<TelecomVirus> lt = hasVirus(list);
							if(lt!=null&&lt.size()>0){
							MSNotification.getInstance().notifyHasVirus(lt);
							}
						}
						
					}else if(result.trim().equals("")||result.startsWith("<script>")||result == null){
						flag = true;
					}else{
						ja = new JSONObject(result);
						list.add(ja);						
					}
				} catch (Exception e) {
					e.printStackTrace();
					flag = true;
				}	
			}
		}
		/**
		 * Adds one TelecomVirus per record and package-name pair that match. For example, records
		 * for "a.b" and "c.d" with only "a.b" installed yield one entry, and a name present in
		 * both source lists yields two. A record lacking virus_package_name throws JSONException.
		 */
		private List<TelecomVirus> hasVirus(List<JSONObject> list) throws JSONException {
			List<String> installedList = AntivirusManager.getInstance().getAllInstalledPkgName();
			List<String> geliList = SPUPEditDB.getInstance().getGeliItem();
			List<TelecomVirus> result = new ArrayList<TelecomVirus>();
			if(geliList.size()!=0){
				// installedList is extended in place with the SPUPEditDB items.
				installedList.addAll(geliList);
			}
			for(JSONObject jo : list){
				for (String s : installedList) {
					if (jo.get("virus_package_name").equals(s)) {
						TelecomVirus tv = new TelecomVirus(
								jo.getString("virus_name"), s);
						result.add(tv);
					}
				}
			}
			return result;
		}
	}
}
