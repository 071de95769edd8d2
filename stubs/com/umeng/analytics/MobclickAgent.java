// Stand-in for the analytics SDK's com.umeng.analytics.MobclickAgent: reports nothing, logs calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEventBegin(Context context, String eventId) {
		Log.d(TAG, "begin " + eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		Log.d(TAG, "end " + eventId);
	}

	public static void reportError(Context context, String error) {
		Log.d(TAG, "error " + error);
	}

	public static void reportError(Context context, Throwable e) {
		Log.d(TAG, "error", e);
	}
}
