/*
 * Dials a number chosen from a spinner or typed in a dialog, and redials automatically when the
 * call ends. doTheCall sends an ACTION_CALL intent and shows MS_BuyTickets_Control's window with
 * the stop-redial text. It also applies the speaker setting and arms iWillCall. NotifyOFFHooK and
 * NotifyIDLE are static entry points for phone state changes. When a call goes idle with iWillCall
 * armed and auto-redial checked, redoTheCall dials again unless isStop is 0. The static fields me,
 * flag, telNum, isStop and iWillCall carry this state between the activity and those static calls.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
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
import com.calbelia.safeguard.MASafeGuard;
import com.umeng.analytics.MobclickAgent;

public class MS_BuyTickets extends Activity {
	
	/**
	 * Set in onCreate. The static Notify methods dereference it, so they need an activity to have
	 * been created.
	 */
	public static MS_BuyTickets me = null;
	/**
	 * Built when the class loads from MASafeGuard.getInstance()'s resources. Its order must match
	 * positions 0 to 3 in SpinnerItemSelectedListener.
	 */
	private static final String[] buymethod={MASafeGuard.getInstance().getResources().getString(R.string.ms_buytickets_95105105),
		MASafeGuard.getInstance().getResources().getString(R.string.ms_buytickets_gaotie),
		MASafeGuard.getInstance().getResources().getString(R.string.ms_buytickets_putong),
		MASafeGuard.getInstance().getResources().getString(R.string.ms_buytickets_students),};
	private Spinner telSpinner;
	private ArrayAdapter<String> spinnerAdapter;
	private Button buyTicketsBtn,addNumBtn;
	String which = "";
	private int iStatePhone =-1;//0 Offhook /-1 IDLE
	private CheckBox chkAutoTel,chkOpenTel;
	boolean isAutoTel=true;
	boolean isOpenTel=true;
	/**
	 * 0 means redials use which, 1 means they use telNum. Set by the two dial buttons and read by
	 * redoTheCall.
	 */
	private static int flag=0;
	private static String telNum=null;
	public static int isStop = -1;/**0 stop ; -1 will send**/
	public static int iWillCall = -1;/**0 will call;-1 called**/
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
		/**buymothod Spinner**/
		spinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,buymethod);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		telSpinner.setAdapter(spinnerAdapter);
		telSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
		/**Button to Call the right telnum**/
		buyTicketsBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				flag = 0;
				doTheCall(which);
				
			}
		});
		/**Button to AddMynum**/
		addNumBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				final Dialog addNewNumDialog = new Dialog(MS_BuyTickets.this,
						R.style.dialog);
				View addipview = LayoutInflater.from(
						MS_BuyTickets.this).inflate(
						R.layout.tr_dialog_setting, null);
				addNewNumDialog.setContentView(addipview);
				TextView textdialog_title = (TextView) addipview
						.findViewById(R.id.dialog_title);
				textdialog_title.setText(R.string.ms_phonetickets_dal_title);
				final EditText editext = (EditText) addipview
						.findViewById(R.id.editext);
				editext.setInputType(InputType.TYPE_CLASS_NUMBER);

				final Button surebtn = (Button) addipview
						.findViewById(R.id.sure_dialog_btn);
				surebtn.setText(R.string.ms_phonetickets_dal_ok);
				final Button canclebtn = (Button) addipview
						.findViewById(R.id.cancle_dialog_btn);
				canclebtn.setText(R.string.ms_phonetickets_dal_cancle);
					addNewNumDialog.show();
					surebtn.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {

							// Trimmed input; empty input still dials "tel:". flag 1 makes later
							// redials use this number whatever argument they get.
							telNum = editext.getText().toString().trim();
							flag = 1;
							doTheCall(telNum);
							addNewNumDialog.dismiss();

						}
					});
					canclebtn.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							addNewNumDialog.dismiss();

						}
					});
			}
		});
		/**Checkbox:AutoTel**/
		chkAutoTel.setChecked(true);
		chkAutoTel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isAutoTel = isChecked;
            }
		});
		
		/**Checkbox:Telspeaker**/
		chkOpenTel.setChecked(false);
		// Set directly because setChecked only fires the listener when the state changes, and the
		// field starts as true.
		isOpenTel = false;
		chkOpenTel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isOpenTel = isChecked;
           }
		});
		
	}
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		// The "buytickets" event starts here and ends in onStop, so it brackets each visible
		// period.
		MobclickAgent.onEventBegin(this, "buytickets");
	}
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "buytickets");
	}
	/**Back Button **/
	public void onBtnBack(View view) {
		me.finish();
	}

	/**Call**/
	public void doTheCall(String telnum) {
		// ACTION_CALL dials without a confirmation step and needs the CALL_PHONE permission.
		Uri uri = Uri.parse("tel:" + telnum);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
		
		MS_BuyTickets_Control.getInstance(me)
				.addControlWin(
						me.getResources().getString(
								R.string.ms_spup_stop_redail));
		Speaker(isOpenTel);
		// Resetting isStop to -1 lets redials run again after an earlier stop. iWillCall = 0 arms
		// the redial for the next IDLE.
		isStop = -1;
		iWillCall =0;
	}
	
	/**ReCall**/
	public void redoTheCall(String telnum) {
		// isStop 0, set when the floating window is tapped, ends the chain, and iWillCall stays -1
		// after that.
		if(isStop != 0){
			Speaker(isOpenTel);
		// With flag 1 the static telNum is dialled and the argument is ignored.
		if(flag ==0){

		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ telnum));
		startActivity(intent);
		}else if(flag==1){
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ telNum));
			startActivity(intent);
		}
		/**
		 * for notice
		 */
		MS_BuyTickets_Control.getInstance(me).addControlWin(
				me.getResources().getString(
						R.string.ms_spup_stop_redail));
		iWillCall = 0;
		}
	}
	
	/**TelListener Notify OffHook**/
	public static void NotifyOFFHooK(){
		// Records off-hook only while a redial is armed.
		if(iWillCall == 0)
		me.iStatePhone =  0;
	}
	/**TelListener Notify IDLE**/
	public static void NotifyIDLE(){
		if(iWillCall ==  0){
			me.iStatePhone = -1;
			// Disarmed before redialing, so one IDLE notice causes at most one call. redoTheCall
			// arms it again.
			iWillCall= -1;
			if(me.isAutoTel)
			me.redoTheCall(me.which);
		}
	}
	
	/**Speaker Tel**/
	public void Speaker(boolean isTel) {
		AudioManager audioManager=(AudioManager)getSystemService(Service.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(isTel);
    }
	/** SpinnerItemSelectedListener for Spinner's SelectedListener**/
	class SpinnerItemSelectedListener implements OnItemSelectedListener{

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Maps spinner positions to dial strings. Any other position leaves which unchanged.
			switch (position) {
			case 0:
				which ="95105105";
				break;
			case 1:
				which ="95105105,,,,1,1,2";
				break;
			case 2:
				which ="95105105,,,,1,1,4";
				break;
			case 3:
				which ="95105105,,,,1,1,6";
				break;
			default:
				break;
			}			
		}

		public void onNothingSelected(AdapterView<?> parent) {}
		
	}
	
	
}
