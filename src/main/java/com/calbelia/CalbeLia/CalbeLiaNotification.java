package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.FileUtils;
import calbelia.safeguard.common.MAActivityTransparentUpdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton wrapper that owns every status-bar notification of the app. Fixed notifications use a
 * string resource id as their notification id, so a second notify with the same id replaces the
 * first. Progress notifications use caller-given ids and are tracked in notifications.
 */
public class CalbeLiaNotification extends ContextWrapper {
	/**
	 * Private Notification object as singleton.
	 */
	private static CalbeLiaNotification mNotify = null;
	/**
	 * Android Notification Service.
	 */
	NotificationManager mNM;
	private Context ctx;
	private CalbeLiaNotification me;
	private static boolean isPrivacyDownLoad = false;
	/**
	 * Progress notifications that have been shown, stored by their id.
	 */
	HashMap<Integer, Notification> notifications;
	private int smscount;
	private int incallcount;
	private MAProgressNotifivationHandle mapgHandler;
	
	/**
	 * Private so that getNotificationMng is the only way to build it. The on-top task manager
	 * notification is shown or removed right away to match the stored setting.
	 */
	private CalbeLiaNotification (Context base){
		super(base);
		this.ctx=base;
		this.me=this;
		notifications= new HashMap<Integer, Notification>();
		mapgHandler= new MAProgressNotifivationHandle(this);
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if (MAGlobolSettings.GetShowTaskMgrOnTop()!=0){
			notifyTaskManagerIsRunning(true);
		}
		else {
			notifyTaskManagerIsRunning(false);
		}
	}
	
	/**
	 * Get The Notificationa Manager as Singleton.
	 * @param ctx
	 * @return
	 */
	public static CalbeLiaNotification getNotificationMng(Context ctx){
		// Only the context of the first caller is kept as base and ctx; contexts passed on later
		// calls are ignored.
		if (mNotify==null)
			mNotify=new CalbeLiaNotification(ctx);
		return mNotify;
	}
	
	/**
	 * Remove all notifications.
	 * Notification of installed package, spam sms, spam phonecall, service start, all removed.
	 */
	public void eraseAllNotifications(){
		// Passing false makes each of these cancel its fixed-id notification. The spam SMS and
		// in-call calls also reset their stored counters to 0.
		notifyPackageInstalled(false,"","");
		notifyExistsSpamSMS(false, "","",0);
		notifyExistsSpamInCall(false, "","");
		notifyServiceIsRunning(false);
		// Tracked progress ids are cancelled before the map is cleared. Clearing first would lose
		// the ids and leave those notifications on screen.
		cancelAllNotifications();
		notifications.clear();
	}
	
	/**
	 * Cancels all shown notifications which has its id stored in this.notifications.
	 */
	public void cancelAllNotifications(){
		// Cancels only ids put into notifications by notifyShowProgressInternal. The map itself is
		// left unchanged.
		Iterator<Integer> it= notifications.keySet().iterator();
		while(it.hasNext()){
			mNM.cancel(it.next());
		}
	}
	
