/*
 * Provides a single observer for the call log content URI, registered with descendant URIs
 * included; onChange only passes the event to ContentObserver.
 */
package com.calbelia.CalbeLia;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;

public class MACallLogObserver extends ContentObserver {
	
	private static MACallLogObserver mContactsObserver = null;
	private Context ctx;
	private ContentResolver contentResolver;

	private MACallLogObserver(Handler handler, Context aContext) {
		super(handler);
		ctx = aContext;
		contentResolver = ctx.getContentResolver();
	}

	/**
	 * Only the first call creates and registers the observer, using that call's context; later
	 * calls return it unchanged.
	 */
	public static MACallLogObserver getMACallLogObserver(Context aContext) {
		if (mContactsObserver == null) {
			Uri uri = CallLog.Calls.CONTENT_URI;
			mContactsObserver = new MACallLogObserver(new Handler(), aContext);
			aContext.getContentResolver().registerContentObserver(
					uri, true, mContactsObserver);
		}
		return mContactsObserver;
	}

	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
	}
}
