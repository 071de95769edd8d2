/*
 * Runs a background service that tracks Wi-Fi usage time per access point and shows usage toasts,
 * with all of its work done by message loops on one HandlerThread. One loop checks the Wi-Fi state
 * every 5 seconds; while connected it records a session's start and latest time, and the gap since
 * the last check, through the shared MS_TR_DateModify instance. A second loop runs every 5
 * minutes: it reads the monitored point, date range and warning level from default shared
 * preferences and shows a toast when usage passes the monthly cap or the warning level. A third
 * message code, when handled, stores per-UID byte deltas. The session fields are only touched
 * inside handleMessage, so they stay on that one thread.
 */
package calbelia.safeguard.trafficstates;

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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MS_TR_WifiService extends Service {

	private static final String APNAME_KEY = "APName_lp";// wifi名称
	private static final String FLOW_WORN_KEY = "flow_worn_cbp";// 流量提醒
	private LinearLayout.LayoutParams params;
	private String monitorPoint;
	SharedPreferences sharedPreferences;
	private MS_TR_DateModify dataModify;
	private MS_TR_WifiService me;
	public String start, stop;
	private int value2;// wifi警告流量

	private HandlerThread htDo;
	private wifiServiceThreadHandler handleDo;
	private long uidRx, uidTx;

	/**
	 * "0" is a marker for "no earlier check while connected"; it is compared with both == and
	 * equals below and put back on disconnect.
	 */
	private String lastTime = "0";// 获取当前时间上一次调用的时间
	private String startTime = lastTime;// 记录初始连上wifi时间
	private String stopTime = "0";// 记录wifi断开时间

	/**
	 * Session times are kept as strings in this pattern and handed to MS_TR_DateModify in that
	 * form.
	 */
	SimpleDateFormat format1 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		dataModify = MS_TR_DateModify.getInstance();
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		me = this;
		super.onCreate();
		// The thread is started last because its first messages read sharedPreferences and
		// dataModify right away on the new looper.
		starThread();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// If the system kills the service, it is restarted and the last intent is delivered again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	private void starThread() {
		htDo = new HandlerThread("serviceWithHandleThread");
		htDo.start();
		handleDo = new wifiServiceThreadHandler(htDo.getLooper());
		handleDo.sendEmptyMessage(20001);// 开启wifi连接检测功能及wifi使用时间记录功能
		// Starts the usage-warning loop; each case below posts itself again, so one send keeps a
		// loop alive.
		handleDo.sendEmptyMessage(20002);
	}

	private void stopThread() {
		// Quitting the looper drops the pending delayed messages, which ends both polling loops.
		htDo.getLooper().quit();
		handleDo = null;
		htDo = null;
	}

	private class wifiServiceThreadHandler extends Handler {
		public wifiServiceThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 20001:// wifi连接检测
				// Clears any duplicate pending copy so only one 5-second chain runs.
				removeMessages(20001);
				boolean state = isWifiConnected();// 获取wifi的当前状态
				String currentTime = format1.format(new Date());// 获取当前时间
				long duringTime;
				if (lastTime == "0") {
					duringTime = 0;
				} else {
					duringTime = dataModify.getDuring(lastTime, currentTime);// 求连接间隔差
				}
				if (state == true) {
					// The first connected check sets start and stop to now; later checks only move
					// stopTime. For example, connecting at 10:00:00 with checks at :05 and :10
					// gives start 10:00:00 and stop 10:00:10, and each update passes a gap of
					// about 5 seconds.
					if (lastTime.equals("0")) {
						startTime = currentTime;
						stopTime = currentTime;
					} else {
						stopTime = currentTime;
					}
					String APName = getWifiConnectPoint();// 获取热点名称
					dataModify.updateWifiUse(APName, startTime, stopTime, duringTime);
					lastTime = currentTime;
					dataModify.getWifiFromAPDetail();
				} else {
					// On disconnect the marker is reset, so the next connection opens a new
					// session with a gap of 0.
					lastTime = "0";
					startTime = "0";
					stopTime = "0";
				}
				sendEmptyMessageDelayed(20001, 5000);// 每隔5秒检测一次wifi状态
				break;
			case 20002:// wifi流量提醒功能
				removeMessages(20002);
				boolean isFlowWarn = sharedPreferences.getBoolean(FLOW_WORN_KEY, true);
				if (isWifiConnected() && isFlowWarn) {
					monitorPoint = sharedPreferences.getString(APNAME_KEY, "CMCC");
					start = sharedPreferences.getString("startDay", null);
					stop = sharedPreferences.getString("stopDay", null);
					// The warning level is stored per point under "<point>-value2", with 900 as
					// the default.
					value2 = sharedPreferences.getInt(monitorPoint + "-value2", 900);
					// 当前wifi点的时间上限
					int total = dataModify.getMaxWifiTimeOnThisMonth(monitorPoint);
					// 当前wifi点已使用的时间
					long use = dataModify.getWifiTotalTimeUsed(start, stop, monitorPoint) / 60;
					// The cap is checked first, so past the cap only the cap toast shows. With cap
					// 1000 and warning level 900, use 950 gives the warning toast and use 1000
					// gives the cap toast.
					if (use >= total) {
						Toast toast = Toast.makeText(MS_TR_WifiService.this.getApplicationContext(),
								me.getResources().getString(R.string.tr_ma_wifi_over_upValue), Toast.LENGTH_LONG);
						// Toast.getView can return null, so layout params are applied only when a
						// view exists.
						if (toast.getView() != null) toast.getView().setLayoutParams(params);
						toast.show();
					} else if (use > value2) {
						Toast.makeText(getApplicationContext(), R.string.tr_ma_wifi_over_wornValue, Toast.LENGTH_LONG)
								.show();
					}
				}
				sendEmptyMessageDelayed(20002, 300000);// 5分钟提示一次
				break;

			case 30001:// 对uid流量进行采集
				removeMessages(30001);
				List<Integer> uids = dataModify.getAllUid();
				int m = uids.size();
				for (int j = 0; j < m; j++) {
					int uid = uids.get(j);
					uidRx = TrafficStats.getUidRxBytes(uid);// 获取uid接收总流量
					uidTx = TrafficStats.getUidTxBytes(uid);// 获取uid发送总流量
					// Counts only the bytes added since the stored reading, then stores the new
					// total. For example, a stored reading of 1000 and a current rx+tx of 1500 add
					// 500, and 1500 becomes the new stored reading.
					long use = uidRx + uidTx - dataModify.getUIDUseTemp(uid);
					dataModify.updateUidUse(uid, use);
					dataModify.updateUIDTempUse(uid, uidRx + uidTx);
				}
				sendEmptyMessageDelayed(30001, 10000);
				break;
			}
		}
	}

	/**
	 * 返回wifi连接状态
	 */
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		return (wifi == NetworkInfo.State.CONNECTED);
	}

	/**
	 * 返回wifi热点名称
	 */
	private String getWifiConnectPoint() {
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Since Android 4.2 getSSID() wraps the name in double quotes; they are taken off so the
		// name matches the stored point names.
		return String.valueOf(wm.getConnectionInfo().getSSID()).replaceAll("^\"(.*)\"$", "$1");
	}
}
