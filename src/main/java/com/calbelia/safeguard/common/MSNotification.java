/*
 * Posts and clears the app's status-bar notifications through the system NotificationManager,
 * around one wrapped context. Id 1 is an ongoing status entry whose custom layout shows blocked
 * SMS, blocked call and ad-app counts read from preferences. Id 2 carries a scan result to the
 * scan details screen, and id 3 carries a virus list to the main screen. Update and download
 * notices use string resource ids as notification ids, so the start, end and error calls for one
 * download replace each other. Each download family keeps a static flag that its start call sets
 * and its remove call clears.
 */
package com.calbelia.safeguard.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.MSSettingActivity;
import com.calbelia.safeguard.MainActivity;
import com.calbelia.safeguard.adclean.MySharedPerferences;
import com.calbelia.safeguard.antiharassment.AntiharassmentPreferences;
import com.calbelia.safeguard.antivirus.AntivirusScanDetailsActivity;
import com.calbelia.safeguard.antivirus.TelecomVirus;
import com.calbelia.safeguard.speedup.MSFindbackIn;
import com.calbelia.safeguard.speedup.MSPrivateSpaceIn;
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extends ContextWrapper so getResources, getText and getPackageName resolve against the context
 * given to the constructor.
 */
public class MSNotification extends ContextWrapper {
	/**
	 * Values passed as flag to showMSNotification and clearNotifiactionCount, and put in the
	 * MainActivity intent under the key flag; any value other than 1, 2 or 3 takes the default
	 * branch.
	 */
	public static final int FLAG_SMS = 1;
	public static final int FLAG_PHONE = 2;
	public static final int FLAG_DEFALUT = 0;
	public static final int FLAG_AD = 3;
	public static final int FLAG_VIRUS = 4;
	/**
	 * Same context passed to super; used as the source for every Intent and PendingIntent built
	 * here.
	 */
	private Context context;
	private NotificationManager notificationManager;

	/**
	 * Instance kept by getNotificationMng, separate from the one SingletonHolder creates; each
	 * construction runs the constructor's showMSNotification call.
	 */
	private static MSNotification mNotify = null;

	/**
	 * Returns the holder instance, which is built from MASafeGuard.getInstance() when
	 * SingletonHolder is first initialised.
	 */
	public static MSNotification getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private MSNotification(Context base) {
		super(base);
		context = base;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts or clears the ongoing status entry straight away according to the stored
		// preference, so creating either instance updates id 1.
		showMSNotification(AntiharassmentPreferences.getIsShowMSNotification(),
				FLAG_DEFALUT);
	}

	/**
	 * Creates the instance on the first call with the given context and returns that same object
	 * afterwards, ignoring later contexts; the null check is not synchronised.
	 */
	public static MSNotification getNotificationMng(Context base) {
		if (null == mNotify) {
			mNotify = new MSNotification(base);
		}
		return mNotify;
	}

