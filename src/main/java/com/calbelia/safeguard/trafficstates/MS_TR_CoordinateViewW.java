package com.calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calbelia.CalbeLia.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MS_TR_CoordinateViewW extends View implements android.view.GestureDetector.OnGestureListener{

	 
	/**
	 * Context kept for resource lookups in drawUseString.
	 */
	private Context me;
	/**
	 * Plot width is xDistance times the day count of the current month; see initCoordicateWidth.
	 */
	private int coordicateWidth;
	private int coordicateHeight;
	private RectF coordicateRect;
	/**
	 * Pixels per day column: display width divided by 33.
	 */
	private int xDistance;
	private int left;
	private int top;
	/**
	 * Band index of the maximum value, produced by initValue2Max and by dragging the upper handle.
	 */
	private int max;
	/**
	 * Band index of the warning value; drawUseMap scales bars from it.
	 */
	private int max1;
	
	/**
	 * Cycle start as zero-padded "yyyy.MM.dd", the first date fed to initDayUseArray.
	 */
	private String startDateString;
	private String startString; //x轴开始日期
	private String stopString; //x轴结束日期
	private int x1Month; //第一滑块的月
	private int x1Day; //第一滑块的日
	private int x2Month; //第二滑块的月
	private int x2Day; //第二滑块的日
	private String x1String; //开始日期字符串   例如1.10
	private String x1Date; //开始日期全称   例如2009.01.10
	private String x2Date; //结束日期全称     例如2009.03.10
	public double[] u; //每天的wifi使用时间
	/**
	 * Top pixel of each day's bar, rebuilt on every drawUseMap call.
	 */
	private int[] py;
	/**
	 * Band units per pixel. setYMaxValue sets it so the full plot height spans 236 units, and it
	 * must be set before initXYPosition divides by it.
	 */
	private float  y_per_pixel_value = 0;
	/**
	 * X pixel of the end slider's center line.
	 */
	private int x2_left;
	/**
	 * Y pixel of the maximum handle; y1_top below holds the warning handle.
	 */
	private int y_top;
	private int y1_top;

	/**
	 * Column offset added to each bar index in drawUseMap. Nothing here changes it from 0, so bar
	 * i starts at column i.
	 */
	private int px1=0;
	private int px2=0;
	/**
	 * Y pixel of the upper grid line, set in drawCoordinate; drawUseMap stops bars there.
	 */
	private int top2; 
	/**
	 * Connected time on the end slider's date, divided by 60.
	 */
	private double x2DayUsage;
	/**
	 * Billing day of the month; initAll clamps it to the length of the current month.
	 */
	private int accountDay;
	
	private static final String APNAME_KEY = "APName_lp";
	
	/**
	 * The date is captured once per instance, so the view keeps the day it was built on.
	 */
	private Calendar c = Calendar.getInstance();
	 private int currentDay = c.get(Calendar.DAY_OF_MONTH);//日
	 private int currentMonth = c.get(Calendar.MONTH) + 1; //月
	 private int currentYear = c.get(Calendar.YEAR);
	 private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy.MM.dd");
	 
	private int startString_month_int = 0; //x轴开始日期的月
	private int startString_day_int = 0; //x轴开始日期的日
	private int stopString_month_int = 0; //x轴结束日期的月
	private int stopString_day_int = 0; //x轴结束日期的日
	
	 private int x1_right;
	 private Rect x1Rect = new Rect();
	 private Rect x1TouchRect = new Rect();
	 private Rect x2Rect = new Rect();
	 private Rect x2TouchRect = new Rect();
	 private Rect yRect = new Rect();
	 private Rect yTouchRect = new Rect();
	 private Rect yWarnRect = new Rect();
	 private Rect yWarnTouchRect = new Rect();
	 
	 /**
	  * This runs during field initialization, after the View superclass constructor, so
	  * getContext() already returns the context passed in.
	  */
	 SharedPreferences preferences = PreferenceManager
		.getDefaultSharedPreferences(getContext());
		/**
		 * initValue2 reads this field, so it must stay declared above value2; initAll re-reads it.
		 */
		String point = preferences.getString(APNAME_KEY, "CMCC");
	 //用户设置的APN名称
	
	private MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();

	 SimpleDateFormat format=new SimpleDateFormat("yyyy.MM.dd");
	 String currentData=format.format(new Date());
	 
	 /**
	  * Integer division by 60 of the data layer's totals.
	  */
	 protected int use_wifi =  (int) dataModify.getWifiTimeAll() / 60 ;
	 protected int all_wifi = dataModify.getMaxWifiTimeOnThisMonth(point) / 60 ;

	/**
	 * Maximum value in the data layer's raw units; initValue2Max turns it into a band index.
	 */
	private int value = dataModify.getMaxWifiTimeOnThisMonth(point);
	/**
	 * Warning value from preferences, 900 when nothing is stored.
	 */
	private int value2 = initValue2();
	private String yString = String.valueOf(value);
	private String x2String = currentMonth + "." + currentDay; //结束日期字符串   例如  3.10
	private String yWarnString = String.valueOf(value2);
	
	
	/**
	 * Used when the view is inflated from a layout.
	 */
	public MS_TR_CoordinateViewW(Context context, AttributeSet attrs) {
		super(context, attrs);
		me = context;
		initAll();
		
	}

	public MS_TR_CoordinateViewW(Context context) {
		super(context);
		me = context;
	
		initAll();
	}
	
	
	Drawable x2Sliper;
	/**
	 * Sizes come from the whole display, not from the parent layout; height holds half the display
	 * height.
	 */
	Display dis = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
	int width = dis.getWidth();
	int height = (int)(dis.getHeight() / 2F);
	int  line3bottom ;//x2滑竿高度的一半
	
	protected int measureHeight() {
		 
		// height is half the display, so the view is as tall as the display.
		return height * 2;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight();

		// MUST CALL THIS
		setMeasuredDimension(width, height);

	}

	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int (ignored)
	 * @return The width of the screen
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		// The measure spec is ignored and the full display width is always used.
		result = width;
		return result;
	}
	
	/**
	 * Returns the number of days in the billing cycle, used as the x-axis day count and the size
	 * of the daily usage array.
	 */
	private float getXMaxValue(){
		// Both branches yield the length of the current month, so accountDay does not change the
		// result. For example, February in a year dataModify reports as leap gives 29, and April
		// gives 30.
		float maxValue = 0;
		if (currentDay >= accountDay) {
			if (currentMonth == 1 || currentMonth == 3 || currentMonth == 5
					|| currentMonth == 7 || currentMonth == 8
					|| currentMonth == 10 || currentMonth == 12) {
				maxValue = 31;
			} else if (currentMonth == 4 || currentMonth == 6
					|| currentMonth == 9 || currentMonth == 11) {
				maxValue = 30;
			} else if (currentMonth == 2) {
				if (dataModify.isLeapYear(currentYear)) {
					maxValue = 29;
				} else {
					maxValue = 28;
				}
			}

		} else if (currentDay < accountDay) {

			if (currentMonth == 1 || currentMonth == 3 || currentMonth == 5
					|| currentMonth == 7 || currentMonth == 8
					|| currentMonth == 10 || currentMonth == 12) {
				maxValue = 31;
			} else if (currentMonth == 4 || currentMonth == 6
					|| currentMonth == 9 || currentMonth == 11) {
				maxValue = 30;
			} else if (currentMonth == 2) {
				if (dataModify.isLeapYear(currentYear)) {
					maxValue = 29;
				} else {
					maxValue = 28;
				}
			}
		}
		return maxValue;
	}
	
	private void initXYPosition(){
		
		// The start marker begins at the plot's left edge, which is the cycle's first day.
		x1_right =left;        
		// The end slider sits initX2Position columns right of the left edge, one column per day
		// since the cycle start.
		x2_left = left + initX2Position() * xDistance;
		// Band index to pixels. For example, value 900 gives band 90, which with 236 units over a
		// 569-pixel plot is about 217 pixels above the axis.
		y_top = top + coordicateHeight - (int) (initValue2Max() / y_per_pixel_value);
		y1_top = top + coordicateHeight - (int) (initValue2TOMax2() / y_per_pixel_value);

	}
	
    private int initValue2Max() {
     	// Two scales: up to 2000 each band unit is 10, and above 2000 each unit is 500 starting at
     	// 200. For example, 900 gives 90, 2000 gives 200 and 3000 gives 202. onScroll applies the
     	// inverse.
     	if (value>2000) {
    			max=(value-2000)/500+200;
    		}
    		else {
    			max=value/10;
    		}
    	
        	Log.i("wifi_max",String.valueOf(max)+"---"+ value);
    		return max;
    		
    	}
    
    /**
     * Four-band version of the same idea for the warning value; every band matches the inverse in
     * onScroll. The default of 900 gives 90.
     */
    private int initValue2TOMax2(){
    	// For example, 4500 gives (2500 / 500) + 200 = 205.
    	if(value2>2000){
    		max1=(value2-2000)/500+200;
    	}
    	else{
    		max1=value2/10;
    	}
    	return max1;
    }
    
	private int initX2Position() {
		// Counts the days from the cycle start to today. Same month: start day 5 and today 15 give
		// 10. Across months: a start of 12.25 and today 1.3 give 3 + (31 - 25) = 9.
		int x2Position=0;
		
		if (currentMonth == startString_month_int) {

			x2Position = currentDay - startString_day_int;
		} else {

			if (startString_month_int == 1 || startString_month_int == 3
					|| startString_month_int == 5 || startString_month_int == 7
					|| startString_month_int == 8
					|| startString_month_int == 10 || startString_month_int == 12) {

				x2Position = currentDay + (31 - startString_day_int);
			} else if (startString_month_int == 4 || startString_month_int == 6
					|| startString_month_int == 9 || startString_month_int == 11) {
				x2Position = currentDay + (30 - startString_day_int);
			} else if (startString_month_int == 2) {
				if (dataModify.isLeapYear(currentYear)) {
					x2Position = currentDay + (29 - startString_day_int);
				} else {
					x2Position = currentDay + (28 - startString_day_int);
				}
			}
		}
		return x2Position;
	}

	private void reSet() { // 根据滑块位置更新绘制区域和触摸区域
		// x1Rect and both y rects collapse to single points, so only their 10-pixel padding on
		// each side makes them grabbable.
		x1Rect.left = x1_right;
		x1Rect.top = top + coordicateHeight;
		x1Rect.right = x1_right;
		x1Rect.bottom = top + coordicateHeight;
		x1TouchRect.top = x1Rect.top - 10;
		x1TouchRect.left = x1Rect.left - 10;
		x1TouchRect.right = x1Rect.right + 10;
		x1TouchRect.bottom = x1Rect.bottom + 10;

		// The slider drawable is centered on x2_left and hangs below the x axis by its intrinsic
		// height; initImage must have loaded it first.
		x2Rect.left = x2_left - x2Sliper.getIntrinsicWidth() / 2;
		x2Rect.top = top + coordicateHeight - 1;
		x2Rect.right = x2_left + x2Sliper.getIntrinsicWidth() / 2;
		x2Rect.bottom = top + coordicateHeight + x2Sliper.getIntrinsicHeight() - 1;
		x2TouchRect.top = x2Rect.top - 10;
		x2TouchRect.left = x2Rect.left - 10;
		x2TouchRect.right = x2Rect.right + 10;
		x2TouchRect.bottom = x2Rect.bottom + 10;

		yRect.top = y_top;
		// Both vertical handles sit on the plot's right edge; only their heights differ.
		yRect.left = left + coordicateWidth;
		yRect.right = left + coordicateWidth;
		yRect.bottom = y_top;
		yTouchRect.top = yRect.top - 10;
		yTouchRect.left = yRect.left - 10;
		yTouchRect.right = yRect.right + 10;
		yTouchRect.bottom = yRect.bottom + 10;

		yWarnRect.top = y1_top;
		yWarnRect.left = left + coordicateWidth;
		yWarnRect.right = left + coordicateWidth;
		yWarnRect.bottom = y1_top;
		yWarnTouchRect.top = yWarnRect.top - 10;
		yWarnTouchRect.left = yWarnRect.left - 10;
		yWarnTouchRect.right = yWarnRect.right + 10;
		yWarnTouchRect.bottom = yWarnRect.bottom + 10;
	}
	
    public void initAll() {
      
    	
		// Order matters below. initImage precedes initCoordicateWidth, which reads the slider
		// height. initCoordicateWidth precedes setYMaxValue, which divides by coordicateHeight.
		// setDateCycleString precedes initX2Position and initXDate, and setYMaxValue precedes
		// initXYPosition.
		accountDay = dataModify.getAccountDay();
		
		// For example, account day 31 in April becomes 30.
		if((float)accountDay > (float)this.getXMaxValue()){
			accountDay = (int)this.getXMaxValue();
		}
		initImage();
    	initCoordicateWidth();
    	setDateCycleString();
		initX1String();
    	setYMaxValue(236F);
    	// The return value is dropped; the call only leaves the band index in max.
    	initValue2Max();
    	initX2Position();
    	initXYPosition();
    	initXDate();
    	
    	// Re-reads the APN name, replacing the value taken during field initialization.
    	point = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(APNAME_KEY, "CMCC");
    	u = initDayUseArray(point);
     	// x2Date was just built by initXDate, so this is today's connected time.
     	x2DayUsage = dataModify.getWifiDayConnectedTime(x2Date,point) / 60L;
    	
    }
    
    /**
     * The array length is the day count of the start month, taken from Calendar with its
     * zero-based month. Dates are walked one at a time with getNextDate from startDateString, so a
     * cycle starting 1.25 gets 31 entries ending 2.24.
     */
    public double[] initDayUseArray(final String point) {// init wifi used time per day

    	Calendar startCal = Calendar.getInstance();
    	startCal.set(currentYear, startString_month_int - 1, 1);
    	final int totalDays = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);
    	String date = startDateString;
		final double dayUseArray[] = new double[totalDays];
		// initArray
			dayUseArray[0] = dataModify.getWifiDayConnectedTime(date,point) / 60L;
			Log.v("--------------------", point);
			for (int i = 1; i < totalDays; i++) {
				date = getNextDate(date);
				dayUseArray[i] = dataModify.getWifiDayConnectedTime(date,point) / 60L;
			}
		return dayUseArray;

	}

    
    
	private void setYMaxValue(Float max){
		// For example, a 569-pixel plot gives about 0.415 band units per pixel.
		y_per_pixel_value = max / coordicateHeight;
	}
    
    
	private void initImage() {
		
		// Loaded before the layout because initCoordicateWidth and reSet need its intrinsic size.
		x2Sliper = this.getContext().getResources().getDrawable(R.drawable.tr_x2slider);

	}

	private void initX1String() {
		
		x1String = startString;
		
	}  

	private void initCoordicateWidth() {
		// Dividing by 33 leaves about one column of margin on each side in a 31-day month. For
		// example, width 720 gives xDistance 21, plot width 651 and left 34.
		int maxx = (int) getXMaxValue();
		int useMaxNum = 35;
		xDistance = (width / (useMaxNum-2));
		coordicateWidth = xDistance * maxx;
		// Half the display times 0.89. For example, a 1280-pixel display gives 569, with grid
		// offsets of 455 and 512 from the axis.
		coordicateHeight = (int) (height * 0.89F);
		left = (width - coordicateWidth) / 2;
		line1bottom = (int) (coordicateHeight * 0.80F);
		line2bottom = (int) (coordicateHeight * 0.90F);
		line3bottom = (int) (x2Sliper.getIntrinsicHeight() / 2F);
		// The plot's top leaves room for the title and summary text, scaled by the slider height.
		top = (int) (coordicateHeight * 0.125F) + (line3bottom) * 12;

	}  
     

	
	/**
	 * Turns a 1-based column index into a "month.day" label counted from the start day, rolling over
	 * into the stop month once the day passes the start month's length. Example: start day 25,
	 * index 10, start month with 31 days gives time 34, so the label is stop month .3. The
	 * parameter x selects which slider's month and day fields are updated.
	 */
	private String getXString(int maxx_value,int x) {
		
			String xString = null;
	        int day = 0;
	        int month = 0;
			// The index is 1-based, so index 1 yields the start day itself.
			int time =  startString_day_int + maxx_value- 1; //用于表示x1或x2应该滑到的那天
	     
			if (startString_month_int == 1 || startString_month_int == 3
					|| startString_month_int == 5 || startString_month_int == 7
					|| startString_month_int == 8
					|| startString_month_int == 10 || startString_month_int == 12) { // 当起始月份的天数为31天时
				if (time > 31) {
					xString = stopString_month_int + "." + (time - 31);
					month = stopString_month_int;
					day = time - 31;
				} else {
					xString = startString_month_int + "." + time;
					month = startString_month_int;
					day = time;
				}

			} else if (startString_month_int == 4 || startString_month_int == 6
					|| startString_month_int == 9 || startString_month_int == 11) { // 当起始月份的天数为30天时
				if (time > 30) {
					xString = stopString_month_int + "." + (time - 30);
					month = stopString_month_int;
					day = time - 30;
				} else {
					xString = startString_month_int + "." + time;
					month = startString_month_int;
					day = time;
				}

			} else if (startString_month_int == 2) { // 当起始月份为2月时
				if (dataModify.isLeapYear(currentYear)) { // 闰年
					if (time > 29) { // 滑动的日期超出29天

						xString = stopString_month_int + "." + (time - 29);
						month = stopString_month_int;
						day = time - 29;

					} else {
						xString = startString_month_int + "." + time;
						month = startString_month_int;
						day = time;
					}

				} else {
					if (time > 28) { // 滑动的日期超出28天

						xString = stopString_month_int + "." + (time - 28);
						month = stopString_month_int;
						day = time - 28;

					} else {
						xString = startString_month_int + "." + time;
						month = startString_month_int;
						day = time;
					
					}
				}
			}

			// Any other x only returns the label without updating slider fields.
			if(x == 1){
				x1Month = month;
				x1Day = day;
			}else if(x == 2){
				x2Month = month;
				x2Day = day;
			}
		
		
		return xString;
	} 
		
	private void setDateCycleString(){	
		// For example, with account day 15 and today 3.20 the cycle is 3.15 to 4.14, and with
		// today 3.10 it is 2.15 to 3.14. Account day 1 shows the whole current month.
		int account_date = accountDay;
		
		if (account_date == 1) {
			if (currentMonth == 1 || currentMonth == 3 || currentMonth == 5
					|| currentMonth == 7 || currentMonth == 8
					|| currentMonth == 10 || currentMonth == 12) {
				startString = currentMonth + "." + account_date;
				stopString = currentMonth + "." + "31";
				startString_month_int = currentMonth;
				startString_day_int = account_date;
				stopString_month_int = currentMonth;
				stopString_day_int = 31;
			} else if (currentMonth == 4 || currentMonth == 6
					|| currentMonth == 9 || currentMonth == 11) {
				startString = currentMonth + "." + account_date;
				stopString = currentMonth + "." + "30";
				startString_month_int = currentMonth;
				startString_day_int = account_date;
				stopString_month_int = currentMonth;
				stopString_day_int = 30;
			} else if (currentMonth == 2) { // 当月份为2月时
				if (dataModify.isLeapYear(currentYear)) { // 闰年

					startString = currentMonth + "." + account_date;
					stopString = currentMonth + "." + "29";
					startString_month_int = currentMonth;
					startString_day_int = account_date;
					stopString_month_int = currentMonth;
					stopString_day_int = 29;
				} else {

					startString = currentMonth + "." + account_date;
					stopString = currentMonth + "." + "28";
					startString_month_int = currentMonth;
					startString_day_int = account_date;
					stopString_month_int = currentMonth;
					stopString_day_int = 28;
				}
			}
			x1String = startString;
		} else {
			if (currentDay >= account_date && account_date != 1) {
				// December's cycle ends in January of the next month.
				if (currentMonth == 12) {
					startString = currentMonth + "." + account_date;
					stopString = 1 + "." + (account_date - 1);
					startString_month_int = currentMonth;
					startString_day_int = account_date;
					stopString_month_int = 1;
					stopString_day_int = account_date - 1;
				} else {
					startString = currentMonth + "." + account_date;
					stopString = (currentMonth + 1) + "." + (account_date - 1);
					startString_month_int = currentMonth;
					startString_day_int = account_date;
					stopString_month_int = currentMonth + 1;
					stopString_day_int = account_date - 1;
				}
			}

			else if (currentDay < account_date) {
				// In January, a cycle started before the account day began the previous December.
				if (currentMonth == 1) {
					startString = 12 + "." + account_date;
					stopString = currentMonth + "." + (account_date - 1);
					startString_month_int = 12;
					startString_day_int = account_date;
					stopString_month_int = currentMonth;
					stopString_day_int = account_date - 1;
				} else if (account_date == 31) {

					startString = currentMonth + "." + 1;
					stopString = currentMonth + "." + account_date;
					startString_month_int = currentMonth;
					startString_day_int = 1;
					stopString_month_int = currentMonth;
					stopString_day_int = account_date;
				}

				else {
					startString = (currentMonth - 1) + "." + account_date;
					stopString = currentMonth + "." + (account_date - 1);
					startString_month_int = currentMonth - 1;
					startString_day_int = account_date;
					stopString_month_int = currentMonth;
					stopString_day_int = account_date - 1;
				}
			} 
		}
		
		// A December start date viewed in January carries the previous year.
		String year;
		if(startString_month_int == 12&&stopString_month_int == 1&&currentMonth == 1){
			year = String.valueOf(currentYear - 1);
		}else{
			year = String.valueOf(currentYear);
		}
		String month;
		// Zero padding keeps the "yyyy.MM.dd" layout that getNextDate parses by fixed character
		// offsets.
		if(startString_month_int < 10){
			month = "0"+startString_month_int;
		}else{
			month = String.valueOf(startString_month_int);
		}
		
		String day;
		if(startString_day_int < 10){
			day = "0"+startString_day_int;
		}else{
			day = String.valueOf(startString_day_int);
		}
		
		startDateString = new StringBuilder(String.valueOf(year))
		.append(".").append(month).append(".").append(day).toString();
	
	}
    
 private int initValue2() {
    	
    	// The key is the APN name plus "-value2", the same key onScroll writes, so each APN keeps
    	// its own warning value.
    	SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
		return myPreferences.getInt(point + "-value2",900);
		
    }
    
   private void initXDate() {
	   
	   // The start marker begins at the cycle start and the end slider at today.
	   x1Month = startString_month_int;
	   
	   x1Day = startString_day_int;
	   x2Month = currentMonth;
	   x2Day = currentDay;
	   setXStringTODate();
	   
   }
   /**
    * Builds the full dates of the two sliders. Only the pair December start / January end spans
    * two years: in January the start date takes the previous year, otherwise the end date takes
    * the following year.
    */
   private void setXStringTODate() { // 生成字符修改日期
		
		String x1_Date_Year ;
		String x2_Date;
		String x1_Date_Month;
		String x1_Date_Day;
		String x2_Date_Month;
		String x2_Date_Day;
		
		if((x1Month==12) && (x2Month==1)){
			
			// With a 12.20 start and a 1.5 end, viewing in January of year Y gives Y-1 and Y, and
			// viewing in December of year Y gives Y and Y+1.
			x1_Date_Year = String.valueOf(currentMonth == 1 ? currentYear - 1 : currentYear);
			x2_Date = String.valueOf(currentMonth == 1 ? currentYear : currentYear+1);
			
		}else{
			 x1_Date_Year = String.valueOf(currentYear);
			 x2_Date = String.valueOf(currentYear);
		}
		
		// Each part is zero-padded to match the data layer's "yyyy.MM.dd" dates.
		if(x1Month<10){
			x1_Date_Month="0"+x1Month;  
		}else{
			x1_Date_Month=String.valueOf(x1Month);  
		}
		
		if(x1Day<10){
			x1_Date_Day ="0"+x1Day;  
		}else{
			x1_Date_Day =String.valueOf(x1Day);  
		}
		
		if(x2Month<10){
			x2_Date_Month ="0"+x2Month;  
		}else{
			x2_Date_Month =String.valueOf(x2Month);  
		}
		
		if(x2Day<10){
			x2_Date_Day ="0"+x2Day;  
		}else{
			x2_Date_Day =String.valueOf(x2Day);  
		}
		
		 x1Date =new StringBuilder(String.valueOf(x1_Date_Year))
			.append(".").append(x1_Date_Month).append(".").append(x1_Date_Day)
			.toString(); 
		 
		 x2Date =new StringBuilder(String.valueOf(x2_Date))
			.append(".").append(x2_Date_Month).append(".").append(x2_Date_Day)
			.toString();   
		
	}
  
    @Override
	protected void onDraw(Canvas canvas) {
    	// reSet runs first so touch rectangles follow positions changed by the last scroll.
    	// drawCoordinate must come before the other steps because it builds coordicateRect and
    	// top2, which they read; on the first draw coordicateRect would otherwise still be null.
    	reSet();
    	drawCoordinate(canvas);

    	drawUseMap(canvas);
    	drawSliper(canvas);
       	
    	drowDateCycleString(canvas);
    	drawUseString(canvas);
	}
	
	
    private void drawUseMap(Canvas canvas) {
    	
   
		
    	Paint paint = new Paint();
		paint.setARGB(255, 70, 139, 181);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		for (int i = 0; i < u.length; i++) {
			
		}
		py = new int[u.length]; // 声明横轴初始坐标点

		// u always has at least 28 entries, so u[0] exists.
		double max = u[0];
		for (int i = 1; i < u.length; i++) {
			if (u[i] > max) {
				max = u[i];
			}
		}
    	
		int useMaxNum;
    	// When the busiest day exceeds the warning value, it reaches band max1 + 2; otherwise it
    	// reaches two thirds of max1. For example, a busiest day of 120 with value2 900 (max1 90)
    	// gives 60 units, so each unit is 2 and a 60-minute day rises 30 units.
    	if(max >value2){
    		useMaxNum = max1+2;
    	}else{
    		useMaxNum = (int)(max1*2/3.0);
    	}
		// If every day is 0, this is 0 and each bar height becomes 0.0/0.0, which is NaN; the int
		// cast turns that into 0, so nothing is drawn.
		double value_per_pixel = max / useMaxNum;


		for (int i = 0; i < u.length; i++) { // 将实际流量值映射到像素坐标点
			py[i] = top + coordicateHeight
							- ((int) ((u[i] / value_per_pixel / y_per_pixel_value)));
		}

	
		// Bar i-1 fills column px1+i-1 from its height down to the axis.
		for (int i = 1; i <= py.length; i++) {

			// The last column ends at the plot's right edge; a start month longer than the current
			// month leaves trailing bars at zero width there.
			if ((px1 + i) * xDistance + left >= coordicateWidth + left) {
				
				// Bars taller than the upper grid line are cut off at top2.
				if(py[i-1] < top2){
					
					canvas.drawRect((px1 + i-1)
							* xDistance + left, top2, coordicateWidth
							+ left, top + coordicateHeight , paint);
					
				}else{
					canvas.drawRect((px1 + i-1)
							* xDistance + left, py[i-1], coordicateWidth
							+ left, top + coordicateHeight , paint);
				}
				
			}else{
				
				if(py[i-1] < top2){
				canvas.drawRect((px1 + i-1)
						* xDistance + left, top2, (px1 + i)
						* xDistance + left, top + coordicateHeight
						, paint);
				}else{
					
					canvas.drawRect((px1 + i-1)
							* xDistance + left, py[i-1], (px1 + i)
							* xDistance + left, top + coordicateHeight
							, paint);
				}
			}
		}
	}

	private String getNextDate(String Date){
		
		// Expects zero-padded "yyyy.MM.dd"; other layouts make substring or parseInt throw.
		int year = Integer.parseInt(Date.substring(0, 4));
		int month = Integer.parseInt(Date.substring(5, 7));
		int day = Integer.parseInt(Date.substring(8,10));
		
		String year_ = Date.substring(0, 4);
		String month_ = Date.substring(5, 7);
		String day_ = null;
		
		if(month == 1 ||month == 3 ||month == 5 || month == 7 ||month == 8 || month == 10|| month == 12){//当月为31天
			
			// For example, 31 rolls to "01" of the next month, and December 31 also advances the
			// year.
			if(day + 1> 31){
				day_ = "01";
				if(month == 12){
					year_ = String.valueOf(year+1);
					month_ = "01";
				}else{
					if((month + 1) < 10){
						month_ = "0" + (month + 1);
					}else{
						month_ = String.valueOf(month + 1);
					}
					
				}
			}else{
				if(day + 1 >= 10){
					day_ = String.valueOf(day + 1);
				}else{
					day_ = "0" + String.valueOf(day + 1);
				}
			}
		}else if(month == 4 ||month == 6 ||month == 9 || month == 11){//当月为30天
			if(day + 1 >  30){
				day_ = "01";
				if((month + 1) < 10){
					month_ = "0" + String.valueOf(month + 1) ;
				}else{
					month_ = String.valueOf(month + 1);
				}
			}else{
				if(day + 1 >= 10){
					day_ = String.valueOf(day + 1);
				}else{
					day_ = "0" + String.valueOf(day + 1);
				}
			}
		}else if(month ==2){
			// Uses the year parsed from the date, not currentYear.
			if(dataModify.isLeapYear(year)){
				if(day + 1 > 29){
					day_ = "01";
					if((month + 1) < 10){
						month_ = "0" + String.valueOf(month + 1) ;
					}else{
						month_ = String.valueOf(month + 1);
					}
				}else{
					if((month + 1) < 10){
						month_ = "0" + String.valueOf(month) ;
					}else{
						month_ = String.valueOf(month);
					}
					
					if(day + 1 >= 10){
						day_ = String.valueOf(day + 1);
					}else{
						day_ = "0" + String.valueOf(day + 1);
					}
				}
			}else{
			
				if(day + 1 >  28){
					day_ = "01";
					if((month + 1) < 10){
						month_ = "0" + String.valueOf(month + 1) ;
					}else{
						month_ = String.valueOf(month + 1);
					}
				}else{
					if((month + 1) < 10){
						month_ = "0" + String.valueOf(month) ;
					}else{
						month_ = String.valueOf(month);
					}
					if(day + 1 >= 10){
						day_ = String.valueOf(day + 1);
					}else{
						day_ = "0" + String.valueOf(day + 1);
					}
				}
			}
		}
		String nextDate = year_ + "."+month_+"."+day_;
		
		return nextDate;
	}
	
	private void drawUseString(Canvas canvas) {
		
		String point = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString(APNAME_KEY, "CMCC");					
		// Totals the span between the start marker's date and the end slider's date for the
		// current APN.
		long useTime = dataModify.getWifiTotalTimeUsed(x1Date, x2Date,point);
		int usesMinutes;
		// Any positive amount under 60 shows as 1, so a short nonzero use never reads 0. For
		// example, 45 shows 1 and 150 shows 2.
		if(useTime < 60 && useTime > 0){
			usesMinutes = 1;
		}else{
			usesMinutes = (int)useTime / 60;
		}
		
		String use_day_app = String.valueOf(usesMinutes) + getResources().getString(R.string.tr_wifi_measure);

		Paint paint = new Paint();
		Paint paint1 = new Paint();
		paint.setARGB(255, 80, 80, 80);
		paint1.setARGB(255, 80, 80, 80);
		paint.setAntiAlias(true);
		paint1.setAntiAlias(true);
		String scale	=getResources().getString(R.string.tr_wifi_day_traffics);
		// Text sizes scale with the plot height so labels fit at any display size.
		paint.setTextSize(coordicateHeight / 14F);
		paint1.setTextSize(coordicateHeight / 11F);		
		// The two summary lines sit 6 pixels above the lower and upper grid lines.
		canvas.drawText(x1String + "-" + x2String + " " +me.getResources().getString(R.string.tr_flow3)  +use_day_app, left + 5, coordicateRect.top + coordicateHeight - line2bottom - 6F, paint);					
		canvas.drawText(x2String + getResources().getString(R.string.ms_tr_day_have_use)	+ x2DayUsage +getResources().getString(R.string.tr_wifi_measure), left + 5, coordicateRect.top + coordicateHeight - line1bottom - 6F, paint);		 	
		// The title sits above the plot by the full slider height.
		canvas.drawText(scale , left,coordicateRect.top - (line3bottom * 2), paint1);
	}

	
    private void drawCoordinate(Canvas canvas) {
		
		// Rebuilt on every draw; drawSliper and drawUseString measure their positions from it.
		coordicateRect = new RectF(left, top, left + coordicateWidth, top
				+ coordicateHeight);
		Paint bgpaint = new Paint();
		// White fill first, then a gray outline over it with the same corner radius.
		bgpaint.setARGB(255, 255, 255, 255);
		bgpaint.setStrokeWidth(3F);
		bgpaint.setAntiAlias(true);
		bgpaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(coordicateRect, 10F, 10F, bgpaint);
		Paint paint = new Paint();
		paint.setARGB(255, 80, 80, 80);
		paint.setStrokeWidth(1.5F);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(coordicateRect, 10F, 10F, paint);
	
		Paint tempPaint = new Paint();
		tempPaint.setARGB(255, 80, 80, 80);
		tempPaint.setAntiAlias(true);
		canvas.drawLine(coordicateRect.left, coordicateRect.top
				+ coordicateHeight - line1bottom, coordicateRect.right,
				coordicateRect.top + coordicateHeight - line1bottom, tempPaint);
		canvas.drawLine(coordicateRect.left, coordicateRect.top
				+ coordicateHeight - line2bottom, coordicateRect.right,
				coordicateRect.top + coordicateHeight - line2bottom, tempPaint);
		
		top2 = (int) (coordicateRect.top + coordicateHeight - line1bottom);
	
	}

	private void drowDateCycleString(Canvas canvas) {
		
			Paint textPaint = new Paint();
			textPaint.setARGB(255, 80, 80, 80);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(coordicateHeight / 15F);
			// Both labels are drawn below the axis by the slider's full height.
			canvas.drawText(startString, left, top + coordicateHeight + line3bottom * 2, textPaint);
			// left + coordicateWidth - left leaves the stop label's x at coordicateWidth.
			canvas.drawText(stopString, left + coordicateWidth
					- left , top + coordicateHeight + line3bottom * 2,
					textPaint);
		
	}
	
	
	
	
    private void drawSliper(Canvas canvas) {
	// Drawn inside x2Rect, which reSet recomputed at the start of onDraw.
	if (x2Sliper != null) {
		x2Sliper.setBounds(x2Rect);
		x2Sliper.draw(canvas);
	}
	
	Paint linePaint = new Paint();
	linePaint.setARGB(255, 119, 238, 119);
	linePaint.setStrokeWidth(2F);
	// A green line runs from the upper grid line down to the slider top, marking the end day.
	canvas.drawLine(x2_left, coordicateRect.top + coordicateHeight
			- line1bottom, x2_left, x2Rect.top, linePaint);
	Paint tempPaint = new Paint();
	tempPaint.setARGB(255, 80, 80, 80);
	tempPaint.setStrokeWidth(2F);
	tempPaint.setAntiAlias(true);
	tempPaint.setTextSize(coordicateHeight / 14F);
	Paint tempPaint3 = new Paint();
	tempPaint3.setARGB(200, 248, 7, 13);//红色
	tempPaint3.setStrokeWidth(2F);
	tempPaint3.setTextSize(20f);
	// The end date label sits just above the slider, right of the line.
	canvas.drawText(x2String+getResources().getString(R.string.ms_day), x2_left + 2, x2Rect.top - 5, tempPaint);	
	
	}		
			

	
	/**
	 * 手势识别
	 */
	GestureDetector gestureDetector = new GestureDetector(this); // 声明检测手势的对象
	boolean isMoveX1 = false; // 是否拖动第一滑块
	boolean isMoveX2 = false; // 是否拖动第二滑块
	boolean isMoveY = false; // 是否上下拖动上限线
	boolean isMoveYWorn = false;//是否上下拖动警戒线



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is passed to the detector; onDown returning true keeps the rest of the
		// gesture coming.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) { // 当Touch down时被调用

	
		// Flags are cleared on each press, so a drag only moves what was hit at its start.
		isMoveX1 = false;
		isMoveX2 = false;
		isMoveY = false;
		isMoveYWorn = false;

		// Several touch rects can overlap and set more than one flag; onScroll acts on only one,
		// in the order end slider, maximum, warning, start.
		if (x1TouchRect.contains((int) e.getX(), (int) e.getY())) {
			isMoveX1 = true;
		}	
		if (x2TouchRect.contains((int) e.getX(), (int) e.getY())) {
			isMoveX2 = true;
		}
		if (yTouchRect.contains((int) e.getX(), (int) e.getY())) {
			isMoveY = true;
		}
		if (yWarnTouchRect.contains((int) e.getX(), (int) e.getY())) {
			isMoveYWorn = true;
		}

     return true;
	} 

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings are consumed without effect.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	
	
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// 当Touch down后、滑动时被调用

		if (isMoveX2) { // 拖动第二滑块
			// Moves smaller than one pixel along the axis are ignored.
			if (Math.abs(distanceX) >= 1F) {
	
				int x2MaxValue_ = 0;
				x2_left = (int) e2.getX();
				// Pixel to 1-based column. For example, with left 34 and xDistance 21, a touch at
				// 140 gives 106 / 21 + 1 = 6.
				x2MaxValue_ = (x2_left - left) / xDistance + 1;
				// A touch within one column right of the start marker snaps the end slider onto
				// the marker.
				if ((int) e2.getX() <= ((x1_right) + xDistance)) {
					
					x2_left = x1_right;
					x2MaxValue_ = (x2_left -left) / xDistance + 1;

				} else if((int) e2.getX() >= left+ coordicateWidth){
					// Past the right edge, the slider sticks to the last day of the month.
					x2_left = left + coordicateWidth;
					x2MaxValue_ = (int)getXMaxValue();
				}
				
			// Also updates x2Month and x2Day, which setXStringTODate below turns into x2Date.
			x2String = getXString(x2MaxValue_,2);
			String point = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString(APNAME_KEY, "CMCC");
			x2DayUsage = dataModify.getWifiDayConnectedTime(x2Date,point) / 60L;
				

			}
		} else if(isMoveY){
			if (Math.abs(distanceY) >= 1F) {							
				y_top  = (int)e2.getY();				
				// Kept between the plot top and one pixel above the warning handle, so the maximum
				// stays above the warning.
				if((int)e2.getY() <= top){
					y_top  = top;
				}else if(((int)e2.getY() >= yWarnRect.top - 1)){
					y_top  = yWarnRect.top - 1;
				}				
				// Pixels back to band, then the inverse of initValue2Max. For example, 217 pixels
				// at 0.415 units per pixel gives 90, so 900; 500 pixels gives 207, so 5500.
				max = (int) ((top + coordicateHeight - y_top) * y_per_pixel_value);
				if (max < 200) {
					value = max * 10;
				} else {
					value = (max - 200) * 500 + 2000;
				}
				yString = String.valueOf(value);
				// The new maximum is stored through the data layer for the current APN.
				dataModify.setMaxWifiTimeOnThisMonth(value,point);
			}
		}else if(isMoveYWorn){
			if (Math.abs(distanceY) >= 1F) {							
				y1_top = (int) e2.getY();				
				// Kept between one pixel below the maximum handle and the axis, where the warning
				// value becomes 0.
				if ((int) e2.getY() <= yRect.bottom + 1) {
					y1_top = yRect.bottom + 1;
				} else if (((int) e2.getY() >= top + coordicateHeight)) {
					y1_top = top + coordicateHeight;
				}
				max1 = (int) ((top + coordicateHeight - y1_top) * y_per_pixel_value);
				if (max1 < 200) {
					value2 = max1 * 10;
				} else {
					value2 = (max1 - 200) * 500 + 2000;
				}
				
				SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
				SharedPreferences.Editor editor = myPreferences.edit();	
				
				// Written under the key initValue2 reads, so the next instance starts from this
				// warning value.
				editor.putInt(point + "-value2", value2);
				editor.commit();
				yWarnString = String.valueOf(value2);
				
			}
		} else if(isMoveX1) {

				if(Math.abs(distanceX) >= 1F){
				int x1MaxValue_ = 0;
				x1_right = (int) e2.getX();
				x1MaxValue_ = (x1_right - left)/ xDistance + 1;
				// Kept between the left edge and one column left of the slider drawable.
				if ((int) e2.getX() <= left) {
					x1_right = left;
					x1MaxValue_ = 1;
				} else if ((int) e2.getX() >= x2Rect.left - xDistance) { //x1滑到第二滑块的左边
					x1_right = x2Rect.left - xDistance;
					x1MaxValue_ = (x1_right - left)/xDistance + 1;
				}

		
				x1String = String.valueOf(max);
				// Also updates x1Month and x1Day.
				x1String = getXString(x1MaxValue_,1);
				}
			
		}
		// Rebuilds both full dates from the month and day fields after any handle moves, then
		// schedules a redraw.
		setXStringTODate();
	     
				invalidate();
				return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i("up", "-----");
		
		// isMoveX1 stays set until the next onDown.
		isMoveX2 = false;
		isMoveY = false;
		isMoveYWorn = false;
		return true;
	}

 public int getValue2(){
	return value2;
	 
 }
	/**
	 * Changes only the stored number; handle positions and band indices are not recomputed here.
	 */
	public void setValue(int value) {
		this.value = value;
	}
	
	public void setyString(String yString) {
		this.yString = yString;
	}

	/**
	 * drawUseMap compares the busiest day with this value on the next draw.
	 */
	public void setValue2(int value2) {
		this.value2 = value2;
	}

	public void setyWarnString(String yWarnString) {
		this.yWarnString = yWarnString;
	}
	
	/**
	 * initCoordicateWidth sets these to 80% and 90% of the plot height.
	 */
	int line1bottom ; //水平坐标(第一根)到x轴的距离
	int line2bottom ; //水平坐标(第二根)到x轴的距离

	



	
	
}
