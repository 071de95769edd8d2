/*
 * Receives each step of the permission manager's initialization and reports whether to continue;
 * at step 2 it shows RebootTipDialog and blocks until the user picks, using that answer as the
 * result. The static mSelect object carries both the choice and the wait/notify handshake with the
 * dialog, and getStep and isPassed expose the last step seen.
 */
package calbelia.safeguard.permission;

import android.content.Context;
import android.content.Intent;

import com.tencent.tmsecure.module.permission.PermissionManager;

public class StartStepObserver implements PermissionManager.IInitStepObserver {

	private int mStep;
	private boolean mPassed;
	private Context mContext;

	public StartStepObserver(final Context context) {
		mContext = context;
	}

	@Override
	public boolean onReached(int step, boolean ispassed) {
		mStep = step;
		// 第2步需要用户确认是否重启
		if (step == 2) {
			// Blocks here until the dialog notifies mSelect, so this call must not run on the
			// thread that drives the dialog's activity.
			rebootTip();
			mPassed = mSelect.isRestartNow;
		} else {
			mPassed = ispassed;
		}
		return mPassed;
	}

	public int getStep() {
		return mStep;
	}

	public boolean isPassed() {
		return mPassed;
	}

	// 弹出重启提示框，并阻塞等待用户选择
	private void rebootTip() {
		Intent intent = new Intent();
		intent.setClass(mContext, RebootTipDialog.class);
		// NEW_TASK is needed because mContext may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		synchronized (mSelect) {
			try {
				mSelect.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static and shared: it keeps the last answer, false until a restart is chosen, and is also
	 * the monitor the dialog notifies.
	 */
	public static Selection mSelect = new Selection();

	public static class Selection {
		public boolean isRestartNow = false;
	}
}
