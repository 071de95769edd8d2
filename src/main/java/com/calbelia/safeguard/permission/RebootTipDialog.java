/*
 * Asks whether to restart now and passes the answer to the thread blocked in
 * StartStepObserver.rebootTip, by setting mSelect.isRestartNow and notifying on mSelect.
 */
package com.calbelia.safeguard.permission;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calbelia.CalbeLia.R;

public class RebootTipDialog extends Activity implements View.OnClickListener {

	private Button mRestartButton;

	private Button mCancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.reboot);
		this.setContentView(R.layout.reboot_dialog);
		mRestartButton = (Button) findViewById(R.id.sureButton);
		mRestartButton.setOnClickListener(this);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		mCancelButton.setOnClickListener(this);
	}

	/**
	 * Back is ignored, so the waiting thread is released only through one of the two buttons.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		if (v == mRestartButton) {
			StartStepObserver.mSelect.isRestartNow = true;
		} else if (v == mCancelButton) {
			StartStepObserver.mSelect.isRestartNow = false;
		}
		// notify wakes one waiter; the flag is set first so it is in place when that thread
		// resumes.
		synchronized (StartStepObserver.mSelect) {
			StartStepObserver.mSelect.notify();
		}
		this.finish();
	}

}
