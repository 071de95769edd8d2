/*
 * Shows live network speed, or mobile usage for the billing period, in a floating window while the
 * service runs. onCreate records the total sent and received byte counters as a baseline and adds
 * the window. It then schedules a main-thread task that calls refreshDate every 3 seconds, after a
 * first wait of 1 second. Each refresh takes the byte delta since the previous sample, picks the
 * Wi-Fi, mobile or offline display, then moves the baseline forward. onDestroy removes the window
 * and cancels the task, and MyHandler can run the same refresh loop on a HandlerThread looper.
 */
package calbelia.safeguard.trafficstates;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.calbelia.CalbeLia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MS_TR_FloatWinService extends Service{
	int i=500;
	private static final String REVISE_KEY="revise_etp";
	/**
	 * Static, so these baselines are shared by every instance of the service; onCreate resets them
	 * and each refresh advances them.
	 */
	private static long flowUp=0;
	private static long flowDown=0;
	private static double up=0;
	private static double down=0;
	private static long upCurrent=0;
	private static long downCurrent=0;
	private MS_TR_FloatWin fw;
	/**
	 * Locale.US forces a '.' separator so Double.parseDouble can read the formatted text back,
	 * which is how values get rounded to one decimal.
	 */
	private DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
	SharedPreferences preferences;
	private MS_TR_DateModify dataModify;
	private HandlerThread ht;
	private MyHandler myhtHandler;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		dataModify =MS_TR_DateModify.getInstance();
		 preferences = PreferenceManager.getDefaultSharedPreferences(this);
		 flowUp = TrafficStats.getTotalTxBytes();
	        flowDown=TrafficStats.getTotalRxBytes();
		 
		fw=new MS_TR_FloatWin(getApplicationContext());
		fw.addFloatWin();
		handler.postDelayed(task, 1000);
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Asks the system to restart the service and resend the last intent if the process is
		// killed.
		return START_REDELIVER_INTENT;
	}
	
	
	
	@Override
	public void onDestroy() {
		fw.removeFloatWin();
		// Cancels the pending refresh so the loop no longer updates the removed window.
		handler.removeCallbacks(task);
		super.onDestroy();
	}
	/**
	 * Created during construction on the main thread, so tasks posted here run on the main looper
	 * and may update views.
	 */
	private Handler handler = new Handler();
	private Runnable task = new Runnable() {  
        public void run() {  
		        refreshDate();
		        // Rescheduling after each run keeps one refresh about every 3 seconds until
		        // onDestroy removes it.
		        handler.postDelayed(task, 3000); 
        }  
    };  
	
		

	
	// Shows the current speed when connected, otherwise the usage of the billing period
	private void refreshDate(){
		    upCurrent=TrafficStats.getTotalTxBytes();
	        downCurrent=TrafficStats.getTotalRxBytes();
	        // KB sent during the last interval, rounded to one decimal; e.g. 3072 new bytes gives
	        // 3.0.
	        up=Double.parseDouble(df.format((upCurrent-flowUp)/1024.0));
	        down=Double.parseDouble(df.format((downCurrent-flowDown)/1024.0));
	        String startDay=preferences.getString("startDay", "");
		     String stopDay=preferences.getString("stopDay", "");
	        if(isWifiConnected()){
	        	// A negative sum means the counters fell below the previous sample, so 0.0 is
	        	// shown instead.
	        	if(up+down<0){
	        		fw.updateTvText("0.0");
		            fw.updateTvText2("k/s");
		            // The image index passed is 2 on Wi-Fi, 1 on mobile and 3 with no connection.
		            fw.updateImageView(2);
	        	}else {
	        		// Dividing the interval's KB by 3, the tick length in seconds, gives KB/s: 6.0
	        		// KB in total shows 2.0.
	        		fw.updateTvText(""+Double.parseDouble(df.format((up+down)/3)));
		            fw.updateTvText2("k/s");
		            fw.updateImageView(2);
				}
	    	}else if(isMobileConnected()){
	        	if(up+down<0){
	        		fw.updateTvText("0.0");
		            fw.updateTvText2("k/s");
		            fw.updateImageView(1);
	        	}else {
	        		fw.updateTvText(""+Double.parseDouble(df.format((up+down)/3)));
		            fw.updateTvText2("k/s");
		            fw.updateImageView(1);
				}
	        }else {
	        	dataModify.getTotalGprsUse(startDay, stopDay);
	        		 // With no connection, the stored revise_etp value is read (default "0") and
	        		 // divided by 1024² to one decimal.
	        		 double revise=Double.parseDouble(preferences.getString(REVISE_KEY, "0"));
				     double convertFlow=Double.parseDouble(df.format(revise/(1024.0*1024.0)));
					     // Below 1024 it is shown with the first unit string; otherwise it is
					     // divided by 1024 again, e.g. 2048.0 becomes 2.0 with the second unit.
					     if(convertFlow<1024){
					    	 fw.updateTvText(""+convertFlow); 
					    	 fw.updateTvText2(getResources().getString(R.string.tr_gprs_measure));
					     }else{
					    	 fw.updateTvText(""+Double.parseDouble(df.format(convertFlow/1024.0))); 
					    	 fw.updateTvText2(getResources().getString(R.string.tr_gprs_measure_g));
					     }
				fw.updateImageView(3);
	        	}
	        // The baseline advances in every branch, so the next delta covers only the next
	        // interval.
	        flowUp=upCurrent;
	        flowDown=downCurrent;
		}
	

	/**
	 * Starts a separate looper thread whose handler runs refreshDate every 3 seconds, beginning
	 * after 3 seconds.
	 */
	private void startfloatservice() {
		ht = new HandlerThread("floatservicehandlerthread");
		ht.start();
		myhtHandler = new MyHandler(ht.getLooper());
		myhtHandler.sendEmptyMessageDelayed(50001, 3000);
	}

	
	
	private void stopfloatservice() {
		myhtHandler = null;
		// Quitting the looper drops pending messages, which ends that loop.
		ht.getLooper().quit();
		ht = null;
	}
	
	private class MyHandler extends Handler {
		public MyHandler(Looper lp) {
			super(lp);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 50001:
			      // Clearing queued 50001 messages keeps a single pending refresh.
			      removeMessages(50001);
			      refreshDate();
			      sendEmptyMessageDelayed(50001, 3000);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * True only when the Wi-Fi network state is CONNECTED.
	 */
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		return wifi == State.CONNECTED;
	}
	
	private boolean isMobileConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Devices without a mobile network return null here, which counts as not connected.
		if (mobileInfo == null) {
			return false;
		}
		State wifi = mobileInfo.getState();
		return wifi == State.CONNECTED;
	}
}
