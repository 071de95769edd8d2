/*
 * Shows the daily wifi traffic screen and, each time it is created, may delete older wifi records.
 * clear() reads the stored startDay and steps its month back by one. It deletes that date's
 * records only when today's day of month equals the account day from MS_TR_DateModify.
 */
package com.calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * 显示wifi数据类
 *
 */
public class MS_TR_WifiDayTraffic extends Activity {
    
	/**标题栏返回按钮*/
	private ImageView imTitleLeft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tr_wifi_daytraffic);
		//拿到标题栏返回按钮
		imTitleLeft = (ImageView) findViewById(R.id.im_title_left3);
		//调用清除数据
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

	
	/**
	 * 返回功能
	 */
	public void leftonclick3(View view){
		finish();
	}
	
	/**
	 * 功能：清除数据
	 */
	private void clear(){
		//数据库实例
		MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
		//得到清除数据日期
		int account_day = dataModify.getAccountDay();
		//日期实例
		Calendar calendar = Calendar.getInstance();
		//得到今天是当月几号
		int day = calendar.get(Calendar.DATE);
		//拿到配置文件数据
		SharedPreferences shares = PreferenceManager.getDefaultSharedPreferences(MS_TR_WifiDayTraffic.this);
		//从配置文件中读取清除数据的日期
		String startDate = shares.getString("startDay", "");
		// With no startDay stored, nothing is deleted; otherwise the string needs at least ten
		// characters, with the year at 0-4, the month at 5-7 and the day at 8-10.
		if (startDate.length() == 0) {
			return;
		}
		//拿到配置文件中填写的年
		int year = Integer.parseInt(startDate.substring(0, 4));
		//拿到配置文件中填写的月
		int month = Integer.parseInt(startDate.substring(5,7));
		//拿到配置文件中填写的日
		String sday = startDate.substring(8, 10);
				
		//设置字符串日期参数
		String date = "";
		//如果月份是一月
		if(month == 1){
			// January steps back to December of the previous year; other months just subtract one.
			year--;
			month = 12;
		}else{
			month--;	
		}
		
		// Months below ten get a leading zero so the result keeps the yyyy.MM.dd shape; the day
		// part is copied from startDay unchanged.
		if(month < 10){		
			date = year+".0"+month+"."+ sday;
		} else{
			date = year+"."+month+"."+ sday;
		}
		
		if(account_day == day){
			dataModify.deleteRecordFromWifi(date);
		}
	}

}
