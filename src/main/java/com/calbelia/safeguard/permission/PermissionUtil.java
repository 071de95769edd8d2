/*
 * Static helpers for the permission screens: they turn rid arrays from the Tencent permission
 * module into readable labels, counts and list rows, look up app names and icons, and format
 * elapsed times. A rid array is read by position: index i is the rid and the stored value is its
 * state, with 0xFFFF marking a capability the app does not request. RID_NAMES and RESPOND_NAMES
 * must therefore follow the module's rid and state order. Both tables are filled from
 * MASafeGuard's resources when the class loads, so that singleton must exist before any method
 * here is first used.
 */
package com.calbelia.safeguard.permission;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.permission.PermissionManager;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtil {

	/**
	 * Indexed by rid, so getRequestByRid throws ArrayIndexOutOfBoundsException for a rid outside
	 * these 15 entries.
	 */
	public static String[] RID_NAMES = { MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_dail), // 非法电话拨打
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_sendsms), // 非法发送短信
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_read_contacts), // 非法读取联系人
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_read_phonebook), // 非法读取电话簿
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_read_sms), // 非法读取短信
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_read_incall), // 非法读取通话记录
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_geticc), // 非法读取运营商信息获取
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_getimei), // 非法国际移动设备身份信息
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_getimsi), // 非法国际移动用户识别码
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_linknet), // 非法联网
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_get_cellid), // 非法获得基站信息
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_get_neightbor), // 非法获得N个周围邻居基站信息
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_get_gps), // 非法获得定位信息
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_get_vadio), // 非法录音行为
			MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_details_get_notify) };

	/**
	 * Index 0 is the allow label and index 1 the refuse label, matching state 0 and every other
	 * state in getRespondByState.
	 */
	public static String[] RESPOND_NAMES = { MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_allow), MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_refuse) };

	/**
	 * Builds one table entry per installed non-system app and leaves out this app itself; an app
	 * for which getRidByPermission returns null gets no entry.
	 */
	public static ArrayList<PermissionTableItem> getAllAppPermission(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		ArrayList<PermissionTableItem> table = new ArrayList<PermissionTableItem>();
		PermissionTableItem appPer;
		PermissionManager pmr = ManagerCreator.getManager(PermissionManager.class);
		for (PackageInfo pinfo : packs) {
			if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}

			if (pinfo.packageName.equals(MASafeGuard.getInstance().getApplicationInfo().packageName)) {
				continue;
			}
			// requestedPermissions is null for an app that declares no permissions, and array2list
			// turns that into an empty list instead of passing null on.
			int[] rids = pmr.getRidByPermission(array2list(pinfo.requestedPermissions));
			if (rids != null) {
				appPer = new PermissionTableItem(pinfo.applicationInfo.uid, rids, pinfo.packageName);
				table.add(appPer);
				Log.i("devuser", "" + pinfo.applicationInfo.loadLabel(pm));
			}
		}
		return table;
	}

	/**
	 * Prints the stack trace and returns null when the package is not installed; the request
	 * dialog passes the result straight to its ImageView.
	 */
	public static Drawable getAppIcon(String packageName, Context context) {
		Drawable icon = null;
		try {
			icon = context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return icon;
	}

	/**
	 * Returns null when the package is not installed, the same as getAppIcon; the label is loaded
	 * from the package's ApplicationInfo.
	 */
	public static String getAppName(String packageName, Context context) {
		String appName = null;
		try {
			PackageManager pm = context.getPackageManager();
			appName = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	public static String getRequestByRid(int rid) {
		return RID_NAMES[rid];
	}

	/**
	 * Joins the labels of every requested rid with newlines, then drops the final newline. For {0,
	 * 0xFFFF, 1} it gives the labels of rids 0 and 2 on two lines; an array with no requested rid
	 * gives an empty string.
	 */
	public static String getAllRequest(int[] rids) {
		StringBuffer request = new StringBuffer();
		for (int i = 0; i < rids.length; i++) {
			if (rids[i] != 0xFFFF) {
				request.append(getRequestByRid(i)).append("\n");
			}
		}
		if (request.length() > 0) {
			request.deleteCharAt(request.length() - 1);
		}
		return request.toString();
	}

	/**
	 * Each row holds the label under "request", the stored state as text under "state" and the
	 * array index as text under "rid"; entries marked 0xFFFF produce no row.
	 */
	public static ArrayList<Map<String, String>> getAllRequestList(int[] rids) {
		ArrayList<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		for (int i = 0; i < rids.length; i++) {
			if (rids[i] != 0xFFFF) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("request", getRequestByRid(i));
				map.put("state", rids[i] + "");
				map.put("rid", i + "");
				lists.add(map);
			}
		}
		return lists;
	}

	/**
	 * Counts the same entries that getAllRequest and getAllRequestList show.
	 */
	public static int getAllRequestNum(int[] rids) {
		int count = 0;
		for (int i = 0; i < rids.length; i++) {
			if (rids[i] != 0xFFFF) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Only state 0 reads as allow; every other state, including 0xFFFF, reads as refuse.
	 */
	public static String getRespondByState(int state) {
		return state == 0 ? RESPOND_NAMES[0] : RESPOND_NAMES[1];
	}

	/**
	 * Uses only the largest unit that is at least one and truncates the rest. For example,
	 * 5,400,000 ms gives 0 days and then 1 hour, so the result is "1" plus the hours-ago suffix;
	 * anything under a second gives "0" with the seconds suffix.
	 */
	public static String getTimeByMilisecond(long m) {
		String time = null;
		long day = m / (24 * 60 * 60 * 1000);
		if (day != 0) {
			time = day + MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_before_day);
		} else {
			long hour = m / (60 * 60 * 1000);
			if (hour != 0) {
				time = hour + MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_before_hour);
			} else {
				long minute = m / (60 * 1000);
				if (minute != 0) {
					time = minute + MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_before_minite);
				} else {
					time = (m / 1000) + MASafeGuard.getInstance().getResources().getString(R.string.ms_permission_before_second);
				}
			}
		}
		return time;
	}

	/**
	 * 将数组转换成列表
	 */
	public static <T> List<T> array2list(T[] array) {
		// A null array gives an empty list, never null.
		List<T> list = new ArrayList<T>();
		if (array != null) {
			for (T t : array) {
				list.add(t);
			}
			return list;
		}
		return list;
	}

}
