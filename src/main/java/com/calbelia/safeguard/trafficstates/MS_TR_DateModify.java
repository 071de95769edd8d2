/*
 * Stores and queries traffic-monitoring data in SQLite. It covers daily mobile usage in the gprs
 * table, Wi-Fi sessions per access point in wifi and wifi_point, per-app usage in uid and
 * uid_temp, and per-network limits and an account day in net. One lazily built instance opens a
 * writable database through the helper when it is constructed, and its methods use that handle.
 * Read-then-write updates lock on a shared empty byte array, while plain reads take no lock. Wi-Fi
 * time queries clip each stored session to a day or a date range and measure the clipped span in
 * seconds with getDuring, which parses "yyyy-MM-dd HH:mm:ss" text.
 */
package com.calbelia.safeguard.trafficstates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calbelia.safeguard.MASafeGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends MS_TR_DBHepler but runs its queries through the database of the separate helper returned
 * by MS_TR_DBHepler.getDBHelper.
 */
public class MS_TR_DateModify  extends MS_TR_DBHepler{
   
   private static final String TAG = "DataModify";
   
   /**
    * Writable handle set in the constructor before any query can run; deleteTempAll fetches it
    * again.
    */
   private SQLiteDatabase database;
   private MS_TR_DBHepler dbHelper;
   /**
    * Zero-length array used only as the monitor for the synchronized blocks below; its contents
    * are never read.
    */
   private byte[] me = new byte[0];

   /**
    * Private, so only the holder class below builds the instance; opening the database here means
    * the database field is set before any public method can be called.
    */
   private MS_TR_DateModify(Context c) {
       super(c);
       dbHelper = MS_TR_DBHepler.getDBHelper(c);
       this.openDatabases(c);
   }
   
   /**
    * The class loader runs the holder's static initializer once, on the first call, so every
    * caller gets the same object and the database is opened lazily.
    */
   public static MS_TR_DateModify getInstance() {
       return SingletonHolder_TR_DateModify.m_Instance;
   }
   
   private static class SingletonHolder_TR_DateModify {
       /**
        * Uses the object from MASafeGuard.getInstance() as the Context, so that object must be
        * obtainable before the first getInstance call.
        */
       public static final MS_TR_DateModify m_Instance = new MS_TR_DateModify(MASafeGuard.getInstance());
   }
   private synchronized void openDatabases(Context c){
       database = dbHelper.getWritableDatabase();
   }
   
   /**
    * Returns every stored point name in query order, or an empty list when the table is empty.
    * Duplicates are kept, because addWifiConnectedPoint does not check for an existing name.
    */
   public ArrayList<String> getWifiConnectedPointName() {
       ArrayList<String> pName = new ArrayList<String>();
       Cursor cursor = database.query("wifi_point",
               new String[] { "pointName" }, null, null, null, null, null);
       if (cursor.getCount() != 0) {
           while (cursor.moveToNext()) {
               String name = cursor.getString(cursor
                       .getColumnIndex("pointName"));
               pName.add(name);
           }
       }
       cursor.close();
       return pName;
   }

   /**
    * Inserts without looking for an existing row, so adding the same name twice gives two rows.
    */
   public void addWifiConnectedPoint(String name) {
       synchronized (me) {
           ContentValues point = new ContentValues();
           point.put("pointName", name);
           database.insert("wifi_point", null, point);
       }
   }

   /**
    * Requires a net row named gprs: if none exists, moveToFirst fails and reading the empty cursor
    * throws instead of returning a default.
    */
   public int getAccountDay() {
       Cursor cursor = database.query("net", new String[] { "account_day" },
               "net_name=?", new String[] { "gprs" }, null,
               null, null);
       cursor.moveToFirst();
       int date = cursor.getInt(cursor.getColumnIndex("account_day"));
       cursor.close();
       return date;
   }

   public void setAccountDay(int day) {
       synchronized (me) {
           // The statement has no where clause, so the account day is written to every net row,
           // the gprs row and each Wi-Fi point row alike.
           String sql = "update net set account_day=" + day;
           database.execSQL(sql);
       }
   }

