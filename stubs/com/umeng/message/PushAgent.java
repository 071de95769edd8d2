// Stand-in for the push SDK's com.umeng.message.PushAgent: registers nothing, receives nothing.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
	private static PushAgent instance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		Log.d("PushAgent", "enable: no push service in this build");
	}
}
