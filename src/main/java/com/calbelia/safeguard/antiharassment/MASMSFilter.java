/*
 * Decides whether an incoming SMS or call should be blocked. It does this with a native filter
 * engine from the "masmsfilter" library, combined with black and white lists, contacts, keyword
 * and number-segment tables from AntiharassmentDbHelper, and role settings from
 * AntiharassmentPreferences. Building the single instance copies the engine's data files out of
 * raw resources and then starts the engine, so every native call depends on getInstance having run
 * first. checkSpamSMS and isBlockNumber each pick a numeric role and combine the isNumberIn*
 * lookups, which normalize numbers before comparing them. The class also reads contacts and the
 * call log into number-deduplicated CalbeLiaSMSItem lists, deletes call-log rows on a delayed
 * background task, and exports or imports name#phone## black and white lists on external storage
 * through shared StringBuffers.
 */
package com.calbelia.safeguard.antiharassment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.common.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps MASafeGuard's instance, so getResources, getFilesDir and getContentResolver all act on
 * that context.
 */
public class MASMSFilter extends ContextWrapper {
	
	public static final String STR_NAME = "str_name";
	public static final String STR_PHONE = "str_phone";
	
	private static class SingletonHolder {	
		/**
		 * The holder idiom defers construction, and with it the file copy and engine start, until
		 * the first getInstance call; JVM class initialization keeps this to a single instance.
		 */
		public static final MASMSFilter INSTANCE = new MASMSFilter(MASafeGuard.getInstance());
	}

	public static MASMSFilter getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static final class CallFilterEngStatus {
		public int status;
		public int style;
		
		public int tmBH;
		public int tmBM;
		public int tmEH;
		public int tmEM;
	};

	public static final class FilterEngStatus {
		public int status;
		public int style;
		
		public int tmBH;
		public int tmBM;
		public int tmEH;
		public int tmEM;
	};

	/**
	 * Native entry points backed by the library loaded in the static block. Within this class, 1
	 * is passed as blackOrWhite for the black list and 0 for the white list.
	 */
	public native boolean msfeInitializeEng(String path);

	public native boolean msfeFinalizeEng();

	/**
	 * Within this class, a return of 0 is read as spam by checkSpamSMS; any other value is read as
	 * not spam.
	 */
	public native int msfeCheckSpamSMS(String sms, String numberFrom);

	/**
	 * The returned array is consumed as pairs, with the number at each odd index (see
	 * isPhoneNumberMatch).
	 */
	public native String[] msfeGetNumbers(int blackOrWhite);
	
	public native String[] msfeGetNumbersWithHidden(int blackOrWhite);
	
	public native String[] msfeGetNumbersWithFilter(int blackOrWhite, String strKey);
	
	public native String[] msfeGetNumbersAll(int blackOrWhite);
	
	public native boolean msfeRemoveNumber(int blackOrWhite, String[] numbers);
	
	public native boolean msfeAddBalckNumber(String[] numbers);
	
	public native boolean msfeRemoveAllNumber(int blackOrWhite);
	
	public native int msfeAddWhiteNumbers(String[][] data);
	
	public native int msfeAddWhiteNumbersFromContacts(String[][] data);
	
	public native boolean msfeRemoveWhiteNumbersFromContacts();
	
	/**
	 * Public and non-final. isPhoneNumberMatch keeps only this many trailing characters of the
	 * number it checks.
	 */
	public static int MAX_PHONE_NUM_LEN = 23;

	/**
	 * Mode flags for isPhoneNumberMatch: whole-number comparison on the last 12 characters versus
	 * prefix comparison against number segments.
	 */
	private static final int PHONE_NUMBER_MATCH = 0;
	private static final int PHONE_NUMBER_SEG_MATCH = 1;

	static {
		// Runs when the class is first loaded, before any native method can be called; a missing
		// library fails class loading here.
		System.loadLibrary("masmsfilter");
	}

	/**
	 * Used as a set of numbers (key and value are the same string) that hasPendingCall toggles in
	 * and out.
	 */
	private Map<String, String> lstPendingCall = null;
	public String CurrentRingingCall = "";
	
	/**
	 * Handed to helpers that take a Context, so they receive this wrapper.
	 */
	private Context me = this;

	private MASMSFilter(Context base) {
		super(base);
		
		// The data files must be in place before the engine is initialized on the files directory;
		// the boolean results of both steps are not checked here.
		MoveDngDBFiles();

		msfeInitializeEng(EgnPath());
		
		lstPendingCall = new HashMap<String, String>();

		CurrentRingingCall = "";
	}
	
	/**
	 * 复制接口模块所需要的dng文件
	 */
	public boolean MoveDngDBFiles() {

		// Results are combined with &=, which does not short-circuit, so every file is still
		// attempted after an earlier copy fails.
		boolean bRet = true;			// 函数返回值

		// This is files/data, a subdirectory of the path later given to msfeInitializeEng.
		String strDBPath = EgnDBFilesPath(); 		//文件的存储路径


		File dir = new File(strDBPath) ;
		if (!dir.exists()){
			// mkdir creates only this last level; the parent files directory comes from
			// getFilesDir.
			dir.mkdir() ;
		}

		// prob.bin is assembled from three raw resources; the other six files are one-to-one
		// copies.
		bRet &= MoveProbRawFileToLocalProb(strDBPath + "/prob.bin");
		bRet &= MoveRawFileToLocal(R.raw.bn, strDBPath + "/bn.bin");
		bRet &= MoveRawFileToLocal(R.raw.li, strDBPath + "/li.bin");
		bRet &= MoveRawFileToLocal(R.raw.msg, strDBPath + "/msg.bin");
		bRet &= MoveRawFileToLocal(R.raw.ru, strDBPath + "/ru.bin");
		bRet &= MoveRawFileToLocal(R.raw.ver, strDBPath + "/ver.bin");
		bRet &= MoveRawFileToLocal(R.raw.wn, strDBPath + "/wn.bin");

		return bRet;
	}

