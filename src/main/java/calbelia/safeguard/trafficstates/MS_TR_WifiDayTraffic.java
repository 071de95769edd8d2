/*
 * Shows the Wi-Fi daily traffic layout and, while it is created, may clear old Wi-Fi records. When
 * today's day of the month equals the account day from MS_TR_DateModify, it steps the saved
 * startDay back one month and deletes the Wi-Fi records for that date. Umeng analytics timing runs
 * from onResume to onStop.
 */
package calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class MS_TR_WifiDayTraffic extends Activity {
	private ImageView imTitleLeft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tr_wifi_daytraffic);
		imTitleLeft = (ImageView)findViewById(R.id.im_title_left3);
		clear();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "trwifiday");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "trwifiday");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void leftonclick3(View view) {
		finish();
	};
	
	private void clear(){
		//结算日当天，删除上个月起始日的Wi-Fi记录
		MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
		int account_day = dataModify.getAccountDay();
		Calendar calendar =Calendar.getInstance(); 
        int day =calendar.get(Calendar.DATE);

	     // startDay must have the form yyyy.MM.dd. An empty value skips the cleanup; a shorter one
	     // makes substring or parseInt throw, and onCreate then fails.
	     String startDate = PreferenceManager.getDefaultSharedPreferences(this).getString("startDay","");
	     if(startDate.length()==0){
	    	 return;
	     }
		 int year=Integer.parseInt(startDate.substring(0, 4));
	  	 int month =Integer.parseInt(startDate.substring(5, 7));
	  	 // The day part is kept as text and reused unchanged in the previous month.
	  	 String sday=startDate.substring(8,10);
	  	 // Month 01 becomes month 12 of the year before; any other month just drops by one, so 11
	  	 // becomes 10.
	  	 if(month==1){
	  		month=12;
        	year=year-1;
        }else{
        	month=month-1;
        }
	  	 String date;
	  	 // Single-digit months get a leading zero, so month 4 is written as ".04." and the date
	  	 // keeps the yyyy.MM.dd form of startDay.
	  	 if(month<10){
	  		date=year+".0"+month+"."+sday;
	  	 }else{
	  		date=year+"."+month+"."+sday;
	  	 }
	     // Records are deleted only on the day whose number equals the account day; on every other
	     // day this method does nothing.
	     if(account_day==day){
	    	dataModify.deleteRecordFromWifi(date);
	    }
	}
}
