/*
 * Runs a background service that checks, about every 800 ms, which other app is in the foreground
 * and shows a pattern or number unlock screen when that app is in the locked list. On Android 5.0
 * and above it reads recent usage statistics once usage access is granted, and otherwise falls
 * back to the recent-task list; both paths skip this app's own package. Each tick compares the
 * newest foreign package with the static pkgname from the previous tick, so lock checks run only
 * when the foreground app changes. A shared-preferences flag marks an accepted password and is
 * cleared again on later ticks, and onDestroy starts the service anew.
 */
package calbelia.safeguard.applocker;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.ReflectMethodInvoke;

/**
 * 监测顶部包名
 */
public class AppLocker_NewService extends Service {
    private ActivityManager activityManager;
    private PackageManager packageManager;
    private ELockApp lockedApp;
    private LockAppBLL lockAppBll;
    private AppLocker_MySharedPerferences sharedPrefs;
    /**
     * Package recorded on the previous tick; being static it outlives a single instance, and
     * dosomething compares against it to detect a change of foreground app.
     */
    static String pkgname = null;// 上一次检测到的顶部包名

    /**
     * Newest foreign package found on the current tick; classname2 receives the same string, and
     * both go to the unlock screen as extras.
     */
    private String pkgname2;
    private String classname2;
    /**
     * Loop condition of the monitor thread; onDestroy sets it false to end the loop.
     */
    private boolean running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = getPackageManager();
        lockedApp = new ELockApp();
        lockAppBll = new LockAppBLL(AppLocker_NewService.this);
        sharedPrefs = new AppLocker_MySharedPerferences(AppLocker_NewService.this);
        // Starts with the unlocked flag cleared, so the first locked app that is detected is not
        // taken as already unlocked.
        sharedPrefs.setbool(false);

        running = true;

