/*
 * Keeps the traffic database for mobile, Wi-Fi and per-app usage, with six tables at schema
 * version 2. On API level 8 and above, onCreate builds the tables and seeds them: quota rows in
 * net, one row per non-system or updated system app in uid with zero usage, a byte-count baseline
 * per app in uid_temp, and default hotspot names in wifi_point. onUpgrade rebuilds only net,
 * keeping the mobile billing day and turning each wifi_point name into a quota row. Callers share
 * one instance through getDBHelper. That instance is built on the application object with the
 * four-argument constructor, so the static context that getUIDInfo reads is set for it.
 */
package calbelia.safeguard.trafficstates;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.TrafficStats;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import calbelia.safeguard.MASafeGuard;

public class MS_TR_DBHepler extends SQLiteOpenHelper {
	
	private static final String TAG = "DBHelper";
	private static final String DATABASE_NAME_STRING = "ms_tr_gprs_db";
	private static final int DATABASE_VERSION_STRING = 2;
	private static Context contextdb;
	/**
	 * Set only by the four-argument constructor. getUIDInfo takes its PackageManager from here, so
	 * seeding the uid tables depends on it.
	 */
	private static Context contextl;// 数据库上下文对象
	protected static final String TABLE_NET_NAME_STRING = "net";// 流量表名
	protected static final String TABLE_GPRS_USE_NAME_STRING = "gprs";// GPRS流量表名
	protected static final String TABLE_WIFI_USE_NAME_STRING = "wifi";// wifi流量表名
	protected static final String TABLE_UID_USE_NAME_STRING = "uid";// uid表名
	protected static final String TABLE_UID_TEMP_STRING = "uid_temp";// uid临时表
	protected static final String TABLE_WIFI_POINT_STRING = "wifi_point";// wifi点名
	/**
	 * Holds the app list from the most recent initTableUid run.
	 */
	private List<MS_TR_MAFlowPerUID> list;
	/**
	 * One row per network: total is the quota, and account_day is the billing day that onUpgrade
	 * reads back.
	 */
	private String create_table_net = "create table IF NOT EXISTS net("
			+ " net_id integer primary key autoincrement,"
			+ "net_name text," + "total text," + "account_day integer)";

	private String create_table_gprs = "create table IF NOT EXISTS gprs("
			+" dayg_id integer primary key autoincrement,"
			+ "date_g text," + "gprs_use text)";

	private String create_table_wifi = "create table IF NOT EXISTS wifi("
			+" wifi_id integer primary key autoincrement,"
			+ "connect_point text," + "start_time text,"
			+"stop_time text,"
			+"during_time text)";
	
	
	private String create_table_uid = "create table IF NOT EXISTS uid("
		+" _id integer primary key autoincrement,"
		+ "uid integer," + "packageName text,"+"appName text,"+"uid_use text)";
	
	/**
	 * The use column keeps each app's received plus sent byte total at the moment the row was
	 * written.
	 */
	private String create_table_uid_temp = "create table IF NOT EXISTS uid_temp("
		+" id integer primary key autoincrement,"
		+ "uid integer," + "packageName text,"+"use text)";
	
	private String create_table_wifiPoint = "create table IF NOT EXISTS wifi_point("
		+" id integer primary key autoincrement,"+ "pointName text)";

	//gprs总限制量
	private int gprs_total = 200;
	private int wifi_total = 0;

	private String locale = Locale.getDefault().getLanguage();

	public MS_TR_DBHepler(Context context) {
		super(context, DATABASE_NAME_STRING, null, DATABASE_VERSION_STRING);
	}

	public MS_TR_DBHepler(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		contextl = context;
	}

	/**
	 * The holder class is initialised on the first call, so the JVM's class-initialisation rules
	 * build the single helper lazily and only once.
	 */
	protected static MS_TR_DBHepler getDBHelper(Context context) {
		return SingletonHolder_TR.myDBHelper;
	}

	private static class SingletonHolder_TR{
		public static final MS_TR_DBHepler myDBHelper = new MS_TR_DBHepler(
				MASafeGuard.getInstance(), DATABASE_NAME_STRING, null, DATABASE_VERSION_STRING);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Below API level 8, no table is created or seeded.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
		// 建立对应的表格
		db.execSQL(create_table_net);
		db.execSQL(create_table_gprs);
		db.execSQL(create_table_wifi);
		db.execSQL(create_table_uid);
		db.execSQL(create_table_wifiPoint);
		db.execSQL(create_table_uid_temp);
		
