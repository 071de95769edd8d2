/*
 * Stores and reads rows of the ap_app table in Apintercept.db, with one row per package name and
 * eight text columns. GetInstance hands out one shared instance. Every method takes the class-wide
 * writeLock, opens the database, runs one statement or query, and closes the database before it
 * leaves the lock. Exceptions are swallowed, so writes report false and reads return null, an
 * empty list or a partial list. BanPkgDAL locks the same writeLock, so calls from the two classes
 * on this file never run at the same time.
 */
package calbelia.safeguard.adclean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.applocker.DBTool;

public class ApinterceptDAL {

	/**
	 * Created on the first GetInstance call and reused after that, so only the first Context
	 * passed in reaches DBTool.
	 */
	private static ApinterceptDAL ap_dal=null;
	
	DBTool dbt;
	String sql;
	/**
	 * A zero-length array used only as a monitor. Because it is static, every method here and
	 * every method of BanPkgDAL shares it.
	 */
	static final byte[] writeLock = new byte[0];
	 public static ApinterceptDAL GetInstance(Context context){
		    if(ap_dal==null)
		    	ap_dal=new ApinterceptDAL(context);
		    return ap_dal;
		 }  
	 
        public ApinterceptDAL(Context context){
    	
    	// This class and BanPkgDAL both open the same Apintercept.db file through DBTool.
    	dbt=DBTool.GetInstance(context, "Apintercept.db", null);
    }

      //插入一条广告app的信息
	public Boolean insertOneApp(ApInterceptPAR pa){
		synchronized (writeLock) {
		// Stays false unless execSQL returns without throwing, so a constraint error or a missing
		// table gives false instead of an exception.
		boolean bl=false;
		SQLiteDatabase db=dbt.getWritableDatabase();
			try{
			sql="insert into ap_app(pkgName,appName,apName,permissions,apclass,aptype,apstate,level) values(?,?,?,?,?,?,?,?)";
			// Each argument goes through String.valueOf, so every column is stored as text. The
			// level and state values are later matched as strings too.
			db.execSQL(sql, new Object[]{String.valueOf(pa.getPkgName()),String.valueOf(pa.getAppName()),
							String.valueOf(pa.getApName()),String.valueOf(pa.getPermissions()),
							String.valueOf(pa.getApclass()),String.valueOf(pa.getAptype()),
							String.valueOf(pa.getApstate()),String.valueOf(pa.getLevel())});
			bl=true;
			}catch(Exception e){
				
			}finally{
				// Closing in finally releases the handle on both the success path and the failure
				// path. The next call opens the database again.
				db.close();
			}
			return bl;
		}
	}
	
