/*
 * Screen showing daily mobile traffic from its layout. onCreate sets the layout without a title,
 * looks up the title image and runs clear once. clear drops the record dated one month before the
 * current period's start, but only when today is the accounting day. Resume and pause are reported
 * to the analytics agent, and a named page event spans from onResume to onStop.
 */
package calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.SharedPreferences;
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
	private MS_TR_CoordinateViewW coordinateVieww;
	private MS_TR_MobileDayTraffic me;
	private MS_TR_CoordinateView coordinateView;
	private TaskDoPkgUpdate task;
	private ImageView imTitleLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.tr_mobile_daytraffic);
	    imTitleLeft=(ImageView)findViewById(R.id.im_title_left3);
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
	 * The public signature with a View parameter lets a layout onClick attribute call it; it
	 * closes the screen.
	 */
	public void leftonclick3(View v){
		finish();
	}
	// On the accounting day, deletes the record of the previous period's start date
	private void clear() {
		MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
		int account_day=dataModify.getAccountDay();
		Calendar calendar=Calendar.getInstance();
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		SharedPreferences ss=PreferenceManager.getDefaultSharedPreferences(this);
		String s=ss.getString("startDay", "");
		// No stored start day means no period is set yet, so nothing is deleted.
		if(s.length()==0){
			return;
		}
		// Expects at least 10 characters with the year at 0-3, the month at 5-6 and the day at
		// 8-9, as in yyyy.MM.dd.
		int year=Integer.parseInt(s.substring(0,4));
		int month=Integer.parseInt(s.substring(5,7));
		String sday=s.substring(8,10);
		// Steps the month back by one, wrapping January to December of the previous year.
		if(month==1){
			year-=1;
			month=12;
		}else{
			month-=1;
		}
		String date="";
		// Pads single-digit months, e.g. month 3 becomes ".03", to match the yyyy.MM.dd form; the
		// day text is copied as it is.
		if(month<10){
			date=year+".0"+month+"."+sday;
		}else{
			date=year+"."+month+"."+sday;
		}
		// Deletes only when today's day of month equals the accounting day; on other days records
		// stay untouched.
		if(account_day==day){
			dataModify.deleteRecordFromWifi(date);
		}
	}
	/**
	 * Background task that only sleeps 500 ms and returns "true", or "false" if interrupted.
	 */
	private class TaskDoPkgUpdate extends AsyncTask<Object, Object, Object> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				Thread.sleep(500);
				return "true";
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "false";
		}

		protected void onProgressUpdate(Object... values) {
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}
}
