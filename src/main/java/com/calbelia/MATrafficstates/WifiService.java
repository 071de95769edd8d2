/*
 * Runs two timed jobs on its own HandlerThread. Every 5 seconds it records the current Wi-Fi
 * session for the connected access point through DataModify. Every 5 minutes it compares this
 * month's Wi-Fi minutes for the monitored point against two limits and shows a toast. Session
 * times are formatted strings, with "0" meaning no open session. A third message kind adds per-UID
 * byte deltas from TrafficStats on a 10-second cycle.
 */
package com.calbelia.MATrafficstates;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WifiService extends Service
{
	/**
	 * lastTime holds the previous poll's time while connected, or "0" when not; startTime marks
	 * when the current session began.
	 */
	private String lastTime = "0";
	private String startTime = lastTime;
	private String stopTime = "0";
	
	/**
	 * All stored times use this pattern, and getDuring receives two strings in it.
	 */
	SimpleDateFormat format1 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	
	private wifiServiceThreadHandler handleDo;
	private HandlerThread htDo;

	SharedPreferences sharedPreferences;
	private DataModify dataModify;
	private final static String APNAME_KEY = "APName_lp";
	private final static String FLOW_WORN_KEY = "flow_worn_cbp";
	private LinearLayout.LayoutParams params;
	private WifiService me;
	private String monitorPoint;
	private int value2;
	public String start,stop;
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		dataModify = DataModify.getInstance(this);
		
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		me = this;
		super.onCreate();
		// The worker thread starts after the preferences and DataModify are ready, because its
		// first messages use them.
		starThread();
		Log.i("wifiService", "service--------------------oncreate");
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		Log.i("wifiService", "service--------------------onstart");
		
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy()
	{
		Log.i("wifiService", "service--------------------destroy");
		
		stopThread();
		super.onDestroy();
	}
	
	
	private void starThread()
	{
		htDo = new HandlerThread("serviceWithHandleThread");
		htDo.start();
		handleDo = new wifiServiceThreadHandler(htDo.getLooper());
		
		handleDo.sendEmptyMessage(20001);	// wifi 使用时长记录
		handleDo.sendEmptyMessage(20002);	// wifi 使用时长提醒
	}
	
	private void stopThread()
	{
		// Quitting the looper drops the pending delayed messages, which ends every repeating job.
		htDo.getLooper().quit();
		handleDo = null;
		htDo = null;
	}

	
	private boolean isWifiConnected()
	{
		boolean flag = false;
		ConnectivityManager cwjManager= (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only CONNECTED counts, so a connection that is still being set up reads as disconnected.
		NetworkInfo.State wifi = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if(wifi == NetworkInfo.State.CONNECTED) 
			flag = true;
		
		return flag;
	}
	
	private String getWifiConnectPoint()
	{
		WifiManager wManager_1 = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Since Android 4.2 getSSID() wraps the name in double quotes; they are taken off so the
		// name matches the stored point names.
		String connectWifimac = String.valueOf(wManager_1.getConnectionInfo().getSSID()).replaceAll("^\"(.*)\"$", "$1");
		return connectWifimac;
	}
	
	private class wifiServiceThreadHandler extends Handler
	{

		public wifiServiceThreadHandler(Looper lp)
		{
			super(lp);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 20001:
				{
					// Removing queued copies first keeps a single 20001 pending, so extra sends do
					// not multiply the cycle.
					removeMessages(20001);
					boolean state = isWifiConnected();
					long duringTime;
					String currentTime = format1.format(new Date());
					// On the first connected poll there is no earlier sample, so 0 is added; each
					// later poll adds getDuring of lastTime and now.
					if(lastTime == "0")duringTime = 0;
					else duringTime = dataModify.getDuring(lastTime,currentTime);
					if(state)
					{
						// "0" means a new session, so start and stop are both now. With polls at
						// t, t+5 and t+10 the record ends with start t and stop t+10.
						if(lastTime.equals("0"))
						{
							startTime = currentTime;
							stopTime = currentTime;
						}
						else
						{
							stopTime = currentTime;
						}
						Log.i("wific",startTime + "----" + stopTime);
						String APName = getWifiConnectPoint();
						dataModify.updateWifiUse(APName, startTime, stopTime, duringTime);
						lastTime = currentTime;
						
						dataModify.getWifiFromAPDetail();
					}
					else
					{
						// Any disconnected poll closes the session, so the next connection starts
						// a fresh record.
						lastTime = "0";
						startTime = "0";
						stopTime = "0";
						Log.i("wifi","wifi\u03b4\ufffd\ufffd\ufffd\ufffd");
					}
					// Reposted every 5000 ms whether Wi-Fi is up or not.
					sendEmptyMessageDelayed(20001, 5000L);
				}
				break;
			case 20002:
				{
					removeMessages(20002);
					
					// Warnings default to on when the preference was never saved.
					boolean isFlowWarn = sharedPreferences.getBoolean(FLOW_WORN_KEY, true);
					if(isWifiConnected() && isFlowWarn)
					{
						monitorPoint = sharedPreferences.getString(APNAME_KEY, "NUll");
						start = sharedPreferences.getString("startDay", null);
						stop = sharedPreferences.getString("stopDay", null);
						// The per-point warning threshold is read under the point name plus
						// "-value2" and defaults to 900 minutes.
						value2 = sharedPreferences.getInt(monitorPoint + "-value2", 900);
						
						int total = dataModify.getMaxWifiTimeOnThisMonth(monitorPoint);
						// start and stop are null when the day-range preferences are unset, and
						// they are passed on unchanged.
						long use = dataModify.getWifiTotalTimeUsed(start, stop, monitorPoint) / 60;	// 秒转换为分钟
						
						// The limit is checked before the warning threshold, so only one toast
						// shows. With total 1000 and value2 900, a use of 950 gives the warning
						// toast and a use of 1000 gives the limit toast.
						if(use >= total)
						{
							Toast t = Toast.makeText(getApplicationContext(),
									me.getResources().getString(R.string.ma_wifi_over_upValue), Toast.LENGTH_LONG);
						    // Since Android 11 a text toast has no view of its own to style.
						    if (t.getView() != null) {
						    t.getView().setBackgroundResource(R.drawable.toast_background);
						    t.getView().setLayoutParams(params);
						    }
							t.show();
						}
						else if(use > value2)
						{
							Toast t = Toast.makeText(getApplicationContext(),
									me.getResources().getString(R.string.ma_wifi_over_wornValue), Toast.LENGTH_LONG);
						    if (t.getView() != null) {
						    t.getView().setBackgroundResource(R.drawable.toast_background);
						    t.getView().setLayoutParams(params);
						    }
							t.show();
						}
					}
					
					// Checked again every 300000 ms, which is five minutes.
					sendEmptyMessageDelayed(20002, 300000L);
				}
				break;
			case 30001:	// 程序流量统计
				{
					removeMessages(30001);
					
					List<Integer> uids = dataModify.getAllUid();
					int m = uids.size();
					long use;
					
					for(int j = 0; j < m; j++)
					{
						int uid = uids.get(j);
						uidRx = TrafficStats.getUidRxBytes(uid);
						uidTx = TrafficStats.getUidTxBytes(uid);
						
						// TrafficStats counts are cumulative since boot, so the stored previous
						// total is subtracted and then replaced. With 1000 stored and 1500 now,
						// 500 is added.
						use = uidRx + uidTx - dataModify.getUIDUseTemp(uid);
						dataModify.updateUidUse(uid, use);
						dataModify.updateUIDTempUse(uid, uidRx + uidTx);
					}
					
					sendEmptyMessageDelayed(30001, 10000L);
				}
				break;
			}
		}
		
	}
	
	/**
	 * Last sampled receive and transmit byte counts for the UID being processed in case 30001.
	 */
	private long uidRx,uidTx;

}