	//查找第一条广告app的信息
	public Map<String,String> queryOneApp(ApInterceptPAR pa){
		synchronized (writeLock) {
		SQLiteDatabase db=dbt.getWritableDatabase();
		Cursor c=null;
		// Stays null when no row matches pkgName or when the query throws, so callers must check
		// for null.
		Map<String,String> map=null;
		try{
			c=db.query("ap_app", new String[]{"pkgName","appName","apName","permissions","apclass","aptype","apstate","level"},"pkgName=?",
					new String[]{String.valueOf(pa.getPkgName())},"","","");
			// Only the first matching row is read. If pkgName appears in several rows, the others
			// are ignored.
			if(c.moveToFirst()){
				map=new HashMap<String,String>();
				map.put("pkgName", c.getString(0));
				map.put("appName", c.getString(1));
				map.put("apName", c.getString(2));
				map.put("permissions", c.getString(3));
				map.put("apclass", c.getString(4));
				map.put("aptype", c.getString(5));
				map.put("apstate", c.getString(6));
				map.put("level", c.getString(7));
				c.moveToNext();
			}
		}catch(Exception e){
			
		}finally{
			if(c!=null)
				c.close();
			db.close();
		}
		return map;
		}
	}
	//按优先级取出相应的广告app
	public List<Map<String,String>> queryByLevel(ApInterceptPAR pa){
		
		synchronized (writeLock) {
			Cursor c=null;
			SQLiteDatabase db=dbt.getWritableDatabase();
			List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	    try{
			// Matches rows whose level text equals String.valueOf(pa.getLevel()). For a level of
			// 2, the selection argument is "2".
			c=db.query("ap_app", new String[]{"pkgName","appName","apName","permissions","apclass","aptype","apstate","level"},"level=?",
					new String[]{String.valueOf(pa.getLevel())},"","","");
			// Walks getCount rows from the first one, calling moveToNext after each, so three
			// matching rows give a list of three maps in cursor order. If an exception occurs
			// partway through, the maps already added are kept.
			if(c.moveToFirst())
			for(int i=0;i<c.getCount();i++){
				Map<String,String> map=new HashMap<String,String>();
				map.put("pkgName", c.getString(0));
				map.put("appName", c.getString(1));
				map.put("apName", c.getString(2));
				map.put("permissions", c.getString(3));
				map.put("apclass", c.getString(4));
				map.put("aptype", c.getString(5));
				map.put("apstate", c.getString(6));
				map.put("level", c.getString(7));
				list.add(map);
				c.moveToNext();
			}
		}catch(Exception e){
			
		}finally{
			if(c!=null)
				c.close();
			db.close();
		}
		return list;

		}
	}
	//查询出被标记为特定状态的广告的所有包名
	public List<String> queryPkgnameBystate(ApInterceptPAR pa){
		synchronized (writeLock) {
			Cursor c=null;
			SQLiteDatabase db=dbt.getWritableDatabase();
			List<String> list=new ArrayList<String>();
	    try{
			// All eight columns are fetched, but only column 0, the package name, is copied into
			// the result.
			c=db.query("ap_app", new String[]{"pkgName","appName","apName","permissions","apclass","aptype","apstate","level"},"apstate=?",
					new String[]{String.valueOf(pa.getApstate())},"","","");
			if(c.moveToFirst())
			for(int i=0;i<c.getCount();i++){				
				list.add(c.getString(0));
				c.moveToNext();
			}
		}catch(Exception e){
			
		}finally{
			if(c!=null)
				c.close();
			db.close();
		}
		return list;

		}
	}
	//查询所有广告包的包名
	public List<String> queryAllpkgname(){
		synchronized (writeLock) {
			Cursor c=null;
			SQLiteDatabase db=dbt.getWritableDatabase();
			List<String> list=new ArrayList<String>();
	    try{
			// There is no selection, so the result holds the package name of every row.
			c=db.query("ap_app", new String[]{"pkgName"},null,
					null,null,null,null);
			if(c.moveToFirst())
			for(int i=0;i<c.getCount();i++){				
				list.add(c.getString(0));
				c.moveToNext();
			}
		}catch(Exception e){
			
		}finally{
			if(c!=null)
				c.close();
			db.close();
		}
		return list;

		}
	}
	//更新一条广告app的信息
	public boolean updateOneApp(ApInterceptPAR pa){
		synchronized (writeLock) {
			boolean bl=false;
			SQLiteDatabase db=dbt.getWritableDatabase();
			try{		
			// apstate is not in the SET list, so an update keeps the stored state. pkgName is both
			// set and matched, so it is rewritten with the same value.
			sql="update ap_app set pkgName=?,appName=?,apName=?,permissions=?,apclass=?,aptype=?,level=? where pkgName=?";
				db.execSQL(this.sql, new Object[]{String.valueOf(pa.getPkgName()),
				String.valueOf(pa.getAppName()),String.valueOf(pa.getApName()),String.valueOf(pa.getPermissions()),
				String.valueOf(pa.getApclass()),String.valueOf(pa.getAptype()),
				String.valueOf(pa.getLevel()),String.valueOf(pa.getPkgName())});
				// True means the statement ran, not that a row changed. Updating a package that
				// has no row still returns true.
				bl=true;
			}catch(Exception e){
				
			}finally{
				db.close();
			}
			return bl;

		}
	}
	//删除一条广告包的信息
	public boolean deleteOneApp(ApInterceptPAR pa){
		synchronized (writeLock) {
			boolean bl=false;
			SQLiteDatabase db=dbt.getWritableDatabase();
			try{		
			sql="delete from ap_app where pkgName=?";
				db.execSQL(this.sql, new Object[]{String.valueOf(pa.getPkgName())});
				// As with update, true is returned even when no row had this package name.
				bl=true;
			}catch(Exception e){
				
			}finally{
				db.close();
			}
			return bl;

		}
		
	}
		
	/**
	 * 删除所有广告包信息
	 */
	public boolean deleteAppAll() {
		synchronized (writeLock) {
			boolean bl = false;
			SQLiteDatabase db = dbt.getWritableDatabase();
			try {
				// Removes every row of ap_app and leaves ap_notifi untouched.
				this.sql = "delete from ap_app";
				db.execSQL(sql);
				bl = true;
			} catch (Exception e) {
			} finally {
				db.close();
			}
			return bl;

		}
	}
}