        //Android 5.0及以上需要使用情况访问权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Opens the usage access settings screen when the permission is missing; the check
            // below then decides which detection path seeds pkgname.
            doAskPermissionOnL();
        }

        // Seeds pkgname with the app already in front, so the first tick sees no change and does
        // not lock an app that was open before the service started.
        boolean isAbove21 = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!this.needPermissionForBlocking(this)) {
                pkgname = this.getTopPackage();
                isAbove21 = true;
            }
        }
        if (!isAbove21)
            pkgname = getTopPackageUnderL();

        //monitor thread
        Thread thdMonitor = new Thread(new Runnable() {
            @Override
            public void run() {
                while(running) {
                    dosomething();
                    try {
                        // Poll interval; a switch to a locked app is noticed within roughly 800 ms
                        // plus the query time.
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thdMonitor.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void doAskPermissionOnL()
    {
        if(needPermissionForBlocking(this))
        {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
            // context, which has no task of its own.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public  boolean needPermissionForBlocking(Context context){
        try{
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing; every mode other than
            // MODE_ALLOWED, including the default mode, counts as permission still needed.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            return  (mode != AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            // If this package cannot be looked up, the permission is treated as missing.
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getTopPackage()
    {
        long ts = System.currentTimeMillis();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager)getSystemService(Context.USAGE_STATS_SERVICE);
        // Only apps used within the last 5 seconds appear in the result.
        List<UsageStats> usageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, ts-5000, ts);
        if(usageStats == null)
        {
            return this.getPackageName();
        }
        else if(usageStats.size() != 0)
        {
            // Sorted newest first, so the first entry that is not this app is the most recent
            // foreign one. Example: this app at time 100 and a browser at time 90 sort with this
            // app first; it is skipped and the browser is returned.
            Collections.sort(usageStats, new RecentUseComparator());
            for(UsageStats us : usageStats)
            {
                if(!this.getPackageName().equals(us.getPackageName()))
                {
                    return us.getPackageName();
                }
            }
            return this.getPackageName();
        }
        else
            return this.getPackageName();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String[] getTop2Package()
    {
        // Both slots default to this app's package and keep it when fewer than two foreign
        // packages are found, so slot 0 holding this app means no foreign app was seen.
        String[] pkgNames = {this.getPackageName(), this.getPackageName()};
        long ts = System.currentTimeMillis();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager)getSystemService(Context.USAGE_STATS_SERVICE);
        // A 10-second window, wider than in getTopPackage, so the app used before the current one
        // is more likely to still be listed.
        List<UsageStats> usageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, ts-10000, ts);
        if((usageStats != null) && (usageStats.size() != 0))
        {
            Collections.sort(usageStats, new RecentUseComparator());
            int idx = 0;
            for(UsageStats us : usageStats)
            {
                if(!this.getPackageName().equals(us.getPackageName()))
                {
                    // Only the first two foreign entries are kept: slot 0 is the current
                    // foreground app, slot 1 the one used before it.
                    if(idx < 2)
                    {
                        pkgNames[idx] = us.getPackageName();
                        idx++;
                    }
                }
            }
        }
        return pkgNames;
    }

    private String getTopPackageUnderL()
    {
        // Asks for at most two recent tasks; each base intent is resolved below to find the
        // package that owns it.
        List<ActivityManager.RecentTaskInfo> taskInfos = activityManager.getRecentTasks(2, 1);//只取最近的2个
        if(taskInfos == null)
        {
            return this.getPackageName();
        }
        else if(taskInfos.size() != 0)
        {
            for(ActivityManager.RecentTaskInfo ti : taskInfos)
            {
                Intent it = ti.baseIntent;
                ResolveInfo ri = packageManager.resolveActivity(it, 0);
                // Tasks whose intent does not resolve to an activity are skipped.
                if (ri != null)
                {
                    if(!this.getPackageName().equals(ri.activityInfo.packageName))
                    {
                        return ri.activityInfo.packageName;
                    }
                }
            }
            return this.getPackageName();
        }
        else
            return this.getPackageName();
    }

    private String[] getTop2PackageUnderL()
    {
        String[] pkgNames = {this.getPackageName(), this.getPackageName()};
        // Asks for three tasks so that two foreign ones can still be found when this app's own
        // task is among them.
        List<ActivityManager.RecentTaskInfo> taskInfos = activityManager.getRecentTasks(3, 1);//只取最近的3个
        if((taskInfos != null) && (taskInfos.size() != 0))
        {
            int idx = 0;
            for(ActivityManager.RecentTaskInfo ti : taskInfos)
            {
                Intent it = ti.baseIntent;
                ResolveInfo ri = packageManager.resolveActivity(it, 0);
                if ((ri != null) && (!this.getPackageName().equals(ri.activityInfo.packageName)))
                {
                    if(idx < 2)
                    {
                        pkgNames[idx] = ri.activityInfo.packageName;
                        idx++;
                    }
                }
            }
        }
        return pkgNames;
    }

    /**
     * Returns the display label of the package, or the package name itself when the package is not
     * installed.
     */
    public String getAppName(Context c, String packageName) {
        PackageManager pm = c.getPackageManager();
        String strName = packageName;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName,
                    0);
            strName = pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strName;
    }

    /**
     * 下面实现调用图案功能界面
     */
    public void dosomething() {
        // One tick: takes the current and previous foreign packages from whichever detection path
        // is usable, drops ticks that need no action, and when the foreground app changes either
        // starts the unlock screen or clears the unlocked flag.
        boolean isAbove21 = false;
        //最顶部的包名
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!this.needPermissionForBlocking(this)) {
                isAbove21 = true;
                String[] pkgnameTmp = this.getTop2Package();
                // Slot 0 holding this app means no foreign app was found, so the tick ends without
                // touching any state.
                if(getPackageName().equals(pkgnameTmp[0])) // 如果是本应用（本应用包名都是一个）
                {
                    return;
                }
                // The recorded package equals the app before the current one, so the user has just
                // switched; if the new app is not locked, the tick returns and pkgname keeps the
                // old value. Example: pkgname is a browser and the slots hold a mail app then the
                // browser; an unlocked mail app changes nothing.
                if(pkgname.equals(pkgnameTmp[1])) //如果上一次的包名和再上一次一样，且当前应用不需要加锁，则忽略
                {
                    ELockApp eltmp = new ELockApp();
                    eltmp.setPackageName(pkgnameTmp[0]);
                    Map<String, String> map2Tmp = lockAppBll.queryLockedApp2(eltmp);
                    // A null result from queryLockedApp2 is taken to mean the app is not locked.
                    if(map2Tmp == null)
                    {
                        return;
                    }
                }
                pkgname2 = pkgnameTmp[0];
                classname2 = pkgname2;
            }
        }
        // Path for versions below 5.0 or when usage access is missing, with the same filtering as
        // above.
        if(!isAbove21) {
            String[] pkgnameTmp = this.getTop2PackageUnderL();
            if(getPackageName().equals(pkgnameTmp[0])) // 如果是本应用（本应用包名都是一个）
            {
                return;
            }
            if(pkgname.equals(pkgnameTmp[1])) //如果上一次的包名和再上一次一样，且当前应用不需要加锁，则忽略
            {
                ELockApp eltmp = new ELockApp();
                eltmp.setPackageName(pkgnameTmp[0]);
                Map<String, String> map2Tmp = lockAppBll.queryLockedApp2(eltmp);
                if(map2Tmp == null)
                {
                    return;
                }
            }
            pkgname2 = pkgnameTmp[0];
            classname2 = pkgname2;
        }

        // pkgname is updated before the lock check, so the same app in front on later ticks does
        // not start the unlock screen again.
        if (!pkgname.equals(pkgname2)) {
            pkgname = pkgname2;// pkgname记录新的包名
            lockedApp.setPackageName(pkgname2);
            Map<String, String> map2 = lockAppBll.queryLockedApp2(lockedApp);
            // 如果不是加锁APP，则返回
            if (map2 == null) {
                sharedPrefs.setbool(false);
            } else { // 如果是加锁的应用，进一步判断是否已经输入了正确的密码
                // A set flag means the password was already accepted for this switch; it is
                // cleared here instead of asking again, so the next switch asks.
                if (!sharedPrefs.getbool()) {
                    startLockActivity();
                } else // 如果已经输入了正确的密码，下一个
                {
                    sharedPrefs.setbool(false);
                }
            }
        } else {
            // 包名没变，清除已解锁标记
            if (sharedPrefs.getbool()) {
                // The same app is still in front, so a leftover unlocked flag is cleared and
                // cannot carry over to a later switch.
                sharedPrefs.setbool(false);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if(!running)
            running = true;
        // START_REDELIVER_INTENT asks the system to recreate the service with its last intent if
        // the process is killed.
        return START_REDELIVER_INTENT;
    }

    public static void killAppInMem(String appPkgName)
    {
        // The method is static and has no context, so it uses the application instance from
        // MASafeGuard.
        ActivityManager am = (ActivityManager)MASafeGuard.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Build.VERSION.SDK holds the API level as a string; it is parsed to choose one of three
        // strategies.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        if(sdkVersion < 8)
        {
                am.restartPackage(appPkgName);
        }
        else if(sdkVersion < 21)
        {
            String pkgName = "";
            // Scans up to 100 running tasks, taking the package from the top activity, or from the
            // base activity when no package name is set yet.
            List<ActivityManager.RunningTaskInfo> runningTaskList1 = am.getRunningTasks(100);
            for(ActivityManager.RunningTaskInfo taskInfo : runningTaskList1)
            {
                if((taskInfo != null) && (taskInfo.topActivity != null))
                {
                    pkgName = taskInfo.topActivity.getPackageName();
                }
                if((pkgName.length() <= 0) && (taskInfo != null) && (taskInfo.baseActivity != null))
                {
                    pkgName = taskInfo.baseActivity.getPackageName();
                }
                if((pkgName.length() > 0) && (pkgName.compareToIgnoreCase(appPkgName) == 0))
                {
                    Object obj;
                    // moveTaskToBack is reached by reflection through
                    // ActivityManagerNative.getDefault and gets the task id as its only argument.
                    obj = ReflectMethodInvoke.invokeStatic("android.app.ActivityManagerNative", "getDefault");
                    if(obj != null)
                    {
                        ReflectMethodInvoke.invoke(obj, "moveTaskToBack", new Class[] { int.class }, new Object[] { Integer.valueOf(taskInfo.id) });
                    }
                }
            }
            // After matching tasks are sent to the back, killBackgroundProcesses is called by
            // reflection for the package.
            ReflectMethodInvoke.invoke(am, "killBackgroundProcesses", new Class[] { String.class }, new Object[] { appPkgName });
        }else {
            String pkgName = "";
            Object obj;
            ArrayList<ActivityManager.RunningTaskInfo> runningTaskList2 = null;
            // From API 21 on, tasks are read from the internal getTasks method with arguments 100
            // and 0 instead of getRunningTasks.
            obj = ReflectMethodInvoke.invokeStatic("android.app.ActivityManagerNative", "getDefault");
            if(obj != null)
                runningTaskList2 = (ArrayList<ActivityManager.RunningTaskInfo>)ReflectMethodInvoke.invokeIgnorParamType(obj, "getTasks", new Object[] {100, 0});
            if(runningTaskList2 != null)
            {
                for (Object taskInfoObj : runningTaskList2)
                {
                    ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo)taskInfoObj;
                    if ((taskInfo != null) && (taskInfo.topActivity != null))
                    {
                        pkgName = taskInfo.topActivity.getPackageName();
                    }
                    if ((pkgName.length() <= 0) && (taskInfo != null) && (taskInfo.baseActivity != null))
                    {
                        pkgName = taskInfo.baseActivity.getPackageName();
                    }
                    if ((pkgName.length() > 0) && (pkgName.compareToIgnoreCase(appPkgName) == 0))
                    {
                        obj = ReflectMethodInvoke.invokeStatic("android.app.ActivityManagerNative", "getDefault");
                        if (obj != null)
                        {
                            ReflectMethodInvoke.invoke(obj, "moveTaskToBack", new Class[]{int.class}, new Object[]{Integer.valueOf(taskInfo.id)});
                        }
                    }
                }
            }
            ReflectMethodInvoke.invoke(am, "killBackgroundProcesses", new Class[] { String.class }, new Object[] { appPkgName });
        }
    }

    public void startLockActivity()
    {
        // 参数1,—>包名；参数2,—>classname
        // 正常情况下弹出图案解锁界面
        if (sharedPrefs.getIsPicLock()) {
            sharedPrefs.setPicSetting(false);
            // The pattern screen gets the target package under both "pkname" and "classname",
            // since classname2 holds the package name.
            Intent i = new Intent(AppLocker_NewService.this, AppLocker_TestPicLockActivity.class);
            Bundle bundle = new Bundle();// 给要启动的Activity传参
            bundle.putString("pkname", pkgname2);// 包名
            bundle.putString("classname", classname2);// 类名
            i.putExtras(bundle);

            if ((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(i);// 启动图案解锁界面
        } else {
            // 弹出数字解锁界面
            Intent i = new Intent(AppLocker_NewService.this, AppLocker_NumLockInterface.class);
            Bundle bundle = new Bundle();// 给要启动的Activity传参
            bundle.putString("pkname", pkgname2);// 包名
            bundle.putString("classname", classname2);// 类名

            i.putExtras(bundle); // 将此页面跳转加上标签
            if ((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(i);// 启动数字解锁界面
        }
    }

    @Override
    public void onDestroy() {
        // Stops the monitor loop and waits 1 second, longer than one 800 ms poll sleep, on the
        // calling thread before starting this service again.
        running = false;
        SystemClock.sleep(1000);
        Intent intent0 = new Intent(AppLocker_NewService.this, AppLocker_NewService.class);
        if((intent0.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)
        {
            intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startService(intent0);
    }

    @TargetApi(21)
    private static class RecentUseComparator implements Comparator<UsageStats>
    {
        @Override
        public int compare(UsageStats lhs, UsageStats rhs)
        {
            // Newest first by last time used, with equal times comparing as 0. Example: times 200
            // and 100 give -1, so 200 sorts ahead.
            return (lhs.getLastTimeUsed() > rhs.getLastTimeUsed()) ? -1 : (lhs.getLastTimeUsed() == rhs.getLastTimeUsed()) ? 0 : 1;
        }
    }
}
