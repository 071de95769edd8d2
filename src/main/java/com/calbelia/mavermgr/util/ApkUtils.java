/*
 * Static helpers that read device and package facts through TelephonyManager, Build and
 * PackageManager, and return a fixed fallback string when a value is empty or the package lookup
 * fails. Other helpers pass APK install and uninstall requests to the system by starting
 * activities. The methods share no state and can be called in any order, and each takes what it
 * needs from the Context passed in.
 */
package com.calbelia.mavermgr.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class ApkUtils {

	/**
	 * 获取设备imei
	 */
	public static String getImei(Context incontext) {
		TelephonyManager telephoneMgr = (TelephonyManager) incontext.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId may return null or an empty string, and the check below turns both into a
		// fixed marker so callers always get a non-empty value.
		String imei = telephoneMgr.getDeviceId();	//获取imei
		if (TextUtils.isEmpty(imei)) {
			imei = "unknownIMEI";
		}
		return imei;
	}

	/**
	 * 获取操作系统版本
	 */
	public static String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取手机号
	 */
	public static String getPhoneNum(Context incontext) {
		TelephonyManager telephoneMgr = (TelephonyManager)  incontext.getSystemService(Context.TELEPHONY_SERVICE);
		// A null or empty line number is replaced by a fixed digit string, so the result is never
		// empty.
		String phoneNum = telephoneMgr.getLine1Number();
		if (TextUtils.isEmpty(phoneNum)) {
			phoneNum = "12345678000";
		}
		return phoneNum;
	}

	/**
	 * 设备型号
	 */
	public static String getPhoneModle() {
		String phoneModle = android.os.Build.MODEL;
		if (TextUtils.isEmpty(phoneModle)) {
			phoneModle = "sanxing";
		}
		return phoneModle;
	}

	/**
	 * apk应用名
	 */
	public static String getAppName(Context incontext) {		//apk应用名
		String appName = "";
		PackageManager pkgManager = incontext.getPackageManager();
		try {

			// Looks up this app's own package. An empty label falls back to the package name, and
			// a failed lookup leaves the empty string set above.
			ApplicationInfo info = pkgManager.getApplicationInfo(incontext.getPackageName(), 8192);
			appName = info.loadLabel(pkgManager).toString();
			if (TextUtils.isEmpty(appName)) {
				appName = info.packageName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	/**
	 * apk包名
	 */
	public static String getPackageName(Context incontext) {		//apk包名
		return incontext.getPackageName();
	}

	/**
	 * apk version code号
	 */
	public static String getVersionCode(Context context) {  
		int versionCode = 0;
		try {  
            // If the lookup throws, versionCode stays 0, so the catch branch logs and returns "0".
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode =  packInfo.versionCode;
			return String.valueOf(packInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e("versionCode", "versionCode"+versionCode);
			return String.valueOf(versionCode);
		}  
	} 

	/**
	 * apk version name号
	 */
	public static String getVersionName(Context context) {  
		String versionName = "1.0";
		try {  
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // On failure the default "1.0" is kept. On success the stored versionName replaces it,
            // even if that value is null.
            versionName =  packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
		return versionName;
	} 
	/**
	 * apk channel name号
	 */
	public static String getChinalName(Context context) {  
		String chinalName = "qijian";
		try {  
           // GET_META_DATA is needed for metaData to be filled in. The channel string read from it
           // replaces the fixed default only when the lookup succeeds.
           ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                   PackageManager.GET_META_DATA);
            chinalName = info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
		return chinalName;
	} 

	/**
	 * 安装apk
	 */
	public static boolean installApp(Context incontext, String apkUrl) {		//安装apk
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(apkUrl)) {
			// Only an existing file is handed to the installer. An empty path or a missing file
			// returns false without starting anything.
			File file = new File(apkUrl);
			if (file.exists()) {
				try {
					Uri uri = Uri.fromFile(file);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					// FLAG_ACTIVITY_NEW_TASK allows the start from a non-Activity Context such as
					// the application context.
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					incontext.startActivity(installIntent);
					// true only means the installer screen was launched, not that installation
					// finished.
					isSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
		return isSuccess;
	}

	/**
	 * 卸载apk
	 */
	public static boolean uninstallApp(Context context, String packageName) {		//卸载apk
		boolean isSuccess = false;
	    // The package: URI names the app to remove for ACTION_DELETE, and the system screen that
	    // opens takes it from there.
	    Uri packageURI = Uri.fromParts("package", packageName, null);
	    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
	    try {
			context.startActivity(uninstallIntent);
			// As with installApp, true only reports that the uninstall screen started.
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return isSuccess;
	}
}
