/*
 * Posts and clears the app's status-bar notifications through one NotificationManager, which the
 * constructor fetches and every method reuses. An ongoing notification under ID 1 shows counters
 * for blocked SMS, blocked calls and ad apps, all kept in preferences. Scan results go to IDs 2
 * and 3. Each update or download notification uses a string resource ID as its notification ID, so
 * a later post with the same ID replaces the earlier one. Each download type follows a start, then
 * an end or error, then a remove step, gated by a static boolean that the start step sets.
 */
package calbelia.safeguard.common;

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
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.MSSettingActivity;
import calbelia.safeguard.MainActivity;
import calbelia.safeguard.adclean.MySharedPerferences;
import calbelia.safeguard.antiharassment.AntiharassmentPreferences;
import calbelia.safeguard.antivirus.AntivirusScanDetailsActivity;
import calbelia.safeguard.antivirus.TelecomVirus;
import calbelia.safeguard.speedup.MSFamilyIn;
import calbelia.safeguard.speedup.MSFindbackIn;
import calbelia.safeguard.speedup.MSPrivateSpaceIn;

/**
 * @Description: 状态栏通知图标实类
 *
 */

public class MSNotification extends ContextWrapper {
    /**
     * Values for the flag argument of showMSNotification and clearNotifiactionCount. Any value
     * other than 1, 2 or 3, such as FLAG_DEFALUT, takes the default branch. FLAG_VIRUS also serves
     * as the PendingIntent request code in notifyHasVirus.
     */
    public static  final int FLAG_DEFALUT = 0 ;
    public static  final int FLAG_SMS = 1 ;
    public static  final int FLAG_PHONE = 2 ;
    public static  final int FLAG_AD = 3 ;
    public static  final int FLAG_VIRUS = 4 ;


    /**
     * The same Context as the wrapped base, used to build the Intents and PendingIntents for
     * activities.
     */
    private Context context;

    /**
     * Fetched once in the constructor; every post and cancel in this class goes through it.
     */
    private NotificationManager notificationManager;

    /**
     * Lazily created instance returned by getNotificationMng. It is separate from the instance
     * held by SingletonHolder.
     */
    private static MSNotification mNotify = null;
    /**
     * Download-in-progress markers. They are static, so every instance shares them. Each one is
     * set by its notifyStart method, checked by notifyEnd and notifyRemove, and cleared only by
     * notifyRemove.
     */
    private static boolean isPrivacyDownLoad = false;
    private static boolean isFindbackDownLoad = false;
    private static boolean isFamilyDownLoad = false;
    private static boolean isAndroidMarketDownLoad = false;

    /**
     * The notification manager must be assigned before showMSNotification runs, because that call
     * posts or cancels through it.
     */
    private MSNotification(Context base) {
        super(base);
        this.context = base;
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Flag 0 takes the default branch. So construction posts the plain protection notification
        // when the preference is on, and cancels ID 1 when it is off.
        this.showMSNotification(AntiharassmentPreferences.getIsShowMSNotification(), 0);
    }

    /**
     * Builds the instance on the first call from the given Context and ignores the argument
     * afterwards, so the first caller's Context is the one kept.
     */
    public static MSNotification getNotificationMng(Context base) {
        if (mNotify == null)
            mNotify = new MSNotification(base);
        return mNotify;
    }

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE from the application object on the
     * first getInstance call, and builds it only once.
     */
    private static class SingletonHolder {
        public static MSNotification INSTANCE = new MSNotification(MASafeGuard.getInstance());
    }

