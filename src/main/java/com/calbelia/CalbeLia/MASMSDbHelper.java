/*
 * Stores the app's anti-harassment data in calbelia_db and copies blocked SMS and MMS back into
 * the system inbox through the content providers. The data covers blocked SMS, MMS and calls,
 * quarantined packages, filter switches, time windows, number segments, keywords, blocked areas,
 * prefix numbers and button press counts. One shared MASMSDbHelper is built by getDBHelper after
 * AntiharassmentDbHelper has opened the file, and its onCreate runs on every open to make missing
 * tables and seed default rows. Most public methods open the helper's database, run one query or
 * write and close it again, so the next call reopens it and repeats that onCreate pass. The build*
 * helpers turn cursors into items or maps, and the time-window checks combine stored windows with
 * MAGlobolSettings, whose block roles and counters they also change.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.antiharassment.CalbeLiaSMSItem;
import calbelia.safeguard.antiharassment.CalbeLiaInCallItem;
import calbelia.safeguard.antiharassment.AntiharassmentDbHelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.calbelia.DoWorkAsRoot.MADoFuncAsPhone;
import calbelia.safeguard.antiharassment.MASMSFilter.CallFilterEngStatus;
import calbelia.safeguard.antiharassment.MASMSFilter.FilterEngStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Helper over the file named DB_NAME. The constructor is private, so getDBHelper is the only way
 * to get an instance.
 */