	/**
	 * When isRunning is true, builds a new ongoing notification and posts it as id 1; when false,
	 * removes id 1. Because a fresh RemoteViews is built on each call, only the text views set in
	 * the chosen branch carry values.
	 */
	public void showMSNotification(boolean isRunning, int flag) {
		if (isRunning == true) {
			Notification notification = new Notification();
			notification.icon = R.drawable.ms_notification_logo;
			notification.when = System.currentTimeMillis();
			// The ongoing flag keeps the entry in the status bar until cancel(1) is called.
			notification.flags = Notification.FLAG_ONGOING_EVENT;

			RemoteViews remoteViews = new RemoteViews(getPackageName(),
					R.layout.ms_notifiation_layout);
			notification.contentView = remoteViews;

			// SMS branch bumps the stored SMS count before showing it: a stored 2 becomes 3 and
			// sms_tv shows 3, while the call and ad counts are shown as stored.
			if (flag == FLAG_SMS) {
				int count = AntiharassmentPreferences.getSMSCount();
				++count;
				AntiharassmentPreferences.setSMSCount(count);
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("flag", FLAG_SMS);
				// Request code 0 with FLAG_UPDATE_CURRENT: Android matches PendingIntents by
				// target and request code, not by extras, so every branch here shares one
				// PendingIntent and the latest flag extra replaces the earlier one.
				PendingIntent startIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = startIntent;
				notification.tickerText = context.getResources().getString(
						R.string.ms_notify_sms);
				notification.icon = R.drawable.ms_notification_tip;
				remoteViews.setTextViewText(R.id.sms_tv,
						String.valueOf(AntiharassmentPreferences.getSMSCount()));
				remoteViews.setTextViewText(R.id.call_tv,
						String.valueOf(AntiharassmentPreferences.getIncallCount()));
				remoteViews.setTextViewText(R.id.ad_tv,
						String.valueOf(MySharedPerferences.GetInstance()
								.getLevel2AppCountTemp()));
				notificationManager.cancel(1);
				notificationManager
						.notify(1, notification);
			} else if (flag == FLAG_PHONE) {
				// Phone branch does the same increment on the blocked-call count, for example 0
				// becomes 1; only call_tv is filled.
				int inCallCount = AntiharassmentPreferences.getIncallCount();
				++inCallCount;
				AntiharassmentPreferences.setIncallCount(inCallCount);
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("flag", FLAG_PHONE);
				PendingIntent startIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = startIntent;
				notification.tickerText = MSNotification.this.getResources()
						.getString(R.string.ms_notifycation_had_block_tel);
				notification.icon = R.drawable.ms_notification_tip;
				remoteViews.setTextViewText(R.id.call_tv,
						String.valueOf(AntiharassmentPreferences.getIncallCount()));
				notificationManager.cancel(1);
				notificationManager
						.notify(1, notification);
			} else if (flag == FLAG_AD) {
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("flag", FLAG_AD);
				PendingIntent startIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = startIntent;
				// Icon and ticker depend on whether the stored count of level-2 ad apps is above
				// zero; a count of 0 shows the plain logo icon.
				if (MySharedPerferences.GetInstance().getLevel2AppCountTemp() > 0) {
					notification.tickerText = getResources().getString(
							R.string.ms_notifycation_had_danger_ad_app);
					notification.icon = R.drawable.ms_notification_tip;
				} else {
					notification.tickerText = getResources().getString(
							R.string.ms_notifycation_no_danger_ad_app);
					notification.icon = R.drawable.ms_notification_logo;
				}
				remoteViews.setTextViewText(R.id.ad_tv,
						String.valueOf(MySharedPerferences.GetInstance()
								.getLevel2AppCountTemp()));
				notificationManager.cancel(1);
				notificationManager
						.notify(1, notification);
			} else {
				// Default branch puts no flag extra, fills no counts and posts without cancelling
				// first.
				Intent intent = new Intent(context, MainActivity.class);
				PendingIntent startIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = startIntent;
				notification.tickerText = context.getResources().getString(
						R.string.ms_protect_you);
				notificationManager
						.notify(1, notification);
			}
		} else {
			// Removing the status entry leaves the counters in preferences untouched.
			notificationManager.cancel(1);
		}
	}

