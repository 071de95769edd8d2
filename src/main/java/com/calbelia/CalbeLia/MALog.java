package com.calbelia.CalbeLia;

import android.util.Log;

/** The older version's log calls, handed on to android.util.Log. */
public class MALog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
