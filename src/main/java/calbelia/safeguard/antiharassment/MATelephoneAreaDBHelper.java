/*
 * Maps a phone number to a location or category label for display. getMobilephoneArea strips
 * spaces and dashes and returns the unknown-number label for text with '*', '#' or anything other
 * than digits and '+'. It then tries a service-number table read from a binary asset, removes an
 * IP dialing prefix listed in a string array resource, and tries a fixed-line area code before a
 * mobile prefix, both resolved through MANumberPlaceSeek. Each format method picks China or
 * Indonesia rules by comparing a local mcc, set to CHINA_MCC, with INDONESIA_MCC. One shared
 * instance, built from the first context given, serves every lookup.
 */
package calbelia.safeguard.antiharassment;

import android.content.Context;
import android.content.ContextWrapper;

import com.calbelia.CalbeLia.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import calbelia.safeguard.MASafeGuard;

/**
 * 
 * 归属地查询类
 *
 */

public class MATelephoneAreaDBHelper extends ContextWrapper {
	/**
	 * Mobile country codes used to choose the numbering rules.
	 */
	public final static String CHINA_MCC = "460";
	public final static String INDONESIA_MCC = "510";
	/**
	 * Kept for the life of the process; later getDBHelper calls ignore their context.
	 */
	private static MATelephoneAreaDBHelper mDbHelper = null;
	private Context ctx;
	 
	/** 
	* Constructor 
	* Takes and keeps a reference of the passed context in order to access 
	* to the application assets and resources.
	*/
	private MATelephoneAreaDBHelper(Context context) {
		super(context);
		ctx = context;

	}

	/** 
	 * Returns the shared helper instance, creating it on first use.
	 */	
	public static MATelephoneAreaDBHelper getDBHelper(Context context){
		if(mDbHelper == null){
			mDbHelper = new MATelephoneAreaDBHelper(context);
		}
			return mDbHelper;
	}
	
