/*
 * Static helpers that read phone and device facts from TelephonyManager, Build and the window's
 * Display: IMSI, SIM operator type, line number, device id, model, phone type, ROM string, release
 * version and screen size. getSimType builds on getImsi; the other helpers stand alone and keep no
 * state.
 */
package com.calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;

public class MS_TR_Phoneutil {

	// China Mobile : 460 - 00 ; 460 - 02 ; 460 - 07 ;
	// China Unicom : 460 - 01
	// China Telecom : 460 - 03;
	public enum SimType {
		ChinaTelecom, ChinaMobile, ChinaUnicom
	}

	public static String getImsi(Context mActivity) {
		TelephonyManager tm = ((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE));
		String imsi = tm.getSubscriberId();
		// Mapping null to an empty string lets getSimType test only for emptiness.
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	public static SimType getSimType(Context context) {
		SimType simType = null;
		String imsi = getImsi(context);
		// Matching uses the first five IMSI digits; for example 46003... gives ChinaTelecom. An
		// empty IMSI or any other prefix leaves the result null, so callers must handle null.
		if (!TextUtils.isEmpty(imsi)) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				simType = SimType.ChinaMobile;
			} else if (imsi.startsWith("46001")) {
				simType = SimType.ChinaUnicom;
			} else if (imsi.startsWith("46003")) {
				simType = SimType.ChinaTelecom;
			}
		}
		return simType;
	}

	public static String getQueryNum(SimType simType) {
		// simType is not read, so every input, null included, yields "10000".
		String str = "10000";
		return str;
	}

	/**
	 * 获得本机手机号码
	 */
	public static String getMdn(Context mActivity) {
		TelephonyManager tm = ((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE));
		// There is no null check, so whatever TelephonyManager returns goes straight to the
		// caller.
		String mdn = tm.getLine1Number();
		return mdn;
	}

	/**
	 * 获得设备号
	 */
	public static String getEsn(Context mActivity) {
		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String esnWithoutSpace = "";
		// A device id the app may not read, or a null one, throws, is swallowed, and leaves "" as
		// the result.
		try {
			String esn = tm.getDeviceId();
			esnWithoutSpace = esn.replace(" ", "");

		} catch (Exception e) {
		}
		return esnWithoutSpace;
	}

	public static String getModel() {
		String modelWithoutSpace = null;
		String model = Build.MODEL;
		// The emulator value "sdk" and an empty model are both replaced by "XT800" before spaces
		// are stripped; for example "A B 1" becomes "AB1".
		if ("sdk".equals(model)) {
			model = "XT800";
		}
		if ("".equals(model)) {
			model = "XT800";
		}
		try {
			modelWithoutSpace = model.replace(" ", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modelWithoutSpace;
	}

	/**
	 * 获得手机的类型
	 */
	public static int getPhoneType(Context mActivity) {
		int phoneType;
		TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		phoneType = telephonyManager.getPhoneType();
		return phoneType;
	}

	public static String getRom() {
		String DISPLAY = Build.DISPLAY;
		return DISPLAY;
	}

	public static String getVersionRelease() {

		return Build.VERSION.RELEASE;

	}

	public static int[] getResolution(Activity mActivity) {
		Display screen = mActivity.getWindowManager().getDefaultDisplay();
		int screenWidth = screen.getWidth();
		int screenHeight = screen.getHeight();
		// Width comes first, then height, both in the display's pixel units.
		int[] resolution = { screenWidth, screenHeight };
		return resolution;
	}

}
