/*
 * Wraps the app's default SharedPreferences in typed getters and setters for traffic settings:
 * monitor and float-window switches, dialog positions, per-operator numbers and contents, a reply
 * flag and two free strings. Each getter reads its key with a fixed default. Each setter writes
 * through one shared editor and commits at once, so a read made right after a set already sees the
 * new value. getoperator also reads the SIM: it derives an operator name from the IMSI, but
 * returns that name only as the default for a stored operatorstr, which setoperator overrides.
 */
package com.calbelia.safeguard.trafficstates;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calbelia.CalbeLia.R;

//自定义sharedpreference类

public class MS_TR_MySharedpreference {
	SharedPreferences shared;
	/**
	 * Obtained once in the constructor and reused by every setter; each setter commits right after
	 * its put, so no edit stays pending between calls.
	 */
	SharedPreferences.Editor sharedEditor;
	Context context;
	volatile Boolean listuid;
	/**
	 * These fields only hold the last value a method read or wrote; callers use the returned
	 * value, not the fields.
	 */
	volatile String str1;
	volatile String str2;
	volatile String imsiNum;
	volatile String operatorstr;
	volatile String mccNum;
	volatile String mncNum;
	volatile boolean bl;
	volatile TelephonyManager telmanager;

	public MS_TR_MySharedpreference(Context context) {
		shared = PreferenceManager.getDefaultSharedPreferences(context);
		sharedEditor = shared.edit();
		this.context = context;
	}
	
	public String getstr1() {
		str1 = shared.getString("str1", "");
		return str1;
	}

	public void setstr1(String str) {
		sharedEditor.putString("str1", str);
		sharedEditor.commit();
	}

	public String getstr2() {
		str2 = shared.getString("str2", "");
		return str2;
	}

	public void setstr2(String str) {
		sharedEditor.putString("str2", str);
		sharedEditor.commit();
	}

	public void setYYLL(String ll) {
		sharedEditor.putString("revise_etp", ll);
		sharedEditor.commit();
	}

	/**
	 * When nothing is stored under revise_etp, the default is the string "0", not an empty string.
	 */
	public String getYYLL() {
		return shared.getString("revise_etp", "0");
	}

	// 设置移动监测开关
	public void setmobilemoniter(boolean mobmoniter) {
		sharedEditor.putBoolean("mobile_monitor_cbp", mobmoniter);
		sharedEditor.commit();
	}

	// 获取移动监测开关
	public boolean getmobilemoniter() {
		// Defaults to true, so mobile monitoring counts as on until it is switched off; the wifi,
		// float-window and flow-warn switches share this default.
		return shared.getBoolean("mobile_monitor_cbp", true);
	}

	// 设置WIFI监测开关
	public void setwifimoniter(boolean wifimoniter) {
		sharedEditor.putBoolean("wifi_monitor_cbp", wifimoniter);
		sharedEditor.commit();
	}

	// 获取wifi监测开关
	public boolean getwifimoniter() {
		return shared.getBoolean("wifi_monitor_cbp", true);
	}

	// 设置悬浮窗开关
	public void setfloatwin(boolean floatwin) {
		sharedEditor.putBoolean("float_win_cbp", floatwin);
		sharedEditor.commit();
	}

	// 获取悬浮窗开关
	public boolean getfloatwin() {
		return shared.getBoolean("float_win_cbp", true);
	}

	// 设置流量预警开关
	public void setFlowWarn(boolean floatworn) {
		sharedEditor.putBoolean("flow_worn_cbp", floatworn);
		sharedEditor.commit();
	}

	// 获取流量预警开关
	public boolean getFlowWarn() {
		return shared.getBoolean("flow_worn_cbp", true);
	}

	// 设置移动监测计算方式对话框的位置
	public void setposition(int position) {
		sharedEditor.putInt("position", position);
		sharedEditor.commit();
	}

	// 获得移动监测计算方式对话框的位置
	public int getposition() {
		return shared.getInt("position", 0);
	}

	// 设置WIFI监测设置对话框的位置
	public void setposition2(int position) {
		sharedEditor.putInt("position2", position);
		sharedEditor.commit();
	}

