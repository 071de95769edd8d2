/*
 * Checks a remote server for a newer build, then downloads and installs it. checkNewVersionCode
 * sends the installed versionCode in a GET query and returns the text between response_value tags.
 * It returns "0" when the tags are missing or the request throws IOException. doUpdatePkgDownload
 * runs the download as a background task with notifications before and after. On success it hands
 * the saved APK to the package helper, taking it from external storage when that is mounted and
 * from the app's data directory otherwise. The task uses the static context set by
 * getMAUpdateManager, so that getter has to be called first.
 */
package com.calbelia.safeguard.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;
import com.calbelia.safeguard.speedup.MAPkgManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MAUpdateManager extends ContextWrapper {
	private static Context con;
	
	public MAUpdateManager(Context base) {
		super(base);
	}
	
	private static MAUpdateManager mUpdateManager = null;
	/**
	 * The singleton wraps the first context it receives, but con is replaced on every call and is
	 * what the download task uses.
	 */
	public static MAUpdateManager getMAUpdateManager(Context context){
		con = context;
		if (mUpdateManager == null) {
			mUpdateManager = new MAUpdateManager(context);
		}
		return mUpdateManager;
	}
	/**
	 *  将当前版本号与远程服务器上比对后返回下载的url，失败返回0 <br>
	 * **/
	public String checkNewVersionCode() {
		String strUrlPkg = "0";
		try {
			strUrlPkg = checkVersionCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strUrlPkg;
	}

	private String checkVersionCode() throws IOException
	{
		int iStart = 0;// 搜索起始点
		int iStop = 0;// 搜索结束点
		String strReturnUrl = "0";// 返回的下载地址

		String pkgName = MASafeGuard.getInstance().getPackageName();
		// This fallback is sent only when the package lookup throws.
		int verCode = 36;
		try {
			verCode = MASafeGuard.getInstance().getPackageManager()
					.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		URL myurl = new URL("http://client.appvendor.example/interface/ma_update.php?product=MASecure&version="+verCode);
		HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
		conn.setDoInput(true);
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("GET");
		conn.connect();
		// Forces the request to be sent; the status is not checked, and an error status makes
		// getInputStream throw IOException, which checkNewVersionCode turns into "0".
		conn.getResponseCode();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		StringBuilder retlines = new StringBuilder();
		String lines;

		// readLine strips line breaks, so a value split across lines is joined.
		while ((lines = reader.readLine()) != null) {
			retlines.append(lines);
		}

		// 获取匹配字符串的起始与结束位置
		final String matchCodeFlagStart = "<response_value>";
		final String matchCodeFlagStop = "</response_value>";
		// E.g. "<response_value>abc</response_value>" gives iStart 0 and iStop 19; the value
		// starts at 0 + 16, so substring(16, 19) is "abc".
		iStart = retlines.indexOf(matchCodeFlagStart, iStop);
		if (iStart >= 0)
			iStop = retlines.indexOf(matchCodeFlagStop, iStart);
		if ((iStart >= 0) && (iStop > iStart)) {
			int iValueStart = iStart + matchCodeFlagStart.length();
			// The end index works out to iStop.
			strReturnUrl = retlines.substring(iValueStart, iValueStart + (iStop - iValueStart));
		}

		reader.close();
		reader = null;
		conn.disconnect();
		conn = null;

		return strReturnUrl;
	}

	public void popupUpdateDialog(String updateInfo) {
		MSNotification.getInstance().notifyMANeedUpdate(updateInfo);
	}

	/**
	 * 开始更新软件 <br>
	 * **/
	public void doUpdatePkgDownload(String strUrlPkg) {
		taskDoPkgUpdate task = new taskDoPkgUpdate();
		Object[] params = new Object[] { con, strUrlPkg };
		task.execute(params);
	}

	private class taskDoPkgUpdate extends UIDoAsyncTaskOnBackground {
		@Override
		public Object doTask(Object... params) {
			Object result = "error";
			HttpDownloader dp = new HttpDownloader();
			int re;
			try {
				// A result of 0 counts as success; any other code only removes the update
				// notification.
				re = dp.downFile((String) params[1], "CalbeLia/", "Update1.apk");
				if(re==0){
					MSNotification.getInstance().notifyMAEndUpdate();
					MSNotification.getInstance().notifyRemoveMaUpdate();
					result = "success";
				}else{
					MSNotification.getInstance().notifyRemoveMaUpdate();
					result = "error";
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = "error";
			}
			return result;
		}

		@Override
		public void doProgressUpdate(Object... values) {
		}
		@Override
		public void doBeforeCanceled() {
		}
		@Override
		public void doBeforeTask() {
			MSNotification.getInstance().notifyMAStartUpdate();
		}
		@Override
		public void doAfterTask(Object result){
			// A result equal to "success", ignoring case, triggers the install.
			if ( 0 == ((String)result).compareToIgnoreCase("success") )
			{
				if (isExistSDCard()) {
					FileUtils fu = new FileUtils();
					MAPkgManager.getMAPkgManager().InstallAppPackage(
							fu.getSDPATH() + "CalbeLia/" + "Update1.apk");
				}else{
					try {
						Runtime runtime = Runtime.getRuntime();  
						// Widens permissions on the directory and on the file before install,
						// because the file sits in the app's private data directory.
						String command="chmod 705 " + con.getApplicationInfo().dataDir + "/CalbeLia";
						runtime.exec(command); 
						command="chmod 604 " + con.getApplicationInfo().dataDir + "/CalbeLia/Update1.apk";
						runtime.exec(command); 
					} catch (IOException e) {
						e.printStackTrace();
					} 
					MAPkgManager.getMAPkgManager().InstallAppPackage(con.getApplicationInfo().dataDir + "/CalbeLia/" + "Update1.apk");
				}
			}
		}
	}
	
	private boolean isExistSDCard() {
		boolean re;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			re = true;
		} else {
			re = false;
		}
		return re;
	}
}
