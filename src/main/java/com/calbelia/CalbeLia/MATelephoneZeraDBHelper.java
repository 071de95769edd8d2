/*
 * Turns a phone number into a location or category label. getMobilephoneArea strips spaces and
 * hyphens and rejects non-numbers. It then checks a table of service numbers read from the binary
 * asset, removes a dialing prefix listed in a resource array, and tries a zone-code lookup
 * followed by a mobile-prefix lookup through MANumberPlaceSeek. Whether phone 1's MCC equals
 * INDONESIA_MCC decides which prefix and length rules apply; any other MCC uses the +86 rules.
 * When nothing matches, the result falls back to resource labels.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.antiharassment.MANumberPlaceSeek;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MATelephoneZeraDBHelper extends ContextWrapper {
	public static final String CHINA_MCC = "460";
	/**
	 * Compared with MAGlobolSettings.getPhone1Mcc() in every rule method to choose between the
	 * Indonesian rules and the +86 rules.
	 */
	public static final String INDONESIA_MCC = "510";
	private Context ctx = null;
	private static MATelephoneZeraDBHelper mDbHelper = null;
	private MATelephoneZeraDBHelper(Context context) {
		super(context);
		ctx = context;
	}
	
	public static MATelephoneZeraDBHelper getDBHelper(Context context) {
		if (mDbHelper == null)
			mDbHelper = new MATelephoneZeraDBHelper(context);
		return mDbHelper;
	}
	
	/**
	 * aPhoneNo must be non-null. Example under the +86 rules: "010-12345678" becomes
	 * "01012345678". It passes as a number, gets an empty service lookup, and passes isFixedPhone
	 * because it starts with 0 and has at most 12 characters. findFixedPhone then looks up zone
	 * "010".
	 */
	public String getMobilephoneArea(String aPhoneNo) {
		String s = aPhoneNo.replace(" ", "").replace("-", "");
		String strArea = "";
		// A * or # marks a dial code rather than a number.
		if (s.contains("*") || s.contains("#")) {
			return getResources().getString(R.string.ma_unknown_number);
		}
		if (s == null ||s.length() == 0) {
			return getResources().getString(R.string.ma_unknown_number);
		}
		if (!isPhoneNumber(s)) {
			return getResources().getString(R.string.ma_unknown_number);
		}
		// The service table is checked before the dialing prefix is stripped, so it sees the
		// number exactly as dialed.
		strArea = isServicePhone(s);
		if (strArea.length() > 0) {
			return strArea;
		}
		
		s = filterIPPrePhone(s);
		// Fixed-line rules are tried before mobile rules. A number that fits both patterns goes
		// through the zone lookup first.
		if (isFixedPhone(s)) {
			strArea = findFixedPhone(s);
			if (strArea != getResources().getString(R.string.ma_unknown_number))
				return strArea;
		}
		if (isCellPhone(s)) {
			strArea = findCellPhone(s);
			return strArea;
		}
		// Prefixes are checked only after both the fixed and mobile rules have failed.
		if (s.startsWith("400") || s.startsWith("800") || s.startsWith("1065") || s.startsWith("1069")) {
			return getResources().getString(R.string.service_number);
		}
		// A 7- or 8-digit number that matched nothing above is labelled local.
		if (s.length() == 7 || s.length() == 8) {
			return getResources().getString(R.string.local_number);
		}
		if (s.startsWith("95105105")) {
			return "\ufffd\ufffd\u00b7\ufffd\ufffd\u01b1\ufffd\u7ef0";
		}
		return getResources().getString(R.string.ma_unknown_number);
	}
	
	/**
	 * True when every character is a digit or '+'. '+' is accepted at any position, and the empty
	 * string returns true.
	 */
	public boolean isPhoneNumber(String phoneNum) {
		boolean re = true;
		int len = phoneNum.length();
		for (int i = 0; i < len; i++) {
			char c = phoneNum.charAt(i);
			if (c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' ||
					c == '0' || c == '+') {
				
			}else {
				re = false;
			}
		}
		
		return re;
	}
	
	/**
	 * Decides by prefix and exact length. Under the +86 rules, for example, "13812345678" (11
	 * characters, starting with 1) returns true, while "1381234567" (10 characters) returns false.
	 */
	public boolean isCellPhone(String aPhoneNo) {
		boolean isFixed = true;
	
		if (MAGlobolSettings.getPhone1Mcc().equals(INDONESIA_MCC)) {
			if (aPhoneNo.startsWith("+628") && aPhoneNo.length() == 14) {
				isFixed = true;
			}else if (aPhoneNo.startsWith("628") && aPhoneNo.length() == 13) {
				isFixed = true;
			}else if (aPhoneNo.startsWith("0") && (aPhoneNo.length() == 13 || aPhoneNo.length() == 12 || aPhoneNo.length() == 11)) {
				isFixed = true;
			}else if ((aPhoneNo.startsWith("8")) && aPhoneNo.length() >= 10) {
				isFixed = true;
			}else {
				isFixed = false;
			}
		}else {
			if (aPhoneNo.startsWith("+861") && aPhoneNo.length() == 14) {
				isFixed = true;
			}else if (aPhoneNo.startsWith("861") && aPhoneNo.length() == 13) {
				isFixed = true;
			}else if (aPhoneNo.startsWith("0") && aPhoneNo.length() == 12) {
				isFixed = true;
			}else if (aPhoneNo.startsWith("1") && aPhoneNo.length() == 11) {
				isFixed = true;
			}else {
				isFixed = false;
			}
		}
		return isFixed;
	}
	
	/**
	 * Cuts the number down to the prefix that the lookup uses. For example, "+8613812345678"
	 * becomes substring(3,10) = "1381234", and Indonesian "+6281234567890" becomes substring(3,6)
	 * = "812".
	 */
	private String findCellPhone(String aPhoneNo) {
		String strArea = "";

		if (MAGlobolSettings.getPhone1Mcc().equals(INDONESIA_MCC)) {
			if (aPhoneNo.startsWith("+628")) {
				strArea = aPhoneNo.substring(3, 6);
			}else if (aPhoneNo.startsWith("628")) {
				strArea = aPhoneNo.substring(2, 5);
			}else if (aPhoneNo.startsWith("0")) {
				strArea = aPhoneNo.substring(1, 4);
			}else {
				strArea = aPhoneNo;
			}		
			
			// Covers the branch that kept the whole number: an Indonesian number starting with 8
			// is reduced to its first three digits.
			if (strArea.startsWith("8"))
				strArea = strArea.substring(0,3);
		}else {
			if (aPhoneNo.startsWith("+861")) {
				strArea = aPhoneNo.substring(3, 10);
			}else if (aPhoneNo.startsWith("861")) {
				strArea = aPhoneNo.substring(2, 9);
			}else if (aPhoneNo.startsWith("0")) {
				strArea = aPhoneNo.substring(1, 8);
			}else {
				strArea = aPhoneNo;
			}		
			
			if (strArea.startsWith("1"))
				strArea = strArea.substring(0,7);
		}
		
		return doFindCellPhone(strArea);
	}
	
	/**
	 * A lookup result that is blank after trimming is replaced by the unknown-number label.
	 */
	private String doFindCellPhone(String aPhoneNo) {
		String strArea = MANumberPlaceSeek.getNumberPlaceSeek(ctx).
										fetchInfoFromPNo(aPhoneNo).trim();
		
		if (strArea.length() <= 0)
			strArea = getResources().getString(R.string.ma_unknown_number);
		
		return strArea;
	}
	
	/**
	 * Under both rule sets, a number starting with 0 counts as fixed-line only if it has 3 to 12
	 * characters.
	 */
	public boolean isFixedPhone(String aPhoneNo) {
		boolean isFixed = true;
		
		if (MAGlobolSettings.getPhone1Mcc().equals(INDONESIA_MCC)) {
			if (aPhoneNo.startsWith("+620") && aPhoneNo.length() >= 7) {
				isFixed = true;		
				}else if (aPhoneNo.startsWith("620") && aPhoneNo.length() >= 6) {
				isFixed = true;	
				}else if (aPhoneNo.startsWith("0") && aPhoneNo.length() >= 3) {
					if (aPhoneNo.length() > 12)
						isFixed = false;
					else
					isFixed = true;		
				}else {
					isFixed = false;
				}
		}else {
			if (aPhoneNo.startsWith("+860") && aPhoneNo.length() >= 7) {
				isFixed = true;		
			}else if (aPhoneNo.startsWith("860") && aPhoneNo.length() >= 6) {
				isFixed = true;	
			}else if (aPhoneNo.startsWith("0") && aPhoneNo.length() >= 3) {
				if (aPhoneNo.length() > 12)
					isFixed = false;
				else
					isFixed = true;
			}else {
				isFixed = false;
			}
		}
		return isFixed;
	}
	
	/**
	 * Under the +86 rules, the zone is 3 characters for 01/02 and otherwise up to 4. For example,
	 * "+8601012345678" gives substring(3,7) = "0101", which is trimmed to "010". The Indonesian
	 * branch tries zones of decreasing length instead.
	 */
	private String findFixedPhone(String aPhoneNo) {
		String strArea = "";
		if (MAGlobolSettings.getPhone1Mcc().equals(INDONESIA_MCC)) {
			if (aPhoneNo.startsWith("+620")) {
				strArea = aPhoneNo.substring(3, 7);
			}else if (aPhoneNo.startsWith("620")) {
				strArea = aPhoneNo.substring(2, 6);			
			}else {
				strArea = aPhoneNo;
			}
			
			// try ever shorter area code prefixes
			int i = 4;
			// Each pass cuts the previous, already shortened string, so a number starting "0361"
			// is looked up as "0361", then "036", then "03". The first known result wins.
			for (; i >= 2; i--) {
				strArea = strArea.substring(0, i);
				String area = doFindFixedPhone(strArea);
				if (!area.equals(getResources().getString(R.string.ma_unknown_number)))
					return area;
			}
			strArea = getResources().getString(R.string.ma_unknown_number);
		}else {
			if (aPhoneNo.startsWith("+860")) {
				strArea = aPhoneNo.substring(3, 7);
			}else if (aPhoneNo.startsWith("860")) {
				strArea = aPhoneNo.substring(2, 6);			
			}else {
				strArea = aPhoneNo;
			}
			
			if (strArea.startsWith("01") || strArea.startsWith("02"))
				strArea = strArea.substring(0, 3);
			else
				strArea = strArea.substring(0, Math.min(4, strArea.length()));
			strArea = doFindFixedPhone(strArea);
		}
		return strArea;
	}

	/**
	 * Same blank-to-unknown rule as doFindCellPhone, applied to the zone lookup.
	 */
	private String doFindFixedPhone(String aPhoneNo) {
		String strArea = MANumberPlaceSeek.getNumberPlaceSeek(ctx).
											fetchInfoFromZoneNo(aPhoneNo).trim();
		if (strArea.length() <= 0)
			strArea = getResources().getString(R.string.ma_unknown_number);
		
		return strArea;
	}
	
	/**
	 * Returns "" when there is no match. Numbers that contain '+' or are longer than 12 characters
	 * are never looked up, so the parsed value has at most 12 digits and fits in a long.
	 */
	private String isServicePhone(String aPhoneNo) {
		String strArea = "";
		if (aPhoneNo.contains("+") || aPhoneNo.length() > 12)
			return strArea;
		if (aPhoneNo.startsWith("+86"))
			aPhoneNo = aPhoneNo.replace("+86", "");
		// Removes a leading "860": "860755" becomes "755".
		if (aPhoneNo.startsWith("860"))
			aPhoneNo = aPhoneNo.substring(3);
		// Stripping can leave an empty string, which Long.parseLong would reject.
		if (aPhoneNo.length() == 0)
			return strArea;
		
		strArea = doFindServicePhone(aPhoneNo);
		return strArea;
	}
	
	/**
	 * Matching is numeric, so leading zeros do not matter: "010" and "10" both become 10. The
	 * asset holds an 8-byte big-endian count followed by that many records. The loop reads every
	 * record, so if a number appears more than once, the last match wins. An IOException leaves
	 * whatever was found so far.
	 */
	private String doFindServicePhone(String aPhoneNo) {
		String strArea = "";
		// Digits only, since a '+' anywhere was rejected above.
		long phoneNo = Long.parseLong(aPhoneNo);
		try {
			InputStream stream = MASafeGuard.getInstance().getAssets().open("commonUseNumber.bin");
			long count, i, number;
			int length = stream.available();
			if(stream.markSupported())
				stream.mark(length);
			count = getLongNumber(stream);
			
			// each record: 8-byte number followed by a 20-byte area name
			for(i=0;i<count;i++){
				number = getLongNumber(stream);
				if(phoneNo == number){
					strArea = getStringArea(stream);
				}else{
					// Moves past the 20-byte name of a record that did not match, keeping the
					// stream aligned on the next number.
					stream.skip(20);
				}
			}	
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strArea;
	}
	
	/**
	 * Reads 8 bytes as a big-endian long. For example, bytes 00 00 00 00 00 00 01 02 give 258.
	 */
	private long getLongNumber(InputStream stream){
		 long  n = 0;	 
		 try {
			 long b0 = stream.read();
			 long b1 = stream.read();
			 long b2 = stream.read();
			 long b3 = stream.read();
			 long b4 = stream.read();
			 long b5 = stream.read();
			 long b6 = stream.read();
			 long b7 = stream.read();
			 n = (b0 << 56) | (b1 << 48) | (b2 << 40)|(b3 << 32)
			    	| (b4 << 24) | (b5 << 16) | (b6 << 8) | b7;	 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return n;
	}
	
	/**
	 * Reads 10 big-endian 16-bit chars, using exactly the 20 bytes of a record's name. Only values
	 * above 255 are kept, so zero padding and any single-byte characters are dropped: 0x00 0x00 is
	 * skipped and 0x4E 0x2D becomes U+4E2D.
	 */
	private String getStringArea(InputStream stream){
		 int  sd = 0;
		 String area = "";
		 for(int i=0;i<10;i++){
			 sd=0;
			try {
				sd = ( (int) stream.read()<<8 )| ( (int) stream.read());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(sd > 255){
				area += (char)sd;
			}
		 }
	    	return area; 
		}
	
	/**
	 * The first listed prefix that the number starts with is removed and the search stops, so a
	 * longer prefix must come before any shorter prefix it begins with.
	 */
	private String filterIPPrePhone(String aPhoneNo) {
		String[] lstIPPre = getResources().getStringArray(R.array.phone_number_ip);
		String strArea = aPhoneNo;
		for (int i = 0; i < lstIPPre.length; i++) {
			if (aPhoneNo.startsWith(lstIPPre[i])) {
				strArea = aPhoneNo.replaceFirst(lstIPPre[i], "");
				break;
			}
		}
		return strArea;
	}
	
	public List<String> getIndonesiaAreas() {
		return MANumberPlaceSeek.getNumberPlaceSeek(ctx).findIndonesiaAreas();
	}
}
