/*
 * Reads and toggles the device's mobile data through hidden platform methods reached by
 * reflection, as a manager hosted by BaseManager. onCreate must run first, because it caches the
 * telephony, Wi-Fi, connectivity and Bluetooth handles that the query and setter methods
 * dereference. isMobileDataEnabled and setMobileData go through ConnectivityManager.
 * setDataConnection instead goes through the telephony binder obtained from TelephonyManager. For
 * the exceptions it catches, each of these methods returns false instead of throwing.
 */
package traffic;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tencent.tmsecure.common.BaseManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MobileDataManager extends BaseManager {
	private Context context;
	public TelephonyManager telephonyManager;
	public WifiManager wifiManager;
	public BluetoothAdapter bluetoothAdapter;
	private ConnectivityManager connectivityManager;

	public MobileDataManager() {
		Uri.parse("content://telephony/carriers");
		Uri.parse("content://telephony/carriers/current");
		Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
		String[] s = { "_id", "apn", "type" };
	}

	@Override
	public final int getSingletonType()
	{
		return 0;
	}

	@Override
	public final void onCreate(Context context1) {
		// The context and services are kept in fields, so calling any other method before this one
		// leaves them null.
		this.context = context1;
		this.context.getContentResolver();

		this.telephonyManager = ((TelephonyManager) this.context.getSystemService("phone"));
		this.wifiManager = ((WifiManager) this.context.getSystemService("wifi"));
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		this.connectivityManager = ((ConnectivityManager) this.context.getSystemService("connectivity"));
	}

	public boolean isMobileDataEnabled() {
		boolean enabled = false;
		try {
			// The method is looked up on the runtime class of the service, so it must be public
			// there. On any caught failure enabled stays false, which reads the same as data being
			// off.
			Method method = this.connectivityManager.getClass().getMethod("getMobileDataEnabled", new Class[0]);
			enabled = ((Boolean) method.invoke(this.connectivityManager, new Object[0])).booleanValue();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return (enabled);
	}

	public boolean setDataConnection(boolean connect) {
		boolean succeed = true;
		int state = this.telephonyManager.getDataState();
		// 2 is TelephonyManager.DATA_CONNECTED. Connecting, suspended and disconnected all count
		// as not connected, so asking to connect while a connection is still being made still
		// calls enable.
		boolean isConnect = (state == 2);
		// When the state already matches the request, nothing is invoked and true is returned.
		if (isConnect != connect) {
			try {
				Class tm = Class.forName(this.telephonyManager.getClass().getName());
				// getITelephony is private, hence getDeclaredMethod plus setAccessible. It yields
				// the telephony binder, whose enable or disable method is then called the same
				// way.
				Method m = tm.getDeclaredMethod("getITelephony", new Class[0]);
				m.setAccessible(true);
				Object ITelephonyStub = m.invoke(this.telephonyManager, new Object[0]);
				Class ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
				if (connect) {
					m = ITelephonyClass.getDeclaredMethod("enableDataConnectivity", new Class[0]);
				} else {
					m = ITelephonyClass.getDeclaredMethod("disableDataConnectivity", new Class[0]);
				}
				m.setAccessible(true);
				m.invoke(ITelephonyStub, new Object[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure along the reflective chain lands here, including a method that does
				// not exist at this platform level.
				succeed = false;
			}
		}
		return succeed;
	}

	public boolean setMobileData(boolean enabled) {
		try {
			// The Boolean.TYPE signature matches a primitive boolean parameter. True is returned
			// only when invoke completes.
			Method method = this.connectivityManager.getClass().getMethod("setMobileDataEnabled", new Class[] { Boolean.TYPE });
			method.invoke(this.connectivityManager, new Object[] { new Boolean(enabled) });
			return true;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return false;
	}
}
