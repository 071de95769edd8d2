/*
 * Keeps the ad-cleaning switches and counters in the private SharedPreferences file ad_clean,
 * reached through one lazily created instance. Besides boolean switches and counters, it keeps two
 * '#'-separated text lists. One is an intercept record capped at ten entries; the other is a list
 * of newly installed app names that getNewApplist splits back into strings. The month seen last is
 * stored so that cleanMonthCount can reset the monthly count when the month changes. A root flag
 * records whether an su binary exists at either of two system paths.
 */
package com.calbelia.safeguard.adclean;

import android.content.SharedPreferences;

import com.calbelia.safeguard.MASafeGuard;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MySharedPerferences {
	private SharedPreferences shared = MASafeGuard.getInstance().getSharedPreferences("ad_clean", 0);
	/**
	 * One Editor is reused for every write, and each setter calls commit, which writes to disk
	 * before returning.
	 */
	private SharedPreferences.Editor sharedEditor = shared.edit();
	static MySharedPerferences instance = null;

	volatile boolean firstbo;

	int count, prevIndex, prevIndex2, hashIndex, hashIndex2;
	String newapps, part;
	List<String> list2;

	public static MySharedPerferences GetInstance() {

		// Created on the first call; the private constructor leaves this as the only way to get an
		// instance.
		if (instance == null) {
			instance = new MySharedPerferences();
		}
		return instance;

	}

	private MySharedPerferences() {
	}

	/**
	 * 设置开关状态
	 * 
	 * @param position
	 * @param isjinzhi
	 */
	public void setviewvisibility(String position, boolean isjinzhi) {

		sharedEditor.putBoolean(position, isjinzhi);

		sharedEditor.commit();

	}

	/**
	 * 获取开关状态
	 * 
	 * @param position
	 * @return
	 */
	public boolean getviewvisibility(String position) {
		// A key never stored reads as true, so every switch starts on.
		return shared.getBoolean(position, true);

	}

	/**
	 * 设置开关状态
	 * 
	 * @param position2
	 * @param isjinzhi2
	 */
	public void setviewvisibility2(String position2, boolean isjinzhi2) {
		sharedEditor.putBoolean(position2, isjinzhi2);
		sharedEditor.commit();

	}

	public boolean getviewvisibility2(String position2) {
		return shared.getBoolean(position2, true);

	}

	/**
	 * 只运行一次开关，默认为true
	 */
	public boolean getfirstbool() {
		// Defaults to true until setfirstbool stores a value; each read also updates the volatile
		// field.
		firstbo = shared.getBoolean("isfirstbo", true);
		return firstbo;
	}

	public void setfirstbool(boolean bo) {
		sharedEditor.putBoolean("isfirstbo", bo);
		sharedEditor.commit();
	}

	public String getIntercept_record() {
		String intercept_record = shared.getString("intercept_record", "");
		return intercept_record;
	}

	public void cleanIntercept_record() {
		sharedEditor.putString("intercept_record", "");
		sharedEditor.commit();
	}

	/**
	 * 设置拦截记录，最多存储10条记录
	 * 
	 * @param newrecord
	 */
	public void setIntercept_record(String newrecord) {
		String intercept_record = getIntercept_record();
		count = 0;
		prevIndex = hashIndex = 0;
		// Counts '#' separators, searching from index 1 onward; when indexOf returns -1 the
		// condition fails and counting stops. For "a#b#" it finds 1 and then 3, so count is 2.
		while (prevIndex < (hashIndex = intercept_record.indexOf("#", prevIndex + 1))) {

			count++;

			prevIndex = hashIndex;

			if (prevIndex >= intercept_record.length()) {
				break;
			}

		}

		// Drops the oldest entries, each up to and including its first '#', until nine remain, so
		// at most ten are stored once the new one is appended. With twelve stored records, the
		// first three are dropped here.
		while (count > 9) {
			if (count == 9) {
				break;
			}
			int viewthefirst = intercept_record.indexOf("#", 0);

			intercept_record = intercept_record.substring(viewthefirst + 1);
			count--;

		}

		intercept_record += newrecord + "#";

		sharedEditor.putString("intercept_record", intercept_record);
		sharedEditor.commit();
	}

	/**
	 * 获取记录的月份，默认值为当前月
	 */
	public int getMonth() {
		// Calendar.MONTH is zero-based, so January is 0. An unset key reads as the current month.
		int count = shared.getInt("moth", Calendar.getInstance().get(Calendar.MONTH));
		return count;
	}

	public void setMonth(int newcount) {
		sharedEditor.putInt("moth", newcount);
		sharedEditor.commit();
	}

	/**
	 * 获取月拦截数
	 */
	public int getMonthCount() {
		int count = shared.getInt("monthcount", 0);
		return count;
	}

	public void addMonthCount() {
		int count = getMonthCount();
		count = count + 1;
		sharedEditor.putInt("monthcount", count);
		sharedEditor.commit();
	}

	public void cleanMonthCount() {
		// In the same month, the month is simply stored again so the key exists. In a different
		// month, the count is reset to 0 before the current month is stored: stored 2 and now 3
		// gives monthcount 0 and moth 3. An unset key reads as the current month, so the first
		// call never resets.
		if (Calendar.getInstance().get(Calendar.MONTH) == getMonth()) {
			setMonth(Calendar.getInstance().get(Calendar.MONTH));
		} else {
			sharedEditor.putInt("monthcount", 0);
			sharedEditor.commit();
			setMonth(Calendar.getInstance().get(Calendar.MONTH));
		}
	}

	/**
	 * 获取上次查看使用记录的时间
	 */
	public int getLastScanTime() {
		int count = shared.getInt("lastscantime", 0);
		return count;
	}

	public void setLastScanTime(int time) {
		sharedEditor.putInt("lastscantime", time);
		sharedEditor.commit();
	}

	/**
	 * 新安装软件累加计数
	 */
	public int getNewAppCount() {
		int count = shared.getInt("newapp_count", 0);
		return count;
	}

	public void addNewAppCount() {
		int count = getNewAppCount();
		count = count + 1;
		sharedEditor.putInt("newapp_count", count);
		sharedEditor.commit();
	}

	public void cleanNewAppCount() {
		sharedEditor.putInt("newapp_count", 0);
		sharedEditor.commit();
	}

	/**
	 * 追加一条新安装app名称记录，以#分隔
	 */
	public void setNewApp(String newapp) {
		String newapps = getNewApps();
		// Each name is followed by '#', the separator getNewApplist splits on.
		newapps += newapp + "#";

		sharedEditor.putString("newapp", newapps);
		sharedEditor.commit();
	}

	public String getNewApps() {
		String newapps = shared.getString("newapp", "");

		return newapps;
	}

	public List<String> getNewApplist() {

		// The working values live in fields of the shared instance and are reset on each call.
		list2 = new ArrayList<String>();
		newapps = getNewApps();
		part = "";
		if (!newapps.equals("")) {
			prevIndex2 = hashIndex2 = 0;
			while (prevIndex2 < (hashIndex2 = newapps.indexOf("#", prevIndex2 + 1))) {

				// Moving the start to -1 on the first match lets substring begin at index 0. For
				// "a#b#", the first '#' at 1 yields "a" and the next at 3 yields "b". indexOf then
				// returns -1 and the loop ends.
				if (prevIndex2 == 0) {
					prevIndex2 -= 1;
				}

				part = newapps.substring(prevIndex2 + 1, hashIndex2).trim();
				prevIndex2 = hashIndex2;

				// Names are trimmed and empty ones skipped, so "a# #" yields only a.
				if (!part.equals("")) {
					list2.add(part);
				}

				if (prevIndex2 >= newapps.length()) {

					prevIndex2 = newapps.length() - 1;

				}

			}
		}
		return list2;
	}

	public void cleanNewApps() {
		sharedEditor.putString("newapp", "");
		sharedEditor.commit();
	}

	/**
	 * 判断是否root
	 */

	public void setIsRoot() {

		File su = new File("/system/bin/su");

		File sux = new File("/system/xbin/su");

		// True when su exists at either path at the time of this call.
		sharedEditor.putBoolean("isroot", (su.exists() || sux.exists()));

		sharedEditor.commit();

	}

	public boolean getIsRoot() {

		File su = new File("/system/bin/su");

		File sux = new File("/system/xbin/su");

		// Before setIsRoot has run, the same file check is made live and its result returned as
		// the default.
		return shared.getBoolean("isroot", (su.exists() || sux.exists()));

	}

	/**
	 * 保存临时隔离区的应用数
	 */

	public void setLevel2AppCountTemp(int aValue) {

		sharedEditor.putInt("Level2AppCountTemp", aValue);

		sharedEditor.commit();

	}

	public int getLevel2AppCountTemp() {

		// Reads 0 until a value is saved.
		return shared.getInt("Level2AppCountTemp", 0);

	}

}
