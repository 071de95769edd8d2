/*
 * Draws a billing-cycle chart of daily mobile data use and lets the user drag four sliders: two
 * along the x axis pick a date range, and two along the y axis set a monthly cap and a warning
 * level. initAll works out the cycle from the account day and today's date, lays out the plot in
 * pixels, places the sliders from stored values and loads one usage value per day. onDraw repaints
 * everything into an off-screen bitmap after reSet rebuilds the slider rectangles from the shared
 * position fields. Touches go through a GestureDetector: onDown picks the slider that a gesture
 * drags, and onScroll moves it, rewrites its label, redraws, and for the y sliders stores the new
 * value.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.calbelia.CalbeLia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class CoordinateView extends View implements GestureDetector.OnGestureListener{
	
	/**
	 * 修正字段的键。
	 */
	private static final String REVISE_KEY = "revise_etp";
	
	/**
	 * Read once when the view is built, so the current-date fields below keep that day for the
	 * life of the view.
	 */
	private Calendar c = Calendar.getInstance();
	
	//当前日期
	private int currentDay = c.get(Calendar.DAY_OF_MONTH);
	/**
	 * Calendar.MONTH is zero-based, so one is added to get 1..12.
	 */
	private int currentMonth = (c.get(Calendar.MONTH))+1;
	private int currentYear = c.get(Calendar.YEAR);
	
	//账期
	private int accountDay;
    /**
     * Holds the correction value as a numeric string; drawUseString reads it and resetReviseValue
     * sets it to "0".
     */
    private MySharedpreference myshare = new MySharedpreference(this.getContext());
	
	//x坐标左右滑块所在的日期
	private String x1Date;
	private String x2Date;
	
	/**
	 * Month and day of the cycle's first and last day, set by setDateCycleString. They stay zero
	 * until then, and initX2Position and getXString depend on them.
	 */
	private int startString_month = 0;
	private int startString_day = 0;
	private int stopString_month = 0;
	private int stopString_day = 0;
	
	//上下滑块所在x坐标的日期
	private int x1Year;
	/**
	 * getXString sets the month and day under each x slider, and setXStringTODate derives the
	 * years from them.
	 */
	private int x1Month;
	private int x1Day;
	private int x2Year;
	private int x2Month;
	private int x2Day;
	
	//滑块的绘制区域
	private Rect x1Rect = new Rect();
	private Rect x1TouchRect = new Rect();
	private Rect x2Rect = new Rect();
	private Rect x2TouchRect = new Rect();
	private Rect yRect = new Rect();
	private Rect yTouchRect = new Rect();
	private Rect yWarnRect = new Rect();
	private Rect yWarnTouchRect = new Rect();
	
	//上下滑块
	Drawable x1Sliper;
	Drawable x2Sliper;
	Drawable ySliper;
	Drawable yWarnSliper;
	
	//坐标的边界值
	private int top;
	private int left;
	private int x1_right;
	private int x2_left;
	private int y_top;
	private int y1_top;
	
	//实际坐标的数值,单位：像素
	private int coordicateHeight;
	private int coordicateWidth;
	
	private String startDateString;
	private String startString;
	private String stopString;
	private String x1String;
	/**
	 * Starts as today's unpadded "month.day", e.g. "3.7" on March 7.
	 */
	private String x2String = String.valueOf(currentMonth)+"."+currentDay;
	private String yString;
	private String yWarnString;
    /**
     * Supplies the account day, the cap, daily usage and range totals, and stores a new cap.
     */
    private DataModify dataModify = DataModify.getInstance(this.getContext());

	/**
	 * value is the cap and value1 the warning level, in the unit shown by gprs_measure. max and
	 * max1 are their compressed chart heights (see initValue2Max).
	 */
	private int value;
	private int value1;
	private int max1;
	private int max;
	//坐标x轴上的单位长度
	private int xDistance;
	
	//多少天的流量使用表
	private double[] u;
	
	//像素数组
	private int[] py;
	//使用位移的像素
	private int px1;
	private int px2;
	
	/**
	 * The cast needs the view's context to be an Activity. The screen width picks the layout
	 * branch (480 px or wider) and sets the bitmap width in onDraw.
	 */
	Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay(); 
	int width = display.getWidth();
	int height = display.getHeight();
	
	
   /**
    * US symbols keep '.' as the decimal point, so Double.parseDouble can read the result back;
    * 1.234 formats as "1.23" and 0.5 as ".50".
    */
   private DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)); 
   private boolean isFirstShow = true;
	
	

	public CoordinateView(Context context) {
		super(context);
		// me must be set before initAll, because initYString reads resources through it. Field
		// initializers, including the Activity cast, have already run after super.
		me = context;
		initAll();
	}

	public CoordinateView(Context context, AttributeSet attrs) {//帮忙写的这个attrs我到现在还没用到
		super(context, attrs);
		// Same setup as the single-argument constructor; the attributes go only to the superclass.
		me = context;
        initAll();
	}
	
	//初始化时，左右滑块应在初末位置处
	private void initXYPosition(){
		x1_right = left;
		x2_left = left+initX2Position()*xDistance;
		y_top = top+coordicateHeight-(int)(initValue2Max()/y_per_pixel_value);
		y1_top = top+coordicateHeight-(int)(initValue1TOMax1()/y_per_pixel_value);
	}	
	
	
	
	//初始化x2坐标位置
	private int initX2Position(){
		// Days from the cycle start to today. In the same month it is currentDay minus the start
		// day. Otherwise the rest of the start month is added, e.g. start 12.15 and today 1.5
		// gives 5+(31-15)=21. An unset start month of 0 matches no branch and gives 0.
		int a = 0;
		if(currentMonth==startString_month){
			a = currentDay-startString_day;
		}else if(startString_month==1 ||startString_month==3||startString_month==5||startString_month==7||startString_month==8
				||startString_month==10||startString_month==12){
			a = currentDay+(31-startString_day);
		}else if(startString_month==4||startString_month==6||startString_month==9||startString_month==11){
			a = currentDay+(30-startString_day);
		}else if(startString_month==2){
			if(dataModify.isLeapYear(currentYear)){
				a = currentDay+(29-startString_day);
			}else{
				a = currentDay+(28-startString_day);
			}
		}
		Log.i("-----", String.valueOf(a));
		return a;
	}
	
	//初始化图片
	private void initImage(){
		// Must run before initCoordicate and measureHeight, which read these drawables' intrinsic
		// sizes.
		x1Sliper = getContext().getResources().getDrawable(R.drawable.x1slider);
		x2Sliper = getContext().getResources().getDrawable(R.drawable.x2slider);
		ySliper = getContext().getResources().getDrawable(R.drawable.y1slider);
		yWarnSliper = getContext().getResources().getDrawable(R.drawable.yslider);
	}
	
	private void initX1String(){
		x1String = startString;
	}
	
	private void initYString(){
		// Values under 1000 show as-is with gprs_measure. Larger values use integer division by
		// 1000 with gprs_measure_g, so 1500 shows "1" plus that unit.
		if(value<1000){
			yString = String.valueOf(value)+me.getResources().getString(R.string.gprs_measure);
		}else{
			yString = String.valueOf(value/1000)+me.getResources().getString(R.string.gprs_measure_g);
		}
		
		if(value1<1000){
			yWarnString = String.valueOf(value1)+me.getResources().getString(R.string.gprs_measure);
		}else{
			yWarnString = String.valueOf(value1/1000)+me.getResources().getString(R.string.gprs_measure_g);
		}
	}
	
	private void initCoordicate(){
		// The plot is offset by the slider sizes so the sliders fit left of it and above it. Its
		// width spans cycle length minus one day: a 31-day cycle gives 30*14=420 px by 300 px on
		// wide screens, and 30*9=270 px by 200 px otherwise.
		Log.i("lllllll", String.valueOf(width));
        if(width>=480){
            left = x1Sliper.getIntrinsicWidth();
            top = ySliper.getIntrinsicHeight();
            int b = (int)getXMaxValue();
            xDistance = 14;
            coordicateWidth = (b-1)*xDistance;
            coordicateHeight = 300;
        }else{
            left = x1Sliper.getIntrinsicWidth();
            top = ySliper.getIntrinsicHeight();
            int b = (int)getXMaxValue();
            xDistance = 9;
            coordicateWidth = (b-1)*xDistance;
            coordicateHeight = 200;
        }
	}
	
	//得到所在的窗口流量使用表
	private double[] initDayUseString(){
		// Steps from startDateString one day at a time through getNextDate, so startDateString
		// must already be set. The array length equals the cycle length.
		int count = (int)getXMaxValue();
		String current = startDateString;
		double[] dateString = new double[count];
		//1.048576E6 单位换算 byte -> M
		dateString[0] = dataModify.getMobileDayUse(current)/1.048576e6;
		for(int i=1;i<count;i++){
			//递加下一天的日期
			current = getNextDate(current);
			dateString[i] = dataModify.getMobileDayUse(current)/1.048576e6;
		}

        return dateString;
	}
	
	public void initAll(){
		accountDay = dataModify.getAccountDay();
		// Clamps the account day to the cycle length: account day 31 on April 10 gives a 30-day
		// cycle, so it becomes 30.
		if(accountDay>getXMaxValue()){
            accountDay = (int)getXMaxValue();
        }
		// Order matters: drawables before layout, layout before the y scale, and the cycle bounds
		// before the label, positions, dates and daily data that use them.
		initImage();
        initCoordicate();
        setDateCycleString();
		initX1String();
		// The full plot height stands for 236 compressed units, which is 20 units above the 216
		// line drawn by drawCoordinate.
		setYMaxValue(236.0f);
		// The return values here are ignored; initXYPosition calls both methods again.
		initValue2Max();
		//初始化x1和x2位置
		initX2Position();
		initXYPosition();
		initXDate();
		initYString();
        u = initDayUseString();
        resetReviseValue();
	}

	//重设每月的修正流量
	private void resetReviseValue() {
		// On the account day this runs once: it sets the flag, zeroes the correction and calls
		// deleteAllFromUID. On any other day it clears the flag so the next account day triggers
		// again. If the flag is already set on the account day, nothing happens.
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = myPreferences.edit();
		
		boolean isAlreardyReset = myPreferences.getBoolean("isAlreardyResetRevise", false);
		if(currentDay == accountDay&&isAlreardyReset==false){
			editor.putBoolean("isAlreardyResetRevise", true);
			
			//到了账期日，重设为0
			myshare.setYYLL("0");
			
			editor.commit();
			dataModify.deleteAllFromUID();
		}else if(currentDay != accountDay){
			editor.putBoolean("isAlreardyResetRevise", false);
			editor.commit();
		}
		
	}
	
	//设置y轴最大值
	private void setYMaxValue(Float max){
		// Compressed units per pixel, e.g. 236/300 ≈ 0.787. It divides by coordicateHeight, so
		// initCoordicate must run first.
		y_per_pixel_value = max/coordicateHeight; //y_per_pixel_value:Y轴每个像素代表的流量值.
	}
	
	//x、y坐标改变后重新设定滑块位置
	private void reSet(){
		// The start slider hangs left of x1_right and the end slider right of x2_left, both just
		// below the axis. The cap slider sits above y_top and the warning slider below y1_top,
		// both right of the plot.
		x1Rect.left = x1_right - x1Sliper.getIntrinsicWidth();
		x1Rect.top = top+coordicateHeight;
		x1Rect.right = x1_right;
		x1Rect.bottom = top+coordicateHeight+x1Sliper.getIntrinsicHeight();
		x1TouchRect.top = x1Rect.top - 10;
		x1TouchRect.left = x1Rect.left - 10;
		x1TouchRect.right = x1Rect.right + 10;
		x1TouchRect.bottom = x1Rect.bottom + 10;
		
		x2Rect.left = x2_left;
		x2Rect.top = top+coordicateHeight;
		x2Rect.right = x2_left+x2Sliper.getIntrinsicWidth();
		x2Rect.bottom = top+coordicateHeight+x2Sliper.getIntrinsicHeight();
		x2TouchRect.top = x2Rect.top - 10;
		x2TouchRect.left = x2Rect.left - 10;
		x2TouchRect.right = x2Rect.right + 10;
		x2TouchRect.bottom = x2Rect.bottom + 10;
		
		yRect.top = y_top-ySliper.getIntrinsicHeight();
		yRect.left = left+coordicateWidth;
		yRect.right = left+coordicateWidth+ySliper.getIntrinsicWidth();
		yRect.bottom = y_top;
		yTouchRect.top = yRect.top - 10;
		yTouchRect.left = yRect.left - 10;
		yTouchRect.right = yRect.right + 10;
		yTouchRect.bottom = yRect.bottom + 10;
		
		yWarnRect.top = y1_top;
		yWarnRect.left = left+coordicateWidth;
		yWarnRect.right = left+coordicateWidth+yWarnSliper.getIntrinsicWidth();
		yWarnRect.bottom = y1_top+yWarnSliper.getIntrinsicHeight();
		yWarnTouchRect.top = yWarnRect.top - 10;
		yWarnTouchRect.left = yWarnRect.left - 10;
		yWarnTouchRect.right = yWarnRect.right + 10;
		yWarnTouchRect.bottom = yWarnRect.bottom + 10;
	}
	
	/**
	 * 得到x轴最大期数
	 */
	private float getXMaxValue(){
		// Cycle length in days. On or after the account day it is the current month's length.
		// Before it, it is the previous month's length, so account day 15 on a January date gives
		// 31 (December). Account day 31 uses the current month instead.
		float value = 0;
		if(currentDay>=accountDay){
			if(currentMonth == 1 ||currentMonth==3||currentMonth==5||currentMonth==7||currentMonth==8
					||currentMonth==10||currentMonth==12){
				value = 31;
			}else if(currentMonth==4||currentMonth==6||currentMonth==9||currentMonth==11){
				value = 30;
			}else if(currentMonth==2){
				if(dataModify.isLeapYear(currentYear)){//判定是否为闰年
					value = 29;
				}else{
					value = 28;
				}
			}

		}else if(currentDay<accountDay){
			int prevMonth = accountDay==31?currentMonth:currentMonth==1?12:currentMonth-1;
			if(prevMonth == 1 ||prevMonth==3||prevMonth==5||prevMonth==7||prevMonth==8
					||prevMonth==10||prevMonth==12){
				value = 31;
			}else if(prevMonth==4||prevMonth==6||prevMonth==9||prevMonth==11){
				value = 30;
			}else if(prevMonth==2){
				if(dataModify.isLeapYear(currentYear)){//判定是否为闰年
					value = 29;
				}else{
					value = 28;
				}
			}
		}
		return value;
	}
	
	private String getXString(int a,int m){
		String x = null;
		int month = 0;
		int day = 0;
		//时间的索引号
		int i = accountDay+a-1;
		if(startString_month==1 ||startString_month==3||startString_month==5||startString_month==7||startString_month==8
				||startString_month==10||startString_month==12){
			if(i>31){
				x = String.valueOf(stopString_month)+"."+(i-31);
				//图表中滑块所在的日期
				month = stopString_month;
				day = i-31;
			}else{
				x = String.valueOf(startString_month)+"."+i;
				//图表中滑块所在的日期
				month = startString_month;
				day = i;
			}
		}else if(startString_month==4||startString_month==6||startString_month==9||startString_month==11){
			if(i>30){
				x = String.valueOf(stopString_month)+"."+(i-30);
				//图表中滑块所在的日期
				month = stopString_month;
				day = i-30;
			}else{
				x = String.valueOf(startString_month)+"."+i;
				//图表中滑块所在的日期
				month = startString_month;
				day = i;
			}
		}else if(startString_month==2){
			if(dataModify.isLeapYear(currentYear)){
				if(i>29){
					x = String.valueOf(stopString_month)+"."+(i-29);					
					//图表中滑块所在的日期
					month = stopString_month;
					day = i-29;
				}else{
					x = String.valueOf(startString_month)+"."+i;
					//图表中滑块所在的日期
					month = startString_month;
					day = i;
				}
			}else{
				if(i>28){
					x = String.valueOf(stopString_month)+"."+(i-28);					
					//图表中滑块所在的日期
					month = stopString_month;
					day = i-28;
				}else{
					x = String.valueOf(startString_month)+"."+i;
					//图表中滑块所在的日期
					month = startString_month;
					day = i;
				}
			}
		}
		
		if(m==1){
			x1Month = month;
			x1Day = day;
		}else if(m==2){
			x2Month = month;
			x2Day = day;
		}	
		return x;
	}

	
	//设定起始日期和终止日期
	private void setDateCycleString(){
		// Sets the cycle bounds from the account day and today's date, for example account day 15
		// on March 20 gives 3.15 to 4.14. It then builds the zero-padded yyyy.MM.dd start date.
		int account_date = accountDay;
		Log.d("mobile---setDateCycleString", String.valueOf(account_date)+"current"+(currentMonth)+"."+currentDay);
		
		//账期是当月1日
		if(account_date==1){
    		// Account day 1: the cycle is the whole current month.
    		if(currentMonth == 1 ||currentMonth==3||currentMonth==5||currentMonth==7||currentMonth==8
                    ||currentMonth==10||currentMonth==12){
    			startString = String.valueOf(currentMonth)+"."+account_date;
    			stopString = String.valueOf(currentMonth)+"."+"31";
    			
    			startString_month = currentMonth;
    			startString_day = account_date;
    			stopString_month = currentMonth;
    			stopString_day = 31;
    			
    		}else if(currentMonth==4||currentMonth==6||currentMonth==9||currentMonth==11){
    			startString = String.valueOf(currentMonth)+"."+account_date;
    			stopString = String.valueOf(currentMonth)+"."+"30";
    			
    			startString_month = currentMonth;
    			startString_day = account_date;
    			stopString_month = currentMonth;
    			stopString_day = 30;
    		}else if(currentMonth==2){
    			if(dataModify.isLeapYear(currentYear)){//判定是否为闰年
    				startString = String.valueOf(currentMonth)+"."+account_date;
        			stopString = String.valueOf(currentMonth)+"."+"29";
        			startString_month = currentMonth;
        			startString_day = account_date;
        			stopString_month = currentMonth;
        			stopString_day = 29;
    			}else{
    				startString = String.valueOf(currentMonth)+"."+account_date;
    				stopString = String.valueOf(currentMonth)+"."+"28";
    				startString_month = currentMonth;
    				startString_day = account_date;
    				stopString_month = currentMonth;
    				stopString_day = 28;
    			}
    		}

    		//设置第一个坐标轴为账期第一日
			x1String = startString;
    	}else if(currentDay>=account_date&&account_date != 1){
    		//如果当月是12月
    		if(currentMonth==12){
    			startString = String.valueOf(currentMonth)+"."+account_date;
    			stopString = "1"+"."+(account_date-1);
    			
    			startString_month = currentMonth;
    			startString_day = account_date;
    			stopString_month = 1;
    			stopString_day = account_date-1;
    		}else{
    			startString = String.valueOf(currentMonth)+"."+account_date;
    			stopString = String.valueOf((currentMonth+1))+"."+(account_date-1);
    			
    			startString_month = currentMonth;
    			startString_day = account_date;
    			stopString_month = currentMonth+1;
    			stopString_day = account_date-1;
    		}
    		
    	}else if(currentDay<account_date){
    		// Before the account day, the cycle began last month, so January wraps back to
    		// December.
    		if(currentMonth==1){
    			startString = "12"+"."+account_date;
    			stopString = String.valueOf(currentMonth)+"."+(account_date-1);
    			startString_month = 12;
    			startString_day = account_date;
    			stopString_month = currentMonth;
    			stopString_day = account_date-1;
    		}else if(account_date==31){
    			startString= String.valueOf(currentMonth)+".1";
    			stopString= String.valueOf(currentMonth)+"."+account_date;
    			
    			startString_month = currentMonth;
    			startString_day = 1;
    			stopString_month = currentMonth;
    			stopString_day = account_date;
    		}else{
    			startString = String.valueOf(currentMonth-1)+"."+account_date;
	    		stopString = String.valueOf(currentMonth)+"."+(account_date-1);
	    		startString_month = currentMonth-1;
	    		startString_day = account_date;
	    		stopString_month = currentMonth;
	    		stopString_day = account_date-1;
    		}
    		    		
    	}
		
		String startYear;
		// A December-to-January cycle that is read in January started last year.
		if(startString_month==12&&stopString_month==1){
			startYear = String.valueOf(currentMonth==1?currentYear-1:currentYear);
		}else{
			startYear= String.valueOf(currentYear);
			}
		
		String startMonth;
		if(startString_month<10){
			startMonth = "0"+startString_month;
		}else{
			startMonth = String.valueOf(startString_month);
		}
		String startDay;
		if(startString_day<10){
			startDay = "0"+startString_day;
		}else{
			startDay = String.valueOf(startString_day);
		}
			
		startDateString = startYear+"."+startMonth+"."+startDay;
		
	}
	
	/**
	 * Stays zero until setYMaxValue runs.
	 */
	private float y_per_pixel_value = 0;
	
	//坐标移动时，数值也随之改变，得根据本月已使用 total延伸流量确认实际数值
	private Context me;
	private int initValue2Max(){
		// Compresses the cap into chart units: over 1000 it becomes value/1000+216, over 200 it
		// becomes (value-200)/50+200, otherwise it stays as is. So 3000 gives 219, 500 gives 206
		// and 150 gives 150, using integer division.
		value = dataModify.getMaxMobileFlowonThisMonth();
		if(value>1000){
            max = value/1000+216;
		}else if(value>200){
			max = (value-200)/50+200;
		}else{
			max = value;

		}
		return max;
	}
	
	private int initValue1(){
		// Returns the stored "value1", or by default the cap minus 10, floored at 0 (e.g. cap 500
		// gives 490). value must already be set by initValue2Max.
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        int m=0;
        if((value-10)>0){
            m = value-10;
        }
        Log.i("initValue1",String.valueOf(value-10)+"  ");
        return myPreferences.getInt("value1", m);
	}
	
	private int initValue1TOMax1(){
		// Same compression as initValue2Max, applied to the warning level.
		value1 = initValue1();
		if(value1>1000){
			max1 = value1/1000+216;
		}else if(value1>200){
			max1 = (value1-200)/50+200;
		}else{
			max1 = value1;
		}
		return max1;
	}
	
	private void initXDate(){
		// Puts the start slider at the cycle start and the end slider at today, then stores both
		// dates as "startDay" and "stopDay". drawUseString reads these back as the whole-cycle
		// baseline, and onScroll does not change them.
		x1Month = startString_month;
		x1Day = startString_day;
		x2Month = currentMonth;
		x2Day = currentDay;
		setXStringTODate();
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = myPreferences.edit();
		editor.putString("startDay", x1Date);
		editor.putString("stopDay",x2Date);
		editor.commit();
	}
	
	//将x轴上的日期转化成时间
	private void setXStringTODate(){
		// If the start slider is in December and the end slider in January, the range crosses a
		// year: in January the start year is last year, otherwise the end year is next year. In
		// every other case both take the current year.
		String x1YearString;
		String x2YearString;
		
		if(x1Month==12&&x2Month==1){
			x1YearString = String.valueOf(currentMonth==1?currentYear-1:currentYear);
			x2YearString = String.valueOf(currentMonth==1?currentYear:currentYear+1);
		}else{
			x1YearString = String.valueOf(currentYear);
			x2YearString = String.valueOf(currentYear);
		}
		x1Year = Integer.parseInt(x1YearString);
		x2Year = Integer.parseInt(x2YearString);
		
		String x1MonthString;
		if(x1Month<10){
			x1MonthString = "0"+x1Month;
		}else{
			x1MonthString = String.valueOf(x1Month);
		}
		String x1DayString;
		if(x1Day<10){
			x1DayString = "0"+x1Day;
		}else{
			x1DayString = String.valueOf(x1Day);
		}
		String x2MonthString;
		if(x2Month<10){
			x2MonthString = "0"+x2Month;
		}else{
			x2MonthString = String.valueOf(x2Month);
		}
		String x2DayString;
		if(x2Day<10){
			x2DayString = "0"+x2Day;
		}else{
			x2DayString = String.valueOf(x2Day);
		}

		x1Date = x1YearString+"."+x1MonthString+"."+x1DayString;
		x2Date = x2YearString+"."+x2MonthString+"."+x2DayString;
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width takes the spec size whatever the mode. The height fits the plot, the slider
		// drawables and a 10 px margin.
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight());
	}
	
	private int measureWidth(int measureSpec) {
		int specSize = 0;
		specSize = MeasureSpec.getSize(measureSpec);
		return specSize;
	}
	
	protected int measureHeight() {
		int specSize = 0;
		specSize = top+coordicateHeight+x2Sliper.getIntrinsicHeight()+ySliper.getIntrinsicHeight()+10;
		return specSize;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bp;
		// A new screen-wide, 400 px tall bitmap is made on every draw, and anything below 400 px
		// is clipped. reSet must run first because every draw step reads the rects, and bars are
		// painted first so the axes and sliders sit on top.
		bp = Bitmap.createBitmap(width, 400, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		reSet();
		drawUseMap(c);
		drawCoordinate(c);
		drawSliper(c);
		drowDateCycleString(c);
		drawUseString(c);
		canvas.drawBitmap(bp, 0.0f, 0.0f, null);
		
	}
	
	
	//绘制我的流量使用图
	private void drawUseMap(Canvas c){
		// Scales the bars against the warning level. If the peak day exceeds value1, the peak maps
		// to max1+2 units; otherwise it maps to two-thirds of max1. For example, peak 50, value1
		// and max1 100 gives worn 66 and u_per_pixel 0.76, so the peak is about 65.8 units, or 83
		// px at 0.787 units/px. The array u must not be empty.
		Paint p = new Paint();
		p.setARGB(255, 70, 139, 181);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		py = new int[u.length];

		/**
		 * 首先对u中的数值进行处理，normalize
		 */
		//求出u中最大值；
		double uMax = u[0];
		for(int i=1;i<u.length;i++){
			if(u[i]>uMax){
				uMax = u[i];
		    }
		}
		
		//修正图的最高值
		int worn;
		if(uMax>value1){
            worn = max1+2;
        }else{
            worn = (int)((max1*2)/(double)3);
        }
        double u_per_pixel = Double.parseDouble(df.format(uMax/(double)worn));//y轴上单位详情.

        int i;
        for(i=0;i<u.length;i++){
			// A zero scale, from no use or from rounding to 0.00, puts every bar flat on the axis.
			if(u_per_pixel!=0){
				py[i] = top + coordicateHeight
						- (int) (u[i] / u_per_pixel / y_per_pixel_value);
				Log.i("py", String.valueOf(py[i])+" "+String.valueOf(u[i]/u_per_pixel));
			}else{
				py[i] = top + coordicateHeight;
			}
		}
		
		/**
		 * 绘制该图
		 */
		for(i=1;i<=py.length-1;i++){

			//这里判断越界
			if((px1+i)*xDistance+left>=(coordicateWidth+left)){
				if(py[i]<top){
					c.drawRect(xDistance*(px1+i-1)+left, top,
							coordicateWidth+left, top + coordicateHeight, p);
				}else{
					c.drawRect(xDistance*(px1+i-1)+left, py[i],
							coordicateWidth+left,  top + coordicateHeight, p);
				}
				
			}else{
				if(py[i]<top){
					c.drawRect(xDistance*(px1+i-1)+left, top,
							xDistance*(px1+i)+left,  top + coordicateHeight, p);
				}else{
					c.drawRect(xDistance*(px1+i-1)+left, py[i],
							xDistance*(px1+i)+left,  top + coordicateHeight, p);
				}
				
			}
		}
		
	}
	
	private String getNextDate(String current){
		String date = null;
		int currentYear;
		int currentMonth;
		int currentDay;
		String dateYear;
		String dateMonth;
		String dateDay = null;
		// Reads fixed positions, so the input must be zero-padded yyyy.MM.dd. Month 12, day 31
		// rolls over to the next year's "01.01".
		currentYear = Integer.parseInt(current.substring(0,4));
		currentMonth = Integer.parseInt(current.substring(5,7));
		currentDay = Integer.parseInt(current.substring(8, 10));
		dateYear = current.substring(0,4);
		dateMonth = current.substring(5,7);
		
		if(currentMonth == 1 ||currentMonth==3||currentMonth==5||currentMonth==7||currentMonth==8
				||currentMonth==10||currentMonth==12){
			if((currentDay+1)>31){
				dateDay = "01";
				if(currentMonth==12){
					dateYear = String.valueOf(currentYear+1);
					dateMonth = "01";
				}else{
					if(currentMonth+1<10){
						dateMonth = "0"+(currentMonth+1);
					}else{
						dateMonth = String.valueOf(currentMonth+1);
					}
					
				}
			}else{
				if(currentDay+1>=10){
					dateDay = String.valueOf(currentDay+1);
				}else{
					dateDay = "0"+String.valueOf(currentDay+1);
				}
			}
		}else if(currentMonth==4||currentMonth==6||currentMonth==9||currentMonth==11){
			if((currentDay+1)>30){
				dateDay = "01";
				if(currentMonth+1<10){
					dateMonth = "0"+String.valueOf(currentMonth+1);
				}else{
					dateMonth = String.valueOf(currentMonth+1);
				}
			}else{
				if(currentDay+1>=10){
					dateDay = String.valueOf(currentDay+1);
				}else{
					dateDay = "0"+String.valueOf(currentDay+1);
				}
			}
		}else if(currentMonth==2){
			if(dataModify.isLeapYear(currentYear)){//判定是否为闰年
				if((currentDay+1)>29){
					dateDay = "01";
					if(currentMonth+1<10){
						dateMonth = "0"+String.valueOf(currentMonth+1);
					}else{
						dateMonth = String.valueOf(currentMonth+1);
					}
				}else{
					if(currentMonth+1<10){
						dateMonth = "0"+String.valueOf(currentMonth);
					}else{
						dateMonth = String.valueOf(currentMonth);
					}
					if(currentDay+1>=10){
						dateDay = String.valueOf(currentDay+1);
					}else{
						dateDay = "0"+String.valueOf(currentDay+1);
					}
				}
			}else{
				if((currentDay+1)>28){
					dateDay = "01";
					if(currentMonth+1<10){
						dateMonth = "0"+String.valueOf(currentMonth+1);
					}else{
						dateMonth = String.valueOf(currentMonth+1);
					}
				}else{
					if(currentMonth+1<10){
						dateMonth = "0"+String.valueOf(currentMonth);	
					}else{
						dateMonth = String.valueOf(currentMonth);
					}
					if(currentDay+1>=10){
						dateDay = String.valueOf(currentDay+1);
					}else{
						dateDay = "0"+String.valueOf(currentDay+1);
					}
				}
			}
		}
		date = dateYear+"."+dateMonth+"."+dateDay;
		
		return date;
	}
	
	
	//绘制u使用流量
	private void drawUseString(Canvas c){
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		
        // u is the selected range total divided by 1024, and u1 is the whole-cycle total from the
        // stored dates. A nonzero correction has the counted cycle use taken off it. The shown
        // figure is (revise1+1024u)/2^20 to two decimals, so with no correction a range total of
        // 5242880 shows 5.00.
        double u = dataModify.getTotalGprsUse(x1Date,x2Date)/1024.0;
        double u1 = dataModify.getTotalGprsUse(myPreferences.getString("startDay","0"),myPreferences.getString("stopDay","0"))/1024.0;
        
        double revise = Double.parseDouble(myshare.getYYLL());
        double revise1;
        if(revise==0.0){
        	revise1 = 0.0;
        }else{
        	// revise - value
        	revise1 = revise-1024.0*u1;
        }
        double num = Double.parseDouble(df.format(((revise1+u*1024)/1024.0)/1024.0));
		String useString = num+" "+me.getResources().getString(R.string.gprs_measure);
		
		Paint p = new Paint();
		p.setARGB(150, 255, 255, 255);
		p.setAntiAlias(true);
		
        // Labels are placed at fixed pixel offsets below the start slider, with larger text on
        // wide screens.
        if(width>=480){
            p.setTextSize(20);
            c.drawText(x1String, left, x1Rect.bottom+30, p);
            c.drawText(" -", left+40, x1Rect.bottom+30, p);
            c.drawText(x2String, left+60, x1Rect.bottom+30, p);
            c.drawText(me.getResources().getString(R.string.flow), left+130, x1Rect.bottom+30, p);
            c.drawText(useString, left+210, x1Rect.bottom+30, p);
        }else{
            p.setTextSize(15);
            c.drawText(x1String, left, x1Rect.bottom+15, p);
            c.drawText("- ", left+35, x1Rect.bottom+15, p);
            c.drawText(x2String, left+50, x1Rect.bottom+15, p);
            c.drawText(me.getResources().getString(R.string.flow), left+90, x1Rect.bottom+15, p);
            c.drawText(useString, left+160, x1Rect.bottom+15, p);
        }
	}
	
	
	/**
	 * 绘制坐标系
	 * 
	 *
	 */
	private void drawCoordinate(Canvas c){
		// Draws a 3 px plot border and two faint lines at 200 and 216 units. These are the scale's
		// break points: below 200 one unit is one, from 200 to 216 one unit is 50, and above 216
		// one unit is 1000.
		Rect coordicateRect = new Rect(left, top, left+coordicateWidth, top+coordicateHeight);
		Paint p = new  Paint();
		//淡蓝
		p.setARGB(255, 70, 139, 181);
		p.setStrokeWidth(3);
		c.drawLine(coordicateRect.left, coordicateRect.top, coordicateRect.left, coordicateRect.bottom, p);
		c.drawLine(coordicateRect.left, coordicateRect.bottom,coordicateRect.right, coordicateRect.bottom, p);
		c.drawLine(coordicateRect.left, coordicateRect.top, coordicateRect.right, coordicateRect.top, p);
		c.drawLine(coordicateRect.right, coordicateRect.top, coordicateRect.right, coordicateRect.bottom, p);
		Paint white = new Paint();
		white.setARGB(100, 255, 255, 255);
		c.drawLine(coordicateRect.left, coordicateRect.top+coordicateHeight-200/y_per_pixel_value,
				coordicateRect.right, coordicateRect.top+coordicateHeight-200/y_per_pixel_value, white);
		c.drawLine(coordicateRect.left, coordicateRect.top+coordicateHeight-216/y_per_pixel_value,
				coordicateRect.right, coordicateRect.top+coordicateHeight-216/y_per_pixel_value, white);
	}

	
	//绘制起始日至结束日期
	private void drowDateCycleString(Canvas c){
		Paint p = new Paint();
		p.setARGB(255, 70, 139, 181);
		p.setAntiAlias(true);//消除锯齿;
		
		// Prints the cycle's first day under the axis start and its last day near the right end.
		c.drawText(startString, left, top+coordicateHeight+10, p);
		c.drawText(stopString, left+coordicateWidth-10, top+coordicateHeight+10, p);
	}
	
	//绘制滑块及其他提示语
	private void drawSliper(Canvas c){
		/**
		 * 绘制滑块
		 */
		if(x1Sliper!=null){
			// Each slider is drawn into the rect that reSet computed.
			x1Sliper.setBounds(x1Rect);
			x1Sliper.draw(c);
		}
		if(x2Sliper!=null){
			x2Sliper.setBounds(x2Rect);
			x2Sliper.draw(c);
		}
		if(ySliper!=null){
			ySliper.setBounds(yRect);
			ySliper.draw(c);
		}
		if(yWarnSliper!=null){
			yWarnSliper.setBounds(yWarnRect);
			yWarnSliper.draw(c);
		}
		
		/**
		 * 绘制附加的提示文字
		 */
		Paint whitePaint = new Paint();
		whitePaint.setARGB(200, 255, 255, 255);
		whitePaint.setStrokeWidth(2);
		//绘制起始垂直日期定位线
		c.drawLine(x1Rect.right, top, x1Rect.right, x1Rect.top, whitePaint);
		c.drawLine(x2_left, top, x2Rect.left,x2Rect.top, whitePaint);
		
		//绘制面板边框下面极限流量提示语
		Paint p = new Paint();
		//橙色
		p.setARGB(255, 247, 151, 5);
		p.setStrokeWidth(2);
		p.setAntiAlias(true);
		
        // Text size 20 is used only on wide screens; otherwise the Paint keeps its default size.
        if(width>=480){
            p.setTextSize(20);
        }
		// The orange warning line runs from the plot's left edge to the warning slider at its top
		// edge, with its label just below.
		c.drawLine(left, yWarnRect.top, yWarnRect.left,yWarnRect.top, p);
		c.drawText(me.getResources().getString(R.string.ma_worn)+yWarnString, left+5, yWarnRect.top+20, p);
		

		//显示极限流量的值
		Paint redPaint = new Paint();
		redPaint.setARGB(200, 248, 7, 13);
		redPaint.setStrokeWidth(2);
		redPaint.setAntiAlias(true);

        if(width>=480){
            redPaint.setTextSize(20);
        }
		// The red cap line and its label sit at the cap slider's bottom edge.
		c.drawText(me.getResources().getString(R.string.ma_up_value)+yString, left+5, yRect.bottom, redPaint);
		c.drawLine(left, yRect.bottom, yRect.left,yRect.bottom, redPaint);
	
		
		//滑块x轴上的时间
		c.drawText(x1String, x1Rect.left+8, x1Rect.top, p);
		c.drawText(x2String, x2Rect.left+2, x2Rect.top, p);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, which calls back onDown and onScroll on this view.
        return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}
	
	LayoutInflater inflater = LayoutInflater.from(getContext());
	GestureDetector gestureDetector = new GestureDetector(this);
	/**
	 * Several flags can be set at once if touch rects overlap, but onScroll's else-if chain moves
	 * only one slider, in the order end, cap, warning, start.
	 */
	boolean isMoveX1 = false;
	boolean isMoveX2 = false;
	boolean isMoveY = false;
	boolean isMoveYWorn = false;

	@Override
	public boolean onDown(MotionEvent e) {
		// Resets all flags and hit-tests the touch rects from the last draw. Returning true lets
		// the detector go on to report scrolls.
		isMoveX1 = false;
		isMoveX2 = false;
		isMoveY = false;
		isMoveYWorn = false;
		if(x1TouchRect.contains((int)e.getX(), (int)e.getY())){
			isMoveX1 = true;
		}
		if(x2TouchRect.contains((int)e.getX(), (int)e.getY())){
			isMoveX2 = true;
		}
		if(yTouchRect.contains((int)e.getX(), (int)e.getY())){
			isMoveY = true;
		}
		if(yWarnTouchRect.contains((int)e.getX(), (int)e.getY())){
			isMoveYWorn = true;
		}
		return true;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// Consumes the fling without moving anything.
		return true;
	}


	@Override
	public void onLongPress(MotionEvent e) {}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The end slider follows the finger, and its day is (x-left)/xDistance+1, e.g. left 30,
		// xDistance 14 and x 170 give day 11. It stays at least one day right of the start slider,
		// and at the plot's right edge it maps to the last day.
		if(isMoveX2){				
			if (Math.abs(distanceX)>=1){
				x2_left = (int)e2.getX();
				int a = (x2_left-left)/xDistance+1;
				if((int)e2.getX()<=(x1_right+xDistance)){
					x2_left = x1_right+xDistance;
					a = (x2_left-left)/xDistance+1;
				}else if((int)e2.getX()>=(left+coordicateWidth)){
					x2_left = left+coordicateWidth;
					a = (int)getXMaxValue();
				}
				x2String = getXString(a,2);
			}
		}else if(isMoveY){
			if(Math.abs(distanceY)>=1){
				// The cap slider is held between the plot top and just above the warning slider.
				// Its height is turned into units and expanded back: above 216 it becomes
				// (max-216)*1000, above 200 it becomes (max-200)*50+200. It is then stored through
				// dataModify.
				y_top = (int)e2.getY();
				if((int)e2.getY()<=top){
					y_top = top;
				}else if((int)e2.getY()>=(yWarnRect.top-1)){
					y_top = yWarnRect.top-1;
				}
				max = (int)((top+coordicateHeight-y_top)*y_per_pixel_value);
				if(max>216)
					value = (max-216)*1000;
				else if(max>200){
					value = ((max-200)*50+200);
				}else{
					value = max;
				}
								
				if(value<1000){
					yString = String.valueOf(value)+me.getResources().getString(R.string.gprs_measure);
				}else{
					yString = String.valueOf(value/1000)+me.getResources().getString(R.string.gprs_measure_g);
				}
				dataModify.setMaxMobileFlowonThisMonth(value);
			}
		}else if(isMoveYWorn){
			if(Math.abs(distanceY)>=1){
				// The warning slider is held between just below the cap slider and the axis, and
				// is stored as "value1" using the same expansion.
				y1_top = (int)e2.getY();
				if((int)e2.getY()<=(yRect.bottom+1)){
					y1_top = yRect.bottom+1;
				}else if((int)e2.getY()>=(top+coordicateHeight)){
					y1_top = top+coordicateHeight;
				}
				max1 = (int)((top+coordicateHeight-y1_top)*y_per_pixel_value);
				if(max1>216)
					value1 = (max1-216)*1000;
				else if(max1>200){
					value1 = ((max1-200)*50+200);
				}else{
					value1 = max1;
				}
				if(value1<1000){
					yWarnString = String.valueOf(value1)+me.getResources().getString(R.string.gprs_measure);
				}else{
					yWarnString = String.valueOf(value1/1000)+me.getResources().getString(R.string.gprs_measure_g);
				}
				
				SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
				SharedPreferences.Editor editor = myPreferences.edit();
				editor.putInt("value1",value1);
				editor.commit();
			}
		}else if(isMoveX1){
			if (Math.abs(distanceX)>=1){
				// The start slider is held between day 1 at the plot's left edge and one day left
				// of the end slider.
				x1_right = (int)e2.getX();
				int b = (x1_right-left)/xDistance+1;
                if((int)e2.getX()<=left){
					x1_right = left;
					b = 1;
				}else if((int)e2.getX()>=(x2Rect.left-xDistance)){
					x1_right = x2Rect.left-xDistance;
					b = (x1_right-left)/xDistance+1;
				}
				x1String = getXString(b,1);
			}
		}
		// Runs even when no slider moved, so the date strings always match the latest month and
		// day fields before the redraw.
		setXStringTODate();
		invalidate();
		return true;
	}


	@Override
	public void onShowPress(MotionEvent e) {}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i("up", "-----");
		// isMoveX1 is not cleared here, but onDown resets all four flags at the next gesture.
		isMoveX2 = false;
		isMoveY = false;
		isMoveYWorn = false;
		return true;
	}
	/**
	 * Warning level as last loaded or dragged.
	 */
	public int getValue1() {
		return value1;
	}
	public String getX1Date() {
		return x1Date;
	}
	public String getX2Date() {
		return x2Date;
	}
	/**
	 * Sets only the cap field: max, yString and the slider position are unchanged, and the next
	 * initValue2Max overwrites it.
	 */
	public void setValue(int value) {
		this.value = value;
	}
		
}