	/**
	 * Asks the database helper whether the call-filter time window contains the current local hour
	 * and minute.
	 */
	public boolean isIPCallRunning() {
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
			
		return AntiharassmentDbHelper.getInstance().isCallFilterWorking(mHour, mMinute);
	}
	
	public boolean isIPCallProcessed = false;
	
	/**
	 * Toggles rather than just queries. The first call for a number records it and returns false,
	 * the second returns true and forgets it, and a third call returns false again.
	 */
	public boolean hasPendingCall(String phoneNum){
		boolean bRet = false;
		
		bRet = lstPendingCall.containsKey(phoneNum);
		
		if(bRet == false){
			lstPendingCall.put(phoneNum, phoneNum);
		} else {
			lstPendingCall.remove(phoneNum);
		}
		
		return bRet;
	}
	
	public void addPendingCall(String phoneNum){
		lstPendingCall.put(phoneNum, phoneNum);
	}
	
	public void removePendingCall(String phoneNum){
		lstPendingCall.remove(phoneNum);
	}
	
	/**
	 * Copies a raw resource only when the target file does not exist, so an existing file is never
	 * overwritten. Returns true both when the file already existed and when the copy finished, and
	 * false on any exception.
	 */
	public boolean MoveRawFileToLocal(int idRaw, String pathLocal) {
		boolean bRet = false;
		
		try {

			File f = new File(pathLocal);
			if (!f.exists()) {
				InputStream is = this.getResources().openRawResource(idRaw);
				FileOutputStream fos = new FileOutputStream(pathLocal);
				int count;
				byte[] buffer = new byte[8192];// 8KB buffer
				do {
					// read returns -1 at end of stream; count <= 0 also stops the loop on a
					// zero-length read.
					count = is.read(buffer, 0, buffer.length);
					if (count <= 0) // end of input stream
					{
						break;
					}
					fos.write(buffer, 0, count);

				} while (true);
				fos.close();
				is.close();
			}
		

			bRet = true;
		} catch (Exception ex) {
		}

		return bRet;
	}

	/**
	 * Concatenates prob1, prob2 and prob3 in that order into one output file, reusing a single 8KB
	 * buffer. The same exists-check and exception rules apply as in MoveRawFileToLocal.
	 */
	public boolean MoveProbRawFileToLocalProb(String pathLocal) {
		boolean bRet = false;

		try {

			File f = new File(pathLocal);
			if (!f.exists()) {
				FileOutputStream fos = new FileOutputStream(pathLocal);
				int count;
				byte[] buffer = new byte[8192];// 8KB buffer

				// file 1
				{
					InputStream is = this.getResources().openRawResource(
							R.raw.prob1);
					do {
						count = is.read(buffer, 0, buffer.length);
						if (count <= 0) // end of input stream
						{
							break;
						}
						fos.write(buffer, 0, count);

					} while (true);
					is.close();
				}

				// file 2
				{
					InputStream is = this.getResources().openRawResource(
							R.raw.prob2);
					do {
						count = is.read(buffer, 0, buffer.length);
						if (count <= 0) // end of input stream
						{
							break;
						}
						fos.write(buffer, 0, count);

					} while (true);
					is.close();
				}

				// file 3
				{
					InputStream is = this.getResources().openRawResource(
							R.raw.prob3);
					do {
						count = is.read(buffer, 0, buffer.length);
						if (count <= 0) // end of input stream
						{
							break;
						}
						fos.write(buffer, 0, count);

					} while (true);
					is.close();
				}

				fos.close();
			}

			bRet = true;
		} catch (Exception ex) {
		}

		return bRet;
	}

	public String EgnDBFilesPath() {
		return getFilesDir().getAbsolutePath() + "/" + "data";
	}

	public String EgnPath() {
		return getFilesDir().getAbsolutePath();
	}

