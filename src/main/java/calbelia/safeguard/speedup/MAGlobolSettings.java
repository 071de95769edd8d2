/*
 * Persists the app's settings as typed key-value entries in one private SharedPreferences file,
 * with a static setter and getter for each key. Every accessor reaches that file through the
 * object returned by MASafeGuard.getInstance(), so that object must exist before any method here
 * runs. Setters open an editor, put one value (two for the float window position) and call
 * commit(). Getters read the key and fall back to a default chosen per key when nothing has been
 * stored. Two methods query the content provider at VIDEO_CONTENT_URI instead, and
 * getCurrentRingMode falls back to the live AudioManager ringer mode.
 */
package calbelia.safeguard.speedup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;

import com.calbelia.CalbeLia.R;

import calbelia.safeguard.MASafeGuard;

/**
 * Holds no instance state; every declared field and method is static. The only shared state is the
 * preferences file named by SETTING_INFOS plus the provider row behind VIDEO_CONTENT_URI, so a
 * value written by one caller is seen by every later caller of the matching getter. Changing
 * SETTING_INFOS would point all accessors at a new, empty file, and each getter would then return
 * its default until set again.
 */
public class MAGlobolSettings {
	
	public static final int MARDServerNumofInject = 5;
	public static final int MARDServerPORT = 13363;
	public static final int MARDIOThreadNumofInject = 3;
	public static final String MARDTag = "CalbeLia_PCTools_Connector";

	// setting infomations params
	public static final String SETTING_INFOS = "com.calbelia.MA.settings";

	// in content provider param
	public static final Uri VIDEO_CONTENT_URI = Uri
			.parse("content://com.calbelia.usl.MyContentProvider.provider");
	public static final String APP_NAME = "APP_NAME";

	/**
	 * Most key strings equal their constant names, so a constant can be renamed freely. Editing a
	 * string, however, leaves values already stored under the old key unreachable, and the getter
	 * falls back to its default.
	 */
	public static final String CDMA_CURRENT_PHONE_TMP = "CDMA_CURRENT_PHONE_TMP";
	public static final String GSM_CURRENT_PHONE_TMP = "GSM_CURRENT_PHONE_TMP";
	public static final String CDMA_CURRENT_PHONE = "CDMA_CURRENT_PHONE";
	public static final String GSM_CURRENT_PHONE = "GSM_CURRENT_PHONE";

	/**
	 * These two keys hold long values written by SetGsmCurrentPhoneDate and
	 * SetCdmaCurrentPhoneDate. SharedPreferences throws ClassCastException when a key is read with
	 * a different type than it was written, so each key here must keep one type.
	 */
	public static final String CDMA_CURRENT_PHONE_DATE = "CDMA_CURRENT_PHONE_DATE";
	public static final String GSM_CURRENT_PHONE_DATE = "GSM_CURRENT_PHONE_DATE";
	/**
	 * Despite the IS_ prefix, these keys are stored and read as ints rather than booleans by their
	 * accessors below.
	 */
	public static final String IS_RECORD_BLOCK_PHONE = "IS_RECORD_BLOCK_PHONE";
	public static final String IS_RECORD_VIBRATE_SETTING = "IS_RECORD_VIBRATE_SETTING";
	public static final String CURRENT_VIBRATE_SETTING = "CURRENT_VIBRATE_SETTING";
	/**
	 * Read by GetCurrentRingVolumn with a fallback of 10 when no volume has been recorded.
	 */
	public static final String CURRENT_RING_VOLUMN = "CURRENT_RING_VOLUMN";

	/**
	 * 1: Block phone's ring flag, null: not block anything , one or double :
	 * block
	 */
	public static final String BLOCK_PHONE_SILENCE = "BLOCK_PHONE_SILENCE";

	/**
	 * Stored as an int flag; GetIsConnectPCTools returns 0 until something is written.
	 */
	public static final String IS_CONNECT_PCTOOLS = "IS_CONNECT_PCTOOLS";
	public static final String USE_MA_SCREEN_LOCKER = "USE_MA_SCREEN_LOCKER"; // 是否使用MA手机锁定
																				// 1:使用
																				// 0:不使用

	public static final String IS_PHONE1_RING = "IS_PHONE1_RING"; // 双卡时，手机1通话状态。用于做来电延迟。
	public static final String IS_PHONE2_RING = "IS_PHONE2_RING"; // 双卡时，手机2通话状态。用于做来电延迟。
	/**
	 * Both MCC keys hold strings, and their getters return the same fallback string when a card
	 * has never been recorded.
	 */
	public static final String PHONE1_MCC = "PHONE1_MCC";
	public static final String PHONE2_MCC = "PHONE2_MCC";

	/**
	 * Read back by GetUserRegResult as an int, with 0 when nothing is stored.
	 */
	public static final String USER_REGISTER_RESULT = "USER_REGISTER_RESULT";
	public static final String SHOW_TASKMGR_ON_TOP = "SHOW_TASKMGR_ON_TOP";
	public static final String NOTIFY_BLOCK_INPUT = "NOTIFY_BLOCK_INPUT";
	public static final String INCALL_BLOCK_ROLE = "INCALL_BLOCK_ROLE";
	public static final String INCALL_BLOCK_ROLE_TEMP = "INCALL_BLOCK_ROLE_TEMP";
	public static final String SHOW_NOTIFY_ON_FILTER_PHONE = "SHOW_NOTIFY_ON_FILTER_PHONE";

