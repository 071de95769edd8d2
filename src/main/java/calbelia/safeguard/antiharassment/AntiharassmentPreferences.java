/*
 * Persists the anti-harassment settings as typed key/value pairs in one Android SharedPreferences
 * file, reached through the MASafeGuard singleton. Every member is static and keeps no state of
 * its own. Each setter opens the file, writes through a fresh editor and commits synchronously;
 * only the floating-window setter writes two keys. Each getter reopens the file and returns the
 * stored value or a fixed default. Nothing is cached here, so the next getter call sees a value
 * written by any setter.
 */
package calbelia.safeguard.antiharassment;

import android.content.SharedPreferences;

import calbelia.safeguard.MASafeGuard;

/**
 * 骚扰拦截中采用存储
 */
public class AntiharassmentPreferences {
	
	/**
	 * Every accessor passes this name with mode 0, which is Context.MODE_PRIVATE, so they all
	 * share one file readable only by this app. Changing the string makes every getter fall back
	 * to its default, because old values stay in the previous file.
	 */
	private static final String PREFERENCES_NAME = "antiharassmentPreferences";
	
	//多号码过滤
	public static final String MA_DOUBLE_PHONE_FILTER_SMS = "MA_DOUBLE_PHONE_FILTER_SMS";
	/**
	 * Each key string is the name stored on disk. SharedPreferences keeps the type last written
	 * under a key, so reading one of these keys with a different getter type, such as getBoolean
	 * on an int key, throws ClassCastException.
	 */
	public static final String MA_DOUBLE_PHONE_FILTER_INCALL = "MA_DOUBLE_PHONE_FILTER_INCALL";
	
