/*
 * Reads memory figures and the running app processes for the speed-up screen. getRunningProcess
 * asks ActivityManager for the running processes and stores, under each process name, its pid,
 * total PSS, label and icon. filter then turns that map into the row list MemShowActivity shows,
 * dropping ignored names and those whose stored deadline hasn't passed. Available memory comes
 * back in bytes and total memory in kilobytes, so callers must convert before combining the two.
 * The total is read from /proc/meminfo and cached in the totalMem preferences.
 */
package calbelia.safeguard.speedup;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import calbelia.safeguard.MASafeGuard;

public class MemUtil {

	public static long getAvailMemSize(Context context) {// 获取系统可用内存(单位byte)
		ActivityManager.MemoryInfo mmif = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		am.getMemoryInfo(mmif);
		return mmif.availMem;
	}

	public static long getTotalMemSize(Context context) {// 获取系统总内存(单位KB)
		long totalMem = 0;
		// A cached value wins, so the file is parsed only until one call has succeeded.
		if (context.getSharedPreferences("totalMem", Context.MODE_PRIVATE)
				.contains("totalMem")) {
			totalMem = context.getSharedPreferences("totalMem",
					Context.MODE_PRIVATE).getLong("totalMem", 0);
		} else {
			try {
				FileReader localFileReader = new FileReader("/proc/meminfo");
				BufferedReader localBufferedReader = new BufferedReader(
						localFileReader, 8192);
				String memMsg = localBufferedReader.readLine();
				// Takes the second whitespace-separated field of the first line: "MemTotal:
				// 2048000 kB" gives 2048000. If the file can't be opened or read, 0 is returned
				// and nothing is cached, so a later call tries again.
				totalMem = Long.valueOf(memMsg.split("\\s+")[1]);
				context.getSharedPreferences("totalMem",
						Context.MODE_PRIVATE).edit().putLong("totalMem", totalMem)
						.commit();

				localFileReader.close();

			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		return totalMem;
	}

	/* 获取手机当前后台进程 */
	public static Map<String, Map<String, Object>> getRunningProcess(
			Context context) {
		Map<String, Map<String, Object>> runningProcess = new HashMap<String, Map<String, Object>>();

		PackageManager pm = context.getPackageManager();
		// Android 7+ shows an app only its own processes in "ps"; the running app processes come
		// from ActivityManager instead.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			// Only application processes are kept (ps rows of the "app"/"u0" users); system
			// processes are skipped.
			if (info.uid < android.os.Process.FIRST_APPLICATION_UID) {
				continue;
			}
			Map<String, Object> infos = new HashMap<String, Object>();
			final String app_Name = info.processName;
			final int app_Pid = info.pid;

			// Total PSS in KB, looked up by pid.
			final int app_MemUse = get_mem(app_Name, app_Pid, context);

			ApplicationInfo ainfo = null;
			String app_Label = null;
			Drawable app_Icon = null;
			try {
				// The process name must resolve as a package name; a process whose name doesn't,
				// such as one named with a ':' suffix, is skipped.
				ainfo = pm.getApplicationInfo(app_Name,
						PackageManager.GET_META_DATA);
				app_Label = (String) pm.getApplicationLabel(ainfo);
				app_Icon = pm.getApplicationIcon(app_Name);
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			if(app_Label == null){
				continue;
			}
			// Names that MASafeGuard's filter matches are left off the list.
			if (MASafeGuard.getInstance().isInMaFilter(app_Name)) {
				continue;
			}
			infos.put("pid", app_Pid);
			infos.put("mem", app_MemUse);
			infos.put("label", app_Label);
			infos.put("icon", app_Icon);
			// Keyed by process name, so when two processes share a name only the last one read is
			// kept.
			runningProcess.put(app_Name, infos);
		}

		return runningProcess;
	}

	/* 过滤白名单和未到期的进程 */
	public static ArrayList<Map<String, Object>> filter(
			Map<String, Map<String, Object>> runningProcessInfos_old,
			Context context) {
		ArrayList<Map<String, Object>> newappinmems = new ArrayList<Map<String, Object>>();
		Set<String> names = runningProcessInfos_old.keySet();
		for (String name : names) // names为后台正在运行程序包名列表
		{
			Map<String, Object> map = new HashMap<String, Object>();
			// isWhite matches names exactly, case included.
			if (isWhite(name))
				continue;
			
			else if (!context.getSharedPreferences("deadline", Context.MODE_PRIVATE)
					.contains(name)) 
			{
					// A name with no entry in the deadline preferences is shown.
					map.put("name", name);
					map.put("label", runningProcessInfos_old.get(name).get("label"));
					map.put("icon", runningProcessInfos_old.get(name).get("icon"));
					map.put("mem", runningProcessInfos_old.get(name).get("mem"));
					map.put("pid", runningProcessInfos_old.get(name).get("pid"));
					newappinmems.add(map);
					context.getSharedPreferences("deadline", Context.MODE_PRIVATE).edit()
							.putLong(name, System.currentTimeMillis());
					continue;
			} 
			
			else if (context.getSharedPreferences("deadline", Context.MODE_PRIVATE)
					.getLong(name, 0) >= System.currentTimeMillis())
			{		
					// A stored deadline at or after the current time hides the process until it
					// passes; an earlier one lets the process through below.
					continue;
				} 
				else 
				{
					map.put("name", name);
					map.put("label", runningProcessInfos_old.get(name)
							.get("label"));
					map.put("icon",
							runningProcessInfos_old.get(name).get("icon"));
					map.put("mem", runningProcessInfos_old.get(name).get("mem"));
					map.put("pid", runningProcessInfos_old.get(name).get("pid"));
					newappinmems.add(map);
				}
			}
		return newappinmems;
	}

	private static int get_mem(String packagename, int pid, Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(
				Context.ACTIVITY_SERVICE);
		int[] myMempid = new int[] { pid };
		Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);
		// Total PSS in kilobytes for the single pid requested.
		return memoryInfo[0].getTotalPss();		
		
	}

	public static boolean isWhite(String name) {
		ArrayList<String> whiteItemPackages = SPUPEditDB.getInstance().getIgnoreItem();
		// Reads the ignore list from SPUPEditDB on every call.
		return whiteItemPackages.contains(name);
	}
}
