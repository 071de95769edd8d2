/*
 * Blocks calls from numbers the filter reports as blocked and shows a caller-area popup, reacting
 * to phone-state broadcasts. On ringing, onReceive resolves the number and asks fitDualMode which
 * telephony object, hang-up method and optional int argument fit the broadcast action and device.
 * If the number is blocked, endCall invokes that method by reflection, the call-log entry is
 * deleted and the block is recorded. The number is kept in AntiharassmentPreferences between
 * broadcasts, so the idle broadcast can remove the popup and offer a post-call screen for an
 * unknown caller. init must run first on every broadcast because the later steps read the fields
 * it sets.
 */
package com.calbelia.safeguard.antiharassment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.common.MALog;
import com.calbelia.safeguard.common.MSNotification;
import com.calbelia.safeguard.common.ReflectMethodInvoke;

import java.util.HashMap;

public class InCallReceiver extends BroadcastReceiver{
	private static final String TAG = InCallReceiver.class.getSimpleName();
	/**
	 * Keys of the map that fitDualMode builds and that onReceive and endCall read back; both sides
	 * must use these same constants.
	 */
	private static final String PHONETYPE = "phoneType";//电话类型
	private static final String PROXY = "proxy"; //要执行挂断方法的类本身
	private static final String MEHOD_NAME = "methodName"; //要执行方法的名称
	private static final String HAS_PARAMETER = "hasParameter"; //是否带有传参
	private static final String PARAMETER = "parameter"; //传的参数
	/**
	 * init overwrites strNumber, state and action on each delivery; anything that must survive
	 * until a later broadcast goes through AntiharassmentPreferences instead.
	 */
	private String strNumber; //电话
	private int phoneType; //电话类型
	private String state; //电话当前状态
	private String action; //电话请求类型
	/**
	 * fitDualMode calls getSystemService on this field rather than on a parameter, so onReceive
	 * must assign it before calling fitDualMode.
	 */
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		init(context,intent);
		if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) { //电话响铃时
			//截取电话
			HashMap<String, Object> phoneInfo = fitDualMode(intent);
			// Saved before any filtering, even for calls that are let through, so the call-log
			// deletion and the idle branch can read the ringing number and time.
			AntiharassmentPreferences.SetGSMCurrentPhoneTmp(strNumber);
			AntiharassmentPreferences.SetGsmCurrentPhoneDate(System.currentTimeMillis());
			// 获取电话类型
			phoneType = (Integer) phoneInfo.get(PHONETYPE);
			// The sum test exempts one card from filtering. For example, phoneType 1 with a stored
			// setting of 2 gives 3, so only the popup is shown and the call is neither blocked nor
			// remembered for the idle branch; phoneType 2 with setting 1 also gives 3.
			if (
					(phoneType + AntiharassmentPreferences.getDoublePhoneFilterIncall() == 3) //双卡过滤优先
					) {
				//显示电话归属地
				showFloatWin(context);
				return;
			}
			//显示悬浮窗
			showFloatWin(context);
			// Stored only for calls that reach filtering, so the idle branch can offer its
			// post-call screen only for those.
			AntiharassmentPreferences.SetGSMCurrentPhone(strNumber);
			// Blocking needs both the in-call filter switched on and the number on the block list.
			if (MASMSFilter.getInstance().isInCallRunning() && MASMSFilter.getInstance().isBlockNumber(strNumber)) { //拦截电话
				// Hang up first. endCall catches reflection failures, so the logging and recording
				// below still run even if the hang-up did not succeed.
				endCall(phoneInfo,context);
				//获取来电号码
				String strNumberTmp = AntiharassmentPreferences.GetGSMCurrentPhoneTmp();
				// The temporary number equals the placeholder label when the broadcast carried no
				// number; empty or placeholder values are skipped because there is no real number
				// to remove from the call log.
				if (strNumberTmp.length() == 0 || strNumberTmp.equals(MASafeGuard.getInstance().getResources().getString(R.string.antiharassment_unkownnum))) { //如果电话号码为空.
					
				}else{ //去除通话记录
					// Reads back the number and time stored at the start of the ringing branch, so
					// both must be saved before this point.
					MASMSFilter.getInstance().delCallLog(strNumberTmp,3,AntiharassmentPreferences.GetGsmCurrentPhoneDate());					
				}
				// The array is read as name/number pairs: an even index holds a name and the next
				// index its number, hence the step of two and the comparison with blackname[i +
				// 1]. For example, {"", "123"} matched against "123" yields an empty name, which
				// is replaced by the unknown-number label.
				String[] blackname = MASMSFilter.getInstance().msfeGetNumbers(1);
				String strName = "";
				if (blackname != null) {
					for (int i = 0; i < blackname.length; i++,i++) {
						if (strNumber.equalsIgnoreCase(blackname[i + 1])) {
							strName = blackname[i];
							if (strName.length() <= 0) {
								strName = context.getResources().getString(R.string.antiharassment_unkownnum);
							}
							break;
						}
					}
				}
				//将拦截的信息添加入拦截数据库中
				AntiharassmentDbHelper.getInstance().insertSpamIncall(strNumber, strName, phoneType);	
				//如果设置了拦截后显示通知的话
				if(AntiharassmentPreferences.getIsShowMSNotification()){
					MSNotification msNotification = MSNotification.getInstance();
					msNotification.showMSNotification(AntiharassmentPreferences.getIsShowMSNotification(),2);
				}
			}
		}else if (intent.getStringExtra("state").equalsIgnoreCase("OFFHOOK")) { //接听电话时
		}else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) //电话挂断时
		{
			// Idle ends the call cycle: the popup is removed and both stored numbers are cleared
			// so the next call starts fresh. The filtered number is read out before it is cleared.
			MATelAreaFloatWin.getInstance(context).removeFloatWin();
			AntiharassmentPreferences.SetGSMCurrentPhoneTmp("");
			strNumber = AntiharassmentPreferences.GetGSMCurrentPhone();
			AntiharassmentPreferences.SetGSMCurrentPhone("");
			// The post-call screen appears only when that setting is on, a number was stored at
			// ringing, and that number is in none of the black list, white list or contacts. A
			// call skipped by the dual-card check never stored a number, so the value cleared at
			// the previous idle remains.
			if (AntiharassmentPreferences.getIsShowCallEnd() && strNumber.length()>0
					&& !MASMSFilter.getInstance().isNumberInBlack(strNumber)
					&& !MASMSFilter.getInstance().isNumberInWhite(strNumber) &&
					!MASMSFilter.getInstance().isNumberInContact(strNumber)) {
				// The received Intent is reused and retargeted. FLAG_ACTIVITY_NEW_TASK is ensured
				// because starting an activity from a receiver's context, which is not an
				// Activity, requires it.
				intent.setClass(context, InCallEndActivity.class);
				intent.putExtra("current-ringing-call", strNumber);
				if ((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0) { //如果flag不存在就添加一个
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		}
	}
	/**
	 * 初始化信息
	 * @param context 进程信息
	 * @param intent 截取intent
	 * */
	private void init(Context context,Intent intent){
		action = intent.getAction();
		state = intent.getStringExtra(TelephonyManager.EXTRA_STATE); 
		// A missing incoming number becomes the unknown-number label, so later code compares
		// against that label rather than null.
		strNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);//获取电话号码
		//如果电话号码为空.则输入没名字的
		if (strNumber == null) {
			strNumber = context.getResources().getString(R.string.antiharassment_unkownnum);
		}
	}
	/**
	 * 根据不同action返回不同的telephonyManager对象
	 * @param context 引用的上下文
	 * @param action 电话请求类型
	 * @return phoneObject 返回一个phone的对象
	 */
	private Object getTelManager(Context context,String action){
		// Maps the action to a service name. The plain action prefers "phone1", then "phone2",
		// then "phone". The two secondary actions use "phone2", and the dual and extended actions
		// use "phone". Any other action returns null.
		Object phoneObject = null;
		if ("android.intent.action.PHONE_STATE".equals(action)) {
			//处理，获取正在活动的手机信道
			if (context.getSystemService("phone1") != null) {
				MALog.v(TAG, "适配action:" +action+"  telephonyManager:"+"phone1");
				phoneObject = context.getSystemService("phone1");
			}else if (context.getSystemService("phone2") != null) {
				MALog.v(TAG, "适配action:" +action+"  telephonyManager:"+"phone2");
				phoneObject = context.getSystemService("phone2");					
			}else {
				MALog.v(TAG,"适配action:"+action +"  telephonyManager:"+"phone");
				phoneObject = context.getSystemService("phone");
			}
		}else if ("android.intent.action.PHONE_STATE2".equals(action)) {
			MALog.v(TAG,"适配action:"+action +"  telephonyManager:"+"phone2");
			phoneObject = context.getSystemService("phone2");
		}else if ("android.intent.action.PHONE_STATE_2".equals(action)) {
			MALog.v(TAG,"适配action:"+action +"  telephonyManager:"+"phone2");
			phoneObject = context.getSystemService("phone2");
		}else if ("android.intent.action.DUAL_PHONE_STATE".equals(action)) {
			MALog.v(TAG,"适配action:"+action +"  telephonyManager:"+"phone");
			phoneObject = context.getSystemService("phone");
		}else if ("android.intent.action.PHONE_STATE_EXT".equals(action)) {
			MALog.v(TAG, "适配action:" +action+"  telephonyManager:"+"phone");
			phoneObject = context.getSystemService("phone");
		}
		return phoneObject;
	}
	/**
	 * 获取电话类型
	 * @param intent 截取intent
	 * @param context 引用的上下文
	 * @return phoneType 返回电话类型
	 * */
	private int getPhoneType(Intent intent,Context context){
		// Starts from the default service's type, and each extra that is present overrides it,
		// with later checks winning. The index-style extras map 0 to 2 and 1 to 1, phoneIdKey maps
		// 1 to 2 and 2 to 1, and phone_type passes 1 or 2 through. For example, simId 0 with
		// subscription 1 ends as 1.
		int phoneType = (Integer)ReflectMethodInvoke.invoke(context.getSystemService("phone"), "getPhoneType");
		MALog.d(TAG, "phoneType:"+phoneType);	
		int simId = intent.getIntExtra("simId", -1);
		if(simId == 0){
			phoneType=2;
		}else if(simId==1){
			phoneType=1;	
		}				
		int phoneIndex = intent.getIntExtra("phoneIndex", -1);
		if(phoneIndex == 0){
			phoneType=2;
		}else if(phoneIndex==1){
			phoneType=1;	
		}
		int phoneIdKey = intent.getIntExtra("phoneIdKey", -1);
		if(phoneIdKey == 1){
			phoneType=2;
		}else if(phoneIdKey==2){
			phoneType=1;	
		}
		int phone_type = intent.getIntExtra("phone_type", -1);
		if(phone_type == 2){
			phoneType=2;
		}else if(phone_type==1){
			phoneType=1;	
		}
		int subscription = intent.getIntExtra("subscription", -1);
		if(subscription == 0){
			phoneType=2;
		}else if(subscription==1){
			phoneType=1;	
		}	
		MALog.d(TAG, "phoneType:"+phoneType);	
		return phoneType;
	}
	/**
	 * 显示悬浮窗
	 * @param context 引用的上下文
	 * */
	private void showFloatWin(Context context){
		// The area text is looked up before the mode is chosen. A mode other than 0, 1 or 2
		// matches no case and shows nothing.
		MATelephoneAreaDBHelper lc = MATelephoneAreaDBHelper.getDBHelper(MASafeGuard.getInstance());
		String phoneZero = lc.getMobilephoneArea(strNumber);
		// 手机归属地所使用的显示模式：0、不显示；1、自动隐藏；2、手动关闭；
		int isDisplayFloatWin = AntiharassmentPreferences.getShowAreaMode();
		//归属地悬浮窗的显示模式：0、不显示 1、自动隐藏；2、手动关闭；
		switch (isDisplayFloatWin) {
		case 0: //不显示归属地
			break;
		case 1: //归属地自动关闭
			//添加自动隐藏的归属地悬浮窗
			MATelAreaFloatWin.getInstance(context).addFloatWinAutoDismiss(phoneZero);
			break;
		case 2: //归属地手动关闭
			//添加手动关闭的归属地悬浮窗
			MATelAreaFloatWin.getInstance(context).addFloatWin(phoneZero);
			break;
		}
	}
	
	/**
	 * 根据挂断方法所在对象
	 * @param phoneInfo 电话信息
	 * @param context 引用的上下文
	 * */
	private void endCall(HashMap<String, Object> phoneInfo, Context context){
		// 取出要执行挂断方法的类本身
		Object proxy = phoneInfo.get(PROXY);
		// fitDualMode puts this flag before branching, so it is present here. When it is true, the
		// stored parameter is passed as a single int argument.
		if ( (Boolean)phoneInfo.get(HAS_PARAMETER) == false) {//没有带参数
			try {
				// 截取后只要执行ReflectMethodInvoke.invoke方法便可挂断电话
				ReflectMethodInvoke.invoke(proxy, (String)phoneInfo.get(MEHOD_NAME));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else { //有参数情况下
			try {
				// 截取后只要执行ReflectMethodInvoke.invoke方法便可挂断电话
				ReflectMethodInvoke.invoke(proxy, (String)phoneInfo.get(MEHOD_NAME),
						new Class[]{int.class},new Object[]{phoneInfo.get(PARAMETER)});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 适配双卡手机型号,并返回一个截取的电话特征集合
	 * @param intent 截取的intent
	 * @return phoneInfo 截取的电话信息集合
	 * <p>
		{@link #PROXY} 				//截取的电话类
		{@link #MEHOD_NAME}    			//要执行方法的名称
		{@link #PHONETYPE}			//电话类型
		{@link #HAS_PARAMETER}		//电话方法有无参数
		{@link #PARAMETER}			//电话方法的参数
	 * </p>
	 * */
	private HashMap<String, Object> fitDualMode(Intent intent){
		String action = intent.getAction();
		HashMap<String, Object> phoneInfo = new HashMap<String, Object>();
		// Put first so endCall can read the flag for every action, including one that matches no
		// branch below; such an action returns a map holding only this key.
		phoneInfo.put(HAS_PARAMETER, false);
		if ("android.intent.action.PHONE_STATE".equals(action)) {
			//获取phone2句柄
			Object objectPhone2 = context.getSystemService("phone2");
			//获取phone1句柄
			Object objectPhone1 = context.getSystemService("phone1");
			// Tries the second-card service, then the first-card one, and takes the first whose
			// getCallState returns 1, the TelephonyManager ringing state. Its getITelephony object
			// is then used with the no-argument endCall.
			if (objectPhone2 != null) { // 处理，获取正在活动的手机信道
				Object telephonyManager = objectPhone2;
				int callState = (Integer) ReflectMethodInvoke.invoke(telephonyManager,"getCallState");
				if (callState == 1) {//电话在响铃的状态
					int phoneType = (Integer) ReflectMethodInvoke.invoke(telephonyManager,"getPhoneType");						
					//电话所对应的类
					Object proxy = ReflectMethodInvoke.invoke(telephonyManager, "getITelephony");
					phoneInfo.put(PROXY, proxy); //设置电话挂断使用类
					phoneInfo.put(MEHOD_NAME, "endCall");//挂断电话的方法
					phoneInfo.put(PHONETYPE, phoneType);//设置电话类型
					return phoneInfo;
				}
			}
			if (objectPhone1 != null) { // 处理，获取正在活动的手机信道
				Object telephonyManager = objectPhone1;
				int callState = (Integer) ReflectMethodInvoke.invoke(telephonyManager,"getCallState");
				if (callState == 1) {//电话在响铃的状态
					int phoneType = (Integer) ReflectMethodInvoke.invoke(telephonyManager,"getPhoneType");						
					//电话所对应的类
					Object proxy = ReflectMethodInvoke.invoke(telephonyManager, "getITelephony");
					phoneInfo.put(PROXY, proxy); //设置电话挂断使用类
					phoneInfo.put(MEHOD_NAME, "endCall");//挂断电话的方法
					phoneInfo.put(PHONETYPE, phoneType);//设置电话类型
					return phoneInfo;
				}
			}
			// No per-card service is ringing or present, so the default service is used and intent
			// extras refine the type: 0 maps to 2 and 1 to 1, and a later extra overrides an
			// earlier one.
			Object telephonyManager = context.getSystemService("phone");	
			//电话所对应的类
			Object proxy = ReflectMethodInvoke.invoke(telephonyManager, "getITelephony");
			int phoneType = (Integer) ReflectMethodInvoke.invoke(telephonyManager,"getPhoneType");
			Integer simId = intent.getIntExtra("simId", -1);
			if(simId == 0){
				phoneType=2;
			}else if(simId==1){
				phoneType=1;	
			}				
			Integer phoneIndex = intent.getIntExtra("phoneIndex", -1);
			if(phoneIndex == 0){
				phoneType=2;
			}else if(phoneIndex==1){
				phoneType=1;	
			}
			Integer subscription = intent.getIntExtra("subscription", -1);
			if(subscription == 0){
				phoneType=2;
			}else if(subscription==1){
				phoneType=1;	
			}
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// Device-specific hang-up: on a matching manufacturer and model, the card index from
			// the extra becomes the argument to endCallGemini. If both device checks match, the
			// subscription check runs later and overwrites the parameter.
			if (simId != -1) {
				if (manufacturer.contains("ZTE")&&model.contains("N983")) { // 适配中兴N983
					//挂断电话的方法
					phoneInfo.put(MEHOD_NAME, "endCallGemini");
					phoneInfo.put(PROXY, proxy); //要执行挂断方法的类
					phoneInfo.put(PHONETYPE, phoneType);
					phoneInfo.put(HAS_PARAMETER, true);
					phoneInfo.put(PARAMETER, simId);//传参
				}
			}
			if (subscription != -1) {
				if (manufacturer.contains("HUAWEI")&&model.contains("C8813D")) { // 适配华为C8813D
					//挂断电话的方法
					phoneInfo.put(MEHOD_NAME, "endCallGemini");
					phoneInfo.put(PROXY, proxy); //要执行挂断方法的类
					phoneInfo.put(PHONETYPE, phoneType);
					phoneInfo.put(HAS_PARAMETER, true);
					phoneInfo.put(PARAMETER, subscription);//传参
				}
			}
			// Neither device check applied, so the default proxy's plain endCall is used.
			if (!(Boolean) phoneInfo.get(HAS_PARAMETER)) {
				//挂断电话需要的参数方法返回给监听广播后挂断
				phoneInfo.put(PROXY, proxy); //要执行挂断方法的类
				phoneInfo.put(MEHOD_NAME, "endCall");//挂断电话的方法
				phoneInfo.put(PHONETYPE, phoneType);
			}
		}else if ("android.intent.action.PHONE_STATE2".equals(action)) {
			// Both secondary-card actions use the "phone2" service and keep its reported type
			// unchanged.
			Object telephonyManager = context.getSystemService("phone2");
			//电话所对应的类
			Object proxy = ReflectMethodInvoke.invoke(telephonyManager, "getITelephony");
			int phoneType = (Integer) ReflectMethodInvoke.invoke(telephonyManager,"getPhoneType");
			//挂断电话需要的参数方法返回给监听广播后挂断
			phoneInfo.put(PROXY, proxy); //要执行挂断方法的类
			phoneInfo.put(MEHOD_NAME, "endCall");//挂断电话的方法
			phoneInfo.put(PHONETYPE, phoneType);
		}else if ("android.intent.action.PHONE_STATE_2".equals(action)) {
			Object telephonyManager = context.getSystemService("phone2");
			//电话所对应的类
			Object proxy = ReflectMethodInvoke.invoke(telephonyManager, "getITelephony");
			int phoneType = (Integer) ReflectMethodInvoke.invoke(telephonyManager,"getPhoneType");
			//挂断电话需要的参数方法返回给监听广播后挂断
			phoneInfo.put(PROXY, proxy); //要执行挂断方法的类
			phoneInfo.put(MEHOD_NAME, "endCall");//挂断电话的方法
			phoneInfo.put(PHONETYPE, phoneType);
		}else if ("android.intent.action.DUAL_PHONE_STATE".equals(action)) {
			Object telephonyManager = context.getSystemService("phone");
			//电话所对应的类
			Object proxy = ReflectMethodInvoke.invoke(telephonyManager, "getITelephony");
			int phoneType = (Integer) ReflectMethodInvoke.invoke(telephonyManager,"getPhoneType");
			// phoneIdKey 1 gives type 2 and 2 gives type 1. The resulting value is both the
			// recorded type and the argument passed to endDualCall.
			Integer phoneIdKey = intent.getIntExtra("phoneIdKey", -1);
			if(phoneIdKey == 1){
				phoneType=2;
			}else if(phoneIdKey==2){
				phoneType=1;	
			}
			//挂断电话方法为endDualCall(参数：phoneType)
			phoneInfo.put(MEHOD_NAME, "endDualCall");
			phoneInfo.put(PROXY, proxy); //要执行挂断方法的类
			phoneInfo.put(PHONETYPE, phoneType);
			phoneInfo.put(HAS_PARAMETER, true); //该方法需要传参数
			phoneInfo.put(PARAMETER, phoneType);//传参
		}else if ("android.intent.action.PHONE_STATE_EXT".equals(action)) {
			Object telephonyManager = context.getSystemService("phone");
			//电话所对应的类
			Object proxy = ReflectMethodInvoke.invoke(telephonyManager, "getITelephony");
			int phoneType = (Integer) ReflectMethodInvoke.invoke(telephonyManager,"getPhoneType");
			// A phone_type of 1 or 2 replaces the service's type; any other value keeps it.
			Integer phone_type = intent.getIntExtra("phone_type", -1);
			if(phone_type == 2){
				phoneType=2;
			}else if(phone_type==1){
				phoneType=1;	
			}
			phoneInfo.put(PROXY, proxy); //要执行挂断方法的类
			phoneInfo.put(MEHOD_NAME, "endCall");//挂断电话的方法
			phoneInfo.put(PHONETYPE, phoneType);
		}
		return phoneInfo;
	}
}
