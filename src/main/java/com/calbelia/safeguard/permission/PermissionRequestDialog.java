/*
 * Shows a blocking prompt that asks whether an app may use a protected capability, then hands the
 * answer to the thread waiting on PermissionVisitCallback.mResult. onCreate fills in the icon and
 * message from the request_info extra. onResume starts a one-second countdown whose ticks go
 * through the handler to update the remaining-time text. Either a button press or the countdown
 * reaching zero writes 0 (allow) or 1 (refuse) into mResult, notifies the waiter, stops the timer
 * and finishes. The Back key is swallowed, so only those two paths close the dialog.
 */
package com.calbelia.safeguard.permission;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.permission.PermissionManager;
import com.tencent.tmsecure.module.permission.PermissionRequestInfo;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

import java.util.Timer;
import java.util.TimerTask;

public class PermissionRequestDialog extends Activity implements
		View.OnClickListener {

	public static byte[] mLock = new byte[0];
	private ImageView mImageView;
	private TextView mMessageView;
	private TextView mTimeView;
	private Button mPermitButton;
	private Button mForbidButton;
	private CheckBox checkBox;
	private PermissionRequestInfo info;
	private PermissionTableItem permission;

	/**
	 * Runs on the Timer's thread, so it only decrements the counter and posts to the handler. With
	 * the count starting at 30 and no first delay, the first run shows 29. The 30th run, about 29
	 * seconds later, brings the count to 0 and refuses the request.
	 */
	public class TimerArrived extends TimerTask {
		@Override
		public void run() {
			if (--mSeconds > 0) {
				handler.sendEmptyMessage(0);
			} else {
				// A timeout counts as a refusal, and the value is written before the notify so the
				// waiting thread reads 1 when it wakes.
				PermissionVisitCallback.mResult.value = 1;
				synchronized (PermissionVisitCallback.mResult) {
					// 唤醒。
					PermissionVisitCallback.mResult.notifyAll();
				}
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
				PermissionRequestDialog.this.finish();
			}
		}
	}

	private int mSeconds = 30;// 规定的时间秒数

	private Timer mTimer;// 定时器

	/**
	 * Created while the activity is constructed, so its messages run on the main thread, where
	 * changing mTimeView is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mTimeView.setText(mSeconds
					+ getResources().getString(R.string.second_left_to_reject));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_request_dialog);

		info = (PermissionRequestInfo) getIntent().getParcelableExtra(
				"request_info");
		// The package name comes from the stored permission table entry for the requesting uid,
		// not from the request itself.
		permission = PermenentData.getInstance().getAppPermission(info.mUid);
		String name = PermissionUtil.getAppName(permission.mPackageName, this);
		Drawable icon = PermissionUtil
				.getAppIcon(permission.mPackageName, this);
		mImageView = (ImageView) findViewById(R.id.imageView);
		mImageView.setImageDrawable(icon);
		mMessageView = (TextView) findViewById(R.id.contentView);
		// The capability label is looked up by using mRid as an index into
		// PermissionUtil.RID_NAMES.
		mMessageView.setText(name
				+ getResources().getString(R.string.ms_permission_ing)
				+ PermissionUtil.getRequestByRid(info.mRid));
		mTimeView = (TextView) findViewById(R.id.timeView);
		mPermitButton = (Button) findViewById(R.id.permitButton);
		mPermitButton.setOnClickListener(this);
		mForbidButton = (Button) findViewById(R.id.rejectButton);
		mForbidButton.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);

	}

	@Override
	public void onResume() {
		super.onResume();
		// A TimerArrived is scheduled only when no timer is running, with a zero delay.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerArrived(), 0, 1000);
		}
	}

	@Override
	public void onDestroy() {
		// Only a recreated dialog takes over the countdown; otherwise the timer must still refuse.
		if (mTimer != null && isChangingConfigurations()) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		if (v == mPermitButton) {
			PermissionVisitCallback.mResult.value = 0;
			// When the box is ticked, the choice is also stored for this uid and rid through
			// PermissionManager, using the same code 0 or 1 as the one-time answer.
			if (checkBox.isChecked()) {
				ManagerCreator
						.getManager(PermissionManager.class)
						.updatePermissionTable(info.mUid, info.mRid,
								0);
			}
		} else {
			PermissionVisitCallback.mResult.value = 1;
			if (checkBox.isChecked()) {
				ManagerCreator.getManager(PermissionManager.class)
						.updatePermissionTable(info.mUid, info.mRid,
								1);
			}
		}

		// notifyAll must hold mResult's monitor; the waiting thread released it in wait() and can
		// take it back only after this block ends.
		synchronized (PermissionVisitCallback.mResult) {
			// 唤醒。
			PermissionVisitCallback.mResult.notifyAll();
		}
		// Cancelling the timer before finishing stops any later scheduled tick from overwriting
		// the answer with the timeout refusal.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		this.finish();
	}
}