    public static MSNotification getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 在未被初始化前展示为卫士状态栏图
     *
     * @param isRunning
     * @param flag 通知栏的标区分短信和电话 flag =1 ,短信,flag = 2提示电话
     */
    public void showMSNotification(boolean isRunning, int flag) {
        // A fresh Notification and layout are built on every call, so only the TextViews set in
        // the chosen branch show counters; the others keep the layout's default text. When
        // isRunning is false, ID 1 is cancelled whatever the flag.
        if (isRunning) {
            Notification notification = new Notification();
            notification.icon = R.drawable.ms_notification_logo;
            notification.when = System.currentTimeMillis();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.contentView = new RemoteViews(getPackageName(), R.layout.ms_notifiation_layout);
            PendingIntent contentIntent;
            if (flag == FLAG_SMS) {
                // The counter is bumped before it is displayed: a stored count of 4 becomes 5 and
                // sms_tv shows "5". call_tv and ad_tv show the stored values unchanged.
                AntiharassmentPreferences.setSMSCount(AntiharassmentPreferences.getSMSCount() + 1);
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("flag", 1);
                // Request code 0 with FLAG_UPDATE_CURRENT matches any PendingIntent already made
                // here for MainActivity with code 0, because extras do not count toward
                // PendingIntent identity. The new flag extra therefore replaces the old one.
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = contentIntent;
                notification.tickerText = context.getResources().getString(R.string.ms_notify_sms);
                notification.icon = R.drawable.ms_notification_tip;
                notification.contentView.setTextViewText(R.id.sms_tv, "" + AntiharassmentPreferences.getSMSCount());
                notification.contentView.setTextViewText(R.id.call_tv, "" + AntiharassmentPreferences.getIncallCount());
                notification.contentView.setTextViewText(R.id.ad_tv, "" + MySharedPerferences.GetInstance().getLevel2AppCountTemp());
                // ID 1 is cancelled first and then posted again with the new content.
                notificationManager.cancel(1);
                notificationManager.notify(1, notification);

            } else if (flag == FLAG_PHONE) {
                // A stored call count of 2 becomes 3 and call_tv shows "3". The SMS counter is
                // neither changed nor displayed in this branch.
                AntiharassmentPreferences.setIncallCount(AntiharassmentPreferences.getIncallCount() + 1);
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("flag", 2);
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = contentIntent;
                notification.tickerText = this.getResources().getString(R.string.ms_notifycation_had_block_tel);
                notification.icon = R.drawable.ms_notification_tip;
                notification.contentView.setTextViewText(R.id.call_tv, "" + AntiharassmentPreferences.getIncallCount());
                notificationManager.cancel(1);
                notificationManager.notify(1, notification);
            } else if (flag == FLAG_AD)
            {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("flag", 3);
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = contentIntent;
                // Icon and ticker depend on the stored ad-app count. A count of 0 gives the logo
                // and the no-danger text; a count of 2 gives the tip icon and the danger text.
                if (MySharedPerferences.GetInstance().getLevel2AppCountTemp() > 0 )
                {
                    notification.tickerText = this.getResources().getString(R.string.ms_notifycation_had_danger_ad_app);
                    notification.icon = R.drawable.ms_notification_tip;
                }
                else
                {
                    notification.tickerText = this.getResources().getString(R.string.ms_notifycation_no_danger_ad_app);
                    notification.icon = R.drawable.ms_notification_logo;
                }

                notification.contentView.setTextViewText(R.id.ad_tv, "" + MySharedPerferences.GetInstance().getLevel2AppCountTemp());
                notificationManager.cancel(1);
                notificationManager.notify(1, notification);
            } else {
                // Default branch for FLAG_DEFALUT and any unknown flag. No counter changes and no
                // flag extra is added, and ID 1 is replaced without a cancel first.
                Intent intent = new Intent(context, MainActivity.class);
                // This branch adds FLAG_IMMUTABLE on top of FLAG_UPDATE_CURRENT, unlike the
                // counter branches above.
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notification.contentIntent = contentIntent;
                notification.tickerText = context.getResources().getString(R.string.ms_protect_you);
                notificationManager.notify(1, notification);
            }

        } else {
            notificationManager.cancel(1);
        }

    }

