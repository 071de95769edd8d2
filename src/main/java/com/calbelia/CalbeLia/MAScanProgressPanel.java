/*
 * Handler that unpacks scan-progress messages and forwards them to the Internal dialog methods of
 * MASafeGuard, on the looper of the thread that created it.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.MASafeGuard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MAScanProgressPanel extends Handler {
	
	/**
	 * Codes 3001 to 3003 must match the values MASafeGuard writes into msg.what.
	 */
	public  static final int MA_SCAN_CREATE_PROGRESS = 3001;
	public static final int MA_SCAN_UPDATE_PROGRESS = 3002;
	public static final int MA_SCAN_CLOSE_PROGRESS = 3003;
	
	
	
	
	MASafeGuard nm;
	public MAScanProgressPanel(MASafeGuard maNm) {
		this.nm = maNm;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MA_SCAN_CREATE_PROGRESS:
		{			
			Bundle b = msg.getData();
			int progressMax = b.getInt("progressMax");
			int progressCur = b.getInt("progressCur");
			String txtTitle = b.getString("TxtTitle");
			// Create messages carry the activity in obj; update and close messages carry none.
			Activity act = (Activity)msg.obj;
			nm.toShowScanProgressDialogInternal(act,txtTitle, progressMax, progressCur);
			break;
		}
		case MA_SCAN_UPDATE_PROGRESS:
		{
			Bundle b = msg.getData();
			int progressMax = b.getInt("progressMax");
			int progressCur = b.getInt("progressCur");
			String txtTitle = b.getString("TxtTitle");
			nm.toUpdateScanProgressDialogInternal(txtTitle, progressMax, progressCur);
			break;
		}

		case MA_SCAN_CLOSE_PROGRESS:
		{
			Bundle b = msg.getData();
			nm.toCloseScanProgressDialogInternal();
			break;
		}		
		}
	}

}
