/*
 * Reacts to phone-state broadcasts. On ringing, it shows a caller-area floating window. When
 * filtering is on and the number is blocked, it also ends the call through a telephony proxy found
 * by reflection, deletes the call-log entry this leaves and records the blocked call. On idle, it
 * hides the window and may open an end-of-call screen for a number found in no list. init fills
 * the shared fields from each intent, fitDualMode builds a map naming the proxy, method and
 * argument for hanging up, and endCall carries it out. The ringing number is saved in preferences
 * so the later idle broadcast can read it back.
 */
package calbelia.safeguard.antiharassment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calbelia.CalbeLia.R;

import java.util.HashMap;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.MSNotification;
import calbelia.safeguard.common.ReflectMethodInvoke;

public class InCallReceiver extends BroadcastReceiver{
	private static final String TAG = InCallReceiver.class.getSimpleName();
	/**
	 * These fields are overwritten by init on every onReceive, so they only describe the broadcast
	 * being handled at that moment.
	 */
	private Context context;
	private String action;
	private String state;
	private int phoneType;
	private String strNumber;
	
	/**
	 * Keys of the map that fitDualMode fills and endCall reads; both sides must use the same keys.
	 */
	private static final String PHONETYPE = "phoneType";
	private static final String PROXY = "proxy";
	private static final String MEHOD_NAME = "methodName";
	private static final String HAS_PARAMETER = "hasParameter";
	private static final String PARAMETER = "parameter";
	
	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		this.context = paramContext;
		String str = paramIntent.getAction();
		Log.e("masec-","" + str);
		//解析intent为通用数据内容
		init(paramContext,paramIntent);
        // 如果是来电
		if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {		
            /**获取来电的标识*/            
            HashMap<String, Object> map = fitDualMode(paramIntent);
            
            // The number and time are saved before any hang-up so that delCallLog can later find
            // the log entry the ended call produces.
            AntiharassmentPreferences.SetGSMCurrentPhoneTmp(strNumber);
            AntiharassmentPreferences.SetGsmCurrentPhoneDate(System.currentTimeMillis());
            
            // fitDualMode puts PHONETYPE on every branch for the five recognized actions, and this
            // value is taken from there.
            phoneType = (Integer) map.get(PHONETYPE);
            
			// A sum of 3 skips filtering entirely and only shows the window. For example, a
			// preference of 2 with phoneType 1 gives 3 and is not filtered, while 2 with phoneType
			// 2 gives 4 and goes through the blocking path.
			if (AntiharassmentPreferences.getDoublePhoneFilterIncall()+phoneType==3){ 
				showFloatWin(paramContext);
			} else{
				showFloatWin(paramContext);				
				//拦截
				AntiharassmentPreferences.SetGSMCurrentPhone(strNumber);//每次添加新来电
				// Blocking needs both the in-call filter to be running and the number to be on the
				// block list.
				if (MASMSFilter.getInstance().isInCallRunning() && MASMSFilter.getInstance().isBlockNumber(strNumber)) {//拦截 
					endCall(map, paramContext);
					//挂断电话后，删除一条电话记录
					String strNumberTmp = AntiharassmentPreferences.GetGSMCurrentPhoneTmp();//临时手机号
					// Skipped when the saved number is empty or is the unknown-number placeholder,
					// since there is no real number to match in the call log.
					if (strNumberTmp.length() > 0  && !strNumberTmp.equals(MASafeGuard.getInstance().getResources().getString(R.string.antiharassment_unkownnum))) {
						MASMSFilter.getInstance().delCallLog(strNumberTmp, 3, AntiharassmentPreferences.GetGsmCurrentPhoneDate());
					}
					
		            //获得联系人姓名
					String []strNumberMsfe = MASMSFilter.getInstance().msfeGetNumbers(1);
					String strName = "";//联系人姓名
					if(strNumberMsfe != null){
						// The array is read as alternating name and number entries. The
						// pre-increment plus the loop's own increment advance two places per pass,
						// comparing odd indexes with the caller and taking the name just before
						// it. For example, {"A","123"} matches 123 at index 1 and yields "A".
						for(int iTmp=0;iTmp<strNumberMsfe.length;iTmp++){
							if(strNumber.equalsIgnoreCase(strNumberMsfe[++iTmp])){	
								strName = strNumberMsfe[iTmp-1];
								// A matched entry with an empty name falls back to the
								// unknown-number text, so a stored record never has a blank name.
								if (strName.length() <= 0) {
									strName = context.getResources().getString(R.string.antiharassment_unkownnum);
								}
								break;
							}
						}
					}
				
					// The blocked call is recorded with the resolved name and the slot type from
					// fitDualMode.
					AntiharassmentDbHelper.getInstance().insertSpamIncall(strNumber, strName, phoneType);
					if (AntiharassmentPreferences.getIsShowMSNotification())
					MSNotification.getInstance().showMSNotification(AntiharassmentPreferences.getIsShowMSNotification(), 2);									
				}			
			} 
		} else if (paramIntent.getStringExtra("state").equalsIgnoreCase("OFFHOOK")) {//摘机时不处理
			
		} else { if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
			
			//隐藏浮动窗
			MATelAreaFloatWin.getInstance(paramContext).removeFloatWin();
			
			// The temporary number is cleared so a later hang-up can't delete log entries for a
			// call that has already finished.
			AntiharassmentPreferences.SetGSMCurrentPhoneTmp("");
			
			// The idle intent is read back from preferences instead of the strNumber field,
			// because init reset that field from this broadcast. It is then cleared so the same
			// call is not handled twice.
			strNumber  = AntiharassmentPreferences.GetGSMCurrentPhone();
			AntiharassmentPreferences.SetGSMCurrentPhone("");
			
			// The end-of-call screen opens only when its option is on, a number was saved, and
			// that number is in none of the blacklist, whitelist or contacts.
			if(AntiharassmentPreferences.getIsShowCallEnd() && strNumber.length() > 0
				&& !MASMSFilter.getInstance().isNumberInBlack(strNumber) 
				&& !MASMSFilter.getInstance().isNumberInWhite(strNumber) 
				&& !MASMSFilter.getInstance().isNumberInContact(strNumber)	
			){
				// The received broadcast intent itself is retargeted to the activity, so its
				// original extras travel along with the added number.
				paramIntent.setClass(paramContext, InCallEndActivity.class); 
				paramIntent.putExtra("current-ringing-call", strNumber);
				// Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK,
				// so it is added when missing.
				if ((paramIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
					paramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                paramContext.startActivity(paramIntent);
			
			}
		}
		}	
	}
	
