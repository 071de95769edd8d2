/*
 * Keeps running totals of mobile data use on a dedicated HandlerThread and warns when usage passes
 * set limits. onCreate loads preferences and helpers, then starts the thread and queues two
 * self-repeating messages. Message 10001 samples the mobile byte counters every five seconds and
 * adds the difference to a stored total and to per-day records. Message 10002 checks the warning
 * thresholds every five minutes. onDestroy quits the thread's looper, which ends both loops.
 * getUIDInfo separately builds a list of installed user apps with their uids and labels.
 */
package com.calbelia.safeguard.trafficstates;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MS_TR_GprsService extends Service {
	
	MS_TR_GprsService me;
	
	
	private DecimalFormat df = new DecimalFormat("#.00"); 

	
	private static final String REVISE_KEY = "revise_etp"; // gprs校准值
	
	private static final String FLOW_WORN_KEY = "flow_worn_cbp";  // bool值，是否开启了流量预警
	
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	
	String start;
	String stop;
		
	private ServiceThreadHandler handleDo;
	
	private HandlerThread htDo;
	
	long rxMobile;
	long txMobile;
		
	private LinearLayout.LayoutParams params;
	
	private MS_TR_MySharedpreference myshare;
	
	private long uidRx;
	private long uidTx;
	
	private  MS_TR_DateModify dataModify;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MS_TR_GprsService.this);
		editor = sharedPreferences.edit();
		myshare = new MS_TR_MySharedpreference(MS_TR_GprsService.this);
		dataModify = MS_TR_DateModify.getInstance();
		// Toasts shown by the warning check are given this 200 px wide layout.
		params = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
	
		super.onCreate();

		startGprsThread();
		Log.i("gprsService------------------------------------------", "service--------------------oncreate");
		me = this;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return Service.START_REDELIVER_INTENT;
	}
	

	@Override
	public void onDestroy() {
		Log.i("gprsService", "service--------------------destroy");
		stopGprsThread();
		super.onDestroy();
	}



	private void startGprsThread(){
		
		 // The work runs on its own looper thread; the first sample comes after 3 s and the first
		 // warning check after 1 s.
		 htDo = new HandlerThread("serviceWithHandleThread");
		 htDo.start();
		 handleDo = new ServiceThreadHandler(htDo.getLooper());
		 handleDo.sendEmptyMessageDelayed(10001, 3000);
		 handleDo.sendEmptyMessageDelayed(10002, 1000);
	}
	
	
	private void stopGprsThread(){
		
		 handleDo = null;
		 // Quitting the looper drops any messages still queued, so neither loop reschedules itself
		 // after this.
		 htDo.getLooper().quit();
		 htDo = null;
	}
	
	/**
	 * These are the baselines for the mobile counters, taken when the service object is built;
	 * case 10001 replaces them with each new sample.
	 */
	private long mobileRx = TrafficStats.getMobileRxBytes();
	private long mobileTx = TrafficStats.getMobileTxBytes();
	private class ServiceThreadHandler extends Handler{
		public ServiceThreadHandler(Looper lp){
			super(lp);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 10001:
				// Removing pending copies first keeps at most one message of each kind queued.
				removeMessages(10001);	
				String date = format2.format(new Date());
				long rx = TrafficStats.getMobileRxBytes();
				long tx = TrafficStats.getMobileTxBytes();
				// This is the number of bytes moved on mobile since the last sample; for example,
				// rx 1000→1500 and tx 200→300 give 600.
				long numUse = (rx - mobileRx) + (tx - mobileTx);
				if(numUse != 0){
					double revise = Double.parseDouble(myshare.getYYLL());  // 累加gprs流量值
					// The total is read and written back as a string. Adding numUse to a double
					// gives text such as 1624.0 when the old total was 1024.0 and numUse is 600.
					myshare.setYYLL((numUse+revise)+"");
					// Days are keyed by format2's yyyy.MM.dd text.
					dataModify.updateGprsDayUse(date, numUse); // 分批更新每天的流量值		
				}
				mobileRx = rx;
				mobileTx = tx;
				Log.i("mobile", String.valueOf(numUse));
				sendEmptyMessageDelayed(10001, 1000*5);
				break;
			case 10002:  // 提示流量预警信息
				removeMessages(10002);
				
				boolean isFlowWarn = myshare.getFlowWarn();
				if(isMobileConnected() && isFlowWarn){
					start = sharedPreferences.getString("startDay", "");
					stop = sharedPreferences.getString("stopDay","");
					
					
					// value1 is compared, with a default of 90, against the total after it is
					// converted from bytes to MB below.
					int value1 = sharedPreferences.getInt("value1", 90); // 获取流量预警值
					double total = dataModify.getMaxMobileFlowonThisMonth(); //获取设定的流量总值
					
					dataModify.getTotalGprsUse(start,stop);  // 获取当前一个结算周期使用的流量
					
					
					// For example, a stored 104857600 bytes is 100 MB; with total 500 and value1
					// 90, only the warning toast appears.
					double use = Double.parseDouble(myshare.getYYLL())/(1024*1024); // 当前结算周期使用流量
					
					// The limit check comes first, so once use reaches total only the over-limit
					// toast shows, never both.
					if(use >= total){  // 超过流量总值
						// Duration 1 is Toast.LENGTH_LONG. A toast needs a looper, and this
						// handler thread has one.
						Toast  t =	Toast.makeText(getApplicationContext(),
								getApplicationContext().getResources().getString(R.string.tr_ma_mobile_over_upvalue), 
								1);
						
						t.getView().setLayoutParams(params);
						t.show();
					}else if(use >= value1){  // 超过流量预警值
						Toast t =	Toast.makeText(getApplicationContext(), 
								getApplicationContext().getResources(). getString(R.string.tr_ma_mobile_over_wornValue),
								1);
						t.getView().setLayoutParams(params);
						t.show();
					}
					
				}
				
				// The check is rescheduled whether or not a toast was shown, so it repeats while
				// the thread runs.
				sendEmptyMessageDelayed(10002, 1000*60*5);
				break;
			case 30001:	
				removeMessages(30001);
				
				List<Integer> uids = dataModify.getAllUid();
				int m = uids.size();
				
				for(int j=0; j<m;j++){
					int uid = uids.get(j);
					uidRx = TrafficStats.getUidRxBytes(uid);  
					uidTx = TrafficStats.getUidTxBytes(uid);
					long use = uidRx + uidTx - dataModify.getUIDUseTemp(uid);
					dataModify.updateUidUse(uid, use);
					dataModify.updateUIDTempUse(uid, uidRx + uidTx);
				}
				
				sendEmptyMessageDelayed(30001, 1000*10);
				break;
			}
		}
		
	}
	
	 /**
	  * Walks the installed packages, including ones uninstalled with their data kept, and skips
	  * preinstalled system apps that have not been updated. Each remaining app gets its process
	  * name, uid and label; uidFlow and image keep their defaults.
	  */
	 List<MS_TR_MAFlowPerUID> getUIDInfo(){
		List<MS_TR_MAFlowPerUID> list = new ArrayList<MS_TR_MAFlowPerUID>();
			
			PackageManager pm = getPackageManager();
			
			List<ApplicationInfo> p = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);  
			int count = p.size();
			
			
			for(int i=0; i<count; i++){
				ApplicationInfo pi = p.get(i);
				
				if (((pi.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
						&& ((pi.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
					continue;
				}
				
				
				
				MS_TR_MAFlowPerUID maFlowPerUID = new MS_TR_MAFlowPerUID();
				
				maFlowPerUID.packageNameString = pi.processName;  
				
				maFlowPerUID.uid = pi.uid;
				
				maFlowPerUID.appName  = String.valueOf(pi.loadLabel(pm));
				
				
				list.add(maFlowPerUID);
			}
			
			return list;
	}
	
	/**
	 * In this class it is used only on the handler thread, which matters because SimpleDateFormat
	 * is not safe to share across threads.
	 */
	SimpleDateFormat format2 = new SimpleDateFormat("yyyy.MM.dd");
	
	
	private boolean isMobileConnected() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Type 0 is ConnectivityManager.TYPE_MOBILE; a null info counts as disconnected.
		NetworkInfo info = cm.getNetworkInfo(0);
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}

}
