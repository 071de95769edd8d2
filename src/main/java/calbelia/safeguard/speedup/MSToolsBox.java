/*
 * Shows a tools menu whose four rows each log an analytics event and open another screen: app
 * locker login, ticket buying, backup, and IP-number calling. One LayoutListener class serves
 * every row by switching on the clicked view's id. The lifecycle methods report the session to
 * analytics and bracket each visible stretch with a timed toolbox event.
 */
package calbelia.safeguard.speedup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import calbelia.safeguard.antiharassment.OutCallIPNumbers;
import calbelia.safeguard.applocker.AppLocker_Login;
import calbelia.safeguard.trafficstates.MS_TR_BackUp;

public class MSToolsBox extends Activity {
	
	private MSToolsBox me;
	private RelativeLayout mProcesslock_spup;
	private RelativeLayout mPhoneticket_spup;
	private RelativeLayout mPhonebackups_spup;
	private RelativeLayout ip_call;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spup_toolsbox);
		
		me = (MSToolsBox)this;
		mProcesslock_spup = (RelativeLayout)findViewById(R.id.processlock_spup);
		mPhoneticket_spup = (RelativeLayout)findViewById(R.id.phoneticket_spup);
		mPhonebackups_spup = (RelativeLayout)findViewById(R.id.phonebackups_spup);
		ip_call = (RelativeLayout)findViewById(R.id.ip_call);
		mProcesslock_spup.setOnClickListener(new LayoutListener());
		mPhoneticket_spup.setOnClickListener(new LayoutListener());
		mPhonebackups_spup.setOnClickListener(new LayoutListener());
		ip_call.setOnClickListener(new LayoutListener());
	}
	
	/**
	 * Takes the tapped view and only finishes the screen.
	 */
	public void onBtnBack(View view) {
		me.finish();
	}
	
	/**
	 * Each row gets a fresh instance, but the listener keeps no state, so one shared instance
	 * would behave the same. An id that matches no case does nothing.
	 */
	public class LayoutListener implements View.OnClickListener{

		@SuppressWarnings("unused")
		@Override
		public void onClick(View v) {
			Intent intent_applocker;
			Intent intent_buy_ticket;
			Intent intent_phonebackup;
			Intent intent_ip;
			
			int id = v.getId();
			switch(id){
			case R.id.processlock_spup:				
				MobclickAgent.onEvent(me, "19000");
				intent_applocker=new Intent(MSToolsBox.this,AppLocker_Login.class);
				startActivity(intent_applocker);
				break;
				
			case R.id.phoneticket_spup:
				MobclickAgent.onEvent(me, "20000");
				intent_buy_ticket = new Intent(MSToolsBox.this, MS_BuyTickets.class);
				startActivity(intent_buy_ticket);
				break;
				
			case R.id.phonebackups_spup:
				MobclickAgent.onEvent(me, "21000");
				intent_phonebackup = new Intent(MSToolsBox.this, MS_TR_BackUp.class);
				startActivity(intent_phonebackup);
				break;
				
			case R.id.ip_call:
				MobclickAgent.onEvent(me, "22000");
				intent_ip = new Intent (MSToolsBox.this, OutCallIPNumbers.class);
				startActivity(intent_ip);
				break;
			}
		}
		
	}
	
    @Override
  	public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
  	}
    /**
     * Begins the toolbox timed event, which onStop ends, so each visible stretch is timed once.
     */
    @Override
  	public void onResume() {
  		super.onResume();
  		MobclickAgent.onResume(this);
  		MobclickAgent.onEventBegin(this, "toolbox");
  		
  	}
  	
  	@Override
  	protected void onStop() {
  		super.onStop();
  		MobclickAgent.onEventEnd(this, "toolbox");		
  	}
}
