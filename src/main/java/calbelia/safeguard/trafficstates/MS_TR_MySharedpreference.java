/*
 * Wraps the app's default SharedPreferences with typed getters and setters for traffic-monitor
 * settings: two free strings, a revise value, network and window switches, two list positions,
 * per-operator numbers and message contents, and two boolean flags. Every setter writes through
 * one shared Editor and commits at once, and every getter reads straight from the preferences with
 * a fixed default. getoperator derives an operator label from the SIM's IMSI, and a label saved by
 * setoperator then takes its place. The float_win_cbp key is the one MS_TR_SystemReciver reads to
 * decide whether to start the float window service.
 */
package calbelia.safeguard.trafficstates;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.calbelia.CalbeLia.R;

public class MS_TR_MySharedpreference {
	/**
	 * These hold the last value read by getstr1 and getstr2; the getters always re-read the
	 * preferences, so the fields are never used as the source.
	 */
	volatile String str1;
	volatile String str2;

	SharedPreferences shared;
	SharedPreferences.Editor sharedEditor;
	Context context;
	
	/**
	 * Shared by getBsms/setBsms and getBsms1/setBsms1, so it holds whichever of the two flags was
	 * read or written last.
	 */
	volatile  boolean bl;
	
	volatile String operatorstr;
	
	 volatile String mccNum;
	 volatile String mncNum;
	 
	 volatile TelephonyManager telmanager;
	 volatile String imsiNum;
	 volatile Boolean listuid;
	public MS_TR_MySharedpreference(Context context) {
		shared = PreferenceManager.getDefaultSharedPreferences(context);
		// One Editor serves all setters; commit writes synchronously and also writes any puts left
		// pending by another setter.
		sharedEditor = shared.edit();
		this.context = context;
	}

	public String getstr1() {
		str1 = shared.getString("str1", "");
		return str1;
	}

	public void setstr1(String str1) {
		sharedEditor.putString("str1", str1);
		sharedEditor.commit();
	}

	public String getstr2() {
		str2 = shared.getString("str2", "");
		return str2;
	}

	public void setstr2(String str2) {
		sharedEditor.putString("str2", str2);
		sharedEditor.commit();
	}
	
	public void setYYLL(String str) {
		sharedEditor.putString("revise_etp", str);
		sharedEditor.commit();
	}
	
	public String getYYLL(){
		// An unset key reads as "0".
		return shared.getString("revise_etp", "0");
	}
	
	//控制监控2G/3G网络
	public void setmobilemoniter(boolean boo){
		sharedEditor.putBoolean("mobile_monitor_cbp", boo);
		sharedEditor.commit();
	}
	
	public boolean getmobilemoniter() {
		// Both network monitors default to on when the key is unset, while the float window
		// defaults to off, matching the default MS_TR_SystemReciver uses.
		return shared.getBoolean("mobile_monitor_cbp", true);
	}
	
	//控制监控Wi-Fi网络
	public void setwifimoniter(boolean boo){
		sharedEditor.putBoolean("wifi_monitor_cbp", boo);
		sharedEditor.commit();
	}
	
	public boolean getwifimoniter() {
		return shared.getBoolean("wifi_monitor_cbp", true);
	}
	
	//控制悬浮窗开关
	public void setfloatwin(boolean boo){
		sharedEditor.putBoolean("float_win_cbp", boo);
		sharedEditor.commit();
	}
	
	public boolean getfloatwin() {
		return shared.getBoolean("float_win_cbp", false);
	}
	
	//控制流量预警开关
	public void setFlowWarn(boolean boo){
		sharedEditor.putBoolean("flow_worn_cbp", boo);
		sharedEditor.commit();
	}
	
	public boolean getFlowWarn() {
		return shared.getBoolean("flow_worn_cbp", true);
	}
	
	public void setposition(int boo){
		sharedEditor.putInt("position", boo);
		sharedEditor.commit();
	}
	
