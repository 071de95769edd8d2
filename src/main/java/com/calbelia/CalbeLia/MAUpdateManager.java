/*
 * Checks a server for a newer app version, downloads the update package and installs it only if it
 * is signed like the installed app. checkNewVersionCode sends the current version code and returns
 * the text found between response_value tags, or "0". doUpdatePkgDownload runs taskDoPkgUpdate,
 * which downloads Update1.apk, shows progress and error notifications, and then picks an install
 * path according to whether external storage is mounted. hasInstalledSignature gates every
 * install.
 */
package com.calbelia.CalbeLia;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MAUpdateManager extends ContextWrapper {

	/**
	 * Replaced on each getMAUpdateManager call while the singleton keeps its first Context, so
	 * notifications and the task use the most recent caller's Context.
	 */
	private static Context con;

	private static MAUpdateManager mUpdateManager = null;

	public MAUpdateManager(Context base) {
		super(base);
	}

	public static MAUpdateManager getMAUpdateManager(Context context) {
		con = context;
		if (mUpdateManager == null) {
			mUpdateManager = new MAUpdateManager(context);
		}
		return mUpdateManager;
	}

	/**
	 * Returns "0" when the request fails with an IOException, the same value as when no tag is
	 * found.
	 */
	public String checkNewVersionCode() {
		String strUrlPkg = "0";

		try {
			strUrlPkg = checkVersionCode();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return strUrlPkg;
	}

	private String checkVersionCode() throws IOException {
		String strReturnUrl = "0";
		// Used as the version sent to the server if the package lookup below fails.
		int verCode = 36;
		String pkgName = MASafeGuard.getInstance().getPackageName();

		try {
			verCode = MASafeGuard.getInstance().getPackageManager()
					.getPackageInfo(pkgName, 16384).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {

			e1.printStackTrace();
		}

		URL myurl = new URL(
				"http://client.vendor.example/interface/ma_update.php?product=MASecure&version="
						+ verCode);

		HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
		conn.setDoInput(true);
		// Connect and read each time out after 30,000 ms.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("GET");
		conn.connect();

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));

		// Lines are joined without separators, so a tag split across a line break is still found.
		StringBuilder retlines = new StringBuilder();
		while (true) {
			String lines = reader.readLine();
			if (lines == null)
				break;
			retlines.append(lines);
		}

		int iStart = 0;
		int iStop = 0;
		String matchCodeFlagStart = "<response_value>";
		String matchCodeFlagStop = "</response_value>";
		// Example: for "<response_value>abc</response_value>", iStart is 0 and becomes 16 after
		// adding the tag length, iStop is 19, and the substring from 16 to 19 is "abc"; without
		// both tags in order the result stays "0".
		iStart = retlines.indexOf(matchCodeFlagStart, iStop);
		if (iStart >= 0)
			iStop = retlines.indexOf(matchCodeFlagStop, iStart);

		if ((iStart >= 0) && (iStop > iStart)) {
			iStart += matchCodeFlagStart.length();
			strReturnUrl = retlines.substring(iStart, iStop - iStart + iStart);
		}

		reader.close();
		conn.disconnect();

		return strReturnUrl;
	}

	public void popupUpdateDialog(String strNewVersion) {
		CalbeLiaNotification.getNotificationMng(con).notifyMANeedUpdate(
				strNewVersion);
	}

	private class taskDoPkgUpdate extends UIDoAsyncTaskOnBackground {

		@Override
		public Object doTask(Object... params) {
			// params[1] is the package URL, as packed by doUpdatePkgDownload.
			HttpDownloader dp = new HttpDownloader();
			String s;

			try {
				int re = dp.downFile((String) params[1], "CalbeLia/",
						"Update1.apk");
				// A return of 0 from downFile counts as success; any other value shows the error
				// notification, and both branches remove the update notification.
				if (re == 0) {
					CalbeLiaNotification.getNotificationMng(con)
							.notifyMAEndUpdate();
					CalbeLiaNotification.getNotificationMng(con)
							.notifyRemoveMaUpdate();
					s = "success";
				} else {
					CalbeLiaNotification.getNotificationMng(con)
							.notifyUpdateError();
					CalbeLiaNotification.getNotificationMng(con)
							.notifyRemoveMaUpdate();
					s = "error";
				}
			} catch (IOException e) {

				e.printStackTrace();
				s = "error";
			}

			return s;
		}

		@Override
		public void doBeforeTask() {

			CalbeLiaNotification.getNotificationMng(con)
					.notifyMAStartUpdate();
		}

		@Override
		public void doProgressUpdate(Object... values) {
		}

		@Override
		public void doBeforeCanceled() {
		}

		@Override
		public void doAfterTask(Object result) {

			// doTask returns only "success" or "error", so any other outcome skips installation.
			if (((String) result).compareToIgnoreCase("success") == 0) {
				if (isExistSDCard()) {
					FileUtils fu = new FileUtils();
					String apkPath = fu.getSDPATH() + "CalbeLia/Update1.apk";
					if (hasInstalledSignature(apkPath)) {
						MAPkgManager.getMAPkgManager().InstallAppPackage(
								apkPath);
					}
				} else {
					// Octal modes: 705 lets other users enter the CalbeLia folder and 604 lets
					// them read the package, which sits in the app's private data directory.
					try {
						Runtime runtime = Runtime.getRuntime();
						String command = "chmod 705 "
								+ con.getApplicationInfo().dataDir
								+ "/CalbeLia";
						runtime.exec(command);
						command = "chmod 604 "
								+ con.getApplicationInfo().dataDir
								+ "/CalbeLia/Update1.apk";
						runtime.exec(command);
					} catch (IOException e) {
						e.printStackTrace();
					}

					String apkPath = con.getApplicationInfo().dataDir
							+ "/CalbeLia/Update1.apk";
					if (hasInstalledSignature(apkPath)) {
						MAPkgManager.getMAPkgManager().InstallAppPackage(
								apkPath);
					}
				}
			}
		}
	}

	/**
	 * False when the archive cannot be read or carries no signatures; otherwise the package names
	 * must match and Arrays.equals needs the same signatures in the same order.
	 */
	private boolean hasInstalledSignature(String apkPath) {
		PackageManager pm = con.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(con.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.packageName.equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void doUpdatePkgDownload(String strUrlPkg) {

		taskDoPkgUpdate task = new taskDoPkgUpdate();
		// doTask reads index 1; index 0 holds the Context.
		Object[] params = { con, strUrlPkg };

		task.execute(params);
	}


	/**
	 * True only for MEDIA_MOUNTED, so storage mounted read-only counts as absent.
	 */
	private boolean isExistSDCard() {

		boolean re = true;

		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			re = false;
		}

		return re;
	}
}
