/*
 * Root helpers: init_root calls setIsRoot on MySharedPerferences, and getIsRoot runs ls /data/data
 * through SUDO and reports root whenever that command returns output.
 */
package calbelia.safeguard.speedup;

import android.content.Context;
import android.text.TextUtils;

import com.calbelia.DoWorkAsRoot.SUDO;

import calbelia.safeguard.adclean.MySharedPerferences;

public class RootUtil {
	public static void init_root(final Context context) {
		MySharedPerferences.GetInstance().setIsRoot();
	}

	public static boolean getIsRoot(final Context context) {
		boolean state = true;
		/*
		 * use Singtun
		 */
		SUDO.getInstance().sudo("ls /data/data");
		String str = SUDO.getInstance().getSudoResult();

		// TextUtils.isEmpty covers both null and empty output, so either one yields false.
		if (TextUtils.isEmpty(str)) {
			state = false;
		}

		return state;
	}

}