	/**
	 * Returns true when the SMS should be blocked. Exempt senders and content return false first.
	 * Then an empty phoneType or number returns false. After that the dual-phone preference limits
	 * filtering to GSM (1) or CDMA (2), and any other value filters both. Finally the active role
	 * decides the verdict.
	 */
	public boolean checkSpamSMS(String smsContext, String smsPhoneNo, String phoneType) {
		boolean ret = false;


		// Messages containing these fixed texts or the two resource strings, or coming from either
		// listed sender number, are never blocked.
		if (smsContext.contains("CalbeLia") ||
				smsContext.contains("calbelia") ||
				smsContext.contains(getResources().getString(R.string.app_company)) ||
				smsContext.contains(getResources().getString(R.string.ms_avm_incall_warn)) ||
				smsPhoneNo.equals("95188") ||
				smsPhoneNo.equals("10650001")) {
			return ret;
		}
		if (phoneType == null || phoneType.length() == 0) {
			return ret;
		}
		if (smsPhoneNo.equals("")) {
			return ret;
		}
		int doublePhone = AntiharassmentPreferences.getDoublePhoneFilterSms();
		if (doublePhone == 1) {
			if (!phoneType.equals("GSM")) {
				return ret;
			}
		} else if (doublePhone == 2) {
			if (!phoneType.equals("CDMA")) {
				return ret;
			}
		}

		int role = 0;

		// A nonzero time-on setting selects the regular block role; otherwise the temporary role
		// is used.
		if (AntiharassmentPreferences.getSmsFilterTimeOn() != 0)
		{
			role = AntiharassmentPreferences.getSmsBlockRole();
		}
		else
		{
			role = AntiharassmentPreferences.getSmsBlockRoleTemp();
		}

		// Role 0 checks in order: black list blocks, contact allows, keyword blocks, number
		// segment blocks, and the native engine decides the rest. Role 1 blocks on black list,
		// segment or keyword. Role 2 allows only white-list numbers. Role 3 allows only contacts.
		// Role 4 allows white-list numbers or contacts. Role 5 blocks everything. Any other role
		// returns false.
		switch (role) {
		case 0:
			if (isNumberInBlack(smsPhoneNo))
			{
				ret = true;
				break;
			}
			else if (isNumberInContact(smsPhoneNo))
			{
				ret = false;
				break;
			}
			else if (isKeyword(smsContext))
			{
				ret = true;
				break;
			}
			else if (AntiharassmentPreferences.getSmsFilterNumsegOn() != 0 && isSmsFromInNumSeg(smsPhoneNo))
			{
				ret = true;
				break;
			}
			else if ((smsContext == null && smsContext.length() <= 0))
			{

			}
			else
			{
				// Reached only when none of the list, contact, keyword or segment checks above
				// decided the case.
				int iRet = msfeCheckSpamSMS(smsContext, smsPhoneNo);
				if (iRet == 0)
				{
					ret = true;
				}
				else
				{
					ret = false;
				}
			}
			break;
		case 1:
			if (isNumberInBlack(smsPhoneNo))
			{
				ret = true;
				break;
			}
			else
			{
				// No break follows the segment match, so the keyword check still runs; either
				// match leaves ret true.
				if (AntiharassmentPreferences.getSmsFilterNumsegOn() != 0)
				{
					if (isSmsFromInNumSeg(smsPhoneNo))
					{
						ret = true;
					}
				}
				if (isKeyword(smsContext))
				{
					ret = true;
					break;
				}

			}
			break;
		case 2:
			if (isNumberInWhite(smsPhoneNo))
			{
				ret = false;
			}
			else
			{
				ret = true;
			}
			break;
		case 3:
			if (isNumberInContact(smsPhoneNo))
			{
				ret = false;
			}
			else
			{
				ret = true;
			}
			break;
		case 4:
			if (isNumberInWhite(smsPhoneNo) || isNumberInContact(smsPhoneNo))
			{
				ret = false;
			}
			else
			{
				ret = true;
			}
			break;
		case 5:
			ret = true;
			break;
		}


		return ret;
	}
	
	public boolean isNumberInBlack(String strNumber){
		boolean bRet = false;

		// Fetches the whole black list from the engine on every call.
		String[] nums = msfeGetNumbers(1);

		if (isPhoneNumberMatch(strNumber, nums, PHONE_NUMBER_MATCH))
		{
			bRet = true;
		}

		return bRet;
	}

	public boolean isNumberInWhite(String strNumber){
		boolean bRet = false;

		String[] nums = msfeGetNumbers(0);

		if (isPhoneNumberMatch(strNumber, nums, PHONE_NUMBER_MATCH))
		{
			bRet = true;
		}

		return bRet;
	}

