/*
 * Settings screen with two on/off switches, one for cloud scanning and one for scanning after
 * package installs, both backed by AntivirusPreferences. onCreate binds views and listeners, and
 * then initSwitch paints each button from its stored value. A click on a row flips the stored flag
 * and repaints its button, so the preferences and the button stay in step without any local copy
 * of the state.
 */
package calbelia.safeguard.antivirus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

public class AntivirusSettingActivity extends Activity implements OnClickListener{

	private ImageView back ;
	private Button cloud_scan_btn;
	private RelativeLayout cloud_scan_item;
	private Button real_time_protection_btn;
	private RelativeLayout real_time_protection_item;
	/**
	 * Set to this activity in onCreate before any other use.
	 */
	private Context context ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.antivirus_setting_layout);
		context = this;
		findViewById();
		setOnClickListener();
		initSwitch(AntivirusPreferences.getIsMaCloudScan(), cloud_scan_btn);
		initSwitch(AntivirusPreferences.getIsScanAfterPkgInstalled(), real_time_protection_btn);

	}

	private void findViewById(){
		back = (ImageView)this.findViewById(R.id.im_title_left);
	    cloud_scan_item = (RelativeLayout) this.findViewById(R.id.cloud_scan_item);
		cloud_scan_btn = (Button ) this.findViewById(R.id.cloud_scan_btn);
		real_time_protection_item =	(RelativeLayout) this.findViewById(R.id.real_time_protection_item);
		real_time_protection_btn = (Button ) this.findViewById(R.id.real_time_protection_btn);

	}
	private void setOnClickListener(){
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		// The rows, not the buttons, get this listener; onClick tells them apart by identity.
		cloud_scan_item.setOnClickListener(this);
		real_time_protection_item.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Reads the stored value, saves its negation and shows the matching drawable, so a stored
		// true becomes false and the button gets the close image.
		if(v==cloud_scan_item){
		    if(AntivirusPreferences.getIsMaCloudScan()){
		    	AntivirusPreferences.setIsMaCloudScan(false);
		    	cloud_scan_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start_off_close));
		    }else{
		    	AntivirusPreferences.setIsMaCloudScan(true);
		    	cloud_scan_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start_off_open));
		    }
		}else if (v==real_time_protection_item){
		    if(AntivirusPreferences.getIsScanAfterPkgInstalled()){
		    	AntivirusPreferences.setIsScanAfterPkgInstalled(false);
		    	real_time_protection_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start_off_close));
		    }else{
		    	AntivirusPreferences.setIsScanAfterPkgInstalled(true);
		    	real_time_protection_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start_off_open));
		    }
		}
		
	}
	/**
	 * Must run after findViewById, since it draws on the bound button.
	 */
	private void initSwitch(boolean isOn, Button button) {
		if (isOn) {
			button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start_off_open));
		} else {
			button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start_off_close));
		}

	}
	public void onResume(){
		super.onResume();
		// Starts a timed analytics event that onStop ends under the same key.
		MobclickAgent.onEventBegin(context, "avsettings");

	}
	protected void onStop(){
		super.onStop();
		MobclickAgent.onEventEnd(context,"avsettings");
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
