/*
 * Picks a dual-SIM ITelephony implementation for the running device. It compares
 * Build.MANUFACTURER and Build.MODEL against a hard-coded DeviceInfo table, then builds the listed
 * class by reflection through its Context constructor. The table is rebuilt on each getTelephony
 * call.
 */
package com.calbelia.CalbeLia.os;

import android.content.Context;
import android.os.Build;

import com.calbelia.CalbeLia.os.manufacturer.DualSamsungTelephony;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * 双卡方案的工厂方法。
 */

public class TelephonyFactory {

	/**
	 * 机器的相关参数，使用最简单的bean即可；
	 */
	public static class DeviceInfo {

		/**
		 * 厂商，如Samsung等；
		 */
		public final String mManufactor;

		/**
		 * Build.MODEL返回的值，如SCH-N719等；
		 */
		public final String mModelFullname;

		/**
		 * 型号关键字，如N719等。由于型号可能有很多种命名方式，甚至一部机器有多个独特的型号名，在内部命名上也可能使用各种方式，建议只使用关键字进行匹配；
		 */
		public final String mModelKeyword;

		/**
		 * 使用的Dual{$Manufacturer}Telephony类的类名。
		 */
		public final String mDualTelephonyClass;

		public DeviceInfo(String manufactor, String modelFullname, String modelKeyword, String dualTelephonyClass) {
			mManufactor = manufactor;
			mModelFullname = modelFullname;
			mModelKeyword = modelKeyword;
			mDualTelephonyClass = dualTelephonyClass;
		}
	}

	/**
	 * 获得针对当前设备的针对性的双卡方案类实例。
	 */
	public static ITelephony getTelephony(Context context) {
		ITelephony telephony = null;
		List<DeviceInfo> listDevicesInfo = loadDeviceInfo();
		final String curManufactor = Build.MANUFACTURER;
		final String curModel = Build.MODEL;
		for (DeviceInfo di : listDevicesInfo) {
			// The manufacturer must be equal ignoring case, and the model must contain the
			// keyword. For example, Samsung with SCH-N719 matches the first entry. Because of the
			// break, only the first matching entry is tried.
			if (curManufactor.equalsIgnoreCase(di.mManufactor) && curModel.contains(di.mModelKeyword)) {
				try {
					// The named class must extend MADualTelephony and have a public constructor
					// that takes a Context.
					Class<? extends MADualTelephony> clz = Class.forName(di.mDualTelephonyClass).asSubclass(
							MADualTelephony.class);
					Constructor<? extends MADualTelephony> con = clz.getConstructor(Context.class);
					telephony = con.newInstance(context);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					// Only this exception falls back to the default implementation. The other
					// caught exceptions leave telephony null, as does finding no match, so callers
					// get null in those cases.
					telephony = new MADefaultTelephony();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return telephony;
	}

	private static List<DeviceInfo> loadDeviceInfo() {
		List<DeviceInfo> devicesInfo = new ArrayList<DeviceInfo>();
		// The full model name is stored but not used when matching; only the keyword is.
		DeviceInfo di_n719 = new DeviceInfo("samsung", "SCH-N719", "N719", DualSamsungTelephony.class.getName());
		devicesInfo.add(di_n719);
		DeviceInfo di_n7102 = new DeviceInfo("samsung", "GT_N7102", "N7102", DualSamsungTelephony.class.getName());
		devicesInfo.add(di_n7102);
		return devicesInfo;
	}
}
