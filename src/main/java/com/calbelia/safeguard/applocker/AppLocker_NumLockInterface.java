/*
 * Shows a full-screen numeric PIN prompt for a locked app. It reads the target package from the
 * launching intent's extras, shows that app's icon and label, and builds the PIN only through its
 * own digit, delete and clear buttons. The confirm button compares the typed PIN with the password
 * stored under type "num". A match sets the preference flag, writes the package into
 * AppLocker_NewService.pkgname and closes the screen. Leaving through the on-screen back button or
 * the hardware Back key instead moves the locked app's tasks to the back, kills its background
 * processes and closes.
 */
package com.calbelia.safeguard.applocker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.common.ReflectMethodInvoke;

import java.util.Iterator;
import java.util.List;

public class AppLocker_NumLockInterface extends Activity{
	private String pkname;//包名
	private String clname;//类名
	private TextView text;//文本
	private PackageManager pm;
	private Drawable icon;
	private String label;
	private ImageView img;//应用程序图标
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private Button btn9;
	private Button btn0;
	private EditText edit;
	private Context con;
	private Button nextbtn;
	private Button backbtn;
	private Button btn_back;//删除
	private Button btn_clean;//清除
	/**
	 * Scratch copy of the field's text: each digit and delete handler refreshes it from the
	 * EditText before editing, so the EditText, not this field, holds the current PIN.
	 */
	private String value="";//输入值
	private AppLocker_MySharedPerferences mshar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applocker_numlockinterface);
    	con=this;
		Intent intent=getIntent();
    	Bundle bundle=intent.getExtras(); 
    	// The launching intent must carry "pkname" and "classname" extras; pkname drives the icon,
    	// the label, the unlock target and the kill path.
    	pkname=bundle.getString("pkname");
    	clname=bundle.getString("classname");
    	pm = getPackageManager();
    	mshar=new AppLocker_MySharedPerferences(con);
		// A failed package lookup is only logged, and the screen is still built.
		try {
			icon=pm.getApplicationIcon(pkname);
			label= pm.getApplicationInfo(pkname, 0).loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		text=(TextView)findViewById(R.id.numlock_text);
		btn1=(Button)findViewById(R.id.numlock_btn1);
		btn2=(Button)findViewById(R.id.numlock_btn2);
		btn3=(Button)findViewById(R.id.numlock_btn3);
		btn4=(Button)findViewById(R.id.numlock_btn4);
		btn5=(Button)findViewById(R.id.numlock_btn5);
		btn6=(Button)findViewById(R.id.numlock_btn6);
		btn7=(Button)findViewById(R.id.numlock_btn7);
		btn8=(Button)findViewById(R.id.numlock_btn8);
		btn_clean=(Button)findViewById(R.id.numlock_btnc);
		btn9=(Button)findViewById(R.id.numlock_btn9);
		btn0=(Button)findViewById(R.id.numlock_btn0);
		btn_back=(Button)findViewById(R.id.numlock_btnb);
		nextbtn=(Button)findViewById(R.id.numlock_nextbtn);
		backbtn=(Button)findViewById(R.id.numlock_backbtn);
		edit=(EditText)findViewById(R.id.numlock_edit);
		// The field is masked as a password and made non-focusable, so no soft keyboard opens and
		// text arrives only from the on-screen keypad set up below.
		edit.setInputType(InputType.TYPE_NULL);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edit.setFocusable(false);
		String str = "'<b><font color=yellow><big>"+label+"</big></font></b>'"+"已被锁定<br>"
		+ "请输入密码解锁<b><big> </big></b><br>";
		text.setText(Html.fromHtml(str));
		// Each digit button appends its digit to the current text, e.g. "12" plus button 3 gives
		// "123"; no length limit is applied.
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value=edit.getText().toString();
				edit.setText(value+"1");
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value=edit.getText().toString();
				edit.setText(value+"2");
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value=edit.getText().toString();
				edit.setText(value+"3");
			}
		});
		btn4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value=edit.getText().toString();
				edit.setText(value+"4");
			}
		});
		btn5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value=edit.getText().toString();
				edit.setText(value+"5");
			}
		});
		btn6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value=edit.getText().toString();
				edit.setText(value+"6");
			}
		});
		btn7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value=edit.getText().toString();
				edit.setText(value+"7");
			}
		});
		btn8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value=edit.getText().toString();
				edit.setText(value+"8");
			}
		});
		btn9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value=edit.getText().toString();
				edit.setText(value+"9");
			}
		});
		btn0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value=edit.getText().toString();
				edit.setText(value+"0");
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes one trailing character; on an empty field the length check skips the
				// substring and the field is set back to empty.
				value=edit.getText().toString();
				if(value.length()>0){
					value=value.substring(0,value.length()-1);
				}
				edit.setText(value);
			}
		});
		btn_clean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit.setText("");
			}
		});
		img=(ImageView)findViewById(R.id.numlock_img);
		img.setBackgroundDrawable(icon);
		nextbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The typed PIN is checked against the "password" entry returned for type "num";
				// the comparison is exact text, so "0123" and "123" differ.
				String epass=edit.getText().toString();
				UserBLL ub=new UserBLL(con);
				UserEN ue=new UserEN();
				ue.settype("num");
				String password=(String) ub.queryByType(ue).get("password");
				if(password.equals(epass)){
					// On success the preference flag is set and the service's static pkgname is
					// set to this package before the screen closes.
					mshar.setbool(true);
					AppLocker_NewService.pkgname=pkname;
					finish();
				}
				else{
					// Duration 0 is Toast.LENGTH_SHORT; a wrong PIN keeps the screen open with the
					// typed text still in place.
					Toast.makeText(con, getResources().getString(R.string.AppLocker_LOGIN_toast5), 0).show();
				}
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling does not unlock: it sends the locked app away, then writes a fixed
				// name into the service's pkgname.
				killAppInMem(pkname);
		    	AppLocker_NewService.pkgname="com.Calbelia.AppLocker";
				finish();
			}
		});
	}
	/**
	 * 屏蔽物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		// Only the first Back press is handled here, and the method then returns false; repeated
		// Back events and all other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {			
			killAppInMem(pkname);
	    	AppLocker_NewService.pkgname="com.calbelia.usl";
			this.finish();
		}else{
			b= super.onKeyDown(keyCode, event);
		}
		return b;
	}
    /**
     * On API 8 and above, scans up to 100 running tasks and moves each task to the back through a
     * reflected moveTaskToBack when its top activity's package equals appPkgName, ignoring case.
     * The base activity's package is used when no name has been read. It then calls
     * killBackgroundProcesses for the package by reflection. Older releases use restartPackage
     * instead.
     */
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
					// If getDefault yields null the matching task is left where it is, but the
					// kill call below still runs.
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
}