	/**
	 * 清除通知栏提示
	 * 
	 * @param isRunning
	 */
	public void clearNotifiactionCount(boolean isRunning, int flag) {
		// Does nothing when isRunning is false. Otherwise it reposts id 1 with a fresh layout
		// after resetting the counter chosen by flag; only the default branch sets a ticker.
		if (isRunning == true) {
			Notification notification = new Notification();
			notification.icon = R.drawable.ms_notification_logo;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_ONGOING_EVENT;

			RemoteViews remoteViews = new RemoteViews(getPackageName(),
					R.layout.ms_notifiation_layout);
			notification.contentView = remoteViews;

			if (flag == FLAG_SMS) {
				Intent intent = new Intent(context, MainActivity.class);
				PendingIntent startIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = startIntent;
				// The reset comes before the view is filled, so sms_tv reads back 0.
				AntiharassmentPreferences.setSMSCount(0);
				remoteViews.setTextViewText(R.id.sms_tv,
						String.valueOf(AntiharassmentPreferences.getSMSCount()));
				notificationManager
						.notify(1, notification);
			} else if (flag == FLAG_PHONE) {
				Intent intent = new Intent(context, MainActivity.class);
				PendingIntent startIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = startIntent;
				AntiharassmentPreferences.setIncallCount(0);
				remoteViews.setTextViewText(R.id.call_tv,
						String.valueOf(AntiharassmentPreferences.getIncallCount()));
				notificationManager
						.notify(1, notification);
			} else if (flag == FLAG_AD) {
				// Ad branch resets nothing; it only redraws the stored level-2 ad-app count.
				Intent intent = new Intent(context, MainActivity.class);
				PendingIntent startIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = startIntent;
				remoteViews.setTextViewText(R.id.ad_tv,
						String.valueOf(MySharedPerferences.GetInstance()
								.getLevel2AppCountTemp()));
				notificationManager
						.notify(1, notification);
			} else {
				Intent intent = new Intent(context, MainActivity.class);
				PendingIntent startIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = startIntent;
				// Uses a different ticker string from the default branch of showMSNotification.
				notification.tickerText = context.getResources().getString(
						R.string.telecom_protect_you);
				notificationManager.notify(1,
						notification);
			}
		}
	}