   /**
    * New net rows start with total 1000 and account_day 1. The same total column later holds
    * either the mobile limit or the Wi-Fi minutes, depending on the row.
    */
   public void addNet(String pointName) {
       ContentValues point = new ContentValues();
       point.put("net_name", pointName);
       point.put("total", 1000);
       point.put("account_day", 1);
       database.insert("net", null, point);
   }

   public void setMaxMobileFlowonThisMonth(int iFlow) {
       synchronized (me) {
           // Only the row named gprs is changed, leaving Wi-Fi point rows in the same table
           // untouched.
           String sql = "update net set total=" + iFlow + " where net_name='gprs'";
           database.execSQL(sql);
       }
   }

   /**
    * Returns 0 when there is no gprs row, so callers cannot tell a missing row from a stored zero.
    */
   public int getMaxMobileFlowonThisMonth() {
       int total = 0;
       Cursor cursor = database.query("net", new String[] { "total" },
               "net_name=?", new String[] { "gprs" }, null, null,
               null);
       if (cursor.getCount() != 0) {
           cursor.moveToFirst();
           total = cursor.getInt(cursor.getColumnIndex("total"));
       }
       cursor.close();
       return total;
   }

   /**
    * Matches date_g exactly against the given text and returns 0 when no row matches. If several
    * rows share the day, only the first is read.
    */
   public long getMobileDayUse(String currentDay) {
       long use = 0;
       Cursor cursor = database.query("gprs", new String[] { "gprs_use" },
               "date_g=?", new String[] { currentDay }, null, null, null);
       if (cursor.getCount() != 0) {
           cursor.moveToFirst();
           use = cursor.getLong(cursor
                   .getColumnIndex("gprs_use"));
       }
       cursor.close();
       return use;
   }

   /**
    * Works as an upsert that accumulates: the first call for a day inserts the value, and later
    * calls add to it. The lookup and the write run under one lock so that two locked callers
    * cannot both read the same old total.
    */
   public void updateGprsDayUse(String day, long use) {
       synchronized (me) {
           Cursor cursor = database.query("gprs",
                   new String[] { "date_g", "gprs_use" },
                   "date_g=?", new String[] { day }, null, null, null);

           if (cursor.getCount() == 0) {
               ContentValues values = new ContentValues();
               values.put("date_g", day);
               values.put("gprs_use", use);
               database.insert("gprs", null, values);
               cursor.close();
           } else {
               cursor.moveToFirst();
               // Read as a double, so the sum is a double and its text goes into the SQL. For
               // example, stored 500 and use 300 produce "update gprs set gprs_use=800.0".
               double num = cursor.getDouble(cursor.getColumnIndex("gprs_use"));
               String updateSql = "update gprs set gprs_use=" + (use + num) + " where date_g=?";
               database.execSQL(updateSql, new Object[] { day });
               cursor.close();
           }
       }
   }

   /**
    * Compares date_g as text, so deleting the rows before a date is chronological only when every
    * date is zero-padded in the same fixed-width format.
    */
   protected void deleteMobileRecord(String date) {
       database.delete("gprs", "date_g<?",
               new String[] { date });
   }

   /**
    * Both bounds are inclusive, and the range uses text comparison like deleteMobileRecord.
    * Returns 0 when no day falls in the range.
    */
   public long getTotalGprsUse(String startDate, String stopDate) {
       long numUse = 0;
       Cursor cursor = database.query("gprs", new String[] { "gprs_use" },
               "date_g>=? and date_g<=?",
               new String[] { startDate, stopDate }, null, null, null);
       if (cursor.getCount() != 0) {
           while (cursor.moveToNext()) {
               numUse += cursor.getLong(cursor
                       .getColumnIndex("gprs_use"));
           }
       }
       cursor.close();
       return numUse;
   }