    /**
     * 清除接收短信和拦截电话图标通知，
     *
     */
    public void clearNotifiactionCount(boolean isRunning, int flag) {
        // Unlike showMSNotification, a false isRunning does nothing here. Every branch reposts ID
        // 1 without cancelling it first, and only the default branch sets ticker text.
        if (isRunning) {
            Notification notification = new Notification();
            notification.icon = R.drawable.ms_notification_logo;
            notification.when = System.currentTimeMillis();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.contentView = new RemoteViews(getPackageName(), R.layout.ms_notifiation_layout);
            PendingIntent contentIntent;
            if (flag == FLAG_SMS) {
                Intent intent = new Intent(context, MainActivity.class);
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = contentIntent;
                // The stored SMS counter is reset before it is read back, so sms_tv shows "0".
                // call_tv and ad_tv keep the layout defaults.
                AntiharassmentPreferences.setSMSCount(0);
                notification.contentView.setTextViewText(R.id.sms_tv, "" + AntiharassmentPreferences.getSMSCount());
                notificationManager.notify(1, notification);
            } else if (flag == FLAG_PHONE) {
                Intent intent = new Intent(context, MainActivity.class);
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = contentIntent;
                // Resets only the call counter; the SMS and ad counts stay in storage and reappear
                // on the next showMSNotification.
                AntiharassmentPreferences.setIncallCount(0);
                notification.contentView.setTextViewText(R.id.call_tv, "" + AntiharassmentPreferences.getIncallCount());
                notificationManager.notify(1, notification);
            } else if (flag == FLAG_AD)
            {
                Intent intent = new Intent(context, MainActivity.class);
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = contentIntent;
                // The ad count is only displayed; this branch resets nothing.
                notification.contentView.setTextViewText(R.id.ad_tv, "" + MySharedPerferences.GetInstance().getLevel2AppCountTemp());
                notificationManager.notify(1, notification);
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notification.contentIntent = contentIntent;
                // Uses a different ticker string from the default branch of showMSNotification.
                notification.tickerText = context.getResources().getString(R.string.telecom_protect_you);
                notificationManager.notify(1, notification);
            }
        }
    }

