/*
 * Draws a billing-cycle chart of daily Wi-Fi connected time and lets the user drag four sliders:
 * two on the x axis pick a day range, and two on the right pick a monthly maximum and a warning
 * value. Both constructors run initAll, which works out the cycle dates from the account day,
 * sizes the plot from the screen width and the slider images, places the sliders and loads one
 * value per day through DataModify. Each onDraw rebuilds the slider rectangles with reSet and
 * paints bars, frame, sliders and labels into an offscreen bitmap. Drags reach onScroll through
 * the GestureDetector, which moves the grabbed slider, turns its position back into a day label or
 * a value, stores new limits, recomputes the range dates and requests a redraw.
 */
package com.calbelia.MATrafficstates;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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

public class CoordinateViewW extends View implements GestureDetector.OnGestureListener {
	
	/**
	 * Preference key for the selected access point name; that name keys the DataModify queries and
	 * the stored warning value.
	 */
	private static final String APNAME_KEY = "APName_lp";
	
	private int pixelStartX;
	private int pixelEndX;
	/**
	 * Top y pixel of each day's bar, rebuilt on every drawUseMap call.
	 */
	private int[] pixelYs;
	/**
	 * Plot size in pixels and the pixel width of one day column, all set in initCoordicateWidth.
	 */
	private int coordicateWidth;
	private int coordicateHeight;
	private int xDistance;
	/**
	 * The 15 for top is replaced by the y slider's height in initCoordicateWidth; max and max1
	 * hold the maximum and warning values in slider scale units (see initValue2Max).
	 */
	private int left, top = 15, max, max1;
	
	/**
	 * One Calendar snapshot is taken at construction, so all date math in this view uses the day
	 * on which it was built; currentMonth is 1-based because Calendar.MONTH counts from 0.
	 */
	private Calendar calendar = Calendar.getInstance();
	private int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
	private int currentMonth = calendar.get(Calendar.MONTH) + 1;
	private int currentYear = calendar.get(Calendar.YEAR);
	private int accountDay;
	/**
	 * startString and stopString are "M.d" labels for the cycle ends; startDateString is the
	 * cycle's first day as "yyyy.MM.dd", the format getNextDate walks.
	 */
	private String startString;
	private String stopString;
	private String startDateString;
	
	/**
	 * Pixel positions: x1_right is the right edge of the start slider, x2_left the left edge of
	 * the end slider, y_top the bottom of the maximum slider and y1_top the top of the warning
	 * slider.
	 */
	private int x1_right,x2_left,y_top,y1_top;
	
	private int x1Day,x1Month,x2Month,x2Day;
	/**
	 * x1Date and x2Date are "yyyy.MM.dd" bounds passed to getWifiTotalTimeUsed; x2String starts as
	 * today's "M.d".
	 */
	private String x1Date, x2Date;
	private String x1String, x2String = currentMonth + "." + currentDay;
	/**
	 * One entry per day column, filled by initDayUseArray.
	 */
	protected double[] u;
	
	private int startString_month = 0, startString_day = 0;
	private int stopString_month = 0, stopString_day = 0;
	
	private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy.MM.dd");
	
	/**
	 * Loaded in initImage; their intrinsic sizes set the plot offsets and every slider rectangle.
	 */
	Drawable x1Sliper, x2Sliper, ySliper, yWarnSliper;
	/**
	 * Each slider has a drawn rectangle and a touch rectangle 10 px larger on every side; both are
	 * rebuilt by reSet before each draw, and onDown hit-tests the touch ones.
	 */
	private Rect x1Rect = new Rect();
	private Rect x1TouchRect = new Rect();
	private Rect x2Rect = new Rect();
	private Rect x2TouchRect = new Rect();
	private Rect yRect = new Rect();
	private Rect yTouchRect = new Rect();
	private Rect yWarnRect = new Rect();
	private Rect yWarnTouchRect = new Rect();
	
	/**
	 * Field initializers run in textual order after super(context), so getContext() is usable here
	 * and point is set before value and value2 read it.
	 */
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
	String point = preferences.getString(APNAME_KEY, "CMCC");
	
	
	private DataModify dataModify = DataModify.getInstance(getContext());
	SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
	String currentData = format.format(new Date());
	/**
	 * Integer division by 60 drops any remainder below 60.
	 */
	protected int use_wifi = (int) dataModify.getWifiTimeAll() / 60;
	protected int all_wifi = dataModify.getMaxWifiTimeOnThisMonth(point) / 60;

	/**
	 * Monthly maximum as DataModify stores it; yString shows it, initValue2Max maps it to the
	 * slider scale and onScroll writes it back.
	 */
	private int value = dataModify.getMaxWifiTimeOnThisMonth(point);
	/**
	 * Warning value read from preferences under point + "-value2".
	 */
	private int value2 = initValue2();
	private String yString = String.valueOf(value);
	private String yWarnString = String.valueOf(value2);
	/**
	 * Kept for resource strings during drawing.
	 */
	private Context context;

	public CoordinateViewW(Context context) {
		super(context);
		this.context = context;
		// All field initializers, including width and gestureDetector declared further down, have
		// already run when this is called.
		initAll();
	}
	
