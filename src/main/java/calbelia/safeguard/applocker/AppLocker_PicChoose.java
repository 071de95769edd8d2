/*
 * Sets up the picture-lock password screen. On creation it sets the pic-setting preference, fills
 * the title, hint and button text from string resources, and hides the notify text and find-back
 * button. The back arrow is shown only when IsFirstStartSecret() returns true; it opens
 * AppLocker_ChooseActivity and closes this screen. The next button clears the first stored
 * password through CleanFirstPassWord and shows a toast.
 */
package calbelia.safeguard.applocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

public class AppLocker_PicChoose extends Activity {
	
	private TextView pictext;
	private TextView texttitle;
	private TextView notifytext;
	private Button nextbtn;
	private Button findbackbtn;
	private AppLocker_MySharedPerferences mshared;
	private ImageView backbtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mshared= new AppLocker_MySharedPerferences(this);	
    	// The flag is saved as soon as the screen is created, before any button is pressed.
    	mshared.setPicSetting(true);
		
		setContentView(R.layout.applocker_pic_choose);
		
		pictext=(TextView)findViewById(R.id.pic_text);
		texttitle=(TextView)findViewById(R.id.pic_title);
		nextbtn =(Button)findViewById(R.id.pic_nextbtn);
		backbtn=(ImageView)findViewById(R.id.pic_choose_back);
		notifytext=(TextView)findViewById(R.id.pic_notify);
		notifytext.setVisibility(View.GONE);
		findbackbtn=(Button)findViewById(R.id.pic_findpasswordback);
		findbackbtn.setVisibility(View.GONE);
		
		pictext.setText(getResources().getString(R.string.AppLocker_NCorPC_txt1));
		texttitle.setText(getResources().getString(R.string.AppLocker_CAxml_passwordset1));
		nextbtn.setText(getResources().getString(R.string.AppLocker_NCorPC_picbtn));
		
		if(mshared.IsFirstStartSecret()==false)
			backbtn.setVisibility(View.GONE);
		
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AppLocker_PicChoose.this,
						AppLocker_ChooseActivity.class);					
				startActivity(intent);
				// Finishing here means the chooser replaces this screen rather than stacking on
				// top of it.
				finish();
			}
    	});
		
		nextbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mshared.CleanFirstPassWord();
				Toast.makeText(AppLocker_PicChoose.this, getResources().getString(R.string.AppLocker_NCorPC_toast5), Toast.LENGTH_SHORT).show();
			}
    	});
		
		
	}

	@Override
	protected void onDestroy() {
	super.onDestroy();
	// A fresh AppLocker_piclockview is built only so bitmapRecycle can be called on it.
	AppLocker_piclockview p=new AppLocker_piclockview(AppLocker_PicChoose.this);
	p.bitmapRecycle();
	}

}
