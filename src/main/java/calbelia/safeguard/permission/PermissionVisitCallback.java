/*
 * Handles permission requests passed to this callback and records each decision in PermenentData.
 * A record under 5 seconds old for the same uid and rid is reused: the async path adds none and
 * the sync path returns its state without asking. Otherwise the sync path opens
 * PermissionRequestDialog, blocks until it stores an answer in mResult, then records and returns
 * it.
 */
package calbelia.safeguard.permission;

import android.content.Intent;

import com.tencent.tmsecure.common.TMSApplication;
import com.tencent.tmsecure.module.permission.AbsDummyServiceCallback;
import com.tencent.tmsecure.module.permission.PermissionRequestInfo;

public class PermissionVisitCallback extends AbsDummyServiceCallback {
    /**
     * Shared answer slot and monitor; the dialog writes value (0 permit, 1 refuse) and notifies on
     * it.
     */
    public static Result mResult = new Result();
    /**
     * Serialises sync requests so only one dialog uses the single mResult at a time.
     */
    private static final Object sDialogLock = new Object();

    @Override
    public void onHandleAslynRequest(PermissionRequestInfo request)
            throws Exception {
        RecordItem item = PermenentData.getInstance().getLatestRecord(
                request.mUid, request.mRid);
        // E.g. a record made 3,000 ms ago is kept; at 5,000 ms or more, or with none, one with the
        // request's own value is added.
        if (item == null
                || (System.currentTimeMillis() - item.time) >= 5 * 1000) {
            item = new RecordItem();
            item.uid = request.mUid;
            item.rid = request.mRid;
            item.state = request.mValue;
            item.time = System.currentTimeMillis();
            PermenentData.getInstance().addRecord(item);
        }
    }

    @Override
    protected int onHandleSyncRequest(PermissionRequestInfo request)
            throws Exception {

        RecordItem item = PermenentData.getInstance().getLatestRecord(
                request.mUid, request.mRid);
        if (item != null
                && (System.currentTimeMillis() - item.time) < 5 * 1000) {

            return item.state;
        } else {
            // The dialog is started inside this block and the thread waits on mResult until the
            // dialog (answer or timeout) notifies, so mResult.value below is the answer.
            synchronized (sDialogLock) {
            synchronized (mResult) {

                Intent intent = new Intent();
                intent.setClass(TMSApplication.getApplicaionContext(),
                        PermissionRequestDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("request_info", request);

                TMSApplication.getApplicaionContext().startActivity(intent);
                // wait releases the mResult lock, letting the dialog's synchronized notifyAll run.
                mResult.wait();
            }

            item = new RecordItem();
            item.uid = request.mUid;
            item.rid = request.mRid;
            item.state = mResult.value;
            item.time = System.currentTimeMillis();
            PermenentData.getInstance().addRecord(item);

            return mResult.value;
            }

        }
    }

    public static class Result {
        public int value;
    }

}
