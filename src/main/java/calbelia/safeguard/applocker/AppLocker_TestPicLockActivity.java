/*
 * Shows the lock screen for a picture-locked app named by the "pkname" extra, with its icon,
 * label, and either the remaining attempts or a wait countdown. Shared preferences hold the
 * attempt count, a waiting flag and the remaining wait as "minutes:seconds". While waiting, a
 * background thread polls that time once a second and posts messages to the Handler, which redraws
 * the countdown (10011), restores the attempts text (10010) or starts a local CountDownTimer
 * (10015). The exit button and the Back key kill the locked app and close the screen.
 */
package calbelia.safeguard.applocker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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

//被锁时显示的界面 图形版


public class AppLocker_TestPicLockActivity extends Activity {
	private ImageView img;
	private TextView text;
	private Button btn;
	static String pkname;
	private PackageManager pm;
	private Drawable icon;
	private String clname,label,str,txtstr1,txtstr2,txtstr3,txtstr4,txtstr5,time="";
	private AppLocker_MySharedPerferences mshared;
	private Handler hand;
	private int handtime;
	private boolean resetbool=true;
	private boolean threadrunning;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mshared= new AppLocker_MySharedPerferences(this);
		// The login flag is cleared each time this screen is created.
		mshared.setIsLogin(false);
		

		setContentView(R.layout.applocker_piclock);
		
		
		
		
		txtstr1 = this.getResources().getString(R.string.AppLocker_TPLA_txt1);
		txtstr2 = this.getResources().getString(R.string.AppLocker_TPLA_txt2);
		txtstr3 = this.getResources().getString(R.string.AppLocker_TPLA_txt3);
		txtstr4 = this.getResources().getString(R.string.AppLocker_LOGIN_pictxt1);
		txtstr5 = this.getResources().getString(R.string.AppLocker_LOGIN_pictxt2);
		
		
		
		
		
