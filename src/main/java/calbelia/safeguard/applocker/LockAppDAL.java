/*
 * Reads and writes the locked_app and locked_password tables of lock_app.db through a single
 * shared instance. Each method gets the writable database from DBTool, runs one statement or
 * query, and closes the database in finally, so callers never hold a connection. Writes report
 * success as true and any exception as false. Queries swallow exceptions and return what they
 * have: an empty or partial list, null, or 0. Entity fields go through String.valueOf, so a null
 * field is stored or matched as the text "null".
 */
package calbelia.safeguard.applocker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockAppDAL {

	/**
	 * Created on the first GetInstance call and kept for the process; the first caller's context
	 * is the one passed to DBTool.
	 */
	private static LockAppDAL l_A_Dal = null;
	DBTool dbl;
	String sql;

	public static LockAppDAL GetInstance(Context context) {
		if (null == l_A_Dal) {

			l_A_Dal = new LockAppDAL(context);
		}
		return l_A_Dal;
	}

	public LockAppDAL(Context context) {
		this.dbl = DBTool.GetInstance(context, "lock_app.db", null);
	}

	public boolean insertLockPassWord(ELockApp el) {
		SQLiteDatabase db = dbl.getWritableDatabase();
		boolean bl = false;
		try {
			// On failure, the caught exception makes this return false.
			sql = "insert into locked_password(password)"
					+ " values(?)";

			db.execSQL(sql, new Object[] { String.valueOf(el.getPassWord()) });
			bl = true;
		} catch (Exception e) {
			bl = false;
		} finally {
			db.close();
		}
		return bl;
	}

	public boolean insertLockedApp(ELockApp el) {
		SQLiteDatabase db = dbl.getWritableDatabase();
		boolean bl = false;
		try {
			// boo is not set here, so new rows take its column default of 0.
			sql = "insert into locked_app(packagename,classname,label)"
					+ " values(?,?,?)";

			db.execSQL(sql, new Object[] { String.valueOf(el.getPackageName()),
					String.valueOf(el.getClassName()), String.valueOf(el.getLabel()) });
			bl = true;
		} catch (Exception e) {
			bl = false;
		} finally {
			db.close();
		}
		return bl;
	}

	public boolean deleteLockedApp(ELockApp el) {
		SQLiteDatabase db = dbl.getWritableDatabase();
		boolean bl = false;
		try {
			// All three fields must match for a row to be deleted; a delete that matches no row is
			// still reported as success.
			sql = "delete from locked_app where packagename=?"
					+ " and classname=? and label=?";

			db.execSQL(sql, new Object[] { String.valueOf(el.getPackageName()),
					String.valueOf(el.getClassName()), String.valueOf(el.getLabel()) });
			bl = true;
		} catch (Exception e) {
			bl = false;
		} finally {
			db.close();
		}
		return bl;
	}

	public boolean deleteLockedAppAll() {
		SQLiteDatabase db = dbl.getWritableDatabase();
		boolean bl = false;
		try {
			sql = "delete from locked_app";

			db.execSQL(sql);
			bl = true;
		} catch (Exception e) {
			bl = false;
		} finally {
			db.close();
		}
		return bl;
	}

	public List<Map<String, String>> queryLockedAppAll() {
		Cursor c = null;
		SQLiteDatabase db = dbl.getWritableDatabase();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			String table = "locked_app";
			String[] columns = new String[] { "packagename", "classname",
					"label" };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;

			c = db.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy);
			Map<String, String> map;
			// An empty table leaves moveToFirst false and the list empty; otherwise one map per
			// row is added, keyed by column name.
			if (c.moveToFirst()) {
				for (int i = 0; i < c.getCount(); i++) {
					map = new HashMap<String, String>();
					map.put("packagename", c.getString(0));
					map.put("classname", c.getString(1));
					map.put("label", c.getString(2));
					list.add(map);
					c.moveToNext();
				}
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return list;
	}

	public Map<String, String> queryLockedApp(ELockApp el) {
		SQLiteDatabase db = dbl.getWritableDatabase();
		Cursor c = null;
		Map<String, String> map = null;
		try {
			String table = "locked_app";
			String[] columns = new String[] { "packagename", "classname",
					"label" };
			// Matches on label and package name only, ignoring class name; with several matches,
			// only the first row returned is mapped.
			String selection = "label=? and packagename=?";
			String[] selectionArgs = new String[] { String.valueOf(el.getLabel()),
					String.valueOf(el.getPackageName()) };
			String groupBy = "";
			String having = "";
			String orderBy = "";

			c = db.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy);
			// Stays null when nothing matches, which LockAppBLL.insertLockedApp treats as free to
			// insert.
			if (c.moveToFirst()) {
				map = new HashMap<String, String>();
				map.put("packagename", c.getString(0));
				map.put("classname", c.getString(1));
				map.put("label", c.getString(2));
				c.moveToNext();
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return map;
	}

	public Map<String, String> queryLockedApp2(ELockApp el) {
		SQLiteDatabase db = dbl.getWritableDatabase();
		Cursor c = null;
		Map<String, String> map = null;
		try {
			String table = "locked_app";
			String[] columns = new String[] { "packagename", "classname",
					"label" };
			// Matches on package name alone, so any row for the package counts, whatever its
			// label.
			String selection = "packagename=?";
			String[] selectionArgs = new String[] { String.valueOf(el.getPackageName()) };
			String groupBy = "";
			String having = "";
			String orderBy = "";

			c = db.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy);
			if (c.moveToFirst()) {
				map = new HashMap<String, String>();
				map.put("packagename", c.getString(0));
				map.put("classname", c.getString(1));
				map.put("label", c.getString(2));
				c.moveToNext();
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return map;
	}

	public int queryboo() {
		SQLiteDatabase db = dbl.getWritableDatabase();
		Cursor c = null;
		int boo = 0;
		try {
			String table = "locked_app";
			String[] columns = new String[] { "boo" };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = "";
			String having = "";
			String orderBy = "";

			c = db.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy);
			// Takes boo from the first row the query returns; an empty table gives 0.
			if (c.moveToFirst()) {
				boo = c.getInt(0);
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return boo;
	}

	public boolean updateboo(int b) {
		SQLiteDatabase db = dbl.getWritableDatabase();
		boolean bl = false;
		try {
			// Writes b to every existing row; rows inserted later take the default 0, and with no
			// rows nothing is stored.
			sql = "update locked_app set boo='" + b + "'";

			db.execSQL(sql);
			bl = true;
		} catch (Exception e) {
			bl = false;
		} finally {
			db.close();
		}
		return bl;
	}

}
