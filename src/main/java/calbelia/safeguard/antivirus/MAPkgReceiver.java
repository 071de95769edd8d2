/*
 * Reacts to package install, replace and removal broadcasts. On install, stored per-app permission
 * data is rebuilt first. Install and replace then scan the package unless it is on a resource
 * white list and as long as the scan-after-install preference is on. For the
 * "com.calbelia.mafamily" package, install or replace removes its launcher shortcut, and removal
 * adds one if the manifest allows it. onReceive stores its context in a field that the scan
 * helpers read later.
 */
package calbelia.safeguard.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;

import com.calbelia.CalbeLia.R;
import com.tencent.tmsecure.common.TMSApplication;

import java.util.ArrayList;
import java.util.List;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.MS_LaunchIcon_Download;
import calbelia.safeguard.permission.PermenentData;
import calbelia.safeguard.permission.PermissionUtil;

public class MAPkgReceiver extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Actions are matched by exact string; any other action is ignored.
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// install
			PermenentData.getInstance().setAppPermissions(
					PermissionUtil.getAllAppPermission(TMSApplication
							.getApplicaionContext()));
			// The data string has the form "package:<name>"; dropping the prefix leaves the bare
			// package name.
			String strPkg = intent.getDataString().replace("package:", "");
			if ("com.calbelia.mafamily".equals(strPkg)) {
				createGPCShortCut(false);
			}
			// 安装后扫描
			scanPkg(intent);
		} else if (intent.getAction()
				.equals("android.intent.action.PACKAGE_REPLACED")) {
			// update
			String strPkg = intent.getDataString().replace("package:", "");
			if ("com.calbelia.mafamily".equals(strPkg)) {
				createGPCShortCut(false);
			}
			scanPkg(intent);
		} else if (intent.getAction()
				.equals("android.intent.action.PACKAGE_REMOVED")) {
			// uninstall
			String strPkg = intent.getDataString().replace("package:", "");
			if ("com.calbelia.mafamily".equals(strPkg)) {
				// Removing that package adds the shortcut back. Installing or replacing it removes
				// the shortcut.
				createGPCShortCut(true);
			}
		}
	}

	/**
	 * Both branches build the same name, icon and launch intent. An uninstall request has to match
	 * what was installed, so the two must be changed together.
	 */
	private void createGPCShortCut(boolean willCreate) {
		if (willCreate) {
			String gpc = "false";
			try {
				ApplicationInfo appInfo = MASafeGuard.getInstance()
						.getPackageManager()
						.getApplicationInfo(
								MASafeGuard.getInstance().getPackageName(),
								PackageManager.GET_META_DATA);
				// Appending "" turns the value into text: a missing key becomes "null" and a
				// Boolean true becomes "true".
				gpc = appInfo.metaData.get("GPC_SHORTCUT") + "";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Only a case-insensitive "true" creates the shortcut; lookup failure leaves "false".
			if ("true".equalsIgnoreCase(gpc)) {
				// 创建GPC快捷方式
				Intent intentClean = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");
				intentClean.putExtra(Intent.EXTRA_SHORTCUT_NAME, "示例家庭应用");
				// 不允许重复创建
				intentClean.putExtra("duplicate", false);
				Parcelable icon = Intent.ShortcutIconResource.fromContext(
						MASafeGuard.getInstance().getApplicationContext(),
						R.drawable.gpc_icon);
				intentClean.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
				Intent shortcutIntent = new Intent();
				shortcutIntent.setClass(MASafeGuard.getInstance(),
						MS_LaunchIcon_Download.class);
				shortcutIntent.setAction(Intent.ACTION_MAIN);
				shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				intentClean.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
						shortcutIntent);
				MASafeGuard.getInstance().sendBroadcast(intentClean);
			}
		} else {
			// 删除GPC快捷方式
			Intent shortcut = new Intent(
					"com.android.launcher.action.UNINSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "示例家庭应用");
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					MASafeGuard.getInstance().getApplicationContext(),
					R.drawable.gpc_icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			Intent shortcutIntent = new Intent();
			shortcutIntent.setClass(MASafeGuard.getInstance(),
					MS_LaunchIcon_Download.class);
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			MASafeGuard.getInstance().sendBroadcast(shortcut);
		}
	}

	private void scanPkg(Intent intent) {
		// scan
		String strPkg = intent.getDataString().replace("package:", "");
		if (isNeedScan(strPkg)) {
			scanPkgDexFileInfo(strPkg);
		}
	}

	/**
	 * Exact, case-sensitive linear search over the white list array; a match means the package is
	 * skipped.
	 */
	private boolean isNeedScan(String pkgName) {
		String[] whiteList = context.getResources().getStringArray(
				R.array.ms_antivirus_white_list);
		for (int i = 0; i < whiteList.length; i++) {
			if (pkgName.equals(whiteList[i])) {
				return false;
			}
		}
		return true;
	}

	// 自动扫描安装程序
	public void scanPkgDexFileInfo(String aPackage) {
		if (AntivirusPreferences.getIsScanAfterPkgInstalled()) {
			List<String> strPgkNames = new ArrayList<String>();
			strPgkNames.add(aPackage);
			AntivirusManager.getInstance().qVirusScanPackage(strPgkNames,
					context);
		}
	}
}
