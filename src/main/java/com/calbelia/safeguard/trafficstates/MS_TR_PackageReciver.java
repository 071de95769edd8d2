/*
 * Keeps the UID table in MS_TR_DateModify in step with installs and removals. On PACKAGE_ADDED it
 * looks up the new package's uid and label and adds a row with zero use, unless the package is
 * already present. On PACKAGE_REMOVED it finds the uid by package name and deletes that row. Below
 * API level 8 the receiver does nothing.
 */
package com.calbelia.safeguard.trafficstates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * 在程序安装或卸载时，更新UID数据库
 *
 */
public class MS_TR_PackageReciver extends BroadcastReceiver {

	private MS_TR_DateModify dataModify;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			// 获得数据库实例
			dataModify = MS_TR_DateModify.getInstance();
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// 获得安装程序的包名
				String installName = intent.getDataString().substring(8);
				Log.d("debug", "add package " + installName);
				// 获得包管理器
				PackageManager packageManager = context.getPackageManager();
				try {
					ApplicationInfo p = packageManager.getApplicationInfo(installName, PackageManager.GET_UNINSTALLED_PACKAGES);
					// 安装程序的id
					int uid = p.uid;
					// 安装程序的名称
					String processName = String.valueOf(p.loadLabel(packageManager));
					Log.d("debug", "add package " + processName);
					// 查询该程序在数据库中是否存在
					boolean isExist = dataModify.isUidExist(installName);
					// 如果该程序在数据库不存在
					if (!isExist) {
						// 向数据库中添加一条
						dataModify.addUID(uid, installName, processName, 0L);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				// A removal that is part of an update carries EXTRA_REPLACING true; returning here
				// keeps the existing row and its recorded use.
				if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					return;
				}
				// 获得要卸载程序的包名
				String removeName = intent.getDataString().substring(8);
				// 获得id
				int uid = dataModify.findUID(removeName);
				// 删除数据库中的数据
				dataModify.deleteAnRecordFromUID(uid);

			}
		}
	}
}
