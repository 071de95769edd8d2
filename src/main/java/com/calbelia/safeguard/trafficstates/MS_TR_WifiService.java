/*
 * Runs a background Android service that polls Wi-Fi state every 5 seconds and records each
 * connected session against the current access point through MS_TR_DateModify. Every 5 minutes it
 * compares this month's Wi-Fi usage for a configured access point with its limits and shows a
 * toast. onCreate starts a HandlerThread and posts the first poll and check messages, and each
 * message reposts itself. onDestroy quits that thread's looper. The session fields lastTime,
 * startTime and stopTime are read and written only inside handleMessage, which runs on that
 * thread.
 */
package com.calbelia.safeguard.trafficstates;

import android.app.Service;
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

public class MS_TR_WifiService extends Service {
	// 消息类型
	private static final int TR_CC_SERVICE_WIFI_FLOW = 20001;
	private static final int TR_CC_SERVICE_WIFI_WORN = 20002;
	private static final int TR_CC_SERVICE_TODAY_USE_UPDATE = 30001;

	private HandlerThread htDo;
	private wifiServiceThreadHandler handleDo;
	private MS_TR_WifiService me;
	private LinearLayout.LayoutParams params;
	private long uidRx;
	private long uidTx;
	private MS_TR_DateModify dataModify;
	private String lastTime = "0";  //为了保存上一次的更新时间，好在下次更新的时候计算出两次更新的observeT，因为两次更新有一定的时间间隔，为5s。
	private String startTime = lastTime;//开始更新的时间，在每次wifi断开或者wifi连接时会改变。
	private String stopTime = "0";//停止更新的时间，每次更新wifi之后都会改变
	private int value2;
	private String monitorPoint;
	SimpleDateFormat format1 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    public  String start,stop;
	SharedPreferences sharedPreferences;
	private static final String FLOW_WORN_KEY="flow_worn_cbp";//wifi耗尽提醒的复选框是否选中的键
	private static final String APNAME_KEY="APName_lp";//wifi接入点名称
	

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
		this.dataModify = MS_TR_DateModify.getInstance();
		this.params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		me=this;
		super.onCreate();
		
		starThread();
		Log.i("wifiService","service--------------------oncreate");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("wifiService","service--------------------onstart");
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
		Log.i("wifiService","service--------------------destroy");
		
