/*
 * Handles a broadcast carrying an outgoing phone number. First it may show the number's area in a
 * floating window. When IP calling is active, it cleans the number, strips a stored IP prefix,
 * cancels the call and hands the number to MAOutCallIpManager. The pending-call set in MASMSFilter
 * tells that first interception apart from the repeat broadcast for the same number. On the
 * repeat, the mark is removed and the call goes ahead with the area shown.
 */
package com.calbelia.safeguard.antiharassment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.speedup.MAGlobolSettings;
import com.calbelia.safeguard.trafficstates.MS_TR_Settings2;

public class OutCallReceiver extends BroadcastReceiver {
	String  strNumber;
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Kept in a field because both helpers use it; IpCall rewrites it while cleaning the
		// number.
		strNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
		showFloatWin(context);// 号码归属地浮窗
		IpCall(intent);
		
	}
	private void showFloatWin(Context context) {
		String area = MATelephoneAreaDBHelper.getDBHelper(MASafeGuard.
				getInstance()).getMobilephoneArea(strNumber);
		// Mode 1 shows a window that closes itself, mode 2 a window that stays, and any other mode
		// shows nothing.
		switch(AntiharassmentPreferences.getShowAreaMode()){
		case 1:
			MATelAreaFloatWin.getInstance(context).addFloatWinAutoDismiss(area);
			break;
		case 2:
			MATelAreaFloatWin.getInstance(context).addFloatWin(area);
			break;
		default:
			break;
		}
	}
	
	private void IpCall(Intent intent)
	{
		if(!MASMSFilter.getInstance().isIPCallRunning()){
			if(MAGlobolSettings.getPhoneZoneMode() == 0 ||
					MAGlobolSettings.getPhoneZoneMode() == 1){
			String address = MATelephoneAreaDBHelper.getDBHelper(MASafeGuard.getInstance())
					.getMobilephoneArea(strNumber);
			  }
			MAGlobolSettings.setIsOutCall(false);	
		}else{
			//开始判断拨号
			boolean bipphone = intent.getBooleanExtra("calbelia-android-ipphone", false);
			if(!bipphone){
				callnotifi();	
				// Example: "+8612345" becomes "008612345", the 0086 check strips it to "12345",
				// and a matching IP prefix would then be cut off.
				strNumber = strNumber.replaceFirst("\\+", "00");
				strNumber = strNumber.replaceFirst("\\+86", "");

				if(strNumber.startsWith("0086")){
					strNumber = strNumber.replaceFirst("0086", "");
				}
				// A positive result is used as the count of leading characters to remove.
				int iLen = AntiharassmentDbHelper.getInstance().isIpNumber(strNumber);
				
				if( iLen >0)
				{
					strNumber=strNumber.substring(iLen);
				}
				
				
				// On the first pass the dial is cancelled by clearing the result data and aborting
				// the broadcast. The number is marked pending, and the same intent is reused to
				// start MAOutCallIpManager with the cleaned number. NEW_TASK is added because the
				// activity is started from a receiver context.
				if(!MASMSFilter.getInstance().hasPendingCall(strNumber)){
						setResultData(null);
						abortBroadcast();
						MASMSFilter.getInstance().addPendingCall(strNumber);
						intent.setClass(context, MAOutCallIpManager.class);
						intent.putExtra(Intent.EXTRA_PHONE_NUMBER, strNumber);
						if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}		
						context.startActivity(intent);
			}else{
				MASMSFilter.getInstance().removePendingCall(strNumber);
				if(MAGlobolSettings.getPhoneZoneMode() == 0 ||
						MAGlobolSettings.getPhoneZoneMode() == 1){
				String address = MATelephoneAreaDBHelper.getDBHelper(context)
						.getMobilephoneArea(strNumber);
				// The area window is shown only when a real area was found.
				if(!address.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))){
					MATelAreaFloatWin.getInstance(context).addFloatWin(address);//浮窗显示拨号的归属地
					} 
				   }
			      }
		     }
		  }
	}
	private void callnotifi()
	{
		Notification n = new Notification(R.drawable.ip_moannlogo,
				context.getResources().getString(R.string.ms_avm_outcall_warn),0);
		NotificationManager nm = (NotificationManager)
			context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, MS_TR_Settings2.class);
		n.setLatestEventInfo(context, context.getResources().getString(R.string.ms_avm_outcall_warn), "",
				PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(5432100, n);
		nm.cancel(5432100);// 不显示通知,用于一过程提示
	}
}