	/**
	 * Reads the action, the call state and the incoming number from the extras. A missing number
	 * is replaced by the unknown-number placeholder, so later string calls on strNumber get a
	 * value.
	 */
	private void init(Context paramContext,Intent paramIntent){
		 action = paramIntent.getAction();
         state = paramIntent.getStringExtra(TelephonyManager.EXTRA_STATE);
         strNumber = paramIntent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
         if(strNumber == null){
         	strNumber = paramContext.getResources().getString(R.string.antiharassment_unkownnum);
         }
	}
   /*
    * 根据TelephonyManager的广播类型获得TelephonyManager对象
    * 
    * */
	private Object getTelManager(Context paramContext,String paramAction){
		// Maps a broadcast action to a telephony service. The generic action prefers "phone1",
		// then "phone2", then the default service, and an unrecognized action returns null.
		Object telManager = null;
		if ("android.intent.action.PHONE_STATE".equals(paramAction)) {
			if (paramContext.getSystemService("phone1") != null) {
				telManager = paramContext.getSystemService("phone1");
			} else if (paramContext.getSystemService("phone2") != null) {
				telManager = paramContext.getSystemService("phone2");
			} else {
				telManager = paramContext.getSystemService(Context.TELEPHONY_SERVICE);
			}
		} else if ("android.intent.action.PHONE_STATE2".equals(paramAction)) {
			telManager = paramContext.getSystemService("phone2");
		} else if ("android.intent.action.PHONE_STATE_2".equals(paramAction)) {
			telManager = paramContext.getSystemService("phone2");
		} else if ("android.intent.action.DUAL_PHONE_STATE".equals(paramAction)) {
			telManager = paramContext.getSystemService(Context.TELEPHONY_SERVICE);
		} else if ("android.intent.action.PHONE_STATE_EXT".equals(paramAction)) {
			telManager = paramContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		return telManager;
	}
	
	/**
	 * Starts from the default service's phone type, then applies the slot extras in order, and any
	 * later extra that is present wins. Slot indexes 0 and 1 map to 2 and 1, phoneIdKey 1 and 2
	 * map to 2 and 1, and phone_type is kept as given. For example, simId 0 followed by
	 * subscription 1 ends at 1.
	 */
	private int getPhoneType(Intent paramIntent,Context paramContext){
		int phoneType = 0;
		phoneType = (Integer) ReflectMethodInvoke.invoke(paramContext.getSystemService(Context.TELEPHONY_SERVICE), "getPhoneType");
		
		//根据各机型广播中的卡槽参数修正卡类型
		int iSimNum = paramIntent.getIntExtra("simId", -1);
		if (iSimNum == 0)  phoneType = 2;
		else if (iSimNum == 1)  phoneType = 1;
		int phoneIndex = paramIntent.getIntExtra("phoneIndex", -1);
		if (phoneIndex == 0)  phoneType = 2;
		else if (phoneIndex == 1)  phoneType = 1;
		int intPhoneIdKey = paramIntent.getIntExtra("phoneIdKey", -1);
		if (intPhoneIdKey == 1) phoneType = 2;
		else if (intPhoneIdKey == 2)  phoneType = 1;
		int phone_type = paramIntent.getIntExtra("phone_type", -1);
		if (phone_type == 2) phoneType = 2;
		else if (phone_type == 1)  phoneType = 1;
		int subscription = paramIntent.getIntExtra("subscription", -1);
		if (subscription == 0)  phoneType = 2;
		else if (subscription == 1)  phoneType = 1;
		return phoneType;
	}
	
	/**
	 * Looks up the caller's area from the number. Mode 1 shows it briefly, mode 2 keeps it shown
	 * until removeFloatWin runs on idle, and any other mode shows nothing.
	 */
	private void showFloatWin(Context paramContext){
		String strAreaTag = MATelephoneAreaDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(strNumber);
		switch (AntiharassmentPreferences.getShowAreaMode()) {
		case 1://显示一下后消失
			MATelAreaFloatWin.getInstance(paramContext).addFloatWinAutoDismiss(strAreaTag);
			
			break;
		case 2://一直显示
			MATelAreaFloatWin.getInstance(paramContext).addFloatWin(strAreaTag);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Calls the chosen method on the proxy, with no argument or with one int argument. Failures
	 * are only printed, so onReceive still deletes the log entry and records the call even if the
	 * hang-up failed.
	 */
	private void endCall(HashMap<String, Object> map,Context paramContext){
		Object proxy = map.get(PROXY);
        if (!(Boolean) map.get(HAS_PARAMETER)){
        	try{
        		ReflectMethodInvoke.invoke(proxy, (String)map.get(MEHOD_NAME));
        	}catch (Exception e) {
                e.printStackTrace();
        	}
        } else { 
        	try {
        		ReflectMethodInvoke.invoke(proxy, (String)map.get(MEHOD_NAME), new Class[] { Integer.TYPE }, new Object[] { map.get(PARAMETER) });
        	} catch (Exception e) {
                e.printStackTrace();
        	}
        }
	}
	
	/**
	 * For the generic action, "phone2" is checked before "phone1", and the first one that is
	 * ringing is used at once. Otherwise the default service is used, with intent extras setting
	 * the slot type. The dual and extended actions use the default service, the numbered actions
	 * use "phone2", and any other action leaves a map that holds only HAS_PARAMETER.
	 */
	private HashMap<String, Object> fitDualMode(Intent paramIntent) {
		String str = paramIntent.getAction();
		HashMap<String, Object> map = new HashMap<String, Object>();
    	Object proxy = null;
    	// The default false ensures endCall always finds a value to unbox under HAS_PARAMETER.
    	map.put(HAS_PARAMETER, false);
    	int phoneType = 0;
    	if ("android.intent.action.PHONE_STATE".equals(str)) {
    		
    		Object telManager;
    		Object proxyTmp;    		
    		telManager = context.getSystemService("phone2");
        	if (telManager != null) {
    			// The call state is checked so that only the service whose call is actually
    			// ringing gets hung up.
    			int iState = (Integer) ReflectMethodInvoke.invoke(telManager, "getCallState");	
    			if (iState  == TelephonyManager.CALL_STATE_RINGING)//未接受的状态
    			{
    				phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");	
    				proxyTmp = ReflectMethodInvoke.invoke(telManager, "getITelephony");
    				map.put(PROXY, proxyTmp);
    	        	map.put(MEHOD_NAME, "endCall");
    	        	map.put(PHONETYPE, phoneType);
    	        	return map;
    			}
        	}
    		
    		telManager = context.getSystemService("phone1");
    		if (telManager != null) {
    			int iState = (Integer) ReflectMethodInvoke.invoke(telManager, "getCallState");
    			if (iState  == TelephonyManager.CALL_STATE_RINGING)//未接受的状态
    			{
    				phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");	
    				proxyTmp = ReflectMethodInvoke.invoke(telManager, "getITelephony");
    				map.put(PROXY, proxyTmp);
    	        	map.put(MEHOD_NAME, "endCall");
    	        	map.put(PHONETYPE, phoneType);
					return map;
    			}
    		}
        		
        	
    		telManager = context.getSystemService(Context.TELEPHONY_SERVICE);
        	proxy = ReflectMethodInvoke.invoke(telManager, "getITelephony");
        	phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");
        		// Later extras override earlier ones. For example, simId 1 with simSlot 0 ends
        		// with phoneType 2.
        		int iSimNum = paramIntent.getIntExtra("simId", -1);	
            	if (iSimNum == 0)  phoneType = 2;
            	else if (iSimNum == 1)  phoneType = 1;
            	int phoneIndex = paramIntent.getIntExtra("phoneIndex", -1);
	        	if (phoneIndex == 0)  phoneType = 2;
	        	else if (phoneIndex == 1)  phoneType = 1;
	        	int subscription = paramIntent.getIntExtra("subscription", -1);	
	        	if (subscription == 0)  phoneType = 2;
	        	else if (subscription == 1)  phoneType = 1;
	        	int simSlot = paramIntent.getIntExtra("simSlot", -1);
	        	if (simSlot == 0)  phoneType = 2;
	        	else if (simSlot == 1)  phoneType = 1;
        	   	
        	// On certain device models, a slot-indexed method is used instead. It gets the raw
        	// slot extra as its argument, not the derived phoneType.
        	if (iSimNum != -1) {
        		String MANUFACTURER = Build.MANUFACTURER;
    			String MODEL = Build.MODEL;
    			if (MANUFACTURER.contains("ZTE") && MODEL.contains("N983")) { 
        	        map.put(PROXY, proxy);
        	        map.put(MEHOD_NAME, "endCallGemini");
        	        map.put(PHONETYPE, phoneType);
        	        map.put(HAS_PARAMETER, true);
	               	map.put(PARAMETER, iSimNum);
        		}
        	}
        	if (subscription != -1) {
        		String MANUFACTURER = Build.MANUFACTURER;
    			String MODEL = Build.MODEL;
    			if (MANUFACTURER.contains("HUAWEI") && MODEL.contains("C8813D")) { 
        	        map.put(PROXY, proxy);
        	        map.put(MEHOD_NAME, "endCallGemini");
        	        map.put(PHONETYPE, phoneType);
        	        map.put(HAS_PARAMETER, true);
	               	map.put(PARAMETER, subscription);
        		}
        	}
        	// Without a slot-indexed method set above, the plain endCall is used.
        	if (!(Boolean) map.get(HAS_PARAMETER)) {
        		map.put(PROXY, proxy);
        		map.put(MEHOD_NAME, "endCall");
        		map.put(PHONETYPE, phoneType);
        	}
        	
		} else if ("android.intent.action.PHONE_STATE2".equals(str)) {
			Object telManager = context.getSystemService("phone2");
			proxy = ReflectMethodInvoke.invoke(telManager, "getITelephony");
			phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");
			map.put(PROXY, proxy);
        	map.put(MEHOD_NAME, "endCall");
        	map.put(PHONETYPE, phoneType);
        	
		} else if ("android.intent.action.PHONE_STATE_2".equals(str)) {
			Object telManager = context.getSystemService("phone2");
			proxy = ReflectMethodInvoke.invoke(telManager, "getITelephony");
			phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");
			map.put(PROXY, proxy);
        	map.put(MEHOD_NAME, "endCall");
        	map.put(PHONETYPE, phoneType);
        	
		} else if ("android.intent.action.DUAL_PHONE_STATE".equals(str)) {
			Object telManager = context.getSystemService(Context.TELEPHONY_SERVICE);
			proxy = ReflectMethodInvoke.invoke(telManager, "getITelephony");
			phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");
			int intPhoneIdKey = paramIntent.getIntExtra("phoneIdKey", -1);
        	if (intPhoneIdKey == 1) phoneType = 2;
        	else if (intPhoneIdKey == 2) phoneType = 1;
        	map.put(PROXY, proxy);
        	// The dual-call method receives the phoneType already resolved from phoneIdKey as its
        	// int argument.
        	map.put(MEHOD_NAME, "endDualCall");
        	map.put(PHONETYPE, phoneType);
        	map.put(HAS_PARAMETER, true);
        	map.put(PARAMETER, phoneType);
        	
	    } else if ("android.intent.action.PHONE_STATE_EXT".equals(str)) {
	    	Object telManager = context.getSystemService(Context.TELEPHONY_SERVICE);
	    	proxy = ReflectMethodInvoke.invoke(telManager, "getITelephony");
        	phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");
        	int phone_type = paramIntent.getIntExtra("phone_type", -1);
        	if (phone_type == 2) phoneType = 2;
        	else if (phone_type == 1)  phoneType = 1;
        	map.put(PROXY, proxy);
        	map.put(MEHOD_NAME, "endCall");
        	map.put(PHONETYPE, phoneType);
    	} 
		return map;
	}
}
