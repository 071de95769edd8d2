/*
 * Stores and reads the traffic data kept in one writable SQLite database. The tables are gprs for
 * mobile data per day, wifi for Wi-Fi sessions per access point, uid and uid_temp for per-UID
 * flow, net for limits and the billing day, and wifi_point for known access point names. A lazy
 * holder builds the single instance from the application object, and the constructor opens the
 * database once, so every method shares the same database field. The writers that read a row and
 * then insert or update it take the byte-array lock, so the read and the write are not
 * interleaved; readers query without it. Days are compared as text, so they must be zero-padded
 * yyyy-MM-dd and times yyyy-MM-dd HH:mm:ss, which getDuring also parses by fixed character
 * positions.
 */
package calbelia.safeguard.trafficstates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;

public class MS_TR_DateModify extends MS_TR_DBHepler{
		
	/**
	 * Helper from the static getDBHelper factory; openDatabases and deleteTempAll both take the
	 * writable database from it.
	 */
	private MS_TR_DBHepler dbHelper;
	private SQLiteDatabase database;
	/**
	 * Zero-length array used only as the monitor for the synchronized blocks below.
	 */
	private byte [] lock=new byte[0];
	
	/**
	 * Private, so the holder class is the only creator; the database is opened here, so every
	 * method can use database without checking it.
	 */
	private MS_TR_DateModify(Context c){
		super(c);
		dbHelper=MS_TR_DBHepler.getDBHelper(c);
		openDatabases(c);
	}
	/**
	 * Returns the instance built when the holder class is first loaded; JVM class initialization
	 * runs that construction once, even under concurrent calls.
	 */
	public static MS_TR_DateModify getInstance(){
		return SingletonHolder_TR_DateModify.m_Instance;
	}
	private static class SingletonHolder_TR_DateModify{
		public static final MS_TR_DateModify m_Instance =new MS_TR_DateModify(MASafeGuard.getInstance());
	}
	private static final String TAG = "DataModify";
	//打开数据库
	private synchronized void openDatabases(Context c) {
		database = dbHelper.getWritableDatabase();
	}
	//得到WIFI连接点名称
	public ArrayList<String> getWifiConnectedPointName()
	{
		ArrayList<String> pName=new ArrayList<String>();
		// Reads every row; an empty table gives an empty list.
		Cursor cursor=database.query("wifi_point", new String[]{"pointName"}, null, null, null, null, null);
		if (cursor.getCount()==0)
		{
			
		}
		else
		{
			while (cursor.moveToNext())
			{
				String name=cursor.getString(cursor.getColumnIndex("pointName"));
				pName.add(name);
			}
		}
		cursor.close();
		return pName;
	}
	public void addWifiConnectedPoint(String name)
	{
		synchronized (lock) {
		ContentValues point=new ContentValues();
		point.put("pointName", name);
		database.insert("wifi_point", null, point);
		}
	}	
	
