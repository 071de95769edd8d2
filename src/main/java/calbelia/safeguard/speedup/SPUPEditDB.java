/*
 * Stores package lists in SQLite through SpUPDBHelper: names in table hulue, names in table quar,
 * and per-component rows with an int flag in table startmenu. One lazily created instance is
 * shared. Every data method is synchronized, opens the writable database, runs one statement and
 * closes the database in finally, so no connection is kept between calls. Inserts return the new
 * row id or -1; deletes and updates return the number of rows changed.
 */
package calbelia.safeguard.speedup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import calbelia.safeguard.MASafeGuard;

public class SPUPEditDB {
	private SpUPDBHelper helper;
	private static SPUPEditDB editDB = null;

	private SPUPEditDB() {
		// The helper gets MASafeGuard.getInstance() as its context rather than a caller's context,
		// which is why getInstance takes no arguments.
		helper = SpUPDBHelper.getInstance(MASafeGuard.getInstance());
	}

	/**
	 * Created on the first call and reused for the rest of the process.
	 */
	public static SPUPEditDB getInstance() {
		if (editDB == null) {
			editDB = new SPUPEditDB();
		}
		return editDB;
	}

	public synchronized long insertIgnore(String packagename) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long result = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put("packagename", packagename);
			// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
			// inserted.
			result = db.insert("hulue", null, cv);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Returns every packagename in hulue in query order; an empty table gives an empty list, never
	 * null.
	 */
	public synchronized ArrayList<String> getIgnoreItem() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query("hulue", new String[] { "packagename" }, null,
				null, null, null, null);
		ArrayList<String> packagenames = new ArrayList<String>();
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String packagename = cursor.getString(cursor
							.getColumnIndex("packagename"));
					packagenames.add(packagename);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return packagenames;
	}

	public synchronized int deleteIgnore(String packagename) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int result = -1;
		try {
			// Removes every hulue row with this name, so a name inserted twice is cleared by one
			// call. The result is the count removed, or 0 when nothing matched.
			result = db.delete("hulue", "packagename = ? ",
					new String[] { packagename });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	/*
	 * 隔离库
	 */
	public synchronized long insertGeli(String packagenamegeli) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long result = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put("gelipackagename", packagenamegeli);
			result = db.insert("quar", null, cv);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * PackageUtil.getInstalledApk uses this list to leave these packages out of the app list it
	 * builds.
	 */
	public synchronized ArrayList<String> getGeliItem() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query("quar", new String[] { "gelipackagename" }, null,
				null, null, null, null);
		ArrayList<String> packagenames = new ArrayList<String>();
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String packagename = cursor.getString(cursor
							.getColumnIndex("gelipackagename"));
					packagenames.add(packagename);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return packagenames;
	}
	
	public synchronized int deleteGeli(String packagename) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int result = -1;
		try {
			result = db.delete("quar", "gelipackagename  = ? ",
					new String[] { packagename });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	

	public synchronized long insertStartMenu(String packagename,
			String componentname, int flag) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long result = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put("packagename", packagename);
			cv.put("componentname", componentname);
			cv.put("flag", flag);
			result = db.insert("startmenu", null, cv);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	public synchronized ArrayList<String> getStartMenu() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Grouping by packagename returns each package once even when it has several component
		// rows. For example, rows (a,c1), (a,c2) and (b,c3) give [a, b].
		Cursor cursor = db.query("startmenu", new String[] { "packagename" },
				null, null, "packagename", null, null);
		ArrayList<String> packagenames = new ArrayList<String>();
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String packagename = cursor.getString(cursor
							.getColumnIndex("packagename"));
					Log.d("getStartMenu得到Cursor中的数据是：",
							"" + packagename);
					packagenames.add(packagename);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return packagenames;
	}

	public synchronized ArrayList<Integer> getStartMenuFlag() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Groups the same way as getStartMenu, giving one flag per package. For a package with
		// several rows, SQLite takes the flag from one of that package's rows.
		Cursor cursor = db.query("startmenu",
				new String[] { String.valueOf("flag") }, null, null,
				"packagename", null, null);
		ArrayList<Integer> flags = new ArrayList<Integer>();
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int flag = cursor.getInt(cursor.getColumnIndex("flag"));
					flags.add(flag);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return flags;
	}

	/**
	 * Rewrites the flag of the package's row for this component; its other component rows stay.
	 */
	public synchronized int updataStartMenu(String packagename,
			String componentname, int flag) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int result = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put("packagename", packagename);
			cv.put("componentname", componentname);
			cv.put("flag", flag);
			// Only the row matching both names changes. Nothing is inserted when no row matches;
			// the result is then 0, so the row must first come from insertStartMenu.
			result = db.update("startmenu", cv, " packagename = ? and componentname = ?",
					new String[] { packagename, componentname });
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	public synchronized ArrayList<String> getStartMenuComponents(String aPackageName) {
		
		SQLiteDatabase db = helper.getWritableDatabase();
		// There is no grouping here: every component row of the package is returned, and the
		// package name is passed as a bound selection argument.
		Cursor cursor = db.query("startmenu", new String[] { "componentname" }, "packagename=?", new String[] { aPackageName }, null, null, null);
		ArrayList<String> componentnames = new ArrayList<String>();
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String componentname = cursor.getString(cursor
							.getColumnIndex("componentname"));
					componentnames.add(componentname);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return componentnames;
	}

	public synchronized int deleteStartMenu(String packagename) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int result = -1;
		try {
			// Deletes all component rows of the package at once, unlike updataStartMenu, which
			// targets a single component.
			result = db.delete("startmenu", "packagename = ? ",
					new String[] { packagename });
		} finally {
			db.close();
		}
		return result;
	}
}
