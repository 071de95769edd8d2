/*
 * Wraps the application context to gather package, process, service, memory, battery and traffic
 * data from PackageManager, ActivityManager, the ps command and files under /sys and /proc, and to
 * act on packages by killing, bringing to front, uninstalling, installing and, with root mode on,
 * disabling them. The running-app queries return lists of one-entry maps keyed by APP_MAP_NAME
 * that hold MAAppItemInfo records, and they drop entries whose label cannot be resolved. Some of
 * them also drop system apps and names matched by the MASafeGuard filter. The network methods post
 * device identifiers and version data as HTTP form fields and read a response_code tag from the
 * reply; doVersionCommit stores the channel and version in MAGlobolSettings only on an accepted
 * code, so later calls return early. An inner background task downloads an APK and then opens the
 * system installer on it, from the SD card when one is mounted and from the app data directory
 * otherwise.
 */
package calbelia.safeguard.speedup;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorvevo.market.updatesdk.UpdatePluManager;
import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;
import com.calbelia.CalbeLia.R;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;
import calbelia.safeguard.antivirus.AntivirusManager;
import calbelia.safeguard.common.FileUtils;
import calbelia.safeguard.common.HttpDownloader;
import calbelia.safeguard.common.MSNotification;
import calbelia.safeguard.common.ReflectFieldAccess;
import calbelia.safeguard.common.ReflectMethodInvoke;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 数据：
 * 已安装的软件包。
 * 运行中的进程、应用和服务列表。
 * 
 * 操作:
 * 获取软件包的名称、图标等信息。
 * 卸载、安装指定软件包。
 * 杀死指定软件包进程。
 * 读取电池与内存信息。
 */
public class MAPkgManager extends ContextWrapper {
	/**
	 * Filled lazily by getMAPkgManager(Context) and kept apart from the SingletonHolder instance,
	 * so the two static accessors can return different objects.
	 */
	private static MAPkgManager mManager				= null;
	/**
	 * Scan results as maps from APP_MAP_NAME to a package name string; besides the constructor,
	 * only DelScanResultItem touches this list in this class.
	 */
	private ArrayList<Map<String, String>> lsResult		= null;
	private PackageManager m_PkgMgr;
	private ActivityManager m_ActMgr;

	
	/**
	 * Last values read by the battery getters. When the uevent file cannot be read or lacks the
	 * wanted key, each getter returns or reuses the value from its previous successful read, which
	 * starts as 0 or null.
	 */
	int  minvol,maxvol;
	int  temp,powerLevel;
	String batstate, vol;
	/**
	 * Key under which every list entry built here stores its single value, whether that is an
	 * MAAppItemInfo, a PackageInfo or a package name.
	 */
	public static final String APP_MAP_NAME = "app_in_mem";
	public static final String APP_MAP_LABEL = "app_in_label";
	public static final String APP_SCAN_DES = "app_scan_desc";
	
	/**
	 * Passed as the second task parameter by doupdateforsecret; doTask never reads its params.
	 */
	private String strUrlPkg = "0";
	private SPUPEditDB spupEditDB;
	/**
	 * Private, so instances come only from the two static accessors. Field initializers have
	 * already run, so lsResult starts as a new empty list. The package manager, activity manager
	 * and database helper are looked up once here and shared by all later calls.
	 */
	private MAPkgManager(Context base) {
		super(base);
		
		if (lsResult == null)
			lsResult = new ArrayList<Map<String, String>>();
		m_PkgMgr = getPackageManager();
		m_ActMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		spupEditDB = SPUPEditDB.getInstance();
	}

	/**
	 * Mutable record filled by the listing methods, and the source decides which fields are set.
	 * getProcessInMem sets the ps columns (pid, ppid, user, RSS, state), the running-process
	 * methods set importance, uid and traffic, and getAllRunningServices sets the start time,
	 * client count and component.
	 */
	public class MAAppItemInfo {
		public int app_Type;			// 类型
		public int app_Pid;				// 进程 pid
		public int app_PPid;			// 父进程pid
		public String app_Uid;			// 当前用户ID
		public int app_MemUse;			// 已用内存
		public String app_State;		// 当前进程状态
		public String app_Name;			// 软件包名字
		public Drawable app_Icon;		// ICON对象.
		public String app_Label;		// 应用名字,
		public int app_Importence;		// 重要值
		public ApplicationInfo app_Info;// 应用信息.
		
		public long app_SrvTimes;		// 服务启动时间.
		public int app_ClientCount;		// 服务的客户端数量.
		public String app_Component;	// 服务对应的组件，
		
		public long app_netRxBytes;		// 已接收流量
		public long app_netTxBytes;		// 已发送流量
		
	}

	/**
	 * Walks from the end so that removing index i does not shift entries still to be visited;
	 * every entry whose name matches ignoring case is removed, not only the first.
	 */
	public void DelScanResultItem(String strPkgName) {
		for (int i = lsResult.size() - 1; i >= 0; i--) {
			if (lsResult.get(i).get(APP_MAP_NAME).compareToIgnoreCase(strPkgName) == 0) {
				lsResult.remove(i);
			}
		}
	}

	/**
	 * Holder idiom: the JVM builds INSTANCE on the first getMAPkgManager() call, bound to the
	 * MASafeGuard application object, and class initialization makes that single creation
	 * thread-safe.
	 */
	private static class SingletonHolder {
		private static final MAPkgManager INSTANCE = new MAPkgManager(MASafeGuard.getInstance());
	}

	public static MAPkgManager getMAPkgManager() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Not synchronized. The first Context passed wins, and the arguments of later calls are
	 * ignored once mManager is set.
	 */
	public static MAPkgManager getMAPkgManager(Context base) {
		if (mManager == null)
			mManager = new MAPkgManager(base);
		
		return mManager;
	}
	

