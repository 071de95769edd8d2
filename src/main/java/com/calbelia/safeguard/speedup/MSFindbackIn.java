/*
 * Offers a download of a separate anti-theft app. The button logs an analytics event and opens a
 * confirm dialog: its positive button starts taskDoPkgUpdateFindback and closes the screen, and
 * its negative button only closes it. The task shows a start notification when connected, or a
 * toast otherwise, then downloads the APK through HttpDownloader and swaps in a finished or error
 * notification. On success it hands the file to MAPkgManager for install: from external storage
 * when mounted, otherwise from the app data directory after chmod.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;
import com.calbelia.safeguard.common.FileUtils;
import com.calbelia.safeguard.common.HttpDownloader;
import com.calbelia.safeguard.common.MALog;
import com.calbelia.safeguard.common.MSNotification;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @说明：手机防盗专业版界面
 */
public class MSFindbackIn extends Activity {

	private MSFindbackIn me;
	private Button findBtn;
	private String strUrlPkg = "0"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_findback_in);
		me = this;
		findBtn = (Button) findViewById(R.id.ms_findback_btn);
		findBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(me, "17001");
				onMSFindbackIn();
			}
		});
	}

	public void onBtnBack(View view) {
		me.finish();
	}
	
	private void onMSFindbackIn() {
		new AlertDialog.Builder(this).setTitle(
				R.string.ms_download_notice).setMessage(R.string.ms_download_findback_content).setPositiveButton(R.string.ms_download_notice_commit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// finish() follows at once; the task keeps using the activity through me
						// for toasts, notifications and paths.
						doupdateforsecret();
						me.finish();
					}
				}).setNegativeButton(R.string.ms_download_notice_cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				me.finish();
			}
		}).create().show();		
	}
	
	/**
	 * 检查是否安装了该apk
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	private boolean checkApkExist(Context context, String packageName) {
		// Lists every installed package, logging each name, and reports whether packageName is
		// among them.
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
				MALog.d("checkApkExist", pn);
			}
		}
		return pName.contains(packageName);
	}

	/**
	 * 更新手机防盗
	 */
	protected void doupdateforsecret() {

		taskDoPkgUpdateFindback task = new taskDoPkgUpdateFindback();
		task.execute(new Object[] { me, strUrlPkg });

	}

	private class taskDoPkgUpdateFindback extends UIDoAsyncTaskOnBackground {
		public void doBeforeTask() {
			if(!isMobileConnected() && !isWifiConnected()){
				Toast.makeText(me , getResources().getString(R.string.ms_floatopen) ,Toast.LENGTH_LONG ).show();
			}else{
				MSNotification.getNotificationMng(me)
				.notifyStartUpdateFindback();
			}
		}

		public Object doTask(Object... params) {
			String s;
			HttpDownloader downloader = new HttpDownloader();
			try {
				// A return of 0 is treated as success and any other value as failure; both paths
				// show a result notification and then call notifyRemoveFindback.
				int re = downloader.downFile("http://client.appco.example/down/MAFindBack.apk",
						"CalbeLia/", "MAFindBack.apk");
				if (re == 0){
					s = "success";
					// 成功相应
					MSNotification.getNotificationMng(me)
							.notifyEndUpdateFindback();
					MSNotification.getNotificationMng(me)
							.notifyRemoveFindback();
				} else {
					s = "error";
					// error
					MSNotification.getNotificationMng(me)
							.notifyUpdateErrorFindback();
					MSNotification.getNotificationMng(me)
							.notifyRemoveFindback();
				}
			} catch (IOException e) {
				e.printStackTrace();
				s = "error";
			}
			return s;
		}

		public void doAfterTask(Object result) {
			// Only "success" from doTask triggers an install; the cast expects the String that
			// doTask returns.
			if (((String) result).compareToIgnoreCase("success") == 0) {
				if (isExistSDCard()) {
					FileUtils fu = new FileUtils();
					MAPkgManager.getMAPkgManager().InstallAppPackage(
							fu.getSDPATH() + "CalbeLia/MAFindBack.apk");
				} else {

					try {
						Runtime runtime = Runtime.getRuntime();
						// chmod 705 on the folder and 604 on the APK give other users traverse and
						// read access, so a process outside the app can read the file in internal
						// storage.
						String command = "chmod 705 "
								+ me.getApplicationInfo().dataDir
								+ "/CalbeLia";
						runtime.exec(command);
						String command2 = "chmod 604 "
								+ me.getApplicationInfo().dataDir
								+ "/CalbeLia/MAFindBack.apk";
						runtime.exec(command2);
					} catch (IOException e) {
						e.printStackTrace();
					}

					MAPkgManager.getMAPkgManager().InstallAppPackage(
							me.getApplicationInfo().dataDir
									+ "/CalbeLia/MAFindBack.apk");

				}
			}
		}

		@Override
		public void doProgressUpdate(Object... values) {

		}

		@Override
		public void doBeforeCanceled() {

		}
	}
	
	/**
	 * 判断是否wifi联网
	 * 
	 * @return
	 */
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (wifi == NetworkInfo.State.CONNECTED)
			return true;
		return false;
	}
	
	/**
	 * 判断是否手机联网
	 * @return
	 */
	private boolean isMobileConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = null;
		
		// Any exception, such as a null NetworkInfo on a device without mobile data, leaves the
		// state null and the result false.
		try{
			
			wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			
		}catch(Exception exc){
			
		}
		
		if (wifi == NetworkInfo.State.CONNECTED)
			return true;
		return false;
	}
	
	/**
	 * 判断SDCard是否存在
	 * 
	 * @return
	 */
	private boolean isExistSDCard() {
		String state = Environment.getExternalStorageState();
		boolean re = true;
		// Only MEDIA_MOUNTED counts; a read-only or absent card gives false.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			re = false;
		}
		return re;
	}
	
	/**
	 * The timed "findbackin" event spans onResume to onStop, while the analytics session follows
	 * onResume and onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "findbackin");
	}
	
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "findbackin");
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