   public boolean isLeapYear(int year) {
       // Gregorian rule: a year divisible by 400 is leap, one divisible by 100 but not 400 is not,
       // and otherwise divisibility by 4 decides.
       if ((year % 400 == 0) || (year % 100 != 0 && year % 4 == 0)) {
           return true;
       } else
           return false;
   }

   public void setMaxWifiTimeOnThisMonth(int iMinutes, String pointName) {
       synchronized (me) {
           // Minutes for a Wi-Fi point share the total column with the mobile limit; the row is
           // chosen by the point's net_name.
           String sql = "update net set total=" + iMinutes + " where net_name=?";
           database.execSQL(sql, new Object[] { pointName });
       }
   }

   /**
    * Returns 0 when no net row has this point name.
    */
   public int getMaxWifiTimeOnThisMonth(String pointName) {
       int total = 0;
       Cursor cursor = database.query("net", new String[] { "total" },
               "net_name=?", new String[] { pointName }, null, null, null);
       if (cursor.getCount() != 0) {
           cursor.moveToFirst();
           total = cursor.getInt(cursor.getColumnIndex("total"));
       }
       cursor.close();
       return total;
   }

   /**
    * A session is identified by connect_point plus start_time. The first call inserts it, and
    * later calls add duringTime to the stored total and move stop_time forward. For example,
    * stored 120 plus a call with 60 gives 180.
    */
   public void updateWifiUse(String connectPoint, String startTime, String stopTime,
           long duringTime) {
       synchronized (me) {
           Cursor cursor = database.query("wifi",
                   new String[] { "connect_point", "start_time",
                           "during_time" }, "connect_point=? and start_time=?", new String[] {
                           connectPoint, startTime }, null, null, null);
           if (cursor.getCount() == 0) {
               ContentValues cv = new ContentValues();
               cv.put("connect_point", connectPoint);
               cv.put("start_time", startTime);
               cv.put("stop_time", stopTime);
               cv.put("during_time", duringTime);
               database.insert("wifi", null, cv);
               cursor.close();
           } else {
               cursor.moveToFirst();
               long during = cursor.getLong(cursor
                       .getColumnIndex("during_time"));
               ContentValues values = new ContentValues();
               values.put("during_time", during + duringTime);
               values.put("stop_time", stopTime);
               database.update("wifi", values, "connect_point=? and start_time=?", new String[] {
                       connectPoint, startTime });
               cursor.close();
           }
       }
   }

   /**
    * Builds one map per session of the access point. during_time is integer-divided by 60 and
    * labelled "min", so 119 seconds shows as "1min".
    */
   public ArrayList<Map<String, Object>> getWifiAPDetail(String apName) {
       ArrayList<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
       Cursor cursor = database.query("wifi", new String[] {
               "start_time", "stop_time", "during_time" },
               "connect_point=?", new String[] { apName }, null, null,
               null);
       if (cursor.getCount() > 0) {
           while (cursor.moveToNext()) {
               HashMap<String, Object> hm = new HashMap<String, Object>();
               hm.put("start_time", cursor.getString(cursor
                       .getColumnIndex("start_time")));
               hm.put("stop_time", cursor.getString(cursor
                       .getColumnIndex("stop_time")));
               String during = String.valueOf(cursor.getLong(cursor
                       .getColumnIndex("during_time")) / 60);
               hm.put("during_time", during + "min");
               al.add(hm);
           }
       }
       cursor.close();
       return al;
   }

