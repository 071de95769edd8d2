/*
 * Stores the app's ad-cleaning settings and counters in a private preferences file named
 * "ad_clean", through one lazily created shared instance. Every setter writes through a single
 * shared editor and commits at once, and every getter reads the same preferences object with a
 * default for missing keys. Entry lists such as intercept records and new app names are kept as
 * one string, with a "#" after each entry, and parsed by scanning for separators.
 */
package calbelia.safeguard.adclean;

import android.content.Context;

import com.calbelia.DoWorkAsRoot.SUDO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import calbelia.safeguard.MASafeGuard;

public class MySharedPerferences {
	private android.content.SharedPreferences shared;
	private android.content.SharedPreferences.Editor sharedEditor;
	static MySharedPerferences instance = null;
	/**
	 * Creates the instance on first call, so MASafeGuard.getInstance() must already return a
	 * context by then; later calls return that same object.
	 */
	public static MySharedPerferences GetInstance(){
		if(instance == null){
			instance = new MySharedPerferences();
		}
		return instance;
	}

	private MySharedPerferences() {
		shared = MASafeGuard.getInstance().getSharedPreferences("ad_clean", Context.MODE_PRIVATE);
		// One editor is kept and reused by all setters, and each setter commits right after its
		// put.
		sharedEditor = shared.edit();
	}
	// 得到开关
	public boolean getviewvisibility(String position) {
		// A position never set reads as true, so views count as visible until turned off.
		return shared.getBoolean(position, true);
	}

	// 设置开关
	public void setviewvisibility(String position, boolean isjinzhi) {
		sharedEditor.putBoolean(position, isjinzhi);
		sharedEditor.commit();
	}
	
	// 得到开关
	public boolean getviewvisibility2(String position2) {
		return shared.getBoolean(position2, true);
	}

	// 设置开关
	public void setviewvisibility2(String position2, boolean isjinzhi2) {
		// Reads and writes the same file as the methods above, so the same key through either pair
		// is the same value.
		sharedEditor.putBoolean(position2, isjinzhi2);
		sharedEditor.commit();
	}

	
	
	
	
	volatile boolean firstbo;
	// 设置是否第一次启动
	// 得到bool值
		public boolean getfirstbool() {
			// The last value read is also kept in the volatile field firstbo.
			firstbo = shared.getBoolean("isfirstbo", true);
			return firstbo;
		}

		// 设置bool值
		public void setfirstbool(boolean isFirst) {
			sharedEditor.putBoolean("isfirstbo", isFirst);
			sharedEditor.commit();
		}
//-------------------------------------
		
		
		int count;
			    /**
			     * Scan positions live in fields, so each call to setIntercept_record overwrites
			     * them.
			     */
			    int readPos, nextSep;
		public String getIntercept_record(){
			return shared.getString("intercept_record", "");
		}
		
		public void cleanIntercept_record(){
			sharedEditor.putString("intercept_record", "");
			sharedEditor.commit();
		}

		// 记录以"#"分隔，超过9条时删除最早的记录
		public void setIntercept_record(String record){
			String intercept_record = getIntercept_record();
				count =0;
				        readPos=0; nextSep = 0; 
				        // Counts separators found after index 0, e.g. "a#b#" finds index 1 and
				        // then index 3, giving count 2, and stops when indexOf returns -1.
				        while (readPos < (nextSep = intercept_record.indexOf("#", readPos + 1)) ) { 
				        	count++;
				            readPos = nextSep; 
				            if (readPos >= intercept_record.length()) { 
				                break;
				            } 
				        } 
			// Drops text up to and including the first "#", one entry at a time, until the count
			// is nine; ten stored entries become nine, and appending the new one gives ten again.
			while(count > 9){
				if(count == 9){
					return;
				}
				int loc = intercept_record.indexOf("#", 0);
				intercept_record = intercept_record.substring(loc+1);
				count--;
			}
			sharedEditor.putString("intercept_record", intercept_record + record + "#");
			sharedEditor.commit();
		}
		
//-------------------------------------
			
			
			
