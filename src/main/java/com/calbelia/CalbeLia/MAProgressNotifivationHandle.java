/*
 * Handler that forwards progress-notification requests to a CalbeLiaNotification on the thread
 * whose looper owns this handler. Callers put the notification id, title, text and progress values
 * into the message Bundle under fixed keys, and the message code picks create, update or close.
 */
package com.calbelia.CalbeLia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MAProgressNotifivationHandle extends Handler {

	public static final int MA_NM_CREATE_PROGRESS = 1001;
	public static final int MA_NM_UPDATE_PROGRESS = 1002;
	public static final int MA_NM_CLOSE_PROGRESS = 1003;
	CalbeLiaNotification nm;

	public MAProgressNotifivationHandle(CalbeLiaNotification maNm) {
		nm = maNm;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// The literals match MA_NM_CREATE_PROGRESS, MA_NM_UPDATE_PROGRESS and
		// MA_NM_CLOSE_PROGRESS, and any other code is dropped.
		case 1001:
			Bundle b1 = msg.getData();
			// Missing keys read as 0 for ints and null for strings, which are the Bundle defaults.
			int progressMax1 = b1.getInt("progressMax");
			int progressCur1 = b1.getInt("progressCur");
			int progressID1 = b1.getInt("notificationID");
			String txtContext1 = b1.getString("TxtContext");
			String txtTitle1 = b1.getString("TxtTitle");
			nm.notifyShowProgressInternal(progressID1, txtTitle1, txtContext1,
					progressMax1, progressCur1);
			break;
		case 1002:
			Bundle b2 = msg.getData();
			int progressMax2 = b2.getInt("progressMax");
			int progressCur2 = b2.getInt("progressCur");
			int progressID2 = b2.getInt("notificationID");
			String txtContext2 = b2.getString("TxtContext");
			String txtTitle2 = b2.getString("TxtTitle");
			nm.notifyUpdateProgressInternal(progressID2, txtTitle2,
					txtContext2, progressMax2, progressCur2);
			break;
		case 1003:
			// Close needs only the notification id; any other keys in the Bundle are ignored.
			Bundle b3 = msg.getData();
			int progressID3 = b3.getInt("notificationID");
			nm.notifyCloseProgressInternal(progressID3);
			break;
		default:
			break;
		}
	}
}
