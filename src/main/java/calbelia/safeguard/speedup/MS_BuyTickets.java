/*
 * Repeatedly dials a fixed service number or a number the user types, with an on-screen control to
 * stop redialing. `doTheCall` places the first call, shows the stop control, sets the speakerphone
 * and arms redialing by setting `iWillCall` to 0. The static hooks `NotifyOFFHooK` and
 * `NotifyIDLE` act through the static `me` instance. When `NotifyIDLE` runs after an armed call
 * and auto-redial is checked, `redoTheCall` dials again and re-arms, so calls repeat until
 * `isStop` becomes 0 or the checkbox is cleared.
 */
package calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import calbelia.safeguard.MASafeGuard;

public class MS_BuyTickets extends Activity {

	/**
	 * Built once at class load from the application's resources, so the application instance must
	 * exist first. Its order must match spinner positions 0–3 in `SpinnerItemSelectedListener`.
	 */
	private static final String[] buymethod = new String[] {
			  MASafeGuard.getInstance().getResources().getString(R.string.ms_buytickets_95105105),
			  MASafeGuard.getInstance().getResources().getString(R.string.ms_buytickets_gaotie),   //预订高铁
			  MASafeGuard.getInstance().getResources().getString(R.string.ms_buytickets_putong),   //预订普通
			  MASafeGuard.getInstance().getResources().getString(R.string.ms_buytickets_students)  //学生票
			};
	/**
	 * Points to the most recently created instance; the static hooks read and change its fields.
	 */
	public static MS_BuyTickets me = null;
	/**
	 * 0 makes redials use the spinner's dial string, and 1 makes them use the typed `telNum`.
	 */
	private static  int flag=0;
	private static  String telNum=null;
	/**
	 * Only the value 0 stops redialing; `doTheCall` resets it to -1 for every fresh call.
	 */
	public static int isStop=-1;
	/**
	 * 0 means a placed call is awaiting its idle event. `NotifyIDLE` resets it to -1, so each
	 * placed call triggers at most one redial.
	 */
	public static int iWillCall=-1;
	private Spinner telSpinner;
	private ArrayAdapter<String> spinnerAdapter;
	private Button buyTicketsBtn;
	private Button addNumBtn;
	private CheckBox chkAutoTel;
	private CheckBox chkOpenTel;
	
	/**
	 * Dial string set by the spinner listener; the buy button and auto-redial both dial it.
	 */
	String which="";
	private int iStatePhone=-1;
	boolean isAutoTel=true,isOpenTel=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_buyticket);
		me = this;
		telSpinner = (Spinner) findViewById(R.id.buytickets_spanner);
		buyTicketsBtn = (Button) findViewById(R.id.ms_buytickets_btn_righttel);
		addNumBtn = (Button) findViewById(R.id.ms_buytickets_num_change);
		chkAutoTel = (CheckBox) findViewById(R.id.buytickets_check_autotel);
		chkOpenTel = (CheckBox) findViewById(R.id.buytickets_check_opentel);
		spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, buymethod);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		telSpinner.setAdapter(spinnerAdapter);
		
		telSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
		buyTicketsBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The spinner route resets `flag`, so later redials use `which` rather than a
				// previously typed number.
				flag=0;
				doTheCall(which);
				
			}
		});
		addNumBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog addNewNumDialog = new Dialog(MS_BuyTickets.this,R.style.dialog);
				View addipview = LayoutInflater.from(MS_BuyTickets.this).inflate(R.layout.tr_dialog_setting, null);
				addNewNumDialog.setContentView(addipview);

				TextView tv = (TextView) addipview.findViewById(R.id.dialog_title);
				tv.setText(R.string.ms_phonetickets_dal_title);

				final EditText editext = (EditText) addipview.findViewById(R.id.editext);
				editext.setInputType(InputType.TYPE_CLASS_NUMBER);

				Button surebtn = (Button) addipview.findViewById(R.id.sure_dialog_btn);
				surebtn.setText(R.string.ms_phonetickets_dal_ok);

				Button canclebtn = (Button) addipview.findViewById(R.id.cancle_dialog_btn);
				canclebtn.setText(R.string.ms_phonetickets_dal_cancle);
				addNewNumDialog.show();

				surebtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					    // Stored statically with `flag` 1, so automatic redials keep dialing this
					    // typed number.
					    telNum=editext.getText().toString().trim();
					    flag=1;
						doTheCall(telNum);
						addNewNumDialog.dismiss();
					}
				});

				canclebtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						addNewNumDialog.dismiss();
					}
				});
			}
		});
		chkAutoTel.setChecked(true);
		chkAutoTel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isAutoTel=isChecked;
				
			}
		});
		
		chkOpenTel.setChecked(false);
		chkOpenTel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isOpenTel=isChecked;
				
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this,"buytickets");
	}

	@Override
	public void onPause() {	
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this,"buytickets");
	}
	
	
	public void onBtnBack(View view){
		me.finish();
	}
	
	/**
	 * `ACTION_CALL` dials straight away instead of opening the dialer, which needs the call-phone
	 * permission.
	 */
	public void doTheCall(String telnum) {
		
		Uri uri = Uri.parse("tel:" + telnum);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);				
		MS_BuyTickets_Control.getInstance(me).addControlWin(me.getResources().getString(R.string.ms_spup_stop_redail));//停止重拨
		Speaker(isOpenTel);
		isStop=-1;
		iWillCall=0;
	}
	
	
	public void redoTheCall(String telnum) 
	{
		if(isStop==0)return;
		Speaker(isOpenTel);
		// The argument is used only when `flag` is 0; with `flag` 1 the stored `telNum` is dialed
		// instead. For example, if 12345 was typed, `NotifyIDLE` passes `which` but 12345 is
		// dialed.
		if(flag==0)
		{
			Uri uri = Uri.parse("tel:"+telnum);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		}
		else if(flag==1)
		{
			Uri uri = Uri.parse("tel:"+telNum);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		}
		MS_BuyTickets_Control.getInstance(me).addControlWin(me.getResources().getString(R.string.ms_spup_stop_redail));//停止重拨		
		iWillCall=0;
	}
	
	
	public static void NotifyOFFHooK() 
	{
		// Records off-hook only for calls this screen placed.
		if(iWillCall==0)me.iStatePhone=0;
	}

	public static void NotifyIDLE() 
	{
		if(iWillCall==0)
		{
			me.iStatePhone=-1;
			iWillCall=-1;
	
			// Auto-redial is on by default, because `isAutoTel` starts true and its checkbox
			// starts checked.
			if(me.isAutoTel)me.redoTheCall(me.which);
		}
	}
	
	/**
	 * Applied before each call and each redial, following the speaker checkbox.
	 */
	public void Speaker(boolean isTel) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(isTel);
	}
	
	class SpinnerItemSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
			switch(position){
			
			    // In a tel: dial string each comma is a pause, so the digits after the commas are
			    // sent only after the call has had time to connect.
			    case 0: 
			    	which="95105105"; break;
			    case 1: 
			    	which="95105105,,,,1,1,2"; break;
			    case 2: 
			    	which="95105105,,,,1,1,4"; break;
			    case 3: 
			    	which="95105105,,,,1,1,6"; break;
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

	}
	
	
	
}
