/*
 * Static helpers around PackageManager: look up one installed package, open the system uninstall
 * screen for a package, and build the list of user apps offered for cleanup. getInstalledApk drops
 * system apps, packages MASafeGuard filters out and packages stored in table quar through
 * SPUPEditDB. It describes each remaining app as a map with icon, label and package name.
 */
package calbelia.safeguard.speedup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;

public class PackageUtil {

	/**
	 * 获取已安装apk的信息
	 */
	public static PackageInfo getPackageInfo(String packageName, Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Flags 0 requests only the basic fields; a package that is not installed throws
			// NameNotFoundException, which is swallowed, so the result stays null.
			packageInfo = packageManager
					.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ignore) {
		}

		return packageInfo;
	}

	public static void UnloadAppInMemPackage(final String pkgName,
			final Context context) {
		// Starts the system uninstall activity rather than removing the app itself; that activity
		// finds its target through the package: URI built below.
		Intent intent = new Intent(Intent.ACTION_DELETE);

		Uri packageURI = Uri.fromParts("package", pkgName, null);
		intent.setData(packageURI);

		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			// Starting an activity from a context that is not an Activity, such as an application
			// or service context, fails without FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (context == null) {
			Log.e("11111", "11111");
		} else {
			Log.e("11111", "22222");
		}

		context.startActivity(intent);
	}

	/**
	 * 获取已安装的apk
	 */
	public static List<Map<String, Object>> getInstalledApk(Context context) {

		PackageManager pkgManager = context.getPackageManager();
		List<PackageInfo> packageInfos = pkgManager.getInstalledPackages(0);

		List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>(
				packageInfos.size());
		/*
		 * use Singtun
		 */
		SPUPEditDB spupEditDB = SPUPEditDB.getInstance();
		// The names in table quar are read once before the loop rather than once per package.
		ArrayList<String> quarItems = spupEditDB.getGeliItem();

		try {
			for (int i = 0; i < packageInfos.size(); ++i) {
				Map<String, Object> map = new HashMap<String, Object>();
				PackageInfo pkgInfo = packageInfos.get(i);

				// A bit test: an app whose flags include FLAG_SYSTEM gives a nonzero AND and is
				// skipped.
				if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)// 过滤掉系统应用程序
					continue;
				if (MASafeGuard.getInstance().isInMaFilter(pkgInfo.packageName))// 过滤清理白名单
					continue;
				// 跳过已隔离的应用
				boolean isInDB = false;
				for (String quarItem : quarItems)
				{
					if (pkgInfo.packageName.compareTo(quarItem) == 0)
					{
						isInDB = true;
						break;
					}
				}
				if (isInDB)
					continue;

				Drawable icon = pkgInfo.applicationInfo
						.loadIcon(context.getPackageManager());
				map.put("icon", icon);

				// The label CharSequence returned by loadLabel is converted to a plain String.
				String lable = pkgInfo.applicationInfo
						.loadLabel(context.getPackageManager()).toString();
				map.put("lable", lable);

				String pkgName = pkgInfo.packageName;
				map.put("pkgName", pkgName);

				listMap.add(map);
			}
		} catch (Exception e) {
			// Any exception ends the loop early; the maps already added are still returned, and
			// only a generic error is reported.
			String exNotice = "Exception";
			MobclickAgent.reportError(context, exNotice);
		}

		return listMap;
	}
}