	public static void setDoublePhoneFilterSms(int type) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		// commit() writes to storage before returning and reports success as a boolean that is
		// dropped here. A failed write therefore goes unnoticed, and the getter keeps returning
		// the old value.
		settings.edit().putInt(MA_DOUBLE_PHONE_FILTER_SMS, type).commit();
    }
	public static int getDoublePhoneFilterSms() {
		// Returns 0 when the key was never written, the same value a caller may store on purpose.
		// Callers cannot tell an unset value from one set to 0.
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(MA_DOUBLE_PHONE_FILTER_SMS, 0);
    }
	public static void setDoublePhoneFilterIncall(int type) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(MA_DOUBLE_PHONE_FILTER_INCALL, type).commit();
    }
	public static int getDoublePhoneFilterIncall() {
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(MA_DOUBLE_PHONE_FILTER_INCALL, 0);
    }
	
	//短信过滤
	public static final String SMS_FILTER_TIME_ON = "SMS_FILTER_TIME_ON";
	public static final String SMS_FILTER_NUMSEG_ON = "SMS_FILTER_NUMSEG_ON";
	public static final String SMS_BLOCK_ROLE = "SMS_BLOCK_ROLE";
	/**
	 * SMS_BLOCK_ROLE and SMS_BLOCK_ROLE_TEMP are independent entries. Writing one never changes
	 * the other, so any copying between them is left to callers.
	 */
	public static final String SMS_BLOCK_ROLE_TEMP = "SMS_BLOCK_ROLE_TEMP";
	public static final String IS_SMS_FILTER_WORKING = "IS_SMS_FILTER_WORKING";
	public static final String IS_SHOW_MS_NOTIFICATION = "IS_SHOW_MS_NOTIFICATION";
	
	/**
	 * Stores the int exactly as given with no range check, so the meaning of each value is fixed
	 * by the code that reads it.
	 */
	public static void setSmsFilterTimeOn(int time) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(SMS_FILTER_TIME_ON, time).commit();
    }
	public static int getSmsFilterTimeOn() {
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(SMS_FILTER_TIME_ON, 0);
    }
	/**
	 * The parameter is named time, but it is stored like any other int under SMS_FILTER_NUMSEG_ON.
	 */
	public static void setSmsFilterNumsegOn(int time) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(SMS_FILTER_NUMSEG_ON, time).commit();
    }
	public static int getSmsFilterNumsegOn() {
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(SMS_FILTER_NUMSEG_ON, 0);
    }
	public static void setSmsBlockRole(int i) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(SMS_BLOCK_ROLE, i).commit();
    }
	public static int getSmsBlockRole() {
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(SMS_BLOCK_ROLE, 0);
    }
	public static void setSmsBlockRoleTemp(int i) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(SMS_BLOCK_ROLE_TEMP, i).commit();
    }
	public static int getSmsBlockRoleTemp() {
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(SMS_BLOCK_ROLE_TEMP, 0);
    }
	public static void setIsSmsFilterWorking(boolean isWorking) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putBoolean(IS_SMS_FILTER_WORKING, isWorking).commit();
    }
	public static boolean getIsSmsFilterWorking() {
        // Defaults to true, so on a fresh install this reads as working until something stores
        // false.
        return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getBoolean(IS_SMS_FILTER_WORKING, true);
    }
	public static void setIsShowMSNotification(boolean isShow) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putBoolean(IS_SHOW_MS_NOTIFICATION, isShow).commit();
    }
	public static boolean getIsShowMSNotification() {
        // Also reads true when nothing has been stored.
        return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getBoolean(IS_SHOW_MS_NOTIFICATION, true);
    }
	
	//电话过滤
	public static final String INCALL_FILTER_TIME_ON = "INCALL_FILTER_TIME_ON";//工作模式
	public static final String INCALL_FILTER_NUMSEG_ON = "INCALL_FILTER_NUMSEG_ON";//工作模式
	public static final String INCALL_FILTER_AREA_ON = "INCALL_FILTER_AREA_ON";
	public static final String INCALL_BLOCK_ROLE = "INCALL_BLOCK_ROLE";
	public static final String INCALL_BLOCK_ROLE_TEMP = "INCALL_BLOCK_ROLE_TEMP";
	public static final String BLOCK_INCALL_RETUN_MODE_C = "BLOCK_INCALL_RETUN_MODE_C";
	public static final String BLOCK_INCALL_RETUN_MODE_G = "BLOCK_INCALL_RETUN_MODE_G";
	public static final String IS_INCALL_FILTER_WORKING = "IS_INCALL_FILTER_WORKING";//是否开启来电过滤
	public static final String IS_INCALL_UNKOWNNUM_ON = "IS_INCALL_UNKOWNNUM_ON";
	
	public static void setIsIncallFilterWorking(boolean isWork) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putBoolean(IS_INCALL_FILTER_WORKING, isWork).commit();
    }
	public static boolean getIsIncallFilterWorking() {
        // Like the SMS flag, this returns true until false is explicitly stored.
        return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getBoolean(IS_INCALL_FILTER_WORKING, true);
    }
	
	/**
	 * The boolean passed, named isFirst, is stored under IS_INCALL_UNKOWNNUM_ON, the same key that
	 * getIsUnkownNum reads.
	 */
	public static void setIsUnkownNum(boolean isFirst) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putBoolean(IS_INCALL_UNKOWNNUM_ON, isFirst).commit();
    }
	public static boolean getIsUnkownNum() {
        // Unlike the other on/off flags here, this one defaults to false, so it reads false until
        // true is stored.
        return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getBoolean(IS_INCALL_UNKOWNNUM_ON, false);
    }
	
	public static void setIncallBlockRoleTemp(int i) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(INCALL_BLOCK_ROLE_TEMP, i).commit();
    }
	public static int getIncallBlockRoleTemp() {
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(INCALL_BLOCK_ROLE_TEMP, 0);
    }
	/**
	 * The C and G return modes are kept as two separate ints, each 0 when unset. The key strings
	 * keep the RETUN spelling and must stay as written to find values already stored.
	 */
	public static void setBlockIncallReturnModeC(int i) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(BLOCK_INCALL_RETUN_MODE_C, i).commit();
    }
	public static int getBlockIncallReturnModeC() {
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(BLOCK_INCALL_RETUN_MODE_C, 0);
    }
	public static void setBlockIncallReturnModeG(int i) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(BLOCK_INCALL_RETUN_MODE_G, i).commit();
    }
	public static int getBlockIncallReturnModeG() {
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(BLOCK_INCALL_RETUN_MODE_G, 0);
    }
	
	/**
	 * The capitalised name differs from the other accessors, but the behaviour is the same: one
	 * int under INCALL_BLOCK_ROLE, read back by GetIncallBlockRole with default 0.
	 */
	public static void SetIncallBlockRole(int aRole)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(INCALL_BLOCK_ROLE, aRole).commit();
	}
	
	public static int GetIncallBlockRole()
	{
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(INCALL_BLOCK_ROLE, 0);
				
	}
	
	public static void setIncallFilterTimeOn(int time)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(INCALL_FILTER_TIME_ON, time).commit();
	}
	
	public static int  getIncallFilterTimeOn( )
	{
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(INCALL_FILTER_TIME_ON, 0);

	}
	
	public static void setIncallFilterNumsegOn(int time)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(INCALL_FILTER_NUMSEG_ON, time).commit();
	}
	
	public static int  getIncallFilterNumsegOn( )
	{
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(INCALL_FILTER_NUMSEG_ON, 0);

	}
	
	public static void setIncallFilterAreaOn(int time)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(INCALL_FILTER_AREA_ON, time).commit();
	}
	
	public static int  getIncallFilterAreaOn( )
	{
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(INCALL_FILTER_AREA_ON, 0);

	}
	
	
	public static final String GSM_CURRENT_PHONE = "GSM_CURRENT_PHONE";
	/**
	 * GSM_CURRENT_PHONE and GSM_CURRENT_PHONE_TMP are separate string entries, and neither setter
	 * touches the other.
	 */
	public static final String GSM_CURRENT_PHONE_TMP = "GSM_CURRENT_PHONE_TMP";
	
	public static void SetGSMCurrentPhone(String PhoneNum)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		// Passing null to putString removes the key, after which GetGSMCurrentPhone returns its
		// empty-string default.
		settings.edit().putString(GSM_CURRENT_PHONE, PhoneNum).commit();
	}
	public static String GetGSMCurrentPhone()
	{
		// Returns "" rather than null when nothing is stored, so callers test for emptiness.
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getString(GSM_CURRENT_PHONE, "");
				
	}
	
	public static void SetGSMCurrentPhoneTmp(String PhoneNum)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putString(GSM_CURRENT_PHONE_TMP, PhoneNum).commit();
	}
	public static String GetGSMCurrentPhoneTmp()
	{
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getString(GSM_CURRENT_PHONE_TMP, "");
				
	}
	
	
	public static final String GSM_CURRENT_PHONE_DATE = "GSM_CURRENT_PHONE_DATE";
	public static void  SetGsmCurrentPhoneDate( long aResult)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		// Stored as a long, so an epoch-millisecond value such as one from
		// System.currentTimeMillis() fits without truncation.
		settings.edit().putLong(GSM_CURRENT_PHONE_DATE, aResult ).commit();
	}
	
	public static long GetGsmCurrentPhoneDate()
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		// When no date was ever stored, the default is the current time taken at this call, so the
		// result changes from call to call. A caller computing now minus this value gets about 0
		// rather than a large age.
		return settings.getLong(GSM_CURRENT_PHONE_DATE, System.currentTimeMillis());
				
	}
	
	/** 所拦截的短信数 */
	public static final String SMS_COUNT="SMS_COUNT";
	
	/**
	 * 设置所拦截的短信数目
	 */
	public static void setSMSCount(int i)
	{
		SharedPreferences settings=MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		// Stores the total passed in, not an increment. To add one blocked SMS, a caller reads
		// getSMSCount, adds one and writes the sum back; for example, 4 is read and 5 is stored.
		settings.edit().putInt(SMS_COUNT, i).commit();
	}
	/**获取所拦截的短信数目*/
	public static int getSMSCount()
	{
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(SMS_COUNT,0);
		
	}
	
	/** 所拦截的电话数 */
	public static final String INCALL_COUNT="INCALL_COUNT";

	public static void setIncallCount(int i)
	{
		SharedPreferences settings=MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		// Like setSMSCount, this overwrites the stored call total with the given value, so
		// counting is done by the caller.
		settings.edit().putInt(INCALL_COUNT, i).commit();
	}

	public static int getIncallCount()
	{
		// Returns 0 before any blocked call has been stored.
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(INCALL_COUNT,0);
	
	}	
	// --------- 电话归属地
	
	public static final String MA_TEL_AREA_FLOAT_WIN_X = "MA_TEL_ZERA_FLOAT_WIN_X";
	/**
	 * The stored key strings read ZERA while the constant names read AREA. The strings must stay
	 * as they are, or saved window positions are no longer found.
	 */
	public static final String MA_TEL_AREA_FLOAT_WIN_Y = "MA_TEL_ZERA_FLOAT_WIN_Y";
	public static void setTelAreaFloatWinPosition(int x, int y) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		// Both coordinates go into one editor and one commit, so x and y are written together
		// rather than in two separate commits.
		settings.edit().putInt(MA_TEL_AREA_FLOAT_WIN_X, x).putInt(MA_TEL_AREA_FLOAT_WIN_Y, y).commit();
	}

	public static int[] getTelAreaFloatWinPosition() {
		// Index 0 holds x and index 1 holds y. A new array is built on each call, so changing it
		// does not affect what is stored.
		int[] position = new int[2];
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		// Each coordinate falls back to its own default, 50 for x and 300 for y. If only one key
		// exists, the other still takes its default.
		position[0] = settings.getInt(MA_TEL_AREA_FLOAT_WIN_X, 50);
		position[1] = settings.getInt(MA_TEL_AREA_FLOAT_WIN_Y, 300);
		return position;
	}

	public static final String SHOW_AREA_MODE = "SHOW_AREA_MODE";
	public static void setShowAreaMode(int mode) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putInt(SHOW_AREA_MODE, mode).commit();
	}

	public static int getShowAreaMode() {
		// Defaults to 1, not 0, when no mode has been stored, so getting 1 does not prove a mode
		// was ever saved.
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getInt(SHOW_AREA_MODE, 1);
	}
	
	public static final String IS_AUTO_STARTUP = "IS_AUTO_STARTUP";
	public static void setIsAutoStartup(boolean isAuto) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putBoolean(IS_AUTO_STARTUP, isAuto).commit();
	}

	public static boolean getIsAutoStartup() {
		// Reads true until false is stored.
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getBoolean(IS_AUTO_STARTUP, true);
	}
	
	public static final String IS_PERMISSION_ON = "IS_PERMISSION_ON";
	public static void setIsPermissionOn(boolean isAuto) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putBoolean(IS_PERMISSION_ON, isAuto).commit();
	}

	public static boolean getIsPermissionOn() {
		// Also true by default, like the other display and startup flags here.
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getBoolean(IS_PERMISSION_ON, true);
	}
	
	public static final String IS_SHOW_CALL_END = "IS_SHOW_CALL_END";
	public static void setIsShowCallEnd(boolean isShow) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		settings.edit().putBoolean(IS_SHOW_CALL_END, isShow).commit();
	}

	public static boolean getIsShowCallEnd() {
		// Reads true when unset, so this stays on until a caller stores false.
		return MASafeGuard.getInstance().getSharedPreferences(PREFERENCES_NAME, 0).getBoolean(IS_SHOW_CALL_END, true);
	}
}