	/**
	 * Normalizes the incoming number by keeping its last 23 characters and then stripping a
	 * leading +86, 0086 or 12520. In exact mode both sides are cut to their last 12 characters;
	 * for example "+8613912345678" becomes "13912345678" and must equal an entry after the same
	 * treatment. In segment mode the number matches when it starts with a segment.
	 */
	private boolean isPhoneNumberMatch(String strPhoneNum, String[] strMacth, int type) {
		if (strPhoneNum.length() > MAX_PHONE_NUM_LEN)
		{
			strPhoneNum = strPhoneNum.substring(strPhoneNum.length() - MAX_PHONE_NUM_LEN);
		}

		if (strPhoneNum.startsWith("+86"))
		{
			strPhoneNum = strPhoneNum.replace("+86", "");
		}
		if (strPhoneNum.startsWith("0086"))
		{
			strPhoneNum = strPhoneNum.replace("0086", "");
		}
		if (strPhoneNum.startsWith("12520"))
		{
			strPhoneNum = strPhoneNum.substring(5);
		}

		boolean result = false;

		if (type == PHONE_NUMBER_MATCH)
		{
			if (strPhoneNum.length() > 12)
			{
				strPhoneNum = strPhoneNum.substring(strPhoneNum.length() - 12);
			}
			if (null != strMacth)
			{
				// entries come in pairs, the number is the second element of each pair
				for (int i = 0; i < strMacth.length; i += 2)
				{
					// List entries are normalized in place in the caller's array. Spaces and
					// dashes are removed from entries only, and the comparison ignores case.
					if (strMacth[i + 1].startsWith("+86"))
					{
						strMacth[i + 1] = strMacth[i + 1].replace("+86", "");
					}
					if (strMacth[i + 1].startsWith("0086"))
					{
						strMacth[i + 1] = strMacth[i + 1].replace("0086", "");
					}
					if (strMacth[i + 1].startsWith("12520"))
					{
						strMacth[i + 1] = strMacth[i + 1].substring(5);
					}
					if (strMacth[i + 1].length() > 12)
					{
						strMacth[i + 1] = strMacth[i + 1].substring(strMacth[i + 1].length() - 12);
					}
					strMacth[i + 1] = strMacth[i + 1].replace(" ", "");
					strMacth[i + 1] = strMacth[i + 1].replace("-", "");

					if (strPhoneNum.equalsIgnoreCase(strMacth[i + 1]))
					{
						result = true;
						break;
					}
				}
			}
		}
		else if (type == PHONE_NUMBER_SEG_MATCH)
		{
			if ((null != strMacth) && (strMacth.length > 0))
			{
				// Segments are scanned in order and the loop stops at the first segment longer
				// than the number. With ["130","1390"] and "13012345678", "130" matches at once.
				for (int i = 0; i < strMacth.length; i++)
				{
					String num = strMacth[i];
					if (num.length() > strPhoneNum.length())
					{
						break;
					}
					String subNum = strPhoneNum.substring(0, num.length());
					if (num.equals(subNum))
					{
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Strips a leading +86 or 0086 from both sides, removes spaces and dashes only from contact
	 * numbers, and then requires an exact string match. All contacts are re-queried on each call.
	 */
	public boolean isNumberInContact(String number) {
		if (number.startsWith("+86")) {
			number = number.replace("+86", "");
		}
		if (number.startsWith("0086")) {
			number = number.replace("0086", "");
		}

		boolean re = false;

		List<CalbeLiaSMSItem> contact = getInstance().getContacts();
		List<String> nums = new ArrayList<String>();
		int size = contact.size();

		for (int i = 0; i < size; i++) {
			CalbeLiaSMSItem contactItem = contact.get(i);
			String nuString = contactItem.getFrom();
			if (nuString.startsWith("+86")) {
				nuString = nuString.replace("+86", "");
			}
			if (nuString.startsWith("0086")) {
				nuString = nuString.replace("0086", "");
			}
			nuString = nuString.replace(" ", "").replace("-", "");
			nums.add(nuString);

		}
		if (nums.contains(number)) {
			re = true;
		}

		return re;
	}

	/**
	 * Picks the query by API level. Levels above 4 use the ContactsContract phone table sorted by
	 * its sort key; lower levels use the legacy Contacts.Phones table sorted by name. Both
	 * projections put the name in column 1 and the number in column 2, which buildContactsEntity
	 * relies on.
	 */
	public List<CalbeLiaSMSItem> getContacts()
	{
		List<CalbeLiaSMSItem> list;

		if (Integer.parseInt(Build.VERSION.SDK) > 4)
		{
			String[] persons = new String[]{
					android.provider.ContactsContract.Contacts._ID,
					android.provider.ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
			};
			Uri localUri1 = Uri.parse(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
			Cursor cursor = getContentResolver().query(localUri1, persons,
					ContactsContract.CommonDataKinds.Phone.NUMBER + " is not null", null,
					ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");

			list = MASMSFilter.buildContactsEntity(cursor);
		}
		else
		{
			String[] persons = new String[]{
					Contacts.Phones._ID, Contacts.Phones.NAME, Contacts.Phones.NUMBER
			};
			Cursor cursor = getContentResolver().query(Contacts.Phones.CONTENT_URI, persons,
				Contacts.Phones.NUMBER + " is not null", // selection,
				null, Contacts.Phones.NAME + " ASC");
			list = MASMSFilter.buildContactsEntity(cursor);
		}

		return list;
	}

	/**
	 * Reads the name from column 1 and the number from column 2 by position. Id and thread id are
	 * the constant 0 and the SMS-only fields are left blank. Rows are deduplicated by number,
	 * keeping the first in cursor order, and the cursor is closed here.
	 */
	public static List<CalbeLiaSMSItem> buildContactsEntity(Cursor cursor) {

		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();

		HashMap<String, String> mpExists = new HashMap<String, String>();
		while (cursor.moveToNext()) {

			int idId = 0;
			int idThread_id = 0;
			int idFrom = 2;
			int idPerson = 1;

			CalbeLiaSMSItem smsEntity = new CalbeLiaSMSItem();
			smsEntity.setId(idId);
			smsEntity.setThreadID(idThread_id);
			smsEntity.setFrom(cursor.getString(idFrom));
			smsEntity.setPerson(cursor.getString(idPerson));
			smsEntity.setDate("");
			smsEntity.setProtocol("");
			smsEntity.setRead(0);
			smsEntity.setStatus(0);
			smsEntity.setType("");
			smsEntity.setReplyPathPresent("");
			smsEntity.setSubject("");
			smsEntity.setBody("");
			smsEntity.setServiceCenter("");

			// The legacy projection has no "sort_key" column, so getColumnIndex returns -1 and the
			// name is used as the sort key.
			int idSortKey = cursor.getColumnIndex("sort_key");
			smsEntity.setSort_key(idSortKey >= 0 ? cursor.getString(idSortKey) : cursor.getString(idPerson));

			if (!mpExists.containsKey(smsEntity.getFrom())) {
					smsEntitys.add(smsEntity);

					mpExists.put(smsEntity.getFrom(), smsEntity.getPerson());
			}
		}
		cursor.close();

		return smsEntitys;
	}

	/**
	 * Collects the "keyword" value of each row and passes them to MAKeywordFliter. A null list
	 * from the database gives false without consulting the filter.
	 */
	public boolean isKeyword(String smsContext) {
		boolean ret = false;
		List<Map<String, Object>> keywordFilterList = AntiharassmentDbHelper.getInstance().getSmsFilterKeywords();
		if (keywordFilterList != null) {
			String[] keywords = new String[keywordFilterList.size()];
			for (int i = 0; i < keywordFilterList.size(); i++) {
				keywords[i] = (String) keywordFilterList.get(i).get("keyword");
			}

			MAKeywordFliter keywordFliter = MAKeywordFliter.getMAKeywordFliter(me);
			ret = keywordFliter.hasKeyword(keywords, smsContext);
		}

		return ret;
	}

	private boolean isSmsFromInNumSeg(String smsPhoneNo) {
		boolean re = false;
		String[] nums = getSmsNumSegs();
		if (isPhoneNumberMatch(smsPhoneNo, nums, PHONE_NUMBER_SEG_MATCH)) {
			re = true;
		}

		return re;
	}

	/**
	 * Returns null when there are no segments; isPhoneNumberMatch treats null as no match.
	 */
	private String[] getSmsNumSegs() {
		String[] nums = null;
		List<Map<String, Object>> numList = AntiharassmentDbHelper.getInstance().getSmsFilterNumSegs();
		int count = numList.size();
		if (count > 0) {
			nums = new String[count];

			for (int i = 0; i < count; i++) {
				nums[i] = numList.get(i).get("num").toString();
			}

			return nums;
		}
		return nums;
	}


	/**
	 * Same current-time check as isIPCallRunning, against the general filter window.
	 */
	public boolean isEngRunning() {
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);

		return AntiharassmentDbHelper.getInstance().isFilterWorking(mHour, mMinute);
	}

	/**
	 * Same current-time check, against the incoming-call filter window.
	 */
	public boolean isInCallRunning() {
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);

		return AntiharassmentDbHelper.getInstance().isIncallFilterWorking(mHour, mMinute);
	}

	/**
	 * Returns true when the call should be blocked. A number equal to the "unknown number"
	 * resource string is decided solely by the unknown-number preference. Every other number goes
	 * through the incoming-call role, chosen from the regular or temporary setting in the same way
	 * as for SMS.
	 */
	public boolean isBlockNumber(String strNumber) {

		boolean bRet = false;

		if (strNumber.equals(MASafeGuard.getInstance().getResources().getString(R.string.antiharassment_unkownnum))) {
			if (AntiharassmentPreferences.getIsUnkownNum()) {
				bRet = true;
			} else {
				bRet = false;
			}
		} else {
			int role = 0;
			if (AntiharassmentPreferences.getIncallFilterTimeOn() != 0)
			{
				role = AntiharassmentPreferences.GetIncallBlockRole();
			}
			else
			{
				role = AntiharassmentPreferences.getIncallBlockRoleTemp();
			}

			// Role 0 blocks black-list numbers, then segment matches when segment filtering is on,
			// or area matches only when segment filtering is off. Role 1 blocks all but white-list
			// numbers. Roles 2 and 3 block black-list numbers, exempt the four fixed numbers, and
			// allow contacts (plus white-list numbers in role 3). Role 4 blocks all, and other
			// roles return false.
			switch (role)
			{
			case 0:
				if (isNumberInBlack(strNumber))
				{
					bRet = true;
				}
				else
				{
					if (AntiharassmentPreferences.getIncallFilterNumsegOn() != 0)
					{
						if (isIncallInNumSegBlock(strNumber))
						{
							bRet = true;
						}
					}
					else if (AntiharassmentPreferences.getIncallFilterAreaOn() != 0)
					{
						if (isIncallInAreaBlock(strNumber))
						{
							bRet = true;
						}
					}

				}
				break;
			case 1:
				// In role 1 these four fixed numbers are never blocked, even though they are not
				// checked against the white list.
				if ((!strNumber.equals("01000000001")) && (!strNumber.equals("13800000001")) &&
						(!strNumber.equals("13800000002")) && (!strNumber.equals("10650001")))
				{
					if (isNumberInWhite(strNumber))
					{
						bRet = false;
						break;
					}
					bRet = true;
				}
				break;
			case 2:
				if (isNumberInBlack(strNumber))
				{
					bRet = true;
					break;
				}
				if ((strNumber.equals("01000000001")) || (strNumber.equals("13800000001")) ||
						(strNumber.equals("13800000002")) || (strNumber.equals("10650001")))
				{
					bRet = false;
					break;
				}
				if (isNumberInContact(strNumber))
				{
					bRet = false;
					break;
				}
				bRet = true;
				break;
			case 3:
				if (isNumberInBlack(strNumber))
				{
					bRet = true;
					break;
				}
				if ((strNumber.equals("01000000001")) || (strNumber.equals("13800000001")) ||
						(strNumber.equals("13800000002")) || (strNumber.equals("10650001")))
				{
					bRet = false;
					break;
				}
				if ((isNumberInWhite(strNumber)) || (isNumberInContact(strNumber)))
				{
					bRet = false;
				}
				else
				{
					bRet = true;
				}
				break;
			case 4:
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * True when the number starts with any configured incoming-call segment; a null segment array
	 * gives false.
	 */
	private boolean isIncallInNumSegBlock(String strNumber) {
		boolean bRet = false;

		String[] nums = getIncallFilterNumSegs();

		if (!isPhoneNumberMatch(strNumber, nums, PHONE_NUMBER_SEG_MATCH)) {
		} else {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Same shape as getSmsNumSegs: reads the "num" values and returns null for an empty table.
	 */
	private String[] getIncallFilterNumSegs() {
		String[] nums = null;
		List<Map<String, Object>> numList = AntiharassmentDbHelper.getInstance().getIncallFilterNumSegs();
		if (numList.size() > 0) {
			nums = new String[numList.size()];

			for (int i = 0; i < numList.size(); i++) {
				nums[i] = numList.get(i).get("num").toString();
			}

			return nums;
		}
		return nums;
	}

	private boolean isIncallInAreaBlock(String strNumber) {
		boolean bRet = false;

		if (isCallFromBlockArea(strNumber)) {
			bRet = true;
		}

		return bRet;
	}

	/**
	 * Looks up the caller's area string and returns false when it equals the "unknown number"
	 * resource. An entry blocks when it contains the "all areas" resource string. Otherwise a
	 * 2-character area is compared with the first two characters of each entry, and a longer one
	 * with the whole entry.
	 */
	private boolean isCallFromBlockArea(String strNumber) {
		boolean bRet = false;

		List<String> blockArea = AntiharassmentDbHelper.getInstance().getIncallBlockAreaList();

		int size = blockArea.size();
		String phoneFrom = MATelephoneAreaDBHelper.getDBHelper(me).getMobilephoneArea(strNumber);
		if (phoneFrom.equals(getResources().getString(R.string.antiharassment_unkownnum))) {
			bRet = false;
		} else {
			if (MATelephoneAreaDBHelper.getDBHelper(me).isFixedPhone(strNumber)) {
				if (phoneFrom.length() == 2) {
					for (int i = 0; i < size; i++) {
						String area = blockArea.get(i).substring(0, 2);
						if (phoneFrom.equals(area) || area.contains(getResources().getString(R.string.ms_avm_area_all))) {
							bRet = true;
							break;
						}
					}
				} else {
					for (int i = 0; i < size; i++) {
						String area = blockArea.get(i);
						if (phoneFrom.equals(area) || area.contains(getResources().getString(R.string.ms_avm_area_all))) {
							bRet = true;
							break;
						}
					}
				}
			} else if (MATelephoneAreaDBHelper.getDBHelper(me).isCellPhone(strNumber)) {
				// For mobile numbers the last two characters of the looked-up area are dropped
				// first; for example a 4-character result becomes 2 characters and takes the
				// prefix comparison.
				phoneFrom = phoneFrom.substring(0, phoneFrom.length() - 2);
				if (phoneFrom.length() == 2) {
					for (int i = 0; i < size; i++) {
						String area = blockArea.get(i).substring(0, 2);
						if (phoneFrom.equals(area) || area.contains(getResources().getString(R.string.ms_avm_area_all))) {
							bRet = true;
							break;
						}
					}
				} else {
					for (int i = 0; i < size; i++) {
						String area = blockArea.get(i);
						if (phoneFrom.equals(area) || area.contains(getResources().getString(R.string.ms_avm_area_all))) {
							bRet = true;
							break;
						}
					}
				}
			}

		}

		return bRet;
	}

	/**
	 * Background task that waits five seconds and then deletes call-log rows for a number, so rows
	 * written during that wait are included. Expects params in the order number, type, date;
	 * exceptions from the delete are swallowed.
	 */
	class DoDelCallLogAfterFilter extends	UIDoAsyncTaskOnBackground {

		@Override
		public void doAfterTask(Object result) {

		}

		@Override
		public void doBeforeCanceled() {

		}

		@Override
		public void doBeforeTask() {

		}

		@Override
		public void doProgressUpdate(Object... values) {
		}

		@Override
		public Object doTask(Object... params) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// The casts rely on delCallLog boxing its arguments as String, Integer and Long in
			// this order.
			String pno = (String) params[0];
			Integer cType = (Integer) params[1];
			Long cDate = (Long) params[2];
			
			try {
				delCallLogInternal(pno, cType, cDate);
			} catch (Exception e) {

			}
			
			return null;
		}
}
	
	/**
	 * Schedules the deletion and returns 1 at once, before any row has been deleted.
	 */
	public int delCallLog(String pno, int cType, long cDate) {
		DoDelCallLogAfterFilter taskDelCallLogAfterFilter = new DoDelCallLogAfterFilter();
		Object[] pms = {pno, cType, cDate};
		taskDelCallLogAfterFilter.execute(pms);
		return 1;
	}
	
	/**
	 * Deletes every call-log row whose number equals pno exactly; cType and cDate are not part of
	 * the selection.
	 */
	private int delCallLogInternal(String pno, int cType, long cDate) {
		ContentResolver cr = getContentResolver();
		return cr.delete(CallLog.Calls.CONTENT_URI, "number=?", new String[] { String.valueOf(pno) });
	}

	/**
	 * Queries newest first, so the number deduplication in buildCallLogEntity keeps each number's
	 * most recent call.
	 */
	public List<CalbeLiaSMSItem> getCallLog()
	{

		ContentResolver cr = getContentResolver();
		Cursor managedCursor = cr.query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE },
				null, null, CallLog.Calls.DATE + " DESC");

		return MASMSFilter.buildCallLogEntity(managedCursor);
	}

	/**
	 * Expects columns in the order number, cached name, type, date. The date column holds epoch
	 * milliseconds and is formatted as yyyy-MM-dd HH:mm:ss; the type is stored as its decimal
	 * string.
	 */
	public static List<CalbeLiaSMSItem> buildCallLogEntity(Cursor cursor)
	{

		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();

		HashMap<String, String> mpExists = new HashMap<String, String>();
		while (cursor.moveToNext())
		{

			int idId = 0;
			int idThread_id = 0;
			int idFrom = 0;
			int idDate = 3;
			int idPerson = 1;
			int idType = 2;


			CalbeLiaSMSItem smsEntity = new CalbeLiaSMSItem();
			smsEntity.setId(idId);
			smsEntity.setThreadID(idThread_id);
			smsEntity.setFrom(cursor.getString(idFrom));
			smsEntity.setPerson(cursor.getString(idPerson));
			SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date date = new java.util.Date(Long.parseLong(cursor.getString(idDate)));
			smsEntity.setDate(sfd.format(date));
			smsEntity.setProtocol("");
			smsEntity.setRead(0);
			smsEntity.setStatus(0);
			smsEntity.setType(cursor.getInt(idType) + "");
			smsEntity.setReplyPathPresent("");
			smsEntity.setSubject("");
			smsEntity.setBody("");
			smsEntity.setServiceCenter("");
		
			if (!mpExists.containsKey(smsEntity.getFrom()))
			{
					smsEntitys.add(smsEntity);
					mpExists.put(smsEntity.getFrom(), smsEntity.getPerson());
			}
		}
		cursor.close();

		return smsEntitys;
	}

	/**
	 * Same deduplication as the other builders, but expects the sender in column 2 and the person
	 * in column 3; date and the other fields stay blank.
	 */
	public static List<CalbeLiaSMSItem> buildSmsEntity(Cursor cursor)
	{

		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();

		HashMap<String, String> mpExists = new HashMap<String, String>();
		while (cursor.moveToNext())
		{

			int idId = 0;
			int idThread_id = 0;
			int idFrom = 2;
			int idPerson = 3;


			CalbeLiaSMSItem smsEntity = new CalbeLiaSMSItem();
			smsEntity.setId(idId);
			smsEntity.setThreadID(idThread_id);
			smsEntity.setFrom(cursor.getString(idFrom));
			smsEntity.setPerson(cursor.getString(idPerson));
		 	smsEntity.setDate("");
			smsEntity.setProtocol("");
			smsEntity.setRead(0);
			smsEntity.setStatus(0);
			smsEntity.setType("");
			smsEntity.setReplyPathPresent("");
			smsEntity.setSubject("");
			smsEntity.setBody("");
			smsEntity.setServiceCenter("");

			if (!mpExists.containsKey(smsEntity.getFrom())) {

				smsEntitys.add(smsEntity);

				mpExists.put(smsEntity.getFrom(), smsEntity.getPerson());
			}

		}
		cursor.close();

		return smsEntitys;
	}

	/**
	 * Strips +86 or 0086 and keeps the last 12 characters, then asks the provider for a stored
	 * number exactly equal to that string. It returns the first match's name, or "" when nothing
	 * matches.
	 */
	public String getContactNameFromNumber(String strNumber) {
		String strRet = "";

		if (strNumber.startsWith("+86")) {
			strNumber = strNumber.replace("+86", "");
		}
		if (strNumber.startsWith("0086")) {
			strNumber = strNumber.replace("0086", "");
		}
		if (strNumber.length() > 12) {
			strNumber = strNumber.substring(strNumber.length() - 12);
		}

		if (Integer.parseInt(Build.VERSION.SDK) > 4)
		{
			String[] persons = new String[]{
					android.provider.ContactsContract.Contacts._ID,
					android.provider.ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER
			};
			Uri localUri1 = Uri.parse(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
			Cursor c = getContentResolver().query(localUri1, persons,
					ContactsContract.CommonDataKinds.Phone.NUMBER + " is not null and "
							+ ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
						new String[] { strNumber },
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED asc");

			if (c.moveToNext()) {
				strRet = c.getString(1);
			}

			c.close();
		}
		else
		{
			String[] persons = new String[]{
					Contacts.Phones._ID, Contacts.Phones.NAME, Contacts.Phones.NUMBER
			};
			Cursor c = getContentResolver().query(Contacts.Phones.CONTENT_URI, persons,
					Contacts.Phones.NUMBER + " is not null and "
						+ Contacts.Phones.NUMBER + " = ?",
					new String[] { strNumber },
					Contacts.Phones.NAME + " ASC");

			if (c.moveToNext()) {
				strRet = c.getString(1);
			}

			c.close();
		}

		return strRet;
	}

	/**
	 * Shared export state for the black list. insert2SD appends to sb, and doExport1 drains sb
	 * into buffer222 and uses count as its write offset.
	 */
	int count = 0;
	StringBuffer sb = new StringBuffer();
	byte[] buffer222;
	/**
	 * Snapshots and clears the buffer before writing, so entries appended later go into the next
	 * export. Writes MAblack.bin in 8192-byte chunks; 20000 bytes are written as 8192, 8192 and
	 * 3616. getBytes uses the platform default charset.
	 */
	protected void doExport1() throws IOException
	{


		buffer222 = sb.toString().getBytes();

		sb.delete(0, sb.length());
		count = 0;// 将原有的索引清0

		String path = "/CalbeLia";
		FileUtils fu = new FileUtils();
		fu.createSDDir(path);
		File sdDir = Environment.getExternalStorageDirectory();
		FileOutputStream fos = new FileOutputStream(sdDir + path +"/MAblack.bin");
		while (count < buffer222.length) {
			int lenWrote;
			if ((buffer222.length - count) > 8192)
				lenWrote = 8192;
			else
				lenWrote = buffer222.length - count;
			fos.write(buffer222, count, lenWrote);
			count += lenWrote;
		}

		fos.close();

	}

	public void insert2SD(String strName, String strPhone){
		insert2SDInternal(strName, strPhone);
	}

	protected void insert2SDInternal(String strName, String strPhone)
	{
			try {
				// Appends one entry in the name#phone## format that getSDImportBlackList splits
				// apart.
				sb.append(strName + "#" + strPhone + "##");
			}catch (Exception e){

			}
	}

	/**
	 * The white-list counterpart of the black-list export fields, used by insert2SDwhite and
	 * doExport2.
	 */
	int count1 = 0;
	StringBuffer sb1 = new StringBuffer();
	byte[] buffer111;
	/**
	 * Same chunked write as doExport1, into MAwhite.bin from sb1.
	 */
	protected void doExport2() throws IOException
	{


		buffer111 = sb1.toString().getBytes();

		sb1.delete(0, sb1.length());
		count1 = 0;// 将原有的索引清0

		String path = "/CalbeLia";
		FileUtils fu = new FileUtils();
		fu.createSDDir(path);
		File sdDir = Environment.getExternalStorageDirectory();
		FileOutputStream fos = new FileOutputStream(sdDir + path + "/MAwhite.bin");
		while (count1 < buffer111.length) {
			int lenWrote;
			if ((buffer111.length - count1) > 8192)
				lenWrote = 8192;
			else
				lenWrote = buffer111.length - count1;
			fos.write(buffer111, count1, lenWrote);
			count1 += lenWrote;
		}

		fos.close();

	}

	public void insert2SDwhite(String strName, String strPhone){
		insert2SDInternalwhite(strName, strPhone);
	}

	protected void insert2SDInternalwhite(String strName, String strPhone)
	{
			try {
				sb1.append(strName + "#" + strPhone + "##");
			}catch (Exception e){

			}
	}

	/**
	 * An empty or missing MAblack.bin shows a toast and returns an empty list. Otherwise the text
	 * is split on "##" and then on "#", so "Ann#123##Bob#456##" gives two maps. split drops the
	 * trailing empty piece, and an entry with no "#" gets "" as its phone.
	 */
	public List<Map<String, String>> getSDImportBlackList()
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		File sdDir = Environment.getExternalStorageDirectory();

		try
		{
			FileInputStream fis = new FileInputStream(sdDir + "/CalbeLia/MAblack.bin");
			if (fis.available() == 0)
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.ms_blacknumber_not_backup), Toast.LENGTH_LONG).show();
			}
			else
			{
				// The array is sized from available(), and the loop keeps reading until read
				// returns -1.
				byte[] readBytes = new byte[fis.available()];

				while (fis.read(readBytes) != -1)
				{

				}
				String string = new String(readBytes);
				String[] str = string.split("##");
				for (int i = 0; i < str.length; i++)
				{
					String[] str1 = str[i].split("#");
					String strName = str1[0];
					String strPhone = "";
					if (str1.length > 1) {
						strPhone = str1[1];
					}
					String[] ss = new String[]{strName, strPhone};
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put(STR_NAME, strName);
					hm.put(STR_PHONE, strPhone);
					list.add(hm);
				}
			}

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.ms_blacknumber_not_backup), Toast.LENGTH_LONG).show();
		}catch (IOException e){
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Same read and parse as getSDImportBlackList for MAwhite.bin, with its own toast message; it
	 * also logs each entry's index and phone.
	 */
	protected List<Map<String, String>> getSDImportWhiteList()
	{
		String strName;
		String strPhone;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		File sdDir = Environment.getExternalStorageDirectory();

		try
		{
			FileInputStream fis = new FileInputStream(sdDir + "/CalbeLia/MAwhite.bin");
			if (fis.available() == 0)
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.ms_whitenumber_not_backup), Toast.LENGTH_LONG).show();
			}
			else
			{
				byte[] readBytes = new byte[fis.available()];

				while (fis.read(readBytes) != -1)
				{

				}
				String str1 = new String(readBytes);
				String str2[] = str1.split("##");
				for (int i = 0; i < str2.length; i++)
				{
					String[] str21 = str2[i].split("#");
					strName = str21[0];
					strPhone = "";
					if (str21.length > 1) {
						strPhone = str21[1];
					}
					Log.v("strName", "___" + i + "___" + strPhone);
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put(STR_NAME, strName);
					hm.put(STR_PHONE, strPhone);
					list.add(hm);
				}
			}

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.ms_whitenumber_not_backup), Toast.LENGTH_LONG).show();
		}catch (IOException e){
			e.printStackTrace();
		} 
		return list;
	}

}
