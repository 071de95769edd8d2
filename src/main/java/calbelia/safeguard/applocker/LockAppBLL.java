/*
 * Thin layer over the shared LockAppDAL instance; every method except insertLockedApp passes
 * straight through.
 */
package calbelia.safeguard.applocker;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class LockAppBLL {

	LockAppDAL lockAppDal;

	public LockAppBLL(Context context) {
		this.lockAppDal = LockAppDAL.GetInstance(context);
	}

	public boolean insertLockedApp(ELockApp el) {

		// Inserts only when no row has the same label and package name, and returns false for a
		// duplicate. queryLockedApp also returns null after a database error, so a failed lookup
		// leads to an insert attempt.
		if (null == lockAppDal.queryLockedApp(el)) {
			return lockAppDal.insertLockedApp(el);
		} else {
			return false;
		}
	}

	public boolean deleteLockedApp(ELockApp el) {
		return lockAppDal.deleteLockedApp(el);
	}

	public boolean deleteLockedAppAll() {
		return lockAppDal.deleteLockedAppAll();
	}

	public List<Map<String, String>> queryLockedAppAll() {
		return lockAppDal.queryLockedAppAll();
	}

	public Map<String, String> queryLockedApp(ELockApp el) {

		return lockAppDal.queryLockedApp(el);
	}

	public Map<String, String> queryLockedApp2(ELockApp el) {

		return lockAppDal.queryLockedApp2(el);
	}

	public int queryboo() {
		return lockAppDal.queryboo();
	}

	public boolean updateboo(int b) {
		return lockAppDal.updateboo(b);
	}

}
