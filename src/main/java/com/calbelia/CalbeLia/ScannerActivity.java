/*
 * Runs a virus scan on a worker thread through QScannerManager and shows each scanned item in a
 * live list, with elapsed time, a progress bar and a running total. Mode 0 scans installed
 * packages only and mode 1 scans globally; onResume picks one from scanMode. MyQScanListener
 * receives the scanner callbacks. It touches views only by posting messages to mHandle, which
 * updates the list, status text, timer and total on the UI thread. Results of type 3 are gathered
 * in the static re list, and in mode 1 the others are sorted into four static risk lists by
 * MAPkgManager's description text. When the scan finishes or cloud scan fails, the activity opens
 * MAAntiVirusScreen and finishes itself.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.qscanner.QScanListener;
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;
import com.tencent.tmsecure.module.qscanner.QScannerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScannerActivity extends Activity implements View.OnClickListener{
	
	public static final String RESULT_MODE = "RESULT_MODE";
	public static final String APP_TYPE = "apkType";
	/**
	 * Static, so it outlives this activity after showResult finishes it. init clears it at the
	 * start of each scan instead of replacing it.
	 */
	public static List<QScanResultEntity> re = null;
	/**
	 * scanSecond, count and total are static and are reset to zero each time doQFastScan or
	 * doQAllScan starts a thread.
	 */
	private static int scanSecond = 0;
	private static int count = 0;
	private static int total = 0;
	
	private QScannerManager mQScannerMananger = null;
	private boolean isScanning = false;
	/**
	 * Read from the "scan_mode" extra, which defaults to 0. In onResume, 0 starts the fast scan, 1
	 * starts the global scan, and any other value starts nothing. Only mode 1 classifies non-virus
	 * results in doMaVirusScan.
	 */
	private static int scanMode = 0;
	
	/**
	 * The four lists are filled by doMaVirusScan, and each classified result goes into exactly one
	 * of them.
	 */
	public static List<Map<String,String>> maScanResultDanger = null;
	public static List<Map<String,String>> maScanResultMiddle = null;//泄露隐私,获取电话号码
	public static List<Map<String,String>> maScanResultLow = null;//imei
	public static List<Map<String,String>> maScanResultSafe = null;
	
    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity.
     * Every view update from scanner callbacks arrives here as a message.
     */
    private Handler mHandle = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0x00013881:// 扫描计时，每秒一次
				// Clearing pending ticks before re-posting keeps at most one tick queued, so a
				// second start message does not make the clock run twice as fast.
				mHandle.removeMessages(0x00013881);
				scanSecond++;
				updateScanTime(scanSecond);
				mHandle.sendEmptyMessageDelayed(0x00013881, 1000);
				break;
			case 0x00011171:// name type path(if != null)
				Bundle data = msg.getData();
				String name = data.getString("SCAN_APP_NAME");
				String sRe = data.getString("SCAN_APP_RESULT");
				String path = data.getString("SCAN_APP_PATH");
				String pkgName = data.getString("SCAN_APP_PKGNAME");
				int apkType = data.getInt("SCAN_APP_TYPE");
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("SCAN_APP_NAME",name);
				hm.put("SCAN_APP_RESULT",sRe);
				hm.put("SCAN_APP_PKGNAME",pkgName);
				hm.put("SCAN_APP_PATH",path);
				hm.put("SCAN_APP_TYPE",String.valueOf(apkType));
				relist.add(hm);
				adapter.notifyDataSetChanged();
				// A progress of 0 or less leaves the bar where it was.
				if(msg.arg1 > 0){
					mProgressbar.setProgress(msg.arg1);
				}
				break;
			case 0x00013886:// 更新扫描状态文字
				String stat = (String) msg.obj;
				scanState.setText(stat);
				break;
			case 0x00013882:// 停止计时
				// Removing both codes cancels the queued tick, which ends the once-per-second
				// loop.
				mHandle.removeMessages(0x00013881);
				mHandle.removeMessages(0x00013882);
				break;
			case 0x00013885:// 更新扫描总数
				// Shows the value of total when the message is handled, not when it was sent, so
				// queued messages all display the latest count.
				totalNumber.setText(String.valueOf(total));
				break;
			}
		}
	};
	
	public static final String SCAN_APP_NAME = "SCAN_APP_NAME";
	public static final String SCAN_APP_RESULT = "SCAN_APP_RESULT";
	public static final String SCAN_APP_PATH = "SCAN_APP_PATH";
	public static final String SCAN_APP_TYPE = "SCAN_APP_TYPE";
	public static final String SCAN_APP_PKGNAME = "SCAN_APP_PKGNAME";
	
	private Button mCancel;
	private Thread mScanThread;
	private TextView scanState;

	private ProgressDialog mProgressDialog;
	ScannerActivity me;
	private SimpleAdapter adapter;
	private ProgressBar mProgressbar;
	private ListView scanList;
	private List<Map<String,String>> relist;
	
	private TextView scanTime;
	private TextView totalNumber;
	StringBuilder sb = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qscanner_activity);
		me = this;
		mQScannerMananger = ManagerCreator.getManager(QScannerManager.class);
		mProgressbar = (ProgressBar) this.findViewById(R.id.progress_bar); 
		scanList = (ListView)findViewById(R.id.lv_scan_result_show);
		mCancel = (Button) this.findViewById(R.id.cancel);
		scanTime = (TextView)this.findViewById(R.id.scan_use_time);
		totalNumber = (TextView)this.findViewById(R.id.scan_total_num);
		scanState = (TextView) this.findViewById(R.id.tv_scan_state);
		mCancel.setOnClickListener(this);
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		scanMode = getIntent().getIntExtra("scan_mode", 0);
		
        relist = new ArrayList<Map<String, String>>();
        // Binds the list view to relist. The handler later appends to relist and calls
        // notifyDataSetChanged.
        getListContent();

	}
	/**
	 * Creates the adapter only once, over the same relist instance, and sets it on scanList on
	 * every call.
	 */
	private void getListContent() {
		if(adapter == null){
			adapter = new MyScanAdapter(me,relist, R.layout.ma_scan_show_list_item,new String[]{SCAN_APP_NAME},
					new int[]{R.id.tv_scan_app_name});
		}
		scanList.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume. The guard in doQFastScan and doQAllScan stops a second thread from
		// starting while one is alive and scanning.
		if (scanMode == 0) {
			doQFastScan();
		}else if(scanMode == 1) {
			doQAllScan();
		}
	}
	
	@Override
	protected void onPause() {
        super.onPause();
	}

	@Override
	protected void onDestroy() {

		// Stops the timer loop before the scanner is freed, so no more ticks reach this activity.
		mHandle.removeMessages(0x00013881);
		mQScannerMananger.freeScanner();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Returns true for every key, so no key reaches default handling. Back opens the exit
		// dialog instead of closing the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			showExitDialog();
		}
		return true;
	}
	
	/**
	 * Called from onScanStarted. Existing result lists are reused and cleared rather than
	 * replaced. sb is created only when absent and is not cleared, so lines accumulate across
	 * scans in the same instance.
	 */
	private void init()
	{
		if(re == null){
			re = new ArrayList<QScanResultEntity>();
		}else{
			re.clear();
		}
		
		if(sb == null){
			sb = new StringBuilder();
		}
		
		if(maScanResultDanger == null){
			maScanResultDanger = new ArrayList<Map<String,String>>();
		}else{
			maScanResultDanger.clear();
		}
		
		if(maScanResultMiddle == null){
			maScanResultMiddle = new ArrayList<Map<String,String>>();
		}else{
			maScanResultMiddle.clear();
		}
		
		if(maScanResultLow == null){
			maScanResultLow = new ArrayList<Map<String,String>>();
		}else{
			maScanResultLow.clear();
		}
		
		if(maScanResultSafe == null){
			maScanResultSafe = new ArrayList<Map<String,String>>();
		}else{
			maScanResultSafe.clear();
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mCancel){
			showExitDialog();
		}
	}
	protected void updateTip(String text) {
		Message msg = mHandle.obtainMessage();
		msg.what = 0x00013886;
		msg.obj = text;
		msg.sendToTarget();
	}
	
	/**
	 * Builds the row message for one scanned item. Type 3 gets the virus label and anything else
	 * gets the safe label. progress travels in arg1 for the progress bar.
	 */
	private void updateTip(QScanResultEntity result, int progress) {
		Message msg = mHandle.obtainMessage();
		msg.what = 0x00011171;
		String summary = null;
		if(result.type == 3){
			summary = this.getResources().getString(R.string.virus);
		}else{
			summary = this.getResources().getString(R.string.safe);
		}
		Bundle data = new Bundle();
		data.putString(SCAN_APP_NAME, result.softName);
		data.putString(SCAN_APP_RESULT, summary);
		data.putString(SCAN_APP_PKGNAME, result.packageName);
		data.putString(SCAN_APP_PATH, result.path);
		data.putInt(SCAN_APP_TYPE, result.apkType);
		msg.setData(data);
		msg.arg1 = progress;
		Log.i("scanner_dev", "progress -> " + progress);
		msg.sendToTarget();
	}

	/**
	 * Receives the scanner callbacks. UI changes are posted through mHandle instead of being made
	 * directly.
	 */
	private class MyQScanListener extends QScanListener {

		@Override
		public void onScanStarted() {
			updateTip(me.getResources().getString(R.string.ma_on_scan)+"...");
			Log.e("\ufffd\ufffd\ufffd\ufffd", "");
			isScanning = true;
			// Runs after the status is posted, so the result lists are emptied before any progress
			// callback adds to them.
			init();
		}

		@Override
		public void onPackageScanProgress(final int progress, final QScanResultEntity result) {
			updateTip(result, progress);
			updateTip(me.getResources().getString(R.string.ma_on_scan_app)+"...");
			doMaVirusScan(result);
			isScanning = true;
			// total is bumped before the message is sent, so the handler shows the count including
			// this item.
			total++;
			Message msg = mHandle.obtainMessage();
			msg.what = 0x00013885;
			msg.sendToTarget();
			if(result.type == 3){
				// count tracks how many scanned items had type 3.
				count++;
				Message msg4 = mHandle.obtainMessage();
				msg4.what = 0x00013884;
				msg4.sendToTarget();
			}
			
		}

		@Override
		public void onSdcardScanProgress(final int progress, QScanResultEntity result) {
			updateTip(result, progress);
			updateTip(me.getResources().getString(R.string.ma_on_scan_sdcard)+"...");
			doMaVirusScan(result);
			isScanning = true;
			total++;
			Message msg = mHandle.obtainMessage();
			msg.what = 0x00013885;
			msg.sendToTarget();
			if(result.type == 3){
				count++;
				Message msg4 = mHandle.obtainMessage();
				msg4.what = 0x00013884;
				msg4.sendToTarget();
			}
		}

		@Override
		public void onCloudScan() {
			updateTip(me.getResources().getString(R.string.ma_on_cloud_scan)+"...");
			isScanning = true;
		}

		@Override
		public void onCloudScanError(int errCode) {
			// Shows the numeric error code as the status text, stops the timer, then moves to the
			// result screen the same way a finished scan does.
			updateTip(errCode + "");
			isScanning = false;
			Message msg = mHandle.obtainMessage();
			msg.what = 0x00013882;
			msg.sendToTarget();
			showResult();
		}

		@Override
		public void onScanPaused() {
			updateTip("");
			isScanning = false;
		}

		@Override
		public void onScanContinue() {
			updateTip("");
		}

		@Override
		public void onScanCanceled() {
			updateTip(me.getResources().getString(R.string.ma_scan_cancel)+"...");
			isScanning = false;
			// Clearing the thread lets the next doQFastScan or doQAllScan call start a fresh one.
			mScanThread = null;
		}

		@Override
		public void onScanFinished(ArrayList<QScanResultEntity> results) {
			updateTip(me.getResources().getString(R.string.ma_scan_over)+"...");
			isScanning = false;
			Message msg = mHandle.obtainMessage();
			msg.what = 0x00013882;
			msg.sendToTarget();
			showResult();
		}

	}
	/**
	 * exitScan stays non-null while the dialog is open, which prevents stacked dialogs. The
	 * negative button and cancel reset it, and the positive button cancels the scan, stops the
	 * thread if it is alive, then finishes.
	 */
	protected void showExitDialog() {
		if(exitScan == null){
			exitScan = new AlertDialog.Builder(this);
			exitScan
					.setTitle(getResources().getString(R.string.ma_scan_exit))
					.setMessage(getResources().getString(R.string.ma_sure_exit_scan))
					.setPositiveButton(getResources().getString(R.string.ma_OK),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									updateTip(getResources().getString(R.string.ma_on_scan_cancel)+"...");
									if(mScanThread!=null&&mScanThread.isAlive()) {
										mQScannerMananger.cancelScan();

										try {
											mScanThread.stop();
										} catch (RuntimeException e) {
											e.printStackTrace();
										}
										mScanThread = null;
									}
									finish();
								}
							})
					.setNegativeButton(getResources().getString(R.string.ma_Cancel),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							exitScan = null;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							exitScan = null;
						}
					}).create().show();
		}
	}
	
	AlertDialog.Builder exitScan = null;
	
	private void doQFastScan()
	{
		// A new thread starts if any of three holds: there is no thread yet, the old one has
		// ended, or no scan is marked as running.
		if(mScanThread == null || !mScanThread.isAlive() || !isScanning)
		{
			mScanThread = new Thread() {
				public void run() {
						mQScannerMananger.scanInstalledPackages(new MyQScanListener(),MAGlobolSettings.getIsMaCloudScan());
				}
			};
			
			mScanThread.start();
			// Counters are reset and the first timer message is posted, which starts the
			// one-second loop in mHandle.
			scanSecond = 0;
			count = 0;
			total = 0;
			Message msg = mHandle.obtainMessage();
			msg.what = 0x00013881;
			msg.sendToTarget();
		}
	}

	private void doQAllScan()
	{
		if(mScanThread == null || !mScanThread.isAlive() || !isScanning)
		{
			mScanThread = new Thread() {
				public void run() {
					mQScannerMananger.scanGlobal(new MyQScanListener(), MAGlobolSettings.getIsMaCloudScan());
				}
			};
			
			mScanThread.start();
			scanSecond = 0;
			count = 0;
			total = 0;
			Message msg = mHandle.obtainMessage();
			msg.what = 0x00013881;
			msg.sendToTarget();
		}
	}

	private void showResult()
	{
		Intent result = new Intent();
		result.setClass(this, MAAntiVirusScreen.class);
		// RESULT_MODE 1 is the only extra set here.
		result.putExtra(RESULT_MODE, 1);
		
		// A newly built Intent has no flags, so this test always passes and NEW_TASK is always
		// added.
		if((result.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK )== 0 )
			result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(result);
		// Finishing here means pressing back on the result screen does not return to the scan.
		finish();
	}
	
	/**
	 * Overrides getView to fill the icon, name and result itself from the row maps, so the from/to
	 * mapping given to the super constructor is not what draws the rows.
	 */
	public class MyScanAdapter extends SimpleAdapter{
		LayoutInflater mInflater;
		private List<? extends Map<String, ?>> mList;
		public MyScanAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.ma_scan_show_list_item, null);
			}
			ImageView img = (ImageView) view.findViewById(R.id.img_scan_app);
			// The icon is looked up with the row's package name and path, both of which the
			// handler stores in every row map.
			img.setImageDrawable(MAPkgManager.getMAPkgManager().getPackageIcon(mList.get(position).get("SCAN_APP_PKGNAME").toString(),mList.get(position).get("SCAN_APP_PATH").toString()));
			TextView tN = (TextView) view.findViewById(R.id.tv_scan_app_name);
			tN.setText(mList.get(position).get("SCAN_APP_NAME").toString());
			TextView tR = (TextView) view.findViewById(R.id.tv_scan_app_result);
			tR.setText(mList.get(position).get("SCAN_APP_RESULT").toString());
			return view;
		}
		
	}
	
	/**
	 * Formats seconds as mm:ss with leading zeros. For example, 7 gives "00:07", 45 gives "00:45",
	 * 125 gives 2 and 5 and so "02:05", and 745 gives 12 and 25 and so "12:25". Minutes are not
	 * capped, so 3600 gives "60:00".
	 */
	private void updateScanTime(int second) {
		if(second < 10){
			scanTime.setText("00:0" +second);
		}else if(second < 60){
			scanTime.setText("00:" +second);
		}else{
			int minite = second/60;
			int sec = second%60;
			if(sec < 10 && minite<10){
				scanTime.setText("0"+minite+":0"+sec);
			}else if(sec < 10 && minite>=10){
				scanTime.setText(minite+":0"+sec);
			}else if(sec >= 10 && minite<10){
				scanTime.setText("0"+minite+":"+sec);
			}else if(sec >= 10 && minite>=10){
				scanTime.setText(minite+":"+sec);
			}
		}
	}
	
	
	/**
	 * Type 3 results are only stored in re. Other results are analysed only in mode 1: apkType 0
	 * or 1 looks up an installed package, and apkType 2 reads the file at the path. A
	 * pipe-separated line is then added to sb, and the result is classified.
	 */
	private void doMaVirusScan(QScanResultEntity result){
		if(result.type == 3){
			re.add(result);
		}else{
			if(scanMode == 1){
				Map<String, String> maScanInfo = null;
				String appLabel = result.softName;
				PackageInfo pInfo;
				if(result.apkType == 0 || result.apkType == 1){
					pInfo = MAPkgManager.getMAPkgManager().getPackageInfo(result.packageName);
					maScanInfo = MAPkgManager.getMAPkgManager().doMAScanInternal(pInfo,result.path,appLabel);
					maScanInfo.put(APP_TYPE, String.valueOf(result.apkType));//add into hashmap<s,s>
				}
				else if(result.apkType == 2){
					String sdpath = result.path;
					pInfo = MAPkgManager.getMAPkgManager().getSDPackageInfo(sdpath);
					maScanInfo = MAPkgManager.getMAPkgManager().doMAScanInternal(pInfo,sdpath,appLabel);
					maScanInfo.put(APP_TYPE, String.valueOf(result.apkType));//add into hashmap<s,s>
				}
				
				sb.append(maScanInfo.get(""));
				sb.append("|");
				sb.append(maScanInfo.get("app_in_label"));
				sb.append("|");
				sb.append(maScanInfo.get("app_scan_desc"));
				sb.append("\n");
				
				Log.d("scan_result", maScanInfo.get("")+"   "+maScanInfo.get("app_in_label")+"  "+maScanInfo.get("app_scan_desc"));
				String detail = maScanInfo.get("app_scan_desc");
				// The checks run in order and the first match wins. A description that mentions
				// both sending SMS and reading the IMEI goes to Danger only, while one that
				// mentions only the IMEI goes to Low.
				if(detail.contains(me.getResources().getString(R.string.app_action_send_sms))
						   ||detail.contains(me.getResources().getString(R.string.app_action_out_call))){
						maScanResultDanger.add(maScanInfo);
					}else if(detail.contains(me.getResources().getString(R.string.app_action_get_phoneNum))){
						maScanResultMiddle.add(maScanInfo);
					}else if(detail.contains(me.getResources().getString(R.string.app_action_get_imei))){
						maScanResultLow.add(maScanInfo);
					}else{
						maScanResultSafe.add(maScanInfo);
					}
			}
		}
	}
}
