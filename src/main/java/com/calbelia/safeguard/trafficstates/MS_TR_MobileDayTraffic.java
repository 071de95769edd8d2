/*
 * Shows the daily mobile-traffic screen. When it is opened on the account day, it deletes the
 * Wi-Fi record for the date one month before the stored start day. MobclickAgent analytics calls
 * track the session in onResume and onPause, and bracket a named event from onResume to onStop.
 */
package com.calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class MS_TR_MobileDayTraffic extends Activity {
	
	private MS_TR_MobileDayTraffic me;
	private ImageView imTitleLeft;

	private TaskDoPkgUpdate task;
	
	private MS_TR_CoordinateView coordinateView;
	
	private MS_TR_CoordinateViewW coordinateVieww;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		me = this;
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tr_mobile_daytraffic);
		
		imTitleLeft = (ImageView)findViewById(R.id.im_title_left3);
	
		clear();

	}
	
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    MobclickAgent.onEventBegin(this, "trmobileday");
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "trmobileday");
	}

	/**
	 * It is public, returns void and takes a View, which is the signature an XML onClick attribute
	 * needs; it simply closes the screen.
	 */
	public void leftonclick3(View view){
		finish();
	}
	
	
	private class TaskDoPkgUpdate extends AsyncTask<Object, Object, Object> {
		
		@Override
		protected Object doInBackground(Object... params) {
		
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return "false";
			}
			return "true";
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Object... values) {
		
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

		}
		
	}

	
	private void clear(){
		MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
		
		
		int account_day = dataModify.getAccountDay();
		
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// Expects yyyy.MM.dd; an empty value returns early, a shorter one makes substring throw.
		String startDate = PreferenceManager.getDefaultSharedPreferences(this).getString("startDay", "");  //得到为startDay赋的值
		if (startDate.length() == 0) {
			return;
		}
		int year = Integer.parseInt(startDate.substring(0, 4));
		int month = Integer.parseInt(startDate.substring(5, 7));  // 得到startDay的月值
		
		String sday =startDate.substring(8, 10);
		
		// The previous month keeps the yyyy.MM.dd shape. Month 1 becomes (year-1).12, months 2 to
		// 10 get a leading zero (3 gives .02), and 11 or 12 give .10 or .11. The day part is
		// reused unchanged.
		String date;
		if(month == 1){
			// 上一个月是上一年的12月
			date = (year-1)+".12"+"."+sday;
		}else{
			if(month-1<10){
				date = year+".0"+(month-1)+"."+sday;
			}else{
				date = year+"."+(month-1)+"."+sday;
			}
		}
		
		// Deletion happens only when today's day of the month equals the account day.
		if(account_day == day){
			dataModify.deleteRecordFromWifi(date);
		}
	}
}