		stopThread();
		super.onDestroy();
		
	}
	
	private void starThread(){
		htDo=new HandlerThread("serviceWithHandleThread");
		htDo.start();
		// The handler is bound to the new thread's looper, so every handleMessage call, including
		// the database work, runs off the main thread.
		handleDo = new wifiServiceThreadHandler(htDo.getLooper());
		handleDo.sendEmptyMessage(TR_CC_SERVICE_WIFI_FLOW);
		handleDo.sendEmptyMessage(TR_CC_SERVICE_WIFI_WORN);
		
	}
	
	private void stopThread(){
		// Quitting the looper drops the pending delayed messages, which ends all the
		// self-reposting loops.
		htDo.getLooper().quit();
		handleDo = null;
		htDo = null;
	}
	
	private class wifiServiceThreadHandler extends Handler{
		public wifiServiceThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what){
			case TR_CC_SERVICE_WIFI_FLOW:
				// Clearing queued copies before reposting keeps only one pending poll, so the loop
				// cannot run twice as often.
				removeMessages(TR_CC_SERVICE_WIFI_FLOW);
				//wifi使用记录5秒一次
				boolean state = isWifiConnected();
				String currentTime = format1.format(new Date());
				
				
				//计算距上次更新的时长
				long duringTime= lastTime == "0" ? 0 :dataModify.getDuring(lastTime, currentTime);
				if (state == true) {
					
					
					
					 //开始更新的时间，在每次wifi断开或者wifi连接时会改变。
					if(lastTime.equals("0")){
						startTime = currentTime;
						stopTime = currentTime;						
					}else{
						stopTime = currentTime;
					}
					Log.i("wific", startTime+"----"+stopTime);
					String APName = getWifiConnectPoint();
					dataModify.updateWifiUse(APName, startTime, stopTime, duringTime);
					lastTime = currentTime;	
					dataModify.getWifiFromAPDetail();
				} else{
					// Resetting all three to "0" makes the next connected tick start a new session
					// with a new startTime.
					lastTime = "0";
					startTime = "0";
					stopTime = "0";
					Log.i("wifi", "wifi未连接");
				}
				sendEmptyMessageDelayed(TR_CC_SERVICE_WIFI_FLOW,5000L);
				break;
			case TR_CC_SERVICE_WIFI_WORN:
				removeMessages(TR_CC_SERVICE_WIFI_WORN);
				//提示用户wifi提醒 5分钟一次
				boolean isFlowWarn=sharedPreferences.getBoolean(FLOW_WORN_KEY, true);
				if (isWifiConnected()&&isFlowWarn) {
					
					monitorPoint = sharedPreferences.getString(APNAME_KEY,"CMCC");
					//开始结束日期
					//wifi时长预警值默认900
					start = sharedPreferences.getString("startDay", null);
			        stop = sharedPreferences.getString("stopDay", null);
					// The warning threshold is stored per access point under the key "<AP
					// name>-value2", with 900 used if none is saved.
					value2 = sharedPreferences.getInt(monitorPoint+"-value2", 900);
					int total_time = dataModify.getMaxWifiTimeOnThisMonth(monitorPoint);
					long use_time = dataModify.getWifiTotalTimeUsed(start, stop, monitorPoint);
					// The total is divided by 60 before the comparisons. For example, 54000
					// becomes 900, which does not exceed the default value2 of 900, so no warning
					// is shown.
					use_time = use_time/60; 
                    //wifi总时长已用完
					if(use_time >= total_time){
						Toast t =Toast.makeText(getApplicationContext(), me.getResources().getString(R.string.tr_ma_wifi_over_upValue), Toast.LENGTH_LONG);
						t.getView().setLayoutParams(params);
						t.show();
					}
					//已用时长大于预警值
					else if(use_time > value2){																			
						Toast.makeText(getApplicationContext(), R.string.tr_ma_wifi_over_wornValue, Toast.LENGTH_LONG).show();				
					}															
				}
				
				sendEmptyMessageDelayed(TR_CC_SERVICE_WIFI_WORN,300000L);
				break;
			case TR_CC_SERVICE_TODAY_USE_UPDATE:
				removeMessages(TR_CC_SERVICE_TODAY_USE_UPDATE);
				//更新各应用消耗的流量
				List<Integer> listUid = dataModify.getAllUid();
				int listSize = listUid.size();
				for (int i = 0; i < listSize; i++) {
					int uidNow = listUid.get(i);
					uidRx = TrafficStats.getUidRxBytes(uidNow);
					uidTx = TrafficStats.getUidTxBytes(uidNow);
					// The bytes counted since the last pass are the current cumulative rx plus tx
					// minus the stored snapshot. For example, 5000 minus 3000 adds 2000. Storing
					// the new snapshot afterwards stops the same bytes from being counted twice.
					long temp_net = uidRx+uidTx-dataModify.getUIDUseTemp(uidNow);
					dataModify.updateUidUse(uidNow,temp_net);
					dataModify.updateUIDTempUse(uidNow,uidRx+uidTx);
				}
				sendEmptyMessageDelayed(TR_CC_SERVICE_TODAY_USE_UPDATE, 10000L);
			default:
				break;
			}
		}
	}
	
	private boolean isWifiConnected(){
		boolean ret = false;
		//获得系统的连接服务
		ConnectivityManager conn_manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		 //WiFi
	    NetworkInfo.State wifi = conn_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	    // Only CONNECTED counts. States such as CONNECTING are treated as disconnected, which
	    // resets the session.
	    ret = wifi == NetworkInfo.State.CONNECTED;
		return ret;
	}
	
	private String getWifiConnectPoint() {
		String ret = null;
	    WifiManager wifim =  (WifiManager)getSystemService(WIFI_SERVICE);
	    // The SSID returned here becomes the access point name stored with each usage record.
	    ret = String.valueOf(wifim.getConnectionInfo().getSSID());
	    return ret;
	}
	
}