		// 流量表需要主动往表中添加这四条数据
		initTableNet(db);
		initTableUid(db);
		initTableWifiPoint(db);
		}
	}

	/**
	 * The gprs row's billing day is read first because dropping net loses it; with no such row the
	 * day stays 1. For example, a gprs row with day 15 gives a new gprs row of total 200 and day
	 * 15. wifi_point names CMCC, ChinaUnicom and ChinaNet then become three rows of total 1000,
	 * also with day 15. Any other earlier quota values are not carried over.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//获取gprs帐单日
		int gprs_day = 1;
		Cursor cur = db.query(MS_TR_DBHepler.TABLE_NET_NAME_STRING, new String[] {"account_day"}, "net_name=?", new String[] {"gprs"}, null, null, null);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			gprs_day = cur.getInt(cur.getColumnIndex("account_day"));
		}
		cur.close();
		//删除net表
		db.execSQL("drop table net");
		//重建net表
		db.execSQL(create_table_net);
		//添加默认总流量数据
		ContentValues values = new ContentValues();
		values.put("net_name", "gprs");
		values.put("total", gprs_total);
		values.put("account_day", gprs_day);
		db.insert(MS_TR_DBHepler.TABLE_NET_NAME_STRING, null, values);
		//查询所有wifi点名写入新表中
		String wifi_name = null;
		// Each hotspot name becomes a net row with quota 1000 and the gprs billing day. net then
		// holds the mobile row plus one row per stored hotspot.
		Cursor cur1 = db.query(MS_TR_DBHepler.TABLE_WIFI_POINT_STRING, new String[]{"pointName"}, null, null, null, null, null);
		while (cur1.moveToNext()) {
			ContentValues values2 = new ContentValues();
			wifi_name = cur1.getString(cur1.getColumnIndex("pointName"));
			values2.put("net_name", wifi_name);
			values2.put("total", 1000);
			values2.put("account_day", gprs_day);
			db.insert(MS_TR_DBHepler.TABLE_NET_NAME_STRING, null, values2);
		}
		cur1.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * 获取非系统应用（含已更新的系统应用）的UID、包名和应用名
	 */
	private List<MS_TR_MAFlowPerUID> getUIDInfo() {
		// MATCH_UNINSTALLED_PACKAGES also lists apps that were removed with their data kept, so
		// those enter the list too.
		List<MS_TR_MAFlowPerUID> list = new ArrayList<MS_TR_MAFlowPerUID>();
		final PackageManager ppp = contextl.getPackageManager();
		final List<ApplicationInfo> infos = ppp
				.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
		final int count = infos.size();
		for (int i = 0; i < count; i++) {
			boolean flag = false;// 是否是系统应用,true是，false不是
			ApplicationInfo appinfo = infos.get(i);
			// A system app is skipped unless it also has FLAG_UPDATED_SYSTEM_APP. Flags with only
			// FLAG_SYSTEM give flag true and no entry, while both bits give flag false and an
			// entry. An app with neither bit also gets an entry.
			if ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				// 系统应用
				flag = true;
				if ((appinfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					flag = false;
				}
			}
			if (flag == false) {
				MS_TR_MAFlowPerUID maFlow = new MS_TR_MAFlowPerUID();
				String packageNameString = appinfo.packageName;
				maFlow.packageNameString = packageNameString;// 包名
				maFlow.uid = appinfo.uid;
				maFlow.appName = String.valueOf(appinfo.loadLabel(ppp));
				list.add(maFlow);
			}
		}
		return list;
	}

	/**
	 * 初始化流量表,向表中添加四条初始化数据
	 */
	private void initTableNet(SQLiteDatabase db) {

		// Mobile data gets the gprs_total quota of 200 and each carrier hotspot gets 1000, all
		// with billing day 1. The carrier names match those that initTableWifiPoint writes.
		ContentValues values = new ContentValues();
		values.put("net_name", "gprs");
		values.put("total", gprs_total);
		values.put("account_day", 1);
		db.insert(TABLE_NET_NAME_STRING, null, values);

		ContentValues cmcc1 = new ContentValues();
		cmcc1.put("net_name", "CMCC");
		cmcc1.put("total", 1000);
		cmcc1.put("account_day", 1);
		db.insert(TABLE_NET_NAME_STRING, null, cmcc1);
		
		ContentValues cmcc2 = new ContentValues();
		cmcc2.put("net_name", "ChinaUnicom");
		cmcc2.put("total", 1000);
		cmcc2.put("account_day", 1);
		db.insert(TABLE_NET_NAME_STRING, null, cmcc2);
		
		ContentValues cmcc3 = new ContentValues();
		cmcc3.put("net_name", "ChinaNet");
		cmcc3.put("total", 1000);
		cmcc3.put("account_day", 1);
		db.insert(TABLE_NET_NAME_STRING, null, cmcc3);
		
	}

	/**
	 * 初始化UID表和uid_temp表，从PackageManager获取非系统应用程序并存放到uid和uid_temp表
	 */	
	private void initTableUid(SQLiteDatabase db){
		// Both tables are filled from one list, so they hold the same apps in the same order.
		// uid_use starts at 0, while uid_temp stores each app's current byte counters as a
		// baseline.
		list = getUIDInfo();
		for(int i = 0 ; i< list.size();i++){
		    ContentValues uid = new ContentValues();
			uid.put("uid", list.get(i).uid);
			uid.put("appName", list.get(i).appName);
			uid.put("packageName", list.get(i).packageNameString);
			uid.put("uid_use", 0);
			db.insert(TABLE_UID_USE_NAME_STRING, null, uid);
		}
		
		for(int m = 0 ; m< list.size();m++){
			// TrafficStats returns UNSUPPORTED (-1) from each call when per-UID counts are
			// unavailable, which makes the stored sum -2.
			long download = TrafficStats.getUidRxBytes(list.get(m).uid);
			long upload = TrafficStats.getUidTxBytes(list.get(m).uid);
		    ContentValues uid_temp = new ContentValues();
		    uid_temp.put("uid", list.get(m).uid);
		    uid_temp.put("packageName", list.get(m).packageNameString);
		    uid_temp.put("use", download+upload);
			db.insert(TABLE_UID_TEMP_STRING, null, uid_temp);
		}
	}
	
	/**
	 * 初始化wifi点名，缺省是CMCC、ChinaUnicom和ChinaNet
	 */
	private void initTableWifiPoint(SQLiteDatabase db){
		// onUpgrade reads these names to rebuild the Wi-Fi quota rows in net.
		ContentValues values1 = new ContentValues();
		values1.put("pointName", "CMCC");
		db.insert(TABLE_WIFI_POINT_STRING, null, values1);
		ContentValues values2 = new ContentValues();
		values2.put("pointName", "ChinaUnicom");
		db.insert(TABLE_WIFI_POINT_STRING, null, values2);
		ContentValues values3 = new ContentValues();
		values3.put("pointName", "ChinaNet");
		db.insert(TABLE_WIFI_POINT_STRING, null, values3);
	}
	
}
