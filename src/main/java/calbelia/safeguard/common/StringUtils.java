/*
 * Static helpers that format millisecond timestamps with SimpleDateFormat patterns, map a
 * timestamp to a weekday name from string resources, compute the start of the next day, turn a
 * timestamp into a yyyyMMdd number, and split a "yyyy-MM-dd HH:mm:ss" style string into six
 * integers. getHeartMessageTimeByDateTime joins those integers back together with the year, month
 * and day suffix strings and zero padding. No state is kept, and the date math follows the default
 * time zone used by Calendar and SimpleDateFormat.
 */
package calbelia.safeguard.common;

import android.content.Context;

import com.calbelia.CalbeLia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtils {
	/**
	 * 获取简单的时间 S
	 * 
	 * @param time
	 * @return
	 */
	public static String getSimpleTime(long time, String type) {
		Date d = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(type);
		return sdf.format(d);
	}

	/**
	 * 将日期转为本地星期
	 */
	public static String getWeekOfDate(Context context, long ms) {
		// The array starts with Sunday because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7
		// for Saturday, and that value minus one is the index; a Wednesday gives 4 - 1 = 3.
		String[] weekDays = { context.getResources().getString(R.string.ms_sunday), context.getResources().getString(R.string.ms_monday), context.getResources().getString(R.string.ms_tuseday), context.getResources().getString(R.string.ms_wenseday), context.getResources().getString(R.string.ms_thurday), context.getResources().getString(R.string.ms_friday), context.getResources().getString(R.string.ms_saturday) };
        Date date = new Date(ms);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return  weekDays[w];
	}
	
	/**
	 * 返回次日零点的时间戳
	 */
	public static long dateToStamp(long ms) {
		// One day in milliseconds is added, and the pattern's literal 00:00:00 formats that day's
		// date with a zero time; parsing the text back gives that day's midnight. If parsing
		// fails, d keeps the shifted moment, so the result is exactly 24 hours later.
		long toDay = ms + (24 * 60 * 60 * 1000);
		Date d = new Date(toDay);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String todayStr = sdf.format(d);
		try {
			d = sdf.parse(todayStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d.getTime();
	}
	
	public static long toDate(long ms){
			// The digits run year, month, day, so later days give larger numbers.
			return Long.parseLong(getSimpleTime(ms, "yyyyMMdd"));
	}
	
	public static String getHeartMessageTimeByDateTime(Context context, String dateTime) {
		// Month, day, hour, minute and second below 10 get a leading zero, so month 3 becomes "03"
		// before the month suffix; the year is not padded.
		int[] details = getYearMonthDayHourMinuteAndSecondByDateTime(dateTime);
		StringBuilder builder = new StringBuilder();
		builder.append(details[0] + context.getResources().getString(R.string.ms_year));

		builder.append(details[1] >= 10 ? details[1] + context.getResources().getString(R.string.ms_month) : "0" + details[1] + context.getResources().getString(R.string.ms_month));
		builder.append(details[2] >= 10 ? details[2] + context.getResources().getString(R.string.ms_day) : "0" + details[2] + context.getResources().getString(R.string.ms_day));
		builder.append(details[3] >= 10 ? details[3] + ":" : "0" + details[3] + ":");
		builder.append(details[4] >= 10 ? details[4] + ":" : "0" + details[4] + ":");
		builder.append(details[5] >= 10 ? details[5] : "0" + details[5]);
		return builder.toString();
	}
	
	/**
	 * 返回年，月，日，小时，分钟，秒
	 * 
	 * @param dateTime
	 * @return
	 */
	public static int[] getYearMonthDayHourMinuteAndSecondByDateTime(
			String dateTime) {
		int[] details = new int[6];
		// The split stops at the first space, then the date part is split on '-' and the rest on
		// ':'. Input with no space or with too few fields throws ArrayIndexOutOfBoundsException,
		// and non-digit fields throw NumberFormatException.
		String[] sps = dateTime.split(" ", 2);
		String[] date = sps[0].split("\\-");
		String[] time = sps[1].split("\\:");

		details[0] = Integer.parseInt(date[0]);
		details[1] = Integer.parseInt(date[1]);
		details[2] = Integer.parseInt(date[2]);
		details[3] = Integer.parseInt(time[0]);
		details[4] = Integer.parseInt(time[1]);
		details[5] = Integer.parseInt(time[2]);
		return details;
	}
}
