/*
 * Screen that repeatedly dials a number chosen from a spinner. The button places the call with
 * ACTION_CALL, sets the speakerphone and marks a call as pending in the static iWillCall. The
 * static NotifyOFFHook and NotifyIDLE methods act on the most recently created instance through
 * me. When NotifyIDLE sees a pending call and the first checkbox is checked, it redials through
 * redoTheCall, which marks the call pending again. Dialing therefore repeats after each idle until
 * the box is cleared or isStop becomes 0. The second checkbox decides whether the speakerphone is
 * turned on for each call.
 */
package com.calbelia.CalbeLia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.baidu.mobstat.StatService;

public class MABuyTrainTicketActivity extends Activity {
	private static final String[] spinnerItems = { "", "", "", "" };
	/**
	 * Static so that the static Notify methods can reach the instance; it is set in onCreate.
	 */
	private static MABuyTrainTicketActivity me = null;
	
	public static int isStop = -1;
	public static int iWillCall = -1;//-1:idle, 0:offhook
	/**
	 * Number to dial, set by SpinnerSelectedListener from the selected position.
	 */
	String which = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.ma_buy_ticket));
		me = this;
		setContentView(R.layout.buytrainticket);
		Spinner sp = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<String> adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, spinnerItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		sp.setAdapter(adapter);
		
		sp.setOnItemSelectedListener(new SpinnerSelectedListener());

		Button bt = (Button) findViewById(R.id.button1);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doTheCall(which);
				StatService.onEvent(MABuyTrainTicketActivity.me, "", "click_buy_ticket_btn");
	    		MASMSDbHelper.getDBHelper(MABuyTrainTicketActivity.me).updateCommitInfo("");
			}
		});
		
		CheckBox cb1 = (CheckBox)findViewById(R.id.checkBox1);
		CheckBox cb2 = (CheckBox)findViewById(R.id.checkBox2);
		// Both boxes start checked, which matches the true defaults of isCallGoOn and isSprakOn.
		cb1.setChecked(true);
		cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
	        @Override     
	        public void onCheckedChanged(CompoundButton buttonView,     
	                boolean isChecked) {     
	        	isCallGoOn = isChecked;     
	        }     
		}); 
		cb2.setChecked(true);
		cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
	        @Override     
	        public void onCheckedChanged(CompoundButton buttonView,     
	                boolean isChecked) {     
	        	isSprakOn = isChecked;     
	        }     
		}); 
		
	}
	boolean isCallGoOn = true;
	boolean isSprakOn = true;
	private void doTheCall(String phoneNumber){
		Uri uri = Uri.parse(""+phoneNumber);
		// ACTION_CALL places the call directly instead of opening the dialer, and it needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);		
		Speaker(isSprakOn);
		isStop = -1;
		iWillCall = 0;
		
	}
	private void redoTheCall(String phoneNumber)
	{
		// An isStop value of 0 blocks the redial; doTheCall resets isStop to -1, so a new manual
		// call re-enables redialing.
		if (isStop != 0) {
			Speaker(isSprakOn);
			Uri uri = Uri.parse(""+phoneNumber);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
			iWillCall=0;
		}
	}

	private int iStatePhone = -1;
	public static void NotifyOFFHook()
	{
		// Within this class, iWillCall becomes 0 only in doTheCall and redoTheCall, which run on
		// an instance, so me is already set when these branches run.
		if(iWillCall==0){
			me.iStatePhone = 0;
		}
	}
	public static void NotifyIDLE()
	{
		if(iWillCall==0){
			me.iStatePhone = -1;
			// Clearing iWillCall first means each idle triggers at most one redial, and
			// redoTheCall sets it back to 0 when it dials.
			iWillCall=-1;
			if(me.isCallGoOn){
				me.redoTheCall(me.which);
			}
		}
	}
	
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			switch (position) {
			case 0:
				which = "";
				break;
			case 1:
				which = "";
				break;
			case 2:
				which = "";
				break;
			case 3:
				which = "";
				break;
			
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * 外放的方法
	 * @param speak true 打开外放
	 */
	public void Speaker(boolean speak){
		// Switches the device's speakerphone route on or off; both dialing methods pass the
		// current state of the second checkbox.
		AudioManager audioManager=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(speak);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(me);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(me);
	}
}