	public static final String SHOW_NOTIFY_ON_FILTER_SMS = "SHOW_NOTIFY_ON_FILTER_SMS";
	public static final String FILTER_ADVANCE_SETTING_APPLY_SMS = "FILTER_ADVANCE_SETTING_APPLY_SMS";
	public static final String FILTER_ADVANCE_SETTING_APPLY_INCALL = "FILTER_ADVANCE_SETTING_APPLY_INCALL";
	public static final String IS_PRIVANCY_NAME_APPLY = "IS_PRIVANCY_NAME_APPLY";
	public static final String MA_PRICACY_NAME = "MA_PRICACY_NAME";
	/**
	 * These two working flags are booleans whose getters default to true, so each filter counts as
	 * working until false is stored.
	 */
	public static final String IS_SMS_FILTER_WORKING = "IS_SMS_FILTER_WORKING";
	public static final String IS_INCALL_FILTER_WORKING = "IS_INCALL_FILTER_WORKING";
	public static final String PHONE_COME_FROM = "PHONE_COME_FROM";
	// 1 : 待机时拨打的电话 2：通话时拨打的电话 3 : 有通话的时呼入电话 4：有短信的时呼叫电话
	public static final String INCALL_FILTER_TIME_ON = "INCALL_FILTER_TIME_ON";
	public static final String INCALL_FILTER_NUMSEG_ON = "INCALL_FILTER_NUMSEG_ON";
	public static final String INCALL_FILTER_AREA_ON = "INCALL_FILTER_AREA_ON";
	public static final String SMS_FILTER_TIME_ON = "SMS_FILTER_TIME_ON";
	public static final String SMS_FILTER_NUMSEG_ON = "SMS_FILTER_NUMSEG_ON";
	public static final String SMS_BLOCK_ROLE = "SMS_BLOCK_ROLE";
	public static final String SMS_BLOCK_ROLE_TEMP = "SMS_BLOCK_ROLE_TEMP";
	public static final String PHONE_ZONE_MODE = "PHONE_ZONE_MODE";
	public static final String IS_RING_DELAY_ON = "IS_RING_DELAY_ON";
	public static final String IS_TICKET_SHORTCUT = "IS_TICKET_SHORTCUT";

	/**
	 * Separate keys let the C and G networks keep independent return modes; writing one never
	 * changes the other.
	 */
	public static final String BLOCK_INCALL_RETUN_MODE_C = "BLOCK_INCALL_RETUN_MODE_C";
	public static final String BLOCK_INCALL_RETUN_MODE_G = "BLOCK_INCALL_RETUN_MODE_G";

	public static final String MA_DOUBLE_PHONE_FILTER_SMS = "MA_DOUBLE_PHONE_FILTER_SMS";
	public static final String MA_DOUBLE_PHONE_FILTER_INCALL = "MA_DOUBLE_PHONE_FILTER_INCALL";
	public static final String MA_SECURE_SERVICE = "MA_SECURE_SERVICE";
	public static final String MA_VERSION = "MA_VERSION";
	public static final String MA_CHANEL = "MA_CHANEL";
	public static final String MA_CLOUD_SCAN = "MA_CLOUD_SCAN";

	public static final String MA_CURRENT_VIRUS_LIB_VERSION = "MA_CURRENT_VIRUS_LIB_VERSION";

	public static final String MA_ISFIRST_MARKING_NOTIFY = "MA_ISFIRST_MARKING_NOTIFY";
	public static final String MA_LAST_MARKING_NOTIFY_TIME = "MA_LAST_MARKING_NOTIFY_TIME";
	public static final String MA_MOBILE_WIDTH = "MA_MOBILE_WIDTH";
	public static final String MA_MOBILE_HEIGHT = "MA_MOBILE_HEIGHT";
	/**
	 * The stored string lacks the SPAM part of the constant's name. Any caller must use the
	 * constant rather than a literal built from the name, or it would read an empty entry.
	 */
	public static final String MA_LAST_MARKING_SPAMSMS_NUM = "MA_LAST_MARKING_SMS_NUM";

	/**
	 * This key string is lowercase, and keys are case-sensitive. An uppercase literal of the same
	 * words would therefore be a different entry, and its getter would return 0.
	 */
	public static final String MA_LAST_MARKING_SPAMINCALL_NUM = "ma_last_marking_spamincall_num";

	/**
	 * The stored key is the shorter string RING_MODE, not the constant's name.
	 */
	public static final String MA_RING_MODE = "RING_MODE";
	public static final String MA_VIRUS_LIB_UPDATE_FIRST = "MA_VIRUS_LIB_UPDATE_FIRST";
	public static final String MA_ROOT_ON = "MA_ROOT_ON";
	public static final String MA_CURRENT_RING_PHONE_NUM = "MA_CURRENT_RING_PHONE_NUM";
	public static final String MA_CURRENT_RING_PHONE_TYPE = "MA_CURRENT_RING_PHONE_TYPE";
	
	public static final String MA_HARASS_FILTER = "MA_HARASS_FILTER";

	public static final String MA_IS_OUT_CALL = "MA_IS_OUT_CALL";
	public static final String IS_FIRST_CLICK_BUY_TICKET = "IS_FIRST_CLICK_BUY_TICKET";
	
	/**
	 * The stored strings spell ZERA rather than AREA. Existing positions live under these exact
	 * strings, so they must stay unchanged for saved values to be found.
	 */
	public static final String MA_TEL_AREA_FLOAT_WIN_X= "MA_TEL_ZERA_FLOAT_WIN_X"; //归属地悬浮窗X坐标轴
	public static final String MA_TEL_AREA_FLOAT_WIN_Y= "MA_TEL_ZERA_FLOAT_WIN_Y"; //归属地悬浮窗Y坐标轴
	public static final String IS_INCALL_UNKOWNNUM_ON =  "IS_INCALL_UNKOWNNUM_ON";
	/**
	 * These short numeric strings are just the keys for the SMS and phone counters. They share one
	 * namespace with every other key in the file, so a new key must not reuse either string.
	 */
	public static final String SPAM_SMS = "123";
	public static final String SPAM_PHONE = "321";

	/**
	 * 是否显示任务管理器
	 * 
	 * @param iShow
	 *            任务管理器显示(1)，任务管理器不显示(0)
	 */
	public static void SetShowTaskMgrOnTop(int iShow) {
		// The file is looked up on every call instead of being cached here. The platform returns
		// the same SharedPreferences instance per name within a process, so all accessors share
		// one in-memory copy.
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// commit() writes to disk synchronously on the calling thread before returning. Its
		// success flag is not passed back, since this method is void.
		settings.edit().putInt(SHOW_TASKMGR_ON_TOP, iShow).commit();
	}

	/**
	 * 任务管理器是否显示
	 * 
	 * @return 1：显示，0：不显示
	 */
	public static int GetShowTaskMgrOnTop() {
		// The fallback is 1, so the task manager counts as shown until 0 is explicitly stored.
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(SHOW_TASKMGR_ON_TOP, 1);
	}