	/**
	 * Show the running notification when CalbeLia Service is running.
	 * @param isRunning is the service running.
	 */
	public void notifyServiceIsRunning(boolean isRunning){
		// The id R.string.ma_service_started is reused to cancel, so both branches must use the
		// same id.
		if (isRunning){
			//Set service running notification
			CharSequence text = getString(R.string.ma_service_started);
			//Set icon
			Notification notification = new Notification(R.drawable.services, text,System.currentTimeMillis());
			//Set intent to run on notification click
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,new Intent(this, CalbeLia.class) , 0);
			//Set The full info of the notification
			notification.setLatestEventInfo(this,getText(R.string.ma_service_label), text,contentIntent);
			//Show the notification
			mNM.notify(R.string.ma_service_started, notification);
		}
		else {
			mNM.cancel(R.string.ma_service_started);
		}
	}
	
	/**
	 * Show the spam sms notification. 
	 * The started intent when clicked will open the spam sms tab /spam phone call tab.
	 * @param isExists Is there a spam sms in the sms box
	 * @param spamFrom	From which phone number
	 * @param spamContext What was the context of the sms
	 * @param index The index of the spam sms on the filtered spam sms list
	 */
	public void notifyExistsSpamSMS(boolean isExists, String spamFrom,String spamContext,int index){
		// Each call with isExists true adds one to the stored SMS counter. A call with false
		// cancels the notification and resets the counter to 0.
		if (isExists){
			//Set text of the notification
			String strText = getString(R.string.ma_smsfilter_catched);
			strText = strText+" "+ getResources().getString(R.string.ma_come_from) +" "+spamFrom;
			strText = strText+" "+ getResources().getString(R.string.ma_content) +" "+spamContext;
			// Extras are not part of PendingIntent matching. Without FLAG_UPDATE_CURRENT an
			// existing PendingIntent for the same activity and request code 0 would keep an older
			// "index".
			CharSequence text = spamContext;
			//Init notification with icon
			Notification notification = new Notification(R.drawable.mobileannsmall, text, System.currentTimeMillis());
			//Set Intent
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MASpamMessageTabActivity.class).putExtra("index", index), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			//Set The full info of the notification
			notification.setLatestEventInfo(this,getText(R.string.ma_smsfilter_label), text, contentIntent);
			//Show the notification
			smscount = MAGlobolSettings.GetSmscount();
			// The counter is read from and written back to the settings rather than the field, so
			// it persists across instances. It is what the on-top notification displays.
			smscount = smscount + 1;
			MAGlobolSettings.SetSmscount(smscount);
			mNM.notify(R.string.ma_smsfilter_catched, notification);
		}
		else {
			mNM.cancel(R.string.ma_smsfilter_catched);
			// Resetting to 0 also switches the on-top notification's click target away from the
			// spam SMS list.
			MAGlobolSettings.SetSmscount(0);
		}
		//Refresh task manager on top
		if (MAGlobolSettings.GetShowTaskMgrOnTop()!=0){
			// Runs after the counter changes so the on-top notification shows the new count and
			// click target.
			notifyTaskManagerIsRunning(true);
		}
		else {
			notifyTaskManagerIsRunning(false);
		}
		
	}
	
	/**
	 * Show the spam phone call notification. 
	 * The started intent when clicked will open the spam phone call list.
	 * @param isExists Is there a spam phone call in the call log
	 * @param spamFrom	From which phone number
	 * @param spamContext What was the context of the incoming call
	 */
	public void notifyExistsSpamInCall(boolean isExists, String spamFrom,String spamContext){
		// Same counting scheme as notifyExistsSpamSMS, using the stored phone counter.
		if (isExists){
			//Set text of the notification
			String strText = getString(R.string.ma_incallfilter_catched);
			strText = strText+" "+ getResources().getString(R.string.alert_dialog_numberphone) +": "+spamFrom;
			strText = strText+" "+ getResources().getString(R.string.alert_dialog_numbername) +": "+spamContext;
			strText = getResources().getString(R.string.ma_incall_filter)+": "+spamFrom;
			CharSequence text = strText;
			//Init notification with icon
			Notification notification = new Notification(R.drawable.mobileannsmall, text, System.currentTimeMillis());
			//Set Intent
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MASpamINCALLList.class), PendingIntent.FLAG_IMMUTABLE);
			//Set The full info of the notification
			notification.setLatestEventInfo(this,getText(R.string.ma_incallfilter_label), text, contentIntent);
			//Show the notification
			incallcount = MAGlobolSettings.GetPhonecount();
			incallcount = incallcount + 1;
			MAGlobolSettings.SetPhonecount(incallcount);
			mNM.notify(R.string.ma_incallfilter_catched, notification);
		}
		else {
			// Resetting to 0 lets the on-top notification fall back to the SMS list or the task
			// manager.
			mNM.cancel(R.string.ma_incallfilter_catched);
			MAGlobolSettings.SetPhonecount(0);
		}
		//Refresh task manager on top
		if (MAGlobolSettings.GetShowTaskMgrOnTop()!=0){
			notifyTaskManagerIsRunning(true);
		}
		else {
			notifyTaskManagerIsRunning(false);
		}
	}
	/**
	 * Show task manager notification on the top of task bar if "always show ann catched result on top" is checked.
	 * The notification shows the counts of caught spam messages and phone calls.
	 * The intent when clicked is set to be:
	 * 1. open the list of spamphone calls, if there is any in the call log.
	 * 2. or open the list of spam messages, if no any in call log and there is any in the sms/mms box.
	 * 3. or open the task manager, if both no any in call log and sms/mms box.
	 * @param isRunning
	 */
	public void notifyTaskManagerIsRunning(boolean isRunning){
		
		// Always uses id R.string.taskmanager, so each refresh replaces the previous on-top
		// notification.
		if (isRunning){
			String sms_count = String.valueOf(MAGlobolSettings.GetSmscount());
			String incall_count = String.valueOf(MAGlobolSettings.GetPhonecount());
			//Init notification with icon
			String strTxt = getResources().getString(R.string.ma_clean_notify);
			Notification notification = new Notification(R.drawable.mobileannsmall, strTxt, System.currentTimeMillis());
			// An ongoing notification cannot be dismissed by the user; it stays until cancelled
			// with isRunning false.
			notification.flags= Notification.FLAG_ONGOING_EVENT;
			notification.contentView = new RemoteViews(getPackageName(), R.layout.a_kay_to_clean_up);
			notification.contentView.setTextViewText(R.id.short_message, sms_count);
			notification.contentView.setTextViewText(R.id.phone, incall_count);
			
			//Show the notification
			PendingIntent contentIntent;
			// Branch order sets priority. Calls win over SMS: phone 2 and SMS 5 opens the call
			// list, phone 0 and SMS 5 opens the SMS list, and 0 and 0 opens the task manager.
			if ((MAGlobolSettings.GetPhonecount()==0)&(MAGlobolSettings.GetSmscount()==0))
			{
				// Falls back to the stored ctx when MASafeGuard has no instance.
				Context instance = MASafeGuard.getInstance();
				Intent fIntent = new Intent(instance==null? ctx:instance, TaskMgrScreen.class);
				fIntent.putExtra("tabIdx", 0);
				fIntent.putExtra("getResultStyle", 1);
				contentIntent = PendingIntent.getActivity(instance==null? ctx:instance, 0, fIntent, PendingIntent.FLAG_IMMUTABLE);
				notification.contentIntent = contentIntent;	
				mNM.notify(R.string.taskmanager, notification);
			}
			else if(MAGlobolSettings.GetPhonecount()!=0)
			{
				
				Context instance = MASafeGuard.getInstance();
				Intent fIntent = new Intent(instance==null? ctx:instance, MASpamINCALLList.class);
				fIntent.putExtra("tabIdx", 0);
				fIntent.putExtra("getResultStyle", 1);
				contentIntent = PendingIntent.getActivity(instance==null? ctx:instance, 0, fIntent, PendingIntent.FLAG_IMMUTABLE);
				notification.contentIntent = contentIntent;	
				mNM.notify(R.string.taskmanager, notification);
			}
			else if((MAGlobolSettings.GetPhonecount()==0)&(MAGlobolSettings.GetSmscount()!=0))
			{
				// Reached only when the phone count is 0 and the SMS count is not.
				Context instance = MASafeGuard.getInstance();
				Intent fIntent = new Intent(instance==null? ctx:instance, MASpamMMSList.class);
				fIntent.putExtra("tabIdx", 0);
				fIntent.putExtra("getResultStyle", 1);
				contentIntent = PendingIntent.getActivity(instance==null? ctx:instance, 0, fIntent, PendingIntent.FLAG_IMMUTABLE);
				notification.contentIntent = contentIntent;	
				mNM.notify(R.string.taskmanager, notification);
			}
		}
		else {
			// Cancelling by id also removes the ongoing notification that the user cannot swipe
			// away.
			mNM.cancel(R.string.taskmanager);
		}
	}
	
	/**
	 * Show new new package install notificaton.
	 * The notification text shows the installed package's name.
	 * Click to open the installe  package's detail dex parse result.
	 */
	public void notifyPackageInstalled(boolean isExists, String spamFrom, String spamContext){
		// spamFrom is shown as the package name; spamContext is not used here.
		if (isExists){
			//Set text of the notification
			String strText = getResources().getString(R.string.ma_app_pkg_name)+": "+spamFrom;
			CharSequence text = strText;
			//Init notification with icon
			Notification notification = new Notification(R.drawable.packageinstall, text, System.currentTimeMillis());
			//Set Intent
			Intent intent = new Intent();
			intent.setClass(this, MAHelpView.class);
			intent.putExtra("xz_url_form_title", getResources().getString(R.string.ma_pkg_parse_result));
			// A file URL under the external storage root is passed to MAHelpView to load as a
			// page.
			String strDesDexParseFile = "file:///";
			strDesDexParseFile += Environment.getExternalStorageDirectory().getPath();
			strDesDexParseFile += "/tempDex.mapdx.txt";
			intent.putExtra("xz_url_toload", strDesDexParseFile);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
			//Set The full info of the notification
			notification.setLatestEventInfo(this,getText(R.string.ma_pkginstall_label), text, contentIntent);
			//Show the notification
			mNM.notify(R.string.ma_pkginstall_catched, notification);
		}
		else {
			mNM.cancel(R.string.ma_pkginstall_catched);
		}
	}
	
	/**
	 * Unpacks a bundle built by notifyShowProgress; the key names must stay the same in both.
	 */
	public void notifyShowProgressFromThread(Bundle b){
		int progressMax = b.getInt("progressMax");
		int progressCur = b.getInt("progressCur");
		int progressID = b.getInt("notificationID");
		String txtContext = b.getString("TxtContext");
		String txtTitle = b.getString("TxtTitle");
		notifyShowProgress(progressID,txtTitle,txtContext,progressMax,progressCur);
	}
	
	/**
	 * Function to show progress notification.
	 * @param strTitle Title
	 * @param strContext Context
	 * @param maxProgress Max progress
	 * @param curProgress Current progress
	 */
	public void notifyShowProgress(int id, String strTitle,String strContext,int maxProgress,int curProgress){
		//Send message to run on CalbeLia Notification Service
		Message msg = new Message();
		//Set hanlder message type to show progress
		msg.what= 1001;
		//Create bundle for params
		Bundle b= new Bundle();
		//Put parrams into bundle
		b.putInt("progressMax", maxProgress);
		// The message is handled by mapgHandler, which does the actual work in
		// notifyShowProgressInternal. The bundle keys must match those read in
		// notifyShowProgressFromThread.
		b.putInt("progressCur", curProgress);
		b.putInt("notificationID",id);
		b.putString("TxtContext", strContext);
		b.putString("TxtTitle", strTitle);
		//Attach bundl to message
		msg.setData(b);
		//Send message to hander
		mapgHandler.sendMessage(msg);
	}
	
	/**
	 * Show progress notification. strTitle,strContext,maxProgress,curProgress show corresponding progress.
	 * 
	 * This shown notification will be saved in this.notifications as a HashMap, with id as key.
	 * @param strTitle
	 * @param strContext
	 * @param maxProgress
	 * @param curProgress
	 */
	public void notifyShowProgressInternal(int id, String strTitle,String strContext,int maxProgress,int curProgress){
		//Set text of the notification
		String strTxt = strTitle;
		//Init notification with icon
		Notification notification = new Notification(R.drawable.scanpkgssmall, strTxt, System.currentTimeMillis());
		// A custom layout is used so the progress bar and both texts can be rewritten later by
		// notifyUpdateProgressInternal.
		notification.contentView= new RemoteViews(getPackageName(), R.layout.maprogressnotify);
		notification.contentView.setProgressBar(R.id.mapgnfPgBar, maxProgress, curProgress, false);
		notification.contentView.setTextViewText(R.id.mapgnfTxt, strTitle);
		notification.contentView.setTextViewText(R.id.mapgnfScanTxt, strContext);
		Context instance = MASafeGuard.getInstance();
		Intent fIntent = new Intent(instance==null? ctx:instance, MAAntiVirusScreen.class);
		fIntent.putExtra("tabIdx", 0);
		fIntent.putExtra("getResultStyle", 1);
		// The notification is stored before it is shown, so later updates and cancels can find it
		// by id.
		PendingIntent contentIntent = PendingIntent.getActivity(instance==null? ctx:instance, 0, fIntent,0);
		
		notification.contentIntent = contentIntent;
		//Put this notification into the tracker map notifications
		
		notifications.put(id, notification);
		//Show the notification
		mNM.notify(id, notification);
		
	}
	
	/**
	 * Update the already shown progress notification with the id given in the bundle.
	 * @param b
	 */
	public void notifyUpdateProgressFromThread(Bundle b){
		int progressMax = b.getInt("progressMax");
		int progressCur = b.getInt("progressCur");
		int progressID = b.getInt("notificationID");
		String txtContext = b.getString("TxtContext");
		String txtTitle = b.getString("TxtTitle");
		notifyUpdateProgress(progressID,txtTitle,txtContext,progressMax,progressCur);
	}
	
	/**
	 * Same message scheme as notifyShowProgress, using type 1002 and handled by
	 * notifyUpdateProgressInternal.
	 */
	public void notifyUpdateProgress(int id, String strTitle,String strContext,int maxProgress,int curProgress){
		//Send message to run on CalbeLia Notification Service
		Message msg = new Message();
		//Set hanlder message type to update progress
		msg.what= 1002;
		//Create bundle for params
		Bundle b= new Bundle();
		//Put parrams into bundle
		b.putInt("progressMax", maxProgress);
		b.putInt("progressCur", curProgress);
		b.putInt("notificationID",id);
		b.putString("TxtContext", strContext);
		b.putString("TxtTitle", strTitle);
		//Attach bundl to message
		msg.setData(b);
		//Send message to hander
		mapgHandler.sendMessage(msg);
	}
	
	/**
	 * Requires a prior notifyShowProgressInternal with the same id; otherwise the map lookup
	 * returns null. The stored Notification is changed in place and re-posted.
	 */
	public void notifyUpdateProgressInternal(int id,String strTitle,String strContext,int maxProgress,int curProgress) {
		Notification notification = (Notification) notifications.get(id);
		notification.contentView.setProgressBar(R.id.mapgnfPgBar, maxProgress, curProgress, false);
		notification.contentView.setTextViewText(R.id.mapgnfTxt, strTitle);
		notification.contentView.setTextViewText(R.id.mapgnfScanTxt, strContext);
		Log.i("Mobile Ann Safeguard notifyUpdateProgressInternal curent thread: ",String.valueOf(Thread.currentThread().getId()));
		mNM.notify(id, notification);
	}
	
	/**
	 * Only "notificationID" is read; the bundle comes from notifyCloseProgress.
	 */
	public void notifyCloseProgressFromThread(Bundle b){
		int progressID = b.getInt("notificationID");
		notifyCloseProgress(progressID);
	}
	
	/**
	 * Close the progress notification which has the given id.
	 * @param id
	 */
	public void notifyCloseProgress(int id){
		//Send message to run on CalbeLia Notification Service
		Message msg = new Message();
		//Set hanlder message type to close progress
		msg.what= 1003;
		//Create bundle for params
		Bundle b= new Bundle();
		//Put parrams into bundle
		b.putInt("notificationID",id);
		//Attach bundl to message
		msg.setData(b);
		//Send message to hander
		mapgHandler.sendMessage(msg);
	}
	
	/**
	 * Cancels the shown notification. The entry in notifications stays, so cancelAllNotifications
	 * will cancel this id again.
	 */
	public void notifyCloseProgressInternal(int id) {
		Notification notification = (Notification) notifications.get(id);
		mNM.cancel(id);
	}
	
	/**
	 * Runs only when the database flag isGeliPkgs is set.
	 */
	public void StartGeliPkgKillerInternal(){
		if (MASMSDbHelper.getDBHelper(me).isGeliPkgs()){
			MAPkgManager.getMAPkgManager().GeliPkgKill();
		}
	}
	
	public void StartAutoScanPkgsInternal(){
		if (MASMSFilter.getInstance().isAutoScanPkgs()){
			MAPkgManager.getMAPkgManager().scanAllInstalledPackage(false,null);
		}
	}
	
	public void notifyStartUpdatePrivacySpace(){
		String startUpdate=getResources().getString(R.string.ma_privacy_update);
		Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
		PendingIntent contentIntent=PendingIntent.getActivity(this, 0, new Intent(this, CalbeLia.class), 0);
		notification.setLatestEventInfo(this, getText(R.string.ma_privacy_update), startUpdate, contentIntent);
		//Notify
		mNM.notify(R.string.ma_privacy_update, notification);
		// Static, so the flag is shared by all instances. It gates notifyEndUpdatePrivacySpace and
		// the cancel in notifyRemovePrivacySpace.
		isPrivacyDownLoad = true;
	}
	
	public void notifyEndUpdatePrivacySpace(){
	    // Does nothing unless notifyStartUpdatePrivacySpace ran first. It reuses that
	    // notification's id so the start message is replaced.
	    if(isPrivacyDownLoad){
		    FileUtils fu = new FileUtils();
		    Intent intent = new Intent(Intent.ACTION_VIEW);
			// The click opens the package installer for the downloaded APK on external storage.
			intent.setDataAndType(Uri.fromFile(new File(fu.getSDPATH()+"CalbeLia/Update7.apk")), "application/vnd.android.package-archive");
			// The intent is launched from a non-activity context via a PendingIntent, so it needs
			// FLAG_ACTIVITY_NEW_TASK.
			if((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			String startUpdate=getResources().getString(R.string.ma_privacy_update_over);
			Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
			PendingIntent contentIntent=PendingIntent.getActivity(this, 0, intent, 0);
			notification.setLatestEventInfo(this, getText(R.string.ma_privacy_update_over), startUpdate, contentIntent);
			mNM.notify(R.string.ma_privacy_update, notification);
	    }
	}
	
	
	public void notifyRemovePrivacySpace(){
	    if(isPrivacyDownLoad){
			mNM.cancel(R.string.ma_privacy_update);
	    }
		// The flag is cleared even when nothing was cancelled.
		isPrivacyDownLoad = false;
	}
	
	/**
	 * Shares the id with the start and end notifications, so the error replaces whichever was
	 * shown.
	 */
	public void notifyUpdateError(){
		//Init notification with icon
		String startUpdate=getResources().getString(R.string.ma_privacy_update_error);
		Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
		//Set The full info of the notification
		PendingIntent contentIntent=PendingIntent.getActivity(this, 0, new Intent(this, CalbeLia.class), 0);
		notification.setLatestEventInfo(this, getText(R.string.ma_privacy_update_error), startUpdate, contentIntent);
		//Show the notification
		mNM.notify(R.string.ma_privacy_update, notification);
	}
	
	/**
	 * The ctx parameter is used only for the intent's component. The notification and
	 * PendingIntent use this object.
	 */
	public void notifyPkgInstallScan(Context ctx){
		Intent intent = new Intent();
		intent.setClass(ctx, MAAntiVirusScreen.class);
		intent.putExtra("RESULT_MODE", 2);
		String startUpdate=getResources().getString(R.string.ma_virus_scan);
		Notification notification = new Notification(R.drawable.scanpkgssmall, startUpdate, System.currentTimeMillis());
		PendingIntent contentIntent=PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, getText(R.string.ma_virus_scan), startUpdate, contentIntent);
		//Notify
		mNM.notify(R.string.ma_virus_scan, notification);
	}
	
	/**
	 * Any count above 0 reports viruses and also opens the result screen immediately. A count of 0
	 * or less only posts the notification.
	 */
	public void notifyPkgScanResult(int i){
		String startUpdate;
		if (i>0){
			startUpdate=getResources().getString(R.string.ma_scan_has_virus);
		}
		else {
			startUpdate=getResources().getString(R.string.ma_scan_no_virus);
		}
		Intent intent = new Intent();
		intent.setClass(ctx, MAAntiVirusScreen.class);
		intent.putExtra("RESULT_MODE", 2);
		// Required for the direct startActivity below, which runs from a non-activity context.
		if((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Notification notification = new Notification(R.drawable.scanpkgssmall, startUpdate, System.currentTimeMillis());
		PendingIntent contentIntent=PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, getText(R.string.ma_virus_scan), startUpdate, contentIntent);
		//Notify
		mNM.notify(R.string.ma_virus_scan, notification);
		if (i>0)
			startActivity(intent);
	}
	
	public void notifyPkgScanResultCancel(){
		mNM.cancel(R.string.ma_virus_scan);
		// Clears the scanner's shared flag along with the notification.
		MAQScannerMgr.isNotify = false;
	}
	
	/**
	 * Uses the same id as notifyMAStartUpdate and notifyMAEndUpdate, so the three replace each
	 * other. notifyRemoveMaUpdate clears all of them.
	 */
	public void notifyMANeedUpdate(String str){
		Intent intent = new Intent();
		intent.setClass(ctx, MAActivityTransparentUpdate.class);
		intent.putExtra("str", str);
		String startUpdate=getResources().getString(R.string.ma_has_update);
		Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
		PendingIntent contentIntent=PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, getText(R.string.ma_advice_update), startUpdate, contentIntent);
		//Notify
		mNM.notify(R.string.ma_start_update, notification);
	}
	
	public void notifyMAStartUpdate(){

		Intent intent = new Intent();
		intent.setClass(ctx, MAActivityTransparentUpdate.class);
		if((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		String startUpdate=getResources().getString(R.string.ma_start_update);
		Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
		PendingIntent contentIntent=PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, getText(R.string.ma_start_update), startUpdate, contentIntent);
		//Notify
		mNM.notify(R.string.ma_start_update, notification);
	}
	
	public void notifyMAEndUpdate(){
		Intent intent = new Intent();
		intent.setClass(ctx, MAActivityTransparentUpdate.class);
		if((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		String startUpdate=getResources().getString(R.string.ma_end_update);
		Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
		PendingIntent contentIntent=PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, getText(R.string.ma_end_update), startUpdate, contentIntent);
		//Notify
		mNM.notify(R.string.ma_start_update, notification);
	}
	
	public void notifyRemoveMaUpdate(){
		mNM.cancel(R.string.ma_start_update);
	}

}
