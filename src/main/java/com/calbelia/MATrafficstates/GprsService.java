/*
 * Tracks mobile data use on a background HandlerThread and warns when it passes set limits.
 * startGprsThread queues message 10001 after 3 s and 10002 after 1 s, and each case re-queues
 * itself. Every 5 s, 10001 adds the change in the device mobile byte counters to the getYYLL total
 * and to the day's record. Every 5 minutes, 10002 shows a toast once that total reaches the
 * monthly maximum or the value1 level. Case 30001 updates per-uid usage from TrafficStats when
 * that message is sent. stopGprsThread quits the looper, discarding all pending messages.
 */
package com.calbelia.MATrafficstates;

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

public class GprsService extends Service {
	private ServiceThreadHandler handleDo;
	private HandlerThread htDo;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	private DecimalFormat df = new DecimalFormat("#.00");
	SimpleDateFormat format2 = new SimpleDateFormat("yyyy.MM.dd");
	private static final String REVISE_KEY = "revise_etp";
	private static final String FLOW_WORN_KEY="flow_worn_cbp";
	private DataModify dataModify;
	
	/**
	 * Baselines taken when the service is built; 10001 measures from them and moves them forward,
	 * so earlier traffic is never counted.
	 */
	private long mobileRx=TrafficStats.getMobileRxBytes();
	private long mobileTx=TrafficStats.getMobileTxBytes();
	private long uidRx;
	private long uidTx;
	private LinearLayout.LayoutParams params;
	private MySharedpreference myshare;
	long txMobile,rxMobile;
	String start,stop;
	GprsService me;
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GprsService.this);
		editor = sharedPreferences.edit();
		myshare = new MySharedpreference(GprsService.this);
		dataModify=DataModify.getInstance(this);
		// A 200-pixel-wide layout applied to the warning toasts' views.
		params = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
		super.onCreate();
		startGprsThread();
		Log.i("gprsService", "service--------------------oncreate");
		me=this;
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("gprsService", "service--------------------onstart");
		super.onStart(intent, startId);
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
		htDo=new HandlerThread("serviceWithHandleThread");
		htDo.start();
		// Bound to the new thread's looper, so all cases below run off the main thread, one at a
		// time.
		handleDo=new ServiceThreadHandler(htDo.getLooper());
		handleDo.sendEmptyMessageDelayed(10001, 3000);
		handleDo.sendEmptyMessageDelayed(10002, 1000);
	}
	private void stopGprsThread(){
		handleDo=null;
		htDo.getLooper().quit();
		htDo=null;
	}
	private class ServiceThreadHandler extends Handler{

		public ServiceThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 10001:
				// Drops any extra queued 10001 so the loop keeps a single pending copy.
				removeMessages(10001);
				String date=format2.format(new Date());
				long rxMobile1=0;
				long txMobile1=0;
				long numUse = 0L;
				rxMobile1=TrafficStats.getMobileRxBytes();
				txMobile1=TrafficStats.getMobileTxBytes();
				// E.g. rx rising from 1000 to 4000 and tx from 500 to 1500 gives 3000 + 1000 =
				// 4000 bytes.
				numUse=(rxMobile1-mobileRx)+(txMobile1-mobileTx);
				
				if(numUse!=0){
				// The running total is a decimal string in bytes, the same unit Matching_failure
				// writes.
				double revise1 = Double.parseDouble(myshare.getYYLL());
				myshare.setYYLL(String.valueOf(revise1+numUse));
				dataModify.updateGprsDayUse(date, numUse);
				}
				// Moved forward every tick, even when nothing changed, so each delta covers only
				// the last period.
				mobileRx=rxMobile1;
				mobileTx=txMobile1;
				Log.i("mobile", String.valueOf(numUse));
				
				sendEmptyMessageDelayed(10001, 5000);
				break;
			case 10002:
				removeMessages(10002);
				boolean isFlowWarn=sharedPreferences.getBoolean(FLOW_WORN_KEY, true);
				if (isMobileConnected() && isFlowWarn) {
					start = sharedPreferences.getString("startDay", null);
					stop = sharedPreferences.getString("stopDay", null);
					// Warning level in MB, 90 when unset.
					int value1 = sharedPreferences.getInt("value1", 90);
					
					double total=dataModify.getMaxMobileFlowonThisMonth();
					
					dataModify.getTotalGprsUse(start, stop);
					// E.g. 94371840 bytes gives 90.0, which reaches the default warning level.
					double use=Double.parseDouble(myshare.getYYLL()) / (1024 * 1024);
					// The over-limit check runs first, so past the maximum only that toast shows.
					if(use>=total){
						Toast t=Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.ma_mobile_over_upvalue), Toast.LENGTH_LONG);
						t.getView().setBackgroundResource(R.drawable.toast_background);
						t.getView().setLayoutParams(params);
						t.show();
					}else if(use>=value1){
						Toast t=Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.ma_mobile_over_wornValue), Toast.LENGTH_LONG);
						t.getView().setBackgroundResource(R.drawable.toast_background);
						t.getView().setLayoutParams(params);
						t.show();
					}
					
				}
				// Rechecked every 300000 ms whether or not a toast was shown.
				sendEmptyMessageDelayed(10002, 300000);
				break;
				
				case 30001:
					removeMessages(30001);
					
					List<Integer> listAll = dataModify.getAllUid();
					long bulkUidLocal;
					int cursorSize = listAll.size();
					for(int i=0;i<cursorSize;i++){
						int uid = listAll.get(i);
						uidRx=TrafficStats.getUidRxBytes(uid);
						uidTx=TrafficStats.getUidTxBytes(uid);
						// Bytes since the stored snapshot, e.g. 50000 now minus 42000 stored adds
						// 8000; the snapshot is then replaced so the next pass counts only later
						// bytes.
						bulkUidLocal=uidRx+uidTx-dataModify.getUIDUseTemp(uid);
						dataModify.updateUidUse(uid, bulkUidLocal);
						dataModify.updateUIDTempUse(uid, uidRx+uidTx);
					}
					
					sendEmptyMessageDelayed(30001, 10000);
					break;
			}
		}
		
	}

	/**
	 * Collects non-system apps plus updated system apps with their process name, uid and label;
	 * the icon and flow fields stay unset.
	 */
	List<MAFlowPerUID> getUIDInfo(){
		List<MAFlowPerUID>  apps = new ArrayList<MAFlowPerUID>();
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		ApplicationInfo packageInfo = null;
		int size = packages.size();
		for(int i=0;i<size;i++){
			packageInfo = packages.get(i);
			if(		((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)    ||
					 ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
				){
				MAFlowPerUID info = new MAFlowPerUID();
				info.packageNameString = packageInfo.processName;
				info.uid = packageInfo.uid;
				info.appName = String.valueOf( packageInfo.loadLabel(pm));
				
				apps.add(info);
			}
		}
		return apps;
	}
	
	private boolean isMobileConnected() { 
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); 
		return state == NetworkInfo.State.CONNECTED;
	}
}