	public CoordinateViewW(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAll();
	}
	
	private void initXYPosition() {
		// The start slider begins at the plot's left edge (column 1) and the end slider at today's
		// column.
		x1_right = left;
		x2_left = left + initX2Position()*xDistance;
		
		// Pixel y is the plot bottom minus scale units divided by y_per_pixel_value; e.g. max 150
		// at 0.72 units per pixel gives 208 px above the bottom.
		y_top = top + coordicateHeight - (int) (initValue2Max() / y_per_pixel_value);
		y1_top = top + coordicateHeight - (int) (initValue2TOMax2() / y_per_pixel_value);
	}
	
	/**
	 * Maps value to slider scale: one unit per 10 up to 2000, then one unit per 500 above; e.g.
	 * 1500 gives 150, 2000 gives 200, 3000 gives 202. onScroll applies the inverse, and this also
	 * stores the result in max.
	 */
	private int initValue2Max() {	
		if(value > 2000) {
			max = (value - 2000) / 500 + 200;
		} else {
			max = value / 10;
		}
		Log.i("wifi_max", max + "---"+value);
		return max;
	}
	
	/**
	 * Same mapping for value2 into max1, which places the warning slider and scales the bars in
	 * drawUseMap.
	 */
	private int initValue2TOMax2() {	
		if(value2 > 2000) {
			max1 = (value2 - 2000) / 500 + 200;
		} else {
			max1 = value2 / 10;
		}
		return max1;
	}
	
	/**
	 * Counts day columns from the cycle start to today: a plain subtraction in the same month,
	 * otherwise the days left in the start month plus currentDay; e.g. start 3.15, today 4.10
	 * gives 16 + 10 = 26. February's length is judged by currentYear.
	 */
	private int initX2Position() {
		int x2Position = 0;
		if(currentMonth == startString_month) {
			x2Position = currentDay - startString_day;
		} else if(startString_month == 1 || startString_month == 3 || startString_month == 5 || startString_month == 7
				|| startString_month == 8 || startString_month == 10 || startString_month == 12) {
			x2Position = currentDay + (31 - startString_day);
		} else if (startString_month == 4 || startString_month == 6 || startString_month == 9 || startString_month == 11){
			x2Position = currentDay + (30 - startString_day);
		} else if (startString_month == 2) {
			if(dataModify.isLeapYear(currentYear)) {
				x2Position = currentDay + (29 - startString_day);
			} else {
				x2Position = currentDay + (28 - startString_day);
			}
		}
		return x2Position;
	}
	
