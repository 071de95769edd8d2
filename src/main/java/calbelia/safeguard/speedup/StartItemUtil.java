/*
 * Builds a map from package name to an item map holding "icon", "label", "name" and "components"
 * for the boot-start screens. The first pass queries receivers of the boot-completed broadcast,
 * skips system and filtered packages, and merges the receivers of one package into a single
 * component list. The second pass adds every package recorded in the database, with its components
 * taken from the database, replacing any first-pass entry under the same key.
 */
package calbelia.safeguard.speedup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;

public class StartItemUtil {
	
		
	/**
	 * 收集接收开机广播的非系统应用，以及数据库中已关闭自启动的应用，按包名索引
	 */
	public static Map<String, Object> getInstalledApps(Context context) {

		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED, null);
		// Flags 0 apply no extra filtering to the query.
		List<ResolveInfo> appsList = packageManager.queryBroadcastReceivers(
				intent, 0);
		Iterator<ResolveInfo> iterator = appsList.iterator();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		while (iterator.hasNext()) {
			String lable = null;
			Drawable icon = null;
			String strPkgName = null;
			String strComponentName = null;

			ResolveInfo app = iterator.next();
			
			lable = app.loadLabel(packageManager).toString();
			icon = app.loadIcon(packageManager);
			strPkgName = app.activityInfo.packageName;
			
			ApplicationInfo app_info = null  ;
			app_info = PackageUtil.getPackageInfo(strPkgName, context).applicationInfo  ;
			strComponentName = app.activityInfo.name;
			// A nonzero FLAG_SYSTEM bit means the package was installed as part of the system
			// image.
			if((app_info.flags & ApplicationInfo.FLAG_SYSTEM )> 0 || MASafeGuard.getInstance().isInMaFilter(strPkgName))
				 continue ;
			
			boolean isExists = false;
			
			if (map.containsKey(strPkgName))
			{
				isExists = true;
			}
			
			
			if(!isExists)
			{
				HashMap<String, Object> mapItem = new HashMap<String, Object>();
				mapItem.put("icon", icon);
				mapItem.put("label", lable);
				mapItem.put("name", strPkgName);
				
				ArrayList<String> arrComponents = new ArrayList<String>();
				arrComponents.add(strComponentName);
				mapItem.put("components", arrComponents);
		
				map.put(strPkgName, mapItem);
			}
			else
			{
				// 同一个包的多个开机广播接收器合并到同一项
				HashMap<String, Object> mapItem = (HashMap<String, Object>)map.get(strPkgName);
				
				ArrayList<String> arrComponents = (ArrayList<String>)mapItem.get("components");
				arrComponents.add(strComponentName);	
			}
		}

		// 已关闭自启动的应用不再出现在广播查询结果中，从数据库补回
		SPUPEditDB spupEditDB = SPUPEditDB.getInstance();
		ArrayList<String> packagenames = spupEditDB.getStartMenu();
		// map.put replaces a first-pass entry for the same package with the database's component
		// list.
		for (String pkgname : packagenames) {
			
			HashMap<String, Object> mapItem = new HashMap<String, Object>();
			String lable = null;
			Drawable icon = null;
			
			try {
				ApplicationInfo app = packageManager.getApplicationInfo(pkgname,0);
				lable = app.loadLabel(packageManager).toString();
				icon = app.loadIcon(packageManager);
				mapItem.put("icon", icon);
				mapItem.put("label", lable);
				mapItem.put("name", pkgname);
				
				ArrayList<String> arrComponents = new ArrayList<String>();
				ArrayList<String> components = spupEditDB.getStartMenuComponents(pkgname);
				for(String component : components)
				{
					arrComponents.add(component);
				}
				mapItem.put("components", arrComponents);
				
				map.put(pkgname, mapItem);
			} catch (PackageManager.NameNotFoundException e) {
				String exNotice = "NameNotFoundException";
				MobclickAgent.reportError(context, exNotice);
			}
		
		}
		
		return map;
	}
	
	
}