	//look up the location of a phone number
	public String getMobilephoneArea(String aPhoneNo){
		String strArea;
		
		//replace space
		String strPhoneNo = aPhoneNo.replace(" ", "");
		strPhoneNo = strPhoneNo.replace("-", "");
		if(strPhoneNo.contains("*") || strPhoneNo.contains("#")){
			strArea = getResources().getString(R.string.antiharassment_unkownnum);
			return strArea;
		}
		if(strPhoneNo == null || strPhoneNo.length() == 0){
			strArea = getResources().getString(R.string.antiharassment_unkownnum);
			return strArea;
		}

		if(!isPhoneNumber(strPhoneNo)){
			strArea = getResources().getString(R.string.antiharassment_unkownnum);
			return strArea;
		}
		
		// An empty result means no service match; a hit returns at once, so the service table
		// takes precedence over every rule below.
		strArea = isServicePhone(strPhoneNo);
		if(strArea.length() > 0)		return strArea;
		
		//IP dialing prefix filter
		strPhoneNo = filterIPPrePhone(strPhoneNo);
		
		//check for the fixed phone
		if(this.isFixedPhone(strPhoneNo)){
			strArea = this.findFixedPhone(strPhoneNo);
			// An unknown result falls through to the mobile check; a 12-character number starting
			// with 0 passes both isFixedPhone and isCellPhone, so it gets the mobile lookup only
			// when the area-code lookup fails.
			if(!strArea.equals(getResources().getString(R.string.antiharassment_unkownnum)))
				return strArea;
		}
		//check for the mobile phone
		if(this.isCellPhone(strPhoneNo))
		{
			strArea = this.findCellPhone(strPhoneNo);
		}else if(strPhoneNo.startsWith("400")||strPhoneNo.startsWith("800")
				||strPhoneNo.startsWith("1065")||strPhoneNo.startsWith("1069")){
			// Reached only for shapes that are not mobile: an 11-digit number starting with 1065
			// is already treated as mobile above, so these prefixes apply at other lengths.
			strArea = getResources().getString(R.string.service_number);
		}else if(strPhoneNo.length() == 7 || strPhoneNo.length() == 8){
			strArea = getResources().getString(R.string.local_number);
		}else if(strPhoneNo.startsWith("95105105")){
			strArea = getResources().getString(R.string.ms_avm_way_tel);
		}else{
			strArea = getResources().getString(R.string.antiharassment_unkownnum);
		}
				
		return strArea;
	}
	
	
	/**
	 * is Phone Number
	 * 
	 * **/
	public boolean isPhoneNumber(String phoneNum){
		// '+' is accepted at any position, and an empty string counts as a number; the loop does
		// not stop at the first bad character.
		boolean re = true;
		int len = phoneNum.length();
		char signchar;
		for (int i = 0; i < len; i++) {
			signchar = phoneNum.charAt(i);
			if (signchar != '1' && signchar != '2' && signchar != '3'
					&& signchar != '4' && signchar != '5' && signchar != '6'
					&& signchar != '7' && signchar != '8' && signchar != '9'
					&& signchar != '0' && signchar != '+') {
				re = false;
			}
		}
		return re;
	}
	/**
	 * is mobile phone （1开头+11位）或(+861 开头+13位) 或(0 开头+11位)
	 * **/
	public boolean isCellPhone(String aPhoneNo){
		boolean isMobile;
		String mcc = CHINA_MCC;
		if(!mcc.equals(INDONESIA_MCC))
		{
			// Lengths include the prefix: +86 plus an 11-digit mobile is 14 characters, 86 plus 11
			// is 13, and a leading 0 plus 11 is 12.
			if(aPhoneNo.startsWith("+861")){
				if(aPhoneNo.length() != 14)
					isMobile = false;
				else
					isMobile = true;
			}else if(aPhoneNo.startsWith("861")){
					if(aPhoneNo.length() != 13)
						isMobile = false;
					else
						isMobile = true;
			}else if(aPhoneNo.startsWith("0")){ 	//special mobile phone: such 0XXX-XXXXXXX
				if(aPhoneNo.length() != 12)
					isMobile = false;
				else
					isMobile = true;
			}else if(aPhoneNo.startsWith("1")){
				if(aPhoneNo.length() != 11)
					isMobile = false;
				else
					isMobile = true;
			}else{
					isMobile = false;
			}		
		}
		else //INDONASIA
		{
			if(aPhoneNo.startsWith("+628")){
				if(aPhoneNo.length() != 14)
					isMobile = false;
				else
					isMobile = true;
			}else if(aPhoneNo.startsWith("628")){
				if(aPhoneNo.length() != 13)
					isMobile = false;
				else
					isMobile = true;
			}else if(aPhoneNo.startsWith("0")){ 	//special mobile phone: such 0XXX-XXXXXXX
				if(aPhoneNo.length() != 13 && aPhoneNo.length() != 12&& aPhoneNo.length() != 11)
					isMobile = false;
				else
					isMobile = true;
			}else if(aPhoneNo.startsWith("8")){
				// Numbers starting with 8 need at least 10 characters, with no upper limit.
				if(aPhoneNo.length() < 10)
					isMobile = false;
				else
					isMobile = true;
			}else{
					isMobile = false;
			}		
		
		}
		return isMobile;
	}
	/**
	 * 查找手机归属地
	 * 
	 * **/	 	
	private String findCellPhone(String aPhoneNo){
		String strArea;
		String mcc = CHINA_MCC;
		if(!mcc.equals(INDONESIA_MCC))
		{
			// Relies on the lengths isCellPhone checked; for example, +8613812345678 gives
			// substring(3, 10) = 1381234, the 7-digit prefix used as the lookup key.
			if(aPhoneNo.startsWith("+861")){	//we try to truncate the 7 head digits of the phone number
				strArea = aPhoneNo.substring(3, 10);
			}else if(aPhoneNo.startsWith("861")){	//we try to truncate the 7 head digits of the phone number
					strArea = aPhoneNo.substring(2, 9);
			}	else if(aPhoneNo.startsWith("0")){	//we try to truncate the 7 head digits of the phone number
					strArea = aPhoneNo.substring(1, 8);
			}else{
				strArea = aPhoneNo;
			}
			
			// Bare 11-digit numbers are cut to their first 7 digits here; a 7-digit slice that
			// does not start with 1 is looked up unchanged.
			if(strArea.startsWith("1")){	//we try to truncate the 7 head digits of the phone number
				strArea = strArea.substring(0, 7);	//cut 
			}
		}
		else //INDONASIA
		{
			// For +628123456789 this takes 812, the 3-digit prefix after the country code.
			if(aPhoneNo.startsWith("+628")){	//we try to truncate the 3 head digits of the phone number				
				strArea = aPhoneNo.substring(3, 6);
			}else if(aPhoneNo.startsWith("628")){   //we try to truncate the 3 head digits of the phone number
					strArea = aPhoneNo.substring(2, 5);
			}else if(aPhoneNo.startsWith("0")){	//we try to truncate the 3 head digits of the phone number
					strArea = aPhoneNo.substring(1, 4);
			}else{
				strArea = aPhoneNo;
			}
			
			if(strArea.startsWith("8")){	//we try to truncate the 3 head digits of the phone number
				strArea = strArea.substring(0, 3);	//cut 
			}
		
		}
		return doFindCellPhone(strArea);
	}
	/**
	 * do Find Cell Phone
	 * 
	 * **/
	private String doFindCellPhone(String aPhoneNo){
		String strArea;
		// A blank result from the prefix table becomes the unknown label.
		strArea = MANumberPlaceSeek.getNumberPlaceSeek(ctx).fetchInfoFromPNo(aPhoneNo).trim();
		if(strArea .length() <= 0)
			strArea = getResources().getString(R.string.antiharassment_unkownnum);
		return strArea;
	}
	/**
	 * 是否有区号
	 * **/
	public boolean isFixedPhone(String aPhoneNo){
		boolean isFixed;
		String mcc = CHINA_MCC;
		if(!mcc.equals(INDONESIA_MCC))
		{
			// These minimum lengths guarantee the 4-character slices that findFixedPhone takes
			// after +86 or 86.
			if(aPhoneNo.startsWith("+860") && (aPhoneNo.length() >= 7)){
				isFixed = true;
			}else if(aPhoneNo.startsWith("860") && (aPhoneNo.length() >= 6)){
					isFixed = true;
			}else if(aPhoneNo.startsWith("0") && (aPhoneNo.length() >= 3)){
					// With a leading 0, numbers of 3 to 12 characters count as having an area
					// code.
					if(aPhoneNo.length() <= 12)
						isFixed = true;
					else
						isFixed = false;
			}else{
					isFixed = false;
			}	
		}
		else
		{
			if(aPhoneNo.startsWith("+620") && (aPhoneNo.length() >= 7)){
				isFixed = true;
			}else if(aPhoneNo.startsWith("620") && (aPhoneNo.length() >= 6)){
					isFixed = true;
			}else if(aPhoneNo.startsWith("0") && (aPhoneNo.length() >= 3)){
					if(aPhoneNo.length() <= 12)
						isFixed = true;
					else
						isFixed = false;
			}else{
					isFixed = false;
			}
		}
		return isFixed;
	}
	
