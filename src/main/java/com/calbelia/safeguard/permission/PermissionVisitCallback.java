/*
 * Answers permission checks from the Tencent permission module and keeps a history of them in
 * PermenentData. Asynchronous reports are only recorded. A synchronous check either reuses a
 * decision made less than 5 seconds earlier for the same uid and rid, or opens
 * PermissionRequestDialog and blocks until the dialog writes a decision into mResult.
 */
package com.calbelia.safeguard.permission;

import android.content.Intent;

import com.tencent.tmsecure.common.TMSApplication;
import com.tencent.tmsecure.module.permission.AbsDummyServiceCallback;
import com.tencent.tmsecure.module.permission.PermissionRequestInfo;

public class PermissionVisitCallback extends AbsDummyServiceCallback {

	public static class Result {
		public int value;
	}

	/**
	 * Shared with PermissionRequestDialog, which writes 0 or 1 here and calls notifyAll to wake
	 * the wait in onHandleSyncRequest.
	 */
	public static Result mResult = new Result();
	/**
	 * Held across the whole dialog round trip, so only one request at a time uses mResult and its
	 * dialog.
	 */
	private static final Object sDialogLock = new Object();
	@Override
	public void onHandleAslynRequest(PermissionRequestInfo request)
			throws Exception {
		// 添加非法访问行为记录
		RecordItem item = PermenentData.getInstance().getLatestRecord(
				request.mUid, request.mRid);
		// A report arriving within 5 seconds of the last record for the same uid and rid is
		// dropped, so a burst leaves one entry.
		if (item == null
				|| System.currentTimeMillis() - item.time >= 5000L) {
			item = new RecordItem();
			item.uid = request.mUid;
			item.rid = request.mRid;
			item.state = request.mValue;
			item.time = System.currentTimeMillis();
			PermenentData.getInstance().addRecord(item);
		}
	}

	@Override
	protected int onHandleSyncRequest(PermissionRequestInfo info)
			throws Exception {
		int state;
		RecordItem item = PermenentData.getInstance().getLatestRecord(info.mUid, info.mRid);
		if (item != null && System.currentTimeMillis() - item.time < 5000L) {// 5秒内的重复请求沿用上次结果
			state = item.state;
		} else {
			synchronized (sDialogLock) {
			synchronized (mResult) {
				Intent intent = new Intent();
				intent.setClass(TMSApplication.getApplicaionContext(),PermissionRequestDialog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("request_info", info);
				// Preset to refuse before the dialog starts, so the value read after waking is 1
				// unless the dialog wrote 0.
				mResult.value = 1;
				TMSApplication.getApplicaionContext().startActivity(intent);
				// wait releases mResult's monitor, which the dialog must acquire before it can
				// notify.
				mResult.wait();
				state = mResult.value;
			}
			item = new RecordItem();
			item.uid = info.mUid;
			item.rid = info.mRid;
			item.state = state;
			item.time = System.currentTimeMillis();
			PermenentData.getInstance().addRecord(item);
			}
		}
		return state;
	}

}