    /**
     * 云查杀处理源码
     * @param virus
     */
    public void notifyHasVirus(List<TelecomVirus> virus) {
        // Uses the legacy constructor and setLatestEventInfo, with one string as both the ticker
        // and the content text.
        Notification notification = new Notification(R.drawable.ms_notification_logo, getResources().getString(R.string.ms_notifycation_find_maybe_click), System.currentTimeMillis());
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("flag", 4);
        // Raw cast: the list passed in must be an ArrayList at runtime, or this line throws
        // ClassCastException.
        intent.putParcelableArrayListExtra("virus", (ArrayList) virus);
        // Request code FLAG_VIRUS (4) keeps this PendingIntent apart from the code-0 ones used for
        // ID 1. Their updates therefore cannot overwrite the virus list extra.
        PendingIntent contentIntent = PendingIntent.getActivity(this, FLAG_VIRUS, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(this, getText(R.string.antivirus_virus_scan),getResources().getString(R.string.ms_notifycation_find_maybe_click), contentIntent);
        // Only this method posts ID 3, so it replaces neither the ongoing ID 1 notification nor
        // the scan result under ID 2.
        notificationManager.notify(3, notification);
    }

    /**
     * 需要更改   notify ID不能写死根据需求改动
     * @param result
     */

    public synchronized void notifyPkgScanResult(List<QScanResultEntity> result) {
        // Both overloads are synchronized on this instance, so they never run at the same time on
        // one object. Here the ticker is always the has-virus text.
        String startUpdate = getResources().getString(R.string.antivirus_scan_has_virus);

        Intent intent = new Intent();
        intent.setClass(context, AntivirusScanDetailsActivity.class);

        Bundle bundle = new Bundle();
        // Only the first entry fills the bundle. With an empty list, the details activity receives
        // no extras.
        if(0 != result.size())
        {
            bundle.putString("scanResult", context.getResources().getString(R.string.antivirus_virus));
            bundle.putString("app_name", result.get(0).softName);
            bundle.putString("description", result.get(0).discription);
            bundle.putString("pkgName", result.get(0).packageName);
            bundle.putString("path",result.get(0).path);
            bundle.putString("apkType", String.valueOf(result.get(0).apkType));
        }

        // A freshly built Intent has no flags, so this check always adds FLAG_ACTIVITY_NEW_TASK
        // here.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(bundle);

        Notification notification	= new Notification(R.drawable.ms_notification_logo, startUpdate, System.currentTimeMillis());
        // Request code 0 with FLAG_UPDATE_CURRENT: both overloads share this PendingIntent, and
        // the newest bundle replaces the previous extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(this, getText(R.string.antivirus_virus_scan), startUpdate, contentIntent);
        // Both overloads post under ID 2, so a newer scan result replaces the one showing.
        notificationManager.notify(2,notification);
    }
    
    /**
     * 需要更改   notify ID不能写死根据需求改动
     * @param maScanResult
     * @param isSafe
     */

    public synchronized void notifyPkgScanResult(List<Map<String, String>> maScanResult, boolean isSafe) {
        // isSafe picks both the ticker text and the scanResult label put in the bundle.
        String startUpdate = getResources().getString(isSafe ? R.string.antivirus_scan_no_virus : R.string.antivirus_scan_has_virus);

        Intent intent = new Intent();
        intent.setClass(context, AntivirusScanDetailsActivity.class);

        Bundle bundle = new Bundle();
        if(0 != maScanResult.size())
        {
            bundle.putString("scanResult", isSafe ? context.getResources().getString(R.string.antivirus_safe) : context.getResources().getString(R.string.antivirus_danger));
            // A missing map key gives a null value. For apkType, String.valueOf turns a missing
            // value into the text "null".
            bundle.putString("app_name", maScanResult.get(0).get("app_in_label"));
            bundle.putString("description", maScanResult.get(0).get("app_scan_desc"));
            bundle.putString("pkgName", maScanResult.get(0).get("app_in_mem"));
            bundle.putString("path",maScanResult.get(0).get("app_path"));
            bundle.putString("apkType", String.valueOf(maScanResult.get(0).get("apkType")));
        }

        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(bundle);

        Notification notification	= new Notification(R.drawable.ms_notification_logo, startUpdate, System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(this, getText(R.string.antivirus_virus_scan), startUpdate, contentIntent);
        notificationManager.notify(2,notification);
    }

    /**
     * The start, end and need-update notifications all use R.string.ms_start_update as their ID.
     * Each one replaces whichever is showing, and notifyRemoveMaUpdate clears any of them.
     */
    public void notifyMAStartUpdate() {
        Intent intent = new Intent();
        intent.setClass(context, MAActivityTransparentUpdate.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String startUpdate = getResources().getString(R.string.ms_start_update);
        Notification notification = new Notification(R.drawable.ms_notification_logo, startUpdate, System.currentTimeMillis());
        // With flags 0, an existing PendingIntent that matches this intent and request code 0 is
        // returned unchanged.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, getText(R.string.ms_start_update), startUpdate, contentIntent);
        notificationManager.notify(R.string.ms_start_update, notification);
    }

    public void notifyMAEndUpdate() {
        Intent intent = new Intent();
        intent.setClass(context, MAActivityTransparentUpdate.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String startUpdate = getResources().getString(R.string.ms_end_update);
        Notification notification = new Notification(R.drawable.ms_notification_logo, startUpdate, System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, getText(R.string.ms_end_update), startUpdate, contentIntent);
        // Posted under the start ID rather than its own, so it replaces the start notification in
        // place.
        notificationManager.notify(R.string.ms_start_update, notification);
    }

    /**
     * 删除更新图标
     */
    public void notifyRemoveMaUpdate() {
        // Cancels the shared update ID, whichever of the three update notifications is showing.
        notificationManager.cancel(R.string.ms_start_update);
    }

    public void notifyMANeedUpdate(String updateStr) {
        Intent intent = new Intent();
        intent.setClass(context, MAActivityTransparentUpdate.class);
        // The update text travels as the "str" extra. Unlike the start and end methods, this one
        // adds no NEW_TASK flag.
        intent.putExtra("str", updateStr);

        String startUpdate = getResources().getString(R.string.ms_has_update);
        Notification notification = new Notification(R.drawable.ms_notification_logo, startUpdate, System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, getText(R.string.ms_advice_update), startUpdate, contentIntent);
        notificationManager.notify(R.string.ms_start_update, notification);
    }

    /**
     * Sets isPrivacyDownLoad after posting. notifyEndUpdatePrivacySpace does nothing until this
     * method has run.
     */
    public void notifyStartUpdatePrivacySpace() {
        String startUpdate = getResources().getString(R.string.ms_download_privatespace_start);
        Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
        Intent intent = new Intent(context, MSPrivateSpaceIn.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, getText(R.string.ms_download_privatespace_start), startUpdate, contentIntent);
        notificationManager.notify(R.string.ms_download_privatespace_start, notification);
        isPrivacyDownLoad = true;
    }

    public void notifyEndUpdatePrivacySpace() {
        // Acts only after a start call. The flag stays true afterwards, so a second end call posts
        // the install notification again.
        if (isPrivacyDownLoad) {
            FileUtils fu = new FileUtils();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Tapping opens the package installer on the downloaded APK. Its file path is a fixed
            // relative path appended to the prefix from FileUtils.getSDPATH().
            intent.setDataAndType(Uri.fromFile(new File(fu.getSDPATH() + "CalbeLia/Update7.apk")), "application/vnd.android.package-archive");
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            String startUpdate = getResources().getString(R.string.ms_download_privatespace_over);
            Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(this, getText(R.string.ms_download_privatespace_over), startUpdate, contentIntent);
            // The finished notification gets its own ID and the start one is cancelled, so the two
            // do not show together afterwards.
            notificationManager.notify(R.string.ms_download_privatespace_over, notification);
            notificationManager.cancel(R.string.ms_download_privatespace_start);
        }
    }

    /**
     * Cancels the start notification only if a start was recorded, then clears the flag in every
     * case. A later end call then does nothing until the next start.
     */
    public void notifyRemovePrivacySpace() {
        if (isPrivacyDownLoad) {
            notificationManager.cancel(R.string.ms_download_privatespace_start);
        }
        isPrivacyDownLoad = false;
    }

    /**
     * Posted under the start ID, so the failure replaces the in-progress notification. The flag is
     * left as it was, so a later end call still posts the install prompt.
     */
    public void notifyUpdateError() {
        String startUpdate = getResources().getString(R.string.ms_download_privatespace_fail);
        Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
        Intent intent = new Intent(context, MSPrivateSpaceIn.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, getText(R.string.ms_download_privatespace_fail), startUpdate, contentIntent);
        notificationManager.notify(R.string.ms_download_privatespace_start, notification);
    }

    /**
     * Follows the same start, end, remove and error sequence as the privacy space methods, with
     * its own flag, IDs, APK path and target activity.
     */
    public void notifyStartUpdateFindback() {
        String startUpdate = getResources().getString(R.string.ms_download_findback_start);
        Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
        Intent intent = new Intent(context, MSFindbackIn.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, getText(R.string.ms_download_findback_start), startUpdate, contentIntent);
        notificationManager.notify(R.string.ms_download_findback_start, notification);
        isFindbackDownLoad = true;
    }

    public void notifyEndUpdateFindback() {
        if (isFindbackDownLoad) {
            FileUtils fu = new FileUtils();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(fu.getSDPATH() + "CalbeLia/MAFindBack.apk")), "application/vnd.android.package-archive");
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            String startUpdate = getResources().getString(R.string.ms_download_findback_over);
            Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(this, getText(R.string.ms_download_findback_over), startUpdate, contentIntent);
            notificationManager.notify(R.string.ms_download_findback_over, notification);
            // Cancelling the start ID also removes an error notification if one replaced it,
            // because both share that ID.
            notificationManager.cancel(R.string.ms_download_findback_start);
        }

    }

    public void notifyRemoveFindback() {
        if (isFindbackDownLoad) {
            notificationManager.cancel(R.string.ms_download_findback_start);
        }

        isFindbackDownLoad = false;
    }

    /**
     * Shares the start ID, so notifyRemoveFindback clears this failure notice too, provided the
     * flag is still set.
     */
    public void notifyUpdateErrorFindback() {
        String startUpdate = getResources().getString(R.string.ms_download_findback_fail);
        Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
        Intent intent = new Intent(context, MSFindbackIn.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, getText(R.string.ms_download_findback_fail), startUpdate, contentIntent);
        notificationManager.notify(R.string.ms_download_findback_start, notification);
    }

    /**
     * The same sequence again for the family download, using the familysmall icon for each of its
     * notifications.
     */
    public void notifyStartUpdateFamily() {
        String startUpdate = getResources().getString(R.string.ms_download_family_start);
        Notification notification = new Notification(R.drawable.familysmall, startUpdate, System.currentTimeMillis());
        Intent intent = new Intent(context, MSFamilyIn.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, getText(R.string.ms_download_family_start), startUpdate, contentIntent);
        notificationManager.notify(R.string.ms_download_family_start, notification);
        isFamilyDownLoad = true;
    }

    public void notifyEndUpdateFamily() {
        if (isFamilyDownLoad) {
            FileUtils fu = new FileUtils();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(fu.getSDPATH() + "CalbeLia/MAFamily.apk")), "application/vnd.android.package-archive");
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            String startUpdate = getResources().getString(R.string.ms_download_family_over);
            Notification notification = new Notification(R.drawable.familysmall, startUpdate, System.currentTimeMillis());
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(this, getText(R.string.ms_download_family_over), startUpdate, contentIntent);
            // The finished notice has its own ID and auto-cancel, so it stays after the start ID
            // is cancelled until the user taps it.
            notificationManager.notify(R.string.ms_download_family_over, notification);
            notificationManager.cancel(R.string.ms_download_family_start);

        }

    }

