/*
 * Starts a service or an activity by class with FLAG_ACTIVITY_NEW_TASK set, which lets a
 * non-activity context start an activity.
 */
package calbelia.safeguard.common;

import android.content.Context;
import android.content.Intent;

public class IntentHelper {
	
	public static void startService(Context context, Class<?> cls) {
		
		Intent intent = new Intent(context, cls);
		// A fresh Intent carries no flags, so this test always passes.
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
		}
		context.startService(intent);
	}
	
	public static void startActivity(Context context, Class<?> cls) {
		
		Intent intent = new Intent(context, cls);
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
		}
		context.startActivity(intent);
	}
}
