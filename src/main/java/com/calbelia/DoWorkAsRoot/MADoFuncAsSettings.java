package com.calbelia.DoWorkAsRoot;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Does what the system Settings app does for a package: enables or disables it or one of its
 * components, force-stops it and cancels its notifications, through the framework's own calls.
 */
public class MADoFuncAsSettings {
	private static final String TAG = "MADoFuncAsSettings";
	private static MADoFuncAsSettings instance;
	private final Context context;

	private MADoFuncAsSettings(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized MADoFuncAsSettings getInstance(Context context) {
		if (instance == null) {
			instance = new MADoFuncAsSettings(context);
		}
		return instance;
	}

	public void enablePackage(String pkgName) {
		setPackageState(pkgName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
	}

	public void disablePackage(String pkgName) {
		setPackageState(pkgName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
	}

	public void enableComponent(String pkgName, String className) {
		setComponentState(pkgName, className, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
	}

	public void disablecomponent(String pkgName, String className) {
		setComponentState(pkgName, className, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	private void setPackageState(String pkgName, int state) {
		try {
			context.getPackageManager().setApplicationEnabledSetting(pkgName, state, 0);
		} catch (RuntimeException e) {
			Log.w(TAG, "setApplicationEnabledSetting " + pkgName, e);
		}
	}

	private void setComponentState(String pkgName, String className, int state) {
		try {
			context.getPackageManager().setComponentEnabledSetting(
					new ComponentName(pkgName, className), state, PackageManager.DONT_KILL_APP);
		} catch (RuntimeException e) {
			Log.w(TAG, "setComponentEnabledSetting " + pkgName + "/" + className, e);
		}
	}

	/** ActivityManager.forceStopPackage (hidden); where it is refused, kills its background processes. */
	public void forceStopPackage(String pkgName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			Method m = ActivityManager.class.getMethod("forceStopPackage", String.class);
			m.invoke(am, pkgName);
		} catch (Exception e) {
			Log.w(TAG, "forceStopPackage " + pkgName + " refused, killing background processes", e);
			am.killBackgroundProcesses(pkgName);
		}
	}

	/**
	 * Cancels notification id (hex, "0x..." as dumpsys prints it) of package pkgName through the
	 * notification service's cancelNotificationWithTag, whose arguments differ between versions.
	 */
	public void interuptNotificationAds(String pkgName, String hexId) {
		try {
			int id = (int) Long.parseLong(hexId.substring(2), 16);
			Object service = NotificationManager.class.getMethod("getService").invoke(null);
			int user = Process.myUid() / 100000; // the user id: uid / PER_USER_RANGE
			for (Method m : service.getClass().getMethods()) {
				if (!m.getName().equals("cancelNotificationWithTag")) {
					continue;
				}
				int n = m.getParameterTypes().length;
				if (n == 5) {
					m.invoke(service, pkgName, pkgName, null, id, user);
				} else if (n == 4) {
					m.invoke(service, pkgName, null, id, user);
				} else if (n == 3) {
					m.invoke(service, pkgName, null, id);
				} else {
					continue;
				}
				return;
			}
			Log.w(TAG, "no cancelNotificationWithTag on " + service.getClass());
		} catch (Exception e) {
			Log.w(TAG, "cannot cancel notification " + hexId + " of " + pkgName, e);
		}
	}
}
