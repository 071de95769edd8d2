/*
 * Frees memory by killing processes: clean kills one described process unless its name is on the
 * ignore list, records a deadline for it in the "deadline" preferences and returns an estimate of
 * memory freed, and cleanAgain later kills any running process whose deadline has not passed.
 * setContextAndListener must be called first, since both rely on the context it stores.
 */
package calbelia.safeguard.speedup;

import android.app.ActivityManager;
import android.content.Context;

import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.common.ReflectMethodInvoke;

public class CleanUp implements ICleanUp {

	private Context context;
	private ICleanListener iCleanListener;
	private ActivityManager am;
	private Object obj;

	@Override
	public void setContextAndListener(Context context,
			ICleanListener iCleanListener) {
		this.context = context;
		this.iCleanListener = iCleanListener;
		am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (obj == null) {
			obj = ReflectMethodInvoke
					.invokeStatic("com.android.server.am.ActivityManagerService",
							"getDefault");
		}
	}

	// 清理，释放了多少内存
	@Override
	public synchronized float clean(Map<String, Object> map) {
		float cleanMem = 0;
		// The map must hold a String "name", an Integer "pid" and an Integer "mem"; a missing mem
		// fails on unboxing.
		boolean judgeWhite = this.isWhite((String) map.get("name"));
		if (judgeWhite) {
			cleanMem = 0;
		} else {
			this.kill((Integer) map.get("pid"), (String) map.get("name"));

			int m = (Integer) map.get("mem");
			// Integer division: mem 2560 gives 2560/100 = 25, then 25/10 = 2, so 2.0 is returned.
			cleanMem += Math.round(m / 100) / 10;
			// The window is in milliseconds: for mem 2560, 5120 + 30000 puts the deadline about 35
			// s from now.
			long deadline = System.currentTimeMillis() + m * 2 + 30 * 1000L;
			context.getSharedPreferences("deadline", 0).edit()
					.putLong((String) map.get("name"), deadline).commit();

		}
		return cleanMem;
	}

	// 清理第二次
	// 在期限内又起来的进程再杀一次
	@Override
	public synchronized void cleanAgain() {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> rinfos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : rinfos) {
			// Processes never cleaned read the default 0 and are skipped.
			if (context.getSharedPreferences("deadline", 0).getLong(
					info.processName, 0) > System.currentTimeMillis()) {
				this.kill(info.pid, info.processName);
			}
		}
	}

	// 杀死一个进程：有root时强制停止，否则调用killBackgroundProcesses
	private void kill(int pid, String name) {
		if (RootUtil.getIsRoot(context)) {
			MADoFuncAsSettings doasRoot = MADoFuncAsSettings
					.getInstance(context);
			doasRoot.forceStopPackage(name);
		} else {
			ReflectMethodInvoke.invoke(am, "killBackgroundProcesses",
					new Class[] { String.class }, new Object[] { name });
		}
	}

	// 判断包名是否在忽略列表中，在列表中的不杀死
	@Override
	public boolean isWhite(String name) {
		SPUPEditDB spupEditDB = SPUPEditDB.getInstance();
		ArrayList<String> whiteItemPackages = spupEditDB.getIgnoreItem();
		return whiteItemPackages.contains(name);
	}
}
