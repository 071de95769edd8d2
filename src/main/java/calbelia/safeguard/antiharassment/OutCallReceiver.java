/*
 * Handles the outgoing-call broadcast: it shows the dialed number's area in a floating window,
 * then, while IP dialing is running, cancels the first dial of each number and hands the
 * normalized number to MAOutCallIpManager. MASMSFilter's pending-call set ties the two passes
 * together. The first dial of a number is recorded and aborted, while a repeat dial of the same
 * number is removed from the set and allowed through.
 */
package calbelia.safeguard.antiharassment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbelia.CalbeLia.R;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.trafficstates.MS_TR_Settings2;

/**
 *  接收去电广播
 *
 */
public class OutCallReceiver extends BroadcastReceiver {
	private Context context;
	String strNumber;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		strNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		
		showFloatWin(context);

		//以下是拦截去电
		IpCall(intent);

	}

	private void showFloatWin(Context context) {
		String area = MATelephoneAreaDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(strNumber);
		
        // Mode 1 shows a window that dismisses itself and mode 2 one that stays; other modes show
        // nothing.
        switch(AntiharassmentPreferences.getShowAreaMode()){
        case 1:
        	MATelAreaFloatWin.getInstance(context).addFloatWinAutoDismiss(area);
        break;
        case 2:
        	MATelAreaFloatWin.getInstance(context).addFloatWin(area);
        break;
        }
	}
	private void IpCall(Intent intent) {
		if (!MASMSFilter.getInstance().isIPCallRunning()) {
			if (MAGlobolSettings.getPhoneZoneMode()==0 || MAGlobolSettings.getPhoneZoneMode()==1) {
				// 归属地
				MATelephoneAreaDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(strNumber);
				
			}
			MAGlobolSettings.setIsOutCall(false);
			return;
		}

		// A call whose intent carries this extra as true is left untouched, and no notification is
		// posted for it.
		boolean bipphone = intent.getBooleanExtra("calbelia-android-ipphone", false);
		if (bipphone)
			return;

		callnotifi();

		// The order matters: "+86123" becomes "0086123" here, the "+86" rule then finds nothing,
		// and the 0086 check reduces it to "123".
		strNumber = strNumber.replaceFirst("\\+", "00");
		strNumber = strNumber.replaceFirst("\\+86", "");
		if (strNumber.startsWith("0086")) {
			strNumber = strNumber.replaceFirst("0086", "");
		}
		int iLen = AntiharassmentDbHelper.getInstance().isIpNumber(strNumber);

		// isIpNumber returns the length of a matching prefix; a result of 5, for example, drops
		// the first five characters.
		if (iLen > 0) {
			strNumber = strNumber.substring(iLen);
		}
		if (!MASMSFilter.getInstance().hasPendingCall(strNumber)) {
			// Clearing the result data and aborting the ordered broadcast stops this dial. The
			// pending entry lets the next dial of the same number pass.
			setResultData(null);
			abortBroadcast();
			MASMSFilter.getInstance().addPendingCall(strNumber);

			intent.setClass(context, MAOutCallIpManager.class);
			intent.putExtra(Intent.EXTRA_PHONE_NUMBER, strNumber);
			// Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);

		} else {
			MASMSFilter.getInstance().removePendingCall(strNumber);
			if (MAGlobolSettings.getPhoneZoneMode()==0 || MAGlobolSettings.getPhoneZoneMode()==1) {
				// 归属地
				String area = MATelephoneAreaDBHelper.getDBHelper(context).getMobilephoneArea(strNumber);
				
				if ((AntiharassmentPreferences.getShowAreaMode()!=0) && (!area.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number)))) {
					MATelAreaFloatWin.getInstance(context).addFloatWin(area);
				}
			}
		}

	}

	private void callnotifi() {

		Notification n = new Notification(R.drawable.ip_moannlogo, context
				.getResources().getString(R.string.ms_avm_outcall_warn), 0L);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, MS_TR_Settings2.class);
		// Tapping the notification opens MS_TR_Settings2, and FLAG_AUTO_CANCEL removes the
		// notification on that tap.
		n.setLatestEventInfo(context, context.getResources().getString(
				R.string.ms_avm_outcall_warn), "", PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(5432100, n);
		nm.cancel(5432100);
	}
}
