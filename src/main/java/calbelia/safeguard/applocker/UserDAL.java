/*
 * Stores and reads rows of a user table in the lock_app.db database, each row holding a type and a
 * password. One shared instance wraps the database helper. Every call opens the database, runs one
 * statement and closes it in finally, so no connection stays open between calls. Exceptions from
 * the statement are caught and show up only as false or an empty map.
 */
package calbelia.safeguard.applocker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class UserDAL 
 {
	private static UserDAL userdal=null;
	DBTool dbt;
 	private String sql;
	/**
	 * Creates the single instance on the first call; the context given on any later call is
	 * ignored.
	 */
	public static UserDAL  GetInstance(Context context){
		if(userdal==null){
			userdal=new UserDAL(context);
		}
		return userdal;
		
	}
	private UserDAL(Context context){
		  dbt=DBTool.GetInstance(context, "lock_app.db", null);
	}
	public boolean insertUser(UserEN eu){
		 boolean isokDb=false;
		 SQLiteDatabase db = dbt.getWritableDatabase();
		 try{
			 sql = "insert into user(type,password) values(?,?)";
			 db.execSQL(sql, new Object[]{eu.gettype(), eu.getpassword()}); 
			 isokDb=true;
		 }catch(Exception e){
			 // failure is reported through the return value
		 }
		 finally{db.close();}
		 return isokDb; 
	}
	public Map<String,String> queryByType(UserEN eu){
		 Cursor cursor= null;
		 SQLiteDatabase db = dbt.getWritableDatabase();
		 Map<String,String> map=new HashMap<String,String>();
		 try{
			  String table ="user";
			  String colums[]={"type","password"};
			  String selection = "type=?";
			  String selectionArgs[]={eu.gettype()};
			  // Empty strings add no GROUP BY, HAVING or ORDER BY clause to the query.
			  String groupBy="";
			  String having="";
			  String orderBy="";
			  cursor = db.query(table, colums, selection, selectionArgs, groupBy, having, orderBy);
			  // Only the first matching row is copied, so other rows with the same type are
			  // ignored; no match leaves the map empty.
			  if(cursor.moveToFirst()){
				  map.put("type", cursor.getString(0));
				  map.put("password", cursor.getString(1));
			  }
		 }catch(Exception e){
			 // on failure the map is returned as filled so far
		 }
		 finally{
			 if(cursor!=null) cursor.close();
			 db.close();
		 }
		 return map;	
	}
	
	public boolean updateuser(UserEN eu){
		 boolean isokDb=false;
		 SQLiteDatabase db = dbt.getWritableDatabase();
		 try{
			 sql = "update user set password=? where type=?";
			 // execSQL reports no row count, so true means the statement ran, even if no row had
			 // this type.
			 db.execSQL(sql, new Object[]{eu.getpassword(), eu.gettype()}); 
			 isokDb=true;
		 }catch(Exception e){
			 // failure is reported through the return value
		 }
		 finally{db.close();}
		 return isokDb; 
	}
	
	
	}
