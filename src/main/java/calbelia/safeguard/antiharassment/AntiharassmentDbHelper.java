/*
 * Stores the anti-harassment data in one SQLite database and answers the filter checks that read
 * it. The data covers blocked SMS and call logs, an IP-prefix list, a call-filter status row, SMS
 * and incoming-call time windows, number segments, keywords, and a province/city area list loaded
 * from a raw resource. Callers reach it through the lazily built singleton, and each public method
 * opens the helper's database, runs its query or write, and closes it again. All time-window
 * checks funnel into isTimeInRange, and several of them write the active block role or a
 * decremented counter back into AntiharassmentPreferences as a side effect. Rows are mapped to
 * items or maps by column position, so the column order in onCreate is part of the contract.
 */
package calbelia.safeguard.antiharassment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.calbelia.CalbeLia.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import calbelia.safeguard.MASafeGuard;

public class AntiharassmentDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Column names of the blocked-SMS table. buildSMSEntity reads this table by position, in the
	 * order onCreate declares these columns, not by these names.
	 */
	public static final String ADDRESS = "address";
	public static final String BODY = "body";
	public static final String DATE = "date";
	public static final String ID = "id";
	public static final String PROTOCOL = "protocol";
	public static final String READ = "read";
	public static final String SERVICE_CENTER = "service_center";
	public static final String STATUS = "status";
	public static final String SUBJECT = "subject";
	public static final String THREAD_ID = "thread_id";
	public static final String TYPE = "type";
	public static final String PERSON = "person";
	public static final String REPLY_PATH_PRESENT = "reply_path_present";
	/**
	 * Also the last column of the blocked-call table, so both log tables keep the phone type in
	 * their final position.
	 */
	public static final String PHONE_TYPE = "PHONE_TYPE";


	/**
	 * These reuse the same strings as the SMS columns above, so either constant selects or sorts
	 * the call table; getAllSpamIncall sorts it with DATE.
	 */
	public static final String INCALL_PERSON = "person";
	public static final String INCALL_ADDRESS = "address";
	public static final String INCALL_DATE = "date";
	public static final String INCALL_ID = "id";
	public static final String INCALL_THREAD_ID = "thread_id";
	
	/**
	 * In the call-filter status table, style is the primary key, so there is at most one row per
	 * style value.
	 */
	public static final String CALL_FILTER_STATUS = "status";
	public static final String CALL_FILTER_STYLE = "style";
	public static final String CALL_FILTER_TIMEZONE_B_H = "timebegin_h";
	public static final String CALL_FILTER_TIMEZONE_B_M = "timebegin_m";
	public static final String CALL_FILTER_TIMEZONE_E_H = "timeend_h";
	public static final String CALL_FILTER_TIMEZONE_E_M = "timeend_m";
	
	public static final String IPNUMBER = "ipnumber";
	/**
	 * The SMS and incoming-call running-time tables use identical column strings, so the maps
	 * built from both tables share the same keys whichever constant is used.
	 */
	public static final String SMS_FILTER_RUNNING_TIME_B_H = "timebegin_h";
	public static final String SMS_FILTER_RUNNING_TIME_B_M = "timebegin_m";
	public static final String SMS_FILTER_RUNNING_TIME_E_H = "timeend_h";
	public static final String SMS_FILTER_RUNNING_TIME_E_M = "timeend_m";
	public static final String SMS_FILTER_BLOCK_ROLE = "blockRole";
	/**
	 * Same string as INCALL_FILTER_NUMSEG_NUM, which lets buildNumSegListEntity read both
	 * number-segment tables.
	 */
	public static final String SMS_FILTER_NUMSEG_NUM = "numSeg";
	public static final String SMS_FILTER_KEYWORD = "keyword";
	
	public static final String INCALL_FILTER_AREA_CITY = "area_city";
	public static final String INCALL_FILTER_AREA_PROVINCE = "area_province";
	public static final String INCALL_FILTER_AREA_STATUS = "area_filter_status";
	public static final String INCALL_FILTER_RUNNING_TIME_B_H = "timebegin_h";
	public static final String INCALL_FILTER_RUNNING_TIME_B_M = "timebegin_m";
	public static final String INCALL_FILTER_RUNNING_TIME_E_H = "timeend_h";
	public static final String INCALL_FILTER_RUNNING_TIME_E_M = "timeend_m";
	public static final String INCALL_FILTER_RUNNING_BLOCKROLE = "blockRole";
	public static final String INCALL_FILTER_NUMSEG_NUM = "numSeg";
	    
	/**
	 * A map key used only in the display lists built from the running-time tables; no table has a
	 * column of this name.
	 */
	public static final String TIME_RANGE = "time_range";
	
	/**
	 * Raising this on an installed database makes SQLiteOpenHelper call onUpgrade, which rebuilds
	 * only the area table.
	 */
	public static final int VERSION = 25;
	public static final String DB_NAME = "calbelia_db";
	public static final String TB_NAME = "ma_antiharassment_tb_spamsms";
	public static final String TB_NAME_INCALL = "ma_tb_spamincall";
	public static final String TB_NAME_CALL_FILTER_STATUS = "ma_tb_call_filter_status";
	public static final String TB_NAME_INCALL_FILTER_RUNNING_TIME = "ma_tb_incall_filter_running_time";
	public static final String TB_NAME_INCALL_FILTER_NUMSEG = "ma_tb_incall_filter_numseg";
	public static final String TB_NAME_IPNUMBERS = "ma_tb_ipnumbers";
	public static final String TB_NAME_SMS_FILTER_RUNNING_TIME = "ma_tb_sms_filter_running_time";
	public static final String TB_NAME_SMS_FILTER_NUMSEG = "ma_tb_sms_filter_numseg";
	public static final String TB_NAME_SMS_FILTER_KEYWORD = "ma_tb_sms_filter_keyword";
	public static final String TB_NAME_INCALL_FILTER_AREA = "ma_tb_filter_area";
	
	/**
	 * Kept for reading the raw area resource during table creation and for the ContentResolver
	 * used when restoring messages.
	 */
	private Context context;
	private static final String SMS_INBOX_URI = "content://sms/inbox";
	  
	
	/**
	 * The instance is built once, when getInstance first touches this holder class, because the
	 * JVM initializes a class on first use. MASMSFilter.getInstance() supplies the Context.
	 */
	private static class SingletonHolder {
		public static final AntiharassmentDbHelper INSTANCE = new AntiharassmentDbHelper(MASMSFilter
				.getInstance(), DB_NAME, null, VERSION);
	}
	
	public AntiharassmentDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}
	
	/**
	 * Returns the shared helper. Every method below gets its own database handle from it.
	 */
	public static AntiharassmentDbHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Creates every table with IF NOT EXISTS and then seeds three of them. onUpgrade calls this
	 * again, and tables that already exist keep their rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// sms filter
		StringBuilder nSMSNumSegSQL = new StringBuilder();
		nSMSNumSegSQL.append("CREATE TABLE IF NOT EXISTS ");
		nSMSNumSegSQL.append(TB_NAME_SMS_FILTER_NUMSEG);
		nSMSNumSegSQL.append(" (");
		nSMSNumSegSQL.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		nSMSNumSegSQL.append(SMS_FILTER_NUMSEG_NUM+" VARCHAR");
		nSMSNumSegSQL.append(")");
		db.execSQL(nSMSNumSegSQL.toString());

		StringBuilder sSMSNumSegSQL = new StringBuilder();
		sSMSNumSegSQL.append("CREATE TABLE IF NOT EXISTS ");
		sSMSNumSegSQL.append(TB_NAME_SMS_FILTER_KEYWORD);
		sSMSNumSegSQL.append(" (");
		sSMSNumSegSQL.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sSMSNumSegSQL.append(SMS_FILTER_KEYWORD+" VARCHAR");
		sSMSNumSegSQL.append(")");
		db.execSQL(sSMSNumSegSQL.toString());
		
		StringBuilder rSMSSQL = new StringBuilder();
		rSMSSQL.append("CREATE TABLE IF NOT EXISTS ");
		rSMSSQL.append(TB_NAME);
		rSMSSQL.append(" (");
		// Plain INTEGER PRIMARY KEY without AUTOINCREMENT: the key is whatever insertSpamSMS
		// supplies, so a duplicate value makes that insert fail.
		rSMSSQL.append(ID+" INTEGER PRIMARY KEY,");
		rSMSSQL.append(THREAD_ID+" VARCHAR,");
		rSMSSQL.append(ADDRESS+" VARCHAR,");
		rSMSSQL.append(PERSON+" VARCHAR,");
		rSMSSQL.append(DATE+" VARCHAR,");
		rSMSSQL.append(PROTOCOL+" VARCHAR,");
		rSMSSQL.append(READ+" VARCHAR,");
		rSMSSQL.append(STATUS+" VARCHAR,");
		rSMSSQL.append(TYPE+" VARCHAR,");
		rSMSSQL.append(REPLY_PATH_PRESENT+" VARCHAR,");
		rSMSSQL.append(SUBJECT+" VARCHAR,");
		rSMSSQL.append(BODY+" VARCHAR,");
		rSMSSQL.append(SERVICE_CENTER+" VARCHAR,");
		rSMSSQL.append(PHONE_TYPE+" VARCHAR");
		rSMSSQL.append(")");
		db.execSQL(rSMSSQL.toString());
		
		StringBuilder sSMSRunningTimeSQL = new StringBuilder();
		sSMSRunningTimeSQL.append("CREATE TABLE IF NOT EXISTS ");
		sSMSRunningTimeSQL.append(TB_NAME_SMS_FILTER_RUNNING_TIME);
		sSMSRunningTimeSQL.append(" (");
		sSMSRunningTimeSQL.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sSMSRunningTimeSQL.append(SMS_FILTER_RUNNING_TIME_B_H+" VARCHAR,");
		sSMSRunningTimeSQL.append(SMS_FILTER_RUNNING_TIME_B_M+" VARCHAR,");
		sSMSRunningTimeSQL.append(SMS_FILTER_RUNNING_TIME_E_H+" VARCHAR,");
		sSMSRunningTimeSQL.append(SMS_FILTER_RUNNING_TIME_E_M+" VARCHAR,");
		sSMSRunningTimeSQL.append(SMS_FILTER_BLOCK_ROLE+" VARCHAR");
		sSMSRunningTimeSQL.append(")");
		db.execSQL(sSMSRunningTimeSQL.toString());
		
		// ips
		StringBuilder sIpNumbers = new StringBuilder();
		sIpNumbers.append("CREATE TABLE IF NOT EXISTS ");
		sIpNumbers.append(TB_NAME_IPNUMBERS);
		sIpNumbers.append(" (");
		// The prefix itself is the primary key. A second insert of the same prefix fails, which
		// keeps the reseeding in InitIPNumbersTable from creating duplicates.
		sIpNumbers.append(IPNUMBER+" VARCHAR PRIMARY KEY");
		sIpNumbers.append(")");
		db.execSQL(sIpNumbers.toString());
		
		//call filter status
		StringBuilder callFilterStatus = new StringBuilder();
		callFilterStatus.append("CREATE TABLE IF NOT EXISTS ");
		callFilterStatus.append(TB_NAME_CALL_FILTER_STATUS);
		callFilterStatus.append(" (");
		// Style as primary key. isCallFilterWorking and getCallFilterStatus read columns by
		// position in the order declared here.
		callFilterStatus.append(CALL_FILTER_STYLE+" INTEGER PRIMARY KEY,");
		callFilterStatus.append(CALL_FILTER_STATUS+" VARCHAR,");
		callFilterStatus.append(CALL_FILTER_TIMEZONE_B_H+" VARCHAR,");
		callFilterStatus.append(CALL_FILTER_TIMEZONE_B_M+" VARCHAR,");
		callFilterStatus.append(CALL_FILTER_TIMEZONE_E_H+" VARCHAR,");
		callFilterStatus.append(CALL_FILTER_TIMEZONE_E_M+" VARCHAR");
		callFilterStatus.append(")");
		db.execSQL(callFilterStatus.toString());
		
		StringBuilder incallFilterTime = new StringBuilder();
		incallFilterTime.append("CREATE TABLE IF NOT EXISTS ");
		incallFilterTime.append(TB_NAME_INCALL_FILTER_RUNNING_TIME);
		incallFilterTime.append(" (");
		incallFilterTime.append(INCALL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,");
		incallFilterTime.append(INCALL_FILTER_RUNNING_TIME_B_H+" VARCHAR,");
		incallFilterTime.append(INCALL_FILTER_RUNNING_TIME_B_M+" VARCHAR,");
		incallFilterTime.append(INCALL_FILTER_RUNNING_TIME_E_H+" VARCHAR,");
		incallFilterTime.append(INCALL_FILTER_RUNNING_TIME_E_M+" VARCHAR,");
		incallFilterTime.append(INCALL_FILTER_RUNNING_BLOCKROLE+" VARCHAR");
		incallFilterTime.append(")");
		db.execSQL(incallFilterTime.toString());
		
		StringBuilder incallFilterNumseg = new StringBuilder();
		incallFilterNumseg.append("CREATE TABLE IF NOT EXISTS ");
		incallFilterNumseg.append(TB_NAME_INCALL_FILTER_NUMSEG);
		incallFilterNumseg.append(" (");
		incallFilterNumseg.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		incallFilterNumseg.append(INCALL_FILTER_NUMSEG_NUM+" VARCHAR");
		incallFilterNumseg.append(")");
		db.execSQL(incallFilterNumseg.toString());
		
		StringBuilder incallFilterArea = new StringBuilder();
		incallFilterArea.append("CREATE TABLE IF NOT EXISTS ");
		incallFilterArea.append(TB_NAME_INCALL_FILTER_AREA);
		incallFilterArea.append(" (");
		incallFilterArea.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		incallFilterArea.append(INCALL_FILTER_AREA_PROVINCE+" VARCHAR,");
		incallFilterArea.append(INCALL_FILTER_AREA_CITY+" VARCHAR,");
		incallFilterArea.append(INCALL_FILTER_AREA_STATUS+" VARCHAR");
		incallFilterArea.append(")");
		db.execSQL(incallFilterArea.toString());
		
		StringBuilder rincallSQL = new StringBuilder();
		rincallSQL.append("CREATE TABLE IF NOT EXISTS ");
		rincallSQL.append(TB_NAME_INCALL);
		rincallSQL.append(" (");
		// Keyed by the caller-supplied id; insertSpamIncall uses the current time in milliseconds.
		rincallSQL.append(INCALL_ID+" INTEGER PRIMARY KEY,");
		rincallSQL.append(INCALL_THREAD_ID+" VARCHAR,");
		rincallSQL.append(INCALL_ADDRESS+" VARCHAR,");
		rincallSQL.append(INCALL_PERSON+" VARCHAR,");
		rincallSQL.append(INCALL_DATE+" VARCHAR,");
		rincallSQL.append(PHONE_TYPE+" VARCHAR");
		rincallSQL.append(")");
		db.execSQL(rincallSQL.toString());
		
		// Seeding runs after all tables exist. Each seeder handles a rerun from onUpgrade
		// differently: the status row is skipped if present, duplicate IP prefixes are rejected by
		// the key, and the area table is empty again because it was just dropped.
		InitCallFilterStatusTable(db);
		InitIPNumbersTable(db);
		InitIncallFilterAreaTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the area table is dropped, so after onCreate it is refilled from the raw resource
		// with every area's status reset to 0. All other tables and their rows are left as they
		// are.
		db.execSQL("drop table "+TB_NAME_INCALL_FILTER_AREA);
		onCreate(db);
	}

	
	/**
	 * 初始化呼叫过滤访问序列
	 * 
	 * @param db
	 */
	public void InitCallFilterStatusTable(SQLiteDatabase db) {
		ContentValues values;
		// 默认关闭状态
		Cursor c = db.query(TB_NAME_CALL_FILTER_STATUS, null, null, null, null, null, null);
		// Seeds only when the table has no rows, so a rerun keeps the user's settings. The default
		// is style 2 with status "0", for which isCallFilterWorking returns false.
		if (!c.moveToNext()) {
			values = new ContentValues();
			values.put(CALL_FILTER_STYLE, "2");
			values.put(CALL_FILTER_STATUS, "0");
			values.put(CALL_FILTER_TIMEZONE_B_H, "0");
			values.put(CALL_FILTER_TIMEZONE_B_M, "0");
			values.put(CALL_FILTER_TIMEZONE_E_H, "0");
			values.put(CALL_FILTER_TIMEZONE_E_M, "0");
			// The style column is the null-column hack, though the values here are never empty.
			db.insert(TB_NAME_CALL_FILTER_STATUS, CALL_FILTER_STYLE, values);
		}
		c.close();
	}

	/**
	 * 初始化拒接IP码
	 * 
	 * @param db
	 */
	public void InitIPNumbersTable(SQLiteDatabase db) {
		// Fixed prefixes. On a rerun each insert hits the primary key, and SQLiteDatabase.insert
		// reports that by returning -1 rather than throwing.
		ContentValues ipValues1 = new ContentValues();
		ipValues1.put(IPNUMBER, "17951");
		db.insert(TB_NAME_IPNUMBERS, null, ipValues1);

		ContentValues ipValues2 = new ContentValues();
		ipValues2.put(IPNUMBER, "12593");
		db.insert(TB_NAME_IPNUMBERS, null, ipValues2);

		ContentValues ipValues3 = new ContentValues();
		ipValues3.put(IPNUMBER, "17911");
		db.insert(TB_NAME_IPNUMBERS, null, ipValues3);

		ContentValues ipValues4 = new ContentValues();
		ipValues4.put(IPNUMBER, "17901");
		db.insert(TB_NAME_IPNUMBERS, null, ipValues4);
	}

	
	// About call filter.
	
	
	/**
	 * 修改拒接电话状态表
	 * 
	 * @param style
	 * @param status
	 * @param tmBH
	 * @param tmBM
	 * @param tmEH
	 * @param tmEM
	 * @return int
	 */
	public int updateCallFilterStatusTable(int style, int status, int tmBH, int tmBM,
			int tmEH, int tmEM) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Style is stored as an int and the rest as text. SQLite reads either back through getInt.
		values.put(CALL_FILTER_STYLE, style);
		values.put(CALL_FILTER_STATUS, String.valueOf(status));
		values.put(CALL_FILTER_TIMEZONE_B_H, String.valueOf(tmBH));
		values.put(CALL_FILTER_TIMEZONE_B_M, String.valueOf(tmBM));
		values.put(CALL_FILTER_TIMEZONE_E_H, String.valueOf(tmEH));
		values.put(CALL_FILTER_TIMEZONE_E_M, String.valueOf(tmEM));
		// With no where clause, every row is rewritten, including its style key. With the single
		// seeded row, that row takes the new style in place. If the table is empty, nothing
		// changes and 0 is returned.
		int iRet = db.update(TB_NAME_CALL_FILTER_STATUS, values, null, null);
		db.close();
		return iRet;
	}

	/**
	 * 判断当前拒接电话开关是否打开
	 * 
	 * @param tmH
	 * @param tmM
	 * @return boolean
	 */
	public boolean isCallFilterWorking(int tmH, int tmM) {
		// Starts as true, so any style other than 2 or 3 counts as filtering on.
		boolean bRet = true;
		
		int sty = 2;
		int sta = 1;
		int tBH = 0;
		int tBM = 0;
		int tEH = 0;
		int tEM = 0;
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TB_NAME_CALL_FILTER_STATUS, null, null, null, null, null, null);
		// If several rows exist, the last one read wins. An empty table leaves style 2 with status
		// 1, which yields true.
		while (c.moveToNext()) {
			sty = c.getInt(0);
			sta = c.getInt(1);
			tBH = c.getInt(2);
			tBM = c.getInt(3);
			tEH = c.getInt(4);
			tEM = c.getInt(5);
		}
		c.close();
		db.close();
		
		// Style 2 is a plain switch on status; style 3 limits filtering to a daily window.
		if (sty == 2) {
			if (sta == 0) {
				bRet = false;
			}
		} else if (sty == 3) {
			// A window whose begin hour is after its end hour crosses midnight and goes to
			// isTimeInRange. Otherwise the check is inline; for a 09:30–17:15 window, 09:10 fails
			// the begin-minute test, 12:00 passes, and 17:20 fails the end-minute test.
			if (tBH > tEH) {
				bRet = isTimeInRange(tBH, tBM, tEH, tEM, tmH, tmM);
			} else if (tmH < tBH) {
				bRet = false;
			} else if (tmH > tEH) {
				bRet = false;
			} else if (tmH == tBH) {
				if (tmM < tBM) {
					bRet = false;
				}
			} else if (tmH == tEH) {
				if (tmM > tEM) {
					bRet = false;
				}
			}
		}

		return bRet;
	}

	/**
	 * 获取呼叫过滤访问状态
	 * 
	 * @return CallFilterEngStatus
	 */
	public MASMSFilter.CallFilterEngStatus getCallFilterStatus() {
		// These defaults are returned unchanged when the table is empty.
		MASMSFilter.CallFilterEngStatus stus = new MASMSFilter.CallFilterEngStatus();
		stus.style = 2;
		stus.status = 0;
		stus.tmBH = 0;
		stus.tmBM = 0;
		stus.tmEH = 0;
		stus.tmEM = 0;

		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TB_NAME_CALL_FILTER_STATUS, null, null, null, null, null, null);
		while (c.moveToNext()) {
			// Positional reads follow the onCreate column order: style, status, begin hour, begin
			// minute, end hour, end minute.
			stus.style = c.getInt(0);
			stus.status = c.getInt(1);
			stus.tmBH = c.getInt(2);
			stus.tmBM = c.getInt(3);
			stus.tmEH = c.getInt(4);
			stus.tmEM = c.getInt(5);
		}
		c.close();
		db.close();

		return stus;
	}

	/**
	 * 
	 * @return List
	 */
	public List<String> getIpNumbers() {
		// Column 0 is the only column, so the list holds every stored prefix in query order.
		List<String> nums = new ArrayList<String>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TB_NAME_IPNUMBERS, null, null, null, null, null, null);
		while (c.moveToNext()) {
			nums.add(c.getString(0));
		}
		c.close();
		db.close();
		return nums;
	}

	/**
	 * 查找是否含IP码
	 * 
	 * @param ipnumber
	 * @return int
	 */
	public int isIpNumber(String ipnumber) {
		String temp;
		int iRet = 0;
		SQLiteDatabase db = getWritableDatabase();
		// Returns the length of the first stored prefix that the number starts with, or 0 if none
		// does. With "123" stored, "1234567" gives 3, but "91234" gives 0 because indexOf must be
		// exactly 0.
		Cursor c = db.query(TB_NAME_IPNUMBERS, null, null, null, null, null, null);
		while (c.moveToNext()) {
			temp = ipnumber;
			if (temp.indexOf(c.getString(0)) == 0) {
				iRet = c.getString(0).length();
				break;
			}
		}
		c.close();
		db.close();

		return iRet;
	}

	/**
	 * 添加IP码
	 * 
	 * @param numbs
	 * @return void
	 */
	public void AddIpNumbers(List<String> numbs) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		ContentValues values;
		// Each number is looked up before it is inserted. A value repeated within the list is
		// inserted once, because the second lookup already finds the first insert.
		for (String num : numbs) {
			// The previous iteration's cursor is closed before a new one replaces it; the last
			// cursor is closed after the loop.
			if (c != null) {
				c.close();
			}
			c = db.query(TB_NAME_IPNUMBERS, null, IPNUMBER + " = ?",
					new String[] { num }, null, null, null);
			if (!c.moveToNext()) {
				values = new ContentValues();
				values.put(IPNUMBER, num);
				db.insert(TB_NAME_IPNUMBERS, IPNUMBER, values);
			}
		}
		if (c != null) {
			c.close();
		}
		db.close();
	}

	/**
	 * 批量删除IP码
	 * 
	 * @param numbs
	 * @return void
	 */
	public void DelIpNumbers(List<String> numbs) {
		SQLiteDatabase db = getWritableDatabase();
		for (String num : numbs) {
			// Removes each listed prefix; names that are not stored remove nothing.
			db.delete(TB_NAME_IPNUMBERS, IPNUMBER + " = ?", new String[] { num });
		}
		db.close();
	}

	/**
	 * 拒接短信插入
	 * 
	 * @param smsEntitys
	 * @return int
	 */
	public int insertSpamSMS(List<CalbeLiaSMSItem> smsEntitys) {
		SQLiteDatabase db = null;
		int count = 0;

		db = this.getWritableDatabase();
		for (CalbeLiaSMSItem smsEntity : smsEntitys) {
			ContentValues values = new ContentValues();
			// The key is the item's id plus a random int, so storing the same message twice
			// usually gets two distinct keys. A collision with an existing key makes the insert
			// return -1.
			values.put(ID, smsEntity.getId() + new Random().nextInt());
			values.put(THREAD_ID, smsEntity.getThreadID());
			values.put(ADDRESS, smsEntity.getFrom());
			values.put(PERSON, smsEntity.getPerson());
			values.put(DATE, smsEntity.getDate());
			values.put(PROTOCOL, smsEntity.getProtocol());
			values.put(READ, smsEntity.isRead());
			values.put(STATUS, smsEntity.getStatus());
			values.put(TYPE, smsEntity.getType());
			values.put(REPLY_PATH_PRESENT, smsEntity.getReplyPathPresent());
			values.put(SUBJECT, smsEntity.getSubject());
			values.put(BODY, smsEntity.getBody());
			values.put(SERVICE_CENTER, smsEntity.getServiceCenter());
			values.put(PHONE_TYPE, smsEntity.getPhoneType());

			db.insert(TB_NAME, ID, values);

			// Counts list entries, not successful inserts, so the result equals the list size.
			count++;
		}
		db.close();
		return count;
	}

	/**
	 * 获取拒接短信号码段
	 * 
	 * @return List
	 */
	public List<Map<String, Object>> getSmsFilterNumSegs() {
		SQLiteDatabase db = getWritableDatabase();
		// SQLiteQueryBuilder treats an empty column array like null and selects every column, so
		// the builder can find numSeg by name.
		Cursor c = db.query(TB_NAME_SMS_FILTER_NUMSEG, new String[] {},
				null, null, null, null, null);

		List<Map<String, Object>> numSegList = buildNumSegListEntity(c);
		c.close();
		db.close();

		return numSegList;
	}
	

	/**
	 * Shared by the SMS and incoming-call number-segment getters, because both tables name the
	 * column "numSeg". Each row becomes a one-entry map under the key "num".
	 */
	public static List<Map<String, Object>> buildNumSegListEntity(Cursor c) {
		List<Map<String, Object>> numSegListEntity = new ArrayList<Map<String, Object>>();
		while (c.moveToNext()) {
			Map<String, Object> hm = new HashMap<String, Object>();
			hm.put("num", c.getString(c.getColumnIndex(SMS_FILTER_NUMSEG_NUM)));
			numSegListEntity.add(hm);
		}
		return numSegListEntity;
	}

	/**
	 * 获取拒接短信关键字
	 * 
	 * @return List
	 */
	public List<Map<String, Object>> getSmsFilterKeywords() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TB_NAME_SMS_FILTER_KEYWORD, new String[] {},
				null, null, null, null, null);

		List<Map<String, Object>> keywordList = buildKeywordListEntity(c);
		c.close();
		db.close();

		return keywordList;
	}
	
	/**
	 * Wraps each stored keyword in a one-entry map under the key "keyword", keeping query order.
	 */
	public static List<Map<String, Object>> buildKeywordListEntity(Cursor c) {
		List<Map<String, Object>> keywordListEntity = new ArrayList<Map<String, Object>>();
		while (c.moveToNext()) {
			Map<String, Object> hm = new HashMap<String, Object>();
			hm.put("keyword", c.getString(c.getColumnIndex(SMS_FILTER_KEYWORD)));
			keywordListEntity.add(hm);
		}
		return keywordListEntity;
	}

	/**
	 * Returns false only when the SMS filter preference is off. Otherwise it returns true, and
	 * when time windows are enabled it updates the SMS block role as a side effect: the matching
	 * window's role if the time is inside one, or the stored temporary role otherwise.
	 */
	public boolean isFilterWorking(int tmH, int tmM) {
		boolean bRet = true;
		if (!AntiharassmentPreferences.getIsSmsFilterWorking()) {
			bRet = false;
		} else {
			if (AntiharassmentPreferences.getSmsFilterTimeOn() != 0) {
				if (!isCurrentTimeInRunningTimes(tmH, tmM)) {
					AntiharassmentPreferences.setSmsBlockRole(AntiharassmentPreferences.getSmsBlockRoleTemp());
				}
			}
		}
		return bRet;
	}
	
	/**
	 * True if any stored SMS window contains the given time. Unlike isCurrentTimeInRunningTimes,
	 * it changes no preference, which is why the clash check uses it.
	 */
	private boolean isAddTimeInRunningTimes(int tmH, int tmM) {
		boolean re = false;
		List<Map<String, Integer>> times = getSmsFilterRunningTimes();

		if (times.size() > 0) {

			for (int i = 0; i < times.size(); i++) {

				int tBH = 0;
				int tBM = 0;
				int tEH = 0;
				int tEM = 0;

				tBH = times.get(i).get(SMS_FILTER_RUNNING_TIME_B_H);
				tBM = times.get(i).get(SMS_FILTER_RUNNING_TIME_B_M);
				tEH = times.get(i).get(SMS_FILTER_RUNNING_TIME_E_H);
				tEM = times.get(i).get(SMS_FILTER_RUNNING_TIME_E_M);

				re = isTimeInRange(tBH, tBM, tEH, tEM, tmH, tmM);

				if (re)
					break;
			}
		} 
		
		return re;

	}
	
	/**
	 * Scans stored windows in query order; the first one containing the time wins.
	 */
	private boolean isCurrentTimeInRunningTimes(int tmH, int tmM) {
		boolean re = false;
		List<Map<String, Integer>> times = getSmsFilterRunningTimes();

		if (times.size() > 0) {

			for (int i = 0; i < times.size(); i++) {

				int tBH = 0;
				int tBM = 0;
				int tEH = 0;
				int tEM = 0;

				tBH = times.get(i).get(SMS_FILTER_RUNNING_TIME_B_H);
				tBM = times.get(i).get(SMS_FILTER_RUNNING_TIME_B_M);
				tEH = times.get(i).get(SMS_FILTER_RUNNING_TIME_E_H);
				tEM = times.get(i).get(SMS_FILTER_RUNNING_TIME_E_M);

				re = isTimeInRange(tBH, tBM, tEH, tEM, tmH, tmM);

				if (re) {
					// The first matching window's role becomes the active SMS block role; later
					// overlapping windows are not consulted.
					AntiharassmentPreferences.setSmsBlockRole(times.get(i)
							.get(SMS_FILTER_BLOCK_ROLE));
					break;
				}
			}
		}
		return re;
	}

	/**
	 * Each map holds the row id and the five values read by position: begin hour, begin minute,
	 * end hour, end minute and block role. The text columns are converted by getInt.
	 */
	private synchronized List<Map<String, Integer>> getSmsFilterRunningTimes() {
		List<Map<String, Integer>> timeList = new ArrayList<Map<String, Integer>>();

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TB_NAME_SMS_FILTER_RUNNING_TIME, null, null, null, null, null, null);

		while (c.moveToNext()) {
			Map<String, Integer> hm = new HashMap<String, Integer>();
			hm.put("id", c.getInt(0));
			hm.put(SMS_FILTER_RUNNING_TIME_B_H, c.getInt(1));
			hm.put(SMS_FILTER_RUNNING_TIME_B_M, c.getInt(2));
			hm.put(SMS_FILTER_RUNNING_TIME_E_H, c.getInt(3));
			hm.put(SMS_FILTER_RUNNING_TIME_E_M, c.getInt(4));
			hm.put(SMS_FILTER_BLOCK_ROLE, c.getInt(5));
			timeList.add(hm);
		}
		c.close();
		db.close();

		return timeList;
	}
	
	
	/**
	 * Checks whether tmH:tmM falls in the window from tsh:tsm to teh:tem, both ends inclusive.
	 * Three cases are handled: the begin hour before the end hour, the begin hour after it (a
	 * window across midnight), and both in the same hour.
	 */
	public boolean isTimeInRange(int tsh, int tsm, int teh, int tem, int tmH, int tmM) {
		
		boolean result = false;
		int tBH = tsh;
		int tBM = tsm;
		int tEH = teh;
		int tEM = tem;
		
		// Same-day window. For 08:15–10:45, hours strictly between pass; at 08:00 the minute check
		// fails, and at 10:45 it passes.
		if (tBH < tEH) {		
			if (tmH > tBH && tmH < tEH) {
				result = true;
			} else if (tmH == tBH) {
				if (tmM >= tBM) {
					result = true;
				}
			} else if (tmH == tEH) {
				if (tmM <= tEM) {
					result = true;
				}
			}
		} else if (tBH > tEH) {		
			if (tmH <= tBH && tmH >= tEH) {
				if (tmH == tBH) {
					if (tmM >= tBM) {
						result = true;
					}
				} else if (tmH == tEH) {
					if (tmM <= tEM) {
						result = true;
					}
				}
			} else {
				result = true;					
			}
		} else {
			if (tBH == tEH && tmH == tBH && tmM >= tBM && tmM <= tEM) {
				result = true;					
			}	
		}
		return result;
    }
	

	/**
	 * 获取所有拒接短信记录
	 * 
	 * @return List<CalbeLiaSMSItem>
	 */
	public List<CalbeLiaSMSItem> getAllSpam() {
		SQLiteDatabase db = getWritableDatabase();
		// Dates are stored as text, so the descending order is by string comparison.
		Cursor c = db.query(TB_NAME, null, null, null, null, null, DATE + " desc");

		List<CalbeLiaSMSItem> smsEntitys = buildSMSEntity(c);
		c.close();
		db.close();

		return smsEntitys;
	}
	
	/**
	 * Maps each row by position in the onCreate column order. read and status are read with
	 * getInt; everything else is read as a string or long.
	 */
	public static List<CalbeLiaSMSItem> buildSMSEntity(Cursor cursor) {
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();

		while (cursor.moveToNext()) {
			CalbeLiaSMSItem smsEntity = new CalbeLiaSMSItem();
			smsEntity.setId(cursor.getLong(0));
			smsEntity.setThreadID(cursor.getLong(1));
			smsEntity.setFrom(cursor.getString(2));
			smsEntity.setPerson(cursor.getString(3));
			smsEntity.setDate(cursor.getString(4));
			smsEntity.setProtocol(cursor.getString(5));
			smsEntity.setRead(cursor.getInt(6));
			smsEntity.setStatus(cursor.getInt(7));
			smsEntity.setType(cursor.getString(8));
			smsEntity.setReplyPathPresent(cursor.getString(9));
			smsEntity.setSubject(cursor.getString(10));
			smsEntity.setBody(cursor.getString(11));
			smsEntity.setServiceCenter(cursor.getString(12));
			String  phoneType = cursor.getString(13);
			// A null or empty phone type becomes the empty string, so callers never receive null
			// here.
			if (phoneType==null || phoneType.length()==0)
				phoneType = "";
			smsEntity.setPhoneType(phoneType);
			
			smsEntitys.add(smsEntity);
		}

		return smsEntitys;
	}

	/**
	 * 删除拒接信息
	 * 
	 * @param smsEntitys
	 * @return int
	 */
	public int deleteSpecSMS(List<CalbeLiaSMSItem> smsEntitys) {
		SQLiteDatabase db = null;
		int count = 0;

		db = this.getWritableDatabase();
		for (CalbeLiaSMSItem smsEntity : smsEntitys) {
			// Deletes by the stored key, so items must carry the id read back from this table, not
			// the id that was passed to insertSpamSMS. The count is incremented per item even when
			// no row matched.
			db.delete(TB_NAME, ID + "=?", new String[] { String.valueOf(smsEntity.getId()) });
			count++;
		}

		db.close();

		return count;
	}
	
	/**
	 * The same pattern as isFilterWorking, for incoming calls. The result depends only on the
	 * on/off preference; the window scan only updates the incoming-call block role.
	 */
	public boolean isIncallFilterWorking(int tmH,int tmM){
		boolean bRet = true;
		if (!AntiharassmentPreferences.getIsIncallFilterWorking()) {
			bRet = false;
		} else {
			if (AntiharassmentPreferences.getIncallFilterTimeOn() != 0) {
				if (!isCurrentTimeInRunningTimeIncall(tmH, tmM)) {
					AntiharassmentPreferences.SetIncallBlockRole(AntiharassmentPreferences.getIncallBlockRoleTemp());
				}
			}
		}
		return bRet;
	}
		   
	/**
	 * The first stored incoming-call window containing the time sets the active incoming-call
	 * block role.
	 */
	private boolean isCurrentTimeInRunningTimeIncall(int tmH, int tmM) {
		boolean re = false;
		List<Map<String, Integer>> times = getIncallFilterRunningTimes();

		if (times.size() > 0) {

			for (int i = 0; i < times.size(); i++) {

				int tBH = 0;
				int tBM = 0;
				int tEH = 0;
				int tEM = 0;

				tBH = times.get(i).get(INCALL_FILTER_RUNNING_TIME_B_H);
				tBM = times.get(i).get(INCALL_FILTER_RUNNING_TIME_B_M);
				tEH = times.get(i).get(INCALL_FILTER_RUNNING_TIME_E_H);
				tEM = times.get(i).get(INCALL_FILTER_RUNNING_TIME_E_M);

				re = isTimeInRange(tBH, tBM, tEH, tEM, tmH, tmM);

				if (re) {
					AntiharassmentPreferences
							.SetIncallBlockRole(times.get(i).get(
									INCALL_FILTER_RUNNING_BLOCKROLE));
					break;
				}
			}
		}
		return re;
	}
		   
	/**
	 * Same shape as the SMS window maps, keyed by the incoming-call constants, which are the same
	 * strings.
	 */
	private List<Map<String, Integer>> getIncallFilterRunningTimes() {
		List<Map<String, Integer>> timeList = new ArrayList<Map<String, Integer>>();

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TB_NAME_INCALL_FILTER_RUNNING_TIME, null, null,
				null, null, null, null);

		while (c.moveToNext()) {
			Map<String, Integer> hm = new HashMap<String, Integer>();
			hm.put(INCALL_ID, c.getInt(0));
			hm.put(INCALL_FILTER_RUNNING_TIME_B_H, c.getInt(1));
			hm.put(INCALL_FILTER_RUNNING_TIME_B_M, c.getInt(2));
			hm.put(INCALL_FILTER_RUNNING_TIME_E_H, c.getInt(3));
			hm.put(INCALL_FILTER_RUNNING_TIME_E_M, c.getInt(4));
			hm.put(INCALL_FILTER_RUNNING_BLOCKROLE, c.getInt(5));
			timeList.add(hm);
		}
		c.close();
		db.close();

		return timeList;
	}
	
	
	
	public List<Map<String, Object>> getIncallFilterNumSegs() {
		SQLiteDatabase db = getReadableDatabase();
		// The empty projection selects all columns, and buildNumSegListEntity finds "numSeg" by
		// name.
		Cursor c = db.query(TB_NAME_INCALL_FILTER_NUMSEG, new String[] {},
				null, null, null, null, null);

		List<Map<String, Object>> numSegList = buildNumSegListEntity(c);
		c.close();
		db.close();
		return numSegList;
	}

	
	/**
	 * Returns only areas whose status is "1". Province (column 1) and city (column 2) are joined
	 * with no separator, so "P" and "C" give "PC".
	 */
	public List<String> getIncallBlockAreaList() {
		List<String> area = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TB_NAME_INCALL_FILTER_AREA, null,
				INCALL_FILTER_AREA_STATUS + "=?",
				new String[] { String.valueOf(1) }, null, null, null);

		while (c.moveToNext()) {
			String str = c.getString(1) + c.getString(2);
			area.add(str);
		}
		c.close();
		db.close();

		return area;
	}
		
	
	/**
	 * Uses the current time in milliseconds as both key and date. Thread id is always "1".
	 */
	public int insertSpamIncall(String strPhone, String strName,int phoneType) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID,String.valueOf(System.currentTimeMillis()));
		values.put(INCALL_THREAD_ID, "1");
		values.put(INCALL_ADDRESS,strPhone);
		values.put(INCALL_PERSON,strName);
		values.put(INCALL_DATE, String.valueOf(System.currentTimeMillis()));
		values.put(PHONE_TYPE,phoneType);
		// The new row id is cast to int, and a failed insert yields -1.
		int count = (int) db.insert(TB_NAME_INCALL,ADDRESS,values);
		
		db.close();
		
		return count;
	}

	
	/**
	 * No uniqueness check: the same keyword can be stored more than once, and the delete below
	 * removes all copies.
	 */
	public long addSmsKeywordFilter(String keyword) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SMS_FILTER_KEYWORD, keyword);
		long l = db.insert(TB_NAME_SMS_FILTER_KEYWORD, null, values);
		db.close();
		return l;
	}
	
	
	public void delSmsKeywordFilter(String keyword) {
		SQLiteDatabase db = getReadableDatabase();
		// Removes every row whose keyword equals the argument exactly.
		db.delete(TB_NAME_SMS_FILTER_KEYWORD, SMS_FILTER_KEYWORD + "=?",new String[] { keyword });
		db.close();
	}
	
	/**
	 * 添加拒接短信号码段
	 * 
	 * @param num
	 * @return long
	 */
	public long addSmsNumSegFilter(String num) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SMS_FILTER_NUMSEG_NUM, num);
		long l = db.insert(TB_NAME_SMS_FILTER_NUMSEG, null, values);
		db.close();
		return l;
	}

	public void delSmsNumSegFilter(String num) {
		SQLiteDatabase db = getReadableDatabase();
		int re = db.delete(TB_NAME_SMS_FILTER_NUMSEG, SMS_FILTER_NUMSEG_NUM + "=?",
				new String[] { num });

		// The preference counter drops by one whenever at least one row is removed, even if
		// several matching rows went.
		if (re != 0) {
			int temp = AntiharassmentPreferences.getSmsFilterNumsegOn();
			AntiharassmentPreferences.setSmsFilterNumsegOn(temp - 1);
		}

		db.close();
	}

	/**
	 * 获取所有拒接短信时段策略列表
	 * 
	 * @return list
	 */
	public List<Map<String, String>> getSmsFilterRunningTimeList() {
		// Builds display rows keyed "id", TIME_RANGE and blockRole, where the role is turned into
		// its resource text.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		List<Map<String, Integer>> time = getSmsFilterRunningTimes();
		int size = time.size();

		for (int i = 0; i < size; i++) {
			Map<String, String> hm = new HashMap<String, String>();

			hm.put("id", String.valueOf(time.get(i).get("id")));

			String temp = convertTimeToString(
					time.get(i).get(SMS_FILTER_RUNNING_TIME_B_H),
					time.get(i).get(SMS_FILTER_RUNNING_TIME_B_M),
					time.get(i).get(SMS_FILTER_RUNNING_TIME_E_H),
					time.get(i).get(SMS_FILTER_RUNNING_TIME_E_M));

			hm.put(TIME_RANGE, temp);
			hm.put(SMS_FILTER_BLOCK_ROLE,
					getSmsBlockRoleStr(time.get(i).get(SMS_FILTER_BLOCK_ROLE)));
			list.add(hm);
		}
		return list;
	}

	/**
	 * Zero-pads each part below 10. Example: (7, 5, 18, 30) gives "07:05 -- 18:30".
	 */
	protected String convertTimeToString(int tbh, int tbm, int teh, int tem) {
		String bh, bm, eh, em;

		if (tbh < 10)
			bh = "0" + tbh;
		else {
			bh = String.valueOf(tbh);
		}

		if (tbm < 10)
			bm = "0" + tbm;
		else {
			bm = String.valueOf(tbm);
		}

		if (teh < 10)
			eh = "0" + teh;
		else {
			eh = String.valueOf(teh);
		}

		if (tem < 10)
			em = "0" + tem;
		else {
			em = String.valueOf(tem);
		}

		return bh + ":" + bm + " -- " + eh + ":" + em;
	}

	/**
	 * Ids 0 to 5 index the sms_block_role_items array directly; any other id returns null.
	 */
	public String getSmsBlockRoleStr(int id) {
		String str = null;

		String[] temp = MASafeGuard.getInstance().getResources()
				.getStringArray(R.array.sms_block_role_items);

		if (id == 0)
			str = temp[0];
		else if (id == 1)
			str = temp[1];
		else if (id == 2)
			str = temp[2];
		else if (id == 3)
			str = temp[3];
		else if (id == 4)
			str = temp[4];
		else if (id == 5)
			str = temp[5];

		return str;
	}

	/**
	 * Returns true for a new SMS window that is reversed (begin after end), that has an endpoint
	 * inside a stored window, or that contains a whole stored window. None of these branches
	 * resets the result to false.
	 */
	public boolean isSmsRunningTimeAddClash(int tsh, int tsm, int teh, int tem) {
		boolean re = false;

		if (tsh > teh) {
			re = true;
		} else if (tsh == teh) {
			if (tsm > tem)
				re = true;
		}

		// Endpoint test. With 09:00–10:00 stored, a new 09:30–11:00 clashes because 09:30 lies
		// inside it.
		if (isAddTimeInRunningTimes(tsh, tsm) || isAddTimeInRunningTimes(teh, tem)) {
			re = true;
		} else {
			if (isCurrentRangeIncludeStoreInDBSms(tsh, tsm, teh, tem)) {
				re = true;
			}
		}

		return re;
	}

	/**
	 * True if some stored window has both its begin and its end inside the given range. With
	 * 09:00–10:00 stored, 08:00–11:00 clashes here even though neither of its endpoints lies
	 * inside the stored window.
	 */
	public boolean isCurrentRangeIncludeStoreInDBSms(int tsh, int tsm, int teh, int tem) {
		boolean re = false;
		List<Map<String, Integer>> times = getSmsFilterRunningTimes();

		if (times.size() > 0) {

			for (int i = 0; i < times.size(); i++) {

				int tBH = 0;
				int tBM = 0;
				int tEH = 0;
				int tEM = 0;

				tBH = times.get(i).get(SMS_FILTER_RUNNING_TIME_B_H);
				tBM = times.get(i).get(SMS_FILTER_RUNNING_TIME_B_M);
				tEH = times.get(i).get(SMS_FILTER_RUNNING_TIME_E_H);
				tEM = times.get(i).get(SMS_FILTER_RUNNING_TIME_E_M);

				if (isTimeInRange(tsh, tsm, teh, tem, tBH, tBM) && isTimeInRange(tsh, tsm, teh, tem, tEH, tEM)) {
					re = true;
				}
				if (re)
					break;
			}
		}
		return re;
	}

	/**
	 * 添加短信拒接时段策略
	 * 
	 * @param tbh
	 * @param tbm
	 * @param teh
	 * @param tem
	 * @param role
	 * 
	 * @return long
	 */
	public long addSmsFilterRunningTime(int tbh, int tbm, int teh, int tem, int role) {
		// Stores the window exactly as given; the clash checks are separate methods.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SMS_FILTER_RUNNING_TIME_B_H, tbh);
		values.put(SMS_FILTER_RUNNING_TIME_B_M, tbm);
		values.put(SMS_FILTER_RUNNING_TIME_E_H, teh);
		values.put(SMS_FILTER_RUNNING_TIME_E_M, tem);
		values.put(SMS_FILTER_BLOCK_ROLE, role);
		long re = db.insert(TB_NAME_SMS_FILTER_RUNNING_TIME, null, values);
		db.close();
		return re;
	}

	/**
	 * 删除拒接短信时段策略
	 * 
	 * @param id
	 */
	public void delSmsFilterRunningTime(String id) {
		SQLiteDatabase db = getWritableDatabase();
		// The preference counter of SMS time windows drops by one only when a row was actually
		// deleted.
		int d = db.delete(TB_NAME_SMS_FILTER_RUNNING_TIME, "id=?", new String[] { id });

		if (d != 0) {
			int temp = AntiharassmentPreferences.getSmsFilterTimeOn();
			AntiharassmentPreferences.setSmsFilterTimeOn(temp - 1);
		}

		db.close();
	}

	/**
	 * Changes only the role of the window with this id; its times stay.
	 */
	public void updateSmsFilterBlockRole(String id, int role) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(SMS_FILTER_BLOCK_ROLE, role);

		db.update(TB_NAME_SMS_FILTER_RUNNING_TIME, values, "id=?", new String[] { id });

		db.close();
	}
	
	public List<CalbeLiaInCallItem> getAllSpamIncall() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TB_NAME_INCALL, null, null, null, null, null, DATE + " desc");
			
		List<CalbeLiaInCallItem> incallEntitys = buildINCALLEntity(c);
		c.close();
		db.close();

		return incallEntitys;
	}
		
	/**
	 * Maps the call rows by position. Phone type 1 or 2 becomes the matching card string from
	 * resources; any other value leaves the item's phone type unset.
	 */
	public static List<CalbeLiaInCallItem> buildINCALLEntity(Cursor cursor) {
		List<CalbeLiaInCallItem> incallEntitys = new ArrayList<CalbeLiaInCallItem>();
		while (cursor.moveToNext()) {
			CalbeLiaInCallItem incallEntity = new CalbeLiaInCallItem();
			incallEntity.setId(cursor.getLong(0));
			incallEntity.setThreadID(cursor.getLong(1));
			incallEntity.setAddress(cursor.getString(2));
			incallEntity.setPerson(cursor.getString(3));
			incallEntity.setDate(cursor.getString(4));
			int type = cursor.getInt(5);
			if(type==1){
			    incallEntity.setPhoneType(MASafeGuard.getInstance().getResources().getString(R.string.ms_g_card));
			}else if(type==2){
				incallEntity.setPhoneType(MASafeGuard.getInstance().getResources().getString(R.string.ms_c_card));
			}
			
			incallEntitys.add(incallEntity);
		}
		return incallEntitys;
	}
		
	public int deleteSpecIncall(List<CalbeLiaInCallItem> incallEntitys) {
		SQLiteDatabase db = null;
		int count = 0;

		db = this.getWritableDatabase();
		for (CalbeLiaInCallItem incallEntity : incallEntitys) {
			// Unlike deleteSpecSMS, this adds the number of rows really deleted, so ids that are
			// not stored add 0.
			count += db.delete(TB_NAME_INCALL, ID + "=?", new String[] { String.valueOf(incallEntity.getId())});
		}
		db.close();
		return count;
	}
		
	/**
	 * Same display rows as the SMS list, with the role text taken from the incoming-call role
	 * array.
	 */
	public List<Map<String, String>> getIncallFilterRunningTimeList() {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		List<Map<String, Integer>> time = getIncallFilterRunningTimes();
		int size = time.size();

		for (int i = 0; i < size; i++) {
			Map<String, String> hm = new HashMap<String, String>();

			hm.put(INCALL_ID, String.valueOf(time.get(i).get(INCALL_ID)));

			String temp = convertTimeToString(
					time.get(i).get(INCALL_FILTER_RUNNING_TIME_B_H),
					time.get(i).get(INCALL_FILTER_RUNNING_TIME_B_M),
					time.get(i).get(INCALL_FILTER_RUNNING_TIME_E_H),
					time.get(i).get(INCALL_FILTER_RUNNING_TIME_E_M));

			hm.put(TIME_RANGE, temp);
			hm.put(INCALL_FILTER_RUNNING_BLOCKROLE, getBlockRoleString(time.get(
					i).get(INCALL_FILTER_RUNNING_BLOCKROLE)));

			list.add(hm);
		}

		return list;
	}

	/**
	 * Values 0 to 4 index incall_block_roles_items; any other value returns null.
	 */
	public String getBlockRoleString(int num) {
		String str = null;

		String[] temp = MASafeGuard.getInstance().getResources()
				.getStringArray(R.array.incall_block_roles_items);

		if (num == 0) {
			str = temp[0];
		} else if (num == 1) {
			str = temp[1];
		} else if (num == 2) {
			str = temp[2];
		} else if (num == 3) {
			str = temp[3];
		} else if (num == 4) {
			str = temp[4];
		}

		return str;
	}
		   
	/**
	 * The same three clash tests as isSmsRunningTimeAddClash, run against the incoming-call
	 * windows.
	 */
	public boolean isIncallRunningTimeAddClash(int tsh, int tsm, int teh, int tem) {
		boolean re = false;

		if (tsh > teh) {
			re = true;
		} else if (tsh == teh) {
			if (tsm > tem)
				re = true;
		}

		if (isAddTimeInRunningTimesIncall(tsh, tsm) || isAddTimeInRunningTimesIncall(teh, tem)) {
			re = true;
		} else {
			if (isCurrentRangeIncludeStoreInDBIncall(tsh, tsm, teh, tem)) {
				re = true;
			}
		}

		return re;
	}
		   
	/**
	 * Pure lookup with no preference side effects, used for the endpoint part of the clash check.
	 */
	private boolean isAddTimeInRunningTimesIncall(int tmH, int tmM) {
		boolean re = false;
		List<Map<String, Integer>> times = getIncallFilterRunningTimes();

		if (times.size() > 0) {

			for (int i = 0; i < times.size(); i++) {

				int tBH = 0;
				int tBM = 0;
				int tEH = 0;
				int tEM = 0;

				tBH = times.get(i).get(INCALL_FILTER_RUNNING_TIME_B_H);
				tBM = times.get(i).get(INCALL_FILTER_RUNNING_TIME_B_M);
				tEH = times.get(i).get(INCALL_FILTER_RUNNING_TIME_E_H);
				tEM = times.get(i).get(INCALL_FILTER_RUNNING_TIME_E_M);

				re = isTimeInRange(tBH, tBM, tEH, tEM, tmH, tmM);

				if (re) {
					break;
				}
			}
		}
		return re;
	}
		
	/**
	 * True when a stored incoming-call window lies wholly inside the given range, tested through
	 * both of its endpoints.
	 */
	public boolean isCurrentRangeIncludeStoreInDBIncall(int tsh, int tsm, int teh, int tem) {
		boolean re = false;
		List<Map<String, Integer>> times = getIncallFilterRunningTimes();

		if (times.size() > 0) {

			for (int i = 0; i < times.size(); i++) {

				int tBH = 0;
				int tBM = 0;
				int tEH = 0;
				int tEM = 0;

				tBH = times.get(i).get(INCALL_FILTER_RUNNING_TIME_B_H);
				tBM = times.get(i).get(INCALL_FILTER_RUNNING_TIME_B_M);
				tEH = times.get(i).get(INCALL_FILTER_RUNNING_TIME_E_H);
				tEM = times.get(i).get(INCALL_FILTER_RUNNING_TIME_E_M);

				if (isTimeInRange(tsh, tsm, teh, tem, tBH, tBM) && isTimeInRange(tsh, tsm, teh, tem, tEH, tEM)) {
					re = true;
				}
				if (re)
					break;
			}
		}
		return re;
	}
		
	public long addIncallFilterRunningTime(int tsh, int tsm, int teh, int tem, int blockRole) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(INCALL_FILTER_RUNNING_TIME_B_H, tsh);
		values.put(INCALL_FILTER_RUNNING_TIME_B_M, tsm);
		values.put(INCALL_FILTER_RUNNING_TIME_E_H, teh);
		values.put(INCALL_FILTER_RUNNING_TIME_E_M, tem);
		values.put(INCALL_FILTER_RUNNING_BLOCKROLE, blockRole);

		long re = db.insert(TB_NAME_INCALL_FILTER_RUNNING_TIME,
				null, values);

		db.close();

		return re;
	}
		   
	public void delIncallFilterRunningTime(String id) {
		SQLiteDatabase db = getWritableDatabase();
		int re = db.delete(TB_NAME_INCALL_FILTER_RUNNING_TIME,
				INCALL_ID + "=?", new String[] { id });

		// Decrements the incoming-call time-window counter only if a row was removed.
		if (re != 0) {
			int temp = AntiharassmentPreferences.getIncallFilterTimeOn();
			AntiharassmentPreferences.setIncallFilterTimeOn(temp - 1);
		}
		db.close();
	}
	   
	public void updateIncallFilterBlockRole(String id, int blockRole) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(INCALL_FILTER_RUNNING_BLOCKROLE, blockRole);
		db.update(TB_NAME_INCALL_FILTER_RUNNING_TIME, values, INCALL_ID + "=?",
				new String[] { id });

		db.close();
	}
	
	public long addIncallNumSegFilter(String num) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(INCALL_FILTER_NUMSEG_NUM, num);
		long l = db.insert(TB_NAME_INCALL_FILTER_NUMSEG, null, values);

		db.close();

		return l;				
	}
	
	public void delIncallNumSegFilter(String num) {
		SQLiteDatabase db = getReadableDatabase();
		int re = db.delete(TB_NAME_INCALL_FILTER_NUMSEG,
				INCALL_FILTER_NUMSEG_NUM + "=?", new String[] { num });

		// Decrements the incoming-call number-segment counter once per call that removed any row.
		if (re != 0) {
			int temp = AntiharassmentPreferences.getIncallFilterNumsegOn();
			AntiharassmentPreferences.setIncallFilterNumsegOn(temp - 1);
		}

		db.close();
	}
	
	/**
	 * Selected areas only (status "1"), with province and city kept apart under their column keys.
	 */
	public List<Map<String, String>> getIncallFilterBlockArea() {
		List<Map<String, String>> area = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TB_NAME_INCALL_FILTER_AREA, null,
				INCALL_FILTER_AREA_STATUS + "=?",
				new String[] { String.valueOf(1) }, null, null, null);

		while (c.moveToNext()) {
			Map<String, String> hm = new HashMap<String, String>();

			hm.put(INCALL_FILTER_AREA_PROVINCE, c.getString(1));
			hm.put(INCALL_FILTER_AREA_CITY, c.getString(2));

			area.add(hm);
		}
		c.close();
		db.close();

		return area;
	}

	/**
	 * Collects each distinct province in first-seen order; the list check keeps duplicate rows
	 * out.
	 */
	public List<String> getIncallFilterAreaProvince(Context context) {
		List<String> cities = new ArrayList<String>();

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TB_NAME_INCALL_FILTER_AREA,
				new String[] { INCALL_FILTER_AREA_PROVINCE }, null, null,
				null, null, null);
		while (c.moveToNext()) {
			String city = c.getString(c.getColumnIndex(INCALL_FILTER_AREA_PROVINCE));

			if (!cities.contains(city))
				cities.add(city);
		}
		c.close();
		db.close();

		return cities;
	}

	/**
	 * All cities stored under the given province, in query order, with no deduplication.
	 */
	public List<String> getIncallFilterAreaCity(String province) {
		List<String> cities = new ArrayList<String>();

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TB_NAME_INCALL_FILTER_AREA,
				new String[] { INCALL_FILTER_AREA_CITY },
				INCALL_FILTER_AREA_PROVINCE + "=?", new String[] { province },
				null, null, null);
		while (c.moveToNext()) {
			String city = c.getString(c.getColumnIndex(INCALL_FILTER_AREA_CITY));
			cities.add(city);
		}
		c.close();
		db.close();

		return cities;
	}

	/**
	 * Marks the matching province/city row as blocked and returns the number of rows updated, 0 if
	 * the pair is unknown.
	 */
	public int addIncallFilterAreaStatus(String province, String city) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(INCALL_FILTER_AREA_STATUS, String.valueOf(1));
		int i = db.update(TB_NAME_INCALL_FILTER_AREA, values,
				INCALL_FILTER_AREA_PROVINCE + "=? and "
						+ INCALL_FILTER_AREA_CITY + "=?", new String[] {
						province, city });

		db.close();

		return i;
	}

	public void deleteIncallFilterBlockArea(String province, String city) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.clear();

		values.put(INCALL_FILTER_AREA_STATUS, 0);

		int re = db.update(TB_NAME_INCALL_FILTER_AREA, values,
				INCALL_FILTER_AREA_PROVINCE + "=? and "
						+ INCALL_FILTER_AREA_CITY + "=?", new String[] {
						province, city });

		// Unblocking writes status 0 and decrements the area counter only if a row matched.
		if (re != 0) {
			int temp = AntiharassmentPreferences.getIncallFilterAreaOn();
			AntiharassmentPreferences.setIncallFilterAreaOn(temp - 1);
		}

		db.close();
	}
	
	/**
	 * Writes each item back into the system SMS inbox as a read message and counts the inserts
	 * that returned a URI. The blocked table itself is not changed.
	 */
	public int recoverSpamSMS2System(List<CalbeLiaSMSItem> smsEntitys) {
		int count = 0;
		
		Uri smsInboxUri = Uri.parse(SMS_INBOX_URI);
		
		for (CalbeLiaSMSItem smsEntity : smsEntitys) {
			String address = smsEntity.getFrom();
			String body = smsEntity.getBody();
			String subject = smsEntity.getSubject();
			// The stored date must be a decimal number string, or Long.valueOf throws
			// NumberFormatException.
			Long date = Long.valueOf(smsEntity.getDate());
			Uri returnUri = this.addMessageToUri(context.getContentResolver(), smsInboxUri, address,
					body, subject, date, true, false, -1L);
			
			if (returnUri != null) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Builds the values for a provider insert into the given URI. Date, the status value 64 and
	 * thread id are added only when supplied.
	 */
	private Uri addMessageToUri(ContentResolver resolver,
			Uri uri, String address, String body, String subject,
			Long date, boolean read, boolean deliveryReport, long threadId) {
		ContentValues values = new ContentValues(7);

		values.put("address", address);
		if (date != null) {
			values.put("date", date);
		}
		values.put("read", read ? Integer.valueOf(1) : Integer.valueOf(0));
		values.put("subject", subject);
		values.put("body", body);
		if (deliveryReport) {
			values.put("status", Integer.valueOf(64));
		}
		// -1 means no thread id is sent.
		if (threadId != -1L) {
			values.put("thread_id", Long.valueOf(threadId));
		}
		return resolver.insert(uri, values);
	}

    /**
     * Fills the area table from the raw areas resource, one row per line, each with status 0 (not
     * blocked).
     */
    public void InitIncallFilterAreaTable(SQLiteDatabase db) {
		String province = null;
		String city = null;
		int index;
		int length;
		String str = null;
		
		ContentValues values;
		Cursor c = db.query(TB_NAME_INCALL_FILTER_AREA, null, null, null,null, null, null);
		
		values = new ContentValues();
		InputStream reader = context.getResources().openRawResource(R.raw.areas);
		BufferedReader br;

		try {
			// The resource is decoded as GB2312.
			br = new BufferedReader(new InputStreamReader(reader, "gb2312"));
			while((str= br.readLine())!=null){
				length = str.length();
				// The split is at the first '#': "X#Y#Z" gives province "X" and city "Y#Z". A line
				// without '#' makes substring throw StringIndexOutOfBoundsException, which the
				// IOException handlers below do not catch.
				index = str.indexOf("#");
				province = str.substring(0, index);
				city = str.substring(index+1, length);
				
				
				// One ContentValues object is reused, and clearing it keeps the previous line's
				// values out of the next row.
				values.clear();
				values.put(INCALL_FILTER_AREA_PROVINCE, province);
				values.put(INCALL_FILTER_AREA_CITY, city);
				values.put(INCALL_FILTER_AREA_STATUS, 0);
				db.insert(TB_NAME_INCALL_FILTER_AREA, null, values);
			}
			br.close();
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		c.close();
	}
}