	/**
	 * Posts an auto-cancelling notification under id 3 whose tap opens MainActivity with flag 4
	 * and the virus list.
	 */
	public void notifyHasVirus(List<TelecomVirus> virus) {
		int icon = R.drawable.ms_logo;
		String tickerText = getResources().getString(
				R.string.ms_notifycation_find_maybe_click);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		CharSequence contentTitle = getText(R.string.antivirus_virus_scan);
		CharSequence contentText = getResources().getString(
				R.string.ms_notifycation_find_maybe_click);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("flag", FLAG_VIRUS);
		// virus must be an ArrayList at runtime because of this cast; any other List type throws
		// ClassCastException here.
		notificationIntent.putParcelableArrayListExtra("virus",
				(ArrayList<TelecomVirus>) virus);
		// Request code FLAG_VIRUS (4) keeps this PendingIntent apart from the request-code-0 one
		// the status entry uses for MainActivity, so showMSNotification does not overwrite the
		// virus extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, FLAG_VIRUS,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.flags = Notification.FLAG_AUTO_CANCEL;// 设置该Notification的处理动作
		// 为自己，即当用户点击该Notification时自动清除该Notification
		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);// 具体化Notification
		notificationManager.notify(3, notification);// 开始显示Notification
	}

	/**
	 * Reports a scan result as id 2. Only the first entry fills the bundle, and an empty list
	 * gives an empty bundle, so the details screen opens without those extras. Synchronised with
	 * the map overload on this instance.
	 */
	public synchronized void notifyPkgScanResult(List<QScanResultEntity> result) {
		int iconId = R.drawable.ms_logo;
		String scanContentText = getResources().getString(
				R.string.antivirus_scan_has_virus);

		Intent intent = new Intent();
		intent.setClass(this.context, AntivirusScanDetailsActivity.class);

		Bundle bundle = new Bundle();
		if (result.size() != 0) {
			bundle.putString("scanResult",
					context.getResources().getString(R.string.antivirus_virus));
			bundle.putString("app_name", result.get(0).softName);
			bundle.putString("description", result.get(0).discription);
			bundle.putString("pkgName", result.get(0).packageName);
			bundle.putString("path", result.get(0).path);
			// apkType is turned into a string, so the details screen receives every value as a
			// string.
			bundle.putString("apkType", String.valueOf(result.get(0).apkType));
		}

		// A new Intent has no flags, so this check always adds NEW_TASK.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtras(bundle);

		Notification notification = new Notification(iconId, scanContentText,
				System.currentTimeMillis());
		// Same request code 0 and the same target class as the overload below, so with
		// FLAG_UPDATE_CURRENT the latest call's extras replace those of any earlier scan
		// notification.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.flags = Notification.FLAG_AUTO_CANCEL;// 设置该Notification的处理动作
		// 为自己，即当用户点击该Notification时自动清除该Notification
		notification.setLatestEventInfo(this, getText(R.string.antivirus_virus_scan), scanContentText,
				contentIntent);
		notificationManager.notify(2, notification);
	}

	/**
	 * Same flow for results given as string maps. isSafe picks both the ticker text and the
	 * scanResult label, and the ticker choice applies even when the list is empty.
	 */
	public synchronized void notifyPkgScanResult(
			List<Map<String, String>> maScanResult, boolean isSafe) {

		int iconId = R.drawable.ms_logo;
		String scanContentText = getResources().getString(
				isSafe ? R.string.antivirus_scan_no_virus : R.string.antivirus_scan_has_virus);

		Intent intent = new Intent();
		intent.setClass(this.context, AntivirusScanDetailsActivity.class);

		Bundle bundle = new Bundle();
		if (maScanResult.size() != 0) {
			bundle.putString(
					"scanResult",
					isSafe ? context.getResources().getString(R.string.antivirus_safe)
							: context.getResources().getString(
									R.string.antivirus_danger));
			bundle.putString("app_name", maScanResult.get(0).get("app_in_label"));
			bundle.putString("description", maScanResult.get(0).get("app_scan_desc"));
			bundle.putString("pkgName", maScanResult.get(0).get("app_in_mem"));
			bundle.putString("path", maScanResult.get(0).get("app_path"));
			// String.valueOf turns a missing apkType key into the text "null" rather than a null
			// value.
			bundle.putString("apkType", String.valueOf(maScanResult.get(0).get("apkType")));
		}

		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtras(bundle);

		Notification notification = new Notification(iconId, scanContentText,
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.flags = Notification.FLAG_AUTO_CANCEL;// 设置该Notification的处理动作
		// 为自己，即当用户点击该Notification时自动清除该Notification
		notification.setLatestEventInfo(this, getText(R.string.antivirus_virus_scan), scanContentText,
				contentIntent);
		notificationManager.notify(2, notification);
	}

	/**
	 * Posts the update-start notice under the id R.string.ms_start_update; a tap opens the
	 * transparent update screen.
	 */
	public void notifyMAStartUpdate() {
		Intent intent = new Intent();
		intent.setClass(context, MAActivityTransparentUpdate.class);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		CharSequence contentText = getResources().getString(
				R.string.ms_start_update);
		Notification notification = new Notification(
				R.drawable.ms_notification_logo, contentText,
				System.currentTimeMillis());
		// With flags 0, an existing matching PendingIntent is returned unchanged, with its earlier
		// extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		notification.setLatestEventInfo(this, getText(R.string.ms_start_update), contentText,
				contentIntent);
		notificationManager.notify(R.string.ms_start_update, notification);
	}

	public void notifyMAEndUpdate() {
		Intent intent = new Intent();
		intent.setClass(context, MAActivityTransparentUpdate.class);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		CharSequence contentText = getResources().getString(
				R.string.ms_end_update);
		Notification notification = new Notification(
				R.drawable.ms_notification_logo, contentText,
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		notification.setLatestEventInfo(this, getText(R.string.ms_end_update), contentText,
				contentIntent);
		// Reuses the start id, so the end notice replaces the start notice instead of adding a
		// second entry.
		notificationManager.notify(R.string.ms_start_update, notification);
	}

	public void notifyRemoveMaUpdate() {
		// Removes whichever of the start, end or need-update notices is showing, since all three
		// share this id.
		notificationManager.cancel(R.string.ms_start_update);
	}

	/**
	 * Passes des to the update screen as the str extra. With request code 0 and flags 0, a
	 * matching PendingIntent that already exists is returned as it is, with its earlier extras.
	 */
	public void notifyMANeedUpdate(String des) {
		Intent intent = new Intent();
		intent.setClass(context, MAActivityTransparentUpdate.class);
		intent.putExtra("str", des);

		CharSequence contentText = getResources().getString(
				R.string.ms_has_update);
		Notification notification = new Notification(
				R.drawable.ms_notification_logo, contentText,
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		notification.setLatestEventInfo(this, getText(R.string.ms_advice_update), contentText,
				contentIntent);
		notificationManager.notify(R.string.ms_start_update, notification);
	}

	/**
	 * Set by notifyStartUpdatePrivacySpace and cleared only by notifyRemovePrivacySpace; it is
	 * static, so every instance sees it.
	 */
	private static boolean isPrivacyDownLoad = false;

	/**
	 * Expected order is start, then end or error, then remove.
	 */
	public void notifyStartUpdatePrivacySpace() {

		CharSequence contentText = getResources().getString(
				R.string.ms_download_privatespace_start);
		Notification notification = new Notification(R.drawable.mobileannsmall,
				contentText, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(context, MSPrivateSpaceIn.class), 0);
		notification.setLatestEventInfo(this,
				getText(R.string.ms_download_privatespace_start), contentText,
				contentIntent);
		notificationManager.notify(
				R.string.ms_download_privatespace_start, notification);
		isPrivacyDownLoad = true;
	}

	public void notifyEndUpdatePrivacySpace() {
		// Acts only after a start call in this process; otherwise nothing is posted.
		if (true == isPrivacyDownLoad) {
			FileUtils fu = new FileUtils();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A tap opens the package installer on the file at the getSDPATH() result followed by
			// CalbeLia/Update7.apk.
			intent.setDataAndType(
					Uri.fromFile(new File(fu.getSDPATH() + "CalbeLia/"
							+ "Update7.apk")), "application/vnd.android.package-archive");
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			CharSequence contentText = getResources().getString(
					R.string.ms_download_privatespace_over);
			Notification notification = new Notification(
					R.drawable.mobileannsmall, contentText,
					System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, 0);
			notification.flags = Notification.FLAG_AUTO_CANCEL;// 设置该Notification的处理动作
			// 为自己，即当用户点击该Notification时自动清除该Notification
			notification.setLatestEventInfo(this,
					getText(R.string.ms_download_privatespace_over), contentText,
					contentIntent);
			notificationManager.notify(
					R.string.ms_download_privatespace_over, notification);
			// Posting the finished notice under its own id and then cancelling the start id leaves
			// a single entry in the bar.
			notificationManager
					.cancel(R.string.ms_download_privatespace_start);
		}
	}

	public void notifyRemovePrivacySpace() {
		if (true == isPrivacyDownLoad) {
			notificationManager.cancel(R.string.ms_download_privatespace_start);
		}
		// The flag is cleared even when it was already false.
		isPrivacyDownLoad = false;
	}

	public void notifyUpdateError() {
		CharSequence contentText = getResources().getString(
				R.string.ms_download_privatespace_fail);
		Notification notification = new Notification(R.drawable.mobileannsmall,
				contentText, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(context, MSPrivateSpaceIn.class), 0);
		notification.setLatestEventInfo(this,
				getText(R.string.ms_download_privatespace_fail), contentText,
				contentIntent);
		// The failure notice reuses the start id, replacing the progress entry; the flag stays
		// set, so a later end call still posts.
		notificationManager.notify(
				R.string.ms_download_privatespace_start, notification);
	}

	/**
	 * Same start, end and remove order as the private-space download, for MAFindBack.apk.
	 */
	private static boolean isFindbackDownLoad = false;

	public void notifyStartUpdateFindback() {

		CharSequence contentText = getResources().getString(
				R.string.ms_download_findback_start);
		Notification notification = new Notification(R.drawable.mobileannsmall,
				contentText, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(context, MSFindbackIn.class), 0);
		notification.setLatestEventInfo(this,
				getText(R.string.ms_download_findback_start), contentText,
				contentIntent);
		notificationManager.notify(R.string.ms_download_findback_start,
				notification);
		isFindbackDownLoad = true;
	}

	public void notifyEndUpdateFindback() {
		if (true == isFindbackDownLoad) {
			FileUtils fu = new FileUtils();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(fu.getSDPATH() + "CalbeLia/"
							+ "MAFindBack.apk")),
					"application/vnd.android.package-archive");
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			CharSequence contentText = getResources().getString(
					R.string.ms_download_findback_over);
			Notification notification = new Notification(
					R.drawable.mobileannsmall, contentText,
					System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, 0);
			notification.flags = Notification.FLAG_AUTO_CANCEL;// 设置该Notification的处理动作
			// 为自己，即当用户点击该Notification时自动清除该Notification
			notification.setLatestEventInfo(this,
					getText(R.string.ms_download_findback_over), contentText,
					contentIntent);
			notificationManager.notify(R.string.ms_download_findback_over,
					notification);
			notificationManager.cancel(R.string.ms_download_findback_start);
		}
	}

	public void notifyRemoveFindback() {
		if (true == isFindbackDownLoad) {
			notificationManager.cancel(R.string.ms_download_findback_start);
		}
		isFindbackDownLoad = false;
	}

	public void notifyUpdateErrorFindback() {
		CharSequence contentText = getResources().getString(
				R.string.ms_download_findback_fail);
		Notification notification = new Notification(R.drawable.mobileannsmall,
				contentText, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(context, MSFindbackIn.class), 0);
		notification.setLatestEventInfo(this,
				getText(R.string.ms_download_findback_fail), contentText,
				contentIntent);
		// Reuses the start id, as notifyUpdateError does.
		notificationManager.notify(R.string.ms_download_findback_start,
				notification);
	}

	/**
	 * Same order again, for Anzhuo.apk; taps on the start and failure notices open the settings
	 * screen.
	 */
	private static boolean isAndroidMarketDownLoad = false;

	public void notifyStartUpdateAndroidMarket() {

		CharSequence contentText = getResources().getString(
				R.string.ms_download_androidmarket_start);
		Notification notification = new Notification(R.drawable.mobileannsmall,
				contentText, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(context, MSSettingActivity.class), 0);
		notification.setLatestEventInfo(this,
				getText(R.string.ms_download_androidmarket_start), contentText,
				contentIntent);
		notificationManager.notify(R.string.ms_download_androidmarket_start,
				notification);
		isAndroidMarketDownLoad = true;
	}

	public void notifyEndUpdateAndroidMarket() {
		if (true == isAndroidMarketDownLoad) {
			FileUtils fu = new FileUtils();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(fu.getSDPATH() + "CalbeLia/"
							+ "Anzhuo.apk")),
					"application/vnd.android.package-archive");
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			CharSequence contentText = getResources().getString(
					R.string.ms_download_androidmarket_over);
			Notification notification = new Notification(
					R.drawable.mobileannsmall, contentText,
					System.currentTimeMillis());
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, 0);
			notification.flags = Notification.FLAG_AUTO_CANCEL;// 设置该Notification的处理动作
			// 为自己，即当用户点击该Notification时自动清除该Notification
			notification.setLatestEventInfo(this,
					getText(R.string.ms_download_androidmarket_over), contentText,
					contentIntent);
			notificationManager.notify(
					R.string.ms_download_androidmarket_over, notification);
			notificationManager
					.cancel(R.string.ms_download_androidmarket_start);
		}
	}

	public void notifyRemoveAndroidMarket() {
		if (true == isAndroidMarketDownLoad) {
			notificationManager
					.cancel(R.string.ms_download_androidmarket_start);
		}
		isAndroidMarketDownLoad = false;
	}

	public void notifyUpdateErrorAndroidMarket() {
		CharSequence contentText = getResources().getString(
				R.string.ms_download_androidmarket_fail);
		Notification notification = new Notification(R.drawable.mobileannsmall,
				contentText, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(context, MSSettingActivity.class), 0);
		notification.setLatestEventInfo(this,
				getText(R.string.ms_download_androidmarket_fail), contentText,
				contentIntent);
		// Replaces the progress entry under the start id and leaves the flag set.
		notificationManager.notify(R.string.ms_download_androidmarket_start,
				notification);
	}

	private static class SingletonHolder {
		/**
		 * Built when SingletonHolder is first used; the JVM runs this initialiser once, under its
		 * class-initialisation lock.
		 */
		public static MSNotification INSTANCE = new MSNotification(MASafeGuard.getInstance());
	}
}
