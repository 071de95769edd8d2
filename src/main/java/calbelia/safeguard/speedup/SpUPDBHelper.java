/*
 * Opens the "spup" SQLite database through one shared helper and also reads and writes first-run
 * flags in a SharedPreferences file of the same name. onCreate builds four tables, each with IF
 * NOT EXISTS, and onUpgrade just calls onCreate, so an upgrade adds only the tables that are
 * missing. The flag accessors use MASafeGuard.getInstance() rather than the context passed to
 * getInstance.
 */
package calbelia.safeguard.speedup;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import calbelia.safeguard.MASafeGuard;

/*
 * 1，增加数据库字段，2，写 数据库升级方法，onupgrade()，增加表，3，修改版本号
 */

public class SpUPDBHelper extends SQLiteOpenHelper {
	public static final String DATABASENAME = "spup";
	public static final String TABLENAME = "hulue";
	public static final String TABLENAMEGELI = "quar";
	public static final String TABLENAMESTART = "start1";
	public static final String STARTMENU = "startmenu";
	public static final String MS_SPUP_APPRUN = "msspupapprun";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database is
	 * opened.
	 */
	public static final int DATABASEVERSION = 3;

	/**
	 * The flag column gets 3 whenever an insert leaves it out.
	 */
	private String create_startMenu = "create table IF NOT EXISTS "
			+ SpUPDBHelper.STARTMENU
			+ " ( " + "packagename varchar(100), "
			+ "componentname varchar(200) , " + "flag Integer default 3 ) ; ";

	private String create_MS_SPUP_Apprun = "create table IF NOT EXISTS "
			+ SpUPDBHelper.MS_SPUP_APPRUN
			+ " ( " + "packagename varchar(100), "
			+ "lablename varchar(100), " + "maAppiteminfoname varchar(100)"
			+ "); ";

	/**
	 * Created lazily on the first getInstance call; the context from that call is kept, and later
	 * calls ignore their argument.
	 */
	private static SpUPDBHelper g_DBHelper = null;

	public static SpUPDBHelper getInstance(Context context) {
		if (g_DBHelper == null) {
			g_DBHelper = new SpUPDBHelper(context, DATABASENAME, null,
					DATABASEVERSION);
		}
		return g_DBHelper;
	}

	private SpUPDBHelper(Context cxt, String name, SQLiteDatabase.CursorFactory cursorfact,
			int version) {
		super(cxt, name, cursorfact, version);
	}

	private static final String FIRSTMAADSHOWSHANPING = "fistadshowshanping";

	/**
	 * Mode 0 is MODE_PRIVATE, and commit() saves synchronously, but its boolean result is dropped.
	 */
	public static void setFirstInstall(boolean firstinstall) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(DATABASENAME, 0);
		settings.edit().putBoolean("firstinstall", firstinstall).commit();
	}

	/**
	 * Returns true until setFirstInstall stores something else, because true is the default for a
	 * missing key.
	 */
	public boolean getFirstInstall() {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(DATABASENAME, 0);
		return settings.getBoolean("firstinstall", true);
	}

	private static final String FIRSTMASHOWSHANPING = "fist2showshanping";

	private static final String FIRSTMASAORAOSHOWSHANPING = "fistshowshanping";

	/**
	 * Unlike the static setters, these getters are instance methods, so callers need the helper
	 * from getInstance.
	 */
	public boolean getFirstshowShanping() {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(DATABASENAME, 0);
		return settings.getBoolean(FIRSTMASAORAOSHOWSHANPING, true);
	}

	public static void setFirstshowShanping(boolean answer) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(DATABASENAME, 0);
		settings.edit().putBoolean(FIRSTMASAORAOSHOWSHANPING, answer).commit();
	}
	
	public static void setFirst2showShanping(boolean first) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(DATABASENAME, 0);
		settings.edit().putBoolean(FIRSTMASHOWSHANPING, first).commit();
	}

	public boolean getFirst2showShanping() {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(DATABASENAME, 0);
		boolean firstinstall = settings.getBoolean(FIRSTMASHOWSHANPING, true);
		return (firstinstall);
	}

	public static void setFirst3showShanping(boolean first) {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(DATABASENAME, 0);
		settings.edit().putBoolean(FIRSTMAADSHOWSHANPING, first).commit();
	}

	public boolean getFirst3showShanping() {
		SharedPreferences settings = MASafeGuard.getInstance()
				.getSharedPreferences(DATABASENAME, 0);
		boolean firstinstall = settings.getBoolean(FIRSTMAADSHOWSHANPING, true);
		return (firstinstall);
	}

	/** Called when the database is created for the first time. */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// hulue keys rows by _id and holds one packagename text column; nothing in the schema
		// prevents duplicate names.
		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + SpUPDBHelper.TABLENAME
			+ "(_id INTEGER PRIMARY KEY ," + "packagename" + " TEXT ) ; ";
		
		db.execSQL(CREATE_TABLE);

		String CREATE_GELI_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ SpUPDBHelper.TABLENAMEGELI
				+ "(_id INTEGER PRIMARY KEY , "
				+ "gelipackagename varchar(100) ) ;";
		db.execSQL(CREATE_GELI_TABLE);

		db.execSQL(create_startMenu);
		db.execSQL(create_MS_SPUP_Apprun);

	}

	/** Called when the database needs to be upgraded. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For example, opening a version 2 database as version 3 runs this method; tables already
		// present keep their columns and rows, and only missing ones are created.
		onCreate(db);
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Delegates unchanged, so the first call here is still where SQLiteOpenHelper creates or
		// upgrades the database.
		return super.getWritableDatabase();
	}

}
