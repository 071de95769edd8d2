/*
 * Receives setup step reports from PermissionManager and decides whether each step may proceed.
 * For step 2 the user answers through RebootTipDialog while the calling thread stays blocked until
 * the dialog notifies mSelect. Every other step passes its isPassed value through unchanged.
 * getStep and isPassed return the last values seen.
 */
package com.calbelia.safeguard.permission;

import android.content.Context;
import android.content.Intent;

import com.tencent.tmsecure.module.permission.PermissionManager;

public class StartStepObserver implements PermissionManager.IInitStepObserver {

	private int mStep;

	private boolean mPassed;

	private Context mContext;

	public static class Selection {
		public boolean isRestartNow = false;
	}

	/**
	 * Static and never reset, so a later step 2 starts from the previous answer, and an
	 * interrupted wait returns that value.
	 */
	public static Selection mSelect = new Selection();

	public StartStepObserver(Context context) {
		mContext = context;
	}

	@Override
	public boolean onReached(int step, boolean isPassed) {
		boolean result;
		mStep = step;
		if (step == 2) {// 询问是否重启弹框
			rebootTip();
			mPassed = mSelect.isRestartNow;
			result = mPassed;
		} else {
			mPassed = isPassed;
			result = mPassed;
		}
		return result;
	}

	public int getStep() {
		return mStep;
	}

	public boolean isPassed() {
		return mPassed;
	}

	private void rebootTip() {
		Intent intent = new Intent();
		intent.setClass(mContext, RebootTipDialog.class);
		// NEW_TASK is required because mContext may not be an Activity.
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
}
