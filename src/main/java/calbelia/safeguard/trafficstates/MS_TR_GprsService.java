/*
 * Tracks mobile data usage in the background and warns when it nears or passes a limit. onCreate
 * loads preferences and storage helpers, then starts a HandlerThread whose handler loops on
 * message codes. Code 10001 runs every 5 seconds and adds the mobile byte delta to a stored
 * running total and to the per-day record. Code 10002 runs every 5 minutes, compares that total
 * with the monthly maximum and a warning value, and shows a toast. Code 30001 updates per-uid
 * usage against stored snapshots, and onDestroy quits the looper to end the loops.
 */
package calbelia.safeguard.trafficstates;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MS_TR_GprsService extends Service{

	MS_TR_GprsService me;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	private HandlerThread htDo;
	private ServiceThreadHandler handleDo;
	long txMobile;
	long rxMobile;
	String start;
	String stop;
	private DecimalFormat df = new DecimalFormat("#.00");
	SimpleDateFormat format2=new SimpleDateFormat("yyyy.MM.dd");
	private MS_TR_DateModify dataModify;
	private MS_TR_MySharedpreference myshare;
	private static final String FLOW_WORN_KEY="flow_worn_cbp";
	private static final String REVISE_KEY="revise_etp";
	private long uidRx;
	private long uidTx;
	private LinearLayout.LayoutParams params;
	/**
	 * Baselines are taken when the service object is built, so the first 10001 tick counts mobile
	 * traffic since then.
	 */
	private long mobileRx=TrafficStats.getMobileRxBytes();
	private long mobileTx=TrafficStats.getMobileTxBytes();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
		editor=sharedPreferences.edit();
		myshare=new MS_TR_MySharedpreference(this);
		dataModify =MS_TR_DateModify.getInstance();
		// Width of 200 px and WRAP_CONTENT height (-2), applied to the warning toasts.
		params=new LinearLayout.LayoutParams(200,-2);
		super.onCreate();
		// The preferences and helpers are assigned before the thread starts because its handler
		// reads them.
		startGprsThread();
		me=this;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Restarts the service with its last intent if the process is killed.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		stopGprsThread();
		super.onDestroy();
	}
	
	private void startGprsThread() {
		htDo=new HandlerThread("serviceWithHandleThread");
		htDo.start();
		handleDo=new ServiceThreadHandler(htDo.getLooper());
		// The first usage sample comes after 3 seconds and the first limit check after 1 second;
		// each case then reschedules itself.
		handleDo.sendEmptyMessageDelayed(10001, 3000);
		handleDo.sendEmptyMessageDelayed(10002, 1000);
	}

	private void stopGprsThread() {
		handleDo=null;
		// Looper.quit discards pending messages, so no further tick is left queued after the
		// service is destroyed.
		htDo.getLooper().quit();
		htDo=null;
	}
	
	private class ServiceThreadHandler extends Handler{
		public ServiceThreadHandler(Looper lp) {
			super(lp);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10001:
				// accumulate mobile traffic since the last tick
				removeMessages(10001);
				String date=format2.format(new Date());
			    long rx=TrafficStats.getMobileRxBytes();
			    long tx=TrafficStats.getMobileTxBytes();
			    long numUse=(rx-mobileRx)+(tx-mobileTx);
			    // Skipping zero deltas avoids rewriting storage when nothing was used.
			    if(numUse!=0){
			    	double revise1 = Double.parseDouble(myshare.getYYLL());
			    	// The stored total is a string of bytes; e.g. 1000.0 plus a 2048 delta is
			    	// saved as "3048.0".
			    	myshare.setYYLL(""+(numUse+revise1));
			    	dataModify.updateGprsDayUse(date,numUse);
			    }
			    // Baselines move forward on every tick, including ticks with a zero delta.
			    mobileRx=rx;
				mobileTx=tx;
				sendEmptyMessageDelayed(10001, 5000);
				break; 
				
			case 10002:
				// warn when the usage passes the limit or the warning value
				removeMessages(10002);
				boolean isFlowWarn=myshare.getFlowWarn();
				// The check runs only while mobile data is connected and warnings are enabled;
				// otherwise the loop just reschedules.
				if(isMobileConnected()&&isFlowWarn){
					start=sharedPreferences.getString("startDay", "");
					stop=sharedPreferences.getString("stopDay", "");
					// Warning threshold in the same units as use, defaulting to 90.
					int value1=sharedPreferences.getInt("value1", 90);
					double total = dataModify.getMaxMobileFlowonThisMonth();
					dataModify.getTotalGprsUse(start, stop);
					// Bytes divided by 1024²; e.g. 104857600 gives 100.0, which with a maximum of
					// 500 and value1 of 90 shows the warning toast.
					double use = Double.parseDouble(myshare.getYYLL())/(1024.0*1024.0);
							// The over-limit test comes first, so passing the maximum shows only
							// that toast.
							if(use>=total){
								Toast t=Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.tr_ma_mobile_over_upvalue), Toast.LENGTH_LONG);
								// getView can return null on newer platform versions, so the width
								// is set only when a view exists.
								if (t.getView() != null) t.getView().setLayoutParams(params);
								t.show();
							}else if(use>=value1){
								Toast t=Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.tr_ma_mobile_over_wornValue), Toast.LENGTH_LONG);
								if (t.getView() != null) t.getView().setLayoutParams(params);
								t.show();
							}
				}
				// Rechecks every 5 minutes (300000 ms).
				sendEmptyMessageDelayed(10002, 1000*60*5);
				break;
				
			case 30001:
				removeMessages(30001);
				List<Integer> alluid = dataModify.getAllUid();
				int size = alluid.size();
				for(int i=0;i<size;i++){
					int uid = alluid.get(i);
				     uidRx = TrafficStats.getUidRxBytes(uid);
				     uidTx = TrafficStats.getUidTxBytes(uid);
				    // Usage since the last snapshot is the current uid rx+tx minus the stored
				    // value; the snapshot is then replaced by the current total.
				    long useUid=uidRx+uidTx-dataModify.getUIDUseTemp(uid);
				    dataModify.updateUidUse(uid,useUid);
				    dataModify.updateUIDTempUse(uid, uidRx+uidTx);
				}
				sendEmptyMessageDelayed(30001, 10000);
				break;
			}
		}
	}
	
	/**
	 * Lists installed apps as uid records and skips preinstalled system apps that were never
	 * updated. User apps and updated system apps are kept with their process name, uid and label.
	 */
	List<MS_TR_MAFlowPerUID> getUIDInfo() {
		List<MS_TR_MAFlowPerUID> list = new ArrayList<MS_TR_MAFlowPerUID>();
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		int count = apps.size();
		for (int i = 0; i < count; i++) {
			ApplicationInfo appInfo = apps.get(i);
			if(((appInfo.flags&ApplicationInfo.FLAG_SYSTEM)>0)&&((appInfo.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)==0)){
				continue;
			}
			MS_TR_MAFlowPerUID maFlowPerUID = new MS_TR_MAFlowPerUID();
			maFlowPerUID.packageNameString = appInfo.processName;
			maFlowPerUID.uid = appInfo.uid;
			maFlowPerUID.appName = String.valueOf(appInfo.loadLabel(pm));
			list.add(maFlowPerUID);
		}
		return list;
	}
	

	private boolean isMobileConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo == null) {
			return false;
		}
		// True only for CONNECTED; null info, as on devices without mobile networking, gives
		// false.
		State wifi = mobileInfo.getState();
		return wifi == State.CONNECTED;
	}

}
