/*
 * Asks the user whether to restart now, as a blocking prompt for StartStepObserver: each button
 * stores the answer in the shared StartStepObserver.mSelect, wakes the thread waiting on that
 * object, and closes the screen.
 */
package calbelia.safeguard.permission;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calbelia.CalbeLia.R;

public class RebootTipDialog extends Activity implements View.OnClickListener{

	private Button mRestartButton;
	private Button mCancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.reboot);
		setContentView(R.layout.reboot_dialog);

		mRestartButton = (Button) findViewById(R.id.sureButton);
		mRestartButton.setOnClickListener(this);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		mCancelButton.setOnClickListener(this);
	}
	
	// 屏蔽返回键，必须通过按钮选择
	@Override
	public void onBackPressed() {
	};

	@Override
	public void onClick(View v) {
		// The flag is written before the notify below, so the thread woken in rebootTip reads this
		// choice.
		if (v == mRestartButton) {
			StartStepObserver.mSelect.isRestartNow = true;
		} else if (v == mCancelButton) {
			StartStepObserver.mSelect.isRestartNow = false;
		}
		synchronized (StartStepObserver.mSelect) {
			StartStepObserver.mSelect.notify();
		}
		finish();
	}
}
