/*
 * Asks the user, once a call has ended, whether to add the number from the "current-ringing-call"
 * intent extra to the blacklist or the whitelist, and shows the number with its looked-up area. A
 * delayed Handler message closes the screen after five seconds if no button is pressed. Either
 * button can also turn off this prompt for later calls.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

public class InCallEndActivity extends Activity implements View.OnClickListener{

	private CheckBox checkBox;
	
	private Button sure;
	private Button cancel;
	
	private TextView numberTv;
	private TextView areaTv;
	
	private RadioGroup radioGroup;
	
	private String phoneNumber;
	
	/**
	 * Finishes on any message it gets; the message's what value is not checked.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InCallEndActivity.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_incall_end_layout);
		
		phoneNumber = getIntent().getStringExtra("current-ringing-call");
		
		numberTv = (TextView) findViewById(R.id.phone_number_tv);
		areaTv = (TextView) findViewById(R.id.area_tv);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		
		sure = (Button) findViewById(R.id.sure);
		cancel = (Button) findViewById(R.id.cancel);
		
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		numberTv.setText(phoneNumber);
		areaTv.setText(MATelephoneAreaDBHelper.getDBHelper(this).getMobilephoneArea(phoneNumber));
		
		// Ends the activity after 5000 ms unless a button has already finished it.
		mHandler.sendEmptyMessageDelayed(9090, 5000);

	}

	@Override
	public void onClick(View v) {
		if(v == sure){
			if(radioGroup.getCheckedRadioButtonId() == R.id.black_radio){
				// The blacklist call takes one pair and the whitelist call an array of pairs; in
				// both the number goes in the second slot.
				String[] num = {"",phoneNumber};
				MASMSFilter.getInstance().msfeAddBalckNumber(num);
			}else{
				String[][] num = {{"",phoneNumber}};
				MASMSFilter.getInstance().msfeAddWhiteNumbers(num);
			}
			// When the box is ticked, setIsShowCallEnd(false) is stored by both buttons, not only
			// by sure.
			if(checkBox.isChecked()){
				AntiharassmentPreferences.setIsShowCallEnd(false);
			}
			InCallEndActivity.this.finish();
		}else if(v == cancel){
			if(checkBox.isChecked()){
				AntiharassmentPreferences.setIsShowCallEnd(false);
			}
			InCallEndActivity.this.finish();
		}
		
	}

}