	/**
	 * 查找固定电话
	 * 
	 * **/	 	
	private String findFixedPhone(String aPhoneNo){
		String strArea;
		String s;
		String mcc = CHINA_MCC;
		if(!mcc.equals(INDONESIA_MCC))
		{
			if(aPhoneNo.startsWith("+860")){
				strArea = aPhoneNo.substring(3, 7);
			}else if(aPhoneNo.startsWith("860")){
					strArea = aPhoneNo.substring(2, 6);
			}else{
				 strArea = aPhoneNo;
			}
			// Area codes starting 01 or 02 keep three characters including the 0, others keep
			// four: 0215551234 gives 021, 05711234567 gives 0571; min covers three-character
			// input.
			if(strArea.startsWith("01") || strArea.startsWith("02"))
				strArea = strArea.substring(0, 3);
			else
				strArea = strArea.substring(0, Math.min(4, strArea.length()));		//cut 4 groups
			
			strArea = doFindFixedPhone(strArea);
		}
		else
		{
			if(aPhoneNo.startsWith("+620")){
				strArea = aPhoneNo.substring(3, 7);
			}else if(aPhoneNo.startsWith("620")){
					strArea = aPhoneNo.substring(2, 6);
			}else{
				 strArea = aPhoneNo;
			}
			// Tries the longest code first, 4 then 3 then 2 characters, each cut from the previous
			// slice, and returns the first one that resolves.
			for(int i = 4; i >=2;i--){
				strArea = strArea.substring(0, i);
				s = doFindFixedPhone(strArea);
				if(!s.equals(getResources().getString(R.string.antiharassment_unkownnum)))
					return s;	
			}
			strArea = getResources().getString(R.string.antiharassment_unkownnum);
		}
		
		
		return strArea;
	}
	
	
	/**
	 * 区号表		
	 * do Find Fixed Phone
	 * 
	 * **/
	private String doFindFixedPhone(String aPhoneNo){
		String strArea;
		strArea = MANumberPlaceSeek.getNumberPlaceSeek(ctx).fetchInfoFromZoneNo(aPhoneNo);
		strArea = strArea.trim();
		if(strArea.length() <= 0)
			strArea = getResources().getString(R.string.antiharassment_unkownnum);
		return strArea;
	}
	