   public List<MS_TR_MAWifiPerAP> getWifiFromAPDetail() {
       List<MS_TR_MAWifiPerAP> list = new ArrayList<MS_TR_MAWifiPerAP>();
       MS_TR_MAWifiPerAP w;
       // SQLite names an unaliased aggregate column by its expression text, which is why the sum
       // is read below under the exact name "sum(during_time)".
       Cursor cursor = database
               .rawQuery("select connect_point, sum(during_time) from wifi group by connect_point",
                       null);
       Log.i("----", String.valueOf(cursor.getCount()));
       if (cursor.getCount() > 0) {
           while (cursor.moveToNext()) {
               w = new MS_TR_MAWifiPerAP();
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

   /**
    * Adds up during_time over every session of every access point, giving 0 on an empty table.
    */
   public long getWifiTimeAll() {
       long num = 0;
       Cursor cursor = database.query("wifi", new String[] { "during_time" },
               null, null, null, null, null);
       while (cursor.moveToNext()) {
           num += cursor.getLong(cursor.getColumnIndex("during_time"));
       }
       cursor.close();
       return num;
   }

   /**
    * Selects sessions that overlap the day: they start no later than the day's " 24:00:00" and
    * stop no earlier than its " 00:00:00". current must be "yyyy-MM-dd" so the text comparisons
    * line up, and " 24:00:00" sorts after any real time on that day.
    */
   public long getWifiDayConnectedTime(String current, String point) {
       long use = 0;
       Cursor cursor = database.query("wifi", new String[] { "start_time",
               "stop_time" }, "start_time<=? and stop_time>=? and connect_point=?",
               new String[] { current + " 24:00:00", current + " 00:00:00", point }, null,
               null, null);

       if (cursor.getCount() != 0) {
           while (cursor.moveToNext()) {
               String start = cursor.getString(cursor
                       .getColumnIndex("start_time"));
               String stop = cursor.getString(cursor
                       .getColumnIndex("stop_time"));

               // The first ten characters are the "yyyy-MM-dd" date part, so stored timestamps
               // must use that full format.
               String start_date = start.substring(0, 10);
               String stop_date = stop.substring(0, 10);

               // A session that starts and stops on the same calendar day is counted whole.
               if (start_date.compareTo(stop_date) == 0) {
                   use += getDuring(start, stop);
               } else if (start_date.compareTo(current) < 0) {
                   use += getDuring(current + " 00:00:00",
                           stop_date.compareTo(current) > 0 ? current + " 24:00:00" : stop);
               } else if (stop_date.compareTo(current) > 0) {
                   use += getDuring(start, start_date + " 24:00:00");
               }

           }
       }
       cursor.close();
       return use;
   }

   /**
    * Uses the same overlap test and clipping as getWifiDayConnectedTime, but over a range from
    * start to stop, each given as "yyyy-MM-dd".
    */
   public long getWifiTotalTimeUsed(String start, String stop, String connect_point) {
       long use = 0;
       Cursor cursor = database.query("wifi", new String[] { "start_time",
               "stop_time" }, "start_time<=? and stop_time>=? and connect_point=?",
               new String[] { stop + " 24:00:00", start + " 00:00:00", connect_point }, null,
               null, null);
       if (cursor.getCount() > 0) {
           while (cursor.moveToNext()) {
               String start_time = cursor.getString(cursor
                       .getColumnIndex("start_time"));
               String stop_time = cursor.getString(cursor
                       .getColumnIndex("stop_time"));

               String start_d = start_time.substring(0, 10);
               String stop_d = stop_time.substring(0, 10);

               // Starts before the range, so the start is clipped to the range's first midnight
               // and the end to the last day's 24:00 if the session runs past it.
               if (start_d.compareTo(start) < 0) {
                   use += getDuring(start + " 00:00:00",
                           stop_d.compareTo(stop) > 0 ? stop + " 24:00:00" : stop_time);
               } else if (stop_d.compareTo(stop) <= 0) {
                   use += getDuring(start_time, stop_time);
               } else if (stop_d.compareTo(stop) > 0) {
                   use += getDuring(start_time, stop + " 24:00:00");
               }
           }
       }
       cursor.close();
       return use;
   }

   /**
    * Removes sessions whose stop_time is at or before midnight at the start of the given day,
    * using text comparison.
    */
   public void deleteRecordFromWifi(String date) {
       database.delete("wifi", "stop_time<=?",
               new String[] { date + " 00:00:00" });
   }

   /**
    * Returns every uid row, highest uid_use first, and logs each entry.
    */
   public List<MS_TR_MAFlowPerUID> getMobileFromUID() {
       List<MS_TR_MAFlowPerUID> setlist = new ArrayList<MS_TR_MAFlowPerUID>();
       MS_TR_MAFlowPerUID pu;
       Cursor cursor = database.rawQuery("select * from uid order by uid_use desc", null);
       while (cursor.moveToNext()) {
           pu = new MS_TR_MAFlowPerUID();
           pu.uid = cursor.getInt(cursor.getColumnIndex("uid"));
           pu.packageNameString = cursor.getString(cursor.getColumnIndex("packageName"));
           pu.appName = cursor.getString(cursor.getColumnIndex("appName"));
           pu.uidFlow = cursor.getLong(cursor.getColumnIndex("uid_use"));
           setlist.add(pu);
           Log.i("getuiduse", pu.uid + "  " + pu.packageNameString + "  " + pu.appName
                   + "   " + pu.uidFlow);
       }
       cursor.close();
       return setlist;
   }

   public List<Integer> getAllUid() {
       List<Integer> uids = new ArrayList<Integer>();
       Cursor cursor = database.query("uid", new String[] { "uid" }, null, null,
               null, null, null);
       while (cursor.moveToNext()) {
           uids.add(cursor.getInt(cursor.getColumnIndex("uid")));
       }
       cursor.close();
       return uids;
   }

   /**
    * Inserts without a duplicate check, so calling this twice for one uid creates two rows.
    */
   public void addUID(int uid, String packageName, String appName, long use) {
       synchronized (me) {
           ContentValues values = new ContentValues();
           values.put("uid", uid);
           values.put("packageName", packageName);
           values.put("appName", appName);
           values.put("uid_use", use);
           database.insert("uid", null, values);
           Log.i("adduid", "uid \u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93bb\ue15d\u7d2e\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u95bf\u71bc");
       }
   }

   /**
    * Adds use to the stored uid_use, reading the old value as a double so the SQL receives, for
    * example, "1500.0". When the uid has no row, nothing is inserted and the call changes nothing.
    */
   public void updateUidUse(int uid, long use) {
       synchronized (me) {
           Log.i("DataModify updateUidUse", "\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u942b\ue0a6\u6f7b\u93b7\u5cf0\u7c32\u95bf\u71ba\u716b\u7edb\u89c4\u5af9\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u95bf\u71b8\u67bb\u93b7\u8702\u5a07\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u95bf\u71b8\u67bb\u93b7\u5cf0\ue785\u95bf\u71b8\u67bb\u93b7\u70fd");
           Cursor cursor = database.query("uid", new String[] { "uid",
                   "packageName", "appName", "uid_use" },
                   "uid=?", new String[] { String.valueOf(uid) }, null, null,
                   null);

           if (cursor.getCount() != 0) {
               cursor.moveToFirst();
               double num = cursor.getLong(cursor
                       .getColumnIndex("uid_use"));
               String sql = "update uid set uid_use="
                       + (use + num) + " where uid='" + uid + "'";
               database.execSQL(sql);
           }
           cursor.close();
       }
   }

   /**
    * Deletes every uid row for this uid, so duplicates left by addUID are all removed.
    */
   public void deleteAnRecordFromUID(int uid) {
       synchronized (me) {
           database.execSQL("delete from uid where uid='"
                   + uid + "'");
           Log.i("uid delete", "uid\u95bf\u71b8\u67bb\u93b7\u5cf0\u57b9\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u6d93?\u6553\u93c2\u3086\u5af9\u95bf\u71b8\u67bb\u93b7\u5cf0\u7d8d");
       }
   }

   /**
    * Keeps every row and only resets uid_use to 0 on all of them.
    */
   public void deleteAllFromUID() {
       ContentValues values = new ContentValues();
       values.put("uid_use", 0);
       database.update("uid", values, null, null);
   }

   protected void deleteAnRecordFromUIDTemp(int uid) {
       synchronized (me) {
           database.execSQL("delete from uid_temp where uid='" + uid + "'");
       }
   }

   protected long getAllUIDTotalUse() {
       long total = 0;
       Cursor cursor = database.query("uid", new String[] { "uid_use" },
               null, null, null, null, null);
       while (cursor.moveToNext()) {
           // Each value is read as a double and added to the long by compound assignment, which
           // narrows the sum back to long after every addition.
           total += cursor.getDouble(cursor.getColumnIndex("uid_use"));
       }
       cursor.close();
       return total;
   }

   /**
    * A null or empty name returns true, so callers treat it as already present. Otherwise the
    * method scans every packageName row in turn and stops at the first exact match.
    */
   public boolean isUidExist(String processName) {
       if (processName == null || processName.length() == 0)
           return true;
       boolean isExsit = false;
       Cursor cursor = database.query("uid",
               new String[] { "packageName" }, null, null, null, null, null);
       while (cursor.moveToNext()) {
           String pName = cursor.getString(cursor
                   .getColumnIndex("packageName"));
           Log.d("debug", "add package " + pName);
           if (pName.equals(processName)) {
               isExsit = true;
               break;
           }
       }
       cursor.close();
       return isExsit;
   }

   // Seconds between two "yyyy-MM-dd HH:mm:ss" timestamps
   public long getDuring(String start, String stop) {
       // Fixed character positions require the exact "yyyy-MM-dd HH:mm:ss" layout; any other
       // layout throws NumberFormatException or StringIndexOutOfBoundsException.
       int starttime_year = Integer.parseInt(start.substring(0, 4));
       int stoptime_year = Integer.parseInt(stop.substring(0, 4));
       int starttime_month = Integer.parseInt(start.substring(5, 7));
       int stoptime_month = Integer.parseInt(stop.substring(5, 7));
       int starttime_day = Integer.parseInt(start.substring(8, 10));
       int stoptime_day = Integer.parseInt(stop.substring(8, 10));
       int starttime_hour = Integer.parseInt(start.substring(11, 13));
       int stoptime_hour = Integer.parseInt(stop.substring(11, 13));
       int starttime_minite = Integer.parseInt(start.substring(14, 16));
       int stoptime_minite = Integer.parseInt(stop.substring(14, 16));
       int starttime_second = Integer.parseInt(start.substring(17, 19));
       int stoptime_second = Integer.parseInt(stop.substring(17, 19));


       int duringTime_hour, duringTime_minite, duringTime_second;

       // In the same month, hours are 24 times the day difference plus the hour difference. When
       // the months differ, the stop is taken to be in the following month, so the start month's
       // length is added to the stop day.
       if (starttime_year == stoptime_year) {
           if (starttime_month == stoptime_month)
               duringTime_hour = 24 * (stoptime_day - starttime_day) + stoptime_hour
                       - starttime_hour;

           else {
               // Months 1, 3, 5, 7, 8 and 10 count 31 days. For example, the 31st at 23:00 to the
               // 1st at 01:00 gives 24*(1+31-31)+1-23 = 2 hours.
               if (starttime_month == 1 || starttime_month == 3 || starttime_month == 5
                       || starttime_month == 7 || starttime_month == 8 || starttime_month == 10)
                   duringTime_hour = 24 * (stoptime_day + 31 - starttime_day) + stoptime_hour
                           - starttime_hour;
               else if (starttime_month == 4 || starttime_month == 6 || starttime_month == 9
                       || starttime_month == 11)
                   duringTime_hour = 24 * (stoptime_day + 30 - starttime_day) + stoptime_hour
                           - starttime_hour;
               else {
                   // Any other month counts 29 days when it is February of a leap year and 28 days
                   // otherwise.
                   if (starttime_month == 2 && isLeapYear(starttime_year))
                       duringTime_hour = 24 * (stoptime_day + 29 - starttime_day) + stoptime_hour
                               - starttime_hour;
                   else
                       duringTime_hour = 24 * (stoptime_day + 28 - starttime_day) + stoptime_hour
                               - starttime_hour;
               }
           }
       } else
           duringTime_hour = 24 * (stoptime_day + 31 - starttime_day) + stoptime_hour
                   - starttime_hour;
       // Borrows an hour when the minute goes backwards: 10:50 to 11:10 gives 1-1 = 0 hours and
       // 10+60-50 = 20 minutes.
       if (stoptime_minite < starttime_minite) {
           duringTime_hour -= 1;
           duringTime_minite = stoptime_minite + 60 - starttime_minite;
       } else
           duringTime_minite = stoptime_minite - starttime_minite;

       // Borrows a minute when the second goes backwards; if the minute difference is already 0,
       // it borrows an hour instead and sets the minutes to 59.
       if (stoptime_second < starttime_second && duringTime_minite > 0) {
           duringTime_minite -= 1;
           duringTime_second = stoptime_second + 60 - starttime_second;
       } else if (stoptime_second < starttime_second && duringTime_minite == 0) {
           duringTime_hour -= 1;
           duringTime_minite = duringTime_minite + 59;
           duringTime_second = stoptime_second + 60 - starttime_second;
       } else
           duringTime_second = stoptime_second - starttime_second;

       // Combines the hours, minutes and seconds into total seconds, the unit that the Wi-Fi
       // sessions store in during_time.
       long during_time = 3600 * duringTime_hour + 60 * duringTime_minite + duringTime_second;
       return during_time;
   }

   /**
    * uid_temp keeps a separate usage value per uid in its use column, apart from uid.uid_use.
    */
   protected void insertIntoTempTable(int uid, String packageName, long use) {
       synchronized (me) {
           ContentValues values = new ContentValues();
           values.put("uid", uid);
           values.put("packageName", packageName);
           values.put("use", use);
           database.insert("uid_temp", null, values);
       }
   }

   /**
    * Returns the uid of the first uid_temp row with this package name, or 0 when there is none.
    */
   public int findUID(String packageName) {
       int uid = 0;
       Cursor cursor = database.query("uid_temp", new String[] { "uid" },
               "packageName=?", new String[] { packageName }, null, null,
               null);

       if (cursor.getCount() == 0) {
           cursor.close();
           return uid;
       } else {
           cursor.moveToFirst();
           uid = cursor.getInt(cursor.getColumnIndex("uid"));
           cursor.close();
           return uid;
       }
   }

   /**
    * Returns 0 when the uid has no uid_temp row.
    */
   public long getUIDUseTemp(int uid) {
       long use = 0;
       Cursor cursor = database.query("uid_temp", new String[] { "use" },
               "uid=?", new String[] { String.valueOf(uid) }, null, null,
               null);
       if (cursor.getCount() != 0) {
           cursor.moveToFirst();
           use = cursor.getLong(cursor.getColumnIndex("use"));
       }
       cursor.close();
       return use;
   }

   /**
    * Overwrites the stored value rather than adding to it, unlike updateUidUse on the uid table.
    */
   public void updateUIDTempUse(int uid, long total) {
       synchronized (me) {
           String sql = "update uid_temp set use="
                   + total + " where uid='" + uid + "'";
           database.execSQL(sql);
       }
   }

   /**
    * Returns uid and package name for each uid_temp row; the usage value is not copied into the
    * result.
    */
   protected List<MS_TR_MAFlowPerUID> getUIDArrayTemp() {
       List<MS_TR_MAFlowPerUID> l = new ArrayList<MS_TR_MAFlowPerUID>();
       MS_TR_MAFlowPerUID m;
       Cursor cursor = database.query("uid_temp", new String[] { "uid",
               "packageName" }, null, null, null, null, null);
       int count = cursor.getCount();
       while (cursor.moveToNext()) {
           String pName = cursor.getString(cursor
                   .getColumnIndex("packageName"));
           int uid = cursor.getInt(cursor.getColumnIndex("uid"));
           // Each row is added once.
           m = new MS_TR_MAFlowPerUID();
           m.packageNameString = pName;
           m.uid = uid;
           l.add(m);
       }
       cursor.close();
       return l;
   }

   protected void deleteTempAll() {
       // Fetches the writable database again into the shared field before every uid_temp row is
       // deleted.
       database = dbHelper.getWritableDatabase();
       database.execSQL("delete from uid_temp");
   }

}
