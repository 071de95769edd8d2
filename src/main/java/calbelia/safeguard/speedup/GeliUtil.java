/*
 * Disables apps through root helpers and keeps a list of disabled package names: geli picks the
 * disabling route by API level, then adds the name to that list unless a case-insensitive match is
 * already there. maEnablePackage runs the reverse pm command.
 */
package calbelia.safeguard.speedup;

import android.content.Context;
import android.os.Build;

import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;
import com.calbelia.DoWorkAsRoot.SUDO;

import java.util.ArrayList;

public class GeliUtil {
	public static void geli(String name ,Context context){
		// SDK is the API level as text; 10 and below use the pm command, 11 and up use
		// disablePackage.
		int version = Integer.valueOf(Build.VERSION.SDK).intValue();
		if(version<=10){
			maDisablePackage(name,context);
		}else{//api>=11
			maDisablePackage1(name,context);
		}
		SPUPEditDB spupEditDB = SPUPEditDB.getInstance();
		ArrayList<String> pacKageArrayLists= spupEditDB.getGeliItem();
		boolean isExit = false;
		for (String packageArrayList : pacKageArrayLists) {
			// 比较包 名
			if (packageArrayList.compareToIgnoreCase(name) == 0) {
				isExit = true;
				break;
			} else {
				isExit = false;
			}
		}
		if(isExit==false){
			spupEditDB.insertGeli(name);
		}
		
	}
	/**
	 * 通过pm命令禁用应用
	 */
	public static void maDisablePackage(String name ,Context context){
		final String path = "pm disable "+name;
		SUDO.getInstance().sudo(path);
	}
	
	/**
	 * 通过pm命令启用应用
	 */
	public static void maEnablePackage(String name ,Context context){
		final String path = "pm enable "+name;

		SUDO.getInstance().sudo(path);
	}

	/**
	 * API 11及以上禁用应用
	 * 
	 * @param app_Name
	 */
	public static void maDisablePackage1(String app_Name ,Context context) {
		MADoFuncAsSettings doasRoot = MADoFuncAsSettings.getInstance(context);
		doasRoot.disablePackage(app_Name);
	}

}
