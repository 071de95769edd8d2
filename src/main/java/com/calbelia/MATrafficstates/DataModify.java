/*
 * Keeps one writable SQLite handle, taken from a helper, and offers read and write helpers over
 * tables of hotspot names, network quotas, wifi sessions, per-uid traffic counters and a uid_temp
 * staging table. Callers get the only instance through getInstance. Its constructor fetches the
 * helper and opens the database once, and every method then shares that handle. Most insert and
 * update methods synchronize on a shared lock object, while reads and several deletes do not. Wifi
 * time figures are seconds, worked out by getDuring from fixed-width "yyyy-MM-dd HH:mm:ss" strings
 * and clipped to day boundaries.
 */
package com.calbelia.MATrafficstates;
import calbelia.safeguard.trafficstates.MS_TR_DBHepler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataModify extends MS_TR_DBHepler
{ 
	/**
	 * Helper returned by getDBHelper; the database handle below is opened through it, not through
	 * this object's own superclass state.
	 */
	private MS_TR_DBHepler dbHelper;
	/**
	 * Shared handle opened in the constructor and used by every query; deleteTempAll fetches it
	 * again from dbHelper before deleting.
	 */
	private SQLiteDatabase database;
	/**
	 * Zero-length array that serves only as the monitor for the synchronized write blocks.
	 */
	private byte[] lock = new byte[0];
	private static final String TAG = "DataModify";
	/**
	 * Cached instance, set on the first getInstance call and returned unchanged after that.
	 */
	private static DataModify m_Instance = null;
	

	// 构造方法
	private DataModify(Context context)
	{
		super(context);
		dbHelper = getDBHelper(context);
		openDatabases();
	}

	// getter方法
	public static DataModify getInstance(Context context)
	{
		// Lazy creation: the context passed on the first call builds the instance, and contexts
		// passed on later calls are ignored.
		if (m_Instance == null)
		{
			m_Instance = new DataModify(context);
		}
		return m_Instance;
	}

	private void openDatabases()
	{
		// Opened once here; later methods reuse this handle rather than reopening it.
		database = dbHelper.getWritableDatabase();
	}

	// 获得所有连接的热点名字
	protected ArrayList<String> getWifiConnectedPointName()
	{
		ArrayList<String> pName = new ArrayList<String>();

		Cursor cursor = database.query("wifi_point",
				new String[] { "pointName" }, null, null, null, null, null);
		// An empty wifi_point table skips the loop, so the caller gets an empty list rather than
		// null.
		if (cursor.getCount() != 0)
		{
			while (cursor.moveToNext())
			{
				String name = cursor.getString(cursor
						.getColumnIndex("pointName"));
				pName.add(name);
			}
		}
		cursor.close();
		return pName;
	}

	// 增加一个热点名字wifi_point
	protected void addWifiConnectedPoint(String name)
	{
		synchronized (lock)
		{
			ContentValues point = new ContentValues();
			point.put("pointName", name);
			// No existence check comes first, so adding the same name twice issues two inserts.
			database.insert("wifi_point", null, point);
		}
	}
	
	// 从net表中获得账单日
	protected int getAccountDay()
	{
		int date; // 账单日
		// 在net表中查找账单日
		Cursor cursor = database.query("net",
				new String[] { "account_day" }, "net_name=?",
				new String[] { "" }, null, null, null);
		cursor.moveToFirst();
		date = cursor.getInt(cursor.getColumnIndex("account_day"));
		cursor.close();

		return date;
	}

	// 向net表中插入账单日
	protected void setAccountDay(int day)
	{
		synchronized (lock)
		{
			// There is no where clause, so every row in net gets the same account_day.
			String sql = "update net set account_day=" + day;
			database.execSQL(sql);
		}
	}
		
	/**
	 * Inserts a new net row with default values, total 1000 (M, per the comments) and billing day
	 * 1; this insert is not wrapped in the lock.
	 */
	protected void addNet(String pointName)
	{
		// 默认数据
		// net_name(网络名)，total（当月总量 ，单位M），account_day（账单日）
		ContentValues values = new ContentValues();
		values.put("net_name", pointName);
		values.put("total", 1000); // 设置当月总量，单位M
		values.put("account_day", 1); // 设置账单日,默认1号
		database.insert("net", null, values);
	}

	// 根据手机套餐设置当月总量，传入参数的单位为M
	protected void setMaxMobileFlowonThisMonth(int iFlow)
	{
		synchronized (lock)
		{
			// Only the row whose net_name is gprs is changed; iFlow is written into the SQL text
			// as a plain integer.
			String sql = "update net set total=" + iFlow
					+ " where net_name='gprs'";
			database.execSQL(sql);
		}
	}

	// 获得当月总量 配额
	public int getMaxMobileFlowonThisMonth()
	{
		// Stays 0 when no row matches, so callers read a missing quota as 0.
		int total = 0; // net表中total字段

		// 在net表中查找总量
		Cursor cursor = database.query("net",
				new String[] { "total" }, "net_name=?",
				new String[] { "" }, null, null, null);

		// 相应的总量找到
		if (cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			total = cursor.getInt(cursor.getColumnIndex("total"));
		}
		cursor.close();

		// 返回所查找当月总量
		return total;
	}

	// 根据需要查找当天流量使用记录
	protected long getMobileDayUse(String currentDay)
	{
		long use = 0; // 当天流量使用率

		Cursor cursor = database.query("",
				new String[] { "" }, "date_g=?",
				new String[] { currentDay }, null, null, null);
		if (cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			use = cursor.getLong(cursor.getColumnIndex(""));
		}
		cursor.close();
		return use;
	}

	// 更新当天记录
	protected void updateGprsDayUse(String day, long use)
	{
		synchronized (lock)
		{
			Cursor cursor = database.query("",
					new String[] { "date_g", "" }, "date_g=?",
					new String[] { day }, null,null, null);
			
			//当天第一条记录
			if (cursor.getCount() == 0)
			{
				// 若当天第一条记录，则插入
				ContentValues values = new ContentValues(); 
				values.put("date_g", day);
				values.put("", use); 
				database.insert("", null, values); 
				cursor.close();
			}
			else
			{
				cursor.moveToFirst();
				// 根据记录和广播中的记录更新
				double num = cursor.getDouble(cursor
						.getColumnIndex(""));
				String updateSql = "update gprs set gprs_use="+(use+num)
						+" where date_g=?";
				database.execSQL(updateSql, new Object[] { day });
				cursor.close();
			}
		}
	}

	// 删除预留空间外的mobile表中记录
	protected void deleteMobileRecord(String date)
	{
		database.delete("", "date_g<?", new String[] { date });
	}

	//获得月使用总量，（闭区间）
	protected long getTotalGprsUse(String startDate, String stopDate)
	{
		long numUse = 0; 
		Cursor cursor = database.query(
				"",
				new String[] { "" },
				"date_g>=? and date_g<=?",
				new String[] { startDate, stopDate }, null, null,
				null);
		if (cursor.getCount() != 0)
		{
			while (cursor.moveToNext())
			{
				numUse += cursor.getLong(cursor.getColumnIndex(""));
			}
		}
		cursor.close();
		return numUse;
	}
	
	protected boolean isLeapYear(int year)
	{
		// Gregorian rule: 2000 gives true (divisible by 400), 1900 gives false (divisible by 100
		// but not 400), 2012 gives true.
		return (year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
	}

	//设置相应无线网络套餐者能够提供的当月可使用时间
		protected void setMaxWifiTimeOnThisMonth(int iMinutes,String pointName)
		{
			synchronized (lock)
			{
				// Reuses the net.total column to hold minutes for a named wifi network; the name
				// is bound as a parameter, not concatenated.
				String sql = "update net set total="+iMinutes+
							" where net_name=?";
				database.execSQL(sql, new Object[] { pointName });
			}
		}
		
	protected int getMaxWifiTimeOnThisMonth(String pointName)
	{
		// Returns 0 when no net row has this pointName.
		int total = 0;
		Cursor cursor = database.query("net",
				new String[] { "total" }, "net_name=?",
				new String[] { pointName }, null, null, null);
		if (cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			total = cursor.getInt(cursor.getColumnIndex("total"));
		}
		cursor.close();

		return total;
	}
	
	//更新无线上网时长，传进热点名，开始时间，结束时间，时长
	protected void updateWifiUse(String connectPoint, String startTime,
			String stopTime, long duringTime)
	{
		synchronized (lock)
		{
			//在数据库中查询相应记录
			Cursor cursor = database.query(
					"wifi", new String[] { "connect_point",
							"start_time", "during_time" },
					"connect_point=? and start_time=?",
					new String[] { connectPoint, startTime }, null, null, null);
			
			// A session is identified by connect_point plus start_time. The first report inserts
			// it, and later reports add duringTime onto the stored during_time and move stop_time
			// forward. Stored 120 plus a report of 60 gives 180, so callers must pass the
			// increment, not a running total.
			if (cursor.getCount() == 0)
			{
				//未有相应记录、则插入
				ContentValues cv = new ContentValues();
				cv.put("connect_point", connectPoint);
				cv.put("start_time", startTime);
				cv.put("stop_time", stopTime);
				cv.put("during_time", duringTime);
				database.insert("wifi", null, cv);
				cursor.close();
			}
			else
			{
				cursor.moveToFirst();
				long during = cursor.getLong(cursor
						.getColumnIndex("during_time"));
				ContentValues values = new ContentValues();
				values.put("during_time", during + duringTime);
				values.put("stop_time", stopTime);
				database.update("wifi", values,
						"connect_point=? and start_time=?", new String[] {
								connectPoint, startTime });
				cursor.close();
			}
		}
	}
   
	//获得相应AP名字的上网记录,用于显示
	protected ArrayList<Map<String, Object>> getWifiAPDetail(String apName)
	{
		ArrayList<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
		Cursor cursor = database.query("wifi", new String[] {
				 "start_time",
				"stop_time", "during_time" }, "connect_point=?",
				new String[] { apName }, null, null, null);
		if (cursor.getCount() > 0)
		{
			while (cursor.moveToNext())
			{
				Map<String, Object> hm = new HashMap<String, Object>();
				 String start = cursor.getString(cursor.getColumnIndex("start_time"));
				 hm.put("start_time", start);
				 String stop = cursor.getString(cursor.getColumnIndex("stop_time"));
				 hm.put("stop_time", stop);
				// 时长以分钟显示
				String during = String.valueOf((cursor.getLong(cursor
						.getColumnIndex("during_time")))/60);
				hm.put("during_time", during+"min");
				al.add(hm);
			}
		}
		cursor.close();

		return al;
	}

	//获得wifi记录,按照AP进行分组
	protected List<MAWifiPerAP> getWifiFromAPDetail()
	{
		List<MAWifiPerAP> list = new ArrayList<MAWifiPerAP>();
		// Yields one row per hotspot with its summed during_time. The aggregate's column name
		// "sum(during_time)" is the key read below, so the SQL expression and that key must change
		// together.
		Cursor cursor = database
				.rawQuery(
						"select connect_point, sum(during_time) from wifi group by connect_point",
						null);
		Log.i("----", String.valueOf(cursor.getCount()));
		if (cursor.getCount() > 0)
		{
			while (cursor.moveToNext())
			{
				MAWifiPerAP w = new MAWifiPerAP();
				w.apNameString = cursor.getString(cursor
						.getColumnIndex("connect_point"));
				w.perAPTime = cursor.getLong(cursor
						.getColumnIndex("sum(during_time)"));
				list.add(w);
			}
		}
		cursor.close();
		return list;
	}
	
	//获得wifi总时长，所有热点的wifi上网时长之和
	protected long getWifiTimeAll() 
	{
		long num = 0;
		Cursor cursor = database.query("wifi",
				new String[] { "during_time" }, null, null, null, null,
				null);

		// Sums every session's during_time across all hotspots; the table has no filter, and an
		// empty table gives 0.
		while (cursor.moveToNext())
		{
			num += cursor.getLong(cursor.getColumnIndex("during_time"));
		}
		cursor.close();

		return num;
	}

	//获得某热点在指定日期的上网时长
	protected long getWifiDayConnectedTime(String current,String point)
	{
		//上网时长，单位s
		long use = 0;
		
		// Picks this hotspot's sessions that overlap the day. Plain string comparison works
		// because the timestamps are fixed-width and zero-padded, and "24:00:00" sorts after any
		// real time that day.
		Cursor cursor = database.query("wifi",
				new String[] { "start_time", "stop_time" },	"start_time<=? and stop_time>=? and connect_point=?", 
				new String[] { current+" 24:00:00", current+" 00:00:00",point }, null,
				null, null);
		if (cursor.getCount() != 0)
		{
			while (cursor.moveToNext())
			{
				//获取起始时间和结束时间
				String start = cursor.getString(cursor.getColumnIndex("start_time"));
				String stop = cursor.getString(cursor.getColumnIndex("stop_time"));
				
				//获取起始时间和结束时间日期
				String start_date = start.substring(0, 10);
				String stop_date = stop.substring(0, 10);
				
				//起始时间和结束时间在同一天
				if(start_date.compareTo(stop_date) == 0)
				{	
					use += this.getDuring(start, stop);
				}
				else
				{
					// The session began before the day, so count from that day's midnight to
					// either its end (if the session runs on) or the stop time. D-1 23:00:00 to D
					// 01:30:00 with current D counts 5400 s.
					if(start_date.compareTo(current) < 0)
					{
						//该天无线开始时间小于该天
						use += getDuring(current+" 00:00:00", stop_date.compareTo(current)>0?current+" 24:00:00":stop);
					}
					else
					{
						// The session began on the day and ends later, so count only up to
						// 24:00:00 of the start day. From 22:00:00 that gives (24-22)*3600 = 7200
						// s, since getDuring accepts hour 24.
						if(stop_date.compareTo(current) > 0)
						{
							//该天无线结束时间大于该天
							use += getDuring(start, start_date+" 24:00:00");
						}
					}
				}
			}
		}
		cursor.close();

		return use;
	}
		
	//获得相应记录，按天调用
	protected long getWifiTotalTimeUsed(String start,String stop,
			String connect_point)
	{
		//上网时长，单位s
		long use = 0;
		
		// Sessions of this hotspot that overlap the closed day range start..stop, using the same
		// string-window trick as getWifiDayConnectedTime.
		Cursor cursor = database.query("wifi",
				new String[] { "start_time","stop_time" },	
				"start_time<=? and stop_time>=? and connect_point=?", 
				new String[] { stop+" 24:00:00", start+" 00:00:00",connect_point }, null,
				null, null);
		
		if (cursor.getCount() > 0)
		{
			while (cursor.moveToNext())
			{
				String start_time = cursor.getString(cursor.getColumnIndex("start_time"));
				String stop_time = cursor.getString(cursor.getColumnIndex("stop_time"));
				String start_d = start_time.substring(0, 10);
				String stop_d = stop_time.substring(0, 10);
				
				//补偿开始时间小于起始时间的上网时长
				if(start_d.compareTo(start) < 0)
				{
					use += getDuring(start+" 00:00:00", stop_d.compareTo(stop)>0?stop+" 24:00:00":stop_time);
				}
				//上网时间已经包含在起始和终止时间之间
				else if(stop_d.compareTo(stop) <= 0)
				{
					use += getDuring(start_time, stop_time);					
				}
				//补偿结束时间大于终止时间的上网时长
				else if(stop_d.compareTo(stop) > 0)
				{
					use += getDuring(start_time, stop+" 24:00:00");
				}				
			}
		}
		cursor.close();

		return use;
	}

	//从数据库中删除结束时间不晚于该天的实时记录
	protected void deleteRecordFromWifi(String date)
	{
		// The comparison is on strings. If date is a bare yyyy-MM-dd value, a stop_time on that
		// same day sorts after it (same prefix, longer string), so only sessions that ended on
		// earlier days match.
		database.delete("wifi", "stop_time<=?", new String[] { date + "" });
	}

	/*-----------------uid/uid_temp表操作-------------*/
	//根据具体应用程序返回该uid使用记录
	protected List<MAFlowPerUID> getMobileFromUID()
	{
		List<MAFlowPerUID> setlist = new ArrayList<MAFlowPerUID>();
		// Ordered by uid_use descending, so the heaviest users come first in the returned list.
		Cursor cursor = database.rawQuery(
				"select * from uid order by uid_use desc", null);
		while (cursor.moveToNext())
		{
			MAFlowPerUID pu = new MAFlowPerUID();
			pu.uid = cursor.getInt(cursor.getColumnIndex("uid"));
			pu.packageNameString = cursor.getString(cursor
					.getColumnIndex("packageName"));
			pu.appName = cursor.getString(cursor.getColumnIndex("appName"));
			pu.uidFlow = cursor.getLong(cursor.getColumnIndex("uid_use"));
			setlist.add(pu);
			Log.i("getuiduse",
					pu.uid + "  " + pu.packageNameString + "  " + pu.appName
							+ "   " + pu.uidFlow);
		}
		cursor.close();
		return setlist;
	}
  
	//获取所有的uid值
	protected List<Integer> getAllUid()
	{
		List<Integer> uids = new ArrayList<Integer>();
		// Reads every uid row with no filter and returns the uids in whatever order SQLite gives.
		Cursor cursor = database.query("uid",
				new String[] { "uid" }, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			uids.add(cursor.getInt(cursor.getColumnIndex("uid")));
		}
		cursor.close();

		return uids;
	}

	//添加uid，包名，应用名和时长
	protected void addUID(int uid, String packageName, String appName, long use)
	{
		synchronized (lock)
		{
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("packageName", packageName);
			values.put("appName", appName);
			values.put("uid_use", use);

			// No duplicate check is made here; callers decide whether the uid is already stored.
			database.insert("uid", null, values);
			Log.i("adduid","uid \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd\ufffd\ufffd\u00bc");
		}
	}
 
	//更新对应uid值的使用时长
	protected void updateUidUse(int uid, long use)
	{

		synchronized (lock)
		{
			Log.i("DataModify updateUidUse", "");
			Cursor cursor = database.query(
					"uid",
					new String[] { "uid", "packageName", "appName", "uid_use" },
					"uid=?", new String[] { String.valueOf(uid) }, null, null,
					null);
			// An unknown uid changes nothing. num is a double, so the SQL text holds a decimal:
			// stored 1000 plus use 500 writes "uid_use=1500.0" for that uid.
			if (cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				double num = cursor.getLong(cursor.getColumnIndex("uid_use"));
				String sql = "update uid set uid_use=" + (use+num)
						+ " where uid='" + uid+"'";
				database.execSQL(sql);
			}
			cursor.close();

		}
	}
  
	//删除一条记录
	protected void deleteAnRecordFromUID(int uid)
	{
		synchronized (lock)
		{
			// The uid is matched as quoted text in the where clause.
			database.execSQL("delete from uid where uid='"+uid+"'");
			Log.i("uid delete", "");
		}
	}
  
	//删除所有uid的记录，将使用量置为0
	protected void deleteAllFromUID()
	{
	  // Despite the name, no rows are removed: uid_use is set to 0 on every row, and uid,
	  // packageName and appName stay.
	  ContentValues values=new ContentValues(); 
	  values.put("uid_use",0); 
	  database.update("uid", values, null, null);
	}

	//删除临时表中某个uid的记录
	protected void deleteAnRecordFromUIDTemp(int uid)
	{
	    synchronized (lock)
		{
	    	database.execSQL("delete from uid_temp where uid='"+uid+"'");
		}
	}

	//获取所有uid所占的流量
	protected long getAllUIDTotalUse()
	{
		long total = 0;
		Cursor cursor = database.query("uid",
				new String[] { "uid_use" }, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			// Each getDouble value is added into a long through compound assignment, which narrows
			// it on every step.
			total += cursor.getDouble(cursor.getColumnIndex("uid_use"));
		}
		cursor.close();
		return total;
	}
   
	//根据包名判断该包名对应的uid是否存在
	protected boolean isUidExist(String processName)
	{
		// A null or empty name returns true, so callers treat it as already present and go no
		// further.
		if (processName == null || processName.length() == 0)
		{
			return true;
		}

		boolean isExsit = false;
		Cursor cursor = database.query("uid",	
				new String[] { "packageName" }, null,
				null, null, null, null);

		// Linear scan over every stored packageName that stops at the first exact match; no rows
		// gives false.
		while (cursor.moveToNext())
		{
			String pName = cursor.getString(cursor.getColumnIndex("packageName"));
			Log.d("debug","add package "+pName);
			if (pName.equals(processName))
			{
				isExsit = true;
				break;
			}
		}
		cursor.close();
		return isExsit;
	}
	
	//两个日期相减
	protected long getDuring(String start, String stop)
	{
		//起始年
		int starttime_year = Integer.parseInt(start.substring(0, 4));
		//终止年
		int stoptime_year = Integer.parseInt(stop.substring(0, 4));
		//起始月
		int starttime_month = Integer.parseInt(start.substring(5, 7));
		//终止月
		int stoptime_month = Integer.parseInt(stop.substring(5, 7));
		//起始日
		int starttime_day = Integer.parseInt(start.substring(8, 10));
		//终止日
		int stoptime_day = Integer.parseInt(stop.substring(8, 10));
		//起始时
		int starttime_hour = Integer.parseInt(start.substring(11, 13));
		//终止时
		int stoptime_hour = Integer.parseInt(stop.substring(11, 13));
		//起始分
		int starttime_minite = Integer.parseInt(start.substring(14, 16));
		//终止分
		int stoptime_minite = Integer.parseInt(stop.substring(14, 16));
		//起始秒
		int starttime_second = Integer.parseInt(start.substring(17, 19));
		//终止秒
		int stoptime_second = Integer.parseInt(stop.substring(17, 19));
		//小时之差
		int duringTime_hour = 0;
		// Minute and second differences are worked out below by borrowing from the next larger
		// unit whenever they would go negative.
		int duringTime_minite = 0;
		int duringTime_second = 0;
		
		//相差小时数
		if (starttime_year != stoptime_year)
		{
			//跨年时起始月按31天算
			duringTime_hour = (31 + stoptime_day-starttime_day) * 24 + stoptime_hour - starttime_hour;
		}
		else
		{
			//跨月时按起始月的天数算
			if (starttime_month != stoptime_month)
			{
				// 31天的月份
				if (starttime_month == 1 || starttime_month == 3
						|| starttime_month == 5 || starttime_month == 7
						|| starttime_month == 8 || starttime_month == 10)
				{
					// The months differ, so the days of the start month are added. 03-31 23:00:00
					// to 04-01 01:00:00 gives (31+1-31)*24 + 1 - 23 = 2 hours.
					duringTime_hour = (31 + stoptime_day-starttime_day) * 24 + stoptime_hour - starttime_hour;
				}
				else if (starttime_month == 4 || starttime_month == 6
						|| starttime_month == 9 || starttime_month == 11)
				{
					// Start month with 30 days; same formula as above with 30.
					duringTime_hour = (30 + stoptime_day-starttime_day) * 24 + stoptime_hour - starttime_hour;
				}
				else if (starttime_month == 2 && isLeapYear(starttime_year))//闰年
				{
					// February of a leap year, as decided by isLeapYear, counts 29 days.
					duringTime_hour = (29 + stoptime_day-starttime_day) * 24 + stoptime_hour - starttime_hour;
				}
				else//平年
				{
					// Every other start month (including February of a common year) falls here and
					// counts 28 days.
					duringTime_hour = (28 + stoptime_day-starttime_day) * 24 + stoptime_hour - starttime_hour;
				}
			}
			else
			{
				// Same month: 5 10:00:00 to 6 09:00:00 gives 1*24 + 9 - 10 = 23 hours.
				duringTime_hour=(stoptime_day-starttime_day)*24+stoptime_hour-starttime_hour;
			}
		}
		// Borrow an hour when the minutes go backwards: 10:50:00 to 11:10:00 gives hour 0 and
		// minute 20, so 1200 s.
		if ((stoptime_minite < starttime_minite))
		{
			duringTime_hour = duringTime_hour - 1;
			duringTime_minite = stoptime_minite + 60 - starttime_minite;
		}
		else
		{
			duringTime_minite = stoptime_minite - starttime_minite;
		}
		
		// Borrow a minute for seconds when one is available. Otherwise borrow an hour and set the
		// minutes to 59: 10:00:50 to 11:00:10 gives 0 h 59 m 20 s, so 3580 s.
		if((stoptime_second < starttime_second) && (duringTime_minite > 0))
		{
			duringTime_minite = duringTime_minite - 1;
			duringTime_second = stoptime_second + 60 - starttime_second;			
		}
		else if((stoptime_second < starttime_second) && (duringTime_minite == 0))
		{
			duringTime_hour = duringTime_hour - 1;
			duringTime_minite = 59;
			duringTime_second = stoptime_second + 60 - starttime_second;			
		}
		else
		{
			duringTime_second = stoptime_second - starttime_second;			
		}
		
		// Computed in int arithmetic and widened to long only on return.
		return (duringTime_hour * 60 * 60 + duringTime_minite * 60 + duringTime_second);

	}
	
	//插入更新信息
	protected void insertIntoTempTable(int uid, String packageName, long use)
	{
		synchronized (lock)
			{
			ContentValues values = new ContentValues(); // 实例化ContentValues
		    values.put("uid", uid);
		    values.put("packageName", packageName);
		    // The column named use holds this uid's staged traffic value, later read by
		    // getUIDUseTemp and overwritten by updateUIDTempUse.
		    values.put("use", use);
		    database.insert("uid_temp", null, values); 
		}
	}
	//查找uid
	protected int findUID(String packageName)
	{
		//该应用程序uid不存在
		int uid = 0;
		Cursor cursor = database.query("uid_temp",
				new String[] { "uid" }, "packageName=?",
				new String[] { packageName }, null, null, null);		
		// No row means 0 is returned; when several rows share the package name, the first row's
		// uid wins.
		if(cursor.getCount() == 0)
		{
			//说明该uid不在当前数据库中，直接跳过
			cursor.close();
		}
		else
		{
			cursor.moveToFirst();
			//该uid在日志中找到        
			uid = cursor.getInt(cursor.getColumnIndex("uid"));
			cursor.close();
		}
		return uid;
	}	
	
	//查找临时的使用时间
	protected long getUIDUseTemp(int uid)
	{
		long use = 0;
		// 获得该uid的使用量从临时数据库
		Cursor cursor = database.query("uid_temp",
				new String[] { "use" }, "uid=?",
				new String[] { String.valueOf(uid) }, null, null, null);
						
		// Returns 0 when the uid has no uid_temp row; otherwise it reads the first match.
		if (cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			//该uid在日志中找到	
			use = cursor.getLong(cursor.getColumnIndex("use"));
		}
		cursor.close();
		return use;	
	}
	
	//更新临时表中的值
	protected void updateUIDTempUse(int uid, long total)
	{
		synchronized (lock)
		{			
			// Overwrites the value rather than adding to it, unlike updateUidUse on the uid table.
			String sql = "update uid_temp set use=" + total + " where uid='" + uid+"'";
			database.execSQL(sql);

		}
	}
    
	//获得保存的uid数组
	protected List<MAFlowPerUID> getUIDArrayTemp()
	{
		List<MAFlowPerUID> l = new ArrayList<MAFlowPerUID>();
		Cursor cursor = database.query("uid_temp",
				new String[] { "uid","packageName" }, null, null,
				null, null, null);
		// Only uid and packageNameString are filled; the other MAFlowPerUID fields are left unset
		// here.
		while (cursor.moveToNext())
		{
			String pName = cursor.getString(cursor.getColumnIndex("packageName"));
		    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
			MAFlowPerUID m = new MAFlowPerUID();
			m.packageNameString = pName;
			m.uid = uid;
			l.add(m);
		}
		cursor.close();
		return l;
	}

	//删除临时表中所有记录
	protected void deleteTempAll()
	{	
	    // Fetches the handle from dbHelper again before clearing uid_temp; this delete is not
	    // wrapped in the lock.
	    database = dbHelper.getWritableDatabase();
		database.execSQL("delete from uid_temp");
	}

}