	public int getposition() {
		return shared.getInt("position", 0);
	}
	
	public void setposition2(int boo){
		sharedEditor.putInt("position2", boo);
		sharedEditor.commit();
	}
	
	public int getposition2() {
		return shared.getInt("position2", 0);
	}
	
	//计算运营商
	public  String getoperator(){
		telmanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Android 10+ keeps the IMSI from ordinary apps (SecurityException); then it is unknown.
        try {
        	imsiNum = telmanager.getSubscriberId();
        } catch (SecurityException e) {
        	imsiNum = null;
        }
        // A null or empty IMSI returns null without consulting any label saved by setoperator.
        if(imsiNum!=null&&imsiNum.length()!=0){
        	// The first three characters are taken as the country code and the next two as the
        	// network code; an IMSI shorter than five characters makes substring throw.
        	mccNum = imsiNum.substring(0, 3);
        	mncNum = imsiNum.substring(3, 5);
		        	
			// This default covers every code not matched below, so "05" also yields the
			// ms_china_yidong string.
			String strrr = context.getResources().getString(R.string.ms_china_yidong); 
			if (mncNum.equals("00") || mncNum.equals("02") || mncNum.equals("07") )
			{
				strrr = context.getResources().getString(R.string.ms_china_yidong);
			}
			else if (mncNum.equals("01"))
			{
				strrr = context.getResources().getString(R.string.ms_china_liantong);
			}
			else if (mncNum.equals("03"))
			{
				strrr = context.getResources().getString(R.string.ms_china_dianxin);
				
			}
			// A value saved by setoperator wins; the detected label only serves as the default
			// when none is stored.
			operatorstr = shared.getString("operatorstr", strrr);
			return operatorstr;
        }else{
        	return null;
        }
    	
	}
	
	public void setoperator(String operatorstr)
	{
		sharedEditor.putString("operatorstr", operatorstr);
		sharedEditor.commit();
	}
	
	public String getYDNum() {
		return shared.getString("YDNum", "10086");
	}

	public void setYDNum(String YDNum) {
		sharedEditor.putString("YDNum", YDNum);
		sharedEditor.commit();
	}
	
	public String getLTNum() {
		return shared.getString("LTNum", "10010");
	}

	public void setLTNum(String LTNum) {
		sharedEditor.putString("LTNum", LTNum);
		sharedEditor.commit();
	}
	
	public String getDXNum() {
		return shared.getString("DXNum", "10001");
	}

	public void setDXNum(String DXNum) {
		sharedEditor.putString("DXNum", DXNum);
		sharedEditor.commit();
	}
	
	public String getYDcontent() {
		return shared.getString("YDcontent", "CXGLL");
	}

	public void setYDcontent(String YDcontent) {
		sharedEditor.putString("YDcontent", YDcontent);
		sharedEditor.commit();
	}
	
	public String getLTcontent() {
		return shared.getString("LTcontent", "CXLL");
	}

	public void setLTcontent(String LTcontent) {
		sharedEditor.putString("LTcontent", LTcontent);
		sharedEditor.commit();
	}
	
	public String getDXcontent() {
		return shared.getString("DXcontent", "108");
	}

	public void setDXcontent(String DXcontent) {
		sharedEditor.putString("DXcontent", DXcontent);
		sharedEditor.commit();
	}
	
	public boolean getBsms() {
		bl = shared.getBoolean("bsms", false);
		return bl;
	}

	public void setBsms(boolean Bsms) {
		sharedEditor.putBoolean("bsms", Bsms);
		// The field is updated before commit, so it reflects the new value even if the write then
		// fails.
		bl = Bsms;
		sharedEditor.commit();
	}
	
	public boolean getBsms1() {
		bl = shared.getBoolean("bsms1", false);
		return bl;
	}

	public void setBsms1(boolean Bsms1) {
		sharedEditor.putBoolean("bsms1", Bsms1);
		bl = Bsms1;
		sharedEditor.commit();
	}
	
}
