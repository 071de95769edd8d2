/*
 * Asks the user, through one button and a confirm dialog, whether to download a separate package.
 * It then fetches the package with HttpDownloader in a background task and hands the saved file to
 * MAPkgManager for installation. Both dialog buttons close the activity, but on confirm the task
 * starts first and keeps running after finish. In the task, doBeforeTask checks connectivity and
 * posts a start notification. doTask downloads to "CalbeLia/Update7.apk" and swaps notifications
 * by result. doAfterTask chooses the install path by whether external storage is mounted.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.calbelia.safeguard.common.MSNotification;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class MSPrivateSpaceIn extends Activity{
	
	private MSPrivateSpaceIn me;
	private Button inBtn;
	/**
	 * Sent, together with the activity, as the task's parameter array in doupdateforsecret.
	 */
	private String strUrlPkg = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_private_space);
		me = this;
		
		inBtn = (Button) findViewById(R.id.ms_private_space_btn);	
		inBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
	    		    MobclickAgent.onEvent(me, "16001");
	    	        onMAPrivateSpace();
			}
			
		});
	}
	
	public void onBtnBack(View view){
		me.finish();
	}
	
	private void onMAPrivateSpace() {
	     new AlertDialog.Builder(this)
	        .setTitle(R.string.ms_download_notice)
	        .setMessage(R.string.ms_download_privatespace_content)
	        .setPositiveButton(R.string.ms_download_notice_commit, new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
                            // The task starts before finish(); it reaches the activity through me
                            // for notifications and installation.
                            doupdateforsecret();
                            me.finish();
	            }
	        })
	        .setNegativeButton(R.string.ms_download_notice_cancle, new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
                            me.finish();
	            }
	        })
	        .create().show();
	     
	   }
	
	protected void doupdateforsecret() {
		taskDoPkgUpdate1 task = new taskDoPkgUpdate1();
		Object[] params = { me, strUrlPkg };
		task.execute(params);
		return;
	}
        
    private boolean isWifiConnected(){
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();  
       // Only the CONNECTED state counts; CONNECTING or DISCONNECTED Wi-Fi returns false.
       if (wifi == NetworkInfo.State.CONNECTED) 
			return true;
		else
			return false;
	}
    
    private boolean isMobileConnected(){
    	NetworkInfo.State wifi = null;
    	ConnectivityManager systemService = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	try{
    		 // If the device reports no mobile network, getNetworkInfo can return null. The catch
    		 // then leaves wifi null, so the method returns false instead of throwing.
    		 wifi = systemService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
    	}catch (Exception e) {}
        if (wifi == NetworkInfo.State.CONNECTED)
			return true;
		return false;
	}
	
	private boolean isExistSDCard(){
		boolean re = true;
		// Only MEDIA_MOUNTED counts; a card mounted read-only or removed gives false.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			re = false;
		}
		return re;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    MobclickAgent.onEventBegin(this, "privatespacein");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "privatespacein");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(me);
	}
        
    private class taskDoPkgUpdate1 extends UIDoAsyncTaskOnBackground {

		@Override
		// 此方法的执行在另外的一个线程中
		public Object doTask(Object... params) {
			HttpDownloader downloader = new HttpDownloader();
			// re starts as 1, and only a downFile result of 0 counts as success. Any other value
			// posts the update-error notification. Both branches remove the privacy-space
			// notification.
			int re = 1;
			try {
				re = downloader.downFile("http://client.shield.example/down/SecProtect-3.01.apk", "CalbeLia/", "Update7.apk");
				if(re == 0){
		    		MSNotification.getNotificationMng(me).notifyEndUpdatePrivacySpace();
		    		MSNotification.getNotificationMng(me).notifyRemovePrivacySpace();
					return "success";
				}else{
		    		MSNotification.getNotificationMng(me).notifyUpdateError();
		    		MSNotification.getNotificationMng(me).notifyRemovePrivacySpace();
					return "error";
				}
			} catch (IOException e) {
				e.printStackTrace();
                                return "error";
			}	
		}

		@Override
		public void doProgressUpdate(Object... values) {
		}

		@Override
		public void doBeforeCanceled() {

		}

		@Override
		// 此方法在主线程执行，任务执行的结果作为此方法的参数
		public void doAfterTask(Object result) {
			// result is one of the two strings returned by doTask; on "error" nothing is
			// installed.
			if(((String)result).compareToIgnoreCase("success") == 0){
				// With a mounted card the install path is FileUtils.getSDPATH() plus
				// "CalbeLia/Update7.apk"; otherwise it is the same relative path under the app's
				// data directory.
				if(isExistSDCard()){
					FileUtils fu = new FileUtils();
					MAPkgManager.getMAPkgManager().InstallAppPackage(fu.getSDPATH() + "CalbeLia/Update7.apk");
				}else{
					// 安装包在私有目录时放开读取权限，供安装程序读取
					try {
						Runtime runtime = Runtime.getRuntime();
						// Mode 705 lets other users enter the directory, and 604 lets them read
						// the file, so the package installer, which runs as another user, can open
						// an APK kept in private storage.
						String command = "chmod 705 " + me.getApplicationInfo().dataDir + "/CalbeLia";
						runtime.exec(command);
						command = "chmod 604 " + me.getApplicationInfo().dataDir + "/CalbeLia/Update7.apk";
						runtime.exec(command);
					} catch (IOException e) {
						e.printStackTrace();
					}
					MAPkgManager.getMAPkgManager().InstallAppPackage(me.getApplicationInfo().dataDir + "/CalbeLia/Update7.apk");
				}
			}
		}

		@Override
		// 此方法在主线程执行，任务执行之前的操作
		public void doBeforeTask() {
	    	// With neither mobile data nor Wi-Fi connected, the ms_floatopen toast is shown and
	    	// the start notification is skipped.
	    	if(!isMobileConnected() && !isWifiConnected()){
        		Toast.makeText(me, me.getResources().getString(R.string.ms_floatopen), Toast.LENGTH_LONG).show();
        		return;
	    	}
	    	MSNotification.getNotificationMng(me).notifyStartUpdatePrivacySpace();		
			return;
		}
	}

}
