/*
 * Keeps one network-allowed flag per uid in the private preferences file permissionPreferences,
 * keyed by the uid as a decimal string.
 */
package calbelia.safeguard.permission;

import android.content.Context;
import android.content.SharedPreferences;

import calbelia.safeguard.MASafeGuard;

public class PermissionPreferences {
	private static final String PREFERENCES_NAME = "permissionPreferences";

	public static final void setNetWorking(int uid, boolean isAllowed) {
		SharedPreferences preferences = MASafeGuard.getInstance().getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread.
		preferences.edit().putBoolean(uid+"", isAllowed).commit();
	}

	public static final boolean getNetWorkingByUid(int uid) {
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Default true: uids never stored read as allowed.
		return settings.getBoolean(uid+"", true);
	}
}
