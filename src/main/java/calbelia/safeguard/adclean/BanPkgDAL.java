/*
 * Maintains the ap_notifi table in Apintercept.db, which holds one pkgName per row, with calls to
 * insert, list all and delete by name. Like ApinterceptDAL, it is a lazily created shared
 * instance. Each method locks ApinterceptDAL.writeLock, opens the database, runs one statement and
 * closes it again, turning any exception into false or a partial list.
 */
package calbelia.safeguard.adclean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import calbelia.safeguard.applocker.DBTool;

public class BanPkgDAL {

	private static BanPkgDAL ban_dal=null;
	
	DBTool dbt;
	String sql;

	 public static BanPkgDAL GetInstance(Context context){
		    if(ban_dal==null)
		    	ban_dal=new BanPkgDAL(context);
		    return ban_dal;
		 }  
	 
        public BanPkgDAL(Context context){
    	
    	dbt=DBTool.GetInstance(context, "Apintercept.db", null);
    }

      //插入一条广告app的信息
	public Boolean insertOnePkgName(BanPkgPAR pa){
		// Locking the other class's writeLock serializes work on this table with all ap_app work
		// on the same file.
		synchronized (ApinterceptDAL.writeLock) {
		boolean bl=false;
		SQLiteDatabase db=dbt.getWritableDatabase();
			try{
			sql="insert into ap_notifi(pkgName) values(?)";
			// A null name is stored as the text "null", because String.valueOf of a null String
			// returns that word.
			db.execSQL(sql, new Object[]{String.valueOf(pa.getPkgName())});
			bl=true;
			}catch(Exception e){
				
			}finally{
				db.close();
			}
			return bl;
		}
	}
	//查询所有需要屏蔽的消息的app包名
	public List<String> queryAllpkgname(){
		synchronized (ApinterceptDAL.writeLock) {
			Cursor c=null;
			SQLiteDatabase db=dbt.getWritableDatabase();
			List<String> list=new ArrayList<String>();
	    try{
			c=db.query("ap_notifi", new String[]{"pkgName"},null,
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
	
	//删除一条被选定的包名
	public boolean deleteOnePkg(BanPkgPAR pa){
		synchronized (ApinterceptDAL.writeLock) {
			boolean bl=false;
			SQLiteDatabase db=dbt.getWritableDatabase();
			try{		
			sql="delete from ap_notifi where pkgName=?";
				db.execSQL(this.sql, new Object[]{String.valueOf(pa.getPkgName())});
				bl=true;
			}catch(Exception e){
				
			}finally{
				db.close();
			}
			return bl;

		}
		
	}
		
	
}
