package com.calbelia.DoWorkAsRoot;

import android.content.Context;
import android.telecom.TelecomManager;
import android.util.Log;

/** Does what the phone app does: clears its missed-call notification, through TelecomManager. */
public class MADoFuncAsPhone {
	private static final String TAG = "MADoFuncAsPhone";
	private static MADoFuncAsPhone instance;
	private final Context context;

	private MADoFuncAsPhone(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized MADoFuncAsPhone asPhone(Context context) {
		if (instance == null) {
			instance = new MADoFuncAsPhone(context);
		}
		return instance;
	}

	public void CancelMissedCallNotification() {
		TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		try {
			tm.cancelMissedCallsNotification();
		} catch (SecurityException e) {
			Log.w(TAG, "cancelMissedCallsNotification refused", e);
		}
	}
}
