/*
 * Shows a prompt after a call with the number and its area, and lets the user add that number to
 * the black list or the white list, or opt out of future prompts. The number comes from the intent
 * extra "current-ringing-call". The screen closes either after five seconds through mHandler or as
 * soon as either button is pressed.
 */
package com.calbelia.safeguard.antiharassment;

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

public class InCallEndActivity extends Activity implements View.OnClickListener {
    private String phoneNumber;

    private Button sure, cancel;

    private RadioGroup radioGroup;

    private TextView numberTv, areaTv;

    private CheckBox checkBox;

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
		areaTv.setText(MATelephoneAreaDBHelper.getDBHelper(this)
			.getMobilephoneArea(phoneNumber));

		// 5秒后自动关闭本界面
		mHandler.sendEmptyMessageDelayed(9090, 5000);
    }

    /**
     * Every message closes the activity; onCreate sends 9090 with a 5000 ms delay.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InCallEndActivity.this.finish();
		}
    };

    @Override
    public void onClick(View v) {
		if (v == sure) {
			if (radioGroup.getCheckedRadioButtonId() == R.id.black_radio) {
				// The black-list call takes one pair made of an empty first field and the number.
				// The white-list call takes an array of such pairs, here with a single entry.
				String num[] = { "", phoneNumber };

				MASMSFilter.getInstance().msfeAddBalckNumber(num);
			} else {
				String num[][] = { { "", phoneNumber } };
				MASMSFilter.getInstance().msfeAddWhiteNumbers(num);

			}
			// 不再提醒
			if (checkBox.isChecked()) {
				AntiharassmentPreferences.setIsShowCallEnd(false);
			}
			finish();
		} else if (v == cancel) {
			// 不再提醒
			if (checkBox.isChecked()) {
				AntiharassmentPreferences.setIsShowCallEnd(false);
			}
			finish();
		}
    }
}
