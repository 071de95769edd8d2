/*
 * Draws a wifi usage chart for one billing cycle as a custom Android view: a rounded plotting
 * area, one bar per cycle day, two rows of summary text, start and stop date labels and a
 * draggable day slider. Construction runs initAll(), which works out the cycle dates from the
 * account day and today's date, sizes the axes from the display and loads per-day usage from
 * MS_TR_DateModify. Each onDraw() first rebuilds the handle rectangles with reSet() and then
 * paints in a fixed order, because drawCoordinate() sets coordicateRect and top2 for the later
 * steps. Touches go through a GestureDetector: onDown() marks which handle was hit, and onScroll()
 * moves it, rewrites the selected dates and limits, and calls invalidate().
 */
package calbelia.safeguard.trafficstates;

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
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calbelia.CalbeLia.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MS_TR_CoordinateViewW extends View implements GestureDetector.OnGestureListener
   {
	private Context context;
	//用来获取当前系统时间
    private Calendar calendar = Calendar.getInstance();
    /**
     * These date fields are read once, when the view is built, so the cycle and today's slider
     * position stay fixed while the view lives.
     */
    private int currentDay = calendar.get(Calendar.DATE);
    private int currentMonth = calendar.get(Calendar.MONTH) + 1;
    private int currentYear = calendar.get(Calendar.YEAR);
    private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy.MM.dd");
    private String startString;
    private String stopString;
 	/**
 	 * The month and day parts of the cycle bounds are set by setDateCycleString(); until then they
 	 * are 0, so anything that reads them must run after it in initAll().
 	 */
 	private int startString_month=0;
 	private int startString_day=0;
 	private int stopString_month=0;
 	private int stopString_day=0;
    private int[] pixelY;
    private int accountDay;
    private int left;
    private int top;
    private int top2;
    private int px1;
    private int px2;
    private int y_top;
    private int y1_top;
    
    Drawable x2Sliper;
    private Rect x1Rect=new Rect();
    private Rect x1TouchRect=new Rect();
   	private Rect x2Rect=new Rect();
    private Rect x2TouchRect=new Rect();
    private Rect yRect=new Rect();
    private Rect yTouchRect=new Rect();
    private Rect yWarnRect=new Rect();
    private Rect yWarnTouchRect=new Rect();
    private int xDistance;
    private int coordicateWidth;
    private int coordicateHeight;
    public double[] u;
    private String x1String;
    /**
     * The slider label starts at today as "M.d" with no zero padding, matching the strings that
     * getXString() returns.
     */
    private String x2String=currentMonth+"."+currentDay;
    private int x1_right;
    private int x2_left;   // x2Rect左端x坐标
    private float y_per_pixel_value; 
    private int max;    
    private int max1;   // 报警值上限坐标
    private RectF coordicateRect;
    private String x1Date;
    private String x2Date;
    private int x1Month;
    private int x1Day;
    private int x2Month;
    private int x2Day;
    int line1bottom;
    int line2bottom;
    int line3bottom;
    /**
     * The cast means the view must be created with an Activity context; any other Context throws
     * ClassCastException while the fields are being set up.
     */
    Display display=((Activity) getContext()).getWindowManager().getDefaultDisplay();
	int width=display.getWidth();
	/**
	 * This holds half the display height; measureHeight() doubles it again, and coordicateHeight
	 * takes 89% of this half.
	 */
	int height= (int)(display.getHeight()/2f);
	
    /**
     * This view is the listener, so the onDown/onScroll callbacks below receive the gestures that
     * onTouchEvent() passes in.
     */
    GestureDetector gestureDetector=new GestureDetector(this); 
    boolean isMoveX1=false;
    boolean isMoveX2=false;
    boolean isMoveY=false;
    boolean isMoveYWorn=false;
  	private MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
  	SimpleDateFormat format=new SimpleDateFormat("yyyy.MM.dd");
  	private String startDateString;
  	private double dayUsedHours;
  	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
	private static final String APNAME_KEY = "APName_lp";
	/**
	 * Field initializers run in textual order, so point must be read before value, value2 and
	 * initValue2() below use it as the access point key.
	 */
	String point=preferences.getString(APNAME_KEY, "CMCC");
	String currentData=format.format(new Date());
	
	/**
	 * Both are stored times divided by 60 with integer division, so leftover parts are dropped.
	 */
	protected int use_wifi=(int)dataModify.getWifiTimeAll()/60;
	protected int all_wifi=dataModify.getMaxWifiTimeOnThisMonth(point)/60; 
	
	private int value=dataModify.getMaxWifiTimeOnThisMonth(point);
	/**
	 * The warning limit is read from preferences under the key point+"-value2"; onScroll() writes
	 * the same key.
	 */
	private int value2=initValue2(); 
    private String yString=String.valueOf(value);
    private String yWarnString=String.valueOf(value2);   
	
   	public MS_TR_CoordinateViewW(Context context)
   	{
   		super(context);
   		this.context=context;
   		initAll();
   	}
   	
   	public MS_TR_CoordinateViewW(Context context,  AttributeSet attrs)
   	{
   		super(context,  attrs);
   		this.context=context;
   		initAll();
   	}
   	
   	private void initXYPosition(){
   		x1_right=left;
   		// The slider starts at today's column: initX2Position() days to the right of the axis left
   		// edge, each xDistance pixels wide.
   		x2_left=left+initX2Position()*xDistance;
   		// Limits map to pixels through y_per_pixel_value. For example, value 900 gives 90 scale
   		// units, which is 90 divided by y_per_pixel_value pixels above the axis bottom.
   		y_top=top+coordicateHeight-(int)(initValue2Max()/y_per_pixel_value);
   		y1_top=top+coordicateHeight-(int)(initValue2TOMax2()/y_per_pixel_value);
   	}
   	
   	/**
   	 * The scale is piecewise: up to 2000 it is value/10, and above that it is 200 plus one unit
   	 * per 500. For example, 3000 gives 202, and onScroll() turns 202 back into 3000.
   	 */
   	private int initValue2Max(){
   		if(value>2000){
       		max=200+(value-2000)/500;
       	}else{
       		max = value/10;
       	}
   		return max;
   	}
   	
   	/**
   	 * The warning value uses the same scale as initValue2Max(), which onScroll() inverts. A stored
   	 * 900 gives 90 here.
   	 */
   	private int initValue2TOMax2(){
   		if(value2>2000){
       		max1=200+(value2-2000)/500;
       	}else{
       		max1=value2/10;
       	}
   		return max1;
   	}
   	
   	
   	/**
   	 * Counts the days from the cycle start to today. If both are in the same month it is a plain
   	 * difference; otherwise it is the days left in the start month plus today's day. For example,
   	 * a start of 3.25 and a today of 4.5 give 5+(31-25)=11.
   	 */
   	private int initX2Position(){
   		int x2Position=0;
    	if(currentMonth==startString_month){
    		x2Position=currentDay-startString_day;
    	}else{
    		if(startString_month==1||startString_month==3||startString_month==5||startString_month==7||startString_month==8||startString_month==10||startString_month==12){
    			x2Position=currentDay+(31-startString_day);
    		}else if(startString_month==4||startString_month==6||startString_month==9||startString_month==11){
    			x2Position=currentDay+(30-startString_day);
    		}else if(startString_month==2){
    			// February length here is judged by the current year, not by the year the cycle
    			// started.
    			if(dataModify.isLeapYear(currentYear)){
    				x2Position=currentDay+(29-startString_day);
    			}else{
    				x2Position=currentDay+(28-startString_day);
    			}
    		}
    	}
   		return x2Position;
   	}
   	
   	/**
   	 * Rebuilds the four handle rectangles from the current positions on every draw, so a drag only
   	 * needs to change x1_right, x2_left, y_top or y1_top. Three handles are single points; each
   	 * touch rectangle pads its handle by 10 pixels on every side so a finger can hit it.
   	 */
   	private void reSet(){

   		x1Rect.left=x1_right+0;
   		x1Rect.top=top+coordicateHeight;
   		x1Rect.right=x1_right;
   		x1Rect.bottom=top+coordicateHeight+0;
   		x1TouchRect.top=x1Rect.top-10;
 	 	x1TouchRect.left=x1Rect.left-10;
 	 	x1TouchRect.right=x1Rect.right+10;
 	 	x1TouchRect.bottom=x1Rect.bottom+10;
 	 	
 	 	// The slider drawable is centred on x2_left and hangs below the axis bottom at its full
 	 	// intrinsic height.
 	 	x2Rect.left=x2_left-x2Sliper.getIntrinsicWidth()/2;
   		x2Rect.top=top+coordicateHeight-1;
   		x2Rect.right=x2_left+x2Sliper.getIntrinsicWidth()/2;
   		x2Rect.bottom=top+coordicateHeight+x2Sliper.getIntrinsicHeight()-1;
   		x2TouchRect.top=x2Rect.top-10;
 	 	x2TouchRect.left=x2Rect.left-10;
 	 	x2TouchRect.right=x2Rect.right+10;
 	 	x2TouchRect.bottom=x2Rect.bottom+10;
 	 	
   		yRect.top=y_top+0;
   		yRect.left=left+coordicateWidth;
   		yRect.right=left+coordicateWidth+0;
   		yRect.bottom=y_top;
   		yTouchRect.top=yRect.top-10;
 	 	yTouchRect.left=yRect.left-10;
 	 	yTouchRect.right=yRect.right+10;
 	 	yTouchRect.bottom=yRect.bottom+10;

 	 	yWarnRect.top=y1_top;
   		yWarnRect.left=left+coordicateWidth;
   		yWarnRect.right=left+coordicateWidth+0;
   		yWarnRect.bottom=y1_top+0;
   		yWarnTouchRect.top=yWarnRect.top-10;
 	 	yWarnTouchRect.left=yWarnRect.left-10;
 	 	yWarnTouchRect.right=yWarnRect.right+10;
 	 	yWarnTouchRect.bottom=yWarnRect.bottom+10;
 	 	
   	}
	
	
   	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  // The measure specs are ignored: width is the display width and height is twice the stored
	  // half height.
	  setMeasuredDimension(measureWidth(widthMeasureSpec),
		            measureHeight());
		}
	private int measureWidth(int measureSpec) {
	    return width;
	}
	protected int measureHeight() {
	       return height*2;
	}
	
   	/**
   	 * Gives the number of days on the x axis, which is the length of the current month. The same
   	 * value sizes the day array and sets the axis width.
   	 */
   	private float getXMaxValue(){
   		float xMaxValue=0f;
		// Both branches give the same month lengths, so the result depends only on currentMonth
		// and currentYear.
		if(currentDay>=accountDay){
			if(currentMonth==1||currentMonth==3||currentMonth==5||currentMonth==7||currentMonth==8||currentMonth==10||currentMonth==12){
				xMaxValue=31;
			}else if(currentMonth==4||currentMonth==6||currentMonth==9||currentMonth==11){
				xMaxValue=30;
			}else if(currentMonth==2){
				if(dataModify.isLeapYear(currentYear)){
					xMaxValue=29;	
				}else{
					xMaxValue=28;		
				}
			}
		}else if(currentDay<accountDay){
			if(currentMonth==1||currentMonth==3||currentMonth==5||currentMonth==7||currentMonth==8||currentMonth==10||currentMonth==12){
				xMaxValue=31;
			}else if(currentMonth==4||currentMonth==6||currentMonth==9||currentMonth==11){
				xMaxValue=30;
			}else if(currentMonth==2){
				if(dataModify.isLeapYear(currentYear)){
					xMaxValue=29;	
				}else{
					xMaxValue=28;		
				}
			}
		}
   		return xMaxValue;
   	}
   	
   	
   	
   	//初始化界面所有不随触摸变化的值
   	public void initAll()
   	{
   		accountDay = dataModify.getAccountDay();
   		
   		// An account day past the month's end is pulled back to the last day, for example 31
   		// becomes 30 in April.
   		if(accountDay>getXMaxValue()){
   			accountDay=(int)getXMaxValue();
   		}
   		initImage();  // 初始化滑块图片
   		initCoordicateWidth(); // 初始化坐标系的尺寸
   		setDateCycleString();
   		initX1String();  // 初始化起始标记值
   		setYMaxValue(236F); // 初始化每像素值max = y_per_pixel_value * coordicateHeight
   		initValue2Max();
   		initX2Position();
   		initXYPosition();
   		initXDate();
   		// The access point key is read again here, so the usage array and today's usage use the
   		// preference value as it is at initialisation time.
   		point = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(APNAME_KEY, "CMCC");
        u = initDayUseArray( point);	 
      	dayUsedHours=dataModify.getWifiDayConnectedTime(x2Date,point)/60;
   	}
   	
    /**
     * Fills one slot per cycle day, starting at startDateString and moving forward one day at a
     * time with getNextDate(). Each entry is a stored wifi time divided by 60. maxDays must be at
     * least 1 or the first assignment throws.
     */
    public double[] initDayUseArray(String point){
 		Calendar startCal=Calendar.getInstance();
 		startCal.set(currentYear, startString_month-1, 1);
 		// The array length is the length of the start month, which covers a cycle that runs from
 		// the start day up to the day before it in the next month.
 		int maxDays=startCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		String date=startDateString;  // 日期
		double[] dayUsedHours=new double[maxDays];
		dayUsedHours[0]=dataModify.getWifiDayConnectedTime(date,point)/60;
		for(int i=1;i<maxDays;i++){
			date=getNextDate(date);
			dayUsedHours[i]=dataModify.getWifiDayConnectedTime(date,point)/60;
		}
 		return dayUsedHours;  // 返回每日使用时长数组
 	}
 	
 	
 	private void setYMaxValue(Float max)
 	{
 		// 236 scale units span the full plotting height. For example, coordicateHeight 400 gives
 		// 0.59 units per pixel. A zero height gives float infinity rather than an exception.
 		y_per_pixel_value = max /coordicateHeight;
 	}
 	
 	
 	private void initImage()  
 	{
 		x2Sliper = getContext().getResources().getDrawable(R.drawable.tr_x2slider);
 	}    
 	
 	private void initX1String()
 	{
 		x1String = startString ;
 	}
 	
 	private void initCoordicateWidth()
 	{
   		int b=(int)getXMaxValue();
 		// The width is split into 33 equal columns, and the axis uses one column per day. It is
 		// centred by left. For example, with width 1080: xDistance 32, 31 days gives 992 pixels,
 		// left 44.
 		xDistance=width/33;
 		coordicateWidth = xDistance * b;
 		coordicateHeight = (int)(height*0.89F);
 		left=(width-coordicateWidth)/2;
 		// These two values are offsets up from the axis bottom. They put the two guidelines at 20%
 		// and 10% of the height below the axis top; the summary text rows sit just above them.
 		line1bottom=(int)(coordicateHeight*0.8F);
 		line2bottom=(int)(coordicateHeight*0.9F);
 		line3bottom=(int)(x2Sliper.getIntrinsicHeight()/2f);
 		// The axis top leaves room above the plot for the heading text drawn in drawUseString(),
 		// with the space measured in half slider heights.
 		top=(int)(coordicateHeight*0.125F)+line3bottom*12;
  	}
 	
 	private String getXString(int a,int m)
 	{
 		String x=null;
 		int month = 0;
 		int day = 0;
 		// Column a counts from the cycle start day, so column 1 is startString_day itself.
 		int i=startString_day+a-1;
	    	// If the column runs past the start month's length, it wraps into stopString_month.
	    	// For example, a start of 3.25 with a=10 gives i=34, which is "4.3". If
	    	// startString_month is not 1–12, no branch matches and null is returned.
	    	if(startString_month==1||startString_month==3||startString_month==5||startString_month==7||startString_month==8||startString_month==10||startString_month==12){
	    		if(i>31){
	    			x=stopString_month+"."+(i-31);
	    			month=stopString_month;
	    			day=i-31;
	    		}else{
	    			x=startString_month+"."+i;
	    			month=startString_month;
	    			day=i;
	    		}
	    	}else if(startString_month==4||startString_month==6||startString_month==9||startString_month==11){
	    		if(i>30){
	    			x=stopString_month+"."+(i-30);
	    			month=stopString_month;
	    			day=i-30;
	    		}else{
	    			x=startString_month+"."+i;
	    			month=startString_month;
	    			day=i;
	    		}
	    	}else if(startString_month==2){
	    		if(dataModify.isLeapYear(currentYear)){
	    			if(i>29){
	    				x=stopString_month+"."+(i-29);
		    			month=stopString_month;
		    			day=i-29;
	    			}else{
	    				x=startString_month+"."+i;
		    			month=startString_month;
		    			day=i;
	    			}
	    		}else{
	    			if(i>28){
	    				x=stopString_month+"."+(i-28);
		    			month=stopString_month;
		    			day=i-28;
	    			}else{
	    				x=startString_month+"."+i;
		    			month=startString_month;
		    			day=i;
	    			}
	    		}
	    	}
	    	// The argument m picks which handle's month and day fields to update: 1 for x1, 2 for
	    	// x2, anything else for neither. setXStringTODate() later turns these into full dates.
	    	if(m==1){
	    		x1Month=month;
	    		x1Day=day;
	    	}else if(m==2){
	    		x2Month=month;
	    		x2Day=day;
	    	}
 		return x;
 	}
 	/**
 	 * Works out the billing cycle from accountDay and today. For example, account day 15 with
 	 * today 3.20 gives 3.15–4.14, and with today 3.10 gives 2.15–3.14. Account day 1 gives the
 	 * whole current month.
 	 */
 	private void setDateCycleString()
 	{
	    	int i = accountDay;
	    	if(i==1){
	    		if(currentMonth==1||currentMonth==3||currentMonth==5||currentMonth==7||currentMonth==8||currentMonth==10||currentMonth==12){
	    			startString = currentMonth+"."+i;
	    			stopString = currentMonth+"."+31;
	    			startString_month=currentMonth;
	    			startString_day=i;
	    			stopString_month=currentMonth;
	    			stopString_day=31;
	    		}else if(currentMonth==4||currentMonth==6||currentMonth==9||currentMonth==11){
	    			startString = currentMonth+"."+i;
	    			stopString = currentMonth+"."+30;
	    			startString_month=currentMonth;
	    			startString_day=i;
	    			stopString_month=currentMonth;
	    			stopString_day=30;
	    		}else if(currentMonth==2){
	    			if(dataModify.isLeapYear(currentYear)){
	    				startString = currentMonth+"."+i;
	    				stopString = currentMonth+"."+29;
	    				startString_month=currentMonth;
		    			startString_day=i;
		    			stopString_month=currentMonth;
		    			stopString_day=29;
	    			}else{
	    				startString = currentMonth+"."+i;
	    				stopString = currentMonth+"."+28;
		    			startString_month=currentMonth;
		    			startString_day=i;
		    			stopString_month=currentMonth;
		    			stopString_day=28;
	    			}
	    		}
	    		x1String = startString;
	    	}else{
	    		if(currentDay>=i&&i!=1){
		    		if(currentMonth==12){
		    			startString = currentMonth+"."+i;
		    			// A cycle that starts in December ends in January, so the stop month is
		    			// written as 1 instead of 13.
		    			stopString = "1"+"."+(i-1);
		    			startString_month=currentMonth;
		    			startString_day=i;
		    			stopString_month=1;
		    			stopString_day=(i-1);
		    		}else{
			    		startString = currentMonth+"."+i;
			    		stopString = (currentMonth+1)+"."+(i-1);
			    		startString_month=currentMonth;
		    			startString_day=i;
		    			stopString_month=(currentMonth+1);
		    			stopString_day=(i-1);
		    		}
		    	}else if(currentDay<i){
		    		if(currentMonth==1){
		    			startString = "12"+"."+i;
		    			stopString = currentMonth+"."+(i-1);
		    			startString_month=12;
		    			startString_day=i;
		    			stopString_month=currentMonth;
		    			stopString_day=(i-1);
		    		}else if(i==31){
		    			startString = currentMonth+"."+"1";
		    			stopString = currentMonth+"."+(i);
		    			startString_month=currentMonth;
		    			startString_day=1;
		    			stopString_month=currentMonth;
		    			stopString_day=(i);
		    		}else{
		    			startString = (currentMonth-1)+"."+i;
		    			stopString = currentMonth+"."+(i-1);
		    			startString_month=currentMonth-1;
		    			startString_day=i;
		    			stopString_month=currentMonth;
		    			stopString_day=(i-1);
		    		}
		    	}
	    	}
	    	
	    	String startYear=null;
	        String startMonth=null;
	    	String startDay=null;
	    	// A cycle that starts in December while today is in January started last year.
	    	if(startString_month==12&&currentMonth==1){
	        	startYear=String.valueOf(currentYear-1);
	        }else{
	        	startYear=String.valueOf(currentYear);
	        }
	        if(startString_month<10){
	        	startMonth="0"+startString_month;
	        }else{
	        	startMonth=String.valueOf(startString_month);
	        }
	        if(startString_day<10){
	        	startDay="0"+startString_day;
	        }else{
	        	startDay=String.valueOf(startString_day);
	        }
	        // The result is a zero-padded "yyyy.MM.dd" string, which getNextDate() parses by fixed
	        // character positions.
	        startDateString = startYear+"."+startMonth+"."+startDay;

 	}
 	private int initValue2()
 	{
 		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return myPreferences.getInt(point+"-value2", 900);
 	}
 	
 	/**
 	 * The first selected range runs from the cycle start to today.
 	 */
 	private void initXDate(){
 		x1Month=startString_month;
 		x1Day=startString_day;
 		x2Month=currentMonth;
 		x2Day=currentDay;
 		setXStringTODate();
 	}
 	
 	private void setXStringTODate()
 	{
 		String x1YearString;
 		String x1MonthString;
 		String x1DayString;
 		String x2YearString;
 		String x2MonthString;
 		String x2DayString;
    	// When the range runs from December into January, the two dates are in consecutive years.
    	if(x1Month==12&&x2Month==1){
    		// If today is in January, the December date belongs to last year; otherwise the
    		// January date belongs to next year.
    		x1YearString=String.valueOf(currentMonth==1?currentYear-1:currentYear);
    		x2YearString=String.valueOf(currentMonth==1?currentYear:currentYear+1);
        }else{
        	x1YearString=String.valueOf(currentYear);
        	x2YearString=String.valueOf(currentYear);
        }
        if(x1Month<10){
        	x1MonthString="0"+x1Month;
        }else{
        	x1MonthString=String.valueOf(x1Month);
        }
        if(x1Day<10){
        	x1DayString="0"+x1Day;
        }else{
        	x1DayString=String.valueOf(x1Day);
        }
        if(x2Month<10){
        	x2MonthString="0"+x2Month;
        }else{
        	x2MonthString=String.valueOf(x2Month);
        }
        if(x2Day<10){
        	x2DayString="0"+x2Day;
        }else{
        	x2DayString=String.valueOf(x2Day);
        }
        x1Date=x1YearString+"."+x1MonthString+"."+x1DayString;
        x2Date=x2YearString+"."+x2MonthString+"."+x2DayString;
 	}

 	
 	// 绘制界面各部分
    @Override
    protected void onDraw(Canvas canvas)
    {
    	// Drawing order matters: drawCoordinate() creates coordicateRect and sets top2, which the
    	// bar, slider and text steps read afterwards in the same frame.
    	reSet();
 		drawCoordinate(canvas); // 坐标系  	
    	drawUseMap(canvas); // map  	
    	drawSliper(canvas);
    	drowDateCycleString(canvas);
    
    	drawUseString(canvas); // 统计信息及坐标标签
    }
    
    private void drawUseMap(Canvas c)
   	{
    	Paint p = new Paint();
    	p.setARGB(255, 70, 139, 181);
    	p.setFlags(Paint.ANTI_ALIAS_FLAG);
    	for(int i=0; i<u.length; i++){
    		
    	}
    	// Bars are scaled so the busiest day reaches max1+2 scale units when it exceeds value2,
    	// and two thirds of max1 otherwise. If every day is 0, u_per_pixel is 0, each height
    	// becomes NaN, the int cast makes it 0, and the bars are flat.
    	pixelY = new int[u.length];
    	double uMax = u[0];
    	for(int i=1; i<u.length; i++){
    		if(u[i]>uMax)
    		uMax = u[i];
    	}
    	int worn;
    	if(uMax>value2)
    	worn = max1 + 2;
    	else
    		worn = (int)((double)max1 * 2 / 3);
    	double u_per_pixel = (double)uMax / worn;
    	for(int i=0; i<u.length; i++){
    		pixelY[i] = top + coordicateHeight - (int)(u[i] / u_per_pixel / y_per_pixel_value);
    	}
   		 // Bar i fills column i-1 from its height down to the axis bottom. It is never drawn above
   		 // top2, the upper guideline. A bar that reaches the right edge is cut off at
   		 // coordicateWidth+left.
   		 for(int i=1; i<=pixelY.length; i++){
   			 if((px1+i) * xDistance + left >= coordicateWidth + left){  //画到右边界停止
   			 		if(pixelY[i-1] < top2){
   			 			c.drawRect((px1+i-1) * xDistance + left, top2, coordicateWidth + left, top + coordicateHeight, p);
   			 		}
   			 		else{
   			 		    c.drawRect((px1+i-1) * xDistance + left, pixelY[i-1], coordicateWidth + left, top + coordicateHeight, p);
   			 		}  				 
   			 }
   			 else{
   			 	if(pixelY[i-1] < top2){
   			 		c.drawRect((px1+i-1) * xDistance + left, top2, (px1+i) * xDistance + left, top + coordicateHeight, p);
   			 	}
   			 	else{
   			 		c.drawRect((px1+i-1) * xDistance + left, pixelY[i-1], (px1+i) * xDistance + left, top + coordicateHeight, p);
   			 	}  				 
   			 }
   		 }
   	 }
    
    /**
     * Adds one day to a "yyyy.MM.dd" string, rolling over month and year as needed. For example,
     * "2023.12.31" gives "2024.01.01", and a leap "2024.02.29" gives "2024.03.01". The input must
     * be at least 10 characters in exactly that layout, or parsing throws.
     */
    private String getNextDate(String date){
   		 int year=Integer.parseInt(date.substring(0, 4));
   		 int month=Integer.parseInt(date.substring(5, 7));
   		 int day=Integer.parseInt(date.substring(8, 10));
   		 String yearString=date.substring(0, 4);
   		 String monthString=date.substring(5, 7);
   		 String dayString=null;
   		 if(month==1||month==3||month==5||month==7||month==8||month==10||month==12){
   			 if((day+1)>31){
   				 dayString="01";
   				if(month==12){
   					yearString=String.valueOf(year+1);
   					monthString="01";
   				}else{
   					if((month+1)<10){
   						monthString="0"+(month+1);
   					}else{
   						monthString=String.valueOf(month+1);
   					}
   				}
   			 }else{
   				 if((day+1)>=10){
   					 dayString=String.valueOf(day+1);
   				 }else{
   					 dayString="0"+String.valueOf(day+1);
   				 }
   			 }
   		 }else if(month==4||month==6||month==9||month==11){
   			 if((day+1)>30){
   				 dayString="01";
   				 if((month+1)<10){
						monthString="0"+String.valueOf(month+1);
					}else{
						monthString=String.valueOf(month+1);
					}
   			 }else{
   				 if((day+1)>=10){
   					 dayString=String.valueOf(day+1);
   				 }else{
   					 dayString="0"+String.valueOf(day+1);
   				 }
   			 }
   		 }else if(month==2){
   			 if(dataModify.isLeapYear(year)){
   				 if((day+1)>29){
   					 dayString="01";
   					 if((month+1)<10){
 						monthString="0"+String.valueOf(month+1);
 					}else{
 						monthString=String.valueOf(month+1);
 					}
   				 }else{
   					 // For February the condition is always true, so the month stays "02" when the
   					 // day does not roll over.
   					 if((month+1)<10){
  						monthString="0"+String.valueOf(month);
  					  }else{
  							monthString=String.valueOf(month);
  					  }
   					 if((day+1)>=10){
	   					 dayString=String.valueOf(day+1);
	   				 }else{
	   					 dayString="0"+String.valueOf(day+1);
	   				 }
   				 }
   			 }else{
   				 if((day+1)>28){
   					 dayString="01";
   					 if((month+1)<10){
 						monthString="0"+String.valueOf(month+1);
 					}else{
 						monthString=String.valueOf(month+1);
 					}
   				 }else{
   					if((month+1)<10){
  	  					monthString="0"+String.valueOf(month);
  	  				}else{
  	  					monthString=String.valueOf(month);
  	  				}
   					 if((day+1)>=10){
	   					 dayString=String.valueOf(day+1);
	   				 }else{
	   					 dayString="0"+String.valueOf(day+1);
	   				 }
   				 }
   			 }
   		 }
   		return yearString+"."+monthString+"."+dayString;
   	}
    
    /////////////////////////////////////////////////////////////////////////////////////////////////
   	// 显示wifi使用时间
    private void drawUseString(Canvas c)
   	{   		
    	String point=PreferenceManager.getDefaultSharedPreferences(getContext()).getString(APNAME_KEY, "CMCC");
    	// Usage from 1 to 59 is shown as 1 so a short session does not display as zero; other
    	// values are divided by 60 and truncated. For example, 125 gives 2 and 0 stays 0.
    	long u=dataModify.getWifiTotalTimeUsed(x1Date, x2Date,point);
    	if(u<60&&u>0){
    		u=1;
    	}else{
    		u=(int)u/60;
    	}
   		String useString=(int)u+getResources().getString(R.string.tr_wifi_measure);
   		Paint white = new Paint();
   		Paint white1 = new Paint();
   		white.setARGB(255, 80, 80, 80);
   		white1.setARGB(255, 120, 120, 120);
   		white1.setTextSize(10);
   		white.setAntiAlias(true);
   		white1.setAntiAlias(true);
   		String a = getResources().getString(R.string.tr_wifi_day_traffics);
   		white.setTextSize(coordicateHeight/14f);
   		white1.setTextSize(coordicateHeight/11f);
   		// The range total sits just above the lower guideline and today's usage sits just above
   		// the upper guideline; the heading is drawn above the plotting area.
   		c.drawText(x1String+"-"+x2String+" "+context.getResources().getString(R.string.tr_flow3)+useString,left+5,coordicateRect.top+coordicateHeight-line2bottom-6,white);
   		c.drawText(x2String+getResources().getString(R.string.ms_tr_day_have_use)+dayUsedHours+getResources().getString(R.string.tr_wifi_measure),left+5, coordicateRect.top+coordicateHeight-line1bottom-6, white);
   		c.drawText(a, left, coordicateRect.top-line3bottom*2, white1);	
   	}
    ////////////////////////////////////////////////////////////////////////////////////////////////
   	//绘制曲线图坐标系
    private void drawCoordinate(Canvas c)
 	{
    	coordicateRect = new RectF(left, top, left + coordicateWidth, top + coordicateHeight);
 		// 填充坐标系背景
    	Paint p = new Paint();
    	p.setARGB(255, 255, 255, 255);
    	p.setStrokeWidth(3f);
    	p.setAntiAlias(true);
    	p.setStyle(Paint.Style.FILL);
    	c.drawRoundRect(coordicateRect, 10, 10, p);
    	// 坐标系边框
    	Paint p1 = new Paint();
    	p1.setARGB(255, 80, 80, 80);
    	p1.setStrokeWidth(1.5f);
    	p1.setAntiAlias(true);
    	p1.setStyle(Paint.Style.STROKE);
    	c.drawRoundRect(coordicateRect, 10, 10, p1);
    	
    	Paint white = new Paint();
	  	white.setARGB(255, 80, 80, 80);
	  	white.setAntiAlias(true);
        c.drawLine(coordicateRect.left, coordicateRect.top+coordicateHeight-line1bottom, coordicateRect.right, coordicateRect.top+coordicateHeight-line1bottom, white);
        c.drawLine(coordicateRect.left, coordicateRect.top+coordicateHeight-line2bottom, coordicateRect.right, coordicateRect.top+coordicateHeight-line2bottom, white);
        // top2 is the y of the upper guideline and caps bar heights in drawUseMap(), so this
        // method has to run first in each draw.
        top2 = (int)(coordicateRect.top+coordicateHeight-line1bottom);
 	}
	private void drowDateCycleString(Canvas c)
 	{
		Paint p = new Paint();
    	p.setARGB(255, 80, 80, 80);
    	p.setAntiAlias(true);
    	p.setTextSize(coordicateHeight/15f);
    	c.drawText(startString, left, top+coordicateHeight+line3bottom*2, p);
    	// The stop label's x works out to coordicateWidth, which is left pixels short of the axis
    	// right edge.
    	c.drawText(stopString, left+coordicateWidth-left, top+coordicateHeight+line3bottom*2, p);
    	
   	}
   	////////////////////////////////////////////////////////////////////////////////////////////////
   	//绘制滑块
   	private void drawSliper(Canvas c)
   	{
   		if(x2Sliper != null)
   		{
   			x2Sliper.setBounds(x2Rect);
   			x2Sliper.draw(c);
   	    }
   		Paint white = new Paint();
   		white.setARGB(255, 119, 238, 119);
   		white.setStrokeWidth(2f);
        // A vertical marker runs from the upper guideline down to the top of the slider at
        // x2_left, and the selected date is written above the slider.
        c.drawLine(x2_left,coordicateRect.top+coordicateHeight-line1bottom,x2_left, x2Rect.top, white);
        
   		Paint p = new Paint();
    	p.setARGB(255, 80, 80, 80);
    	p.setStrokeWidth(2f);
    	p.setAntiAlias(true);
    	p.setTextSize(coordicateHeight/14f);
       
        Paint p2 = new Paint();
   		p2.setARGB(200, 248, 7, 13);
  		p2.setStrokeWidth(2f);
    	p2.setTextSize(20f);
    	
    	c.drawText(x2String+getResources().getString(R.string.ms_day), x2_left+2, x2Rect.top-5, p);
   	}
  	///////////////////////////////////////////////////////////////////////////////////////////////
   	// 以下为触摸操作部分的代码
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When onDown() returns true, the detector reports the down event as handled, so the view
        // keeps receiving the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }
    
    
    @Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}
    

	@Override
	public boolean onDown(MotionEvent e) {
		// All flags are cleared first, then set for each touch rectangle that contains the point.
		// More than one can be set; onScroll() then gives priority to x2, then y, then the warning
		// handle, then x1.
		isMoveX1=false;
		isMoveX2=false;
		isMoveY=false;
		isMoveYWorn=false;
		
		if(x1TouchRect.contains((int)e.getX(),(int)e.getY())){
			isMoveX1=true;
		}
		if(x2TouchRect.contains((int)e.getX(),(int)e.getY())){
			isMoveX2=true;
		}
		if(yTouchRect.contains((int)e.getX(),(int)e.getY())){
			isMoveY=true;
		}
		if(yWarnTouchRect.contains((int)e.getX(),(int)e.getY())){
			isMoveYWorn=true;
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
		
		if(isMoveX2)
		{
			if (Math.abs(distanceX) >= 1)
			{		
				x2_left=(int)e2.getX();
				// Converts the finger x to a 1-based day column. For example, with left 44 and
				// xDistance 32, x=200 gives 156/32=4 and column 5, which is the start day plus 4.
				int a=(int)(x2_left-left)/xDistance+1;
				// The slider cannot go within one column of x1_right; if it does, it snaps back
				// onto x1_right. Past the right edge it pins to the last day of the axis.
				if((int)e2.getX()<=x1_right+xDistance)
				{
					x2_left=x1_right;
					a=(int)(x2_left-left)/xDistance+1;
				}
				else if((int)e2.getX()>=left+coordicateWidth)
				{
						x2_left=left+coordicateWidth;
						a=(int)getXMaxValue();
				}
				x2String=getXString(a,2);
				String point=PreferenceManager.getDefaultSharedPreferences(getContext()).getString(APNAME_KEY, "CMCC");
				dayUsedHours=dataModify.getWifiDayConnectedTime(x2Date,point)/60;
			}
		}
		else if(isMoveY)
		{
			 if (Math.abs(distanceY) >=1 )
			 {		
				 y_top=(int)e2.getY();
				 // The monthly limit handle is kept between the axis top and one pixel above the
				 // warning handle, so the limit stays above the warning value on screen.
				 if((int)e2.getY()<=top)
				 {
					 y_top=top;
				 }
				 else
					 if((int)e2.getY()>=yWarnRect.top-1)
					 {
						 y_top=yWarnRect.top-1;
					 }
				 // The pixel height is turned back into scale units and then into the stored
				 // value, the inverse of initValue2Max(). For example, 150 units gives 1500 and
				 // 210 gives 7000.
				 max=(int)((top+coordicateHeight-y_top)*y_per_pixel_value);
				 if(max<200){
					 value=max*10;
				 }else {
					 value=((max-200)*500)+2000;
				 }
				 yString=String.valueOf(value);
				 dataModify.setMaxWifiTimeOnThisMonth(value,point);
 			 }
		}
		else if(isMoveYWorn)
		{
			 if (Math.abs(distanceY) >=1 )
			 {	
				 y1_top=(int)e2.getY();
				 // The warning handle stays between one pixel below the limit handle and the axis
				 // bottom, so it can reach 0.
				 if((int)e2.getY()<=yRect.bottom+1)
				 {
					 y1_top=yRect.bottom+1;
				 }
				 else
					 if((int)e2.getY()>=top+coordicateHeight)
					 {
						 y1_top=top+coordicateHeight;
					 }
				 max1=(int)((top+coordicateHeight-y1_top)*y_per_pixel_value);
				 if(max1<200){
					 value2=max1*10;
				 }else {
					 value2=((max1-200)*500)+2000;
				 }	 
				 SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
				 SharedPreferences.Editor editor = myPreferences.edit();
				 // The value is saved under the same per-access-point key that initValue2() reads,
				 // and commit() writes it synchronously before the draw.
				 editor.putInt(point+"-value2", value2);
				 editor.commit();
				 yWarnString=String.valueOf(value2);
 			 }
		}
		else  if(isMoveX1)
		{
				 if (Math.abs(distanceX) >= 1)
				 {		
					 x1_right=(int)e2.getX();
					 int b=(int)(x1_right-left)/xDistance+1;
					 // The start handle is kept between the axis left edge and one column left of
					 // the slider, so the start day always comes before the selected end day.
					 if((int)e2.getX()<=left)
					 {
						 x1_right=left;
						 b=1;
					 }
					 else
						 if((int)e2.getX()>=x2Rect.left-xDistance)
						 {
							 x1_right=x2Rect.left-xDistance;
							 b=(int)(x1_right-left)/xDistance+1;
						 }
					 x1String=max + "";
					 x1String=getXString(b,1);
				 }
		}
			// Dates are rebuilt and the view redrawn after every scroll, even when no handle was
			// hit.
			setXStringTODate();
		    invalidate();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Only these three flags are cleared here; isMoveX1 stays as onDown() left it until the
		// next down event.
		isMoveX2 = false;
		isMoveY=false;
		isMoveYWorn=false;
		return true;
	}

	public int getValue2() {
		return value2;
	}

	/**
	 * The setters change fields only; handle positions and labels are not recomputed and no redraw
	 * is requested.
	 */
	public void setValue(int value) {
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
}
