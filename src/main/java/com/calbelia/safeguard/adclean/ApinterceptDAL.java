/*
 * Stores and reads rows of the ap_app table in the database that DBTool opens under the name
 * Apintercept.db. Rows are looked up by package name and carry seven more text columns. Every
 * method, reads included, runs inside a block synchronized on the static writeLock. Each one opens
 * a writable database, runs one statement or query, and closes the database in finally. Errors are
 * swallowed: writers report them only as a false result, and readers return null or whatever they
 * had collected before the failure.
 */
package com.calbelia.safeguard.adclean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApinterceptDAL {
	DBTool dbTool;
	String sql;
	/**
	 * Static, so every instance, not just the one GetInstance hands out, serialises its database
	 * work on the same lock. A zero-length array serves only as an object to lock on.
	 */
	static final byte[] writeLock = new byte[0];
	private static ApinterceptDAL ap_dal;

	/**
	 * 单例模式
	 */
	public static ApinterceptDAL GetInstance(Context context) {

		// The first call creates the instance with its Context; later calls return that same
		// instance and ignore their Context.
		if (ap_dal == null) {
			ap_dal = new ApinterceptDAL(context);
		}
		return ap_dal;
	}

	public ApinterceptDAL(Context context) {
		dbTool = DBTool.GetInstance(context, "Apintercept.db", null);

	}

	/**
	 * 插入一条app名单信息
	 */

	public Boolean insertOneApp(ApInterceptPAR pa) {
		// Holding writeLock keeps this insert from running while another method of this class has
		// the database open or is about to close it.
		synchronized (writeLock) {

			boolean result = false;
			SQLiteDatabase db = dbTool.getWritableDatabase();
			try {

				sql = "insert into ap_app(pkgName,appName,apName,permissions,apclass,aptype,apstate,level) values(?,?,?,?,?,?,?,?)";

				// Every field is turned into text with String.valueOf, so all eight columns
				// receive strings whatever the getter types are. No check for an existing row with
				// the same pkgName is made here.
				db.execSQL(sql, new Object[] { String.valueOf(pa.getPkgName()), String.valueOf(pa.getAppName()), String.valueOf(pa.getApName()),
						String.valueOf(pa.getPermissions()), String.valueOf(pa.getApclass()), String.valueOf(pa.getAptype()), String.valueOf(pa.getApstate()),
						String.valueOf(pa.getLevel()) });
				// Reached only if execSQL did not throw; any exception leaves result false.
				result = true;

			} catch (Exception ex) {

			} finally {
				// The database is closed after every call, so the next method obtains it again
				// from dbTool.
				db.close();
			}

			return result;
		}

	}

	/**
	 * 查询一条app信息 by包名
	 */
	public Map<String, String> queryOneApp(ApInterceptPAR pa) {
		synchronized (writeLock) {
			SQLiteDatabase db = dbTool.getWritableDatabase();
			Map<String, String> list = null;
			Cursor cursor = null;
			try {

				// Selects the eight columns in the insert's order, so index 0 is pkgName and index
				// 7 is level. The empty-string groupBy, having and orderBy arguments add no
				// clauses.
				cursor = db.query("ap_app", new String[] { "pkgName", "appName", "apName", "permissions", "apclass", "aptype", "apstate", "level" }, "pkgName=?",
						new String[] { String.valueOf(pa.getPkgName()) }, "", "", "");
				// Only the first matching row is copied. When nothing matches, or the query
				// throws, the method returns null rather than an empty map.
				if (cursor.moveToFirst()) {

					list = new HashMap<String, String>();
					list.put("pkgName", cursor.getString(0));
					list.put("appName", cursor.getString(1));
					list.put("apName", cursor.getString(2));
					list.put("permissions", cursor.getString(3));
					list.put("apclass", cursor.getString(4));
					list.put("aptype", cursor.getString(5));
					list.put("apstate", cursor.getString(6));
					list.put("level", cursor.getString(7));

					cursor.moveToNext();

				}

			} catch (Exception ex) {

			} finally {
				if (cursor != null)
					cursor.close();
				db.close();
			}
			return list;

		}
	}

	/**
	 * 查询第某级的所有ap信息
	 */
	public List<Map<String, String>> queryByLevel(ApInterceptPAR pa) {
		synchronized (writeLock) {
			Cursor cursor = null;

			SQLiteDatabase db = dbTool.getWritableDatabase();

			List<Map<String, String>> list = new ArrayList<Map<String, String>>();

			try {
				cursor = db.query("ap_app", new String[] { "pkgName", "appName", "apName", "permissions", "apclass", "aptype", "apstate", "level" }, "level=?",
						new String[] { String.valueOf(pa.getLevel()) }, "", "", "");
				if (cursor.moveToFirst()) {
					// Walks every row once with getCount and moveToNext, building a separate map
					// with the same eight keys for each row.
					for (int i = 0; i < cursor.getCount(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("pkgName", cursor.getString(0));
						map.put("appName", cursor.getString(1));
						map.put("apName", cursor.getString(2));
						map.put("permissions", cursor.getString(3));
						map.put("apclass", cursor.getString(4));
						map.put("aptype", cursor.getString(5));
						map.put("apstate", cursor.getString(6));
						map.put("level", cursor.getString(7));

						list.add(map);
						cursor.moveToNext();
					}
				}
			} catch (Exception ex) {

			} finally {
				if (cursor != null)
					cursor.close();
				db.close();
			}
			// Empty when no row has this level; if reading fails part-way, the rows already read
			// are still returned.
			return list;

		}
	}

	/**
	 * 根据状态查询包名
	 */
	public List<String> queryPkgnameBystate(ApInterceptPAR pa) {
		synchronized (writeLock) {
			Cursor cursor = null;
			SQLiteDatabase db = dbTool.getWritableDatabase();

			List<String> list = new ArrayList<String>();

			try {
				// All eight columns are selected, but only column 0, the package name, is kept.
				cursor = db.query("ap_app", new String[] { "pkgName", "appName", "apName", "permissions", "apclass", "aptype", "apstate", "level" }, "apstate=?",
						new String[] { String.valueOf(pa.getApstate()) }, "", "", "");
				if (cursor.moveToFirst()) {
					for (int i = 0; i < cursor.getCount(); i++) {
						list.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
			} catch (Exception ex) {

			} finally {
				if (cursor != null)
					cursor.close();
				db.close();
			}
			return list;

		}
	}

	/**
	 * 查询最新的所有包名列表
	 */
	public List<String> queryAllpkgname() {
		synchronized (writeLock) {
			Cursor cursor = null;
			SQLiteDatabase db = dbTool.getWritableDatabase();

			List<String> list = new ArrayList<String>();

			try {
				// No where clause or ordering is given, so every row's package name comes back in
				// whatever order SQLite returns them.
				cursor = db.query("ap_app", new String[] { "pkgName" }, null, null, null, null, null);
				if (cursor.moveToFirst()) {
					for (int i = 0; i < cursor.getCount(); i++) {
						list.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
			} catch (Exception ex) {

			} finally {
				if (cursor != null)
					cursor.close();
				db.close();
			}
			return list;

		}
	}

	/**
	 * 更新一条app信息
	 */
	public boolean updateOneApp(ApInterceptPAR pa) {

		synchronized (writeLock) {

			boolean result = false;
			SQLiteDatabase db = dbTool.getWritableDatabase();
			try {

				// apstate is not in the set list, so an update keeps the stored state. pkgName is
				// set to the same value it is matched on, so the row keeps its key.
				sql = "update ap_app set pkgName=?,appName=?,apName=?,permissions=?,apclass=?,aptype=?,level=? where pkgName=?";
				db.execSQL(sql, new Object[] { String.valueOf(pa.getPkgName()), String.valueOf(pa.getAppName()), String.valueOf(pa.getApName()),
						String.valueOf(pa.getPermissions()), String.valueOf(pa.getApclass()), String.valueOf(pa.getAptype()), String.valueOf(pa.getLevel()),
						String.valueOf(pa.getPkgName()) });
				// true means the statement ran, not that a row matched: execSQL reports no row
				// count, so an unknown package also gives true.
				result = true;

			} catch (Exception ex) {

			} finally {
				db.close();
			}
			return result;

		}

	}

	/**
	 * 删除一条包名信息
	 */
	public boolean deleteOneApp(ApInterceptPAR pa) {
		synchronized (writeLock) {
			boolean result = false;
			SQLiteDatabase db = dbTool.getWritableDatabase();
			try {
				sql = "delete from ap_app where pkgName=?";
				// Removes every row with this package name; as with update, true is returned even
				// if none existed.
				db.execSQL(sql, new Object[] { String.valueOf(pa.getPkgName()) });
				result = true;

			} catch (Exception ex) {

			} finally {
				db.close();
			}
			return result;

		}
	}

	/**
	 * 清空app表数据
	 */
	public boolean deleteAppAll() {
		synchronized (writeLock) {
			boolean result = false;
			SQLiteDatabase db = dbTool.getWritableDatabase();
			try {
				// Clears all rows but keeps the table.
				sql = "delete from ap_app";
				db.execSQL(sql);
				result = true;

			} catch (Exception ex) {

			} finally {
				db.close();
			}
			return result;

		}
	}

}
