/*
 * Application class that publishes itself through a static getInstance, keeps SMS and MMS
 * counters, and routes scan-progress dialog work through a handler. The public to-methods only
 * pack their arguments into messages for MAScanProgressPanel, which calls back the matching
 * Internal method on the thread that created the handler, so dialog creation, updates and
 * dismissal all happen there. A dialog must be shown before it can be updated or closed, since
 * both of those use the stored dialog field.
 */
package com.calbelia.CalbeLia;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.nrs.utils.tools.CrashHandler;
import com.tencent.tmsecure.common.TMSApplication;

public class MASafeGuard extends Application {

	private ProgressDialog mScanProgressDialog;    

	private MAScanProgressPanel hMAUIMsgHandler;
	/**
	 * Set in onCreate; null before the application is created.
	 */
	private static MASafeGuard instance;
	
	private static int smsCount;
	private static int mmsCount;
	private CrashHandler crashHandler;
	public static MASafeGuard getInstance() {
		return instance;
	}
	
	public static void setsmsCount(int count){
		smsCount = count;
	}
	public static int getsmsCount(){
		return smsCount;
	}
	public static void setmmsCount(int count){
		mmsCount = count;
	}
	public static int getmmsCount(){
		return mmsCount;
	}
	@Override
	public void onCreate(){
		super.onCreate();
		instance=this;
		smsCount = 0;
		mmsCount = 0;
		// Created in onCreate, which runs on the main thread, so dialog messages are delivered on
		// the main looper.
		hMAUIMsgHandler = new MAScanProgressPanel(this);
	    TMSApplication.init(instance, CalbeLiaService.class, null);
		Log.i("com.calbelia.CalbeLia","Create Application MASafeGuard");
	}



	
	public void toShowScanProgressDialog(Activity ctx,String strTitle,int maxProgress,int curProgress){
		Message msg = new Message();
		msg.what = 3001;
		Bundle b = new Bundle();
		b.putInt("progressMax", maxProgress);
		b.putInt("progressCur", curProgress);
		b.putString("TxtTitle", strTitle);
		// The activity travels in obj because a dialog needs an activity context; the Bundle holds
		// only the numbers and the title.
		msg.obj = ctx;
		msg.setData(b);
		hMAUIMsgHandler.sendMessage(msg);
	}
	
	public void toShowScanProgressDialogInternal(Activity ctx,String strTitle,int maxProgress,int curProgress){

		mScanProgressDialog = new ProgressDialog(ctx);
		mScanProgressDialog.setIcon(R.drawable.scanpkgs);
		mScanProgressDialog.setTitle(strTitle);
		mScanProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mScanProgressDialog.setMax(maxProgress);
		mScanProgressDialog.setProgress(curProgress);
		// The back key cannot dismiss it; only the Cancel button can, and that asks MAPkgManager
		// to stop scanning.
		mScanProgressDialog.setCancelable(false);
		mScanProgressDialog.setButton(this.getText(R.string.ma_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				MAPkgManager.getMAPkgManager().CancelScanning();
			}
		});

		mScanProgressDialog.show();

	}
	
	public void toUpdateScanProgressDialog(String strTitle,int maxProgress,int curProgress){
		Message msg = new Message();
		msg.what = 3002;
		Bundle b = new Bundle();
		b.putInt("progressMax", maxProgress);
		b.putInt("progressCur", curProgress);
		b.putString("TxtTitle", strTitle);
		msg.setData(b);
		hMAUIMsgHandler.sendMessage(msg);
	}
	
	public void toUpdateScanProgressDialogInternal(String strTitle,int maxProgress,int curProgress){
		mScanProgressDialog.setIcon(R.drawable.scanpkgs);
		mScanProgressDialog.setTitle(strTitle);
		mScanProgressDialog.setProgress(curProgress);
		mScanProgressDialog.setCancelable(false);
		Log.i("Mobile Ann Safeguard toUpdateScanProgressDialogInternal curent thread: ",""+Thread.currentThread().getId());
	}
	public void toCloseScanProgressDialog(){
		Message msg = new Message();
		msg.what = 3003;
		hMAUIMsgHandler.sendMessage(msg);	
	}
	public void toCloseScanProgressDialogInternal(){
		mScanProgressDialog.dismiss();
		Intent intnt = new Intent(MASafeGuard.this,MAAntiVirusScreen.class);
		intnt.putExtra("tabIdx", 0);
		// A freshly built intent has no flags, so this always adds NEW_TASK, which is required
		// when starting an activity from the application context.
		if ((intnt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {  
			intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		}
		startActivity(intnt);
	}	
	/**
	 * doTask runs the log capture and returns null; the other hooks do nothing.
	 */
	public class ErrLogCatcherTask extends UIDoAsyncTaskOnBackground{
	    @Override
		public void doBeforeTask() {
		    
		}
		@Override
		public Object doTask(Object... params) {
		    //Catch log
		    MAAppLogCatcher.getInstance(instance).CatchLogWithE();
			return null;
		}
		@Override
		public void doBeforeCanceled() {
		   
		}
		@Override
		public void doAfterTask(Object result) {
		    
		}
		@Override
		public void doProgressUpdate(Object... values) {
			
		}
	}
}