	/**
	 * 设置是否显示截获电话通知
	 * 
	 * @param iShow
	 *            显示通知(1)，不显示通知(0)
	 */
	public static void SetShowNotifyOnFilterPhone(int iShow) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// Any int is accepted and stored as given; the getter returns it unchanged, with no
		// mapping to 0 or 1.
		settings.edit().putInt(SHOW_NOTIFY_ON_FILTER_PHONE, iShow).commit();
	}

	/**
	 * 获取是否显示提示通知
	 * 
	 * @return 显示通知(1)，不显示通知(0)
	 */
	public static int GetShowNotifyOnFilterPhone() {
		// Returns 1 on a fresh install, so phone interception notices are on by default.
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(SHOW_NOTIFY_ON_FILTER_PHONE, 1);
	}

	/**
	 * 设置是否显示截获短信通知
	 * 
	 * @param iShow
	 *            显示通知(1)，不显示通知(0)
	 */
	public static void SetShowNotifyOnFilterSms(int iShow) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// Stores under its own key, so the SMS notice switch never affects the phone notice switch
		// above.
		settings.edit().putInt(SHOW_NOTIFY_ON_FILTER_SMS, iShow).commit();
	}

	/**
	 * 获取是否显示提示通知
	 * 
	 * @return 显示通知(1)，不显示通知(0)
	 */
	public static int GetShowNotifyOnFilterSms() {
		// Returns 1 until a value is stored, matching the phone variant's default.
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(SHOW_NOTIFY_ON_FILTER_SMS, 1);
	}

	/**
	 * No range check is applied: whatever int is passed is what GetUseMAScreenLocker later
	 * returns.
	 */
	public static void SetUseMAScreenLocker(int iUses) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(USE_MA_SCREEN_LOCKER, iUses).commit();
	}

	/**
	 * Returns 0 when never set, so the screen locker starts off by default.
	 */
	public static int GetUseMAScreenLocker() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(USE_MA_SCREEN_LOCKER, 0);
	}

	/**
	 * Stores the caller's int as given; only GetIsConnectPCTools reads this key here.
	 */
	public static void SetIsConnectPCTools(int iConn) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(IS_CONNECT_PCTOOLS, iConn).commit();
	}

	/**
	 * Returns 0 when the flag has never been written.
	 */
	public static int GetIsConnectPCTools() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(IS_CONNECT_PCTOOLS, 0);
	}

	/**
	 * The first card's ring flag has its own key. SetIsPhone2Ring keeps the second card's flag
	 * apart, so the two never overwrite each other.
	 */
	public static void SetIsPhone1Ring(int iRing) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(IS_PHONE1_RING, iRing).commit();
	}

	/**
	 * Returns 0 until a flag is stored for the first card.
	 */
	public static int GetIsPhone1Ring() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(IS_PHONE1_RING, 0);
	}

	public static void SetIsPhone2Ring(int iRing) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(IS_PHONE2_RING, iRing).commit();
	}

	/**
	 * Returns 0 until a flag is stored for the second card.
	 */
	public static int GetIsPhone2Ring() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(IS_PHONE2_RING, 0);
	}

	/**
	 * Per the platform's contract, Editor.putString with a null value removes the key. After
	 * SetCDMACurrentPhoneTmp(null), the getter therefore returns the empty fallback string.
	 */
	public static void SetCDMACurrentPhoneTmp(String PhoneNum) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putString(CDMA_CURRENT_PHONE_TMP, PhoneNum).commit();
	}

	/**
	 * The empty string doubles as the "nothing stored" result, so callers cannot tell an unset key
	 * from one explicitly set to empty.
	 */
	public static String GetCDMACurrentPhoneTmp() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getString(CDMA_CURRENT_PHONE_TMP, "");
	}

	/**
	 * Kept separate from SetGSMCurrentPhone: the temporary and current numbers live under
	 * different keys and are written independently.
	 */
	public static void SetGSMCurrentPhoneTmp(String PhoneNum) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putString(GSM_CURRENT_PHONE_TMP, PhoneNum).commit();
	}

	/**
	 * Like the CDMA variant, returns the empty string when nothing is stored or the key was
	 * removed.
	 */
	public static String GetGSMCurrentPhoneTmp() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getString(GSM_CURRENT_PHONE_TMP, "");
	}

	/**
	 * Stored with putLong, so this key must only ever be read with getLong.
	 */
	public static void SetGsmCurrentPhoneDate(long aResult) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putLong(GSM_CURRENT_PHONE_DATE, aResult).commit();
	}

	/**
	 * Falls back to the current time when nothing is stored. For example, now minus this value
	 * comes out near 0 on a fresh install, not the full epoch offset.
	 */
	public static long GetGsmCurrentPhoneDate() {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		return settings.getLong(GSM_CURRENT_PHONE_DATE,
				System.currentTimeMillis());
	}

	/**
	 * The CDMA counterpart of SetGsmCurrentPhoneDate, kept under its own long-typed key.
	 */
	public static void SetCdmaCurrentPhoneDate(long aResult) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putLong(CDMA_CURRENT_PHONE_DATE, aResult).commit();
	}

	/**
	 * Same current-time fallback as the GSM variant, so an unset date always looks recent rather
	 * than ancient.
	 */
	public static long GetCdmaCurrentPhoneDate() {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		return settings.getLong(CDMA_CURRENT_PHONE_DATE,
				System.currentTimeMillis());
	}

	public static void SetRecordBlockPhone(int aResult) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(IS_RECORD_BLOCK_PHONE, aResult).commit();
	}

	/**
	 * Returns 0 until a record-block flag has been stored.
	 */
	public static int GetRecordBlockPhone() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(IS_RECORD_BLOCK_PHONE, 0);
	}

	public static void SetRecordVibrateSetting(int aResult) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(IS_RECORD_VIBRATE_SETTING, aResult).commit();
	}

	/**
	 * Returns 0 until a record-vibrate flag has been stored.
	 */
	public static int GetRecordVibrateSetting() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(IS_RECORD_VIBRATE_SETTING, 0);
	}

	public static void SetCurrentVibrate(int aResult) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(CURRENT_VIBRATE_SETTING, aResult).commit();
	}

	/**
	 * Unlike the neighboring flags, this one defaults to 1 when unset.
	 */
	public static int GetCurrentVibrate() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(CURRENT_VIBRATE_SETTING, 1);
	}

	/**
	 * Any int is stored as given, with no clamp to a stream's maximum volume. GetCurrentRingVolumn
	 * returns exactly what was passed.
	 */
	public static void SetCurrentRingVolumn(int aResult) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(CURRENT_RING_VOLUMN, aResult).commit();
	}

	public static int GetCurrentRingVolumn() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(CURRENT_RING_VOLUMN, 10);
	}

	/**
	 * Stores an int under BLOCK_PHONE_SILENCE. Its constant's javadoc describes a null state,
	 * which through getInt surfaces as this key's 0 fallback.
	 */
	public static void SetBlockPhoneSilence(int aResult) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(BLOCK_PHONE_SILENCE, aResult).commit();
	}

	public static int GetBlockPhoneSilence() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(BLOCK_PHONE_SILENCE, 0);
	}

	/**
	 * The registration result is kept as an int; GetUserRegResult returns 0 until one is written.
	 */
	public static void SetUserRegResult(int aResult) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(USER_REGISTER_RESULT, aResult).commit();
	}

	public static int GetUserRegResult() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(USER_REGISTER_RESULT, 0);
	}

	/**
	 * Writes the current CDMA number under a different key from SetCDMACurrentPhoneTmp, so the two
	 * values coexist.
	 */
	public static void SetCDMACurrentPhone(String PhoneNum) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putString(CDMA_CURRENT_PHONE, PhoneNum).commit();
	}

	public static String GetCDMACurrentPhone() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getString(CDMA_CURRENT_PHONE, "");
	}

	/**
	 * As with the CDMA setter, a null number removes the key and the getter then returns "".
	 */
	public static void SetGSMCurrentPhone(String PhoneNum) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putString(GSM_CURRENT_PHONE, PhoneNum).commit();
	}

	public static String GetGSMCurrentPhone() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getString(GSM_CURRENT_PHONE, "");
	}

	/**
	 * Stores the incoming-call role under INCALL_BLOCK_ROLE. setIncallBlockRoleTemp keeps a
	 * second, independent value under INCALL_BLOCK_ROLE_TEMP.
	 */
	public static void SetIncallBlockRole(int aRole) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(INCALL_BLOCK_ROLE, aRole).commit();
	}

	public static int GetIncallBlockRole() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(INCALL_BLOCK_ROLE, 0);
	}

	/**
	 * Writes the NOTIFY_BLOCK_INPUT key, so GetNotifyIncallBlock is this key's only reader in this
	 * class.
	 */
	public static void SetNotifyIncallBlock(int aRole) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(NOTIFY_BLOCK_INPUT, aRole).commit();
	}

	/**
	 * Defaults to 1, so blocked-call notices are on until 0 is stored.
	 */
	public static int GetNotifyIncallBlock() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(NOTIFY_BLOCK_INPUT, 1);
	}

	/**
	 * The SMS and incoming-call advanced switches use separate keys, so toggling one leaves the
	 * other unchanged.
	 */
	public static void SetSmsFilterAdvanceSetting(int isApply) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(FILTER_ADVANCE_SETTING_APPLY_SMS, isApply)
				.commit();
	}

	public static int GetSmsFilterAdvanceSetting() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(FILTER_ADVANCE_SETTING_APPLY_SMS, 0);
	}

	/**
	 * Uses a lowercase set prefix unlike the SMS variant above, but follows the same
	 * store-and-commit pattern.
	 */
	public static void setIncallFilterAdvanceSetting(int isApply) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(FILTER_ADVANCE_SETTING_APPLY_INCALL, isApply)
				.commit();
	}

	/**
	 * Returns 0 until the incoming-call advanced switch is stored.
	 */
	public static int getIncallFilterAdvanceSetting() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(FILTER_ADVANCE_SETTING_APPLY_INCALL, 0);
	}

	public static void setPrivacySettingNameApply(int isApply) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(IS_PRIVANCY_NAME_APPLY, isApply).commit();
	}

	/**
	 * Returns 0 until the privacy-name switch is stored.
	 */
	public static int getPrivacySettingNameApply() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(IS_PRIVANCY_NAME_APPLY, 0);
	}

	/**
	 * Starts from the localized R.string.privacy_protection text. It replaces that text with
	 * column index 2 of the first provider row whose ID is "1". If the provider is unavailable
	 * (query returns null) or has no such row, the resource text is returned unchanged.
	 */
	public static String getPrivacyName() {
		String appName = MASafeGuard.getInstance().getResources()
				.getString(R.string.privacy_protection);
		ContentResolver resolver = MASafeGuard.getInstance()
				.getContentResolver();
		// A null projection returns every column, so the fixed index 2 relies on the provider's
		// own column order.
		Cursor c = resolver.query(VIDEO_CONTENT_URI, null, "ID=?",
				new String[] { "1" }, null);
		if (c != null) {
			// The loop breaks after one pass, so it acts as an if. On an empty cursor moveToNext
			// returns false and appName keeps the resource text.
			while (c.moveToNext()) {
				appName = c.getString(2);
				break;
			}
			// Closed after the first row is read, releasing the provider's cursor.
			c.close();
		}
		return appName;
	}
	
	/**
	 * Both coordinates go into one editor and one commit. A later getTelAreaFloatWinPosition
	 * therefore sees either the old pair or the new pair, never a mixed one written by this
	 * method.
	 */
	public static void setTelAreaFloatWinPosition(int x,int y){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(
				SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(MA_TEL_AREA_FLOAT_WIN_X, x).putInt(MA_TEL_AREA_FLOAT_WIN_Y, y).commit();
	}
	
	/**
	 * Builds a fresh two-element array on each call, with index 0 holding x and index 1 holding y.
	 */
	public static int[] getTelAreaFloatWinPosition(){
		int position[] = new int[2];
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// With nothing stored, the result is {50, 300}; after setTelAreaFloatWinPosition(10, 20)
		// it is {10, 20}. The two keys fall back independently.
		position[0]= settings.getInt(MA_TEL_AREA_FLOAT_WIN_X, 50);
		position[1] = settings.getInt(MA_TEL_AREA_FLOAT_WIN_Y, 300);
		return position;
	}
	
	
	
	/**
	 * The parameter is named iShow but holds the spam SMS count, which is stored under the
	 * SPAM_SMS key.
	 */
	public static  void SetSmscount(int iShow) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(SPAM_SMS, iShow).commit();
	}

	
	/**
	 * Returns 0 when no SMS count has been stored.
	 */
	public static int GetSmscount() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(SPAM_SMS, 0);
	}

	/**
	 * Stores the phone counter under SPAM_PHONE, separate from the SMS counter.
	 */
	public static  void SetPhonecount(int iShow) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(SPAM_PHONE, iShow).commit();
	}

	/**
	 * Returns 0 when no phone count has been stored.
	 */
	public static int GetPhonecount() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(SPAM_PHONE, 0);
	}

	/**
	 * The dual-card SMS and incoming-call filter types are stored independently, each defaulting
	 * to 0.
	 */
	public static void setDoublePhoneFilterSms(int type) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(MA_DOUBLE_PHONE_FILTER_SMS, type).commit();
	}

	public static int getDoublePhoneFilterSms() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(MA_DOUBLE_PHONE_FILTER_SMS, 0);
	}

	public static void setDoublePhoneFilterIncall(int type) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(MA_DOUBLE_PHONE_FILTER_INCALL, type).commit();
	}

	/**
	 * Returns 0 until a dual-card incoming-call filter type is stored.
	 */
	public static int getDoublePhoneFilterIncall() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(MA_DOUBLE_PHONE_FILTER_INCALL, 0);
	}

	/**
	 * Stored as a boolean, so this key must only be read with getBoolean.
	 */
	public static void setIsSmsFilterWorking(boolean isWorking) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putBoolean(IS_SMS_FILTER_WORKING, isWorking).commit();
	}

	/**
	 * Defaults to true: the SMS filter is treated as working until false is written.
	 */
	public static boolean getIsSmsFilterWorking() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getBoolean(IS_SMS_FILTER_WORKING, true);
	}

	public static void setSmsFilterTimeOn(int num) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(SMS_FILTER_TIME_ON, num).commit();
	}

	/**
	 * Returns 0 until the SMS time switch is stored.
	 */
	public static int getSmsFilterTimeOn() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(SMS_FILTER_TIME_ON, 0);
	}

	public static void setSmsFilterNumsegOn(int num) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(SMS_FILTER_NUMSEG_ON, num).commit();
	}

	/**
	 * Returns 0 until the SMS number-segment switch is stored.
	 */
	public static int getSmsFilterNumsegOn() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(SMS_FILTER_NUMSEG_ON, 0);
	}

	public static void setIsIncallFilterWorking(boolean isWork) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putBoolean(IS_INCALL_FILTER_WORKING, isWork).commit();
	}

	/**
	 * Like the SMS flag, defaults to true until false is stored.
	 */
	public static boolean getIsIncallFilterWorking() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getBoolean(IS_INCALL_FILTER_WORKING, true);
	}

	public static void setIncallFilterTimeOn(int nums) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(INCALL_FILTER_TIME_ON, nums).commit();
	}

	/**
	 * The incoming-call time, number-segment and area switches each default to 0 independently.
	 */
	public static int getIncallFilterTimeOn() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(INCALL_FILTER_TIME_ON, 0);
	}

	public static void setIncallFilterNumsegOn(int nums) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(INCALL_FILTER_NUMSEG_ON, nums).commit();
	}

	/**
	 * Returns 0 until the incoming-call number-segment switch is stored.
	 */
	public static int getIncallFilterNumsegOn() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(INCALL_FILTER_NUMSEG_ON, 0);
	}

	public static void setIncallFilterAreaOn(int nums) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(INCALL_FILTER_AREA_ON, nums).commit();
	}

	/**
	 * Returns 0 until the incoming-call area switch is stored.
	 */
	public static int getIncallFilterAreaOn() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(INCALL_FILTER_AREA_ON, 0);
	}

	public static void setIncallBlockRoleTemp(int nums) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(INCALL_BLOCK_ROLE_TEMP, nums).commit();
	}

	/**
	 * Returns 0 when the temporary incoming-call role has never been written.
	 */
	public static int getIncallBlockRoleTemp() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(INCALL_BLOCK_ROLE_TEMP, 0);
	}

	public static void setSmsBlockRoleTemp(int nums) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(SMS_BLOCK_ROLE_TEMP, nums).commit();
	}

	/**
	 * Returns 0 when the temporary SMS role has never been written.
	 */
	public static int getSmsBlockRoleTemp() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(SMS_BLOCK_ROLE_TEMP, 0);
	}

	public static void setSmsBlockRole(int nums) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(SMS_BLOCK_ROLE, nums).commit();
	}

	/**
	 * Returns 0 until setSmsBlockRole stores a role.
	 */
	public static int getSmsBlockRole() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(SMS_BLOCK_ROLE, 0);
	}

	/**
	 * Reads a literal "shortcut" key rather than a declared constant, and returns false until
	 * setIsShortCut has run.
	 */
	public static boolean getIsShortCut() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getBoolean("shortcut", false);
	}

	/**
	 * Takes no argument and only ever writes true. No method in this class writes false to this
	 * key, so once set the flag stays true in this file.
	 */
	public static void setIsShortCut() {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putBoolean("shortcut", true).commit();
	}

	/**
	 * 获取隐私通话号码
	 * 
	 * @return 返回隐私通话号码，如未设置，则默认返回8888
	 */
	public static String getPrivacyCallNum() {
		// Fallback returned when the provider yields no row for ID "1".
		String num = "8888";
		// Uses the same provider and selection as getPrivacyName but reads column index 1 instead
		// of 2. Both values therefore come from a single row.
		Cursor c = MASafeGuard
				.getInstance()
				.getContentResolver()
				.query(MAGlobolSettings.VIDEO_CONTENT_URI, null, "ID=?",
						new String[] { "1" }, null);
		if (c != null) {
			// The first row alone is read; the break ends the loop after one pass.
			while (c.moveToNext()) {
				num = c.getString(1);
				break;
			}
			c.close();
		}
		return num;
	}

	/**
	 * 当拦截未知号码拦截通话时，挂断返回的电话在C网是否拨打成功
	 * 
	 * @param nums
	 *            0文本提示，1拨打该电话
	 */
	public static void setBlockIncallReturnModeC(int nums) {
		// Stored as an int; the getter returns 0 when unset, the text-prompt mode per the javadoc.
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(BLOCK_INCALL_RETUN_MODE_C, nums).commit();
	}

	/**
	 * 拦截未知号码拦截通话后，挂断返回的电话在C网回拨方式
	 * 
	 * @return 0文本提示，1拨打该电话
	 */
	public static int getBlockIncallReturnModeC() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(BLOCK_INCALL_RETUN_MODE_C, 0);
	}

	/**
	 * 拦截未知号码拦截通话后，挂断返回的电话在G网是否拨打成功
	 * 
	 * @param nums
	 *            0文本提示，1拨打该电话
	 */
	public static void setBlockIncallReturnModeG(int nums) {
		// Kept under a separate key from the C-network mode, with the same 0 fallback.
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(BLOCK_INCALL_RETUN_MODE_G, nums).commit();
	}

	/**
	 * 拦截未知号码拦截通话后，挂断返回的电话在G网回拨方式
	 * 
	 * @return 1拨打该电话，0文本提示
	 */
	public static int getBlockIncallReturnModeG() {
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getInt(BLOCK_INCALL_RETUN_MODE_G, 0);
	}

	/**
	 * 设置安全服务是否打开
	 * 
	 * @param value
	 *            true为打开。false为关闭
	 */
	public static void setMaSecureServiceOn(boolean value) {
		// Stored as a boolean, so MA_SECURE_SERVICE must only be read with getBoolean.
		SharedPreferences settings = MASafeGuard
				.getInstance()
				.getSharedPreferences(
						SETTING_INFOS,
						Context.MODE_PRIVATE);
		settings.edit().putBoolean(MA_SECURE_SERVICE, value).commit();
	}

	/**
	 * 获取安全服务是否打开
	 * 
	 * @return true为打开。false为关闭
	 */
	public static boolean getMaSecureServiceOn() {
		// Defaults to true, so the secure service counts as on until false is stored.
		return MASafeGuard
				.getInstance()
				.getSharedPreferences(
						SETTING_INFOS,
						Context.MODE_PRIVATE)
				.getBoolean(
						MA_SECURE_SERVICE,
						true);
	}

	/**
	 * 设置马可波罗病毒库是否在询问后更新过
	 * 
	 * @param value
	 *            true更新过。false询问后未更新过
	 */
	public static void setMavirusLibFirstUpdate(boolean value) {
		// Stored as a boolean under MA_VIRUS_LIB_UPDATE_FIRST.
		SharedPreferences settings = MASafeGuard
				.getInstance()
				.getSharedPreferences(
						SETTING_INFOS,
						Context.MODE_PRIVATE);
		settings.edit()
				.putBoolean(
						MA_VIRUS_LIB_UPDATE_FIRST,
						value).commit();
	}

	/**
	 * 获取马可波罗病毒库是否在询问后更新过
	 * 
	 * @return true为更新过。false为未更新过
	 */
	public static boolean getMavirusLibFirstUpdate() {
		// Defaults to false until the first-update flag is set.
		return MASafeGuard
				.getInstance()
				.getSharedPreferences(
						SETTING_INFOS,
						Context.MODE_PRIVATE)
				.getBoolean(
						MA_VIRUS_LIB_UPDATE_FIRST,
						false);
	}

	/**
	 * 设置马可波罗的病毒库当前版本（病毒库更新完成后更新）
	 * 
	 * @param version
	 *            病毒库版本
	 */
	public static void setMaVirusLibCurrentVersion(String version) {
		// A null version removes the key, and getMaVirusLibCurrentVersion then returns "".
		SharedPreferences settings = MASafeGuard
				.getInstance()
				.getSharedPreferences(
						SETTING_INFOS,
						Context.MODE_PRIVATE);
		settings.edit()
				.putString(
						MA_CURRENT_VIRUS_LIB_VERSION,
						version).commit();
	}

	/**
	 * 获取马可波罗的病毒库当前版本
	 * 
	 * @return 病毒库版本
	 */
	public static String getMaVirusLibCurrentVersion() {
		// An empty string means no version has been recorded.
		return MASafeGuard
				.getInstance()
				.getSharedPreferences(
						SETTING_INFOS,
						Context.MODE_PRIVATE)
				.getString(
						MA_CURRENT_VIRUS_LIB_VERSION,
						"");
	}

	/**
	 * 记录马可波罗的分辨率
	 * 
	 * @param width
	 *            分辨率-宽
	 */
	final public static void setMobileWidth(int width) {
		// Width and height use separate keys and separate commits, so each can be updated alone.
		SharedPreferences settings = MASafeGuard
				.getInstance()
				.getSharedPreferences(
						SETTING_INFOS,
						Context.MODE_PRIVATE);
		settings.edit()
				.putInt(MA_MOBILE_WIDTH,
						width).commit();
	}

	/**
	 * 获取马可波罗的分辨率(宽)
	 * 
	 * @return 返回宽，缺省是320
	 */
	final public static int getMobileWidth() {
		return MASafeGuard
				.getInstance()
				.getSharedPreferences(
						SETTING_INFOS,
						Context.MODE_PRIVATE)
				.getInt(MA_MOBILE_WIDTH,
						320);
	}

	/**
	 * 记录马可波罗的分辨率
	 * 
	 * @param height
	 *            分辨率-高
	 */
	final public static void setMobileHeight(int height) {
		// Written independently of the width key.
		SharedPreferences settings = MASafeGuard
				.getInstance()
				.getSharedPreferences(
						SETTING_INFOS,
						Context.MODE_PRIVATE);
		settings.edit()
				.putInt(MA_MOBILE_HEIGHT,
						height).commit();
	}

	/**
	 * 获取马可波罗的分辨率(高)
	 * 
	 * @return 返回高，缺省是480
	 */
	final public static int getMobileHeight() {
		return MASafeGuard
				.getInstance()
				.getSharedPreferences(
						SETTING_INFOS,
						Context.MODE_PRIVATE)
				.getInt(MA_MOBILE_HEIGHT,
						480);
	}

	/**
	 * 设置上次通知时间
	 * 
	 * @param time
	 */
	public static void setMarkingNotifyLastTime(long time){
		// Stored with putLong, pairing with getMarkingNotifyLastTime's getLong.
		SharedPreferences settings = MASafeGuard
				.getInstance()
				.getSharedPreferences(
						SETTING_INFOS,
						Context.MODE_PRIVATE);
		settings.edit()
				.putLong(
						MA_LAST_MARKING_NOTIFY_TIME,
						time).commit();
		
	}
	/**
	 * 获取上次通知的时间
	 * @return 未记录时返回当前时间
	 */
	final public static long getMarkingNotifyLastTime(){
		// For example, if nothing is stored, an interval computed as now minus this value is about
		// 0 ms. A caller waiting for a period to elapse therefore starts counting from the first
		// read.
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		return settings.getLong(MA_LAST_MARKING_NOTIFY_TIME,
				System.currentTimeMillis());
	}
	/**
	 * 设置是否第一次通知
	 * @param isFirst
	 */
	public static void setIsFirstNotifyMarking(boolean isFirst){
		// Stores the first-notice flag as a boolean.
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(
				SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putBoolean(MA_ISFIRST_MARKING_NOTIFY, isFirst).commit();
	}
	/**
	 * 获取是否第一次通知
	 * @return
	 */
	final public static boolean getIsFirstNotifyMarking(){
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// Defaults to true, so the first notice is pending until false is written.
		return settings.getBoolean(MA_ISFIRST_MARKING_NOTIFY, true);
	}
	/**
	 * 记录最后一次短信通知的拦截数量
	 * @param num
	 */
	public static void setMarkingNotifyLastSmsNumber(int num){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(
				SETTING_INFOS, Context.MODE_PRIVATE);
		// The entry lives under the string MA_LAST_MARKING_SMS_NUM, not the constant's name.
		settings.edit().putInt(MA_LAST_MARKING_SPAMSMS_NUM, num).commit();
	}
	/**
	 * 获取最后一次短信通知所拦截的数量
	 * @return
	 */
	final public static int getMarkingNotifyLastSmsNumber(){
		// Returns 0 when no count has been recorded.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS,
				Context.MODE_PRIVATE).getInt(MA_LAST_MARKING_SPAMSMS_NUM, 0);
	}
	/**
	 * 记录最后一次来电通知的拦截数量
	 * @param num
	 */
	public static void setMarkingNotifyLastIncallNumber(int num){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(
				SETTING_INFOS, Context.MODE_PRIVATE);
		// The entry lives under the lowercase key string, not the constant's name.
		settings.edit().putInt(MA_LAST_MARKING_SPAMINCALL_NUM, num).commit();
	}
	/**
	 * 获取最后一次来电通知所拦截的数量
	 * @return
	 */
	final public static int getMarkingNotifyLastIncallNumber(){
		// Returns 0 when no count has been recorded.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS,
				Context.MODE_PRIVATE).getInt(MA_LAST_MARKING_SPAMINCALL_NUM, 0);
	}
	
	/**
	 * 设置渠道号
	 * @param chanel
	 */
	final public static void setMAChanel(String chanel){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(
				SETTING_INFOS, Context.MODE_PRIVATE);
		// A null channel removes the key, after which getMAChanel returns "".
		settings.edit().putString(MA_CHANEL, chanel).commit();
	}
	/**
	 * 获取渠道
	 * @return
	 */
	final public static String getMAChanel(){
		// An empty string means no channel has been recorded.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS,
				Context.MODE_PRIVATE).getString(
						MA_CHANEL, "");
	}
	/**
	 * 设置版本
	 * @param version
	 */
	final public static void setMAVersionName(String version){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(
				SETTING_INFOS, Context.MODE_PRIVATE);
		// A null version removes the key, after which getMAVersionName returns "".
		settings.edit().putString(MA_VERSION, version).commit();
	}
	/**
	 * 获取版本
	 * @return
	 */
	final public static String getMAVersionName(){
		// An empty string means no version name has been recorded.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS,
				Context.MODE_PRIVATE).getString(
						MA_VERSION, "");
	}
	/**
	 * 记录运营商MCC,主要用于双SIM卡
	 * @param mcc
	 */
	final public static void setPhone1Mcc(String mcc){
		// Each card's MCC is stored under its own key, so setting one never alters the other.
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putString(PHONE1_MCC, mcc).commit();
	}
	/**
	 * 记录运营商MCC
	 * @param mcc
	 */
	final public static void setPhone2Mcc(String mcc){
		// Written independently of the first card's MCC.
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putString(PHONE2_MCC, mcc).commit();
	}
	/**
	 * 获取第一张SIM卡的mcc
	 * @return
	 */
	final public static String getPhone1Mcc(){
		// When no MCC was stored for the first card, the fixed default string is returned, not an
		// empty one.
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getString(PHONE1_MCC, "460");
	}
	/**
	 * 获取第二张SIM卡的mcc
	 * @return
	 */
	final public static String getPhone2Mcc(){
		// Falls back to the same default string as the first card.
		return MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getString(PHONE2_MCC, "460");
	}
	/**
	 * 设置本次开关机，马可波罗是否进行云扫描
	 * @param isCloudScan
	 */
	final public static void setIsMaCloudScan(boolean isCloudScan){
		// Stored as a boolean under MA_CLOUD_SCAN.
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putBoolean(MA_CLOUD_SCAN, isCloudScan).commit();
	}
	/**
	 * 获取本次开关机，马可波罗是否进行云扫描
	 * @return
	 */
	final public static boolean getIsMaCloudScan(){
		// Returns false until a cloud-scan flag has been stored.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getBoolean(MA_CLOUD_SCAN, false);
	}
	/**
	 * 记录自定义处理前的手机通知模式
	 * @param mode
	 */
	final public static void setCurrentRingMode(int mode){
		// The mode is stored under the short RING_MODE key string.
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putInt(MA_RING_MODE, mode).commit();
	}
	/**
	 * 获取自定义处理前的手机通知模式
	 * @return
	 */
	final public static int getCurrentRingMode(){
		// The live ringer mode is fetched on every call, even when a stored value exists and wins.
		AudioManager audioManager = (AudioManager) MASafeGuard.getInstance().getSystemService(
				Context.AUDIO_SERVICE);
		int iOldRingMode = audioManager.getRingerMode();
		// The live mode is used only as the fallback. With nothing stored and the device silenced,
		// this returns AudioManager.RINGER_MODE_SILENT; once setCurrentRingMode(m) runs, it
		// returns m regardless of the device state.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getInt(MA_RING_MODE, iOldRingMode);
	}
	/**
	 * 骚扰拦截是否打开
	 * @param isOn
	 */
	final public static void setHarassIncallFilterOn(boolean isOn){
		// Stored as a boolean under MA_HARASS_FILTER.
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putBoolean(MA_HARASS_FILTER, isOn).commit();
		
	}
	/**
	 * 返回是否打开骚扰拦截
	 * @return
	 */
	public static boolean getHarassIncallFilterOn(){
		// Defaults to true, so harassment filtering counts as on until false is stored.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getBoolean(MA_HARASS_FILTER, true);
	}
	/**
	 * 设置当拦截骚扰电话后 让骚扰电话响起时当前的响铃电话号码
	 * @param phoneNum
	 */
	public static void setCurrentRingPhoneNum(String phoneNum){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// A null number removes the key, and the getter then returns "".
		settings.edit().putString(MA_CURRENT_RING_PHONE_NUM, phoneNum).commit();
	}
	/**
	 * 获取当前响铃电话号码
	 * @return
	 */
	public static String getCurrentRingPhoneNum(){
		// Returns "" when no number is stored.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getString(MA_CURRENT_RING_PHONE_NUM, "");
	}
	/**
	 * 设置当骚扰拦截两次后播放的时骚扰电话还是广告，
	 * @param type 为0表示广告，1表示骚扰短信。
	 */
	public static void setCurrentRingPhoneType(int type){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// Any int is stored; the getter does not limit it to 0 or 1.
		settings.edit().putInt(MA_CURRENT_RING_PHONE_TYPE, type).commit();
	}
	/**
	 * 获取当前响铃类型。为0表示广告，1表示骚扰短信。
	 * @return int
	 */
	public static int getCurrentRingPhoneType(){
		// Defaults to 1 when no type has been stored.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getInt(MA_CURRENT_RING_PHONE_TYPE, 1);
	}
	
	/**
	 * 记录是否第一次点击购买机票
	 * @param isFirst
	 */
	public static void setIsFirstClickBuyTicket(boolean isFirst){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// Stored as a boolean under IS_FIRST_CLICK_BUY_TICKET.
		settings.edit().putBoolean(IS_FIRST_CLICK_BUY_TICKET, isFirst).commit();
	}
	/**
	 * 获取是否第一次点击购买机票
	 * @return
	 */
	public static boolean getIsFirstClickBuyTicket(){
		// Defaults to true until false is stored.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getBoolean(IS_FIRST_CLICK_BUY_TICKET, true);
	}
	
	/**
	 * The parameter is named isFirst but carries the ring-delay switch stored under
	 * IS_RING_DELAY_ON.
	 */
	public static void setIsRingDelay(boolean isFirst){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putBoolean(IS_RING_DELAY_ON, isFirst).commit();
	}
	/**
	 * 是否开启来电延迟
	 * @return
	 */
	public static boolean getIsRingDelay(){
		// Defaults to false, so the delay is off until enabled.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getBoolean(IS_RING_DELAY_ON, false);
	}
	
	/**
	 * @method setPhoneZoneMode
	 *         :设置归属地拦截模式模式,主要控制当ROM预留了归属地标示位置而马可波罗的归属地业务可能取不到归属地时使用 <br/>
	 *
	 * @return void
	 * @param  mode 0表示有三个选项的对话框，1表示双按钮对话框，2表示不拦截归属地的电话。
	 */
	public static void setPhoneZoneMode(int mode){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// Any int is stored as given, with no check against the three modes listed in the javadoc.
		settings.edit().putInt(PHONE_ZONE_MODE, mode).commit();
	}
	/**
	 * @method getPhoneZoneMode:获取归属地拦截模式,此参数主要控制针对于预留了归属地位置
	 * 					但ROM处理后归属地可能没有值的情况，此时用户选择的处理方式 <br/>
	 *
	 * @return
	 */
	public static int getPhoneZoneMode(){
		// Returns 0 when no mode has been stored.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getInt(PHONE_ZONE_MODE, 0);
	}
	/**
	 * 设置是否打开未知号码拦截
	 * @param isFirst
	 */
	public static void setIsUnkownNum(boolean isFirst){
		// The parameter is named isFirst but carries the unknown-number switch.
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		settings.edit().putBoolean(IS_INCALL_UNKOWNNUM_ON, isFirst).commit();
	}
	/**
	 * 获取记录未知号码拦截的开关信息
	 * @return
	 */
	public static boolean getIsUnkownNum(){
		// Defaults to false, so unknown-number blocking is off until enabled.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getBoolean(IS_INCALL_UNKOWNNUM_ON, false);
	}
	/**
	 * 记录是否创建过飞机票快捷方式
	 * @param isFirst
	 */
	public static void setIsTicketShortcut(boolean isFirst){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// The parameter is named isFirst but records whether the ticket shortcut was created.
		settings.edit().putBoolean(IS_TICKET_SHORTCUT, isFirst).commit();
	}
	/**
	 * 获取飞机票是否已经创建了快捷方式
	 * @return
	 */
	public static boolean getIsTicketShortcut(){
		// Defaults to false until setIsTicketShortcut stores true.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getBoolean(IS_TICKET_SHORTCUT, false);
	}
	
	/**
	 * 记录root后是否启动马可波罗
	 * @param isOn
	 */
	public static void setIsMARootOn(boolean isOn){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// Stored as a boolean under MA_ROOT_ON.
		settings.edit().putBoolean(MA_ROOT_ON, isOn).commit();
	}
	/**
	 * 获取是否开启马可ROOT
	 * @return
	 */
	public static boolean getIsMARootOn(){
		// Defaults to true, unlike most boolean switches here.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getBoolean(MA_ROOT_ON, true);
	}

	/**
	 * 记录当前是否已经摇一摇拨号后 在安全卫士启动时且隐私保护号码短信会控已关闭，
	 * 判断当前是否处于通话状态。在通话状态时不切换为会控
	 * @param is
	 */
	public static void setIsOutCall(boolean is){
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// Stored as a boolean under MA_IS_OUT_CALL.
		settings.edit().putBoolean(MA_IS_OUT_CALL, is).commit();
	}
	/**
	 * 获取当前是否在摇号后处于通话状态，这是安全卫士启动，应该将会控切换到隐私模式
	 * @return
	 */
	public static boolean getIsOutCall(){
		// Defaults to false until setIsOutCall stores true.
		return MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE).getBoolean(MA_IS_OUT_CALL, false);
	}
}
