/*
 * Reacts to phone-state broadcasts, both the standard action and several dual-SIM action names, to
 * screen incoming calls. Unless an outgoing call is flagged or protection is off, it forwards the
 * intent to CalbeLiaService. Then it acts on the call state: ringing saves the ringer mode, can
 * silence and delay the ring, shows the caller's area and silences or ends calls from blocked
 * numbers. Off-hook stops the ring handling. Idle clears per-call state and may offer a notice
 * about an unknown caller. Flags in MAGlobolSettings carry state from one broadcast to the next,
 * so ringing must come before idle.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.ReflectMethodInvoke;
import calbelia.safeguard.CalbeLiaService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class MAInCallReceiverTest extends BroadcastReceiver{
	
	private static final String TAG = MAInCallReceiverTest.class.getSimpleName();
	private String action;
	private String strNumber;
	private String state;
	private Object telephonyManager;
	private Object phoneSystemServiceProxy;
	private AudioManager audioManager;
	private int phoneType;

	/**
	 * Fills the per-broadcast fields. It must run before endCall, because the telephony proxy
	 * taken here is the object endCall invokes on. A broadcast without a number gets the
	 * unknown-number text instead.
	 */
	private void init(Context context, Intent intent){
		action = intent.getAction();
		state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		strNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		if (strNumber == null) {
			strNumber = MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum);
		}
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		telephonyManager = getTelManager(context,action);
		// When no telephony manager matches the action, the proxy is not assigned here.
		if(telephonyManager==null){
			MALog.d(TAG, "");
		}else {
			phoneSystemServiceProxy = ReflectMethodInvoke.invoke(telephonyManager, "getITelephony");
		}
	}
	
	/**
	 * Picks the telephony system service for the broadcast action. The standard action tries
	 * "phone1", then the telephony service name plus "2", then "phone". Each listed dual-SIM
	 * action maps to one fixed service, and any other action gives null.
	 */
	private Object getTelManager(Context context, String action){
		Object obj = null;
		if (android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)){
	        if (context.getSystemService("phone1") != null) {  
	            MALog.v(TAG, action + "  telephonyManager:" + "phone1");  
	            obj = context.getSystemService("phone1");  
	        } else if (context.getSystemService(Context.TELEPHONY_SERVICE + "2") != null) {  
	            MALog.v(TAG, action + "  telephonyManager:" + "phone2");  
	            obj = context.getSystemService(Context.TELEPHONY_SERVICE + "2");  
	        } else {  
	            MALog.v(TAG, action + "  telephonyManager:" + "phone");  
	            obj = context.getSystemService("phone");  
	        } 				
		}else if ("android.intent.action.PHONE_STATE2".equals(action)) {
            MALog.v(TAG, action + "  telephonyManager:" + "phone2");  
            obj = context.getSystemService(Context.TELEPHONY_SERVICE + "2");  
		}else if ("android.intent.action.PHONE_STATE_2".equals(action)) {
            MALog.v(TAG, action + "  telephonyManager:" + "phone2");  
            obj = context.getSystemService(Context.TELEPHONY_SERVICE + "2");  
		}else if ("android.intent.action.DUAL_PHONE_STATE".equals(action)) {
            MALog.v(TAG, action + "  telephonyManager:" + "phone");  
            obj = context.getSystemService("phone");
		}else if ("android.intent.action.PHONE_STATE_EXT".equals(action)) {
            MALog.v(TAG, action + "  telephonyManager:" + "phone");  
            obj = context.getSystemService("phone");
		}		
		return obj;
	}
	/**
	 * Starts from the platform phone type, fetched by reflection, then lets each extra that is
	 * present override it in turn, so later extras win. The mappings are: simId or phoneIndex 0
	 * gives 2 and 1 gives 1; phoneIdKey 1 gives 2 and 2 gives 1; phone_type keeps 1 or 2. For
	 * example, simId 0 gives 2, but an added phone_type 1 makes the result 1.
	 */
	private int getPhoneType(Intent intent,Context context){
		int phoneType = 0;
		phoneType = (Integer) ReflectMethodInvoke.invoke(context.getSystemService(Context.TELEPHONY_SERVICE),"getPhoneType");
		MALog.d(TAG, "phoneType:" + phoneType);
		int phoneSimId = intent.getIntExtra("simId", -1);
		if (phoneSimId == 0) {
			phoneType = 2;
		} else if (phoneSimId == 1) {
			phoneType = 1;
		}
		phoneSimId = intent.getIntExtra("phoneIndex", -1);
		if (phoneSimId == 0) {
			phoneType = 2;
		} else if (phoneSimId == 1) {
			phoneType = 1;
		}
		phoneSimId = intent.getIntExtra("phoneIdKey", -1);
		if (phoneSimId == 1) {
			phoneType = 2;
		} else if (phoneSimId == 2) {
			phoneType = 1;
		}
		phoneSimId = intent.getIntExtra("phone_type", -1);
		if (phoneSimId == 2) {
			phoneType = 2;
		} else if (phoneSimId == 1) {
			phoneType = 1;
		}
		MALog.d(TAG, "phoneType:" + phoneType);
		return phoneType;
	}
	
	/**
	 * Shown only in zone modes 0 and 1, and not when the area lookup returns the unknown-number
	 * text.
	 */
	private void showFloatWin(Context context){
		if(MAGlobolSettings.getPhoneZoneMode() == 0 || MAGlobolSettings.getPhoneZoneMode() == 1){
			String area = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(strNumber);
			String strZoneNotify = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch) 
					+ " : " + area;
			if(!area.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))){
				MATelephoneZeraFloatWin.getInstance(context).addFloatWin(strZoneNotify);
			}
		}
	}
	
	/**
	 * The dual-phone action needs endDualCall on the proxy; every other action uses endCall.
	 */
	private void endCall(String action, Context context){
		// the telephony service of the SIM that rang, taken in init
		Object objEndCall = phoneSystemServiceProxy;

		if("android.intent.action.DUAL_PHONE_STATE".equals(action)){
			MALog.d(TAG, "");
			ReflectMethodInvoke.invoke(objEndCall,"endDualCall");
		}else{
			MALog.d(TAG, "");
			ReflectMethodInvoke.invoke(objEndCall,"endCall");
		}
		
	}

	public void onReceive(Context context, Intent intent) {

		MALog.d(TAG,"\ufffd\ufffd\ufffd\ufffdMAInCallRecevier>>isOutCall:"+MAGlobolSettings.getIsOutCall());
		if(MAGlobolSettings.getIsOutCall() == true){
			MALog.d(TAG, "");
			return;
		}
		
		if (MAGlobolSettings.getMaSecureServiceOn() == false)
			return;

		// The same intent is retargeted at the service. The new-task flag is added only when it is
		// missing.
		intent.setClass(context, CalbeLiaService.class);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
		     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startService(intent);
		MAPkgManager.getMAPkgManager().RefreshReceiverOrder();
		MALog.d(TAG, "");
		
		init(context,intent);

		// RecordVibrateSetting 0 marks the first ringing broadcast of a call. The number, time and
		// original ringer mode are saved once, and the flag is set to 1 so repeated ringing
		// broadcasts do not overwrite the saved mode with the silenced one.
		if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
			//call in
			if(MAGlobolSettings.GetRecordVibrateSetting() == 0)
			{
				MAGlobolSettings.SetGSMCurrentPhoneTmp(strNumber);
				MAGlobolSettings.SetGsmCurrentPhoneDate(System.currentTimeMillis());
				int iOldRingMode = audioManager.getRingerMode();
				MAGlobolSettings.setCurrentRingMode(iOldRingMode);
				MAGlobolSettings.SetRecordVibrateSetting(1);
			}
			MALog.d(TAG, "state:"+state);
			//如果有响铃延时设置	
			if(MAGlobolSettings.GetBlockPhoneSilence() == 0 && MAGlobolSettings.getIsRingDelay()){
				
				// 手机无声
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				MARingToneManager.getInstance(context).startRing(audioManager);
			}
			MARingToneManager.getInstance(context).startCountRingTime();
			phoneType = this.getPhoneType(intent, context);
			if(phoneType == 1){
				MALog.d(TAG, "");
			}else{
				MALog.d(TAG, "");
			}
			// A sum of 3 (type 1 with setting 2, or type 2 with setting 1) means this phone is not
			// the filtered one: only the area window is shown and no blocking is done.
			if((phoneType+MAGlobolSettings.getDoublePhoneFilterIncall())==3){
				//only filter one phone and the phone is the one. leave it to system service to deal with!
				MALog.d(TAG, "");
				showFloatWin(context);
			}else{
				MAGlobolSettings.setCurrentRingPhoneNum(strNumber);
				MAGlobolSettings.setCurrentRingPhoneType(phoneType);
				showFloatWin(context);
				MAGlobolSettings.SetIsPhone1Ring(1);
				MAGlobolSettings.SetGSMCurrentPhone(strNumber);
				if (MASMSFilter.getInstance().isInCallRunning() &&
						MASMSFilter.getInstance().isBlockNumber(strNumber)) {

					// Clearing the current number keeps the idle branch from offering the
					// post-call notice for a blocked caller. A nonzero silence setting only mutes
					// the phone; otherwise the call is ended and the ring stopped.
					MAGlobolSettings.SetGSMCurrentPhone("");
					if(MAGlobolSettings.GetBlockPhoneSilence() != 0){// 手机无声
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}else{
						MALog.d(MAInCallReceiverTest.class.getSimpleName(), "endcall");
						endCall(action,context);
						MARingToneManager.getInstance(context).stopRing(audioManager,0);
					}
					// record
					if (MAGlobolSettings.GetRecordBlockPhone() == 0) {
						
						String[] numbers = MASMSFilter.getInstance().msfeGetNumbers(1);
						String strName = "";
						if(numbers != null){
							// The array holds pairs, a name followed by its number, so the loop
							// steps by two and compares each number slot. A match with an empty
							// name falls back to the unknown-number text.
							for(int i=0;i<numbers.length;i++,i++){
								if(strNumber.equalsIgnoreCase(numbers[i+1])){
									strName = numbers[i];
									if (strName.length() <= 0) {
										strName = context.getResources().getString(R.string.ma_unknown_number);
									}
									break;
								}
							}
						}
				
						MASMSDbHelper.getDBHelper(context).insertSpamIncall(strNumber,strName, phoneType);
						if (MAGlobolSettings.GetShowNotifyOnFilterPhone() == 1) {							
							CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamInCall(
																	true, strNumber, strName);
						} 
						MAGlobolSettings.SetRecordBlockPhone(1);
					}
				} 
			}
		} else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase("OFFHOOK")) 
		{
			//main call in
			MALog.d(MAInCallReceiverTest.class.getSimpleName(), "state:"+state);
			// Answering ends any delayed ring and clears the first-ring flag.
			if(MAGlobolSettings.GetRecordVibrateSetting() != 0){
				MAGlobolSettings.SetRecordVibrateSetting(0);
				MARingToneManager.getInstance(context).stopRing(audioManager,2);
			}
		} else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) 
		{
			MALog.d(MAInCallReceiverTest.class.getSimpleName(), "state:"+state);
			MARingToneManager.getInstance(context).stopRing(audioManager,0);
			
		    if(MAGlobolSettings.getPhoneZoneMode() == 1){
		    	MATelephoneZeraFloatWin.getInstance(context).removeFloatWin();
		    	MALog.d(TAG, "removeFloatWin");
		    }
			// IsPhone1Ring is set only when a ringing call went through the filtering path, so
			// this cleanup runs only after such a call.
			if (MAGlobolSettings.GetIsPhone1Ring() == 1) {
				//call off
				if(MAGlobolSettings.GetRecordBlockPhone() == 1){
					String strNumberTmp = MAGlobolSettings.GetGSMCurrentPhoneTmp();
					// For a blocked call, the log entry of type 3 for the saved number and ring
					// time is removed, unless the number was empty or unknown.
					if(strNumberTmp.length() > 0 && !strNumberTmp.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum))){
						MALog.d(MAInCallReceiverTest.class.getSimpleName(), "");
						MASMSFilter.getInstance().delCallLog(strNumberTmp,3, MAGlobolSettings.GetGsmCurrentPhoneDate());
					}
				}
				MAGlobolSettings.SetRecordVibrateSetting(0);
				MAGlobolSettings.SetGSMCurrentPhoneTmp("");
				MAGlobolSettings.SetRecordBlockPhone(0);// call off then change the record call tag
				
				if (MAGlobolSettings.GetNotifyIncallBlock() == 1) {
					strNumber = MAGlobolSettings.GetGSMCurrentPhone();
					MALog.d(MAInCallReceiverTest.class.getSimpleName(), "" + strNumber);
					// A non-empty current number here means the call was not blocked. The notice
					// opens only when the number is in none of the black list, white list or
					// contacts. It reuses the intent with the number as extra and clears the
					// number afterwards.
					if (strNumber.length() > 0) {			
						if (MASMSFilter.getInstance().isNumberInBlack(strNumber)
								|| MASMSFilter.getInstance().isNumberInWhite(strNumber)
								|| MASMSFilter.getInstance().isNumberInContact(strNumber)) {
							
						} else {
							intent.setClass(context, MACallEndNotify.class);
							intent.putExtra("current-ringing-call", strNumber);
							
							if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
							     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							context.startActivity(intent);
							MAGlobolSettings.SetGSMCurrentPhone("");
						}
					}

				}
				MAGlobolSettings.SetIsPhone1Ring(0);
			}		
			// Reset on every idle broadcast, even when no filtered call was ringing.
			MAGlobolSettings.SetRecordVibrateSetting(0);
		}
	}

	
}
