/*
 * Runs the floating speed window: onCreate records baseline byte totals, adds a FloatWin overlay
 * and starts a task on the main thread that repeats every three seconds. Each tick of refreshDate
 * shows the combined send and receive rate when wifi or mobile is connected, and otherwise the
 * stored mobile usage. The static baselines then move forward so the next tick sees only new
 * bytes. onDestroy removes the overlay and the pending task.
 */
package com.calbelia.MATrafficstates;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calbelia.CalbeLia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FloatWinService extends Service {
	FloatWin floatWin;
	private static final String REVISE_KEY = "revise_etp";
	private static long flowUp = 0;
	private static long flowDown = 0;
	private static double up = 0;
	private static double down = 0;
	private static long upCurrent = 0;
	private static long downCurrent = 0;
	SharedPreferences preferences;
	private DataModify dataModify;
	
	int interval = 500;
	/**
	 * One decimal with a period separator in any locale, so Double.parseDouble can read the output
	 * back.
	 */
	private DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
	
	private Handler handler = new Handler();
	private Runnable task = new Runnable() {
		public void run() {
			refreshDate();
			// Reschedules itself every 3000 ms, the period that the /3.0 in refreshDate divides
			// by.
			handler.postDelayed(this, 3000);
		}
	};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		dataModify = DataModify.getInstance(this);
		preferences=PreferenceManager.getDefaultSharedPreferences(FloatWinService.this);
		flowUp = TrafficStats.getTotalTxBytes();
		flowDown = TrafficStats.getTotalRxBytes();
		floatWin=new FloatWin(getApplicationContext());
		floatWin.addFloatWin();
		handler.postDelayed(task, 1000);
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("floatWinService", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		super.onStart(intent, startId);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Asks the system to recreate the service after it is killed and to redeliver the last
		// intent.
		return Service.START_REDELIVER_INTENT;
	}
	@Override
	public void onDestroy() {
		floatWin.removeFloatWin();
		// Without this the task would keep rescheduling itself against an overlay that has been
		// removed.
		handler.removeCallbacks(task);
		super.onDestroy();
		Log.i("floatWinService", "\ufffd\ufffd\ufffd\ufffd\u0363\u05b9\ufffd\ufffd");
	}
	private void refreshDate() {
		upCurrent = TrafficStats.getTotalTxBytes();
		downCurrent = TrafficStats.getTotalRxBytes();
		// Bytes since the last tick, in KB with one decimal; e.g. 3072 bytes gives 3.0.
		up = Double.parseDouble(df.format((upCurrent - flowUp) / 1024.0));
		down = Double.parseDouble(df.format((downCurrent - flowDown) / 1024.0));
		
		String startDay=preferences.getString("startDay", "");
		String stopDay=preferences.getString("stopDay", "");
		
		// speeds are averaged over the 3-second refresh interval
		if(isWifiConnected()){
			// When the deltas sum to a negative number, meaning the counters read lower than at
			// the last tick, the label shows 0.0k/s.
			if((up + down) < 0) {
				floatWin.updateTvText("0.0k/s");
				floatWin.updateImageView(2);
			} else {
				// E.g. 3.0 KB up and 6.0 KB down over 3 s shows 3.0 k/s.
				floatWin.updateTvText(Double.parseDouble(df.format((up + down)/3.0)) + " k/s");
				floatWin.updateImageView(2);
			}
		}else if(isMobileConnected()){
			if((up + down) < 0) {
				floatWin.updateTvText("0.0k/s");
				floatWin.updateImageView(1);
			} else {
				floatWin.updateTvText(Double.parseDouble(df.format((up + down)/3.0)) + " k/s");
				floatWin.updateImageView(1);
			}
	}else{
		// Its return value is not used; the figure shown comes from the REVISE_KEY preference.
		dataModify.getTotalGprsUse(startDay, stopDay);
		// Divides by 1024*1024, so 2097152 gives 2.0; from 1000 on, the value is divided by 1024
		// again and shown with the GB unit, e.g. 1536 becomes 1.5.
		double use=Double.parseDouble( preferences.getString(REVISE_KEY, "0"))/1048576.0;
		if(use<1000)
			floatWin.updateTvText(use+getResources().getString(R.string.gprs_measure));
		else {
			use=Double.parseDouble(df.format(use/1024));
			floatWin.updateTvText(use+getResources().getString(R.string.gprs_measure_g));
		}
		floatWin.updateImageView(3);
	}
	
	// Done after every branch so the next tick measures only new traffic.
	flowUp = upCurrent;
	flowDown = downCurrent;
	}
	
	
	private boolean isWifiConnected() { 
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
		return state == NetworkInfo.State.CONNECTED;
	}
	private boolean isMobileConnected() { 
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}

	private class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 50001:
				removeMessages(50001);
				refreshDate();
				sendEmptyMessageDelayed(50001, 5000);
				break;
			}
		}
	}
}
