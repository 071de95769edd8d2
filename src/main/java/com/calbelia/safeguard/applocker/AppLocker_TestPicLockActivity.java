/*
 * Shows the lock screen for an app guarded by the picture lock, driven by the stored attempt count
 * and waiting time. It reads the target package from the intent and shows its icon and label. It
 * then either shows the remaining attempts or, when the preferences report a wait, starts a worker
 * thread that watches the stored "minutes:seconds" value. The worker never touches views: it posts
 * codes to a main-thread Handler, which redraws the attempts text (10010) or the wait text
 * (10011), or starts a CountDownTimer (10015). The timer writes the remaining time back each
 * second and, when it ends, resets the attempts to 5 and clears the wait.
 */
package com.calbelia.safeguard.applocker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.common.ReflectMethodInvoke;

import java.util.Iterator;
import java.util.List;

public class AppLocker_TestPicLockActivity extends Activity{
	private PackageManager pm;
	/**
	 * Static, so every instance shares the package read by the most recent onCreate.
	 */
	static String pkname;
	private String clname;
	private Drawable icon;
	private String label;
	private ImageView img;
	private TextView text;
	private Button btn;
	private boolean threadrunning;
	private Handler hand;
	private AppLocker_MySharedPerferences mshared;
	/**
	 * Milliseconds computed on the worker thread and read when message 10015 reaches the Handler.
	 */
	private int handtime;
	/**
	 * Keeps the worker loop alive; the worker sets it false when it either ends the wait or hands
	 * off to the countdown.
	 */
	private boolean resetbool=true;
	private String str;
	/**
	 * Last waiting time seen by the worker; it starts empty, so the first check normally takes the
	 * update branch.
	 */
	private String time="";
	private String txtstr1,txtstr2,txtstr3,txtstr4,txtstr5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mshared=new AppLocker_MySharedPerferences(this);
    	mshared.setIsLogin(false);
	    setContentView(R.layout.applocker_piclock);
	    txtstr1=getResources().getString(R.string.AppLocker_TPLA_txt1);
    	txtstr2=getResources().getString(R.string.AppLocker_TPLA_txt2);
    	txtstr3=getResources().getString(R.string.AppLocker_TPLA_txt3);
    	txtstr4=getResources().getString(R.string.AppLocker_LOGIN_pictxt1);
    	txtstr5=getResources().getString(R.string.AppLocker_LOGIN_pictxt2);
    	Intent intent=getIntent();
    	Bundle bundle=intent.getExtras(); 
    	pkname=bundle.getString("pkname");
    	clname=bundle.getString("classname");
    	pm = getPackageManager();
    	// Created on the main thread, so handleMessage runs there and may update views that the
    	// worker thread must not touch.
    	hand =new Handler(){
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
				case 10010:
					ResetTextR();
					break;
				case 10011:
					ResetTextW();
					break;
				case 10015:
					StartWait(handtime);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} 
    	};
	    try {
	    	icon=pm.getApplicationIcon(pkname);
			label= pm.getApplicationInfo(pkname, 0).loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
		}
	    threadrunning=false;
	    img=(ImageView)findViewById(R.id.picimg);
	    text=(TextView)findViewById(R.id.pictext);
	    btn=(Button)findViewById(R.id.piclockbtn);
	    img.setBackgroundDrawable(icon);
	    btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				killAppInMem(pkname);
		    	AppLocker_NewService.pkgname="com.Calbelia.AppLocker";
				finish();
			}
		});
	    
    	if(mshared.IsWaitting()){
    		Runnable runnable=new Runnable() {
				public void run() {

	    			while(mshared.IsWaitting()&&resetbool){
	    				// "0:1" counts as finished: the attempts are reset, the wait is cleared, the
	    				// normal text comes back and the loop stops.
	    				if(mshared.getWaittingTime().equals("0:1")){
	    					mshared.setTestCount(5);
	    					mshared.CleanWaittingTime();
	    					resetbool=false;
	    					hand.sendEmptyMessage(10010);
	    				}else{
		    				// If the stored value has not changed since the read one second
		    				// earlier, the loop ends and this screen starts its own countdown from
		    				// that value.
		    				if(time.equals(mshared.getWaittingTime())){
		    					// 剩余时间格式为 "分:秒"
		    	    			handtime=Integer.valueOf("0"+time.substring(0,time.indexOf(":")))*60000+Integer.valueOf("0"+time.substring(time.indexOf(":")+1))*1000;
		    	    			resetbool=false;
			    				hand.sendEmptyMessage(10015);
		    				}else{
		    					// A new value is remembered, the wait text is redrawn with it, and
		    					// the thread sleeps one second before checking again.
		    					time=mshared.getWaittingTime();
		    					hand.sendEmptyMessage(10011);
		    					try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
		    				}
	    				}
	    			}
				}
			};
			new Thread(runnable).start();
    	}else{
    		// With no wait pending, the heading shows the remaining attempts read from the
    		// preferences.
    		str = "'"+label+"'"+txtstr1+"<br>"
    		+txtstr2+"<b><big> </big></b><br>"+txtstr4+" <b><font color=yellow><big>"+mshared.getTestCount()+"</big></font></b>";
    	    text.setText(Html.fromHtml(str));
    	}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLocker_piclockview p=new AppLocker_piclockview(this);
		p.bitmapRecycle();
	}
	/**
	 * 屏蔽物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		// Only the first Back press sends the locked app away and closes the screen; other keys
		// and repeats use the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {			
			killAppInMem(pkname);
	    	AppLocker_NewService.pkgname="com.Calbelia.AppLocker";
			this.finish();
		}else{
			b= super.onKeyDown(keyCode, event);
		}
		return b;
	}
    public void killAppInMem(String appPkgName){
		ActivityManager m_ActMgr =(ActivityManager)getSystemService(ACTIVITY_SERVICE);
		Integer SDK_Version = new Integer(Build.VERSION.SDK);
		if ( SDK_Version.intValue() >= 8 )
		{
			String strPgkNm = "";
			List<RunningTaskInfo> list= m_ActMgr.getRunningTasks(100);
			Iterator<RunningTaskInfo> itr = list.iterator();

			while (itr.hasNext())
			{
				RunningTaskInfo tif =itr.next();
				if(tif !=null && tif.topActivity != null)
				{
					strPgkNm = tif.topActivity.getPackageName();
				}

				//top activity 获取不到时，换成base activity
				if(strPgkNm.length() <= 0 && tif !=null && tif.baseActivity != null)
				{
					strPgkNm = tif.baseActivity.getPackageName();
				}

				if(strPgkNm.length() > 0 && strPgkNm.compareToIgnoreCase(appPkgName) == 0)
				{
					Object objActManSvc = ReflectMethodInvoke.invokeStatic("android.app.ActivityManagerNative", "getDefault");
					if (objActManSvc != null)
					{
						ReflectMethodInvoke.invoke( objActManSvc,
								"moveTaskToBack",
								new Class[] {
							int.class
						},
						new Object[] {
							tif.id
						});
					}
				}
			}
			ReflectMethodInvoke.invoke(m_ActMgr, "killBackgroundProcesses", new Class[] {
			String.class }, new Object[] { appPkgName });
			//did not RemoveTask, just kill process or clear task activitys
		}
		else
		{
			m_ActMgr.restartPackage(appPkgName);
		}
	}
    /**
     * Redraws the heading with the attempts left; runs for message 10010.
     */
    public void ResetTextR(){
		str="'"+label+"'"+txtstr1+"<br>"
		+txtstr2+"<b><big> </big></b><br>"+txtstr4+" <b><font color=yellow><big>"+mshared.getTestCount()+"</big></font></b>";
		text.setText(Html.fromHtml(str));
    }
    /**
     * Redraws the heading with the stored waiting time; runs for message 10011.
     */
    public void ResetTextW(){
		str="'"+label+"'"+txtstr1+"<br>"
		+txtstr3+"<b><big> </big></b><br>"+txtstr5+" <b><font color=yellow><big>"+mshared.getWaittingTime()+"</big></font></b>";
		text.setText(Html.fromHtml(str));
    }
    /**
     * Redraws the wait text at once, then counts down t milliseconds in one-second ticks.
     */
    public void StartWait(int t){
    	hand.sendEmptyMessage(10011);
		new CountDownTimer(t,1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				if(mshared.IsWaittingRun()){
					// Stores "minutes:seconds" without zero padding: 65000 ms left gives
					// 65000/1000/60 = 1 and 65 % 60 = 5, so "1:5". Ticks only write while
					// IsWaittingRun() is true.
					mshared.setWaittingTime(millisUntilFinished/1000/60+":"+millisUntilFinished/1000%60);
					hand.sendEmptyMessage(10011);
				}
			}
			
			@Override 
			public void onFinish() {
				// Ends in the same state as the worker's "0:1" branch: 5 attempts, no stored wait,
				// and the attempts text shown.
				mshared.setTestCount(5);
				mshared.CleanWaittingTime();
				hand.sendEmptyMessage(10010);
			}
		}.start();
    }
}
