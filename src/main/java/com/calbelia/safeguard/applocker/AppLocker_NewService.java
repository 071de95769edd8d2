/*
 * Runs an IntentService whose worker thread checks the most recent task every half second. When
 * the top package changes, it asks LockAppBLL whether that package is locked and, if so, opens a
 * picture or number lock screen for it. onCreate records the starting package in the static
 * pkgname. onStart arms the volatile flag that keeps onHandleIntent looping over dosomething, and
 * onDestroy clears that flag and starts the service again. A boolean kept in
 * AppLocker_MySharedPerferences is cleared on the next check, and a true value stops that check
 * from opening the lock screen.
 */
package com.calbelia.safeguard.applocker;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.calbelia.safeguard.common.ReflectMethodInvoke;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppLocker_NewService extends IntentService {
  
	private PackageManager packageManager;
	private ELockApp lockedApp;
	
	//控制后台检测循环是否运行
	private volatile boolean bool;
	private int counter = 0; 
	private ActivityManager activityManager;
 
	private  ResolveInfo foregroundResolveInfo;
	
	static String  pkgname;    //最后停止运行的程序包名
	private  String  pkgname2;  //正在运行的程序包名
	private  String  classname2;  //正在运行的应用程序类名
	private  String  label2;  //正在运行的应用程序名称

	private  Map<String, String> map2;        //查询是否加锁的Map
	private Map<String, String> map3;   
	private LockAppBLL lockBll;
	private  ApplicationInfo appinfo ;
	private Drawable appIcon;

	private AppLocker_MySharedPerferences mshar;
	private Intent intent2;
	private Intent intent3;
	private Bundle bundle;

	private NotificationManager notificationManager;
	
	
	List <RecentTaskInfo> taskinfolist;
	List <RecentTaskInfo> taskinfolist2;
	private RecentTaskInfo foregroundTaskInfo;
	
	public AppLocker_NewService() {
		//调用父类的构造函数
		super("NewService"); 
	}

	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}


	//服务创建时调用
	@Override
	public void onCreate() {

		super.onCreate();
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = getPackageManager(); 
		notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		lockedApp=new ELockApp();
		lockBll=new LockAppBLL(this);
		mshar=new AppLocker_MySharedPerferences(this);
		// Starts with the shared flag false, so the first detected switch to a locked app opens
		// the lock screen.
		mshar.setbool(false);

	  
		//获得当前正在运行的程序包名
		taskinfolist = activityManager.getRecentTasks(2, 0);

		// The first entry from getRecentTasks is taken as the foreground task, and its base intent
		// is resolved to an activity to read the package name. If it doesn't resolve, pkgname
		// keeps its earlier value.
		final RecentTaskInfo ti = taskinfolist.get(0);
		final Intent intent0 = ti.baseIntent;
		final ResolveInfo ri = packageManager.resolveActivity(intent0, 0);
		if (ri != null) {
			pkgname = ri.activityInfo.packageName;
		}
	}
	
	
	/**
	 * One check, run repeatedly by onHandleIntent on the worker thread. It resolves the top recent
	 * task as onCreate does, then compares its package with pkgname. For example, pkgname "a" with
	 * top "b" sets pkgname to "b" and looks "b" up, and the next check sees "b" again and only
	 * clears the flag, so the lock screen opens once per switch rather than every 500 ms.
	 */
	public void dosomething(){
		
		taskinfolist2 = activityManager.getRecentTasks(2, 0);
		foregroundTaskInfo = taskinfolist2.get(0);
		intent2 = foregroundTaskInfo.baseIntent;
		foregroundResolveInfo = packageManager.resolveActivity(intent2, 0);
		
		// If resolution fails, pkgname2, classname2 and label2 keep the previous check's values.
		if (foregroundResolveInfo != null) {
			pkgname2=foregroundResolveInfo.activityInfo.packageName; 
			classname2=foregroundResolveInfo.activityInfo.name;
			label2=foregroundResolveInfo.loadLabel(packageManager).toString();
		}
		
		if (pkgname == null ? pkgname2 == null : pkgname.equals(pkgname2))//相同表示没有改变应用程序，则线程不做事，不等于表示改变了应用程序
		{
			if(mshar.getbool()==true)
				{
		    	mshar.setbool(false);
				}
		} 
		else  //不等于表示改变了应用程序，则查询是否加锁
		{
			pkgname = pkgname2;   //pkgname是上次运行app的包名，pkgname2是当前app包名
			lockedApp.setPackageName(pkgname2);
			// A null map means the package has no lock record; any non-null result is treated as
			// locked.
			map2=lockBll.queryLockedApp2(lockedApp);
			
			if(map2==null)     //没加锁
			{
				mshar.setbool(false);
			}
			else               //加锁了
			{
				// The lock screen opens only while the shared flag is false; a true flag is
				// cleared instead, and this switch passes without a lock.
				if(mshar.getbool()==false)  
				{
					startLockActivity();
				}
				else
				{
					mshar.setbool(false);
				}
			}
		}
		// The 500 ms sleep sets the checking rate and keeps the loop in onHandleIntent from
		// spinning.
		Thread.yield();
		SystemClock.sleep(500);
	}
	
	
	@Override
	public void onStart(Intent intent, int startid){ 
		super.onStart(intent, startid);
		//调用一次，开线程
		if(bool==false){
			bool = true;
		}
	}


	//每次startService都调用
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Asks the system to redeliver the last intent if the process is killed, which restarts
		// the loop in onHandleIntent.
		return Service.START_REDELIVER_INTENT;         //3
	}
	
	//从后台杀死锁住的应用程序
	public void killAppInMem(String appPkgName) 
	{
		ActivityManager m_ActMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Build.VERSION.SDK is a string and is parsed here. From level 8, each running task whose
        // top activity, or failing that its base activity, is in appPkgName is moved to the back
        // through ActivityManagerNative via reflection, then the package's background processes
        // are killed.
        if (new  Integer(Build.VERSION.SDK).intValue() >= 8)
        {
               String strPgkNm = "";
               
               Iterator <RunningTaskInfo>  itr = m_ActMgr.getRunningTasks(100).iterator();
               while(itr.hasNext()){
                   RunningTaskInfo tif = itr.next();
                   if (tif != null && tif.topActivity != null){
                   	strPgkNm  = tif.topActivity.getPackageName();
                   }
                   if (strPgkNm.length() > 0 ){}
                   else if (tif != null
                    		   && tif.baseActivity != null){
                    	   strPgkNm  = tif.baseActivity.getPackageName();
                   }
                   if (strPgkNm.length() > 0
                    		  && (strPgkNm.compareToIgnoreCase(appPkgName) == 0)){

                    	Object m_II = ReflectMethodInvoke.invokeStatic(
                    			"android.app.ActivityManagerNative",
                    			"getDefault");
                    	if (m_II != null){
                    		ReflectMethodInvoke.invoke(m_II,"moveTaskToBack",new Class[] {int.class},new Object[] {tif.id});
                    	}
				}
			}
			ReflectMethodInvoke.invoke(m_ActMgr, "killBackgroundProcesses", new Class[]{String.class}, new Object[]{appPkgName});
		}
		else{ //系統api提供了restartPackage接口用，但是須要android.permission.RESTART_PACKAGES权限
			m_ActMgr.restartPackage(appPkgName);
		}	

	}
	
		// 启动锁屏界面
		public void startLockActivity() {
			
			// Picks the lock screen by the saved lock type; both screens receive the locked
			// package and class as the pkname and classname extras.
			if(mshar.getIsPicLock()==true)  //图形锁
			{
				mshar.setPicSetting(false);
				intent3 = new Intent(this, AppLocker_TestPicLockActivity.class); //启动取密码的activity
			    bundle=new Bundle();
			    bundle.putString("pkname", pkgname2);
			    bundle.putString("classname",classname2);
				intent3.putExtras(bundle);
				
				// A service has no task of its own, so an activity started from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				if ((intent3.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
					intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
      
			    this.startActivity(intent3);
			}
			else{                           //数字锁
				intent3 = new Intent(this, AppLocker_NumLockInterface.class); //启动取密码的activity
			    bundle=new Bundle();
			    bundle.putString("pkname", pkgname2);
			    bundle.putString("classname", classname2);
				intent3.putExtras(bundle);
				if ((intent3.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
					intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				this.startActivity(intent3);
			}
		}
		
		//停止循环并重新启动服务
		@Override
		public  void onDestroy()
		{
			bool=false;
			// Waiting a second lets the loop, whose check sleeps 500 ms, see the cleared flag and
			// exit before the service is torn down and started again.
			SystemClock.sleep(1000);
			super.onDestroy();
			Intent intent0=new Intent(this,AppLocker_NewService.class);
			if ((intent0.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			this.startService(intent0);
		}

		//每次start都会调用一次
		@Override
		protected void onHandleIntent(Intent arg0) {
			// Doesn't return while the flag is set, so the IntentService's single worker thread
			// stays busy with this loop and later start intents wait behind it.
			while(bool) {
				dosomething();
			}
		}
		
}