	/**
	 * The x sliders hang below the plot bottom, x1 ending at x1_right and x2 starting at x2_left;
	 * the y sliders sit right of the plot, the maximum one above y_top and the warning one below
	 * y1_top. Touch rectangles come only from here, so hit-testing uses positions from the last
	 * draw.
	 */
	private void reSet() {
		x1Rect.left = x1_right - x1Sliper.getIntrinsicWidth();
		x1Rect.top = top + coordicateHeight;
		x1Rect.right = x1_right;
		x1Rect.bottom = top + coordicateHeight + x1Sliper.getIntrinsicHeight();
		x1TouchRect.top = x1Rect.top -10;
		x1TouchRect.left = x1Rect.left -10;
		x1TouchRect.right = x1Rect.right+10;
		x1TouchRect.bottom = x1Rect.bottom +10;
		
		x2Rect.left = x2_left;
		x2Rect.top = top + coordicateHeight;
		x2Rect.right = x2_left + x2Sliper.getIntrinsicWidth();
		x2Rect.bottom = top + coordicateHeight + x2Sliper.getIntrinsicHeight();
		x2TouchRect.top = x2Rect.top -10;
		x2TouchRect.left = x2Rect.left -10;
		x2TouchRect.right = x2Rect.right+10;
		x2TouchRect.bottom = x2Rect.bottom +10;
		
		yRect.top = y_top - ySliper.getIntrinsicHeight();
		yRect.left = left + coordicateWidth;
		yRect.right = left + coordicateWidth + ySliper.getIntrinsicWidth();
		yRect.bottom = y_top;
		yTouchRect.top = yRect.top -10;
		yTouchRect.left = yRect.left -10;
		yTouchRect.right = yRect.right+10;
		yTouchRect.bottom = yRect.bottom +10;
		
		yWarnRect.top = y1_top;
		yWarnRect.left = left + coordicateWidth;
		yWarnRect.right = left + coordicateWidth + yWarnSliper.getIntrinsicWidth();
		yWarnRect.bottom = y1_top + yWarnSliper.getIntrinsicHeight();
		yWarnTouchRect.top = yWarnRect.top -10;
		yWarnTouchRect.left = yWarnRect.left-10;
		yWarnTouchRect.right = yWarnRect.right+10;
		yWarnTouchRect.bottom = yWarnRect.bottom+10;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the size the parent offers in any spec mode; height is fixed by the plot and
		// slider sizes.
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight()); 
	}
	private int measureWidth(int measureSpec) {
		int preferred = android.view.View.MeasureSpec.getSize(measureSpec);
		return preferred;
	}
	
	
	protected int measureHeight() {
		// Sum of the space above the plot, the plot, the x slider below it, the y slider's height
		// and 10 px.
		int preferred = top + coordicateHeight + x2Sliper.getIntrinsicHeight() + ySliper.getIntrinsicHeight() + 10;
		return preferred;
	}

	/**
	 * Returns the number of days in the current month, or in the previous month while the current
	 * day is before an account day below 31. This is both the number of day columns and the
	 * largest allowed account day.
	 */
	private float getXMaxValue() {
		float xMax = 0;
		if(currentDay >= accountDay) {
			if(currentMonth == 1 || currentMonth == 3 || currentMonth == 5 || currentMonth == 7
					|| currentMonth == 8 || currentMonth == 10 || currentMonth == 12) {
				xMax = 31;
			} else if (currentMonth == 4 || currentMonth == 6 || currentMonth == 9 || currentMonth == 11){
				xMax = 30;
			} else if (currentMonth == 2) {
				if(dataModify.isLeapYear(currentYear)) {
					xMax = 29;
				} else {
					xMax = 28;
				}
			}
		} else if(currentDay < accountDay) {
			int prevMonth = accountDay == 31 ? currentMonth : currentMonth == 1 ? 12 : currentMonth - 1;
			if(prevMonth == 1 || prevMonth == 3 || prevMonth == 5 || prevMonth == 7
					|| prevMonth == 8 || prevMonth == 10 || prevMonth == 12) {
				xMax = 31;
			} else if (prevMonth == 4 || prevMonth == 6 || prevMonth == 9 || prevMonth == 11){
				xMax = 30;
			} else if (prevMonth == 2) {
				if(dataModify.isLeapYear(currentYear)) {
					xMax = 29;
				} else {
					xMax = 28;
				}
			} 
		}
		return xMax;
	}
	
	private float y_per_pixel_value = 0;//y轴每个像素的值。
	
	/**
	 * 初始化
	 */
	protected void initAll() {
		
		// Account days past the end of the month getXMaxValue counts are clamped, e.g. 31 in a
		// 30-day month becomes 30.
		accountDay = dataModify.getAccountDay();
		if(accountDay > getXMaxValue()) {
			accountDay = (int) getXMaxValue();
		}
		
		// Order matters: images before initCoordicateWidth, which reads their sizes; plot height
		// before setYMaxValue, which divides by it; setDateCycleString before initX1String,
		// initXYPosition and initDayUseArray, which read its fields. initXYPosition calls
		// initX2Position itself.
		initImage();
		initCoordicateWidth();

		setDateCycleString();//设置周期
		initX1String();//设置最左值
		setYMaxValue(216f);//设置流量的最大值
		initValue2Max();//Y的最大位置
		initX2Position();//X2的位置，即日期
		initXYPosition();//初始化X，Y的位置
		
		initXDate();
		
		// Read again so the per-day values follow the current preference.
		point = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(APNAME_KEY, "CMCC");
	
		
		u = initDayUseArray(point);//设置每天的利用率
	}

	
	/**
	 * Walks count days, the cycle length of at least 28, from startDateString with getNextDate,
	 * making one DataModify query per day; the long division by 60L truncates, e.g. 150 becomes
	 * 2.0.
	 */
	protected double[] initDayUseArray(String point) {
		String startDate = startDateString;
		double[] useArray = null;
		int count  = (int) getXMaxValue();	
		useArray = new double[count];
		
		useArray[0] = dataModify.getWifiDayConnectedTime(startDate, point) / 60L;
		for(int i = 1; i < count; i++) {
			startDate = getNextDate(startDate);
			useArray[i] = dataModify.getWifiDayConnectedTime(startDate, point) / 60L;
		}
		return useArray;
	}
	
	
	private void setYMaxValue(Float yMax) {
		// Scale units per pixel: 216/300 = 0.72 on wide screens, 216/200 = 1.08 otherwise; the
		// plot top is 216 units, i.e. the value (216 - 200) * 500 + 2000 = 10000.
		y_per_pixel_value = yMax / (coordicateHeight);
	}
	
	private void initImage() {
		//加载游标
		x1Sliper = getContext().getResources().getDrawable(R.drawable.x1slider);
		x2Sliper = getContext().getResources().getDrawable(R.drawable.x2slider);
		ySliper = getContext().getResources().getDrawable(R.drawable.y1slider);
		yWarnSliper = getContext().getResources().getDrawable(R.drawable.yslider);
	}
	
	private void initX1String() {
		x1String = startString;
	}
	
	
	
	
	/**
	 * A display width of 480 picks the layout; a 31-day cycle gives 30 * 14 = 420 by 300 px, or 30
	 * * 9 = 270 by 200 px. The width spans days minus one columns, so the first day sits on the
	 * left edge and the last on the right edge.
	 */
	private void initCoordicateWidth() {
		if(width >= 480) {
			left = x1Sliper.getIntrinsicWidth();
			top = ySliper.getIntrinsicHeight();
			int value1 = (int) getXMaxValue();
			xDistance = 14;
			coordicateWidth = (value1 -1) * xDistance;
			coordicateHeight = 300;//高度设置
		} else {
			left = x1Sliper.getIntrinsicWidth();
			top = ySliper.getIntrinsicHeight();
			int value1 = (int) getXMaxValue();
			xDistance = 9;
			coordicateWidth = (value1 - 1) * xDistance;
			coordicateHeight = 200;//高度设置
		}
	}
	
	
	
	/**
	 * i is the 1-based column; the day is accountDay + i - 1, wrapped past the start month's
	 * length into stopString_month, e.g. accountDay 15, start in March, i 20 gives 34, so "4.3". j
	 * 1 or 2 also stores the month and day in the x1 or x2 fields; another j stores nothing.
	 */
	private String getXString(int i, int j) {
		String value = null;
		int Month = 0;
		int Day = 0;
		int add_value = accountDay + i - 1;
		if(startString_month == 1 || startString_month == 3 || startString_month == 5 || startString_month == 7
				|| startString_month == 8 || startString_month == 10 || startString_month == 12) {
			if(add_value > 31) {
				value = stopString_month+ "." + (add_value - 31);
				Month = stopString_month;
				Day = add_value - 31;
			} else {
				value = startString_month + "." + add_value;
				Month = startString_month;
				Day = add_value;
			}
		} else if (startString_month == 4 || startString_month == 6 || startString_month == 9 || startString_month == 11){
			if(add_value > 30) {
				value = stopString_month + "." + (add_value - 30);
				Month = stopString_month;
				Day = add_value - 30;
			} else {
				value = startString_month + "." + add_value;
				Month = startString_month;
				Day = add_value;
			}
		} else if (startString_month == 2) {
			if(dataModify.isLeapYear(currentYear)) {
				if(add_value > 29) {
					value = stopString_month + "." + (add_value - 29);
					Month = stopString_month;
					Day = add_value - 29;
				} else {
					value = startString_month + "." + add_value;
					Month = startString_month;
					Day = add_value;
				}
			} else {
				if(add_value > 28) {
					value = stopString_month + "." + (add_value - 28);
					Month = stopString_month;
					Day = add_value - 28;
				} else {
					value = startString_month + "." + add_value;
					Month = startString_month;
					Day = add_value;
				}
			}
		}
		if(j == 1) {
			x1Month = Month;
			x1Day = Day;
		} else if(j == 2) {
			x2Month = Month;
			x2Day = Day;
		}
		return value;
	}

	/**
	 * Three cases: account day 1 takes the whole current month; today on or after the account day
	 * runs from that day this month to the day before it next month, December wrapping to January;
	 * today before it runs from the previous month, January starting from December and day 31
	 * using the current month's 1 to 31. E.g. accountDay 20 on 3.5 gives "2.20" to "3.19" and
	 * startDateString year.02.20.
	 */
	private void setDateCycleString() {
		int account_date = accountDay;
		if(account_date == 1) {
			if(currentMonth == 1 || currentMonth == 3 || currentMonth == 5 || currentMonth == 7
					|| currentMonth == 8 || currentMonth == 10 || currentMonth == 12) {
				startString = currentMonth +"."+ account_date;
				stopString = currentMonth + "." + "31";
				startString_month = currentMonth;
				startString_day = account_date;
				stopString_month = currentMonth;
				stopString_day = 31;
			} else if (currentMonth == 4 || currentMonth == 6 || currentMonth == 9 || currentMonth == 11){
				startString = currentMonth +"."+ account_date;
				stopString = currentMonth + "." + "30";
				startString_month = currentMonth;
				startString_day = account_date;
				stopString_month = currentMonth;
				stopString_day = 30;
			} else if (currentMonth == 2) {
 				if(dataModify.isLeapYear(currentYear)) {
 					startString = currentMonth +"."+ account_date;
 					stopString = currentMonth + "." + "29";
 					startString_month = currentMonth;
					startString_day = account_date;
					stopString_month = currentMonth;
					stopString_day = 29;
				} else {
					startString = currentMonth +"."+ account_date;
 					stopString = currentMonth + "." + "28";
 					startString_month = currentMonth;
					startString_day = account_date;
					stopString_month = currentMonth;
					stopString_day = 28;
				}
			} 
 			x1String = startString;
		} else if(currentDay >= account_date && account_date != 1){
			if(currentMonth == 12) {
 				startString = currentMonth +"."+ account_date;
 				stopString = "1" + "." + (account_date - 1);
 				startString_month = currentMonth;
				startString_day = account_date;
				stopString_month = 1;
				stopString_day = account_date - 1;
			} else {
				startString = currentMonth +"."+ account_date;
 				stopString = (currentMonth + 1) + "." + (account_date - 1);
 				startString_month = currentMonth;
				startString_day = account_date;
				stopString_month = currentMonth + 1;
				stopString_day = account_date - 1;
			}
		} else if(currentDay < account_date) {
			if(currentMonth == 1) {
 				startString = "12" + "." + account_date;
 				stopString = currentMonth + "." + (account_date - 1);
 				startString_month = 12;
				startString_day = account_date;
				stopString_month = currentMonth;
				stopString_day = account_date - 1;
			} else if(account_date == 31){
				startString = currentMonth + "." + 1;
 				stopString = currentMonth + "." + account_date;
 				startString_month = currentMonth;
				startString_day = 1;
				stopString_month = currentMonth;
				stopString_day = account_date;
			} else {
 				startString = (currentMonth - 1) + "." + account_date;
 				stopString = currentMonth + "." + (account_date - 1);
 				startString_month = currentMonth - 1;
				startString_day = account_date;
				stopString_month = currentMonth;
				stopString_day = account_date - 1;
			}
		} 
		
		String yearString = null;
		String monthString = null;
		String dayString = null;
		// A December to January cycle seen in January started in the previous year.
		if(startString_month == 12 && stopString_month == 1 && currentMonth == 1) {
			yearString = String.valueOf(currentYear - 1);
		} else {
			yearString = String.valueOf(currentYear);
		}
		
		// Zero padding keeps "yyyy.MM.dd" at fixed width, which getNextDate's substring positions
		// need.
		if(startString_month < 10) {
			monthString = "0"+ startString_month;
		} else {
			monthString = String.valueOf(startString_month);
		}
		
		if(startString_day < 10) {
			dayString = "0" + startString_day;
		} else {
			dayString = String.valueOf(startString_day);
		}
		
		startDateString = yearString + "." + monthString + "." + dayString;
	}
	
	
	
	private int initValue2() {
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Defaults to 900 until onScroll stores a warning value under the same key.
		return myPreferences.getInt(String.valueOf(point)+"-value2", 900);
	}
	
	private void initXDate() {
		// The range starts as the whole cycle up to today.
		x1Month = startString_month;
		x1Day = startString_day;
		x2Month = currentMonth;
		x2Day = currentDay;
		setXStringTODate();
	}
	private void setXStringTODate() {
		String X1_year_string = null, X2_year_string= null;
		String X1_month_string= null, X1_day_string= null;
		String X2_month_string= null, X2_day_string= null;
		// A December start with a January end spans two years: in January the start is last year,
		// otherwise the end is next year.
		if(x1Month == 12 && x2Month == 1) {
			X1_year_string =String.valueOf(currentMonth == 1 ? currentYear - 1 : currentYear) ;
			X2_year_string =String.valueOf(currentMonth == 1 ? currentYear : currentYear + 1) ;
		} else {
			X1_year_string =String.valueOf(currentYear) ;
			X2_year_string =String.valueOf(currentYear) ;
		}
		
		if(x1Month < 10) {
			X1_month_string = "0" + x1Month;
		} else {
			X1_month_string = String.valueOf(x1Month);
		}
		
		if(x1Day < 10) {
			X1_day_string = "0" + x1Day;
		} else {
			X1_day_string = String.valueOf(x1Day);
		}
		
		if(x2Month < 10) {
			X2_month_string = "0" + x2Month;
		} else {
			X2_month_string = String.valueOf(x2Month);
		}
		
		if(x2Day < 10) {
			X2_day_string = "0" + x2Day;
		} else {
			X2_day_string = String.valueOf(x2Day);
		}
		
		
		x1Date = X1_year_string + "." + X1_month_string + "." + X1_day_string;
		x2Date = X2_year_string + "." + X2_month_string + "." + X2_day_string;
	}
	
 	@Override
 	protected void onDraw(Canvas canvas) {
 		// Paints into a new width by 500 bitmap and copies it onto the view; reSet runs first so
 		// rectangles match the positions, and bars are drawn first so the frame and sliders cover
 		// them.
 		Bitmap bp = Bitmap.createBitmap(width, 500, Bitmap.Config.ARGB_8888);
 		Canvas c = new Canvas(bp);
 		reSet();
 		drawUseMap(c);
		drawCoordinate(c);
		drawSliper(c);
		drowDateCycleString(c);
		drawUseString(c);
		canvas.drawBitmap(bp, 0, 0, null);
  	}
 	
 	
 	private void drawUseMap(Canvas c) {
 		Paint p = new Paint();
		p.setARGB(255, 70, 139, 181);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		int pixel_end = 0;
		for(int i = 0; i < u.length; i ++) {
			pixel_end = i;
		}	
		  
		pixelYs = new int[u.length];
		// uMax is the busiest day; bars are scaled relative to it, not to the maximum slider.
		double uMax = u[0];
		for(int i = 1; i < u.length; i ++) {
			if(u[i] > uMax) {
				uMax = u[i];
			} 
		}
		
		// Scale height of the tallest bar: just above the warning slider (max1 + 2) when the peak
		// exceeds value2, else two thirds of its height; e.g. max1 90 and uMax 500 give 60, so a
		// day of 250 is 30 units, 41 px at 0.72.
		int last_max = 0;
		if(uMax > value2) {
			last_max = max1 + 2;
		} else {
			last_max = (int) (max1 * 2 / 3.0);
		}
		double useMax_per_pixel_value = uMax / (last_max);
		// If every day is 0, uMax / last_max is 0, 0 / 0 is NaN and its int cast is 0, so all bars
		// collapse to the bottom.
		for(int i = 0; i < u.length; i ++) {
			pixelYs[i] = top + coordicateHeight - (int) (u[i] / useMax_per_pixel_value / y_per_pixel_value);
		}
		
	
		// Each bar is one column wide; bars reaching above the plot are cut at top, and bars
		// starting at or past the right edge are cut at it.
		for(int i = 0; i <= pixelYs.length - 1; i ++) {
		if ((pixelStartX + i) * xDistance + left >= coordicateWidth + left) {
			if(pixelYs[i] < top) {
				c.drawRect((pixelStartX + i) * xDistance + left, top, coordicateWidth + left,  top + coordicateHeight, p);
			} else {
				c.drawRect((pixelStartX + i) * xDistance + left, pixelYs[i], coordicateWidth + left,  top + coordicateHeight, p);
			}
		} else {
			if(pixelYs[i] < top) {
				c.drawRect((pixelStartX + i) * xDistance + left, top, (pixelStartX + i + 1) * xDistance + left, top + coordicateHeight, p);
			} else {
				c.drawRect((pixelStartX + i) * xDistance + left, pixelYs[i], (pixelStartX + i + 1) * xDistance + left, top + coordicateHeight, p);
			}
		}
		}
	
 	}
 	
 	/**
 	 * Needs a zero-padded "yyyy.MM.dd" because fields are read at fixed positions; returns the
 	 * next day, rolling month and year and judging February by lastYear, e.g. 12.31 becomes 01.01
 	 * of the next year.
 	 */
 	private String getNextDate(String startDate) {
 		int lastYear = Integer.parseInt(startDate.substring(0, 4));
 		int lastMonth = Integer.parseInt(startDate.substring(5, 7));
 		int lastDate = Integer.parseInt(startDate.substring(8, 10));

 		String yearString;
 		String monthString = null;
 		String dayString = null;
 		yearString = startDate.substring(0, 4);
 		monthString = startDate.substring(5, 7);
 		if (lastMonth == 1 || lastMonth == 3 || lastMonth == 5 || lastMonth == 7 || lastMonth == 8 || lastMonth == 10 || lastMonth == 12) {
 			if (lastDate + 1 > 31) {
 				dayString = "01";
 				if (lastMonth == 12) {
 					yearString = String.valueOf(lastYear + 1);
 					monthString = "01";
 				} else if (lastMonth + 1 < 10) {
 					monthString = "0" + (lastMonth + 1);
 				} else {
 					monthString = String.valueOf(lastMonth + 1);
 				}
 			} else {
 				if (lastDate + 1 >= 10) {
 					dayString = String.valueOf(lastDate + 1);
 				} else {
 					dayString = "0" + String.valueOf(lastDate + 1);
 				}
 			}
 		} else if (lastMonth == 4 || lastMonth == 6 || lastMonth == 9
 				|| lastMonth == 11) {
 			if (lastDate + 1 > 30) {
 				dayString = "01";
 				if (lastMonth + 1 < 10) {
 					monthString = "0" + String.valueOf(lastMonth + 1);
 				} else {
 					monthString = String.valueOf(lastMonth + 1);
 				}
 			} else {
 				if (lastDate + 1 >= 10) {
 					dayString = String.valueOf(lastDate + 1);
 				} else {
 					dayString = "0" + String.valueOf(lastDate + 1);
 				}
 			}
 		} else if (lastMonth == 2) {
 			if (dataModify.isLeapYear(lastYear)) {
 				if (lastDate + 1 > 29) {
 					dayString = "01";
 					if (lastMonth + 1 < 10) {
 						monthString = "0" + String.valueOf(lastMonth + 1);
 					} else {
 						monthString = String.valueOf(lastMonth + 1);
 					}
 				} else {
 					if (lastMonth + 1 < 10) {
 						monthString = "0" + String.valueOf(lastMonth);
 					} else {
 						monthString = String.valueOf(lastMonth);
 					}
 					if (lastDate + 1 >= 10) {
 						dayString = String.valueOf(lastDate + 1);
 					} else {
 						dayString = "0" + String.valueOf(lastDate + 1);
 					}
 				}
 			} else {
 				if (lastDate + 1 > 28) {
 					dayString = "01";
 					if (lastMonth + 1 < 10) {
 						monthString = "0" + String.valueOf(lastMonth + 1);
 					} else {
 						monthString = String.valueOf(lastMonth + 1);
 					}
 				} else {
 					if (lastMonth + 1 < 10) {
 						monthString = "0" + String.valueOf(lastMonth);
 					} else {
 						monthString = String.valueOf(lastMonth);
 					}
 					if (lastDate + 1 >= 10) {
 						dayString = String.valueOf(lastDate + 1);
 					} else {
 						dayString = "0" + String.valueOf(lastDate + 1);
 					}
 				}
 			}
 		}
 		return yearString + "." + monthString + "." + dayString;
 	}

 	private void drawUseString(Canvas c) {
 		
		String point = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("APName_lp", "CMCC");
		// Values below 60 but above 0 show as 1 so brief use does not read 0; e.g. 45 gives 1 and
		// 150 gives 2.
		long useTime = dataModify.getWifiTotalTimeUsed(x1Date, x2Date, point);
		int useTime1;
		if(useTime < 60 && useTime > 0) {
			useTime1 = 1;
		} else {
			useTime1 = (int)useTime / 60;
		}
		String useString = useTime1+" min";
		Paint p1 = new Paint();
		p1.setARGB(150, 255, 255, 255);
		p1.setAntiAlias(true);
		// Wide screens get larger text and wider spacing; the row sits under the x1 slider.
		if(width >= 480) {
			p1.setTextSize(20);
			c.drawText(x1String, left, x1Rect.bottom + 30, p1);
			c.drawText(" -", left + 40, x1Rect.bottom + 30, p1);
			c.drawText(x2String, left + 60, x1Rect.bottom + 30, p1);
			c.drawText(context.getResources().getString(R.string.flow), left + 130, x1Rect.bottom + 30, p1);
			c.drawText(useString, left + 210, x1Rect.bottom + 30, p1);//使用时间
		} else {
			p1.setTextSize(15);
			c.drawText(x1String, left, x1Rect.bottom + 15, p1);
			c.drawText("- ", left + 35, x1Rect.bottom + 15, p1);
			c.drawText(x2String, left + 50, x1Rect.bottom + 15, p1);
			c.drawText(context.getResources().getString(R.string.flow), left + 90, x1Rect.bottom + 15, p1);
			c.drawText(useString, left + 160, x1Rect.bottom + 15, p1);//使用时间
		}
	}
	
	private void drawCoordinate(Canvas c) {
		Rect coordicateRect =new Rect(left, top, left + coordicateWidth, top + coordicateHeight);
	
		Paint p = new Paint();
		p.setARGB(255, 70, 139, 181);
		p.setStrokeWidth(3);
		c.drawLine(coordicateRect.left, coordicateRect.top, coordicateRect.left, coordicateRect.bottom, p);
		c.drawLine(coordicateRect.left, coordicateRect.bottom, coordicateRect.right, coordicateRect.bottom, p);
		c.drawLine(coordicateRect.left, coordicateRect.top, coordicateRect.right, coordicateRect.top, p);
		c.drawLine(coordicateRect.right, coordicateRect.top, coordicateRect.right, coordicateRect.bottom, p);
		Paint white = new Paint();
		white.setARGB(100, 255, 255, 255);
		// Guide lines at 100 and 200 scale units, which map to the values 1000 and 2000.
		c.drawLine(coordicateRect.left, coordicateRect.top + coordicateHeight - 100/y_per_pixel_value,
				coordicateRect.right, coordicateRect.top + coordicateHeight - 100/y_per_pixel_value, white);
		c.drawLine(coordicateRect.left, coordicateRect.top + coordicateHeight - 200/y_per_pixel_value,
				coordicateRect.right, coordicateRect.top + coordicateHeight - 200/y_per_pixel_value, white);
	}
	
	private void drowDateCycleString(Canvas c) {//画左右的日期
		Paint p = new Paint();
		p.setARGB(255, 70, 139, 181);
		// Cycle start label under the left edge, stop label 10 px in from the right edge.
		c.drawText(startString, left, top + coordicateHeight + 10, p);
		c.drawText(stopString, left + coordicateWidth - 10, top + coordicateHeight + 10, p);
	}
	
	
	private void drawSliper(Canvas c) {
		
		if (x1Sliper != null) {
			// Bounds come from the rectangles reSet computed for this draw.
			x1Sliper.setBounds(x1Rect);
			x1Sliper.draw(c);
		}	
		if (x2Sliper != null) {
			x2Sliper.setBounds(x2Rect);
			x2Sliper.draw(c);
		}	
		if(ySliper != null) {
			ySliper.setBounds(yRect);
			ySliper.draw(c);
		}
		if (yWarnSliper != null) {
			yWarnSliper.setBounds(yWarnRect);
			yWarnSliper.draw(c);
		}
		
		
		Paint p2 = new Paint();
		p2.setARGB(200, 255, 255, 255);
		p2.setStrokeWidth(2);
		// Vertical markers from the plot top down to each x slider.
		c.drawLine(x1Rect.right, top, x1Rect.right, x1Rect.top, p2);
		c.drawLine(x2_left, top, x2Rect.left, x2Rect.top, p2);
	
		Paint p1 = new Paint();
		p1.setARGB(255, 247, 151, 5);
		p1.setStrokeWidth(2);
		if(width >= 480) {
			p1.setTextSize(20);
		}
		// Warning line and label in orange along the warning slider's top; the maximum's line and
		// label follow in red along its slider's bottom.
		c.drawLine(left, yWarnRect.top, yWarnRect.left, yWarnRect.top, p1);
		
		c.drawText(context.getResources().getString(R.string.ma_worn)+yWarnString, left + 5, yWarnRect.top + 20, p1);
		
		Paint p3 = new Paint();
		p3.setARGB(200, 248, 7, 13);//红色
		p3.setStrokeWidth(2);
		if(width >= 480) {
			p3.setTextSize(20);
		}
		c.drawText(context.getResources().getString(R.string.ma_up_value) + yString, left + 5, yRect.bottom, p3);
		c.drawLine(left, yRect.bottom, yRect.left, yRect.bottom, p3);
		
		c.drawText(x1String, x1Rect.left + 8, x1Rect.top, p1);
		c.drawText(x2String, x2Rect.left + 2, x2Rect.top, p1);
	}
	
	/**
	 * Field initializers run before the constructor body, so the detector exists before any touch.
	 */
	GestureDetector gestureDetector = new GestureDetector(this);
	
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, which calls onDown and then onScroll for drags.
		return gestureDetector.onTouchEvent(event);
	}
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}
	
	boolean isMoveX1 = false;
	boolean isMoveX2 = false;
	boolean isMoveY = false;
	boolean isMoveYWorn = false;
	@Override
	public boolean onDown(MotionEvent e) {
		isMoveX1 = false;
		isMoveX2 = false;
		isMoveY = false;
		isMoveYWorn = false;
		if(x1TouchRect.contains((int)e.getX(), (int)e.getY())) {
			isMoveX1 = true;
		}
		if(x2TouchRect.contains((int)e.getX(), (int)e.getY())) {
			isMoveX2 = true;
		}
		if(yTouchRect.contains((int)e.getX(), (int)e.getY())){
			isMoveY = true;
		}
		if(yWarnTouchRect.contains((int)e.getX(), (int)e.getY())) {
			isMoveYWorn = true;
		}
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if(isMoveX2) {
				if(Math.abs(distanceX) >= 1) {
					// Column is (x - left) / xDistance + 1, e.g. left 30, xDistance 14, x 212
					// gives 14, labeled accountDay + 13. It is kept at least one column right of
					// x1, and at the right edge becomes the last day; the slider follows the
					// finger without snapping.
					x2_left = (int)e2.getX();
					int x1value = (x2_left -left)/xDistance + 1;
					if((int)e2.getX() <= x1_right + xDistance) {
						x2_left = x1_right+ xDistance;
						x1value = (x2_left -left)/xDistance + 1;
					} else if((int)e2.getX() >= left + coordicateWidth) {
						x2_left = left + coordicateWidth;
						x1value = (int) getXMaxValue();
					}
					x2String = getXString(x1value, 2);
				}
		} else if(isMoveY) {
				if(Math.abs(distanceY) >= 1) {
					// Kept between the plot top and one pixel above the warning slider, so the
					// maximum stays above the warning value; pixel height times units per pixel
					// gives scale units, then the inverse mapping, e.g. 208 px at 0.72 gives 149,
					// so 1490.
					y_top = (int)e2.getY();
					if((int)e2.getY() <= top) {
						y_top = top;
					} else if((int)e2.getY() >= yWarnRect.top-1) {
						y_top = yWarnRect.top-1;
					}	
					
					max = (int) ((top + coordicateHeight - y_top)*y_per_pixel_value);
					
					if(max < 200) {
						value = max*10;
					} else {
						value = (max - 200)*500 + 2000;
					}
					yString = String.valueOf(value);
					dataModify.setMaxWifiTimeOnThisMonth(this.value, point);
				}
			
		}
		else if (isMoveYWorn) {
			
					if(Math.abs(distanceY) >= 1) {
						// Kept between one pixel below the maximum slider and the plot bottom,
						// where the value becomes 0; commit writes it synchronously under the key
						// initValue2 reads.
						y1_top = (int)e2.getY();
						if((int)e2.getY() <= yRect.bottom+1) {
							y1_top = yRect.bottom+1;
						} else if((int)e2.getY() >= top+coordicateHeight) {
							y1_top = top+coordicateHeight;
						}
						max1 = (int) ((top + coordicateHeight - y1_top)*y_per_pixel_value);
						if(max1 < 200) {
							value2 = max1*10;
						} else {
							value2 = (max1 - 200)*500 + 2000;
						}
						SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
						SharedPreferences.Editor editor = myPreferences.edit();
						editor.putInt(String.valueOf(point)+ "-value2", value2);
						editor.commit();
						yWarnString = String.valueOf(value2);
					}
		}
		else if(isMoveX1) {
		
			if(Math.abs(distanceX) >= 1){
				// Kept between the plot's left edge, column 1, and one column left of the end
				// slider.
				x1_right = (int)e2.getX();
				int x1value = (x1_right -left)/xDistance + 1;
				if((int)e2.getX() <= left) {
					x1_right = left;
					x1value = 1;
				} else if((int)e2.getX() >= x2Rect.left - xDistance) {
					x1_right = x2Rect.left - xDistance;
					x1value = (x1_right -left)/xDistance + 1;
				}
				
				x1String = String.valueOf(max);
				x1String = getXString(x1value, 1);
			}
		}	
				// Runs for every scroll, grabbed slider or not, so drawUseString totals the
				// current range.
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
		// Clears three of the drag flags when a tap ends.
		isMoveX2 = false;
		isMoveY = false;
		isMoveYWorn = false;
		return true;
	}
	public int getValue2() {
		return value2;
	}
	public void setValue(int value) {
		// Changes only the field; y_top and the label are not recomputed and no redraw is
		// requested.
		this.value = value;
	}
	public void setyString(String yString) {
		this.yString = yString;
	}
	public void setValue2(int value2) {
		this.value2 = value2;
	}
	public void setyWarnString(String yWarnString) {
		this.yWarnString = yWarnString;
	}
	
	/**
	 * The cast needs an Activity context; width is read once and drives layout, bitmap size and
	 * text sizes.
	 */
	Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
	int width = display.getWidth();
	
}
