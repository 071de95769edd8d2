/*
 * Tracks outgoing calls and call-state broadcasts. On an outgoing call it raises a global out-call
 * flag and forwards the intent to CalbeLiaService. It then does one of three things: cancels the
 * dial for the configured privacy number, shows a caller-location float window, or cancels the
 * dial and hands the number to MAOutCallIpManager. When the same number arrives while still
 * pending, it is removed from the pending list and the call is allowed through. A non-outgoing
 * broadcast with state IDLE clears the flag 500 ms later.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.antiharassment.MAOutCallIpManager;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.CalbeLiaService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

public class MAOutCallReceiverTest extends BroadcastReceiver{
	private static final String TAG = MAOutCallReceiverTest.class.getSimpleName();
	private String action = null;
	private String state;
	private Handler mHandler;
	private static final int SET_OUTCALL_FLAG = 17;
	public MAOutCallReceiverTest() {
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		
		state = intent.getStringExtra(android.telephony.TelephonyManager.EXTRA_STATE);
		action = intent.getAction();
		// The handler is rebuilt on every broadcast. Its only job is to clear the out-call flag
		// when the delayed SET_OUTCALL_FLAG message from the idle branch arrives.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SET_OUTCALL_FLAG:
					MAGlobolSettings.setIsOutCall(false);
					MALog.d(TAG, "isOutCall:" + MAGlobolSettings.getIsOutCall());
					break;
				}
			}
		};
		if (action.equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL)) { //外拨电话
			// The flag is set before any early return, so it is raised for every outgoing call,
			// even when the service is off or the MCC check fails.
			MAGlobolSettings.setIsOutCall(true);
			MALog.d(TAG, "IsOutCall:" + MAGlobolSettings.getIsOutCall());
			
			
			Bundle bd = intent.getExtras();
			for (String key : bd.keySet()) {
				MALog.d(TAG, "receive CALL Extras" + key + " : " + bd.get(key));
			}
			
			// 安全服务未开启时不处理
			if (!MAGlobolSettings.getMaSecureServiceOn()) {
	            return;
	        }
			// Handling continues only when the stored MCC is exactly "460"; any other value leaves
			// the call untouched.
			if (!MAGlobolSettings.getPhone1Mcc().equals("460")) {
				return;
			}
			// The same outgoing-call intent, extras included, is reused to start CalbeLiaService.
			intent.setClass(context, CalbeLiaService.class);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startService(intent);
			
			String strNumberpripro = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			// A missing number, a number starting with * or #, or
			// MABuyTrainTicketActivity.iWillCall equal to 0 ends handling here, and the call goes
			// through unchanged.
			if (strNumberpripro == null || strNumberpripro.startsWith("*") 
					|| strNumberpripro.startsWith("#")
					|| MABuyTrainTicketActivity.iWillCall == 0) 
			{
				return;
			} else {
				String num = MAGlobolSettings.getPrivacyCallNum();
				
				// An empty privacy number never matches. A case-insensitive exact match sends the
				// start broadcast and cancels the dial.
				if (num.length() != 0 && strNumberpripro.compareToIgnoreCase(num) == 0) {
					
					Intent itnt = new Intent();
					itnt.setAction("com.calbelia.usl.start");
					
					// From API 12 on, FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach
					// receivers in stopped apps.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
						itnt.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					}
					context.sendBroadcast(itnt);
					
					// A null result data cancels the dialled call, and abortBroadcast keeps later
					// ordered receivers from seeing it.
					setResultData(null); 		// 取消外拨电话
					abortBroadcast();
					return;
				}
			}
			
			String strNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			
			// When IP calling is not running, the call proceeds. The float window appears only in
			// zone mode 0 or 1, and only for a known area.
			if (!MASMSFilter.getInstance().isIPCallRunning()) {
				if ((MAGlobolSettings.getPhoneZoneMode() == 0) || (MAGlobolSettings.getPhoneZoneMode() == 1)) {
					String strArea = MATelephoneZeraDBHelper.getDBHelper(context).getMobilephoneArea(strNumber);
					if (!strArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
						MALog.d(TAG, "out:87");
						MATelephoneZeraFloatWin.getInstance(context)
							.addFloatWin(strArea);
					}
				}
				return;
			}
			
			// 读出判断外呼是否IPCall既是直接打开
			
			boolean bipphone = intent.getBooleanExtra("calbelia-android-ipphone", false);
			if (!bipphone) {
				// For example, "+8612345" becomes "008612345" (the "+86" replace then finds
				// nothing), and the 0086 check below reduces it to "12345".
				strNumber = strNumber.replaceFirst("\\+", "00").replaceFirst("\\+86", "");
				if (strNumber.startsWith("0086")) {
					strNumber = strNumber.replaceFirst("0086", "");
				}
				// IP拨号
				int iLen = MASMSDbHelper.getDBHelper(context).isIpNumber(strNumber);
				if (iLen > 0) {
					strNumber = strNumber.substring(iLen);
				}
				
				// 号码不在待处理列表中：取消本次外拨，交给MAOutCallIpManager处理
				
				if (!MASMSFilter.getInstance().hasPendingCall(strNumber)) {
					
					setResultData(null); 		// 取消外拨电话
					abortBroadcast();
					
					MASMSFilter.getInstance().addPendingCall(strNumber);
					
					intent.setClass(context, MAOutCallIpManager.class);
					intent.putExtra(Intent.EXTRA_PHONE_NUMBER, strNumber);
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
					// receiver's context rather than from an activity.
					context.startActivity(intent);
					return;
				} else {
					// 号码已在待处理列表中：移除并显示归属地悬浮窗
					
					MASMSFilter.getInstance().removePendingCall(strNumber);
					if ((MAGlobolSettings.getPhoneZoneMode() == 0) 
							|| (MAGlobolSettings.getPhoneZoneMode() == 1)) {
						String strArea = MATelephoneZeraDBHelper.getDBHelper(context).getMobilephoneArea(strNumber);
						if (!strArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {				
							MATelephoneZeraFloatWin.getInstance(context)
								.addFloatWin(strArea);
						}
					}
					return;
				}
			}
	   } 
		
		else { 		// 通话状态变化
			// Only IDLE schedules the flag reset; OFFHOOK and any other state do nothing.
			if (!state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					MALog.d(TAG, "state:" + state);
					Message msg = new Message();
					msg.what = SET_OUTCALL_FLAG;
					mHandler.sendMessageDelayed(msg, 500);
				}
			}
		}
	}
}
