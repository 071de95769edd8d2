/*
 * Wraps the app's default SharedPreferences with typed getters and setters for the traffic module:
 * a used-traffic correction in bytes, the carrier label, each carrier's query SMS number and text,
 * and a flag marking a query SMS that awaits a reply. Every setter writes through the one Editor
 * made in the constructor and commits at once, so the value is written before the call returns.
 * The volatile fields only cache the last value this instance read or wrote; other instances read
 * the preferences anew.
 */
package com.calbelia.MATrafficstates;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MySharedpreference {
	SharedPreferences shared;
	SharedPreferences.Editor sharedEditor;
	Context context;


	volatile String str1, str2,mccNum, mncNum,imsiNum,operatorstr;
	volatile boolean bsmsFlag;

	volatile TelephonyManager telmanager;

	public MySharedpreference(Context me) {
		shared = PreferenceManager.getDefaultSharedPreferences(me);
		sharedEditor=shared.edit();
		context=me;
	}
	public String getstr1() {
		str1 = shared.getString("str1", "");
		return str1;
	}

	public void setstr1(String staticstr1) {
		sharedEditor.putString("str1", staticstr1);
		sharedEditor.commit();
	}

	public String getstr2() {
		str2 = shared.getString("str2", "");
		return str2;
	}

	public void setstr2(String staticstr2) {
		sharedEditor.putString("str2", staticstr2);
		sharedEditor.commit();
	}
	public void setYYLL(String str){
		sharedEditor.putString("revise_etp", str);
		sharedEditor.commit();
	}
	public String getYYLL() {
		// Stored as a string of bytes, with "0" when never set, so callers can parse it without a
		// null check.
		return shared.getString("revise_etp", "0");
	}

	public String getoperator() {

		telmanager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
		// An IMSI begins with a 3-digit country code and a 2-digit network code; it is null
		// without a SIM, and then the first label stays the default.
		imsiNum=telmanager.getSubscriberId();  //获取IMSI
		String strrr="中国移动";
		// 没有SIM卡时IMSI为空，使用默认运营商
		if(imsiNum!=null&&imsiNum.length()>=5){
			mccNum=imsiNum.substring(0, 3);  //mcc移动国家代码
			mncNum=imsiNum.substring(3,5);    //mnc移动网络代码
			// Network codes 00, 02 and 07 give the first label, 01 the second and 03 the third;
			// any other code keeps the first.
			if(mncNum.equals("00")||mncNum.equals("02")||mncNum.equals("07")){
				strrr="中国移动";
			}
			else if(mncNum.equals("01")){
				strrr="中国联通";
			}
			else if(mncNum.equals("03")){
				strrr="中国电信";
			}
		}
		// A carrier saved through setoperator always wins; the IMSI result is only the fallback.
		operatorstr = shared.getString("operatorstr", strrr);
		return operatorstr;
	}

	public void setoperator(String staticstr) {
		sharedEditor.putString("operatorstr", staticstr);
		sharedEditor.commit();

	}

	//各运营商的查询短信号码
	public String getYDNum() {
		return shared.getString("YDNum", "10086");
	}

	public void setYDNum(String num) {
		sharedEditor.putString("YDNum", num);
		sharedEditor.commit();	
	}
	public String getLTNum() {
		return shared.getString("LTNum", "10010");
	}

	public void setLTNum(String num) {
		sharedEditor.putString("LTNum", num);
		sharedEditor.commit();	
	}
	public String getDXNum() {
		return shared.getString("DXNum", "10001");
	}

	public void setDXNum(String num) {
		sharedEditor.putString("DXNum", num);
		sharedEditor.commit();	
	}


	//各运营商的查询短信内容
	public String getYDcontent(){
		return shared.getString("YDcontent", "CXYL");
	}
	public void setYDcontent(String content) {
		sharedEditor.putString("YDcontent", content);
		sharedEditor.commit();	
	}
	public String getLTcontent(){
		return shared.getString("LTcontent", "CXLL");
	}
	public void setLTcontent(String content) {
		sharedEditor.putString("LTcontent", content);
		sharedEditor.commit();	
	}
	public String getDXcontent(){
		return shared.getString("DXcontent", "108");
	}
	public void setDXcontent(String content) {
		sharedEditor.putString("DXcontent", content);
		sharedEditor.commit();	
	}

	//查询短信是否已发出、正在等待回复
	public boolean getBsms() {
		// Defaults to false, so no query counts as pending until setBsms(true) is called.
		bsmsFlag=shared.getBoolean("bsms", false);
		Log.v("bsms", "读取此时bsms值:"+bsmsFlag);
		return bsmsFlag;
	}	
	public void setBsms(boolean bs) {
		Log.v("bsms", "设置此时bsms值:"+bs);
		sharedEditor.putBoolean("bsms", bs);
		bsmsFlag=bs;
		sharedEditor.commit();	
	}
}