	// 获得WIFI监测设置对话框的位置
	public int getposition2() {
		return shared.getInt("position2", 0);
	}

	// 获取用户运营商
	public String getoperator() {
		// The code reads the subscriber id (IMSI) and treats its first three
		// characters as the MCC and the next two as the MNC.
		telmanager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		imsiNum = telmanager.getSubscriberId();
		// With no readable subscriber id the method returns null before reading operatorstr, so a
		// saved operator is not returned in that case.
		if ((imsiNum == null) || (imsiNum.length() == 0))
			return null;
		mccNum = imsiNum.substring(0, 3);
		mncNum = imsiNum.substring(3, 5);
		String strrr = context.getResources().getString(R.string.ms_china_yidong);
		// Example: an IMSI starting 46001 gives MNC "01" and the ms_china_liantong string; any MNC
		// not listed keeps the ms_china_yidong string assigned above.
		if (mncNum.equals("00") || mncNum.equals("02") || mncNum.equals("07"))
			strrr = context.getResources().getString(R.string.ms_china_yidong);
		else if (mncNum.equals("01"))
			strrr = context.getResources().getString(R.string.ms_china_liantong);
		else if (mncNum.equals("03"))
			strrr = context.getResources().getString(R.string.ms_china_dianxin);
		// Once setoperator has stored a value, that value is returned whatever the SIM says.
		operatorstr = shared.getString("operatorstr", strrr);
		return operatorstr;
	}

	/**
	 * 设置运营商信息
	 */
	public void setoperator(String oper) {
		sharedEditor.putString("operatorstr", oper);
		sharedEditor.commit();
	}
	
	/**
	 * 获得移动号码
	 */
	public String getYDNum(){
		// Each number and content getter returns its fixed default until the matching setter
		// stores a value.
		return shared.getString("YDNum", "10086");
	}
	
	/**
	 * 设置移动号码
	 */
	public void setYDNum(String num){
		sharedEditor.putString("YDNum", num);
		sharedEditor.commit();
	}
	
	/**
	 * 获得联通号码
	 */
	public String getLTNum(){
		return shared.getString("LTNum", "10010");
	}
	
	/**
	 * 设置联通号码
	 */
	public void setLTNum(String num){
		sharedEditor.putString("LTNum", num);
		sharedEditor.commit();
	}
	
	/**
	 * 获得电信号码
	 */
	public String getDXNum(){
		return shared.getString("DXNum", "10001");
	}
	
	/**
	 * 设置电信号码
	 */
	public void setDXNum(String num){
		sharedEditor.putString("DXNum", num);
		sharedEditor.commit();
	}

	/**
	 * 获得移动express
	 */
	public String getYDcontent(){
		return shared.getString("YDcontent", "CXGLL");
	}
	
	/**
	 * 设置移动express
	 */
	public void setYDcontent(String num){
		sharedEditor.putString("YDcontent", num);
		sharedEditor.commit();
	}
	
	/**
	 * 获得联通Express
	 */
	public String getLTcontent(){
		return shared.getString("LTcontent", "CXLL");
	}
	
	/**
	 * 设置联通Express
	 */
	public void setLTcontent(String num){
		sharedEditor.putString("LTcontent", num);
		sharedEditor.commit();
	}
	
	/**
	 * 获得电信Express
	 */
	public String getDXcontent(){
		return shared.getString("DXcontent", "108");
	}
	
	/**
	 * 设置电信Express
	 */
	public void setDXcontent(String num){
		sharedEditor.putString("DXcontent", num);
		sharedEditor.commit();
	}
	
	/**
	 * 获得此时的短信状态
	 */
	public boolean getBsms(){
		bl = shared.getBoolean("bsms", false);
		Log.v("bsms", "读取此时bsms值:" + bl);
		return bl;
	}
	
	/**
	 * 设置短信回复状态
	 */
	public void setBsms(boolean num){
		Log.v("bsms", "设置此时bsms值:" + num);
		sharedEditor.putBoolean("bsms", num);
		// The field is set to the value just logged and written.
		bl = num;
		sharedEditor.commit();
	}
}
