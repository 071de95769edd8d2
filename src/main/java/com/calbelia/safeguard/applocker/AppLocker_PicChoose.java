/*
 * Sets up the password for the picture lock. On creation it sets the preference's picture-setting
 * flag, fills the title, text and button from string resources, and hides the notice and find-back
 * views. Its confirm button clears the first stored password through the preferences and shows a
 * toast. The back arrow opens AppLocker_ChooseActivity and closes this screen.
 */
package com.calbelia.safeguard.applocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

public class AppLocker_PicChoose extends Activity{
	private TextView pictext;
	private TextView notifytext;
	private Button nextbtn;
	private Button findbackbtn;
	private ImageView backbtn;
	private TextView texttitle;
	private AppLocker_MySharedPerferences mshared;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
    	mshared=new AppLocker_MySharedPerferences(this);
    	mshared.setPicSetting(true);

    	
		setContentView(R.layout.applocker_pic_choose);
		
		pictext=(TextView)findViewById(R.id.pic_text);
		texttitle=(TextView)findViewById(R.id.pic_title);
		nextbtn=(Button)findViewById(R.id.pic_nextbtn);
		backbtn=(ImageView)findViewById(R.id.pic_choose_back);
		notifytext=(TextView)findViewById(R.id.pic_notify);
		notifytext.setVisibility(View.GONE);
		findbackbtn=(Button)findViewById(R.id.pic_findpasswordback);
		findbackbtn.setVisibility(View.GONE);
		pictext.setText(getResources().getString(R.string.AppLocker_NCorPC_txt1));
		texttitle.setText(getResources().getString(R.string.AppLocker_CAxml_passwordset1));
		nextbtn.setText(getResources().getString(R.string.AppLocker_NCorPC_picbtn));
		
		// When IsFirstStartSecret() returns false the back arrow is hidden, so its listener below
		// cannot be reached.
		if(!mshared.IsFirstStartSecret())
			backbtn.setVisibility(View.GONE);

		//返回键
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(AppLocker_PicChoose.this,AppLocker_ChooseActivity.class);
				startActivity(intent);
				finish();
			}
		});
		//设置密码
		nextbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mshared.CleanFirstPassWord();
				Toast.makeText(AppLocker_PicChoose.this, getResources().getString(R.string.AppLocker_NCorPC_toast5), 0).show();
			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fresh view is built with this activity's context only to call bitmapRecycle as the
		// screen is destroyed.
		AppLocker_piclockview p=new AppLocker_piclockview(this);
		p.bitmapRecycle();
	}
}