		Intent intent = getIntent();          
		final Bundle bundle = intent.getExtras();
		pkname=bundle.getString("pkname");
		clname=bundle.getString("classname");
		pm = this.getPackageManager();
		
		
		
		
		// Created on the main thread so the polling thread and the timer can update the text
		// through messages rather than touching views directly.
		hand=new Handler()
		{
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{	
						case 10010:
							ResetTextR();
							break;
						case 10011:
							ResetTextW();
							break;
						case 10015:
							StartWait(handtime);
							break;
				}
				super.handleMessage(msg);				
			}
		};
		
		try {
			icon= pm.getApplicationIcon(pkname);
			label=pm.getApplicationInfo(pkname, 0).loadLabel(pm).toString();//获得包名对应的标签 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		threadrunning=false;
	    img=(ImageView)findViewById(R.id.picimg);
		
		text=(TextView)findViewById(R.id.pictext);
		
		btn=(Button)findViewById(R.id.piclockbtn);
		
		
		
		img.setBackgroundDrawable(icon);
		
		 btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					killAppInMem(pkname);
					AppLocker_NewService.pkgname = "com.Calbelia.AppLocker";
					finish();					
				}
	    	});
		
		
		
		//判断是否等待中，若是则启动线程跟踪剩余等待时间，若否，则设定str文字信息
		 if(mshared.IsWaitting())
		  {
			  new Thread(new Runnable(){
				public void run() {
					  // Both exit branches set resetbool to false, so the loop ends after
					  // resetting the wait or after handing over to StartWait, even if the waiting
					  // flag is still set.
					  while(mshared.IsWaitting()&&resetbool){
						  // "0:1" is the last second of the wait, so the attempts are reset, the
						  // wait is cleared, the normal attempts text is shown and the loop ends.
						  if(mshared.getWaittingTime().equals("0:1"))
						  {
							  mshared.setTestCount(5);
							  mshared.CleanWaittingTime();
							  resetbool=false;
							  hand.sendEmptyMessage(10010);							  
						  }
					      else
					      {
					    	  // If the stored time matches the value read one poll earlier, it has
					    	  // stopped changing, so this screen starts its own countdown from it.
					    	  if(time.equals(mshared.getWaittingTime()))
					    	  {
						    	 // "2:05" gives 2*60000 + 5*1000 = 125000 ms; the "0" prefix makes
						    	 // an empty part parse as 0.
						    	 handtime=(Integer.valueOf("0"+time.substring(0, time.indexOf(":")))*60000)
										+(Integer.valueOf("0"+time.substring(time.indexOf(":")+1))*1000);
					    		  resetbool=false;
					    		  hand.sendEmptyMessage(10015);
					    	  }
					    	  else
					    	  {
					    		  // On the first pass, time is "" and differs from the stored
					    		  // value, so it is recorded, the text is redrawn and the thread
					    		  // sleeps one second before comparing again.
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
				
			}).start();
		  }
		 else
		 {
			 // Not waiting: shows the label, then the remaining attempt count in yellow.
			 str="'" + label + "'"+txtstr1+"<br>"
				+txtstr2 + "<b><big> </big></b><br>"+ txtstr4 +" <b><font color=yellow><big>"+ mshared.getTestCount() + "</big></font></b>";				
				text.setText(Html.fromHtml(str));
		 }
		 
		 

	}
	
	@Override
	protected void onDestroy() {
	super.onDestroy();
	AppLocker_piclockview p=new AppLocker_piclockview(AppLocker_TestPicLockActivity.this);
	p.bitmapRecycle();

	}
	/**
	 * Closes the screen without killing the locked app, unlike the exit button and the Back key.
	 */
	public void onBtnBack(View view) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {			//监听按下事件
			killAppInMem(pkname);
			AppLocker_NewService.pkgname = "com.Calbelia.AppLocker";
			finish();
			ret = false;
		}
		else
			ret = super.onKeyDown(keyCode, event);
		
		return ret;
		
	}
    
    public void killAppInMem(String appPkgName)
    {   	
    	AppLocker_NewService.killAppInMem(appPkgName);
    	
    }
    
    
	/**
	 * Rebuilds the prompt with the attempts text and the current attempt count; ResetTextW below
	 * uses the waiting text and the stored time instead.
	 */
	public void ResetTextR()
	{		
		
		str="'" + label + "'"+txtstr1+"<br>"
				+txtstr2 + "<b><big> </big></b><br>"+ txtstr4 +" <b><font color=yellow><big>"+ mshared.getTestCount() + "</big></font></b>";				
				text.setText(Html.fromHtml(str));			
	}
	
	public void ResetTextW()
	{
		str="'" + label + "'"+txtstr1+"<br>"
				+txtstr3 + "<b><big> </big></b><br>"+ txtstr5 +" <b><font color=yellow><big>"+ mshared.getWaittingTime() + "</big></font></b>";				
				text.setText(Html.fromHtml(str));			
	}
	
	
    /**
     * Shows the wait text at once, then counts down t ms in one-second ticks; the timer runs to
     * onFinish whether or not IsWaittingRun() holds.
     */
    public void StartWait(int t)
    {
    	 hand.sendEmptyMessage(10011);
   	  new CountDownTimer(t,1000){
   		 

				@Override
				public void onFinish() {
					// At the end of the wait, attempts return to 5 and the stored time is cleared,
					// the same reset the polling thread does at "0:1".
					mshared.setTestCount(5);
					mshared.CleanWaittingTime();
					hand.sendEmptyMessage(10010);
				}

				@Override
				public void onTick(long millisUntilFinished) {
					
					if(mshared.IsWaittingRun())
					{
					// Written without zero padding, so 125000 ms left gives (125/60)=2 and
					// (125%60)=5, stored as "2:5".
					mshared.setWaittingTime((millisUntilFinished/1000)/60+":"+(millisUntilFinished/1000)%60);					
					hand.sendEmptyMessage(10011);
					}
				}						  
   		 
   	  }.start();
    }
	
	
}