	/**
	 * 服务电话查询。
	 * **/
	private String isServicePhone(String aPhoneNo){
		String strArea = "";
		// Numbers containing '+' or longer than 12 digits are never in the service table, so
		// the prefix checks below only see digit-only input.
		if(aPhoneNo.contains("+") || aPhoneNo.length() > 12)
			return strArea;
		if(aPhoneNo.startsWith("+86"))
			aPhoneNo = aPhoneNo.replace("+86", "");
			
		if(aPhoneNo.startsWith("860"))
				aPhoneNo = aPhoneNo.substring(3);
		// Stops before Long.parseLong, which throws on an empty string.
		if(aPhoneNo.length() == 0)
			return strArea;
		strArea = doFindServicePhone(aPhoneNo);
		return strArea;
	}

	private String doFindServicePhone(String aPhoneNo){
		long lnumber,number;
		String strArea = "";
		// The input here has no '+' and at most 12 digits, so it fits in a long.
		lnumber = Long.parseLong(aPhoneNo);
		InputStream in;
		try {
			in = MASafeGuard.getInstance().getAssets().open("commonUseNumber.bin");
			int size = in.available();
			if (in.markSupported()) {
				in.mark(size);
			}

			// Asset layout: an 8-byte big-endian record count, then records of an 8-byte
			// big-endian number and 20 bytes of name. A match reads the name and a miss skips it;
			// scanning continues either way, so a later match replaces an earlier one.
			long iMaxNumber = getLongNumber(in);
			
			for(long j=0;j<iMaxNumber;j++)
			{
				number = getLongNumber(in);
				if(lnumber == number)
				{
					strArea=getStringArea(in);
				}
				else
				{
					in.skip(20);
				}

			}
			in.close();
		}catch (IOException e) 
		{
			// On IOException the name found so far, usually empty, is returned, and the caller
			// treats an empty result as no match.
			e.printStackTrace();
		}
		return strArea;
	}
	
	private long getLongNumber(InputStream in)
	{
		long firstnumber=0;
		try {
			long k1 = in.read();
			long k2 = in.read();
			long k3 = in.read();
			long k4 = in.read();  
			long k5 = in.read();
			long k6 = in.read();
			long k7 = in.read();
			long k8 = in.read();  

			// Big-endian: bytes 00 00 00 00 00 00 01 2C give 300.
			firstnumber = (((k1<<56)| (k2 << 48)) 
					| ((k3 << 40) |(k4 << 32)) 
					| ((k5 << 24) | (k6 << 16)) 
					| ((k7 << 8) | (k8 << 0)));			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return firstnumber;
	}

	/**
	 * 读取10个双字节字符作为归属地名称
	 */
	private String getStringArea(InputStream in){
		int intputInt;
		String strArea = "";
		int k1;
		int k2;
		for(int i=0;i<10;i++)
		{
			intputInt=0;
			try {
				k1 = in.read();
				k2 = in.read();
				// Each pair forms one big-endian UTF-16 unit; units of 255 or less, zero padding
				// among them, are left out of the name.
				intputInt = ((k1 << 8) | (k2 << 0));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(intputInt>255)
				strArea+=(char)intputInt;
		}
		return strArea;
	}
	
	private String filterIPPrePhone(String aPhoneNo){
		
		String ip_number[] = getResources().getStringArray(R.array.phone_number_ip);
		int len = ip_number.length;
		String strArea = aPhoneNo;
		for(int i = 0; i < len; i++){
			// The first entry the number starts with is removed and the search stops; a number
			// with no matching entry is returned unchanged.
			if(aPhoneNo.startsWith(ip_number[i])){
				strArea = aPhoneNo.replaceFirst(ip_number[i], "");
				break;
			}
		}
		return strArea;
	}
	
	//获取印尼地区列表
	public List<String> getIndonesiaAreas() {
		// Delegates to the shared MANumberPlaceSeek for the Indonesia area list.
		return MANumberPlaceSeek.getNumberPlaceSeek(ctx).findIndonesiaAreas();
	}
}