	//得到统计信息设置日期
	public int getAccountDay()
	{
		// Reads the gprs row of net; that row must exist, because with an empty cursor moveToFirst
		// leaves no row to read. addNet creates rows with account_day 1.
		Cursor cursor=database.query("net", new String[]{"account_day"}, "net_name=?", new String[]{"gprs"}, null, null, null);
		cursor.moveToFirst();
		int date=cursor.getInt(cursor.getColumnIndex("account_day"));
		cursor.close();
		return date;
	}
	//更改统计信息日期
	public void setAccountDay(int day)
	{
		synchronized (lock) {
		// No where clause, so every row of net, gprs and Wi-Fi points alike, gets the same billing
		// day.
		String sql="update net set account_day="+day;
		database.execSQL(sql);
		}
	}
	//添加网络
	public void addNet(String pointName)
	{
		// A new network starts with a total of 1000 and billing day 1; net_name is whatever the
		// caller passes.
		ContentValues values=new ContentValues();
		values.put("net_name", pointName);
		values.put("total", 1000);
		values.put("account_day", 1);
		database.insert("net", null, values);
	}
	//更改本月最大流量
	public void setMaxMobileFlowonThisMonth(int iFlow)
	{
		synchronized (lock) {
		// Only the gprs row changes; Wi-Fi rows hold minutes in the same total column (see
		// setMaxWifiTimeOnThisMonth).
		String sql="update net set total="+iFlow+" where net_name='gprs'";
		database.execSQL(sql);
		}
	}
	//取得最大值
	public int getMaxMobileFlowonThisMonth()
	{
		// Stays 0 when there is no gprs row.
		int total=0;
		Cursor cursor=database.query("net", new String[]{"total"},"net_name=?", new String[]{"gprs"}, null, null, null);
		if (cursor.getCount() != 0){
			cursor.moveToFirst();
			total= cursor.getInt(cursor.getColumnIndex("total"));	
		}
		cursor.close();
		return total;
	}
	//得到某天的gprs流量使用情况(参数为当日的日期)
	public long getMobileDayUse(String currentDay)
	{
		long use=0;
		// currentDay must equal the stored date_g text; a missing day returns 0, and if several
		// rows share the day only the first is read.
		Cursor cursor=database.query("gprs", new String[]{"gprs_use"},
				"date_g=?", new String[]{currentDay}, null, null, null);
		if (cursor.getCount()!=0)
		{
			cursor.moveToFirst();
			use=cursor.getLong(cursor.getColumnIndex("gprs_use"));			
		}
		cursor.close();
		return use;
	}
	//添加或者更新Gprs流量使用情况
	public void updateGprsDayUse(String day,long use)
	{
		synchronized (lock) {
		// The query and the insert or update stay under one lock, so two callers cannot both see
		// no row and then both insert.
		Cursor cursor=database.query("gprs", new String[]{"date_g","gprs_use"}, "date_g=?", new String[]{day}, null, null, null);
		if (cursor.getCount()==0)
		{
			ContentValues values=new ContentValues();
			values.put("date_g", day);
			values.put("gprs_use",use);
			database.insert("gprs", null, values);
			cursor.close();
		}
		else
		{
			cursor.moveToFirst();
			// Adds to the stored value instead of replacing it. Because use plus the double num is
			// a double, 500 stored plus 200 gives the SQL gprs_use=700.0.
			double num=cursor.getDouble(cursor.getColumnIndex("gprs_use"));
			String sql="update gprs set gprs_use="+(use+num)+" where date_g=?";
			database.execSQL(sql, new Object[]{day});
			cursor.close();
		}
		}
	}
	//删除指定日期之前的数据
	protected void deleteMobileRecord(String date)
	{
		// Deletes only days strictly before date, compared as text; the given day itself is kept.
		database.delete("gprs", "date_g<?", new String[]{date});
	}
	//获取某段时间内的总流量信息
	public long getTotalGprsUse(String startDate,String stopDate)
	{
		long numUse=0;
		// Both bounds are inclusive; with no matching rows the sum stays 0.
		Cursor cursor=database.query("gprs",new String[]{"gprs_use"},"date_g>=? and date_g<=?",
				new String[]{startDate,stopDate} , null, null, null);
		if (cursor.getCount()==0)
		{
		}
		else
		{
			while (cursor.moveToNext())
			{
				numUse+=cursor.getLong(cursor.getColumnIndex("gprs_use"));
			}
		}
		cursor.close();		
		return numUse;
	}
	public boolean isLeapYear(int year)
	{
		boolean flag=false;
		// Divisible by 400, or by 4 but not by 100: 400 and 8 are leap, 100 is not.
		if (year%400==0)
		{
			flag=true;
		}
		else if(year%100!=0&&year%4==0)
		{
			flag=true;
		}
		return flag;
	}
	
