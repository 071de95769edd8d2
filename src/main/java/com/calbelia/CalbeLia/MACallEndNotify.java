/*
 * Screen launched with a phone number in the "current-ringing-call" extra. It fills the phone
 * field, shows the number's area from MATelephoneZeraDBHelper, and lets the user store the number
 * with an optional name through msfeAddBalckNumber or msfeAddWhiteNumbers, or cancel. A background
 * timer closes the screen five seconds after it first resumes, unless the user taps the name field
 * first. Each button finishes the activity and then records a StatService event and calls
 * MASMSDbHelper.updateCommitInfo.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.antiharassment.MASMSFilter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class MACallEndNotify extends MAActivity {

	private MACallEndNotify me;
	private Button mBtnBlack;
	private Button mBtnWhite;
	private Button mBtnCANCEL;
	private EditText edtPhone;
	private EditText edtName;
	private TextView txtNumberZone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		me = this;
		setContentView(R.layout.macallendnotify);
				
		mBtnBlack = (Button)findViewById(R.id.btnmacallendblack);
		mBtnWhite = (Button)findViewById(R.id.btnmacallendwhite);
		mBtnCANCEL = (Button)findViewById(R.id.btnmacallendcancel);
		
		
		edtPhone = (EditText)findViewById(R.id.macallendnumberphone_edit);
		edtName = (EditText)findViewById(R.id.macallendnumbername_edit);
				
		// getStringExtra returns null when the launching intent lacks the extra; both the field
		// and the area lookup receive the value as it is.
		String  strPhone = getIntent().getStringExtra("current-ringing-call");
		edtPhone.setText(strPhone);		

		txtNumberZone = (TextView)findViewById(R.id.macallendnumberphone_zone);
		txtNumberZone.setText(me.getResources().getString(R.string.macallNumberfrom) +
					MATelephoneZeraDBHelper.getDBHelper(this).getMobilephoneArea(strPhone));
		
		edtName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Interrupting the timer thread makes its sleep throw, so finish is skipped and
				// the screen stays open while the user types a name.
				finishTimerThread.interrupt();				
			}
			
		});
		
		mBtnBlack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The fields are read at click time, so any edit to the number is used. Unlike
				// MABlackNumList, no MAX_PHONE_NUM_LEN trimming is applied here.
				String strPhone = edtPhone.getText().toString();
				String strName = edtName.getText().toString();
				
				String[] num = new String[2];
				num[0] = strName;
				num[1] = strPhone;
				MASMSFilter.getInstance().msfeAddBalckNumber(num);
				// finish only schedules the close, so the event and the commit update below still
				// run.
				me.finish();
				StatService.onEvent(me, "", "notify_after_incall_add_black");
	    		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
			}
		});
		

		mBtnWhite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String strPhone = edtPhone.getText().toString();
				String strName = edtName.getText().toString();
				
				String[][] num = new String[1][2];
				num[0][0] = strName;
				num[0][1] = strPhone;
				MASMSFilter.getInstance().msfeAddWhiteNumbers(num);
				me.finish();
				StatService.onEvent(me, "", "notify_after_incall_add_white");
	    		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
			}
		});
		
		mBtnCANCEL.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				me.finish();
				StatService.onEvent(me, "", "notify_after_incall_cancel");
	    		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// the auto-close timer runs only once; a stopped thread cannot be restarted
		if(finishTimerThread.getState() == Thread.State.NEW){
			finishTimerThread.start();
		}
		StatService.onResume(me);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(me);
	}
	
	
	
	MyThread finishTimer = new MyThread();
	/**
	 * finishTimer serves only as the Runnable of finishTimerThread, so its sleep runs on
	 * finishTimerThread and the interrupt from the name field reaches it.
	 */
	Thread finishTimerThread = new Thread(finishTimer);
	private class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// Waits five seconds, then closes the screen from this background thread.
				Thread.sleep(5*1000);
				me.finish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		};
	}
}