public class MASMSDbHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "calbelia_db";
	/**
	 * Uses AntiharassmentDbHelper's version number, so both helpers expect the same schema version
	 * of the one shared file.
	 */
	public static final int VERSION = AntiharassmentDbHelper.VERSION;
	/**
	 * Process-wide instance, created by getDBHelper and never reset. The Context from the first
	 * call therefore stays in ctx for the life of the process.
	 */
	private static MASMSDbHelper mDbHelper = null;
	/**
	 * Reaches the ContentResolver when messages are copied back to the system inbox, and is passed
	 * to MADoFuncAsPhone.
	 */
	private Context ctx = null;

	/**
	 * Provider URIs the recover methods insert into. The MMS one also fixes the shape of the row
	 * URI that recoverSpamMMS2System cuts its row id from.
	 */
	private static final String SMS_INBOX_URI = "content://sms/inbox";
	private static final String MMS_INBOX_URI = "content://mms/inbox";

	/**
	 * Blocked SMS table. Its columns are created in the order of the constants below, id through
	 * PHONE_TYPE, and buildSMSEntity reads them by position 0 to 13, so that order must not
	 * change.
	 */
	public static final String TB_NAME = "ma_tb_spamsms";
	public static final String ID = "id";
	public static final String THREAD_ID = "thread_id";
	public static final String ADDRESS = "address";
	public static final String PERSON = "person";
	public static final String DATE = "date";
	public static final String PROTOCOL = "protocol";
	public static final String READ = "read";
	public static final String STATUS = "status";
	public static final String TYPE = "type";
	public static final String REPLY_PATH_PRESENT = "reply_path_present";
	public static final String SUBJECT = "subject";
	public static final String BODY = "body";
	public static final String SERVICE_CENTER = "service_center";
	/**
	 * Phone type column shared by the SMS, call and MMS tables. buildSMSEntity compares the stored
	 * SMS value with the text "GSM", while insertSpamIncall writes an int and buildINCALLEntity
	 * reads it back as one.
	 */
	public static final String PHONE_TYPE = "PHONE_TYPE";

	/**
	 * Blocked call table. buildINCALLEntity reads its six columns by position in the order
	 * onCreate creates them, with PHONE_TYPE last.
	 */
	public static final String TB_NAME_INCALL = "ma_tb_spamincall";
	public static final String INCALL_ID = "id";
	public static final String INCALL_THREAD_ID = "thread_id";
	public static final String INCALL_ADDRESS = "address";
	public static final String INCALL_PERSON = "person";
	public static final String INCALL_DATE = "date";

	/**
	 * Flag table whose only column, also its primary key, holds 0 or 1 for whether contacts were
	 * imported.
	 */
	public static final String TB_NAME_IMPORTCONTACTS = "ma_tb_import_contacts";
	public static final String IMPORTED_WN = "imported";

	/**
	 * Each status table below keys its rows by style and keeps a status plus begin and end hour
	 * and minute as text. The get and is methods read them back with getInt.
	 */
	public static final String TB_NAME_FILTER_STATUS = "ma_tb_filter_status";
	public static final String FILTER_STYLE = "style";
	public static final String FILTER_STATUS = "status";
	public static final String FILTER_TIMEZONE_B_H = "timebegin_h";
	public static final String FILTER_TIMEZONE_B_M = "timebegin_m";
	public static final String FILTER_TIMEZONE_E_H = "timeend_h";
	public static final String FILTER_TIMEZONE_E_M = "timeend_m";

	public static final String TB_NAME_CALL_FILTER_STATUS = "ma_tb_call_filter_status";
	public static final String CALL_FILTER_STYLE = "style";
	public static final String CALL_FILTER_STATUS = "status";
	public static final String CALL_FILTER_TIMEZONE_B_H = "timebegin_h";
	public static final String CALL_FILTER_TIMEZONE_B_M = "timebegin_m";
	public static final String CALL_FILTER_TIMEZONE_E_H = "timeend_h";
	public static final String CALL_FILTER_TIMEZONE_E_M = "timeend_m";

	/**
	 * Prefix table seeded by InitIPNumbersTable and matched by isIpNumber. The value itself is the
	 * primary key, so each prefix is stored at most once.
	 */
	public static final String TB_NAME_IPNUMBERS = "ma_tb_ipnumbers";
	public static final String IPNUMBER = "ipnumber";

	/**
	 * Flag table built like the import one: one row holding 0 or 1.
	 */
	public static final String TB_NAME_SHORTCUTSEXISTS = "ma_tb_shortcut_exists";
	public static final String SHORTCUT_EXISTS = "existsshortcut";

	public static final String _ID = "_id";

	public static final String PHONE_COMEFROM_OPEN = "PHONE_COMEFROM_OPEN";
	public static final String PHONE_COMEFROM_OPENVALUE = "PHONE_COMEFROM_OPENVALUE";

	// these for incall filter add
	public static final String TB_NAME_INCALL_FILTER_STATUS = "ma_tb_incall_filter_status";
	public static final String INCALL_FILTER_STYLE = "style";
	public static final String INCALL_FILTER_STATUS = "status";
	public static final String INCALL_FILTER_TIMEZONE_B_H = "timebegin_h";
	public static final String INCALL_FILTER_TIMEZONE_B_M = "timebegin_m";
	public static final String INCALL_FILTER_TIMEZONE_E_H = "timeend_h";
	public static final String INCALL_FILTER_TIMEZONE_E_M = "timeend_m";

	// these for virogeli add
	public static final String TB_NAME_GELI = "ma_tb_virongeli";
	/**
	 * Quarantined package table keyed by package name. buildGELIPKGEntity reads name, label and
	 * date at positions 0 to 2.
	 */
	public static final String GELI_PKG_NAME = "pkg_name";
	public static final String GELI_PKG_LABEL = "pkg_label";
	public static final String GELI_PKG_DATE = "date";

	/**
	 * Scan settings table with three seeded rows, styles 1, 2 and 3. isGeliPkgs reads style 1,
	 * isAtuoScanTime style 2 and isScanAfterPkgInstalled style 3.
	 */
	public static final String TB_NAME_SCAN_SETTING_STATUS = "ma_tb_scan_setting_status";
	public static final String SCAN_SETTING_STYLE = "style";
	public static final String SCAN_SETTING_STATUS = "status";
	public static final String SCAN_SETTING_TIMEZONE_B_H = "timebegin_h";
	public static final String SCAN_SETTING_TIMEZONE_B_M = "timebegin_m";
	public static final String SCAN_SETTING_TIMEZONE_E_H = "timeend_h";
	public static final String SCAN_SETTING_TIMEZONE_E_M = "timeend_m";

	// these for sms numseg
	public static final String TB_NAME_SMS_FILTER_NUMSEG = "ma_tb_sms_filter_numseg";
	/**
	 * The SMS and call segment tables both name their value column numSeg, which lets
	 * buildNumSegListEntity read either one. Rows get an autoincrement id, so duplicates are
	 * allowed.
	 */
	public static final String SMS_FILTER_NUMSEG_NUM = "numSeg";

	// these for sms keyword
	public static final String TB_NAME_SMS_FILTER_KEYWORD = "ma_tb_sms_filter_keyword";
	public static final String SMS_FILTER_KEYWORD = "keyword";

	// these for incall numseg
	public static final String TB_NAME_INCALL_FILTER_NUMSEG = "ma_tb_incall_filter_numseg";
	public static final String INCALL_FILTER_NUMSEG_NUM = "numSeg";

	// tables for sms running time
	public static final String TB_NAME_SMS_FILTER_RUNNING_TIME = "ma_tb_sms_filter_running_time";
	/**
	 * Time window tables for SMS and calls hold id, begin hour, begin minute, end hour, end minute
	 * and block role, in that order. getSmsFilterRunningTimes and getIncallFilterRunningTimes rely
	 * on this order when they read by position.
	 */
	public static final String SMS_FILTER_RUNNING_TIME_B_H = "timebegin_h";
	public static final String SMS_FILTER_RUNNING_TIME_B_M = "timebegin_m";
	public static final String SMS_FILTER_RUNNING_TIME_E_H = "timeend_h";
	public static final String SMS_FILTER_RUNNING_TIME_E_M = "timeend_m";
	public static final String SMS_FILTER_BLOCK_ROLE = "blockRole";
	/**
	 * Map key under which the running-time list methods put the formatted window; it is not a
	 * column.
	 */
	public static final String TIME_RANGE = "time_range";

	// tables for incall running time
	public static final String TB_NAME_INCALL_FILTER_RUNNING_TIME = "ma_tb_incall_filter_running_time";
	public static final String INCALL_FILTER_RUNNING_TIME_B_H = "timebegin_h";
	public static final String INCALL_FILTER_RUNNING_TIME_B_M = "timebegin_m";
	public static final String INCALL_FILTER_RUNNING_TIME_E_H = "timeend_h";
	public static final String INCALL_FILTER_RUNNING_TIME_E_M = "timeend_m";
	public static final String INCALL_FILTER_RUNNING_TIME_BLOCKROLE = "blockRole";

	// table for incall filter area
	public static final String TB_NAME_INCALL_FILTER_AREA = "ma_tb_filter_area";
	/**
	 * Area rows are autoincrement id, province, city and status. The block-area readers take
	 * province and city from positions 1 and 2, and a status of 1 marks an area as blocked.
	 */
	public static final String INCALL_FILTER_AREA_PROVINCE = "area_province";
	public static final String INCALL_FILTER_AREA_CITY = "area_city";
	public static final String INCALL_FILTER_AREA_STATUS = "area_filter_status";

	// table for mms
	public static final String TB_NAME_SPAM_MMS = "ma_tb_spam_mms";
	/**
	 * Columns of the blocked MMS table. buildMMSEntity reads them by name, so their order in the
	 * CREATE statement is free, but every name it asks for must exist in the cursor.
	 */
	public static final String M_ID = "m_id";
	public static final String DATE_MMS = "date";
	public static final String SUB = "sub";
	public static final String SUB_CS = "sub_cs";
	public static final String CT_T = "ct_t";
	public static final String CT_L = "ct_l";
	public static final String EXP = "exp";
	public static final String M_CLS = "m_cls";
	public static final String M_TYPE = "m_type";
	public static final String V = "v";
	public static final String M_SIZE = "m_size";
	public static final String PRI = "pri";
	public static final String RR = "rr";
	public static final String RPT_A = "rpt_a";
	public static final String RESP_ST = "resp_st";
	public static final String ST = "st";
	public static final String TR_ID = "tr_id";
	public static final String RETR_ST = "retr_st";
	public static final String RETR_TXT = "retr_txt";
	public static final String RETR_TXT_CS = "retr_txt_cs";
	public static final String READ_STATUS = "read_status";
	public static final String CT_CLS = "ct_cls";
	public static final String RESP_TXT = "resp_txt";
	public static final String D_TM = "d_tm";
	public static final String D_RPT = "d_rpt";
	/**
	 * Holds the sender address: insertSpamMMS fills it from getFrom, and buildMMSEntity reads it
	 * back into setFrom.
	 */
	public static final String FROM = "fromm";

	public static final String MSG_BOX = "msg_box";
	public static final String THREAD_ID_MMS = "thread_id";
	public static final String READ_MMS = "read";
	/**
	 * BLOB column holding the part data passed to the five-argument updateSpamMMS.
	 */
	public static final String PART = "part";

	// these for info commit
	public static final String TB_NAME_INFO_COMMIT = "ma_tb_info_commit";
	/**
	 * Press counter table keyed by button id and incremented by updateCommitInfo.
	 */
	public static final String BTN_ID = "btn_id";
	public static final String PRESS_COUNT = "press_count";
	// these for mms part
	public static final String TB_NAME_SPAM_MMS_PART = "ma_tb_spam_mms_part";
	/**
	 * Part rows of blocked MMS, linked to their message through mid and looked up by mid and cid
	 * in getSpamMmsPartCursor.
	 */
	public static final String PART_ID = "_id";
	public static final String PART_MID = "mid";
	public static final String PART_SEQ = "seq";
	public static final String PART_CT = "ct";
	public static final String PART_NAME = "name";
	public static final String PART_CHSET = "chset";
	public static final String PART_CD = "cd";
	public static final String PART_FN = "fn";
	public static final String PART_CID = "cid";
	public static final String PART_CL = "cl";
	public static final String PART_CTT_S = "ctt_s";
	public static final String PART_CTT_T = "ctt_t";
	public static final String PART_DATA = "_data";

	/**
	 * Extra part columns, written by updateSpamMmsPart alongside the standard part fields.
	 */
	public static final String PART_TEXT = "text";
	public static final String PART_LOCATION = "location";

	private MASMSDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		ctx = context;
	}

	/**
	 * Returns the one shared helper and creates it on the first call. Later calls ignore their
	 * context argument.
	 */
	public static MASMSDbHelper getDBHelper(Context context) {
		if (mDbHelper == null) {
			// Makes AntiharassmentDbHelper open its database before this helper is built on the
			// same file name and version.
			AntiharassmentDbHelper.getInstance().getWritableDatabase();
			mDbHelper = new MASMSDbHelper(context, DB_NAME, null, VERSION);
		}
		return mDbHelper;
	}

	/**
	 * Makes every table with CREATE TABLE IF NOT EXISTS and then seeds defaults, so on a file that
	 * already has the tables it adds nothing. onOpen and onUpgrade both call it, so it runs each
	 * time the database is opened. Existing tables keep their old columns, because IF NOT EXISTS
	 * never alters a table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TB_NAME);
		sb.append(" (");
		// This column order fixes the positions that buildSMSEntity and buildSMSEntityTop1 read.
		// Ids come from insertSpamSMS; they are not generated here.
		sb.append(ID + " INTEGER PRIMARY KEY," + THREAD_ID + " VARCHAR," + ADDRESS + " VARCHAR," + PERSON
				+ " VARCHAR," + DATE + " VARCHAR," + PROTOCOL + " VARCHAR," + READ + " VARCHAR," + STATUS
				+ " VARCHAR," + TYPE + " VARCHAR," + REPLY_PATH_PRESENT + " VARCHAR," + SUBJECT + " VARCHAR,"
				+ BODY + " VARCHAR," + SERVICE_CENTER + " VARCHAR," + PHONE_TYPE + " VARCHAR");
		sb.append(")");
		db.execSQL(sb.toString());

		StringBuilder sb1 = new StringBuilder();
		sb1.append("CREATE TABLE IF NOT EXISTS ");
		sb1.append(TB_NAME_IMPORTCONTACTS);
		sb1.append(" (");
		sb1.append(IMPORTED_WN + " INTEGER PRIMARY KEY");
		sb1.append(")");
		db.execSQL(sb1.toString());

		StringBuilder sb2 = new StringBuilder();
		sb2.append("CREATE TABLE IF NOT EXISTS ");
		sb2.append(TB_NAME_FILTER_STATUS);
		sb2.append(" (");
		// style is the primary key, so the table holds at most one row per style.
		// InitFilterStatusTable puts in the single style 2 row.
		sb2.append(FILTER_STYLE + " INTEGER PRIMARY KEY," + FILTER_STATUS + " VARCHAR," + FILTER_TIMEZONE_B_H
				+ " VARCHAR," + FILTER_TIMEZONE_B_M + " VARCHAR," + FILTER_TIMEZONE_E_H + " VARCHAR,"
				+ FILTER_TIMEZONE_E_M + " VARCHAR");
		sb2.append(")");
		db.execSQL(sb2.toString());

		StringBuilder sb3 = new StringBuilder();
		sb3.append("CREATE TABLE IF NOT EXISTS ");
		sb3.append(TB_NAME_CALL_FILTER_STATUS);
		sb3.append(" (");
		sb3.append(CALL_FILTER_STYLE + " INTEGER PRIMARY KEY," + CALL_FILTER_STATUS + " VARCHAR,"
				+ CALL_FILTER_TIMEZONE_B_H + " VARCHAR," + CALL_FILTER_TIMEZONE_B_M + " VARCHAR,"
				+ CALL_FILTER_TIMEZONE_E_H + " VARCHAR," + CALL_FILTER_TIMEZONE_E_M + " VARCHAR");
		sb3.append(")");
		db.execSQL(sb3.toString());

		// Checked before the CREATE below, so it is true only when the prefix table does not exist
		// yet. Default prefixes are therefore seeded once, when the table is first made. Because
		// onCreate runs on every open, checking afterwards or dropping this test would put back
		// any default prefix the user has since deleted.
		boolean ipTableIsNew = DatabaseUtils.longForQuery(db,
				"SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { TB_NAME_IPNUMBERS }) == 0;
		StringBuilder sb4 = new StringBuilder();
		sb4.append("CREATE TABLE IF NOT EXISTS ");
		sb4.append(TB_NAME_IPNUMBERS);
		sb4.append(" (");
		sb4.append(IPNUMBER + " VARCHAR PRIMARY KEY");
		sb4.append(")");
		db.execSQL(sb4.toString());

		StringBuilder sb5 = new StringBuilder();
		sb5.append("CREATE TABLE IF NOT EXISTS ");
		sb5.append(TB_NAME_SHORTCUTSEXISTS);
		sb5.append(" (");
		sb5.append(SHORTCUT_EXISTS + " INTEGER PRIMARY KEY");
		sb5.append(")");
		db.execSQL(sb5.toString());

		Log.i("activity", "---------MASMSDbHelper onUpgrade Incall-----------");

		StringBuilder sb6 = new StringBuilder();
		sb6.append("CREATE TABLE IF NOT EXISTS ");
		sb6.append(TB_NAME_INCALL);
		sb6.append(" (");
		// Same column order as buildINCALLEntity reads, with PHONE_TYPE last at position 5.
		sb6.append(INCALL_ID + " INTEGER PRIMARY KEY," + INCALL_THREAD_ID + " VARCHAR," + INCALL_ADDRESS
				+ " VARCHAR," + INCALL_PERSON + " VARCHAR," + INCALL_DATE + " VARCHAR," + PHONE_TYPE + " VARCHAR");
		sb6.append(")");
		db.execSQL(sb6.toString());

		StringBuilder sb7 = new StringBuilder();
		sb7.append("CREATE TABLE IF NOT EXISTS ");
		sb7.append(TB_NAME_INCALL_FILTER_STATUS);
		sb7.append(" (");
		sb7.append(INCALL_FILTER_STYLE + " INTEGER PRIMARY KEY," + INCALL_FILTER_STATUS + " VARCHAR,"
				+ INCALL_FILTER_TIMEZONE_B_H + " VARCHAR," + INCALL_FILTER_TIMEZONE_B_M + " VARCHAR,"
				+ INCALL_FILTER_TIMEZONE_E_H + " VARCHAR," + INCALL_FILTER_TIMEZONE_E_M + " VARCHAR");
		sb7.append(")");
		db.execSQL(sb7.toString());

		StringBuilder sb8 = new StringBuilder();
		sb8.append("CREATE TABLE IF NOT EXISTS ");
		sb8.append(TB_NAME_GELI);
		sb8.append(" (");
		// Package name is the key; insertGeliPkgItem also looks for an existing row before it
		// inserts.
		sb8.append(GELI_PKG_NAME + " VARCHAR PRIMARY KEY," + GELI_PKG_LABEL + " VARCHAR," + GELI_PKG_DATE
				+ " VARCHAR");
		sb8.append(")");
		db.execSQL(sb8.toString());

		StringBuilder sb9 = new StringBuilder();
		sb9.append("CREATE TABLE IF NOT EXISTS ");
		sb9.append(TB_NAME_SCAN_SETTING_STATUS);
		sb9.append(" (");
		sb9.append(SCAN_SETTING_STYLE + " INTEGER PRIMARY KEY," + SCAN_SETTING_STATUS + " VARCHAR,"
				+ SCAN_SETTING_TIMEZONE_B_H + " VARCHAR," + SCAN_SETTING_TIMEZONE_B_M + " VARCHAR,"
				+ SCAN_SETTING_TIMEZONE_E_H + " VARCHAR," + SCAN_SETTING_TIMEZONE_E_M + " VARCHAR");
		sb9.append(")");
		db.execSQL(sb9.toString());

		// these for sms numseg
		StringBuilder sb10 = new StringBuilder();
		sb10.append("CREATE TABLE IF NOT EXISTS ");
		sb10.append(TB_NAME_SMS_FILTER_NUMSEG);
		sb10.append(" (");
		// The autoincrement id lets the same segment be stored more than once, and a delete by
		// value removes every copy.
		sb10.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SMS_FILTER_NUMSEG_NUM + " VARCHAR");
		sb10.append(")");
		db.execSQL(sb10.toString());

		// these for incall numseg
		StringBuilder sb11 = new StringBuilder();
		sb11.append("CREATE TABLE IF NOT EXISTS ");
		sb11.append(TB_NAME_INCALL_FILTER_NUMSEG);
		sb11.append(" (");
		sb11.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + INCALL_FILTER_NUMSEG_NUM + " VARCHAR");
		sb11.append(")");
		db.execSQL(sb11.toString());

		// running_time sms
		StringBuilder sb12 = new StringBuilder();
		sb12.append("CREATE TABLE IF NOT EXISTS ");
		sb12.append(TB_NAME_SMS_FILTER_RUNNING_TIME);
		sb12.append(" (");
		// getSmsFilterRunningTimes reads columns 0 to 5 in this order. blockRole is last, the same
		// column the version 17 upgrade appends.
		sb12.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SMS_FILTER_RUNNING_TIME_B_H + " VARCHAR,"
				+ SMS_FILTER_RUNNING_TIME_B_M + " VARCHAR," + SMS_FILTER_RUNNING_TIME_E_H + " VARCHAR,"
				+ SMS_FILTER_RUNNING_TIME_E_M + " VARCHAR," + SMS_FILTER_BLOCK_ROLE + " VARCHAR");
		sb12.append(")");
		db.execSQL(sb12.toString());

		// running_time incall
		StringBuilder sb13 = new StringBuilder();
		sb13.append("CREATE TABLE IF NOT EXISTS ");
		sb13.append(TB_NAME_INCALL_FILTER_RUNNING_TIME);
		sb13.append(" (");
		sb13.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + INCALL_FILTER_RUNNING_TIME_B_H + " VARCHAR,"
				+ INCALL_FILTER_RUNNING_TIME_B_M + " VARCHAR," + INCALL_FILTER_RUNNING_TIME_E_H + " VARCHAR,"
				+ INCALL_FILTER_RUNNING_TIME_E_M + " VARCHAR," + INCALL_FILTER_RUNNING_TIME_BLOCKROLE + " VARCHAR");
		sb13.append(")");
		db.execSQL(sb13.toString());

		// incall filter area
		StringBuilder sb14 = new StringBuilder();
		sb14.append("CREATE TABLE IF NOT EXISTS ");
		sb14.append(TB_NAME_INCALL_FILTER_AREA);
		sb14.append(" (");
		// Methods in this class only read these rows and change their status; none of them inserts
		// area rows.
		sb14.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + INCALL_FILTER_AREA_PROVINCE + " VARCHAR,"
				+ INCALL_FILTER_AREA_CITY + " VARCHAR," + INCALL_FILTER_AREA_STATUS + " VARCHAR");
		sb14.append(")");
		db.execSQL(sb14.toString());

		// spam mms
		StringBuilder sb15 = new StringBuilder();
		sb15.append("CREATE TABLE IF NOT EXISTS ");
		sb15.append(TB_NAME_SPAM_MMS);
		sb15.append(" (");
		// _id comes from insertSpamMMS, which adds a random int to the source id. part is the only
		// BLOB column.
		sb15.append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + THREAD_ID + " VARCHAR," + DATE_MMS + " VARCHAR,"
				+ MSG_BOX + " VARCHAR," + READ_MMS + " VARCHAR," + M_ID + " VARCHAR," + SUB + " VARCHAR," + SUB_CS
				+ " VARCHAR," + CT_T + " VARCHAR," + CT_L + " VARCHAR," + EXP + " VARCHAR," + M_CLS + " VARCHAR,"
				+ M_TYPE + " VARCHAR," + V + " VARCHAR," + M_SIZE + " VARCHAR," + PRI + " VARCHAR," + RR
				+ " VARCHAR," + RPT_A + " VARCHAR," + RESP_ST + " VARCHAR," + ST + " VARCHAR," + TR_ID
				+ " VARCHAR," + RETR_ST + " VARCHAR," + RETR_TXT + " VARCHAR," + RETR_TXT_CS + " VARCHAR,"
				+ READ_STATUS + " VARCHAR," + CT_CLS + " VARCHAR," + RESP_TXT + " VARCHAR," + D_TM + " VARCHAR,"
				+ D_RPT + " VARCHAR," + FROM + " VARCHAR," + PHONE_TYPE + " VARCHAR," + PART + " BLOB");
		sb15.append(")");
		db.execSQL(sb15.toString());

		// info commit table
		StringBuilder sb16 = new StringBuilder();
		sb16.append("CREATE TABLE IF NOT EXISTS ");
		sb16.append(TB_NAME_INFO_COMMIT);
		sb16.append(" (");
		sb16.append(BTN_ID + " VARCHAR PRIMARY KEY," + PRESS_COUNT + " VARCHAR");
		sb16.append(")");
		db.execSQL(sb16.toString());

		// spam mms part
		StringBuilder sb17 = new StringBuilder();
		sb17.append("CREATE TABLE IF NOT EXISTS ");
		sb17.append(TB_NAME_SPAM_MMS_PART);
		sb17.append(" (");
		sb17.append(PART_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + PART_MID + " VARCHAR," + PART_SEQ
				+ " VARCHAR," + PART_CT + " VARCHAR," + PART_NAME + " VARCHAR," + PART_CHSET + " VARCHAR,"
				+ PART_CD + " VARCHAR," + PART_FN + " VARCHAR," + PART_CID + " VARCHAR," + PART_CL + " VARCHAR,"
				+ PART_CTT_S + " VARCHAR," + PART_CTT_T + " VARCHAR," + PART_DATA + " VARCHAR," + PART_TEXT
				+ " VARCHAR," + PART_LOCATION + " VARCHAR");
		sb17.append(")");
		db.execSQL(sb17.toString());

		StringBuilder sb18 = new StringBuilder();
		sb18.append("CREATE TABLE IF NOT EXISTS ");
		sb18.append(TB_NAME_SMS_FILTER_KEYWORD);
		sb18.append(" (");
		sb18.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SMS_FILTER_KEYWORD + " VARCHAR");
		sb18.append(")");
		db.execSQL(sb18.toString());

		// Each Init call adds defaults only when its table is empty, so repeating onCreate on
		// every open adds no extra rows.
		InitImportTable(db);
		InitShortCutTable(db);
		InitFilterStatusTable(db);
		InitCallFilterStatusTable(db);
		// Prefix defaults go in only when their table is created for the first time; see
		// ipTableIsNew.
		if (ipTableIsNew) {
			InitIPNumbersTable(db);
		}
		InitIncallFilterStatusTable(db);
		InitScanSettingStatusTable(db);
		Log.i("activity", "---------MASMSDbHelper onUpgrade Incall END-----------");
	}

	/**
	 * calbelia_db is also the program's database: its helper makes it first and owns its version,
	 * so the older tables are made here on each open.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		// Runs on every open, including the reopen after each method's db.close(). Every CREATE
		// and Init step therefore repeats on each call into this class.
		onCreate(db);
	}

	/**
	 * Creates any missing tables first, then adds the columns that older versions lacked. Each
	 * branch depends only on oldVersion: a file at version 16 gets the PHONE_TYPE columns and the
	 * part column, while blockRole is added only when oldVersion is exactly 17.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("activity", "---------MASMSDbHelper onUpgrade-----------");
		// Tables missing from the old file are created here with all their current columns, so the
		// later part ALTER can find that column already present.
		onCreate(db);
		if (oldVersion <= 16) {
			db.execSQL("ALTER TABLE ma_tb_spamsms ADD COLUMN PHONE_TYPE VARCHAR");
			db.execSQL("ALTER TABLE ma_tb_spamincall ADD COLUMN PHONE_TYPE VARCHAR");
		}

		if (oldVersion == 17) {
			db.execSQL("ALTER TABLE ma_tb_sms_filter_running_time ADD COLUMN blockRole VARCHAR");
		}

		// add PART column need if db version < 22
		if (oldVersion <= 21) {
			try {
				// The ALTER fails with a duplicate column error when onCreate above has just made
				// the table with part already in it. The catch logs this and lets the upgrade
				// finish.
				db.execSQL("ALTER TABLE ma_tb_spam_mms ADD COLUMN part BLOB");
			} catch (Exception e) {
				Log.v("MASMSDbHelper", "ma_tb_spam_mms\ufffd\u0474\ufffd\ufffd\ufffd\ufffd\u05b6\ufffdpart");
			}
		}
		Log.i("activity", "---------MASMSDbHelper onUpgrade END-----------");
	}

	/**
	 * Seeds a 0 row only into an empty table, so hasImportedContacts reports false on a new
	 * install. An existing row is left as it is.
	 */
	public void InitImportTable(SQLiteDatabase db) {
		Cursor c = db.query(TB_NAME_IMPORTCONTACTS, null, null, null, null, null, null);
		if (c.moveToNext()) {
		} else {
			// to first init,add an "0" row
			ContentValues values = new ContentValues();
			values.put(IMPORTED_WN, 0);
			db.insert(TB_NAME_IMPORTCONTACTS, IMPORTED_WN, values);
		}
		c.close();
	}

	/**
	 * Same pattern for the shortcut flag: a fresh table gets 0, so isShortCutExists returns false
	 * until updateShortCutExistsStatus(true) runs.
	 */
	public void InitShortCutTable(SQLiteDatabase db) {
		Cursor c = db.query(TB_NAME_SHORTCUTSEXISTS, null, null, null, null, null, null);
		if (c.moveToNext()) {
		} else {
			// to first init,add an "0" row
			ContentValues values = new ContentValues();
			values.put(SHORTCUT_EXISTS, 0);
			db.insert(TB_NAME_SHORTCUTSEXISTS, SHORTCUT_EXISTS, values);
		}
		c.close();
	}

	/**
	 * When the table is empty, seeds the single SMS filter status row: style 2, status 1 and a
	 * window from 00:00 to 23:59. All values except the style key are stored as text.
	 */
	public void InitFilterStatusTable(SQLiteDatabase db) {
		Cursor c = db.query(TB_NAME_FILTER_STATUS, null, null, null, null, null, null);
		if (c.moveToNext()) {
		} else {
			ContentValues values = new ContentValues();
			values.put(FILTER_STYLE, 2);
			values.put(FILTER_STATUS, "1");
			values.put(FILTER_TIMEZONE_B_H, "0");
			values.put(FILTER_TIMEZONE_B_M, "0");
			values.put(FILTER_TIMEZONE_E_H, "23");
			values.put(FILTER_TIMEZONE_E_M, "59");
			db.insert(TB_NAME_FILTER_STATUS, FILTER_STYLE, values);
		}
		c.close();
	}

	/**
	 * Seeds the same default row as the SMS status table, for the call status table that
	 * getInCallFilterStatus reads.
	 */
	public void InitIncallFilterStatusTable(SQLiteDatabase db) {
		Cursor c = db.query(TB_NAME_INCALL_FILTER_STATUS, null, null, null, null, null, null);
		if (c.moveToNext()) {
		} else {
			ContentValues values = new ContentValues();
			values.put(INCALL_FILTER_STYLE, 2);
			values.put(INCALL_FILTER_STATUS, "1");
			values.put(INCALL_FILTER_TIMEZONE_B_H, "0");
			values.put(INCALL_FILTER_TIMEZONE_B_M, "0");
			values.put(INCALL_FILTER_TIMEZONE_E_H, "23");
			values.put(INCALL_FILTER_TIMEZONE_E_M, "59");
			db.insert(TB_NAME_INCALL_FILTER_STATUS, INCALL_FILTER_STYLE, values);
		}
		c.close();
	}

	/**
	 * When the table is empty, seeds three rows: styles 1 and 3 with status 1 over the whole day,
	 * and style 2 with status 1 and a 07:00 to 12:00 window. If any row already exists nothing is
	 * added, so a table holding only some styles stays that way, and getScanSettingStatus falls
	 * back for the missing ones.
	 */
	public void InitScanSettingStatusTable(SQLiteDatabase db) {
		Cursor c = db.query(TB_NAME_SCAN_SETTING_STATUS, null, null, null, null, null, null);

		if (c.moveToNext()) {
		} else {
			ContentValues values = new ContentValues();
			values.put(SCAN_SETTING_STYLE, 1);
			values.put(SCAN_SETTING_STATUS, "1");
			values.put(SCAN_SETTING_TIMEZONE_B_H, "0");
			values.put(SCAN_SETTING_TIMEZONE_B_M, "0");
			values.put(SCAN_SETTING_TIMEZONE_E_H, "23");
			values.put(SCAN_SETTING_TIMEZONE_E_M, "59");
			db.insert(TB_NAME_SCAN_SETTING_STATUS, SCAN_SETTING_STYLE, values);

			values.clear();
			values.put(SCAN_SETTING_STYLE, 2);
			values.put(SCAN_SETTING_STATUS, "1");
			values.put(SCAN_SETTING_TIMEZONE_B_H, "7");
			values.put(SCAN_SETTING_TIMEZONE_B_M, "0");
			values.put(SCAN_SETTING_TIMEZONE_E_H, "12");
			values.put(SCAN_SETTING_TIMEZONE_E_M, "00");
			db.insert(TB_NAME_SCAN_SETTING_STATUS, SCAN_SETTING_STYLE, values);

			values.clear();
			values.put(SCAN_SETTING_STYLE, 3);
			values.put(SCAN_SETTING_STATUS, "1");
			values.put(SCAN_SETTING_TIMEZONE_B_H, "0");
			values.put(SCAN_SETTING_TIMEZONE_B_M, "0");
			values.put(SCAN_SETTING_TIMEZONE_E_H, "23");
			values.put(SCAN_SETTING_TIMEZONE_E_M, "59");
			db.insert(TB_NAME_SCAN_SETTING_STATUS, SCAN_SETTING_STYLE, values);
		}
		c.close();
	}

	/**
	 * When the table is empty, seeds the call filter row with style 2, status 1 and all four time
	 * fields 0. isCallFilterWorking treats this as on at all hours, because style 2 checks only
	 * the status.
	 */
	public void InitCallFilterStatusTable(SQLiteDatabase db) {
		Cursor c = db.query(TB_NAME_CALL_FILTER_STATUS, null, null, null, null, null, null);
		if (c.moveToNext()) {
		} else {
			ContentValues values = new ContentValues();
			values.put(CALL_FILTER_STYLE, 2);
			values.put(CALL_FILTER_STATUS, "1");
			values.put(CALL_FILTER_TIMEZONE_B_H, "0");
			values.put(CALL_FILTER_TIMEZONE_B_M, "0");
			values.put(CALL_FILTER_TIMEZONE_E_H, "0");
			values.put(CALL_FILTER_TIMEZONE_E_M, "0");
			db.insert(TB_NAME_CALL_FILTER_STATUS, CALL_FILTER_STYLE, values);
		}
		c.close();
	}

	/**
	 * Inserts each of four fixed prefix values that is not yet stored. Testing them one at a time
	 * completes a partly filled table without duplicates. Only onCreate calls this, and only when
	 * the table is new.
	 */
	public void InitIPNumbersTable(SQLiteDatabase db) {
		Cursor c = db.query(TB_NAME_IPNUMBERS, null, IPNUMBER + " = \"17951\" ", null, null, null, null);
		if (c.moveToNext()) {
		} else {
			ContentValues values = new ContentValues();
			values.put(IPNUMBER, "17951");
			db.insert(TB_NAME_IPNUMBERS, IPNUMBER, values);
		}
		c.close();

		c = db.query(TB_NAME_IPNUMBERS, null, IPNUMBER + " = \"12593\" ", null, null, null, null);
		if (c.moveToNext()) {
		} else {
			ContentValues values = new ContentValues();
			values.put(IPNUMBER, "12593");
			db.insert(TB_NAME_IPNUMBERS, IPNUMBER, values);
		}

		c.close();
		c = db.query(TB_NAME_IPNUMBERS, null, IPNUMBER + " = \"17911\" ", null, null, null, null);
		if (c.moveToNext()) {
		} else {
			ContentValues values = new ContentValues();
			values.put(IPNUMBER, "17911");
			db.insert(TB_NAME_IPNUMBERS, IPNUMBER, values);
		}

		c.close();
		c = db.query(TB_NAME_IPNUMBERS, null, IPNUMBER + " = \"17901\" ", null, null, null, null);
		if (c.moveToNext()) {
		} else {
			ContentValues values = new ContentValues();
			values.put(IPNUMBER, "17901");
			db.insert(TB_NAME_IPNUMBERS, IPNUMBER, values);
		}
		c.close();
	}

	/**
	 * Returns every stored prefix in cursor order. Column 0 is the table's only column.
	 */
	public List<String> getIpNumbers() {
		List<String> nums = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(TB_NAME_IPNUMBERS, null, null, null, null, null, null);
		while (c.moveToNext()) {
			String str = c.getString(0);
			nums.add(str);
		}
		c.close();
		db.close();
		return nums;
	}

	/**
	 * Returns the length of the first stored prefix the given number starts with, or 0 when none
	 * matches; indexOf(...) == 0 is the starts-with test. For 1795112345 with 17951 stored, the
	 * result is 5. Rows are scanned with no ORDER BY, so if two stored prefixes both match, the
	 * one the cursor returns first decides the length. A null number throws.
	 */
	public int isIpNumber(String ipnumber) {
		int iRet = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(TB_NAME_IPNUMBERS, null, null, null, null, null, null);
		while (c.moveToNext()) {
			if (ipnumber.indexOf(c.getString(0)) == 0) {
				iRet = c.getString(0).length();
				break;
			}
		}
		c.close();
		db.close();
		return iRet;
	}

	/**
	 * Adds each given prefix that is not yet stored. The previous round's cursor is closed before
	 * the next query, and the last one after the loop, so only one cursor is open at a time. A
	 * value repeated within the list is also skipped, because each insert is seen by the next
	 * query.
	 */
	public void AddIpNumbers(List<String> numbs) {
		SQLiteDatabase db = this.getWritableDatabase();
		Iterator<String> it = numbs.iterator();
		Cursor c = null;
		while (it.hasNext()) {
			String num = it.next();
			if (c != null) {
				c.close();
			}
			c = db.query(TB_NAME_IPNUMBERS, null, IPNUMBER + " = ?", new String[] { num }, null, null, null);
			if (c.moveToNext()) {
				continue;
			} else {
				ContentValues values = new ContentValues();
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
	 * Deletes each listed prefix by exact value; values that are not stored are ignored.
	 */
	public void DelIpNumbers(List<String> numbs) {
		SQLiteDatabase db = this.getWritableDatabase();
		Iterator<String> it = numbs.iterator();
		while (it.hasNext()) {
			String num = it.next();
			db.delete(TB_NAME_IPNUMBERS, IPNUMBER + " = ?", new String[] { num });
		}
		db.close();
	}

	/**
	 * Turns each remaining row of a ma_tb_spamsms cursor into an item, reading columns by
	 * position. The cursor must therefore carry all columns in table order, as the null column
	 * lists of getAllSpam and getSpamSMS give. The cursor is advanced here but not closed; the
	 * caller closes it.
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
			// Turns the phone type into display text: empty for null or empty, the ma_g_card
			// string for "GSM", and the ma_c_card string for any other value. The lookup goes
			// through MASafeGuard's instance for its resources.
			String phoneType = cursor.getString(13);
			if (phoneType == null || phoneType.length() == 0) {
				smsEntity.setPhoneType("");
			} else if (phoneType.equals("GSM")) {
				smsEntity.setPhoneType(((MASafeGuard) MASafeGuard.getInstance()).getResources().getString(
						R.string.ma_g_card));
			} else {
				smsEntity.setPhoneType(((MASafeGuard) MASafeGuard.getInstance()).getResources().getString(
						R.string.ma_c_card));
			}
			smsEntitys.add(smsEntity);
		}
		return smsEntitys;
	}

	/**
	 * Reads by column name, so column order does not matter. DATE and READ name the same columns
	 * as DATE_MMS and READ_MMS. The cursor must contain every name asked for.
	 */
	public static List<CalbeLiaMMSItem> buildMMSEntity(Cursor cursor) {
		List<CalbeLiaMMSItem> smsEntitys = new ArrayList<CalbeLiaMMSItem>();
		while (cursor.moveToNext()) {
			CalbeLiaMMSItem smsEntity = new CalbeLiaMMSItem();
			smsEntity.set_id(cursor.getLong(cursor.getColumnIndex(_ID)));
			smsEntity.setFrom(cursor.getString(cursor.getColumnIndex(FROM)));
			smsEntity.setThread_id(cursor.getLong(cursor.getColumnIndex(THREAD_ID)));
			smsEntity.setDate(cursor.getLong(cursor.getColumnIndex(DATE)));
			smsEntity.setMsg_box(cursor.getInt(cursor.getColumnIndex(MSG_BOX)));
			smsEntity.setRead(cursor.getInt(cursor.getColumnIndex(READ)));
			smsEntity.setCt_l(cursor.getString(cursor.getColumnIndex(CT_L)));
			smsEntity.setExp(cursor.getLong(cursor.getColumnIndex(EXP)));
			smsEntity.setM_cls(cursor.getString(cursor.getColumnIndex(M_CLS)));
			smsEntity.setM_type(cursor.getInt(cursor.getColumnIndex(M_TYPE)));
			smsEntity.setV(cursor.getInt(cursor.getColumnIndex(V)));
			smsEntity.setM_size(cursor.getLong(cursor.getColumnIndex(M_SIZE)));
			smsEntity.setTr_id(cursor.getString(cursor.getColumnIndex(TR_ID)));
			smsEntity.setSub(cursor.getString(cursor.getColumnIndex(SUB)));
			smsEntity.setPhoneType(cursor.getString(cursor.getColumnIndex(PHONE_TYPE)));
			smsEntity.setSt(cursor.getInt(cursor.getColumnIndex(ST)));
			smsEntity.setPart(cursor.getBlob(cursor.getColumnIndex(PART)));
			smsEntitys.add(smsEntity);
		}
		return smsEntitys;
	}

	/**
	 * Reads only the first row, if any, so the list holds zero or one item. Unlike buildSMSEntity,
	 * it leaves the phone type unset.
	 */
	public static List<CalbeLiaSMSItem> buildSMSEntityTop1(Cursor cursor) {
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
		if (cursor.moveToNext()) {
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
			smsEntitys.add(smsEntity);
		}
		return smsEntitys;
	}

	/**
	 * Reads call rows by position in ma_tb_spamincall order. PHONE_TYPE at position 5 is read as
	 * an int: 1 maps to the ma_g_card string, 2 to the ma_c_card string, and any other value
	 * leaves the phone type unset.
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
			if (type == 1) {
				incallEntity.setPhoneType(((MASafeGuard) MASafeGuard.getInstance()).getResources().getString(
						R.string.ma_g_card));
			} else if (type == 2) {
				incallEntity.setPhoneType(((MASafeGuard) MASafeGuard.getInstance()).getResources().getString(
						R.string.ma_c_card));
			}
			incallEntitys.add(incallEntity);
		}
		return incallEntitys;
	}

	/**
	 * Reads package name, label and date at positions 0 to 2 of a ma_tb_virongeli cursor.
	 */
	public static List<CalbeLiaGeliPkgItem> buildGELIPKGEntity(Cursor cursor) {
		List<CalbeLiaGeliPkgItem> incallEntitys = new ArrayList<CalbeLiaGeliPkgItem>();
		while (cursor.moveToNext()) {
			CalbeLiaGeliPkgItem incallEntity = new CalbeLiaGeliPkgItem();
			incallEntity.setPkgName(cursor.getString(0));
			incallEntity.setPkgLabel(cursor.getString(1));
			incallEntity.setDate(cursor.getString(2));
			incallEntitys.add(incallEntity);
		}
		return incallEntitys;
	}

	/**
	 * Stores each item as a new row and returns how many items were passed to insert, not how many
	 * rows were written. The key is the item's id plus a random int, so a second copy of the same
	 * message usually gets a different id. If the sum hits an existing key, insert returns -1 and
	 * stores nothing, but count still rises.
	 */
	public int insertSpamSMS(List<CalbeLiaSMSItem> smsEntitys) {
		SQLiteDatabase db = this.getWritableDatabase();
		int count = 0;
		Iterator<CalbeLiaSMSItem> it = smsEntitys.iterator();
		while (it.hasNext()) {
			CalbeLiaSMSItem smsEntity = it.next();
			ContentValues values = new ContentValues();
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
			count++;
		}

		db.close();
		return count;
	}

	/**
	 * Records a blocked call with the current time in milliseconds as both id and date, and thread
	 * id "1". Returns db.insert's row id cast to int, or -1 when the insert fails. A second call
	 * within the same millisecond reuses the id, so its insert fails.
	 */
	public int insertSpamIncall(String strPhone, String strName, int phoneType) {
		SQLiteDatabase db = this.getWritableDatabase();
		int count = 0;
		ContentValues values = new ContentValues();
		values.put(INCALL_ID, String.valueOf(System.currentTimeMillis()));
		values.put(INCALL_THREAD_ID, "1");
		values.put(INCALL_ADDRESS, strPhone);
		values.put(INCALL_PERSON, strName);
		values.put(INCALL_DATE, String.valueOf(System.currentTimeMillis()));
		values.put(PHONE_TYPE, phoneType);
		count = (int) db.insert(TB_NAME_INCALL, INCALL_ADDRESS, values);

		db.close();
		return count;
	}

	/**
	 * Adds a package to the quarantine table unless it is this app's own package or already
	 * listed. Returns the new row id, or 0 when the package is skipped. getGeliPkgItem opens and
	 * closes the database itself before this method opens it again.
	 */
	public int insertGeliPkgItem(String pkgName, String pkgLabel) {
		int count = 0;
		if (pkgName.compareTo("com.calbelia.CalbeLia") != 0) {
			if (getGeliPkgItem(pkgName).size() <= 0) {
				SQLiteDatabase db = this.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(GELI_PKG_NAME, pkgName);
				values.put(GELI_PKG_LABEL, pkgLabel);
				values.put(GELI_PKG_DATE, String.valueOf(System.currentTimeMillis()));
				count = (int) db.insert(TB_NAME_GELI, GELI_PKG_NAME, values);

				db.close();
			}
		}
		return count;
	}

	/**
	 * Builds the provider row for one SMS. date is left out when null, read is stored as 1 or 0,
	 * status is set only when deliveryReport is true, and thread_id only when threadId is not -1;
	 * otherwise the provider chooses the thread. The caller counts a null result as a failure.
	 */
	private Uri addMessageToUri(ContentResolver resolver, Uri uri, String address, String body, String subject,
			Long date, boolean read, boolean deliveryReport, long threadId) {
		ContentValues values = new ContentValues(7);

		values.put(ADDRESS, address);
		if (date != null) {
			values.put(DATE, date);
		}
		values.put(READ, read ? Integer.valueOf(1) : Integer.valueOf(0));
		values.put(SUBJECT, subject);
		values.put(BODY, body);
		if (deliveryReport) {
			values.put(STATUS, Integer.valueOf(64));
		}
		if (threadId != -1L) {
			values.put(THREAD_ID, Long.valueOf(threadId));
		}
		return resolver.insert(uri, values);
	}

	/**
	 * MMS counterpart: thread_id is left out for -1 and date for null, and the other header fields
	 * are copied as given. The resolver's result is returned unchanged.
	 */
	private Uri addMmsToUri(ContentResolver resolver, Uri uri, long threadId, Long date, int msg_box, boolean read,
			String ct_l, long exp, String m_class, int m_type, int v, long m_size, String tr_id) {

		ContentValues values = new ContentValues(7);
		if (threadId != -1L) {

			values.put(THREAD_ID_MMS, Long.valueOf(threadId));
		}
		if (date != null) {
			values.put(DATE_MMS, date);
		}
		values.put(MSG_BOX, Integer.valueOf(msg_box));
		values.put(READ_MMS, read ? Integer.valueOf(1) : Integer.valueOf(0));
		values.put(CT_L, ct_l);
		values.put(EXP, Long.valueOf(exp));
		values.put(M_CLS, m_class);
		values.put(M_TYPE, Integer.valueOf(m_type));
		values.put(V, Integer.valueOf(v));
		values.put(M_SIZE, Long.valueOf(m_size));
		values.put(TR_ID, tr_id);

		return resolver.insert(uri, values);
	}

	/**
	 * Copies each blocked SMS into the system inbox as a read message with no delivery report and
	 * a thread chosen by the provider. Returns how many inserts gave back a URI, and leaves the
	 * spam rows in place. The stored date is text parsed with Long.valueOf, so a non-numeric date
	 * throws NumberFormatException and stops the loop.
	 */
	public int recoverSpamSMS2System(List<CalbeLiaSMSItem> smsEntitys) {
		int count = 0;
		Uri inboxUri = Uri.parse(SMS_INBOX_URI);
		Iterator<CalbeLiaSMSItem> it = smsEntitys.iterator();
		while (it.hasNext()) {
			CalbeLiaSMSItem smsEntity = it.next();
			String address = smsEntity.getFrom();
			String body = smsEntity.getBody();
			String subject = smsEntity.getSubject();
			Long date = Long.valueOf(smsEntity.getDate());
			Uri rowUri = addMessageToUri(ctx.getContentResolver(), inboxUri, address, body, subject, date, true, false,
					-1L);
			if (rowUri != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Copies each blocked MMS header into the system MMS inbox, then adds its sender under the new
	 * message's addr sub-URI. Returns the number of messages inserted; parts are not copied here.
	 */
	public int recoverSpamMMS2System(List<CalbeLiaMMSItem> smsEntitys) {
		int count = 0;
		Uri inboxUri = Uri.parse(MMS_INBOX_URI);
		Iterator<CalbeLiaMMSItem> it = smsEntitys.iterator();
		while (it.hasNext()) {
			CalbeLiaMMSItem smsEntity = it.next();
			long thread_id = 0;
			// Asks the mms-sms provider for the sender's thread, with the address appended to the
			// URI as it is. If several rows come back, the last one's _id wins. With no rows
			// thread_id stays 0, which is passed on, because addMmsToUri leaves out only -1.
			Uri threadIdUri = Uri.parse("content://mms-sms/threadID?recipient=" + smsEntity.getFrom());
			Cursor threadId = ctx.getContentResolver().query(threadIdUri, null, null, null, null);
			while (threadId.moveToNext()) {
				thread_id = threadId.getInt(threadId.getColumnIndex(_ID));
			}
			Long date = smsEntity.getDate();
			int msg_box = smsEntity.getMsg_box();
			String ct_l = smsEntity.getCt_l();
			Long exp = smsEntity.getExp();
			String m_class = smsEntity.getM_cls();
			int m_type = smsEntity.getM_type();
			int v = smsEntity.getV();
			long m_size = smsEntity.getM_size();
			String tr_id = smsEntity.getTr_id();
			Uri rowUri = addMmsToUri(ctx.getContentResolver(), inboxUri, thread_id, date, msg_box, true, ct_l, exp,
					m_class, m_type, v, m_size, tr_id);
			if (rowUri != null) {
				int rowId = Integer.parseInt(rowUri.toString().substring(14));
				Uri addrUri = Uri.parse(rowUri + "/addr");
				String fromString = smsEntity.getFrom();
				// The type and charset numbers are written into the addr row as they stand.
				addMmsAddrFromToSystem(ctx.getContentResolver(), addrUri, rowId, fromString, 137, 106);
				count++;
			}
		}
		return count;
	}

	/**
	 * Inserts one address row for message msg_id at the given addr URI and returns the provider's
	 * URI for it.
	 */
	public Uri addMmsAddrFromToSystem(ContentResolver resolver, Uri uri, int msg_id, String address, int type,
			int charset) {
		ContentValues values = new ContentValues();
		values.put("msg_id", msg_id);
		values.put(ADDRESS, address);
		values.put(TYPE, type);
		values.put("charset", charset);
		return resolver.insert(uri, values);
	}

	/**
	 * Returns every blocked SMS, newest first. DATE is a VARCHAR column, so rows are ordered by
	 * text; this matches numeric order as long as all stored dates have the same number of digits.
	 */
	public List<CalbeLiaSMSItem> getAllSpam() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sWhereColumns = null;
		String[] sWhereColumnsArgs = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = DATE + " desc";

		Cursor c = db.query(TB_NAME, null, sWhereColumns, sWhereColumnsArgs, sGroupBy, sHaving, sOrderBy);
		
		List<CalbeLiaSMSItem> smsEntitys = buildSMSEntity(c);
		c.close();
		db.close();
		return smsEntitys;
	}

	/**
	 * Returns every blocked MMS, ordered by its date column in the same way.
	 */
	public List<CalbeLiaMMSItem> getAllSpamMMS() {

		SQLiteDatabase db = this.getWritableDatabase();
		String sWhereColumns = null;
		String[] sWhereColumnsArgs = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = DATE + " desc";

		Cursor c = db.query(TB_NAME_SPAM_MMS, null, sWhereColumns, sWhereColumnsArgs, sGroupBy, sHaving, sOrderBy);
		List<CalbeLiaMMSItem> smsEntitys = buildMMSEntity(c);
		c.close();
		db.close();
		return smsEntitys;
	}

	/**
	 * Returns every blocked call, newest first by its date text.
	 */
	public List<CalbeLiaInCallItem> getAllSpamIncall() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sWhereColumns = null;
		String[] sWhereColumnsArgs = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = INCALL_DATE + " desc";

		Cursor c = db.query(TB_NAME_INCALL, null, sWhereColumns, sWhereColumnsArgs, sGroupBy, sHaving, sOrderBy);

		List<CalbeLiaInCallItem> incallEntitys = buildINCALLEntity(c);
		c.close();
		db.close();
		return incallEntitys;
	}

	/**
	 * True unless some row holds 0, so an empty table gives true. With the seeded 0 row, a fresh
	 * install reports false until updateImportedContactsStatus(true) runs.
	 */
	public boolean hasImportedContacts() {
		boolean bRet = true;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(TB_NAME_IMPORTCONTACTS, null, null, null, null, null, null);
		while (c.moveToNext()) {
			long lRet = c.getLong(0);
			if (lRet == 0) {
				bRet = false;
			}
		}
		c.close();
		db.close();
		return bRet;
	}

	/**
	 * Same rule as hasImportedContacts, applied to the shortcut flag.
	 */
	public boolean isShortCutExists() {
		boolean bRet = true;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(TB_NAME_SHORTCUTSEXISTS, null, null, null, null, null, null);
		while (c.moveToNext()) {
			long lRet = c.getLong(0);
			if (lRet == 0) {
				bRet = false;
			}
		}
		c.close();
		db.close();
		return bRet;
	}

	/**
	 * Rewrites the flag in every row, since there is no where clause, and returns the number of
	 * rows changed. On an empty table this is 0 and nothing is stored, because update never
	 * inserts.
	 */
	public int updateImportedContactsStatus(boolean imported) {
		int iRet = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (imported) {
			values.put(IMPORTED_WN, 1);
		} else {
			values.put(IMPORTED_WN, 0);
		}
		iRet = db.update(TB_NAME_IMPORTCONTACTS, values, null, null);
		db.close();
		return iRet;
	}

	/**
	 * Same as updateImportedContactsStatus, for the shortcut flag.
	 */
	public int updateShortCutExistsStatus(boolean isExists) {
		int iRet = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (isExists) {
			values.put(SHORTCUT_EXISTS, 1);
		} else {
			values.put(SHORTCUT_EXISTS, 0);
		}
		iRet = db.update(TB_NAME_SHORTCUTSEXISTS, values, null, null);
		db.close();
		return iRet;
	}

	/**
	 * Overwrites every row of the SMS filter status table, key included, with the given style,
	 * status and window as text. Returns rows changed, or 0 when the seeded row is missing.
	 */
	public int updateFilterStatusTable(int style, int status, int tmBH, int tmBM, int tmEH, int tmEM) {
		int iRet = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FILTER_STYLE, style);
		values.put(FILTER_STATUS, String.valueOf(status));
		values.put(FILTER_TIMEZONE_B_H, String.valueOf(tmBH));
		values.put(FILTER_TIMEZONE_B_M, String.valueOf(tmBM));
		values.put(FILTER_TIMEZONE_E_H, String.valueOf(tmEH));
		values.put(FILTER_TIMEZONE_E_M, String.valueOf(tmEM));
		iRet = db.update(TB_NAME_FILTER_STATUS, values, null, null);
		db.close();
		return iRet;
	}

	/**
	 * Same as updateFilterStatusTable, for the table getInCallFilterStatus reads.
	 */
	public int updateIncallFilterStatusTable(int style, int status, int tmBH, int tmBM, int tmEH, int tmEM) {
		int iRet = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(INCALL_FILTER_STYLE, style);
		values.put(INCALL_FILTER_STATUS, String.valueOf(status));
		values.put(INCALL_FILTER_TIMEZONE_B_H, String.valueOf(tmBH));
		values.put(INCALL_FILTER_TIMEZONE_B_M, String.valueOf(tmBM));
		values.put(INCALL_FILTER_TIMEZONE_E_H, String.valueOf(tmEH));
		values.put(INCALL_FILTER_TIMEZONE_E_M, String.valueOf(tmEM));
		iRet = db.update(TB_NAME_INCALL_FILTER_STATUS, values, null, null);
		db.close();
		return iRet;
	}

	/**
	 * Unlike the other status updates, changes only the row whose style matches, so the three scan
	 * rows stay separate. Returns 0 when that style has no row.
	 */
	public int updateScanSettingStatusTable(int style, int status, int tmBH, int tmBM, int tmEH, int tmEM) {
		int iRet = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SCAN_SETTING_STYLE, style);
		values.put(SCAN_SETTING_STATUS, String.valueOf(status));
		values.put(SCAN_SETTING_TIMEZONE_B_H, String.valueOf(tmBH));
		values.put(SCAN_SETTING_TIMEZONE_B_M, String.valueOf(tmBM));
		values.put(SCAN_SETTING_TIMEZONE_E_H, String.valueOf(tmEH));
		values.put(SCAN_SETTING_TIMEZONE_E_M, String.valueOf(tmEM));
		String selection = SCAN_SETTING_STYLE + "=?";
		String[] selectionArgs = { String.valueOf(style) };
		iRet = db.update(TB_NAME_SCAN_SETTING_STATUS, values, selection, selectionArgs);
		db.close();
		return iRet;
	}

	/**
	 * Overwrites the call filter row read by isCallFilterWorking and getCallFilterStatus.
	 */
	public int updateCallFilterStatusTable(int style, int status, int tmBH, int tmBM, int tmEH, int tmEM) {
		int iRet = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CALL_FILTER_STYLE, style);
		values.put(CALL_FILTER_STATUS, String.valueOf(status));
		values.put(CALL_FILTER_TIMEZONE_B_H, String.valueOf(tmBH));
		values.put(CALL_FILTER_TIMEZONE_B_M, String.valueOf(tmBM));
		values.put(CALL_FILTER_TIMEZONE_E_H, String.valueOf(tmEH));
		values.put(CALL_FILTER_TIMEZONE_E_M, String.valueOf(tmEM));
		iRet = db.update(TB_NAME_CALL_FILTER_STATUS, values, null, null);
		db.close();
		return iRet;
	}

	/**
	 * Returns false only when the global SMS filter is off, and true otherwise. The window check
	 * only changes the block role. When windows are on (a nonzero count),
	 * isCurrentTimeInRunningTimes sets the role of the first window containing tmH:tmM. When no
	 * window contains it, the temporary role is restored.
	 */
	public boolean isFilterWorking(int tmH, int tmM) {
		boolean bRet = true;
		if (!MAGlobolSettings.getIsSmsFilterWorking()) {
			bRet = false;
		} else {
			if (MAGlobolSettings.getSmsFilterTimeOn() != 0) {
				if (!isCurrentTimeInRunningTimes(tmH, tmM)) {
					bRet = true;
					int smsBlockRoleTemp = MAGlobolSettings.getSmsBlockRoleTemp();
					MAGlobolSettings.setSmsBlockRole(smsBlockRoleTemp);
				}
			}
		}
		return bRet;
	}

	/**
	 * Point-in-window test over the call windows, with no side effects, used by
	 * isIncallRunningTimeAddClash. Returns true as soon as any window contains tmH:tmM.
	 */
	private boolean isAddTimeInRunningTimesIncall(int tmH, int tmM) {
		boolean result = false;
		List<Map<String, Integer>> times = getIncallFilterRunningTimes();
		if (times.size() > 0) {
			for (int i = 0; i < times.size(); i++) {
				int tBH = times.get(i).get("timebegin_h");
				int tBM = times.get(i).get("timebegin_m");
				int tEH = times.get(i).get("timeend_h");
				int tEM = times.get(i).get("timeend_m");
				if (isTimeInRange(tBH, tBM, tEH, tEM, tmH, tmM)) {
					result = true;
				}
				if (result) {
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Same test over the SMS windows, used by isSmsRunningTimeAddClash.
	 */
	private boolean isAddTimeInRunningTimes(int tmH, int tmM) {
		boolean result = false;
		List<Map<String, Integer>> times = getSmsFilterRunningTimes();
		if (times.size() > 0) {
			for (int i = 0; i < times.size(); i++) {
				int tBH = times.get(i).get("timebegin_h");
				int tBM = times.get(i).get("timebegin_m");
				int tEH = times.get(i).get("timeend_h");
				int tEM = times.get(i).get("timeend_m");
				if (isTimeInRange(tBH, tBM, tEH, tEM, tmH, tmM)) {
					result = true;
				}
				if (result) {
					break;
				}
			}
		}

		return result;
	}

	// 当前时间是否在存储时间段内
	private boolean isCurrentTimeInRunningTimes(int tmH, int tmM) {
		// Unlike isAddTimeInRunningTimes, a match also copies that window's blockRole into
		// MAGlobolSettings. The first matching window in table order wins, and later overlapping
		// windows are not checked.
		boolean result = false;
		// 将在设置界面添加的所有时间段取出来
		List<Map<String, Integer>> times = getSmsFilterRunningTimes();
		if (times.size() > 0) {
			for (int i = 0; i < times.size(); i++) {
				int tBH = times.get(i).get("timebegin_h");
				int tBM = times.get(i).get("timebegin_m");
				int tEH = times.get(i).get("timeend_h");
				int tEM = times.get(i).get("timeend_m");
				if (isTimeInRange(tBH, tBM, tEH, tEM, tmH, tmM)) {
					result = true;
				}
				if (result) {
					int smsBlockRole = times.get(i).get("blockRole");
					MAGlobolSettings.setSmsBlockRole(smsBlockRole);
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Call version of isFilterWorking. It returns false only when the global call filter is off,
	 * and sets the block role from the matching window or resets it to the temporary role.
	 */
	public boolean isIncallFilterWorking(int tmH, int tmM) {
		boolean bRet = true;
		if (!MAGlobolSettings.getIsIncallFilterWorking()) {
			bRet = false;
		} else {
			if (MAGlobolSettings.getIncallFilterTimeOn() != 0) {
				// 判断当前时间是否在任一设定时间段内
				if (!isCurrentTimeInRunningTimeIncall(tmH, tmM)) {
					bRet = true;
					// 当前时间和所有设定时间均不重合则设定block为临时block
					int tempRole = MAGlobolSettings.getIncallBlockRoleTemp();
					MAGlobolSettings.SetIncallBlockRole(tempRole);
				}
			}

		}
		return bRet;
	}

	/**
	 * Call counterpart of isCurrentTimeInRunningTimes; it sets the call block role from the first
	 * matching window.
	 */
	private boolean isCurrentTimeInRunningTimeIncall(int tmH, int tmM) {
		boolean result = false;
		List<Map<String, Integer>> times = getIncallFilterRunningTimes();
		if (times.size() > 0) {
			for (int i = 0; i < times.size(); i++) {
				int tBH = times.get(i).get("timebegin_h");
				int tBM = times.get(i).get("timebegin_m");
				int tEH = times.get(i).get("timeend_h");
				int tEM = times.get(i).get("timeend_m");
				if (isTimeInRange(tBH, tBM, tEH, tEM, tmH, tmM)) {
					result = true;
				}
				if (result) {
					int role = times.get(i).get("blockRole");
					MAGlobolSettings.SetIncallBlockRole(role);
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Reads the call filter table, keeping the last row if there are several; an empty table
	 * leaves style 2, status 1 and times 0. Style 2 gives true unless status is 0. Style 3 ignores
	 * status and gives true only from begin to end on the same day, endpoints included. With 08:30
	 * to 18:15, 08:29 and 18:16 are false, while 08:30 and 18:15 are true. Any other style gives
	 * true.
	 */
	public boolean isCallFilterWorking(int tmH, int tmM) {
		boolean bRet = true;
		int style = 2;
		int status = 1;
		int tBH = 0;
		int tBM = 0;
		int tEH = 0;
		int tEM = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(TB_NAME_CALL_FILTER_STATUS, null, null, null, null, null, null);
		while (c.moveToNext()) {
			style = c.getInt(0);
			status = c.getInt(1);
			tBH = c.getInt(2);
			tBM = c.getInt(3);
			tEH = c.getInt(4);
			tEM = c.getInt(5);
		}
		c.close();
		db.close();
		if (style == 2) {
			if (status == 0) {
				bRet = false;
			}
		} else if (style == 3) {
			if (tmH < tBH) {
				bRet = false;
			} else if (tmH > tEH) {
				bRet = false;
			} else {
				if (tmH == tBH) {
					if (tmM < tBM) {
						bRet = false;
					}
				} else if (tmH == tEH) {
					if (tmM > tEM) {
						bRet = false;
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Returns the SMS filter status from the last row read. An empty table gives style 1, status 1
	 * and zero times.
	 */
	public FilterEngStatus getFilterStatus() {
		FilterEngStatus stus = new FilterEngStatus();
		stus.style = 1;
		stus.status = 1;
		stus.tmBH = 0;
		stus.tmBM = 0;
		stus.tmEH = 0;
		stus.tmEM = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(TB_NAME_FILTER_STATUS, null, null, null, null, null, null);
		while (c.moveToNext()) {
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
	 * Same as getFilterStatus, for the call status table written by updateIncallFilterStatusTable.
	 */
	public FilterEngStatus getInCallFilterStatus() {
		FilterEngStatus stus = new FilterEngStatus();
		stus.style = 1;
		stus.status = 1;
		stus.tmBH = 0;
		stus.tmBM = 0;
		stus.tmEH = 0;
		stus.tmEM = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(TB_NAME_INCALL_FILTER_STATUS, null, null, null, null, null, null);
		while (c.moveToNext()) {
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
	 * Only one thread at a time runs this method on the helper; the other methods have no such
	 * lock. It scans rows in table order and stops at the first whose style matches. If none
	 * matches, style is set back to iStyle and status to 1, but the time fields keep the last
	 * row's values, or 0 on an empty table.
	 */
	public synchronized FilterEngStatus getScanSettingStatus(int iStyle) {

		FilterEngStatus stus = new FilterEngStatus();
		stus.style = iStyle;
		stus.status = 1;
		stus.tmBH = 0;
		stus.tmBM = 0;
		stus.tmEH = 0;
		stus.tmEM = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(TB_NAME_SCAN_SETTING_STATUS, null, null, null, null, null, null);

		while (c.moveToNext()) {
			stus.style = c.getInt(0);
			stus.status = c.getInt(1);
			stus.tmBH = c.getInt(2);
			stus.tmBM = c.getInt(3);
			stus.tmEH = c.getInt(4);
			stus.tmEM = c.getInt(5);
			if (stus.style == iStyle) {
				break;
			}
		}
		c.close();
		db.close();
		if (stus.style != iStyle) {
			stus.style = iStyle;
			stus.status = 1;
		}
		return stus;
	}

	/**
	 * True when the style 1 scan setting is on. A missing row also counts as on, because
	 * getScanSettingStatus then reports status 1.
	 */
	public boolean isGeliPkgs() {
		FilterEngStatus stus = getScanSettingStatus(1);
		if (stus.status == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same check for style 3.
	 */
	public boolean isScanAfterPkgInstalled() {
		FilterEngStatus stus = getScanSettingStatus(3);
		if (stus.status == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the style 2 scan row and returns true only when tmH:tmM equals that row's end time
	 * exactly and its status is not 0. With the seeded 07:00 to 12:00 row, 12:00 gives true, while
	 * 11:59 and 12:01 give false. With no style 2 row, the defaults make only 00:00 true.
	 */
	public boolean isAtuoScanTime(int tmH, int tmM) {
		boolean bRet = true;
		int style = 2;
		int status = 1;
		int tEH = 0;
		int tEM = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(TB_NAME_SCAN_SETTING_STATUS, null, SCAN_SETTING_STYLE + "=?",
				new String[] { String.valueOf(2) }, null, null, null);
		while (c.moveToNext()) {
			style = c.getInt(0);
			status = c.getInt(1);
			c.getInt(2);
			c.getInt(3);
			tEH = c.getInt(4);
			tEM = c.getInt(5);
		}
		c.close();
		db.close();

		if (style == 2) {
			if (status == 0) {
				bRet = false;
			}

			if (tmH < tEH) {
				bRet = false;
			} else if (tmH > tEH) {
				bRet = false;
			} else {
				if (tmH == tEH) {
					if (tmM < tEM) {
						bRet = false;
					}
					if (tmM > tEM) {
						bRet = false;
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Returns the call filter status from the last row. An empty table gives style 2, status 1 and
	 * zero times, the same defaults isCallFilterWorking uses.
	 */
	public CallFilterEngStatus getCallFilterStatus() {
		CallFilterEngStatus stus = new CallFilterEngStatus();
		stus.style = 2;
		stus.status = 1;
		stus.tmBH = 0;
		stus.tmBM = 0;
		stus.tmEH = 0;
		stus.tmEM = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(TB_NAME_CALL_FILTER_STATUS, null, null, null, null, null, null);
		while (c.moveToNext()) {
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
	 * Removes every blocked SMS and returns the number of rows deleted.
	 */
	public int deleteAllSpam() {
		int iRet = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		String sWhereColumns = null;
		String[] sWhereColumnsArgs = null;
		iRet = db.delete(TB_NAME, sWhereColumns, sWhereColumnsArgs);

		db.close();
		return iRet;
	}

	/**
	 * Removes every blocked call and returns the row count.
	 */
	public int deleteAllSpamIncall() {
		int iRet = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		String sWhereColumns = null;
		String[] sWhereColumnsArgs = null;
		iRet = db.delete(TB_NAME_INCALL, sWhereColumns, sWhereColumnsArgs);

		db.close();
		return iRet;
	}

	/**
	 * Runs a caller-supplied where clause and arguments against the SMS table, newest first.
	 * Passing null for both returns every row.
	 */
	public List<CalbeLiaSMSItem> getSpamSMS(String sWhereColumns, String[] sWhereColumnsArgs) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = DATE + " desc";

		Cursor c = db.query(TB_NAME, null, sWhereColumns, sWhereColumnsArgs, sGroupBy, sHaving, sOrderBy);

		List<CalbeLiaSMSItem> smsEntitys = buildSMSEntity(c);
		c.close();
		db.close();
		return smsEntitys;
	}

	/**
	 * Returns blocked SMS whose read column equals "0", newest first. setSpamSMSAllRead takes
	 * every row out of this set.
	 */
	public List<CalbeLiaSMSItem> getSpamSMSUnread() {
		String sWhere = READ + "=?";
		String[] sArgs = { "0" };
		return getSpamSMS(sWhere, sArgs);
	}

	/**
	 * Looks up a quarantined package by exact name. The list holds zero or one item, because the
	 * name is the key.
	 */
	public List<CalbeLiaGeliPkgItem> getGeliPkgItem(String strPkgName) {
		String sWhere = GELI_PKG_NAME + "=?";
		String[] sArgs = { strPkgName };

		SQLiteDatabase db = this.getWritableDatabase();
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = GELI_PKG_DATE + " desc";

		Cursor c = db.query(TB_NAME_GELI, null, sWhere, sArgs, sGroupBy, sHaving, sOrderBy);

		List<CalbeLiaGeliPkgItem> smsEntitys = buildGELIPKGEntity(c);
		c.close();
		db.close();
		return smsEntitys;
	}

	/**
	 * Applies the values to the SMS rows matching the where clause and returns how many changed.
	 */
	public int updateSpamSMS(String sWhereColumns, String[] sWhereColumnsArgs, ContentValues values) {
		int iRet = 0;
		SQLiteDatabase db = this.getWritableDatabase();

		iRet = db.update(TB_NAME, values, sWhereColumns, sWhereColumnsArgs);

		db.close();
		return iRet;
	}

	/**
	 * Same as updateSpamSMS, for the quarantine table.
	 */
	public int updateGeliPkgItem(String sWhereColumns, String[] sWhereColumnsArgs, ContentValues values) {
		int iRet = 0;
		SQLiteDatabase db = this.getWritableDatabase();

		iRet = db.update(TB_NAME_GELI, values, sWhereColumns, sWhereColumnsArgs);

		db.close();
		return iRet;
	}

	/**
	 * Marks every blocked SMS as read by writing "1" with no where clause.
	 */
	public int setSpamSMSAllRead() {
		String sWhere = null;
		String[] sArgs = null;

		ContentValues initialValues = new ContentValues();
		initialValues.put(READ, "1");

		return updateSpamSMS(sWhere, sArgs, initialValues);
	}

	/**
	 * Sets a quarantined package's date to now, which moves it to the top of getAllGeliPkgs.
	 * Returns 0 when the package is not listed.
	 */
	public int setGeliPkgItemDate(String pkgName) {
		String sWhere = GELI_PKG_NAME + "=?";
		String[] sArgs = { pkgName };

		ContentValues initialValues = new ContentValues();
		initialValues.put(GELI_PKG_DATE, String.valueOf(System.currentTimeMillis()));

		return updateGeliPkgItem(sWhere, sArgs, initialValues);
	}

	/**
	 * Deletes each item's row by id and returns the number of items, whether or not a row matched.
	 * deleteSpecIncall, by contrast, returns the rows actually deleted.
	 */
	public int deleteSpecSMS(List<CalbeLiaSMSItem> smsEntitys) {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Iterator<CalbeLiaSMSItem> it = smsEntitys.iterator();
		while (it.hasNext()) {
			CalbeLiaSMSItem smsEntity = it.next();
			String whereClause = ID + "=?";
			String[] whereArgs = { String.valueOf(smsEntity.getId()) };
			db.delete(TB_NAME, whereClause, whereArgs);
			count++;
		}
		db.close();
		return count;
	}

	/**
	 * Deletes blocked MMS headers by _id and returns the item count. Their part rows are left as
	 * they are.
	 */
	public int deleteSpecMMS(List<CalbeLiaMMSItem> smsEntitys) {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Iterator<CalbeLiaMMSItem> it = smsEntitys.iterator();
		while (it.hasNext()) {
			CalbeLiaMMSItem smsEntity = it.next();
			String whereClause = _ID + "=?";
			String[] whereArgs = { String.valueOf(smsEntity.get_id()) };
			db.delete(TB_NAME_SPAM_MMS, whereClause, whereArgs);
			count++;
		}
		db.close();
		return count;
	}

	/**
	 * Sums db.delete's results, so an item with no stored row adds 0.
	 */
	public int deleteSpecIncall(List<CalbeLiaInCallItem> incallEntitys) {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Iterator<CalbeLiaInCallItem> it = incallEntitys.iterator();
		while (it.hasNext()) {
			CalbeLiaInCallItem incallEntity = it.next();
			String whereClause = INCALL_ID + "=?";
			String[] whereArgs = { String.valueOf(incallEntity.getId()) };
			count += db.delete(TB_NAME_INCALL, whereClause, whereArgs);
		}

		db.close();
		return count;
	}

	/**
	 * Removes each package from the quarantine table and, while the root setting is on, asks
	 * MAPkgManager to enable it. The enable runs whether or not a row was deleted. Returns the
	 * rows deleted.
	 */
	public int deleteGeliPkgItems(List<CalbeLiaGeliPkgItem> geliPkgEntitys) {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();

		Iterator<CalbeLiaGeliPkgItem> it = geliPkgEntitys.iterator();
		while (it.hasNext()) {
			CalbeLiaGeliPkgItem incallEntity = it.next();
			String whereClause = GELI_PKG_NAME + "=?";
			String[] whereArgs = { String.valueOf(incallEntity.getPkgName()) };
			count += db.delete(TB_NAME_GELI, whereClause, whereArgs);
			if (MAGlobolSettings.getIsMARootOn()) {
				MAPkgManager.getMAPkgManager().maEnablePackage(incallEntity.getPkgName());
			}
		}

		db.close();
		return count;
	}

	/**
	 * Removes one package row but does not touch the package itself, unlike deleteGeliPkgItems.
	 */
	public int deleteGeliPkgItem(String strPkgName) {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();

		String whereClause = GELI_PKG_NAME + "=?";
		String[] whereArgs = { strPkgName };
		count += db.delete(TB_NAME_GELI, whereClause, whereArgs);

		db.close();
		return count;
	}

	/**
	 * Returns all quarantined packages, most recently dated first.
	 */
	public List<CalbeLiaGeliPkgItem> getAllGeliPkgs() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sWhereColumns = null;
		String[] sWhereColumnsArgs = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = GELI_PKG_DATE + " desc";

		Cursor c = db.query(TB_NAME_GELI, null, sWhereColumns, sWhereColumnsArgs, sGroupBy, sHaving, sOrderBy);

		List<CalbeLiaGeliPkgItem> incallEntitys = buildGELIPKGEntity(c);
		c.close();
		db.close();
		return incallEntitys;
	}

	/**
	 * The array named sWhereColumns is the column list: an empty array makes the query select
	 * every column, and buildNumSegListEntity then finds numSeg by name. The String named
	 * sWhereColumnsArgs is the selection; null selects every row.
	 */
	public List<Map<String, Object>> getSmsFilterNumSegs() {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] sWhereColumns = new String[] {};
		String sWhereColumnsArgs = null;
		String[] sWhereColumnsArgs2 = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = null;

		Cursor c = db.query(TB_NAME_SMS_FILTER_NUMSEG, sWhereColumns, sWhereColumnsArgs, sWhereColumnsArgs2, sGroupBy,
				sHaving, sOrderBy);
		List<Map<String, Object>> numSegList = buildNumSegListEntity(c);
		c.close();
		db.close();
		return numSegList;
	}

	/**
	 * Same query shape as getSmsFilterNumSegs, on the keyword table.
	 */
	public List<Map<String, Object>> getSmsFilterKeywords() {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] sWhereColumns = new String[] {};
		String sWhereColumnsArgs = null;
		String[] sWhereColumnsArgs2 = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = null;

		Cursor c = db.query(TB_NAME_SMS_FILTER_KEYWORD, sWhereColumns, sWhereColumnsArgs, sWhereColumnsArgs2, sGroupBy,
				sHaving, sOrderBy);
		List<Map<String, Object>> keywordList = buildKeywordListEntity(c);
		c.close();
		db.close();
		return keywordList;
	}

	/**
	 * Inserts one segment and returns its new row id, or -1 on failure. The same segment can be
	 * stored many times.
	 */
	public long addSmsNumSegFilter(String num) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SMS_FILTER_NUMSEG_NUM, num);
		long l = db.insert(TB_NAME_SMS_FILTER_NUMSEG, null, values);

		db.close();
		return l;
	}

	/**
	 * Keyword counterpart of addSmsNumSegFilter, also with no duplicate check.
	 */
	public long addSmsKeywordFilter(String keyword) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SMS_FILTER_KEYWORD, keyword);
		long l = db.insert(TB_NAME_SMS_FILTER_KEYWORD, null, values);

		db.close();
		return l;
	}

	/**
	 * Puts each row's numSeg value under the key "num". It works for both the SMS and the call
	 * segment tables, because both columns have that name.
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
	 * Puts each row's keyword under the key "keyword".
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
	 * Deletes every row equal to each listed segment. The global SMS segment count drops by one
	 * for each listed value that removed something, not for each row removed, so two stored copies
	 * of one value lower it by one. getReadableDatabase returns the writable database whenever it
	 * can be opened for writing, which the delete needs.
	 */
	public void delSmsNumSegFilter(List<String> nums) {
		int size = nums.size();
		SQLiteDatabase db = this.getReadableDatabase();
		String whereClause;
		for (int i = 0; i < size; i++) {
			String num = nums.get(i).toString();
			whereClause = SMS_FILTER_NUMSEG_NUM + "=?";
			String[] whereArgs = { num };
			int re = db.delete(TB_NAME_SMS_FILTER_NUMSEG, whereClause, whereArgs);
			if (re != 0) {
				int temp = MAGlobolSettings.getSmsFilterNumsegOn();
				temp--;
				MAGlobolSettings.setSmsFilterNumsegOn(temp);
			}
		}
		db.close();
	}

	/**
	 * Deletes keywords by value; no global counter is changed here.
	 */
	public void delSmsKeywordFilter(List<String> keywords) {
		String whereClause;
		int size = keywords.size();
		SQLiteDatabase db = this.getReadableDatabase();
		for (int i = 0; i < size; i++) {
			String keyword = keywords.get(i).toString();
			whereClause = SMS_FILTER_KEYWORD + "=?";
			String[] whereArgs = { keyword };
			db.delete(TB_NAME_SMS_FILTER_KEYWORD, whereClause, whereArgs);
		}
		db.close();
	}

	/**
	 * Same empty-projection query as getSmsFilterNumSegs, on the call segment table.
	 */
	public List<Map<String, Object>> getIncallFilterNumSegs() {
		SQLiteDatabase db = this.getReadableDatabase();
		String[] sWhereColumns = new String[] {};
		String sWhereColumnsArgs = null;
		String[] sWhereColumnsArgs2 = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = null;

		Cursor c = db.query(TB_NAME_INCALL_FILTER_NUMSEG, sWhereColumns, sWhereColumnsArgs, sWhereColumnsArgs2,
				sGroupBy, sHaving, sOrderBy);
		List<Map<String, Object>> numSegList = buildNumSegListEntity(c);
		c.close();
		db.close();
		return numSegList;
	}

	/**
	 * Call counterpart of addSmsNumSegFilter.
	 */
	public long addIncallNumSegFilter(String num) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(INCALL_FILTER_NUMSEG_NUM, num);
		long l = db.insert(TB_NAME_INCALL_FILTER_NUMSEG, null, values);

		db.close();
		return l;
	}

	/**
	 * Call counterpart of delSmsNumSegFilter. It lowers the call segment count once for each value
	 * that removed a row.
	 */
	public void delIncallNumSegFilter(List<String> nums) {
		int size = nums.size();
		SQLiteDatabase db = this.getReadableDatabase();
		for (int i = 0; i < size; i++) {
			String num = nums.get(i).toString();
			String whereClause = INCALL_FILTER_NUMSEG_NUM + "=?";
			String[] whereArgs = { num };
			int re = db.delete(TB_NAME_INCALL_FILTER_NUMSEG, whereClause, whereArgs);
			if (re != 0) {
				int temp = MAGlobolSettings.getIncallFilterNumsegOn();
				temp--;
				MAGlobolSettings.setIncallFilterNumsegOn(temp);
			}
		}
		db.close();
	}

	/**
	 * A null column list selects every column, and they are read by position in CREATE order: id,
	 * begin hour and minute, end hour and minute, blockRole. The text columns are read with
	 * getInt, so a stored "00" comes back as 0.
	 */
	private List<Map<String, Integer>> getSmsFilterRunningTimes() {
		List<Map<String, Integer>> timeList = new ArrayList<Map<String, Integer>>();
		SQLiteDatabase db = this.getReadableDatabase();
		String[] sWhereColumns = null;
		String sWhereColumnsArgs = null;
		String[] sWhereColumnsArgs2 = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = null;

		Cursor c = db.query(TB_NAME_SMS_FILTER_RUNNING_TIME, sWhereColumns, sWhereColumnsArgs, sWhereColumnsArgs2,
				sGroupBy, sHaving, sOrderBy);
		while (c.moveToNext()) {
			Map<String, Integer> hm = new HashMap<String, Integer>();
			hm.put("id", c.getInt(0));
			hm.put("timebegin_h", c.getInt(1));
			hm.put("timebegin_m", c.getInt(2));
			hm.put("timeend_h", c.getInt(3));
			hm.put("timeend_m", c.getInt(4));
			hm.put("blockRole", c.getInt(5));

			timeList.add(hm);
		}
		c.close();
		db.close();
		return timeList;
	}

	/**
	 * Same reading, for the call windows.
	 */
	private List<Map<String, Integer>> getIncallFilterRunningTimes() {
		List<Map<String, Integer>> timeList = new ArrayList<Map<String, Integer>>();
		SQLiteDatabase db = this.getReadableDatabase();
		String[] sWhereColumns = null;
		String sWhereColumnsArgs = null;
		String[] sWhereColumnsArgs2 = null;
		String sGroupBy = null;
		String sHaving = null;
		String sOrderBy = null;

		Cursor c = db.query(TB_NAME_INCALL_FILTER_RUNNING_TIME, sWhereColumns, sWhereColumnsArgs, sWhereColumnsArgs2,
				sGroupBy, sHaving, sOrderBy);
		while (c.moveToNext()) {
			Map<String, Integer> hm = new HashMap<String, Integer>();
			hm.put("id", c.getInt(0));
			hm.put("timebegin_h", c.getInt(1));
			hm.put("timebegin_m", c.getInt(2));
			hm.put("timeend_h", c.getInt(3));
			hm.put("timeend_m", c.getInt(4));
			hm.put("blockRole", c.getInt(5));
			timeList.add(hm);
		}
		c.close();
		db.close();
		return timeList;
	}

	/**
	 * Builds display rows for the SMS windows: the id as text, the window formatted by
	 * convertTimeToString under time_range, and the role label from getSmsBlockRoleStr.
	 */
	public List<Map<String, String>> getSmsFilterRunningTimeList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		List<Map<String, Integer>> time = getSmsFilterRunningTimes();
		int size = time.size();
		for (int i = 0; i < size; i++) {
			Map<String, String> hm = new HashMap<String, String>();
			hm.put("id", String.valueOf(time.get(i).get("id")));
			String temp = convertTimeToString(time.get(i).get("timebegin_h"), time.get(i).get("timebegin_m"), time
					.get(i).get("timeend_h"), time.get(i).get("timeend_m"));
			hm.put("time_range", temp);
			hm.put("blockRole", getSmsBlockRoleStr(time.get(i).get("blockRole")));
			list.add(hm);
		}
		return list;
	}

	/**
	 * Pads each part to two digits and joins them as begin -- end, so 7, 5, 23, 0 gives 07:05 --
	 * 23:00.
	 */
	private String convertTimeToString(int tbh, int tbm, int teh, int tem) {
		String bh;
		if (tbh < 10) {
			bh = "0" + tbh;
		} else {
			bh = String.valueOf(tbh);
		}

		String bm;
		if (tbm < 10) {
			bm = "0" + tbm;
		} else {
			bm = String.valueOf(tbm);
		}

		String eh;
		if (teh < 10) {
			eh = "0" + teh;
		} else {
			eh = String.valueOf(teh);
		}

		String em;
		if (tem < 10) {
			em = "0" + tem;
		} else {
			em = String.valueOf(tem);
		}

		return bh + ":" + bm + " -- " + eh + ":" + em;
	}

	/**
	 * Stores a window without checking for overlaps; isSmsRunningTimeAddClash does that check.
	 * Returns the row id, or -1.
	 */
	public long addSmsFilterRunningTime(int tbh, int tbm, int teh, int tem, int role) {
		SQLiteDatabase db = this.getWritableDatabase();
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
	 * Deletes windows by id and lowers the global SMS time count once for each id that matched a
	 * row. isFilterWorking treats a nonzero count as windows being on.
	 */
	public void delSmsFilterRunningTime(List<String> ids) {
		int size = ids.size();
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < size; i++) {
			String id = ids.get(i).toString();
			String whereClause = ID + "=?";
			String[] whereArgs = { id };
			int d = db.delete(TB_NAME_SMS_FILTER_RUNNING_TIME, whereClause, whereArgs);
			if (d != 0) {
				int temp = MAGlobolSettings.getSmsFilterTimeOn();
				temp--;
				MAGlobolSettings.setSmsFilterTimeOn(temp);
			}
		}
		db.close();
	}

	/**
	 * A new window clashes when its start or end falls inside any stored window, or when it wholly
	 * contains a stored window. With 09:00 to 10:00 stored, 08:00 to 11:00 clashes through the
	 * second test, although neither of its ends lies within 09:00 to 10:00.
	 */
	public boolean isSmsRunningTimeAddClash(int tsh, int tsm, int teh, int tem) {

		boolean result = false;
		if (isAddTimeInRunningTimes(tsh, tsm) || isAddTimeInRunningTimes(teh, tem)) {
			result = true;
		} else {
			if (isCurrentRangeIncludeStoreInDBSms(tsh, tsm, teh, tem)) {
				result = true;
			}
		}
		return result;
	}

	// incall
	public boolean isCurrentRangeIncludeStoreInDBIncall(int tsh, int tsm, int teh, int tem) {
		// True when both the begin and the end of some stored call window lie inside the given
		// range. The given range is passed to isTimeInRange as the range, and each stored endpoint
		// as the point.
		boolean result = false;
		List<Map<String, Integer>> times = getIncallFilterRunningTimes();
		if (times.size() > 0) {
			for (int i = 0; i < times.size(); i++) {
				int tBH = times.get(i).get("timebegin_h");
				int tBM = times.get(i).get("timebegin_m");
				int tEH = times.get(i).get("timeend_h");
				int tEM = times.get(i).get("timeend_m");
				if (isTimeInRange(tsh, tsm, teh, tem, tBH, tBM)) {
					if (isTimeInRange(tsh, tsm, teh, tem, tEH, tEM)) {
						result = true;
					}
				}
				if (result) {
					break;
				}
			}
		}

		return result;
	}

	// sms
	public boolean isCurrentRangeIncludeStoreInDBSms(int tsh, int tsm, int teh, int tem) {
		// SMS counterpart of isCurrentRangeIncludeStoreInDBIncall.
		boolean result = false;
		List<Map<String, Integer>> times = getSmsFilterRunningTimes();
		if (times.size() > 0) {
			for (int i = 0; i < times.size(); i++) {
				int tBH = times.get(i).get("timebegin_h");
				int tBM = times.get(i).get("timebegin_m");
				int tEH = times.get(i).get("timeend_h");
				int tEM = times.get(i).get("timeend_m");
				if (isTimeInRange(tsh, tsm, teh, tem, tBH, tBM)) {
					if (isTimeInRange(tsh, tsm, teh, tem, tEH, tEM)) {
						result = true;
					}
				}
				if (result) {
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Tests whether tmH:tmM lies in the window from tsh:tsm to teh:tem, endpoints included. When
	 * the begin hour is below the end hour, the window stays within one day. When it is above, the
	 * window wraps past midnight, so 22:30 to 06:15 contains 23:00 and 03:00 but not 22:10 or
	 * 06:20. When the hours are equal, only that hour counts, with the minute between the two
	 * minutes.
	 */
	public boolean isTimeInRange(int tsh, int tsm, int teh, int tem, int tmH, int tmM) {
		boolean result = false;
		int tBH = tsh;
		int tBM = tsm;
		int tEH = teh;
		int tEM = tem;
		if (tBH < tEH) {
			if (tmH > tBH && tmH < tEH) {
				result = true;
			} else {
				if (tmH == tBH) {
					if (tmM >= tBM) {
						result = true;
					}
				} else if (tmH == tEH) {
					if (tmM <= tEM) {
						result = true;
					}
				}
			}
		} else if (tBH > tEH) {
			if (tmH > tBH || tmH < tEH) {
				result = true;
			} else {
				if (tmH == tBH) {
					if (tmM >= tBM) {
						result = true;
					}
				} else if (tmH == tEH) {
					if (tmM <= tEM) {
						result = true;
					}
				}
			}
		} else {
			if (tBH == tEH) {
				if (tmH == tBH) {
					if (tmM >= tBM && tmM <= tEM) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Call counterpart of isSmsRunningTimeAddClash, with the same two tests.
	 */
	public boolean isIncallRunningTimeAddClash(int tsh, int tsm, int teh, int tem) {
		boolean result = false;
		if (isAddTimeInRunningTimesIncall(tsh, tsm) || isAddTimeInRunningTimesIncall(teh, tem)) {
			result = true;
		} else {
			if (isCurrentRangeIncludeStoreInDBIncall(tsh, tsm, teh, tem)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Display rows for the call windows, with role labels taken from the call block role array.
	 */
	public List<Map<String, String>> getIncallFilterRunningTimeList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		List<Map<String, Integer>> time = getIncallFilterRunningTimes();
		int size = time.size();
		for (int i = 0; i < size; i++) {
			Map<String, String> hm = new HashMap<String, String>();
			hm.put("id", String.valueOf(time.get(i).get("id")));
			String temp = convertTimeToString(time.get(i).get("timebegin_h"), time.get(i).get("timebegin_m"), time
					.get(i).get("timeend_h"), time.get(i).get("timeend_m"));
			hm.put("time_range", temp);
			hm.put("blockRole", getBlockRoleString(time.get(i).get("blockRole")));
			list.add(hm);
		}
		return list;
	}

	/**
	 * Maps roles 0 to 4 to the matching entries of incall_block_roles_items, so that array needs
	 * at least five entries. Any other value returns null.
	 */
	private String getBlockRoleString(int num) {
		String str = null;
		String[] blockRoles = ((MASafeGuard) MASafeGuard.getInstance()).getResources().getStringArray(
				R.array.incall_block_roles_items);
		if (num == 0) {
			str = blockRoles[0];
		} else if (num == 1) {
			str = blockRoles[1];
		} else if (num == 2) {
			str = blockRoles[2];
		} else if (num == 3) {
			str = blockRoles[3];
		} else if (num == 4) {
			str = blockRoles[4];
		}
		return str;
	}

	/**
	 * Stores a call window without an overlap check and returns its row id, or -1.
	 */
	public long addIncallFilterRunningTime(int tsh, int tsm, int teh, int tem, int blockRole) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(INCALL_FILTER_RUNNING_TIME_B_H, tsh);
		values.put(INCALL_FILTER_RUNNING_TIME_B_M, tsm);
		values.put(INCALL_FILTER_RUNNING_TIME_E_H, teh);
		values.put(INCALL_FILTER_RUNNING_TIME_E_M, tem);
		values.put(INCALL_FILTER_RUNNING_TIME_BLOCKROLE, blockRole);
		long re = db.insert(TB_NAME_INCALL_FILTER_RUNNING_TIME, null, values);

		db.close();
		return re;
	}

	/**
	 * Deletes call windows by id and lowers the global call time count once for each id that
	 * matched.
	 */
	public void delIncallFilterRunningTime(List<String> ids) {
		int size = ids.size();
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < size; i++) {
			String id = ids.get(i).toString();
			String whereClause = ID + "=?";
			String[] whereArgs = { id };
			int re = db.delete(TB_NAME_INCALL_FILTER_RUNNING_TIME, whereClause, whereArgs);
			if (re != 0) {
				MAGlobolSettings.setIncallFilterTimeOn(MAGlobolSettings.getIncallFilterTimeOn() - 1);
			}
		}
		db.close();
	}

	/**
	 * Changes one call window's role. The new role takes effect the next time
	 * isCurrentTimeInRunningTimeIncall matches that window.
	 */
	public void updateIncallFilterBlockRole(String id, int blockRole) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(INCALL_FILTER_RUNNING_TIME_BLOCKROLE, blockRole);
		db.update(TB_NAME_INCALL_FILTER_RUNNING_TIME, values, ID + "=?", new String[] { id });
		db.close();
	}

	/**
	 * Lists each province once, in the order the rows come back; the List.contains check keeps
	 * repeats out.
	 */
	public List<String> getIncallFilterAreaProvince(Context context) {
		List<String> cities = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TB_NAME_INCALL_FILTER_AREA, new String[] { INCALL_FILTER_AREA_PROVINCE }, null, null, null,
				null, null);
		while (c.moveToNext()) {
			String city = c.getString(c.getColumnIndex(INCALL_FILTER_AREA_PROVINCE));
			if (!cities.contains(city)) {
				cities.add(city);
			}
		}
		c.close();
		db.close();
		return cities;
	}

	/**
	 * Lists the cities recorded for one province, repeats included.
	 */
	public List<String> getIncallFilterAreaCity(String province) {
		List<String> cities = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TB_NAME_INCALL_FILTER_AREA, new String[] { INCALL_FILTER_AREA_CITY },
				INCALL_FILTER_AREA_PROVINCE + "=?", new String[] { province }, null, null, null);
		while (c.moveToNext()) {
			String city = c.getString(c.getColumnIndex(INCALL_FILTER_AREA_CITY));

			cities.add(city);
		}
		c.close();
		db.close();
		return cities;
	}

	/**
	 * Marks the matching province and city as blocked and returns the rows changed. No row is
	 * added when none matches, and unlike deleteIncallFilterBlockArea it leaves the global area
	 * count unchanged.
	 */
	public int addIncallFilterAreaStatus(String province, String city) {
		int i;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(INCALL_FILTER_AREA_STATUS, "1");
		i = db.update(TB_NAME_INCALL_FILTER_AREA, values, INCALL_FILTER_AREA_PROVINCE + "=? and "
				+ INCALL_FILTER_AREA_CITY + "=?", new String[] { province, city });
		db.close();

		return i;
	}

	/**
	 * Returns the province and city of every blocked area, read from positions 1 and 2 after the
	 * id.
	 */
	public List<Map<String, String>> getIncallFilterBlockArea() {
		List<Map<String, String>> area = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TB_NAME_INCALL_FILTER_AREA, null, INCALL_FILTER_AREA_STATUS + "=?",
				new String[] { "1" }, null, null, null);
		while (c.moveToNext()) {
			Map<String, String> hm = new HashMap<String, String>();
			hm.put("area_province", c.getString(1));
			hm.put("area_city", c.getString(2));
			area.add(hm);
		}
		c.close();
		db.close();
		return area;
	}

	/**
	 * Unblocks each listed area by setting its status to 0. The global area count drops once for
	 * each area whose update changed a row. The shared ContentValues is cleared each round before
	 * it is filled again.
	 */
	public void deleteIncallFilterBlockArea(List<Map<String, String>> items) {
		int size = items.size();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		for (int i = 0; i < size; i++) {
			String province = items.get(i).get("area_province");
			String city = items.get(i).get("area_city");
			values.clear();
			values.put(INCALL_FILTER_AREA_STATUS, 0);
			int re = db.update(TB_NAME_INCALL_FILTER_AREA, values, INCALL_FILTER_AREA_PROVINCE + "=? and "
					+ INCALL_FILTER_AREA_CITY + "=?", new String[] { province, city });
			if (re != 0) {
				int store = MAGlobolSettings.getIncallFilterAreaOn();
				store--;
				MAGlobolSettings.setIncallFilterAreaOn(store);
			}
		}
		db.close();
	}

	/**
	 * Returns each blocked area as its province and city joined with no separator.
	 */
	public List<String> getIncallBlockAreaList() {
		List<String> area = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TB_NAME_INCALL_FILTER_AREA, null, INCALL_FILTER_AREA_STATUS + "=?",
				new String[] { "1" }, null, null, null);
		while (c.moveToNext()) {
			String str = c.getString(1) + c.getString(2);
			area.add(str);
		}
		c.close();
		db.close();
		return area;
	}

	/**
	 * Changes one SMS window's role by id. isCurrentTimeInRunningTimes copies it into
	 * MAGlobolSettings the next time that window matches.
	 */
	public void updateSmsFilterBlockRole(String id, int role) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SMS_FILTER_BLOCK_ROLE, role);
		db.update(TB_NAME_SMS_FILTER_RUNNING_TIME, values, ID + "=?", new String[] { id });
		db.close();
	}

	/**
	 * Maps roles 0 to 5 to entries of sms_block_role_items, so that array needs six entries. Other
	 * values give null.
	 */
	public String getSmsBlockRoleStr(int id) {
		String[] items = ((MASafeGuard) MASafeGuard.getInstance()).getResources().getStringArray(
				R.array.sms_block_role_items);
		String str = null;
		if (id == 0) {
			str = items[0];
		} else if (id == 1) {
			str = items[1];
		} else if (id == 2) {
			str = items[2];
		} else if (id == 3) {
			str = items[3];
		} else if (id == 4) {
			str = items[4];
		} else if (id == 5) {
			str = items[5];
		}
		return str;
	}

	/**
	 * Inserts each MMS header and returns db.insert's result for each item in list order. The
	 * result is the new row id, or -1 when the random-offset _id collided or the insert failed.
	 * That row id is the _id that the updateSpamMMS methods and getSpamMmsPartCursor take as
	 * msgId.
	 */
	public List<Long> insertSpamMMS(List<CalbeLiaMMSItem> mmsEntitys) {
		SQLiteDatabase db = this.getWritableDatabase();
		long count = 0;
		List<Long> list = new ArrayList<Long>();
		Iterator<CalbeLiaMMSItem> it = mmsEntitys.iterator();
		while (it.hasNext()) {
			CalbeLiaMMSItem mmsEntity = it.next();
			ContentValues values = new ContentValues();
			values.put(_ID, mmsEntity.get_id() + new Random().nextInt());
			values.put(FROM, mmsEntity.getFrom());
			values.put(THREAD_ID, mmsEntity.getThread_id());
			values.put(DATE, mmsEntity.getDate());
			values.put(MSG_BOX, mmsEntity.getMsg_box());
			values.put(READ, mmsEntity.getRead());
			values.put(CT_L, mmsEntity.getCt_l());
			values.put(EXP, mmsEntity.getExp());
			values.put(M_CLS, mmsEntity.getM_cls());
			values.put(M_TYPE, mmsEntity.getM_type());
			values.put(V, mmsEntity.getV());
			values.put(M_SIZE, mmsEntity.getM_size());
			values.put(TR_ID, mmsEntity.getTr_id());
			values.put(PHONE_TYPE, mmsEntity.getPhoneType());
			count = db.insert(TB_NAME_SPAM_MMS, _ID, values);
			list.add(count);
		}
		db.close();

		return list;
	}

	/**
	 * Fills in a stored MMS header found by _id. It writes the date, subject, transaction id and
	 * part BLOB, sets a fixed subject charset and content type, and writes empty strings into
	 * ct_l, exp and m_size.
	 */
	public void updateSpamMMS(String subject, String transactionId, long msgId, long data, byte[] part) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(DATE, data);
		values.put(SUB, subject);
		values.put(SUB_CS, 106);
		values.put(CT_T, "application/vnd.wap.multipart.related");
		values.put(CT_L, "");
		values.put(EXP, "");
		values.put(M_SIZE, "");
		values.put(TR_ID, transactionId);
		values.put(PART, part);
		db.update(TB_NAME_SPAM_MMS, values, _ID + " =?", new String[] { String.valueOf(msgId) });

		db.close();
	}

	/**
	 * Sets only the st column of the MMS row with the given _id.
	 */
	public void updateSpamMMS(int st, long msgId) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ST, st);
		db.update(TB_NAME_SPAM_MMS, values, _ID + " =?", new String[] { String.valueOf(msgId) });

		db.close();
	}

	/**
	 * Adds a new part row on every call; it never changes an existing row. chset is filled only
	 * when the content type contains "text", and a null content type throws at that test.
	 */
	public void updateSpamMmsPart(long mid, int seq, String contentType, String contentId, String Location, String text) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(PART_MID, mid);
		values.put(PART_SEQ, seq);
		values.put(PART_CT, contentType);
		if (contentType.contains("text")) {
			values.put(PART_CHSET, 106);
		}
		values.put(PART_CID, contentId);
		values.put(PART_TEXT, text);
		values.put(PART_LOCATION, Location);
		db.insert(TB_NAME_SPAM_MMS_PART, null, values);

		db.close();
	}

	/**
	 * Returns an open cursor over the parts of one message and content id. The database is not
	 * closed here because the cursor is returned unread, and the caller must close the cursor.
	 */
	public Cursor getSpamMmsPartCursor(long msgId, String cid) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query(TB_NAME_SPAM_MMS_PART, null, PART_MID + " =? and " + PART_CID + " =?", new String[] {
				String.valueOf(msgId), cid }, null, null, null);
		return cursor;
	}

	/**
	 * Counts blocked SMS by opening a cursor over the whole table and taking its row count.
	 */
	public int getSpamSmsNumber() {
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor c = db.query(TB_NAME, null, null, null, null, null, null);
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	/**
	 * Same count, for blocked MMS headers.
	 */
	public int getSpamMmsNumber() {
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor c = db.query(TB_NAME_SPAM_MMS, null, null, null, null, null, null);
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	/**
	 * Same count, for blocked calls.
	 */
	public int getSpamIncallNumber() {
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor c = db.query(TB_NAME_INCALL, null, null, null, null, null, null);
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	/**
	 * Adds one to the stored press count for btn_id, or starts it at 1 when the button has no row
	 * yet. The read and the write are separate statements.
	 */
	public void updateCommitInfo(String btn_id) {

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor c = db.query(TB_NAME_INFO_COMMIT, null, BTN_ID + "=?", new String[] { btn_id }, null, null, null);

		if (c.getCount() != 0) {
			c.moveToNext();
			ContentValues values = new ContentValues();
			values.put(PRESS_COUNT, (c.getInt(c.getColumnIndex(PRESS_COUNT)) + 1));
			db.update(TB_NAME_INFO_COMMIT, values, BTN_ID + "=?", new String[] { btn_id });
		} else {
			ContentValues values = new ContentValues();
			values.put(BTN_ID, btn_id);
			values.put(PRESS_COUNT, 1);
			db.insert(TB_NAME_INFO_COMMIT, null, values);
		}
		c.close();
		db.close();
	}

	/**
	 * Clears the missed call notification through MADoFuncAsPhone, using the context kept from the
	 * first getDBHelper call.
	 */
	public void maEraseMissingCallNotify() {
		MADoFuncAsPhone.asPhone(ctx).CancelMissedCallNotification();
	}
}
