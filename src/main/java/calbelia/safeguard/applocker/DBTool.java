/*
 * Creates and upgrades the SQLite schema for the app locker and hands out one shared helper per
 * database file name through a synchronized static map. The schema holds user passwords by type,
 * locked apps, a locked-password table and two ap_ tables.
 */
package calbelia.safeguard.applocker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DBTool extends SQLiteOpenHelper {

	public final static int VERSION = 11;
	public final static int VERSION1 = 13;
	private Context ctx;
	private static java.util.Map<String, DBTool> g_DBTools = new java.util.HashMap<String, DBTool>();

	/**
	 * Lazy singleton per database name: the factory from the first call for a name wins.
	 */
	public synchronized static DBTool GetInstance(Context context, String name,
			CursorFactory factory) {
		DBTool g_DBTool = g_DBTools.get(name);
		if (g_DBTool == null) {
			g_DBTool = new DBTool(context, name, factory);
			g_DBTools.put(name, g_DBTool);
		}
		return g_DBTool;
	}

	private DBTool(Context context, String name, CursorFactory factory) {
		// Opened with VERSION1 (13, which adds locked_password); VERSION is not used here.
		super(context, name, factory, VERSION1);
		this.ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so running onCreate on an existing database leaves
		// existing tables and rows untouched.
		String sql1 = "create table IF NOT EXISTS user(userId integer Primary Key autoincrement," +
				"type text(20) null,password text(50) null);";
		db.execSQL(sql1);
		
		String sql10 = "create table IF NOT EXISTS locked_app(Id integer Primary Key autoincrement," +
				"boo integer default 0,packagename text(50) not null,classname text(50) null ,label text(20) null);";
		db.execSQL(sql10);
		db.execSQL("create table IF NOT EXISTS locked_password(password text(50) null);");
		db.execSQL("create table IF NOT EXISTS ap_app(pkgName text,appName text,apName text,permissions text,apclass text,aptype text,apstate text,level text);");
		db.execSQL("create table IF NOT EXISTS ap_notifi(pkgName text);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from any older version reruns onCreate, which only adds missing tables; no
		// table is dropped or altered, so a changed column list for an existing table is not
		// applied.
		onCreate(db);
		switch (oldVersion) {
		}
	}
}