    public void notifyRemoveFamily() {
        if (isFamilyDownLoad) {
            notificationManager.cancel(R.string.ms_download_family_start);
        }
        isFamilyDownLoad = false;
    }

    public void notifyUpdateErrorFamily() {
        String startUpdate = getResources().getString(R.string.ms_download_family_fail);
        Notification notification = new Notification(R.drawable.familysmall, startUpdate, System.currentTimeMillis());
        Intent intent = new Intent(context, MSFamilyIn.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, getText(R.string.ms_download_family_fail), startUpdate, contentIntent);
        notificationManager.notify(R.string.ms_download_family_start, notification);
    }

    /**
     * The same sequence for the market download. Its start and error notifications open
     * MSSettingActivity.
     */
    public void notifyStartUpdateAndroidMarket() {
        String startUpdate = getResources().getString(R.string.ms_download_androidmarket_start);
        Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
        Intent intent = new Intent(context, MSSettingActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, getText(R.string.ms_download_androidmarket_start), startUpdate, contentIntent);
        notificationManager.notify(R.string.ms_download_androidmarket_start, notification);
        isAndroidMarketDownLoad = true;
    }

    public void notifyEndUpdateAndroidMarket() {
        if (isAndroidMarketDownLoad) {
            FileUtils fu = new FileUtils();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(fu.getSDPATH() + "CalbeLia/Anzhuo.apk")), "application/vnd.android.package-archive");
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            String startUpdate = getResources().getString(R.string.ms_download_androidmarket_over);
            Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(this, getText(R.string.ms_download_androidmarket_over), startUpdate, contentIntent);
            notificationManager.notify(R.string.ms_download_androidmarket_over, notification);
            notificationManager.cancel(R.string.ms_download_androidmarket_start);

        }
    }

    public void notifyRemoveAndroidMarket() {
        if (isAndroidMarketDownLoad) {
            notificationManager.cancel(R.string.ms_download_androidmarket_start);
        }
        // Cleared even when no start was recorded, so calling remove twice is harmless.
        isAndroidMarketDownLoad = false;
    }

    public void notifyUpdateErrorAndroidMarket() {
        String startUpdate = getResources().getString(R.string.ms_download_androidmarket_fail);
        Notification notification = new Notification(R.drawable.mobileannsmall, startUpdate, System.currentTimeMillis());
        Intent intent = new Intent(context, MSSettingActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, getText(R.string.ms_download_androidmarket_fail), startUpdate, contentIntent);
        // Shares the start ID, so a later notifyRemoveAndroidMarket clears this failure notice
        // while the flag is still set.
        notificationManager.notify(R.string.ms_download_androidmarket_start, notification);
    }
}
