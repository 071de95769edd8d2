/*
 * Runs the floating speed window for as long as the service lives. onCreate records the
 * device-wide sent and received byte counters as a baseline, then creates and attaches the
 * floating window. It also schedules a task on the main-thread handler that first fires after one
 * second and then every three seconds. Each tick works out the bytes moved since the previous
 * tick. With Wi-Fi or mobile it shows a speed and the matching icon; with no connection it shows
 * the stored mobile data total. onDestroy removes the window and cancels the task.
 */
package com.calbelia.safeguard.trafficstates;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calbelia.CalbeLia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MS_TR_FloatWinService extends Service{
	
	SharedPreferences preferences;

	
	/* 悬浮窗口流量数据 */
	private static long flowUp = 0;
	private static long flowDown = 0;
	private static double up = 0;
	private static double down = 0;
	private static long upCurrent = 0;
	private static long downCurrent = 0;
	int i = 500;
	/**
	 * Locale.US fixes the decimal separator as a dot, so the formatted strings can be passed back
	 * to Double.parseDouble; the pattern #.0 rounds to one decimal.
	 */
	private DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
	
	
	/* 模拟定时器调用的refreshDate() */
	private  Handler handler = new Handler();
	
	
	private static final String REVISE_KEY = "revise_etp";  // gprs流量校准值
	private MS_TR_DateModify dataModify;
	
	private MS_TR_FloatWin fw;
	


	private MyHandler myhtHandler;
	private HandlerThread ht;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		dataModify = MS_TR_DateModify.getInstance();
		Log.v("----------------","floatwin----------------------");
		
		preferences = PreferenceManager.getDefaultSharedPreferences(MS_TR_FloatWinService.this);
		
		
		flowUp = TrafficStats.getTotalTxBytes();
		flowDown = TrafficStats.getTotalRxBytes();
		
		
		
		fw = new MS_TR_FloatWin(getApplicationContext());
		
		fw.addFloatWin();
		
		handler.postDelayed(task, 1000);

	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("floatWinService", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
		super.onStart(intent, startId);
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_REDELIVER_INTENT asks the system to restart the service after it is killed and to
		// redeliver the last intent.
		return Service.START_REDELIVER_INTENT;  //#3   terminated -->start   retry
	}
	
	@Override
	public void onDestroy() {
		fw.removeFloatWin();
		handler.removeCallbacks(task);
		super.onDestroy();
		Log.i("floatWinService", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u505c\u6b62\u951f\u65a4\u62f7");
	}
	
	
	private void refreshDate(){
		
		upCurrent = TrafficStats.getTotalTxBytes();
		downCurrent = TrafficStats.getTotalRxBytes();
		
		// These are the byte deltas since the previous tick, in KB to one decimal. For example,
		// 3072 sent and 6144 received bytes give up 3.0 and down 6.0.
		up = Double.parseDouble(df.format((upCurrent - flowUp) / 1024.0));
		down = Double.parseDouble(df.format((downCurrent- flowDown) / 1024.0));
		
		String startDay =  preferences.getString("startDay", "");
		String stopDay = preferences.getString("stopDay", "");
		
		
		if(isWifiConnected()){    //该网络连接是 wifi
			
			// A negative sum, which appears if the counters fall below the stored baseline, is
			// shown as 0.0.
			if((up + down)<0){
				fw.updateTvText("0.0");
				fw.updateTvText2("k/s");
				fw.updateImageView(2);
			}else {
				// The sum is divided by 3 because ticks after the first are 3000 ms apart, which
				// gives KB per second; 9.0 / 3 shows 3.0 k/s.
				fw.updateTvText(""+Double.parseDouble(df.format((up + down)/3)));
				fw.updateTvText2("k/s");
				fw.updateImageView(2);
			}
		}else if(isMobileConnected()) {///该网络连接是3G或2G
			if((up + down)<0){
				fw.updateTvText("0.0");
				fw.updateTvText2("k/s");
				fw.updateImageView(1);
			}else {
				fw.updateTvText(""+Double.parseDouble(df.format((up + down)/3)));
				fw.updateTvText2("k/s");
				fw.updateImageView(1);
			}
		}else {
			
			dataModify.getTotalGprsUse(startDay,stopDay);
			
			// The stored mobile total is a byte count kept as a string. Divided by 1048576 it
			// becomes MB, so 2147483648 gives 2048.0.
			double  revise = Double.parseDouble(preferences.getString(REVISE_KEY, "0"));
			double use = Double.parseDouble(df.format(revise / (1024 * 1024))); 
			
			// Below 1024 MB the MB value is shown with the MB unit string. Otherwise it is divided
			// by 1024 again, so 2048.0 becomes 2.0 with the G unit string.
			if(use <1024){
				fw.updateTvText(use+"");
				fw.updateTvText2(getResources().getString(R.string.tr_gprs_measure));
			}else {
				fw.updateTvText(""+ Double.parseDouble(df.format(use / (1024 ))));
				fw.updateTvText2(getResources().getString(R.string.tr_gprs_measure_g));
			}
			
			fw.updateImageView(3);
			
		}

		// Moving the baseline to the current counters makes each tick measure only the traffic
		// since the previous one.
		flowUp = upCurrent;
		flowDown = downCurrent;
	}
	
	
	
	private Runnable task = new Runnable() {
		
		@Override
		public void run() {
			refreshDate();
			// Rescheduling inside run keeps a single chain of callbacks, and removeCallbacks in
			// onDestroy ends that chain.
			handler.postDelayed(task, 3000);
		}
	};
	
	
	
	private void startfloatservice(){
		ht = new HandlerThread("floatservicehandlerthread");
		ht.start();
		myhtHandler = new MyHandler(ht.getLooper());
		myhtHandler.sendEmptyMessageDelayed(50001, 3000);
		
	}
	
	
	
	private void stopfloatservice(){
		myhtHandler = null;
		ht.getLooper().quit();
		ht = null;
	}
	
	
	private class MyHandler extends Handler{
		public MyHandler(Looper lp){
			super(lp);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 50001:
				removeMessages(50001);
				refreshDate();
				sendEmptyMessageDelayed(50001, 3000);
				break;
			}
		}
		
	}
	
	
	
	private boolean isWifiConnected() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = cm.getNetworkInfo(1);
		if (info == null) {
			return false;
		}
		NetworkInfo.State wifi = info.getState();
		return wifi == NetworkInfo.State.CONNECTED;
	}
	private boolean isMobileConnected() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = cm.getNetworkInfo(0);
		if (info == null) {
			return false;
		}
		NetworkInfo.State wifi = info.getState();
		return wifi == NetworkInfo.State.CONNECTED;
	}
	}