	public int getMonth(){
		// The default is the current month, so the first call to cleanMonthCount does not reset the
		// count.
		return shared.getInt("moth", Calendar.getInstance().get(Calendar.MONTH));
	}		
	public void setMonth(int month){
		sharedEditor.putInt("moth", month);
		sharedEditor.commit();
	}
	
	
	public int getMonthCount(){
		return shared.getInt("monthcount", 0);
	}
	
	/**
	 * Read-modify-write of the stored count, starting from 0 when absent.
	 */
	public void addMonthCount(){
		int count = getMonthCount();
		count++;
		sharedEditor.putInt("monthcount", count);
		sharedEditor.commit();
	}
	
	public void cleanMonthCount(){
		// Calendar.MONTH runs from 0 to 11, so e.g. a stored 2 with current month 3 zeroes the
		// count and stores 3.
		if(Calendar.getInstance().get(Calendar.MONTH) == getMonth()){
			setMonth(Calendar.getInstance().get(Calendar.MONTH));
		}else{
			sharedEditor.putInt("monthcount", 0);
			sharedEditor.commit();
			setMonth(Calendar.getInstance().get(Calendar.MONTH));
		}
	}
	
	
	public int getLastScanTime(){
		return shared.getInt("lastscantime", 0);
	}
	
	
	public void setLastScanTime(int time){
		sharedEditor.putInt("lastscantime", time);
		sharedEditor.commit();
	}
	
	
	public int getNewAppCount(){
		return shared.getInt("newapp_count", 0);
	}
	
	public void addNewAppCount(){
		int count = getNewAppCount();
		count++;
		sharedEditor.putInt("newapp_count", count);
		sharedEditor.commit();
	}
	
	public void cleanNewAppCount(){
		sharedEditor.putInt("newapp_count", 0);
		sharedEditor.commit();
	}
	
	
	public void setNewApp(String appName){
		// Appends to the existing string, so a name added twice is stored twice.
		sharedEditor.putString("newapp", getNewApps() + appName + "#");
		sharedEditor.commit();
	}
	
	public String getNewApps(){
		return shared.getString("newapp", "");
	}
	
	
	
	List<String> list2 ;
	String newapps;
	String part;
	 int readPos2, nextSep2;
	public List<String> getNewApplist(){
		list2 = new ArrayList<String>();
		newapps = getNewApps();
		part="";
		if(!newapps.equals("")){
			readPos2=0; nextSep2 = 0; 
		       while (readPos2 < (nextSep2 = newapps.indexOf("#", readPos2 + 1)) ) { 
		       // Moving to -1 makes the first substring start at index 0, e.g. "a#b#" gives "a"
		       // from 0 to 1, then "b" from 2 to 3.
		       if(readPos2 == 0){
		    	   readPos2 = -1;
		       }
		           part = newapps.substring(readPos2 + 1, nextSep2).trim(); 
		           readPos2 = nextSep2; 
		           
		           // Parts that trim to empty are skipped.
		           if(!part.equals("")){
		        	   list2.add(part);
		           }
		           if (readPos2 >= newapps.length()) { 
		               readPos2 = newapps.length() - 1;
		           } 
		       } 
			
		}
		return list2;
	}
	
	public void cleanNewApps(){
		sharedEditor.putString("newapp", "");
		sharedEditor.commit();
	}
	
	
	// The su looked for is the one SUDO runs: the first on PATH (which holds /system/bin and
	// /system/xbin on the phone).
	public void setIsRoot(){
			sharedEditor.putBoolean("isroot", SUDO.haveRoot());
			sharedEditor.commit();
	}
	
	/**
	 * The default argument is evaluated before the lookup, so SUDO.haveRoot() runs on every call
	 * even when a stored value exists and is returned.
	 */
	public boolean getIsRoot(){
		// If setIsRoot was never called, this checks for su directly instead of returning a fixed
		// default.
		return 	shared.getBoolean("isroot", SUDO.haveRoot());
	}
	
	
	public void setLevel2AppCountTemp(int aValue){
		sharedEditor.putInt("Level2AppCountTemp", aValue);
		sharedEditor.commit();
	}
	
	public int getLevel2AppCountTemp(){
		return shared.getInt("Level2AppCountTemp", 0);
	}
}