	/**
	 * Outer-instance reference that the inner task and the helper calls use as their Context.
	 */
	private MAPkgManager me = this;
	
	public void maDisablePackage(String  app_Name) 
	{
		// The root helper is obtained with this wrapper as its context; the outcome of
		// disablePackage is not checked here.
		MADoFuncAsSettings doasRoot = MADoFuncAsSettings.getInstance(me);
		
		doasRoot.disablePackage(app_Name);
		
	}
	
	/**
	 * Quarantines a package. With root mode on, the package is disabled and recorded in the
	 * database only if AntivirusManager lists it as installed, and an unknown name is silently
	 * ignored. With root mode off, a failure toast is shown and nothing is changed.
	 */
	public void GeliAppPackage(String packagename)
	{
		AntivirusManager avManager = AntivirusManager.getInstance();
		List<String> listPackage = avManager.getAllInstalledPkgName();
		if(MAGlobolSettings.getIsMARootOn())
		{
			if(listPackage.contains(packagename))
			{
				maDisablePackage(packagename);
				spupEditDB.insertGeli(packagename);
			}
		}
		else {
			String quarfailed =  this.getResources().getString(R.string.ms_spup_quarfailed);
			Toast.makeText(getApplicationContext(), quarfailed, Toast.LENGTH_SHORT).show();
		}
	}
	public void GeliPkgKill(){
		
	}
	/**
	 * Reads a channel string from this app's manifest meta-data. It returns "" when the package
	 * lookup throws NameNotFoundException.
	 */
	public String getMataData() {
		String value  ="";

		try {
		   ApplicationInfo ai = me.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		   value = ai.metaData.getString("UMENG_CHANNEL");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
}

	/**
	 * Reports the current version and channel to the update server at most once per change of
	 * either value, using the copies stored in MAGlobolSettings as the memory of what was already
	 * accepted.
	 */
	public void doVersionCommit() {
		String chanel = getMataData();
		String strVersionName = "";
		
				
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					MASafeGuard.getInstance().getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			strVersionName = pinfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String lastChanel = MAGlobolSettings.getMAChanel();
		String lastVersion = MAGlobolSettings.getMAVersionName();
		
		// Returns early when both stored values equal the current ones; an empty version left by a
		// failed lookup is compared the same way.
		if(lastChanel.equals(chanel) && lastVersion.equals(strVersionName))
		{
			return;
		}
		
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		State mobile = null;
		// The mobile lookup is wrapped because getNetworkInfo returns null for a network type the
		// device does not support; mobile then stays null and fails the CONNECTED test.
		try {
			mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Exception e) {
		}

		State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		// The post is made only when mobile data or Wi-Fi is connected; otherwise nothing is
		// stored and the next call tries again.
		if ((mobile == NetworkInfo.State.CONNECTED)
				|| (wifi == NetworkInfo.State.CONNECTED)) {

			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String strImei = telephonyManager.getDeviceId();
			String imsi = telephonyManager.getSubscriberId();
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://update.vendor.example/interface/ma_android_update.php");
			try {
				// The capacity of 2 is only an initial size; the list grows to hold the four
				// fields.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("imei", strImei));
				nameValuePairs.add(new BasicNameValuePair("cs_version",
						strVersionName));
				nameValuePairs.add(new BasicNameValuePair("cs_channel", chanel));
				nameValuePairs.add(new BasicNameValuePair("imsi", imsi));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				String strRet = "";
				if (response != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuilder retlines = new StringBuilder();
					String lines;
					// Lines are joined without separators, so the tag search below works even when
					// the reply spans several lines.
					while ((lines = reader.readLine()) != null) {
						retlines.append(lines);
					}

					int iStart = 0;
					int iStop = 0;
					String matchFlagStart = "<response_code>";
					String matchFlagStop = "</response_code>";

					// 取出 <response_code>000</response_code> 中的值
					iStart = retlines.indexOf(matchFlagStart, iStop);
					if (iStart >= 0) {
						iStop = retlines.indexOf(matchFlagStop, iStart);
					}
					// Example: for the body "<r><response_code>000</response_code>", iStart is 3
					// and iValueStart is 3 + 15 = 18. iStop is 21, so substring(18, 21) gives
					// "000". A missing start or end tag leaves strRet as "".
					if ((iStart >= 0) && (iStop > iStart)) {
						int iValueStart = iStart + matchFlagStart.length();
						strRet = retlines.substring(iValueStart, iValueStart
								+ iStop - iValueStart);
					}
				}
				// Both "000" and "002" count as accepted. Any other code, including "" when the
				// tag is absent, leaves the stored values unchanged so the report is sent again on
				// the next call.
				if ((strRet.compareToIgnoreCase("000") == 0)
						|| (strRet.compareToIgnoreCase("002") == 0)) 
				{
					
					//提交成功
					Log.d("Mobile Ann Update", strRet);
					MAGlobolSettings.setMAChanel(chanel);
					MAGlobolSettings.setMAVersionName(strVersionName);					
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * Posts a registration record of OS, model, phone number, IMEI, version, screen size and
	 * channel. The reply code is only logged and nothing is stored, so each call posts again
	 * whenever a network is connected.
	 */
	public void doRtoS(){
		String strOS = "android";
		// Joined as "release:model".
		String strOSVer = android.os.Build.VERSION.RELEASE + ":" + android.os.Build.MODEL;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String strImei = telephonyManager.getDeviceId();
		String strSimNum = telephonyManager.getLine1Number();
		// The version is sent with the "MA:" prefix, unlike doVersionCommit, which sends the bare
		// version name.
		String strVersionName = "MA:";
		String strWidth = "";
		String strHeight = "";
		String chanel = getMataData();
		
		
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					MASafeGuard.getInstance().getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			strVersionName += pinfo.versionName; 
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// The default display's width and height in pixels for the current orientation, so a
		// rotated device reports them swapped.
		strWidth = String.valueOf(display.getWidth());
		strHeight = String.valueOf(display.getHeight());
		
		
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A missing mobile NetworkInfo becomes a null state, which simply fails the CONNECTED test
		// below.
		State mobile = (mobileInfo == null) ? null : mobileInfo.getState();
		State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
 
		if ((mobile == NetworkInfo.State.CONNECTED)
				|| (wifi == NetworkInfo.State.CONNECTED)) {
			
			Log.i("Mobile Ann R U S", strVersionName + strImei + ":" + strOS);
		
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://update.vendor.example/interface/register.php");
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("os_name", strOS));
				nameValuePairs.add(new BasicNameValuePair("os_version", strOSVer));
				nameValuePairs.add(new BasicNameValuePair("sim_number", strSimNum));
				nameValuePairs.add(new BasicNameValuePair("imei", strImei));
				nameValuePairs.add(new BasicNameValuePair("cs_version", strVersionName));
				nameValuePairs.add(new BasicNameValuePair("sc_width", strWidth));
				nameValuePairs.add(new BasicNameValuePair("sc_height", strHeight));
				// Province and city are always sent empty.
				nameValuePairs.add(new BasicNameValuePair("province", ""));
				nameValuePairs.add(new BasicNameValuePair("city", ""));
				nameValuePairs.add(new BasicNameValuePair("cs_channel", chanel));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				StringBuilder strTxtRet = new StringBuilder(strOS);
				strTxtRet.append("\n").append(strOSVer)
					.append("\n").append(strSimNum)
					.append("\n").append(strImei)
					.append("\n").append(strVersionName)
					.append("\n").append(strWidth)
					.append("\n").append(strHeight);
				
				Log.i("Mobile Ann R U S", strTxtRet.toString());

				HttpResponse response = httpclient.execute(httppost);
				String strRet = "";
				if (response != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuilder retlines = new StringBuilder();
					String lines;
					while ((lines = reader.readLine()) != null) {
						retlines.append(lines);
					}

					int iStart = 0;
					int iStop = 0;
					String matchFlagStart = "<response_code>";
					String matchFlagStop = "</response_code>";

					// 取出 <response_code>000</response_code> 中的值
					iStart = retlines.indexOf(matchFlagStart, iStop);
					if (iStart >= 0) {
						iStop = retlines.indexOf(matchFlagStop, iStart);
					}
					// Extracts the response_code value the same way as doVersionCommit; with no
					// tag, strRet stays "".
					if ((iStart >= 0) && (iStop > iStart)) {
						int iValueStart = iStart + matchFlagStart.length();
						strRet = retlines.substring(iValueStart, iValueStart
								+ iStop - iValueStart);
					}
				}
				// An accepted code only produces a log line here; it changes no state.
				if ((strRet.compareToIgnoreCase("000") == 0)
						|| (strRet.compareToIgnoreCase("002") == 0)) 
				{
					
					Log.i("Mobile Ann R U S", "(strRet == \"000\" || strRet == \"002\")");
					
					
				}
				
				Log.i("Mobile Ann R U S", strRet);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
	}
	/**
	 * 获取进程内存信息，包括内存用量，重要值等信息。
	 * 
	 * @return
	 */
	public ArrayList<Map<String, MAAppItemInfo>> getProcessInMem() {
		// Lists non-system, non-filtered apps found in ps output, with the process columns filled
		// in and the label, icon and ApplicationInfo taken from the package manager.
		ArrayList<Map<String, MAAppItemInfo>> ls = new ArrayList<Map<String, MAAppItemInfo>>();

		Process pcs = null;
		BufferedReader br = null;
		Runtime runtime = Runtime.getRuntime();
		try {
			// Each output line has the columns USER PID PPID VSIZE RSS WCHAN PC S NAME, so the
			// split indexes below run from 0 to 8.
			pcs = runtime.exec("ps");		// 返回的格式为:USER PID PPID VSIZE RSS WCHAN PC S NAME 等信息.
			InputStreamReader isr = new InputStreamReader(pcs.getInputStream());
			br = new BufferedReader(isr);
			String sl = br.readLine();

			while (sl != null) {
				// Only users starting with "app" or "u0" are kept, which are the per-app user
				// names Android gives (for example app_45 or u0_a45); root and system rows are
				// skipped.
				if (sl.startsWith("app") || sl.startsWith("u0")) {
					String[] ss = sl.split("\\s+");
					// At least nine columns are needed so that ss[8], the process name, exists;
					// shorter lines are skipped.
					if (ss.length < 9) {
						sl = br.readLine();
						continue;
					}

					// Drops the row of the ps command itself.
					if (ss[8].compareToIgnoreCase("ps") == 0) {
						sl = br.readLine();
						continue;
					}

					Map<String, MAAppItemInfo> mpmaii = new HashMap<String, MAAppItemInfo>();

					MAAppItemInfo maii = new MAAppItemInfo();

					maii.app_Name = ss[8];
					maii.app_Uid = ss[0];
					maii.app_Pid = Integer.valueOf(ss[1]);
					maii.app_PPid = Integer.valueOf(ss[2]);
					// Index 4 is the RSS column, stored in the units ps prints.
					maii.app_MemUse = Integer.valueOf(ss[4]);
					maii.app_State = ss[7];

					// A process name that is not an installed package (for example "pkg:remote")
					// throws NameNotFoundException here, which leaves app_Label null so the row is
					// skipped just below.
					try {
						maii.app_Info = m_PkgMgr.getApplicationInfo(maii.app_Name, PackageManager.GET_META_DATA);
						maii.app_Label = (String) m_PkgMgr.getApplicationLabel(maii.app_Info);
						maii.app_Icon = m_PkgMgr.getApplicationIcon(maii.app_Name);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					if (maii.app_Label == null) {
						sl = br.readLine();
						continue;
					}
					
					// A result of 0 from the AND means the FLAG_SYSTEM bit is clear, so only user
					// apps that are not on the MASafeGuard filter are added.
					if ((maii.app_Info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
							&& !MASafeGuard.getInstance().isInMaFilter(maii.app_Name)) {
						mpmaii.put(APP_MAP_NAME, maii);

						ls.add(mpmaii);
					}
				}

				sl = br.readLine();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Cleanup runs after the try, so the reader is closed and the child process destroyed even
		// when reading threw an IOException.
		if (br != null) {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (pcs != null) {
			pcs.destroy();
		}

		return ls;
	}
	public long getMemSize()
	{
		// availMem is the free memory in bytes as the ActivityManager reports it.
		ActivityManager.MemoryInfo mmif = new ActivityManager.MemoryInfo();
		m_ActMgr.getMemoryInfo(mmif);

		return mmif.availMem;
	}
	
	/**
	 * Scans the KEY=VALUE lines of the battery uevent file for POWER_SUPPLY_CAPACITY and stops at
	 * the first match. If the key is missing or the file cannot be read, it returns the previous
	 * powerLevel.
	 */
	public int getPowerLevel() {
		String path = "/sys/class/power_supply/battery/uevent";

		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String line = reader.readLine();
		

			while (line != null) {
				String[] parts = line.split("=");

				if (parts[0].compareToIgnoreCase("POWER_SUPPLY_CAPACITY") == 0) {
					powerLevel = Integer.valueOf(parts[1]);
					break;
				}
				line = reader.readLine();
			}
			
			reader.close();

			return powerLevel;

		} catch (IOException e) {
			return powerLevel;

		}

	}
	/**
	 * POWER_SUPPLY_TEMP is read as a whole number and divided by 10 with integer division, so 315
	 * becomes 31. A failed read divides the cached value instead.
	 */
	public int getBatteryTemp(){
		String path = "/sys/class/power_supply/battery/uevent";
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String line = reader.readLine();
		

			while (line != null) {
				String[] parts = line.split("=");

				if (parts[0].compareToIgnoreCase("POWER_SUPPLY_TEMP") == 0) {
					temp = Integer.valueOf(parts[1]);
					break;
				}
				line = reader.readLine();
			}
			
			reader.close();

			return temp/10;

		} catch (IOException e) {
			return temp/10;

		}
	}
	/**
	 * Returns the raw POWER_SUPPLY_STATUS text; this stays null until some read finds the key.
	 */
	public String getBatteryState(){
		String path = "/sys/class/power_supply/battery/uevent";
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String line = reader.readLine();
		

			while (line != null) {
				String[] parts = line.split("=");

				if (parts[0].compareToIgnoreCase("POWER_SUPPLY_STATUS") == 0) {
					batstate = parts[1];
					break;
				}
				line = reader.readLine();
			}
			
			reader.close();

			return batstate;

		} catch (IOException e) {
			return batstate;

		}
	}
	/**
	 * Two passes over one reader: the first loop stops on the MAX_DESIGN line, and the second
	 * continues from that same line looking for MIN_DESIGN. The min value is therefore found only
	 * if it appears at or after the max line.
	 */
	public String getVol(){
		String path = "/sys/class/power_supply/battery/uevent";
		
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String line = reader.readLine();
		

			while (line != null) {
				String[] parts = line.split("=");

				if (parts[0].compareToIgnoreCase("POWER_SUPPLY_VOLTAGE_MAX_DESIGN") == 0) {
					maxvol = Integer.valueOf(parts[1]);
					break;
				}
				line = reader.readLine();
			}
			while(line != null){
				String[] parts = line.split("=");
				if (parts[0].compareToIgnoreCase("POWER_SUPPLY_VOLTAGE_MIN_DESIGN") == 0) {
				minvol = Integer.valueOf(parts[1]);
				break;}
				line = reader.readLine();
			}
			
			reader.close();

		} catch (IOException e) {
		}

		// The double division makes a decimal string; for example, min 3400000 and max 4200000
		// give "3400.0~4200.0". Fields that were never found stay 0 and show as "0.0".
		vol = minvol/1000.0+"~"+maxvol/1000.0;
		return vol;

	}
	/**
	 * Only the first line of /proc/meminfo is read, which is "MemTotal: N kB". For example,
	 * "MemTotal: 1024000 kB" splits into three parts and gives 1024000 * 1024L = 1048576000 bytes.
	 * The long literal keeps the product from overflowing int.
	 */
	public long getTotalMemory() {
		String path = "/proc/meminfo";
		String firstLine;
		long totalRam = 0;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			firstLine = reader.readLine();
			String[] parts = firstLine.split("\\s+");
			totalRam = Integer.valueOf(parts[1]).intValue() * 1024L;

			reader.close();
			return totalRam;

		} catch (IOException e) {
			return totalRam;

		}
		
		
	}
	/**
	 * 获取系统是否处于低内存状态
	 * 
	 * @return
	 */
	public boolean isSystemLowMem() {
		ActivityManager.MemoryInfo mmif = new ActivityManager.MemoryInfo();
		m_ActMgr.getMemoryInfo(mmif);

		return mmif.lowMemory;
	}

	/**
	 * 杀死指定的进程
	 * 
	 * @param appInfo
	 */
	public void killAppInMem(MAAppItemInfo appInfo) {
		// This app's own process is killed directly by pid. Any other package has its matching
		// tasks moved to the back, and then killBackgroundProcesses is called; on SDK levels below
		// 8, restartPackage is used instead.
		if (appInfo.app_Name.compareToIgnoreCase(me.getPackageName()) == 0)
			android.os.Process.killProcess(appInfo.app_Pid);
		else {
			if ((new Integer(Build.VERSION.SDK)).intValue() >= 8) {
				String strPgkNm = "";
				// Looks at no more than 100 running tasks.
				Iterator<RunningTaskInfo> itr = m_ActMgr.getRunningTasks(100).iterator();
				
				while (itr.hasNext()) {
					RunningTaskInfo tif = itr.next();
					if ((tif != null) && (tif.topActivity != null)) {
						strPgkNm = tif.topActivity.getPackageName();
						Log.i("Mobile Ann killAppInMem", tif.topActivity.getPackageName());
					}
					// strPgkNm is not reset for each task, so the base-activity fallback applies
					// only while no earlier task has supplied a name, and a stale name can carry
					// into the next task.
					if (strPgkNm.length() <= 0) {
						if ((tif != null) && (tif.baseActivity != null)) {
							strPgkNm = tif.baseActivity.getPackageName();
						}
					}
					if (strPgkNm.length() > 0 &&(strPgkNm.compareToIgnoreCase(appInfo.app_Name) == 0)) {
						// The service object is obtained by reflection. When that yields null,
						// both the move to the back and the pause are skipped for this task.
						Object obj = ReflectMethodInvoke.invokeStatic("com.android.server.am.ActivityManagerService", "getDefault");
						if (obj != null)
						{
							ReflectMethodInvoke.invoke(obj, "moveTaskToBack",
									new Class[] { int.class },
									new Object[] {tif.id});
							
							try {
								// A one-second pause after each task is moved, so killing a
								// package with several matching tasks blocks for several seconds
								// on the calling thread.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						

					}
				}
				
				Object[] objArray = new Object[1];
				objArray[0] = appInfo.app_Name;

				// Invoked by reflection with a single String parameter type matching the package
				// name.
				ReflectMethodInvoke.invoke(m_ActMgr, "killBackgroundProcesses",
						new Class[] { String.class }, objArray);
			} else {
				m_ActMgr.restartPackage(appInfo.app_Name);
			}
		}
	}
	public void killAppInMem(String appPkgName) {
		// Shadows the field with a fresh ActivityManager lookup. Unlike the record overload, there
		// is no check for this app's own package, and one extra second of sleep comes before the
		// kill.
		ActivityManager m_ActMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if ((new Integer(Build.VERSION.SDK)).intValue() >= 8) {
			String strPgkNm = "";
			Iterator<RunningTaskInfo> itr = m_ActMgr.getRunningTasks(100).iterator();
			
			while (itr.hasNext()) {
				RunningTaskInfo tif = itr.next();
				if ((tif != null) && (tif.topActivity != null)) {
					strPgkNm = tif.topActivity.getPackageName();
				}
				if (strPgkNm.length() <= 0) {
					if ((tif != null) && (tif.baseActivity != null)) {
						strPgkNm = tif.baseActivity.getPackageName();
					}
				}
				if (strPgkNm.length() > 0 &&(strPgkNm.compareToIgnoreCase(appPkgName) == 0)) {
					Object obj = ReflectMethodInvoke.invokeStatic("com.android.server.am.ActivityManagerService", "getDefault");
					if (obj != null)
					{
						ReflectMethodInvoke.invoke(obj, "moveTaskToBack",
								new Class[] { int.class },
								new Object[] {tif.id});
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Object[] objArray = new Object[1];
			objArray[0] = appPkgName;
			ReflectMethodInvoke.invoke(m_ActMgr, "killBackgroundProcesses",
					new Class[] { String.class }, objArray);
		} else {
			m_ActMgr.restartPackage(appPkgName);
		}
	}
	/**
	 * Launches the first activity that answers ACTION_MAIN, with no category, in the target
	 * package. This app's own package and packages with no such activity leave it doing nothing.
	 */
	public void bringAppInMem2Front(MAAppItemInfo appInfo) {
		if (appInfo.app_Name.compareToIgnoreCase(me.getPackageName()) != 0) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			List<ResolveInfo> lsActvs = m_PkgMgr.queryIntentActivities(intent, 0);
			for (int i = 0; i < lsActvs.size(); i++) {
				ActivityInfo ai = lsActvs.get(i).activityInfo;
				if (ai.packageName.compareToIgnoreCase(appInfo.app_Name) == 0) {
					intent.setClassName(ai.packageName, ai.name);
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
						// NEW_TASK is required because this wrapper is not an Activity context,
						// and startActivity throws without it.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					me.startActivity(intent);
					return;
				}
			}
		}

	}

	/**
	 * Opens the system uninstall screen through ACTION_DELETE with a "package:" URI; the removal
	 * itself is left to the user. This app's own package is skipped.
	 */
	public void UnloadAppInMemPackage(MAAppItemInfo appInfo) {
		if (appInfo.app_Name.compareToIgnoreCase(me.getPackageName()) != 0) {
			Uri uri = null;
			Intent intent = new Intent(Intent.ACTION_DELETE);

			String pkg = appInfo.app_Name;
			uri = Uri.fromParts("package", pkg, null);
			intent.setData(uri);		
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			me.startActivity(intent);
		}

	}

	/**
	 * Same uninstall request as the record overload, but it does not check for this app's own
	 * package.
	 */
	public void UnloadAppInMemPackage(String pkgName) {
		Uri uri = null;
		Intent intent = new Intent(Intent.ACTION_DELETE);

		String pkg = pkgName;
		uri = Uri.fromParts("package", pkg, null);
		intent.setData(uri);		
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

	
		startActivity(intent);
	}

	/**
	 * ACTION_VIEW on a file URI with the APK MIME type opens the package installer. The installer
	 * must be able to read the file, which is why doAfterTask changes permissions inside the data
	 * directory.
	 */
	public void InstallAppPackage(String pkgFileFullName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(new File(pkgFileFullName)),
				"application/vnd.android.package-archive");
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
			
		startActivity(intent);
	}
	
	/**
	 * Returns the pid of the last running process with that exact name, ignoring case, or 0 when
	 * none is running.
	 */
	public int getPID(){
		int pid=0;
		Iterator<RunningAppProcessInfo> itr = m_ActMgr
				.getRunningAppProcesses().iterator();
		while (itr.hasNext()) {
			RunningAppProcessInfo rapi = itr.next();
			if(rapi.processName.equalsIgnoreCase("com.calbelia.macoocare:mmssettings")){
				pid=rapi.pid;
			}
		}
		return pid;
	}
	
	/**
	 * Builds one entry for each package in each process's pkgList, so a process that hosts several
	 * packages contributes several entries. Entries without a label, system apps and filtered
	 * names are skipped.
	 */
	public ArrayList<Map<String, MAAppItemInfo>> getAllRunningApplication() {
		ArrayList<Map<String, MAAppItemInfo>> ls = new ArrayList<Map<String, MAAppItemInfo>>();

		Iterator<RunningAppProcessInfo> itr = m_ActMgr
				.getRunningAppProcesses().iterator();
		while (itr.hasNext()) {
			RunningAppProcessInfo rapi = itr.next();
			if (rapi != null) {
				if (rapi.pkgList != null) {
					for (String strpkg : rapi.pkgList) {
						Map<String, MAAppItemInfo> mpmaii = new HashMap<String, MAAppItemInfo>();

						MAAppItemInfo maii = new MAAppItemInfo();

						maii.app_Name = strpkg;
						
						maii.app_Importence = rapi.importance;
						
						int sdkVersion = (new Integer(Build.VERSION.SDK))
								.intValue();
						// The uid field is read by reflection on SDK 5 and above; on older levels
						// every entry gets "0".
						if (sdkVersion >= 5) {
							maii.app_Uid = String.valueOf(ReflectFieldAccess
									.getIntValue(rapi, "uid"));
						} else {
							maii.app_Uid = String.valueOf(0);
						}

						// Per-uid TrafficStats counters are used only on SDK 8 and above; below
						// that both byte counts stay 0.
						if (sdkVersion >= 8) {
							maii.app_netRxBytes = TrafficStats.getUidRxBytes(new Integer(maii.app_Uid).intValue());
							maii.app_netTxBytes = TrafficStats.getUidTxBytes(new Integer(maii.app_Uid).intValue());
						}

						maii.app_Pid = rapi.pid;
						maii.app_PPid = 0;
						maii.app_MemUse = 0;
						maii.app_State = "";
						
						try {
							maii.app_Info = m_PkgMgr.getApplicationInfo(
									maii.app_Name, PackageManager.GET_META_DATA);
							maii.app_Label = (String) m_PkgMgr
									.getApplicationLabel(maii.app_Info);
							maii.app_Icon = m_PkgMgr
									.getApplicationIcon(maii.app_Name);
						} catch (NameNotFoundException e) {
						}
						if (maii.app_Label == null)
							continue;

						if ((maii.app_Info.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
							continue;
						
						if (MASafeGuard.getInstance().isInMaFilter(maii.app_Name))
							continue;
						
						mpmaii.put(APP_MAP_NAME, maii);

						ls.add(mpmaii);
					}
				}
			}
		}

		return ls;
	}
	
	/**
	 * Builds one entry per uid, ordered by total received plus sent bytes from largest to
	 * smallest. System apps are not filtered here.
	 */
	public ArrayList<Map<String, MAAppItemInfo>> getAllRunningApplicationTxRxBytes() {
		ArrayList<Map<String, MAAppItemInfo>> ls = new ArrayList<Map<String, MAAppItemInfo>>();

		Iterator<RunningAppProcessInfo> itr = m_ActMgr
				.getRunningAppProcesses().iterator();
		while (itr.hasNext()) {
			RunningAppProcessInfo rapi = itr.next();
			if (rapi != null) {
				if (rapi.pkgList != null) {
					for (String strpkg : rapi.pkgList) {
						Map<String, MAAppItemInfo> mpmaii = new HashMap<String, MAAppItemInfo>();

						MAAppItemInfo maii = new MAAppItemInfo();

						maii.app_Name = strpkg;
						
						maii.app_Importence = rapi.importance;
						
						int sdkVersion = (new Integer(Build.VERSION.SDK))
								.intValue();
						if (sdkVersion >= 5) {
							maii.app_Uid = String.valueOf(ReflectFieldAccess
									.getIntValue(rapi, "uid"));
						} else {
							maii.app_Uid = String.valueOf(0);
						}

						// 同一uid可能对应多个进程，这里将同一uid的进程视为同一应用，
						// 流量只按uid统计一次。
						boolean isExists = false;
						// Compares only against entries already kept. A uid whose earlier package
						// was skipped for lacking a label is not in ls, so a later package with
						// the same uid can still be added.
						for(Map<String, MAAppItemInfo> itm : ls){
							// Each map holds exactly one value, so element 0 is that record.
							MAAppItemInfo mitm = (MAAppItemInfo)itm.values().toArray()[0];
							if(mitm.app_Uid.equalsIgnoreCase(maii.app_Uid))
								isExists = true;
						}
						if(isExists)
							continue;

						if (sdkVersion >= 8) {
							maii.app_netRxBytes = TrafficStats.getUidRxBytes(new Integer(maii.app_Uid).intValue());
							maii.app_netTxBytes = TrafficStats.getUidTxBytes(new Integer(maii.app_Uid).intValue());
						}

						maii.app_Pid = rapi.pid;
						maii.app_PPid = 0;
						maii.app_MemUse = 0;
						maii.app_State = "";
						
						try {
							maii.app_Info = m_PkgMgr.getApplicationInfo(
									maii.app_Name, PackageManager.GET_META_DATA);
							maii.app_Label = (String) m_PkgMgr
									.getApplicationLabel(maii.app_Info);
							maii.app_Icon = m_PkgMgr
									.getApplicationIcon(maii.app_Name);
						} catch (NameNotFoundException e) {
						}
						if (maii.app_Label == null)
							continue;
						
						mpmaii.put(APP_MAP_NAME, maii);

						// 按总流量从大到小插入
						{
							// Insertion position: idx stops at the first entry with a strictly
							// smaller total, so equal totals keep their arrival order. For
							// example, existing totals [500, 200] and a new total of 300 give idx
							// 1 and the list [500, 300, 200].
							int idx = 0;
							
							for(Map<String, MAAppItemInfo> itm : ls){
								MAAppItemInfo mitm = (MAAppItemInfo)itm.values().toArray()[0];
								if((mitm.app_netRxBytes + mitm.app_netTxBytes) < (maii.app_netRxBytes + maii.app_netTxBytes)){
									break;
								}
								
								idx ++;
							}
							
							ls.add(idx, mpmaii);
						}
					}
				}
			}
		}
		return ls;
	}
	/**
	 * Returns null when the package is not installed, after logging the stack trace.
	 */
	public PackageInfo getPackageInfo(String strPkgName) {
		PackageInfo pkinf = null;
		try {
			pkinf = m_PkgMgr.getPackageInfo(strPkgName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return pkinf;
	}
	/**
	 * Starts from the package name, so that name comes back unchanged when the package cannot be
	 * found.
	 */
	public String getPackageLable(String strPkgName) {
		String strLabel = strPkgName;
		try {
			ApplicationInfo apif = m_PkgMgr.getApplicationInfo(strPkgName,
					PackageManager.GET_META_DATA);
			strLabel = (String) m_PkgMgr.getApplicationLabel(apif);
		} catch (NameNotFoundException e) {
		}
		return strLabel;
	}
	/**
	 * Lists up to 100 running services. app_Name is the service's process name, so a service
	 * running in a process named differently from its package fails the lookup and is dropped.
	 * System apps are not filtered here.
	 */
	public ArrayList<Map<String, MAAppItemInfo>> getAllRunningServices() {
		ArrayList<Map<String, MAAppItemInfo>> ls = new ArrayList<Map<String, MAAppItemInfo>>();

		Iterator<RunningServiceInfo> itr = m_ActMgr
				.getRunningServices(100).iterator();
		while (itr.hasNext()) {
			RunningServiceInfo rapi = itr.next();
			if (rapi != null) {

				Map<String, MAAppItemInfo> mpmaii = new HashMap<String, MAAppItemInfo>();

				MAAppItemInfo maii = new MAAppItemInfo();

				maii.app_Name = rapi.process;
				maii.app_Importence = 0;
				maii.app_Uid = "";
				maii.app_Pid = rapi.pid;
				maii.app_PPid = 0;
				maii.app_MemUse = 0;
				maii.app_State = "";
				
				maii.app_SrvTimes = rapi.activeSince;
				maii.app_ClientCount = rapi.clientCount;
				maii.app_Component = rapi.service.getClassName();
						
				try {
					maii.app_Info = m_PkgMgr.getApplicationInfo(maii.app_Name,
							PackageManager.GET_META_DATA);
					maii.app_Label = (String) m_PkgMgr
							.getApplicationLabel(maii.app_Info);
					maii.app_Icon = m_PkgMgr.getApplicationIcon(maii.app_Name);
				} catch (NameNotFoundException e) {
				}
				if (maii.app_Label == null)
					continue;

				mpmaii.put(APP_MAP_NAME, maii);

				ls.add(mpmaii);
			}
		}

		return ls;
	}

	/**
	 * Wraps every installed package (queried with flags 0) in a one-entry map keyed by
	 * APP_MAP_NAME, with no filtering.
	 */
	public ArrayList<Map<String, PackageInfo>> getAllInstalledPackage() {
		ArrayList<Map<String, PackageInfo>> ls = new ArrayList<Map<String, PackageInfo>>();

		Iterator<PackageInfo> itr = m_PkgMgr.getInstalledPackages(0).iterator();
		while (itr.hasNext()) {
			PackageInfo itpif = itr.next();
			if (itpif != null) {
				Map<String, PackageInfo> mppif = new HashMap<String, PackageInfo>();
				mppif.put(APP_MAP_NAME, itpif);

				ls.add(mppif);
			}
		}
		return ls;
	}
	
	/**
	 * Starts the download-and-install task, passing this manager and strUrlPkg as parameters.
	 */
	public void doupdateforsecret(){
		MAPkgManager.taskDoPkgUpdateAndroidMarket task = new MAPkgManager.taskDoPkgUpdateAndroidMarket();
		
		Object[] oparm = new Object[2];
		oparm[0] = me;
		oparm[1] = strUrlPkg;
		
		task.execute(oparm);
	}
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// Unlike isMobileConnected, this lookup is not guarded.
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if(wifi==NetworkInfo.State.CONNECTED) return true;
		return false;
	}
	/**
	 * Returns false when the mobile lookup throws, for example when getNetworkInfo gives null on a
	 * device without mobile data.
	 */
	private boolean isMobileConnected() {
		ConnectivityManager conMan= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile;
		try {
			mobile = conMan.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Exception e) {
			mobile = null;
		}
		if (mobile == NetworkInfo.State.CONNECTED)
			return true;
		return false;
	}
	/**
	 * True only for MEDIA_MOUNTED, so read-only or absent storage both return false.
	 */
	public boolean isExistSDCard() {
	    boolean re = true;
	    
	    String strExternals = Environment.getExternalStorageState();
	    if (!strExternals.equals(Environment.MEDIA_MOUNTED)) {
	        re = false;
	    }
	    return re;
    }
	
	/**
	 * Posts identity and version fields as UTF-8 form data and returns the response body on HTTP
	 * 200, "Error code:" plus the status line for any other status, or "init" if an exception is
	 * thrown.
	 */
	public String updateSendMessageToServer(){
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String strImei = telephonyManager.getDeviceId();
		String strSimNum = telephonyManager.getLine1Number();
		
		String strVersionName = "";//版本名字
		String strVersionCode = "";//版本号
		String strLanguage = "chinese";
		Log.e("strLanguage:",""+strLanguage);
		String strOSVer = android.os.Build.VERSION.RELEASE;
		String strModel = android.os.Build.MODEL;
		String pkgName = MASafeGuard.getInstance().getPackageName();
		String strSubId = telephonyManager.getSubscriberId();
				
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					MASafeGuard.getInstance().getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			strVersionName += pinfo.versionName;
			// String concatenation turns the int version code into text; on a lookup failure both
			// version strings stay "".
			strVersionCode += (pinfo.versionCode);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
	
	HttpClient httpClient = new DefaultHttpClient();
	HttpPost httppost = new HttpPost(
			"http://192.168.1.102:10002/test3.php?versioncode=100&language=chinese&versionname=8.25");
	String serverResult = "init";

	try {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("imei", strImei));
		nameValuePairs.add(new BasicNameValuePair("phone_number", strSimNum));
		nameValuePairs.add(new BasicNameValuePair("client_version", strVersionName));
		nameValuePairs.add(new BasicNameValuePair("versioncode", strVersionCode));
		nameValuePairs.add(new BasicNameValuePair("language", strLanguage));
		nameValuePairs.add(new BasicNameValuePair("osversion", strOSVer));
		nameValuePairs.add(new BasicNameValuePair("packagename", strVersionCode));
		nameValuePairs.add(new BasicNameValuePair("phonemodel", strModel));
		
		
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));
	
		Log.e("strLanguage:",""+strLanguage);
		Log.e("versioncode:",""+strVersionCode);

		HttpResponse response = httpClient.execute(httppost);
		if (response.getStatusLine().getStatusCode() == 200) {

			serverResult = EntityUtils.toString(response.getEntity());
			Log.e("aaaaaaaaaaaaaaa",serverResult);
		}else {
			serverResult = "Error code:" + response.getStatusLine().toString();
		}
	} catch (Exception e) {
		
		// The exception is swallowed without logging, so the caller sees only the "init" result.
		e.getStackTrace();

	}
	return serverResult;	
	} 
	/****
	 * 更新android空间的插件
	 */
	private class taskDoPkgUpdateAndroidMarket extends
			UIDoAsyncTaskOnBackground {
		/**
		 * Left empty, so no progress is shown while downloading.
		 */
		@Override
		public void doProgressUpdate(Object... values) {

		}

		// 后台主任务
		@Override
		public Object doTask(Object... params) {
			// Set to "success" only when downFile returns 0; every other path sets "error", so
			// doAfterTask never receives null.
			String s ;
			HttpDownloader dp = new HttpDownloader();
			try {
				// 下载apk到 CalbeLia/Anzhuo.apk
				String pach = UpdatePluManager.getMarketPhoDownLoadPach();
				// The folder "CalbeLia/" and file name "Anzhuo.apk" here must match the paths
				// doAfterTask rebuilds for installation.
				int re = dp.downFile(
						pach, "CalbeLia/", "Anzhuo.apk");
				if (re == 0) {
					MSNotification.getNotificationMng(me)
							.notifyEndUpdateAndroidMarket();
					MSNotification.getNotificationMng(me).notifyRemoveAndroidMarket();
					s = "success";
				} else {
					MSNotification.getNotificationMng(me)
							.notifyUpdateErrorAndroidMarket();
					MSNotification.getNotificationMng(me).notifyRemoveAndroidMarket();
					s = "error";
				}
			} catch (IOException e) {
				// Unlike the non-zero branch, this path posts the error notification but not the
				// remove notification.
				s = "error";
				e.printStackTrace();
				// no network or server down: the download failed
				MSNotification.getNotificationMng(me).notifyUpdateErrorAndroidMarket();
			}
			return s;
		}

		@Override
		public void doBeforeCanceled() {
        
		}

		// 后台任务之后
		@Override
		public void doAfterTask(Object result) {
		
			// Only a "success" result leads to installation; "error" ends the task with no further
			// action.
			if (((String)result).compareToIgnoreCase("success") == 0) {
				// down load package success
				if (isExistSDCard()) {
					FileUtils fu = new FileUtils();
					getMAPkgManager().InstallAppPackage(
							fu.getSDPATH() + "CalbeLia/Anzhuo.apk");
				} else {
					try {
						Runtime runtime = Runtime.getRuntime();
						// Files in the private data directory must be visible to the installer:
						// mode 705 lets other users traverse the folder, and 604 lets them read
						// the APK.
						String command = "chmod " + "705" + " "
								+ me.getApplicationInfo().dataDir
								+ "/CalbeLia";
						runtime.exec(command);
						String command2 = "chmod " + "604" + " "
								+ me.getApplicationInfo().dataDir
								+ "/CalbeLia/Anzhuo.apk";
						runtime.exec(command2);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The installer is opened right after the chmod commands are started; exec
					// does not wait for them to finish.
					getMAPkgManager().InstallAppPackage(
							me.getApplicationInfo().dataDir
									+ "/CalbeLia/Anzhuo.apk");
				}
			}

		}

		// 后台任务之前
		@Override
		public void doBeforeTask() {
			// With neither mobile data nor Wi-Fi connected, a toast is shown and the start
			// notification is skipped; returning leaves only this callback.
			if (!isMobileConnected() && (!isWifiConnected())) {
				Toast.makeText(me, me.getResources().getString(R.string.ms_floatopen), Toast.LENGTH_LONG).show();
				return;
			}
			MSNotification.getNotificationMng(me)
					.notifyStartUpdateAndroidMarket();
		   
		}
		
	}
	

}