	//更改某个网络最大时间
	public void setMaxWifiTimeOnThisMonth(int iMinutes,String pointName)
	{
		synchronized (lock) {
		// Writes minutes into the same total column that holds the gprs flow limit; pointName is
		// bound as a parameter.
		String sql="update net set total="+iMinutes+" where net_name=?";
		database.execSQL(sql, new Object[]{pointName});
		}
	}
	//取得某个网络最大时间
	public int getMaxWifiTimeOnThisMonth(String pointName)
	{
		// 0 when the access point has no row in net.
		int total=0;
		Cursor cursor=database.query("net", new String[]{"total"},"net_name=?", new String[]{pointName}, null, null, null);
		if (cursor.getCount() != 0){
			cursor.moveToFirst();
			total= cursor.getInt(cursor.getColumnIndex("total"));	
		}
		cursor.close();
		return total;
	}
	//Wifi使用情况(参数为连接网络热点名称，连接网络的起始时间，断开连接的时间，使用时间(单位为秒))
	public void updateWifiUse(String connectPoint,String startTime,String stopTime,long duringTime)
	{
		synchronized (lock) {
		// A session is keyed by access point plus start_time. The first report inserts it; later
		// reports add duringTime seconds and move stop_time forward. For example, 120 stored plus
		// 60 reported becomes 180.
		Cursor cursor=database.query("wifi", new String[]{"connect_point","start_time","during_time"},
				"connect_point=? and start_time=?", new String[]{connectPoint,startTime}, null, null, null);
		if (cursor.getCount()==0)
		{
	    	ContentValues cv=new ContentValues();
	    			cv.put("connect_point", connectPoint);
	    			cv.put("start_time",startTime);
	    			cv.put("stop_time", stopTime);
	    			cv.put("during_time", duringTime);
	    			database.insert("wifi", null, cv);
	    	cursor.close();
	    		}
		else
		{
			cursor.moveToFirst();
			long during=cursor.getLong(cursor.getColumnIndex("during_time"));
			ContentValues values=new ContentValues();
			values.put("during_time", during+duringTime);
			values.put("stop_time", stopTime);
			database.update("wifi", values,"connect_point=? and start_time=?",new String[]{connectPoint,startTime});
			cursor.close();
		}
		}
	}
	//得到一个AP的详细信息
	public ArrayList<Map<String,Object >> getWifiAPDetail(String apName)
	{
		ArrayList<Map<String,Object >> al=new ArrayList<Map<String,Object>>();
		Cursor cursor = database.query("wifi", new String[]{"start_time","stop_time","during_time"}, "connect_point=?",
				new String[]{apName}, null, null, null);
		if (cursor.getCount()>0)
		{
			while (cursor.moveToNext())
			{
				HashMap<String,Object> hm=new HashMap<String, Object>();
				hm.put("start_time", cursor.getString(cursor.getColumnIndex
						("start_time")));
				hm.put("stop_time", cursor.getString(cursor.getColumnIndex
						("stop_time")));
				// Integer division turns seconds into whole minutes, so 119 seconds shows as 1min.
				String during=String.valueOf(cursor.getLong(cursor.
						getColumnIndex("during_time"))/60);
				hm.put("during_time", during+"min");
				al.add(hm);
			}
		}
		cursor.close();
		return al;
	}
	//得到各个wifi的使用情况
	public List<MS_TR_MAWifiPerAP> getWifiFromAPDetail()
	{
		List<MS_TR_MAWifiPerAP> list=new ArrayList<MS_TR_MAWifiPerAP>();
		// One entry per access point with its summed seconds; the sum is read back under the
		// expression text sum(during_time) as its column name.
		Cursor cursor=database.rawQuery("select connect_point, sum(during_time) from wifi group by connect_point", null);
		if (cursor.getCount()>0)
		{
			while(cursor.moveToNext())
			{
				MS_TR_MAWifiPerAP w=new MS_TR_MAWifiPerAP();
				w.apNameString=cursor.getString(cursor.getColumnIndex("connect_point"));
				w.perAPTime=cursor.getLong(cursor.getColumnIndex("sum(during_time)"));
				list.add(w);				
			}
		}
		cursor.close();
		return list;
	}
	//得到总链接的时间
	public long getWifiTimeAll()
	{
		long num=0;
		// Sums every session of every access point, in seconds.
		Cursor cursor = database.query("wifi", new String[]{"during_time"}, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			num+=cursor.getLong(cursor.getColumnIndex("during_time"));
		}
		cursor.close();
		return num;
	}
	//得到当日某个连接点的Wifi连接时间
	public long getWifiDayConnectedTime(String current,String point)
	{
		long use=0;
		// Picks sessions that overlap the day: start at or before 24:00:00 and stop at or after
		// 00:00:00 of current. As text, 24:00:00 sorts after any real time of that day.
		Cursor cursor=database.query("wifi",new String[]
				{"start_time","stop_time"},"start_time<=? and stop_time>=? and connect_point=?",
				new String[]{current+" 24:00:00",current+" 00:00:00",point}, null, null, null);
		if (cursor.getCount()!=0)
		{
			while(cursor.moveToNext())
			{
				String start=cursor.getString
				(cursor.getColumnIndex("start_time"));
				String stop=cursor.getString
				(cursor.getColumnIndex("stop_time"));
				// The first 10 characters are the yyyy-MM-dd day part, compared as text with
				// current.
				String start_date=start.substring(0,10);
				String stop_date=stop.substring(0,10);
				// Starts and stops on the same day: counted whole. The overlap filter means that
				// day is current.
				if (start_date.compareTo(stop_date)==0)
				{
					use+=getDuring(start, stop);
				}
				else if (start_date.compareTo(current)<0)
				{
					use+=getDuring(current+" 00:00:00", stop_date.compareTo(current)>0?current+" 24:00:00":stop);
				}
				else if (stop_date.compareTo(current)>0)
				{
					use+=getDuring(start, start_date+" 24:00:00");
				}
			}
		}
		cursor.close();
		return use;
	}
	//获取某段时间内连接某个网络点的总Wifi连接时间
	public long getWifiTotalTimeUsed(String start,String stop,String connect_point)
	{
		long use=0;
		//查询落在此时间段内,连接某个网络点的所有记录
		Cursor cursor=database.query("wifi", new String[]{"start_time","stop_time"}, "start_time<=? and stop_time>=? and connect_point=?",
				new String[]{stop+" 24:00:00",start+" 00:00:00",connect_point}, null, null, null);
		if (cursor.getCount()>0)
		{
			while (cursor.moveToNext())
			{
				String start_time=cursor.getString(cursor.getColumnIndex("start_time"));
				String stop_time=cursor.getString(cursor.getColumnIndex("stop_time"));
				String start_d=start_time.substring(0,10);
				String stop_d=stop_time.substring(0,10);
				// Began before the range: clipped at start's midnight, and also at stop's 24:00:00
				// if it runs past the range.
				if (start_d.compareTo(start)<0)
				{
					use+=getDuring(start+" 00:00:00", stop_d.compareTo(stop)>0?stop+" 24:00:00":stop_time);
				}
				else if (stop_d.compareTo(stop)<=0)
				{
					use+=getDuring(start_time, stop_time);
				}
				else if (stop_d.compareTo(stop)>0)
				{
					use+=getDuring(start_time, stop+" 24:00:00");
				}
			}
		}
		cursor.close();
		return use;
	}
	//清除指定日期之前结束的记录
	public void deleteRecordFromWifi(String date)
	{
		// Removes sessions that ended at or before the first second of date; a session still
		// running into date is kept.
		database.delete("wifi", "stop_time<=?", new String[]{date+" 00:00:00"});
	}
	//得到UID流量使用情况
	public List<MS_TR_MAFlowPerUID> getMobileFromUID()
	{
		List<MS_TR_MAFlowPerUID> setlist=new ArrayList<MS_TR_MAFlowPerUID>();
		// Sorted by uid_use descending, so the heaviest user comes first.
		Cursor cursor=database.rawQuery("select * from uid order by uid_use desc", null);
		while (cursor.moveToNext())
		{
			MS_TR_MAFlowPerUID pu=new MS_TR_MAFlowPerUID();
			pu.uid=cursor.getInt(cursor.getColumnIndex("uid"));
			pu.packageNameString=cursor.getString(cursor.getColumnIndex("packageName"));
			pu.appName=cursor.getString(cursor.getColumnIndex("appName"));
			pu.uidFlow=cursor.getLong(cursor.getColumnIndex("uid_use"));
			setlist.add(pu);
		}
		cursor.close();
		return setlist;
	}
	//得到现有的UID列表
	public List<Integer> getAllUid()
	{
		List<Integer> uids=new ArrayList<Integer>();
		Cursor cursor=database.query("uid", new String[]{"uid"}, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			uids.add(cursor.getInt(cursor.getColumnIndex("uid")));
		}
		cursor.close();
		return uids;
	}
	//增加一个UID使用流量
	public void addUID(int uid,String packageName,String appName,long use)
	{
		synchronized (lock) {
		ContentValues values=new ContentValues();
		values.put("uid", uid);
		values.put("packageName", packageName);
		values.put("appName", appName);
		values.put("uid_use", use);
		database.insert("uid", null, values);
		}
	}
	//更新UID使用流量
	public void updateUidUse(int uid,long use)
	{
		synchronized (lock) {
		// Adds use to the stored value, with a double in the SQL: 300 stored plus 50 sets
		// uid_use=350.0. A uid with no row is left as it is, so addUID must create the row first.
		Cursor cursor=database.query("uid", new String[]{"uid","packageName","appName","uid_use"}, "uid=?", new String[]{String.valueOf(uid)}, null, null, null);
		if (cursor.getCount()==0)
		{
		}
		else
		{
			cursor.moveToFirst();
			double num=cursor.getLong(cursor.getColumnIndex("uid_use"));
			String sql="update uid set uid_use="+(use+num)+" where uid="+"'"+uid+"'";
			database.execSQL(sql);
		}
		cursor.close();
		}
	}
	//清除uid表中一个纪录
	public void deleteAnRecordFromUID(int uid)
	{
		synchronized (lock) {
		String sql="delete from uid where uid="+"'"+uid+"'";
		database.execSQL(sql);
		}
	}
	//将uid表中所有记录的流量使用清零
	public void deleteAllFromUID()
	{
		// Keeps every row and only sets each uid_use to 0.
		ContentValues values=new ContentValues();
		values.put("uid_use", 0);
		database.update("uid", values, null, null);
	}
	//清除uid_temp表中一个纪录
	protected void deleteAnRecordFromUIDTemp(int uid)
	{
		synchronized (lock) {
		String sql="delete from uid_temp where uid="+"'"+uid+"'";
		database.execSQL(sql);
		}
	}
	//得到所有的UID使用情况
	protected long getAllUIDTotalUse()
	{
		long total=0;
		Cursor cursor = database.query("uid", new String[]{"uid_use"},null, null, null, null, null);
		while (cursor.moveToNext())
		{
			// Each value is read as a double; the compound assignment casts each running total
			// back to long.
			total+=cursor.getDouble(cursor.getColumnIndex("uid_use"));
		}
		cursor.close();
		return total;
	}
	//判断是否存在此UID
	public boolean isUidExist(String processName)
	{
		boolean isExsit=false;
		// A null or empty name returns true without any query.
		if (processName==null||processName.length()==0)
		{
			isExsit=true;
		}
		else
		{
			// Scans every packageName and stops at the first equal one.
			Cursor cursor=database.query("uid", new String[]{"packageName"}, null, null, null, null, null);
			while (cursor.moveToNext())
			{
				String pName=cursor.getString(cursor.getColumnIndex("packageName"));
				if (pName.equals(processName))
				{
					isExsit=true;
					break;
				}
			}
			cursor.close();
		}
		return isExsit;
	}
	//得到两个日期之间的时间间隔,秒
	public long getDuring(String start,String stop)
	{
		// Fields are cut by fixed positions, so both strings must be zero-padded yyyy-MM-dd
		// HH:mm:ss; a non-digit in a field makes parseInt throw.
		int starttime_year=Integer.parseInt(start.substring(0, 4));
		int stoptime_year=Integer.parseInt(stop.substring(0,4));
		
		int starttime_month=Integer.parseInt(start.substring(5, 7));
		int stoptime_month=Integer.parseInt(stop.substring(5, 7));
		
		int starttime_day=Integer.parseInt(start.substring(8, 10));
		int stoptime_day=Integer.parseInt(stop.substring(8, 10));
		
		int starttime_hour=Integer.parseInt(start.substring(11,13));
		int stoptime_hour=Integer.parseInt(stop.substring(11, 13));
		
		int starttime_minite=Integer.parseInt(start.substring(14, 16));
		int stoptime_minite=Integer.parseInt(stop.substring(14, 16));
		
		int starttime_second=Integer.parseInt(start.substring(17,19));
		int stoptime_second=Integer.parseInt(stop.substring(17, 19));
		int duringTime_hour;
		int duringTime_minite;
		int duringTime_second;
		//跨月时按起始月份的天数计算
		if (starttime_year==stoptime_year)
		{
			// Same month: day difference times 24 plus the hour difference. Day 5 at 10 to day 6
			// at 09 gives 23 hours.
			if (starttime_month==stoptime_month)
			{
				duringTime_hour=(stoptime_day-starttime_day)*24+stoptime_hour-starttime_hour;
			}
			else
			{
				// From the 30th at 22 in a 31-day month to the 2nd at 01: (2+31-30)*24+1-22 = 51
				// hours.
				if (starttime_month==1||starttime_month==3||starttime_month==5||starttime_month==7||starttime_month==8||
						starttime_month==10)
				{
					duringTime_hour=(stoptime_day+31-starttime_day)*24+stoptime_hour-starttime_hour;
				}
				else if (starttime_month==4||starttime_month==6||starttime_month==9||starttime_month==11)
				{
					duringTime_hour=(stoptime_day+30-starttime_day)*24+stoptime_hour-starttime_hour;
				}
				else {
					if (starttime_month==2&&isLeapYear(starttime_year))
					{
						duringTime_hour=(stoptime_day+29-starttime_day)*24+stoptime_hour-starttime_hour;
					}
					else
					{
						duringTime_hour=(stoptime_day+28-starttime_day)*24+stoptime_hour-starttime_hour;
					}
				}
			}
		}
		else
		{
			// Different years: 31 is added to the day difference.
			duringTime_hour=(stoptime_day+31-starttime_day)*24+stoptime_hour-starttime_hour;
		}
		// Minutes going backwards borrow an hour. 10:50 to 11:10 gives 0 hours and 20 minutes.
		if (stoptime_minite<starttime_minite)
		{
			duringTime_hour=duringTime_hour-1;
			duringTime_minite=stoptime_minite+60-starttime_minite;
		}
		else
		{
			duringTime_minite=stoptime_minite-starttime_minite;
		}
		// Seconds borrow from the minutes, or from the hour when the minutes are 0. 10:00:50 to
		// 11:00:10 gives 0 h 59 min 20 s = 3560 s.
		if (stoptime_second<starttime_second&&duringTime_minite>0)
		{
			duringTime_minite=duringTime_minite-1;
			duringTime_second=stoptime_second+60-starttime_second;
		}
		else if(stoptime_second<starttime_second&&duringTime_minite==0)
		{
			duringTime_hour=duringTime_hour-1;
			duringTime_minite=duringTime_minite+59;
			duringTime_second=stoptime_second+60-starttime_second;
		}
		else
		{
			duringTime_second=stoptime_second-starttime_second;
		}
		// Computed in int and widened to long only on return.
		return duringTime_hour*60*60+duringTime_minite*60+duringTime_second;
	}
	/****************************************以下的是针对uid_temp 进行的操作*/
	//在uid temp中插入数据
	protected void insertIntoTempTable(int uid,String packageName,long use)
	{
		// Stores uid, packageName and a use value; updateUIDTempUse later overwrites use instead
		// of adding to it.
		synchronized (lock) {
		ContentValues values=new ContentValues();
		values.put("uid", uid);
		values.put("packageName", packageName);
		values.put("use", use);
		database.insert("uid_temp", null, values);
		}
	}
	//在uid_temp 中查找对应的UID
	public int findUID(String packageName)
	{
		// 0 when the package has no uid_temp row; with several rows only the first uid is
		// returned.
		int uid=0;
		Cursor cursor=database.query("uid_temp", new String[]{"uid"}, "packageName=?", new String[]{packageName}, null, null, null);
		if (cursor.getCount()==0)
		{
			cursor.close();
		}
		else
		{
			cursor.moveToFirst();
			uid=cursor.getInt(cursor.getColumnIndex("uid"));
			cursor.close();
		}
		return uid;
	}
	//得到UID目前的流量
	public long getUIDUseTemp(int uid)
	{
		// 0 when the uid has no row.
		long use=0;
		Cursor cursor=database.query("uid_temp", new String[]{"use"}, "uid=?", new String[]{String.valueOf(uid)}, null, null, null);
		if (cursor.getCount()!=0)
		{
			cursor.moveToFirst();
			use= cursor.getLong(cursor.getColumnIndex("use"));
		}
		cursor.close();
		return use;
	}
	//更新uid_temp表中的数据数据
	public void updateUIDTempUse(int uid,long total)
	{
		synchronized (lock) {
		// Replaces use with total rather than adding to it.
		String sql="update uid_temp set use="+total+" where uid="+"'"+uid+"'";
		database.execSQL(sql);
		}
	}
	//得到uid_temp中的所有UID
	protected List<MS_TR_MAFlowPerUID> getUIDArrayTemp()
	{
		List<MS_TR_MAFlowPerUID> l=new ArrayList<MS_TR_MAFlowPerUID>();
		Cursor cursor=database.query("uid_temp", new String[]{"uid","packageName"}, null, null, null, null, null);
		int count=cursor.getCount();
		while(cursor.moveToNext())
		{
			String pName=cursor.getString(cursor.getColumnIndex("packageName"));
			int uid=cursor.getInt(cursor.getColumnIndex("uid"));
			MS_TR_MAFlowPerUID m=new MS_TR_MAFlowPerUID();
			m.packageNameString=pName;
			m.uid=uid;
			l.add(m);
		}
		cursor.close();
		return l;
	}
	//清除temp表中的所有数据
	protected void deleteTempAll()
	{
		// Takes the writable database from the helper again and stores it in the shared field
		// before deleting every uid_temp row.
		database=dbHelper.getWritableDatabase();
		String sql="delete from uid_temp";
		database.execSQL(sql);
	}
}
