/*
 * Draws a billing-cycle chart of mobile data use as an Android View and lets the user drag markers
 * on it. initAll derives the current cycle's start and stop dates from the account day and today,
 * sizes the chart from the display, and loads per-day use and the limit and warning values from
 * MS_TR_DateModify and SharedPreferences. onDraw calls reSet and then the drawing helpers in a
 * fixed order, because drawCoordinate creates coordicateRect and top2, which the bar, slider and
 * text helpers read. Touches go through a GestureDetector: onDown chooses a handle from its touch
 * rectangle, and onScroll moves it, rebuilds labels and dates, persists values and invalidates.
 * The static x1Date and x2Date fields, and the preference keys "startDay", "stopDay", "value1" and
 * "isAlreardyResetRevise", carry state between calls and views.
 */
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.calbelia.CalbeLia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A touch-driven chart view that also handles its own gestures; the field initializers below run
 * before either constructor body, and the display lookup casts the context to Activity, so any
 * other Context type makes construction throw ClassCastException.
 */
public class MS_TR_CoordinateView extends View implements GestureDetector.OnGestureListener
{

    private static final String   REVISE_KEY  = "revise_etp";
    /**
     * Warning threshold in the same units as value; it is read from the "value1" preference and
     * written back there when its handle is dragged.
     */
    private int                   value1;
    /**
     * Monthly limit from getMaxMobileFlowonThisMonth; below 1000 it is labelled with
     * tr_gprs_measure, and from 1000 up it is labelled in thousands with tr_gprs_measure_g.
     */
    private int                   value;
    /**
     * px1 is a column offset added to every bar index in drawUseMap.
     */
    private int                   px1, px2;
    /**
     * Positions of the warning value (max1) and the limit (max) on the piecewise Y scale that runs
     * from 0 to 236 units.
     */
    private int                   max1, max;
    private int                   top;
    /**
     * Pixel y of the upper guide line, set in drawCoordinate; drawUseMap clips bars so none rises
     * above it.
     */
    private int                   top2;
    private int                   left;
    private String                x1String;
    /**
     * Static, so every instance shares it and the last write wins; holds yyyy.MM.dd for the left
     * marker and is passed to getTotalGprsUse.
     */
    public static String          x1Date;
    /**
     * Static yyyy.MM.dd date of the slider's day, used for the selected-day use u2 and as the end
     * of the total range.
     */
    public static String          x2Date;
    private int                   x1Year;
    private int                   x1Month;
    private int                   x1Day;
    private int                   x2Year;
    private int                   x2Month;
    private int                   x2Day;
    private String                yString, yWarnString;
    private int                   coordicateWidth;
    private int                   coordicateHeight;
    /**
     * Pixel width of one day column, which is width / 33 so that even a 31-day month leaves a
     * margin.
     */
    private int                   xDistance;
    private String                startString, stopString;
    private int                   startString_month  = 0,
                                  startString_day = 0;
    private int                   stopString_month  = 0,
                                  stopString_day = 0;
    private RectF                 coordicateRect;
    /**
     * The currentDay, currentMonth and currentYear fields are captured once when the view is
     * built, so a view that stays alive past midnight keeps the old date.
     */
    private int                   currentDay = Calendar.getInstance().get(
                                                                    Calendar.DATE);
    private int                   currentMonth = Calendar.getInstance().get(
                                                                    Calendar.MONTH) + 1;
    private int                   currentYear = Calendar.getInstance().get(
                                                                    Calendar.YEAR);
    /**
     * Slider label in month.day form without padding, e.g. "3.7"; getXString replaces it while the
     * slider is dragged.
     */
    private String                x2String = currentMonth + "." + currentDay;
    private int                   y_top;
    /**
     * Billing day of the month; initAll lowers it to the current month's length.
     */
    private int                   accountDay;
    private int                   y1_top;
    private int                   x2_left;
    private int                   x1_right;
    private Rect                  x1Rect             = new Rect();
    private Rect                  x1TouchRect        = new Rect();
    private Rect                  x2Rect             = new Rect();
    private Rect                  x2TouchRect        = new Rect();
    private Rect                  yRect              = new Rect();
    private Rect                  yTouchRect         = new Rect();
    private Rect                  yWarnRect          = new Rect();
    private Rect                  yWarnTouchRect     = new Rect();
    private RectF                 r1                 = new RectF();
    /**
     * Guide-line and label offsets: line1bottom and line2bottom are 80% and 90% of the chart
     * height measured up from its bottom, and line3bottom is half the slider image height.
     */
    int                           line1bottom, line2bottom, line3bottom;
    /**
     * Built from getContext() during field initialization, which works because super(context) has
     * already run by then.
     */
    private MS_TR_MySharedpreference myshare            = new MS_TR_MySharedpreference(
                                                                    getContext());

    private MS_TR_DateModify   dataModify;
    Drawable                      x2Sliper;

    Display                       display            = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
    /**
     * Width and height are read once; height is half the display height, and measureHeight doubles
     * it again.
     */
    int                           width              = display.getWidth();                  // 屏幕宽度（像素）
    int                           height             = (int) (display
                                                                    .getHeight() / 2.0f);

    /**
     * The fixed US symbols keep the decimal separator a dot, so Double.parseDouble can read back
     * what df formats in any locale; "#.00" rounds to two decimals.
     */
    private DecimalFormat         df                 = new DecimalFormat("#.00",
                                                                    new DecimalFormatSymbols(Locale.US));
    private boolean               isFirstShow        = true;
    /**
     * Y units per pixel, which is 236 / coordicateHeight; dividing by it turns units into pixels,
     * and multiplying turns a pixel distance into units.
     */
    private float                 y_per_pixel_value  = 0.0f;
    LayoutInflater                inflater           = LayoutInflater
                                                                    .from(getContext());
    GestureDetector               gestureDetector    = new GestureDetector(this);
    boolean                       isMoveX1           = false;
    boolean                       isMoveX2           = false;
    boolean                       isMoveY            = false;
    boolean                       isMoveYWorn        = false;
    /**
     * Pixel tops of the day bars, rebuilt on every drawUseMap call with one entry per element of
     * u.
     */
    private int[]                 py;
    /**
     * Per-day use for each day of the cycle's start month, each divided by 1048576, built by
     * initDayUseString.
     */
    private double[]              u;

    /**
     * Use on the slider's day divided by 1024 twice and rounded to two decimals; it is shown with
     * an "M" suffix.
     */
    private double                u2;
    private Context me;

    public MS_TR_CoordinateView(Context context)
    {
        super(context);
        // dataModify must be set before initAll, because the leap-year checks and the flow getters
        // called during initialization use it.
        dataModify = MS_TR_DateModify.getInstance();
        me=context;
        this.initAll();
    }

    public MS_TR_CoordinateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dataModify = MS_TR_DateModify.getInstance();
        me=context;

        this.initAll();
    }

    /**
     * Converts the starting logical state into pixels: the left marker sits at the chart's left
     * edge, the slider sits today's day offset times xDistance to the right, and the two Y handles
     * sit their unit values divided by y_per_pixel_value above the chart bottom. For example, with
     * coordicateHeight 800 (0.295 units per pixel), a limit at 206 units puts y_top about 698 px
     * above the bottom.
     */
    private void initXYPosition()
    {
        x1_right = (left);
        x2_left = left + initX2Position() * xDistance;
        // initValue2Max and initValue1TOMax1 are called here for their side effects too, because
        // they set value, max, value1 and max1, which initYString and drawUseMap use later.
        y_top = top + coordicateHeight - (int) (initValue2Max() / y_per_pixel_value);
        y1_top = top + coordicateHeight - (int) (initValue1TOMax1() / y_per_pixel_value);
    }

    /**
     * Counts the days from the cycle start to today, adding the rest of the start month when today
     * is in a later month; for example, a start of 12.25 with today 1.5 gives 5 + (31 - 25) = 11.
     * It returns 0 when startString_month is not 1 to 12, so it must run after setDateCycleString.
     */
    private int initX2Position()
    {
        int position = 0;
        if (currentMonth == startString_month)
        {
            position = currentDay - startString_day;
        }
        else if (startString_month == 1 || startString_month == 3
                || startString_month == 5 || startString_month == 7
                || startString_month == 8 || startString_month == 10
                || startString_month == 12)
        {
            position = currentDay + (31 - startString_day);
        }
        else if (startString_month == 4 || startString_month == 6
                || startString_month == 9 || startString_month == 11)
        {
            position = currentDay + (30 - startString_day);
        }
        else if (startString_month == 2)
        {
            // The February length comes from the current year's leap status, which is also the
            // start month's year except when a cycle starts in December.
            if (dataModify.isLeapYear(currentYear))
            {
                position = currentDay + (29 - startString_day);
            }
            else
            {
                position = currentDay + (28 - startString_day);
            }
        }
        Log.i("-----", String.valueOf(position));
        return position;
    }

    /**
     * The slider image must be loaded before initCoordicate, which takes line3bottom and top from
     * its intrinsic height.
     */
    private void initImage()
    {
        x2Sliper = getContext().getResources().getDrawable(
                R.drawable.tr_x2slider);
    }

    private void initX1String()
    {
        x1String = startString;
    }

    /**
     * Builds the limit and warning labels; at 1000 or more, integer division drops the remainder,
     * so 2500 shows as "2" with the tr_gprs_measure_g suffix.
     */
    private void initYString()
    {
        if (value < 1000)
        {
            yString = String.valueOf(value) + me.getResources().getString(R.string.tr_gprs_measure);
        }
        else
        {
            yString = String.valueOf(value / 1000)
                    + me.getResources().getString(R.string.tr_gprs_measure_g);
        }
        if (value1 < 1000)
        {
            yWarnString = String.valueOf(value1) + me.getResources().getString(R.string.tr_gprs_measure);
        }
        else
        {
            yWarnString = String.valueOf(value1 / 1000)
                    + me.getResources().getString(R.string.tr_gprs_measure_g);
        }
    }

    /**
     * Lays out the chart from the display width and half the display height. For example, at width
     * 1080 in a 31-day month, xDistance is 32, coordicateWidth is 992 and left is (1080 - 992) / 2
     * = 44, which centres the chart.
     */
    private void initCoordicate()
    {
        Log.i("lllllll", String.valueOf(width));
        int xMax = (int) getXMaxValue();
        xDistance = width / 33;
        coordicateWidth = xDistance * xMax;
        coordicateHeight = (int) (height * 0.89f);
        left = (width - coordicateWidth) / 2;
        line1bottom = (int) (coordicateHeight * 0.8f);
        line2bottom = (int) (coordicateHeight * 0.9f);
        line3bottom = (int) (x2Sliper.getIntrinsicHeight() / 2.0f);
        // The chart top leaves 12.5% of its height plus six slider-heights of room for the title
        // drawn above it.
        top = (int) (coordicateHeight * 0.125f) + line3bottom * 12;
    }

    /**
     * Converts pixels to dp, rounded to nearest; for example, 31 px at density 2.0 gives 15.5 +
     * 0.5, which truncates to 16.
     */
    public int Px2Dp(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Walks forward one day at a time from startDateString with getNextDate, so setDateCycleString
     * must have run first, and it fetches each day's use from MS_TR_DateModify.
     */
    private double[] initDayUseString()
    {
        // The array length equals the number of days in the cycle's start month, so it is never
        // empty for months 1..12.
        Calendar startCal = Calendar.getInstance();
        startCal.set(currentYear, startString_month - 1, 1);
        double[] arr = new double[startCal.getActualMaximum(Calendar.DAY_OF_MONTH)];
        String stopStr = startDateString;

        arr[0] = (double) MS_TR_DateModify.getInstance().getMobileDayUse(
                stopStr)
                / 1048576.0;
        for (int i = 1; i < arr.length; i++)
        {
            stopStr = getNextDate(stopStr);
            arr[i] = MS_TR_DateModify.getInstance().getMobileDayUse(stopStr)
                    / 1048576.0;
        }
        return arr;
    }

    /**
     * Fixed order matters: the image before the layout, the layout before the Y scale (which
     * divides by coordicateHeight), the cycle dates before the positions and the day array, and
     * the positions before initYString, because initXYPosition is where value and value1 get
     * loaded.
     */
    public void initAll()
    {
        accountDay = MS_TR_DateModify.getInstance().getAccountDay();
        // Lowers a billing day that the current month doesn't have to the month's last day, e.g.
        // 31 becomes 30 in April.
        if (accountDay > (int) getXMaxValue())
        {
            accountDay = (int) getXMaxValue();
        }
        this.initImage();
        this.initCoordicate();
        this.setDateCycleString();
        this.initX1String();
        this.setYMaxValue(236f);
        this.initValue2Max();
        this.initX2Position();
        this.initXYPosition();
        this.initXDate();
        this.initYString();

        u = this.initDayUseString();
        // Today's use for the starting slider position, because initXDate has just set x2Date to
        // the current date.
        u2 = Double.parseDouble(df.format(dataModify.getMobileDayUse(x2Date)
                / 1024.0 / 1024.0));

        resetReviseValue();

    }

    /**
     * On the billing day, runs once: it sets the flag, sets the YYLL value to "0", commits, and
     * then calls deleteAllFromUID. On any other day it clears the flag so the reset can fire again
     * on the next billing day; on the billing day with the flag already set, it does nothing.
     */
    private void resetReviseValue()
    {

        SharedPreferences sharedpreferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedpreferences.edit();
        boolean isReset = sharedpreferences.getBoolean(
                "isAlreardyResetRevise", false);
        if (currentDay == accountDay && !isReset)
        {
            editor.putBoolean("isAlreardyResetRevise", true);
            myshare.setYYLL("0");
            editor.commit();
            dataModify.deleteAllFromUID();
        }
        else if (currentDay != accountDay)
        {
            editor.putBoolean("isAlreardyResetRevise", false);
            editor.commit();
        }
    }

    /**
     * Fixes the Y scale at 236 units over the chart height; the 236 covers the 216-unit piecewise
     * range plus 20 more thousands.
     */
    private void setYMaxValue(Float yMax)
    {
        y_per_pixel_value = yMax / coordicateHeight;
    }

    /**
     * Called at the start of every draw so that the handle and touch rectangles follow the
     * positions onScroll last changed. Each touch rectangle is its handle rectangle grown by 10 px
     * on every side, so the zero-size X1 and Y handles get a 20 by 20 px target.
     */
    private void reSet()
    {
        x1Rect.left = (x1_right) + 0;
        x1Rect.top = (top + coordicateHeight);
        x1Rect.right = (x1_right);
        x1Rect.bottom = (top + coordicateHeight + 0);
        x1TouchRect.top = x1Rect.top - 10;
        x1TouchRect.left = x1Rect.left - 10;
        x1TouchRect.right = x1Rect.right + 10;
        x1TouchRect.bottom = x1Rect.bottom + 10;

        // The slider rectangle is centred on x2_left and hangs below the chart bottom at the
        // image's own size.
        x2Rect.left = (x2_left - x2Sliper.getIntrinsicWidth() / 2);
        x2Rect.top = (top + coordicateHeight - 1);
        x2Rect.right = (x2_left + (x2Sliper.getIntrinsicWidth() / 2));
        x2Rect.bottom = (top + coordicateHeight + x2Sliper.getIntrinsicHeight() - 1);
        x2TouchRect.top = x2Rect.top - 10;
        x2TouchRect.left = x2Rect.left - 10;
        x2TouchRect.right = x2Rect.right + 10;
        x2TouchRect.bottom = x2Rect.bottom + 10;

        yRect.top = (y_top) + 0;
        yRect.left = (left + coordicateWidth);
        yRect.right = (left + coordicateWidth) + 0;
        yRect.bottom = y_top;
        yTouchRect.top = yRect.top - 10;
        yTouchRect.left = yRect.left - 10;
        yTouchRect.right = yRect.right + 10;
        yTouchRect.bottom = yRect.bottom + 10;

        yWarnRect.top = y1_top;
        yWarnRect.left = (left + coordicateWidth);
        yWarnRect.right = (left + coordicateWidth) + 0;
        yWarnRect.bottom = y1_top + 0;
        yWarnTouchRect.top = yWarnRect.top - 10;
        yWarnTouchRect.left = yWarnRect.left - 10;
        yWarnTouchRect.right = yWarnRect.right + 10;
        yWarnTouchRect.bottom = yWarnRect.bottom + 10;

    }

    /**
     * Returns the current month's length as a float, e.g. 29 for February in a leap year; both
     * branches check the same months, so accountDay never changes the result, and any month
     * outside 1 to 12 gives 0.
     */
    private float getXMaxValue()
    {
        float max = 0f;
        if (currentDay >= accountDay)
        {
            if (currentMonth == 1 || currentMonth == 3 || currentMonth == 5
                    || currentMonth == 7 || currentMonth == 8
                    || currentMonth == 10 || currentMonth == 12)
            {
                max = 31f;
            }
            else if (currentMonth == 4 || currentMonth == 6
                    || currentMonth == 9 || currentMonth == 11)
            {
                max = 30f;
            }
            else if (currentMonth == 2)
            {
                if (dataModify.isLeapYear(currentYear))
                {
                    max = 29f;
                }
                else
                {
                    max = 28f;
                }
            }
        }
        else if (currentDay < accountDay)
        {
            if (currentMonth == 1 || currentMonth == 3 || currentMonth == 5
                    || currentMonth == 7 || currentMonth == 8
                    || currentMonth == 10 || currentMonth == 12)
            {
                max = 31f;
            }
            else if (currentMonth == 4 || currentMonth == 6
                    || currentMonth == 9 || currentMonth == 11)
            {
                max = 30f;
            }
            else if (currentMonth == 2)
            {
                if (dataModify.isLeapYear(currentYear))
                {
                    max = 29f;
                }
                else
                {
                    max = 28f;
                }
            }
        }
        return max;
    }

    /**
     * Maps a 1-based column position to a month.day label from the cycle start, using
     * startString_day as the first day. Past the end of the start month it wraps into the stop
     * month, e.g. start day 25 in a 31-day month with position 10 gives date 34, which becomes
     * stopMonth.3.
     */
    private String getXString(int position, int whichX)
    {
        // Returns null, and leaves the marker fields unchanged, when startString_month is not 1 to
        // 12.
        String dateString = null;
        int month = 0;
        int day = 0;
        int date = startString_day+position-1;
        if (startString_month == 1 || startString_month == 3
                || startString_month == 5 || startString_month == 7
                || startString_month == 8 || startString_month == 10
                || startString_month == 12)
        {
            if (date > 31)
            {
                dateString = stopString_month + "." + (date - 31);
                month = stopString_month;
                day = (date - 31);
            }
            else
            {
                dateString = startString_month + "." + date;
                month = startString_month;
                day = date;
            }
        }
        else if (startString_month == 4 || startString_month == 6
                || startString_month == 9 || startString_month == 11)
        {
            if (date > 30)
            {
                dateString = stopString_month + "." + (date - 30);
                month = stopString_month;
                day = (date - 30);
            }
            else
            {
                dateString = startString_month + "." + date;
                month = startString_month;
                day = date;
            }
        }
        else if (startString_month == 2)
        {
            if (dataModify.isLeapYear(currentYear))
            {
                if (date > 29)
                {
                    dateString = stopString_month + "." + (date - 29);
                    month = stopString_month;
                    day = (date - 29);
                }
                else
                {
                    dateString = startString_month + "." + date;
                    month = startString_month;
                    day = date;
                }
            }
            else
            {
                if (date > 28)
                {
                    dateString = stopString_month + "." + (date - 28);
                    month = stopString_month;
                    day = (date - 28);
                }
                else
                {
                    dateString = startString_month + "." + date;
                    month = startString_month;
                    day = date;
                }
            }
        }

        // whichX selects which marker's month and day to update so setXStringTODate can rebuild
        // its date; any other value only returns the label.
        if (whichX == 1)
        {
            x1Month = month;
            x1Day = day;
        }
        else if (whichX == 2)
        {
            x2Month = month;
            x2Day = day;
        }
        return dateString;
    }

    /**
     * Picks the cycle that contains today from the billing day. For example, with billing day 15,
     * on 3.20 the cycle is 3.15–4.14, and on 3.10 it is 2.15–3.14. A billing day of 1 makes the
     * cycle the whole current month, and December and January wrap the months across the year
     * boundary.
     */
    private void setDateCycleString()
    {
        int account_date = accountDay;
        Log.d("mobile---setDateCycleString", account_date
                + "current" + currentMonth + "." + currentDay);
        if (account_date == 1)
        {
            if (currentMonth == 1 || currentMonth == 3 || currentMonth == 5
                    || currentMonth == 7 || currentMonth == 8
                    || currentMonth == 10 || currentMonth == 12)
            {
                startString = currentMonth + "." + account_date;
                stopString = currentMonth + "." + 31;
                startString_month = currentMonth;
                startString_day = account_date;
                stopString_month = currentMonth;
                stopString_day = 31;
            }
            else if (currentMonth == 4 || currentMonth == 6
                    || currentMonth == 9 || currentMonth == 11)
            {
                startString = currentMonth + "." + account_date;
                stopString = currentMonth + "." + 30;
                startString_month = currentMonth;
                startString_day = account_date;
                stopString_month = currentMonth;
                stopString_day = 30;
            }
            else if (currentMonth == 2)
            {
                if (dataModify.isLeapYear(currentYear))
                {
                    startString = currentMonth + "." + account_date;
                    stopString = currentMonth + "." + 29;
                    startString_month = currentMonth;
                    startString_day = account_date;
                    stopString_month = currentMonth;
                    stopString_day = 29;
                }
                else
                {
                    startString = currentMonth + "." + account_date;
                    stopString = currentMonth + "." + 28;
                    startString_month = currentMonth;
                    startString_day = account_date;
                    stopString_month = currentMonth;
                    stopString_day = 28;
                }
            }
            x1String = startString;
        }
        else if (currentDay >= account_date && account_date != 1)
        {
            if (currentMonth == 12)
            {
                startString = currentMonth + "." + account_date;
                stopString = "1." + (account_date - 1);
                startString_month = currentMonth;
                startString_day = account_date;
                stopString_month = 1;
                stopString_day = account_date - 1;
            }
            else
            {
                startString = currentMonth + "." + account_date;
                stopString = (currentMonth + 1) + "." + (account_date - 1);
                startString_month = currentMonth;
                startString_day = account_date;
                stopString_month = (currentMonth + 1);
                stopString_day = account_date - 1;
            }
        }
        else if (currentDay < account_date)
        {
            if (currentMonth == 1)
            {
                startString = "12." + account_date;
                stopString = currentMonth + "." + (account_date - 1);
                startString_month = 12;
                startString_day = account_date;
                stopString_month = currentMonth;
                stopString_day = account_date - 1;
            }
            else
            {
                // A billing day of 31 that hasn't yet come this month makes the cycle run from the
                // 1st to the 31st of the current month.
                if (account_date == 31)
                {
                    startString = currentMonth + "." +1;
                    stopString = currentMonth + "."
                            + account_date;
                    startString_month = currentMonth;
                    startString_day = 1;
                    stopString_month = currentMonth;
                    stopString_day = account_date;
                }
                else
                {
                    startString = (currentMonth - 1) + "."
                            + account_date;
                    stopString = currentMonth + "." + (account_date - 1);
                    startString_month = (currentMonth - 1);
                    startString_day = account_date;
                    stopString_month = currentMonth;
                    stopString_day = account_date - 1;
                }
            }
        }
        // A cycle that started in the previous December, seen in January, gets the previous year.
        final String year;
        if (startString_month == 12 && stopString_month == 1)
        {
            year = String.valueOf(currentMonth == 1 ? currentYear - 1 : currentYear);
        }
        else
        {
            year = String.valueOf(currentYear);
        }
        final String month;
        if (startString_month >= 10)
        {
            month = String.valueOf(startString_month);
        }
        else
        {
            month = "0" + startString_month;
        }
        final String day;
        if (startString_day >= 10)
        {
            day = String.valueOf(startString_day);
        }
        else
        {
            day = "0" + startString_day;
        }
        // Zero-padded so that getNextDate, which reads fixed substring positions, can parse it;
        // e.g. 2.5 in 2024 becomes "2024.02.05".
        startDateString = year + "." + month + "." + day;

    }

    /**
     * Piecewise Y scale: up to 200 is one unit each, 200 to 1000 is one unit per 50, and above
     * 1000 is one unit per thousand on top of 216. For example, 150 maps to 150, 500 to (300 / 50)
     * + 200 = 206, and 3000 to 3 + 216 = 219.
     */
    private int initValue2Max()
    {

        value = dataModify.getMaxMobileFlowonThisMonth();
        if (value > 1000)
        {
            max = ((int) (value / 1000)) + 216;
        }
        else if (value > 200)
        {
            max = ((int) ((value - 200) / 50)) + 200;
        }
        else
        {
            max = value;
        }
        return max;
    }

    /**
     * The warning value defaults to ten below the limit, or to 0 when the limit is 10 or less; for
     * example, a limit of 500 gives 490 until the user drags the handle and stores "value1".
     */
    private int initValue1()
    {
        SharedPreferences sharedpreferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        int num = 0;
        if (value - 10 > 0)
        {
            num = value - 10;
        }
        Log.i("initValue1", (value - 10) + "  ");
        int result = sharedpreferences.getInt("value1", num);
        return result;
    }

    /**
     * Maps the warning value to Y units with the same scale as initValue2Max, which onScroll
     * inverts when it writes value1 back.
     */
    private int initValue1TOMax1()
    {
        value1 = initValue1();
        if (value1 > 1000)
        {
            max1 = ((int) (value1 / 1000)) + 216;
        }
        else if (value1 > 200 && value1 <= 1000)
        {
            max1 = ((int) ((value1 - 200) / 50)) + 200;
        }
        else
        {
            max1 = value1;
        }
        return max1;
    }

    /**
     * Starts the range at the cycle start and ends it at today, then stores both dates under
     * "startDay" and "stopDay", which drawUseString reads back as the baseline range for the YYLL
     * correction.
     */
    private void initXDate()
    {
        x1Month = startString_month;
        x1Day = startString_day;
        x2Month = currentMonth;
        x2Day = currentDay;
        setXStringTODate();
        SharedPreferences globalDefaultshared = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = globalDefaultshared.edit();
        editor.putString("startDay", x1Date);
        editor.putString("stopDay", x2Date);
        editor.commit();
    }

    /**
     * Rebuilds x1Date and x2Date in zero-padded yyyy.MM.dd form. If the start month is 12 and the
     * end month is 1, the start date is put in the previous year when today is in January, and
     * otherwise the end date is moved into the next year.
     */
    private void setXStringTODate()
    {
        final String x1YearString;
        final String x2YearString;
        if (x1Month == 12 && x2Month == 1)
        {
            x1YearString = String.valueOf(currentMonth == 1 ? currentYear - 1 : currentYear);
            x2YearString = String.valueOf(currentMonth == 1 ? currentYear : currentYear + 1);
        }
        else
        {
            x1YearString = String.valueOf(currentYear);
            x2YearString = String.valueOf(currentYear);
        }
        // x1Year and x2Year keep the numeric years that match the strings just chosen.
        this.x1Year = Integer.parseInt(x1YearString);
        this.x2Year = Integer.parseInt(x2YearString);
        final String x1MonthString;
        if (x1Month >= 10)
        {
            x1MonthString = String.valueOf(x1Month);
        }
        else
        {
            x1MonthString = "0" + x1Month;
        }
        final String x1DayString;
        if (x1Day >= 10)
        {
            x1DayString = String.valueOf(x1Day);
        }
        else
        {
            x1DayString = "0" + x1Day;
        }

        final String x2MonthString;
        if (x2Month >= 10)
        {
            x2MonthString = String.valueOf(x2Month);
        }
        else
        {
            x2MonthString = "0" + x2Month;
        }
        final String x2DayString;
        if (x2Day >= 10)
        {
            x2DayString = String.valueOf(x2Day);
        }
        else
        {
            x2DayString = "0" + x2Day;
        }
        x1Date = x1YearString + "." + x1MonthString + "." + x1DayString;
        x2Date = x2YearString + "." + x2MonthString + "." + x2DayString;
    }

    /**
     * Ignores the measure specs and always asks for the display width and about the full display
     * height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight());
    }

    private int measureWidth(int pWidthMeasureSpec)
    {
        return width;
    }

    protected int measureHeight()
    {
        // height was truncated when it was halved, so an odd display height comes back one pixel
        // short, e.g. 1921 gives 960 * 2 = 1920.
        return height * 2;
    }

    /**
     * drawCoordinate must come before the bar, slider and text helpers, since it creates
     * coordicateRect and sets top2; on the first frame coordicateRect is still null before it
     * runs.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        this.reSet();
        this.drawCoordinate(canvas);
        this.drawUseMap(canvas);
        this.drawSliper(canvas);
        this.drowDateCycleString(canvas);
        this.drawUseString(canvas);
    }

    /**
     * Scales the bars so the busiest day reaches temp units: just past the warning line (max1 + 2)
     * when it exceeds value1, otherwise two-thirds of max1. For example, with max1 150 and a peak
     * of 50, temp is 100, u_per_pixel is 0.5, and a day of 20 rises 40 units, or 40 /
     * y_per_pixel_value pixels.
     */
    private void drawUseMap(Canvas c)
    {
        Paint p = new Paint();
        p.setARGB(0xff, 0x46, 0x8b, 0xb5);
        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        py = new int[u.length];
        double u_max = u[0];
        for (int i = 1; i < u.length; i++)
        {
            if (u[i] > u_max)
            {
                u_max = u[i];
            }
        }
        int temp = 0;
        // 最大值比警戒值大
        if (u_max > (value1))
        {
            temp = max1+2;
        }
        else
        // 最大值比警戒值小或者相等
        {
            temp = (int) (max1 * 2 / 3.0);
        }
        // If the ratio rounds to 0.00 under df, every bar is flattened to the chart bottom instead
        // of dividing by zero.
        double u_per_pixel = temp == 0 ? 0 : Double.parseDouble(df.format(u_max / temp));
        int a = u.length;
        for (int i = 0; i < u.length; i++)
        {
            if (u_per_pixel != 0)
            {
                py[i] = top + coordicateHeight
                        - (int) (u[i] / u_per_pixel / y_per_pixel_value);
                Log.i("py", "" + py[i] + " " + (u[i] / u_per_pixel));
            }
            else
            {
                py[i] = top + coordicateHeight;
            }

        }
        int b = py.length;

        // Bar i covers column px1 + i - 1 and is cut off at top2; because u follows the start
        // month's length but the chart has one column per day of the current month, a 31-day start
        // month on a 30-day chart sends its last bar into the branch below, which ends at the
        // chart's right edge.
        for (int i = 1; i <= py.length; i++)
        {

            // 画当月最后一天的状况
            if ((px1 + i) * xDistance + left > coordicateWidth + left)
            {

                if (py[i - 1] < top2)
                {
                    c.drawRect((px1 + i) * xDistance + left, top2, coordicateWidth + left, top
                            + coordicateHeight, p);
                }
                else
                {
                    c.drawRect((px1 + i) * xDistance + left, py[i - 1], coordicateWidth + left, top
                            + coordicateHeight, p);
                }
            }// 画正常情况下的值
            else
            {
                if (py[i - 1] < top2)
                {

                    c.drawRect((px1 + i - 1) * xDistance + left, top2, (px1 + i) * xDistance + left,
                            top + coordicateHeight, p);
                }
                else
                {

                    c.drawRect((px1 + i - 1) * xDistance + left, py[i - 1], (px1 + i) * xDistance
                            + left, top + coordicateHeight, p);
                }

            }
        }
    }

    /**
     * Returns the next day as zero-padded yyyy.MM.dd and reads the input by fixed positions, so
     * the input must be in exactly that layout. Past the month's length it rolls to 01 of the next
     * month, and 12.31 also increments the year; e.g. 2023.02.28 in a non-leap year gives
     * 2023.03.01.
     */
    private String getNextDate(String date)
    {
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));
        String dateYear = date.substring(0, 4);
        String dateMonth = date.substring(5, 7);
        String dateDay = null;
        if (month == 1 || month == 3
                || month == 5 || month == 7
                || month == 8 || month == 10
                || month == 12)
        {
            if (day + 1 > 31)
            {
                dateDay = "01";
                if (month == 12)
                {
                    dateYear = String.valueOf(year + 1);
                    dateMonth = "01";
                }
                else
                {
                    if (month + 1 < 10)
                    {
                        dateMonth = "0" + (month + 1);
                    }
                    else
                    {
                        dateMonth = String.valueOf(month + 1);
                    }
                }
            }
            else
            {
                if (day + 1 >= 10)
                {
                    dateDay = String.valueOf(day + 1);
                }
                else
                {
                    dateDay = "0" + String.valueOf(day + 1);
                }
            }
        }
        else if (month == 4 || month == 6
                || month == 9 || month == 11)
        {
            if (day + 1 > 30)
            {
                dateDay = "01";
                if (month + 1 < 10)
                {
                    dateMonth = "0" + String.valueOf(month + 1);
                }
                else
                {
                    dateMonth = String.valueOf(month + 1);
                }
            }
            else
            {
                if (day + 1 >= 10)
                {
                    dateDay = String.valueOf(day + 1);
                }
                else
                {
                    dateDay = "0" + String.valueOf(day + 1);
                }
            }
        }
        else if (month == 2)
        {
            if (dataModify.isLeapYear(year))
            {
                if (day + 1 > 29)
                {
                    dateDay = "01";
                    if (month + 1 < 10)
                    {
                        dateMonth = "0" + String.valueOf(month + 1);
                    }
                    else
                    {
                        dateMonth = String.valueOf(month + 1);
                    }
                }
                else
                {
                    if (month + 1 < 10)
                    {
                        dateMonth = "0" + String.valueOf(month);
                    }
                    else
                    {
                        dateMonth = String.valueOf(month);
                    }
                    if (day + 1 >= 10)
                    {
                        dateDay = String.valueOf(day + 1);
                    }
                    else
                    {
                        dateDay = "0" + String.valueOf(day + 1);
                    }
                }
            }
            else
            {
                if (day + 1 > 28)
                {
                    dateDay = "01";
                    if (month + 1 < 10)
                    {
                        dateMonth = "0" + String.valueOf(month + 1);
                    }
                    else
                    {
                        dateMonth = String.valueOf(month + 1);
                    }
                }
                else
                {
                    if (month + 1 < 10)
                    {
                        dateMonth = "0" + String.valueOf(month);
                    }
                    else
                    {
                        dateMonth = String.valueOf(month);
                    }
                    if (day + 1 >= 10)
                    {
                        dateDay = String.valueOf(day + 1);
                    }
                    else
                    {
                        dateDay = "0" + String.valueOf(day + 1);
                    }
                }
            }
        }
        String stopStr = dateYear + "." + dateMonth + "." + dateDay;
        return stopStr;
    }

    /**
     * Cycle start as zero-padded yyyy.MM.dd, set by setDateCycleString and used by
     * initDayUseString as the first day.
     */
    private String startDateString;

    /**
     * Draws the range total, the slider day's use and the title. When YYLL is non-zero, the shown
     * total becomes (range total + YYLL - stored-range total) / 1048576, so while the selected
     * range equals the stored start-to-today range the number shown is YYLL / 1048576. A YYLL of 0
     * shows just the range total.
     */
    private void drawUseString(Canvas c)
    {

        SharedPreferences globalDefaultshared = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        String ai = globalDefaultshared.getString("startDay", "0");
        String al = globalDefaultshared.getString("stopDay", "0");
        double u = MS_TR_DateModify.getInstance().getTotalGprsUse(x1Date, x2Date) / 1024.0;
        double u1 = MS_TR_DateModify.getInstance().getTotalGprsUse(ai, al) / 1024.0;
        // parseDouble throws NumberFormatException if the stored YYLL value is not numeric.
        double revise = Double.parseDouble(myshare.getYYLL());
        if (revise == 0)
        {
            revise = 0;
        }
        else
        {
            revise = revise - u1 * 1024;
        }
        double num = (u * 1024.0 + revise) / 1024.0 / 1024.0;
        num=Double.parseDouble(df.format(num));
        String useString = num + me.getResources().getString(R.string.tr_gprs_measure);

        String x2str = x2String;

        Paint p, p1;
        p = new Paint();
        p1 = new Paint();
        p.setARGB(0xff, 80, 80, 80);
        p1.setARGB(0xff, 80, 80, 80);
        p.setAntiAlias(true);
        p1.setAntiAlias(true);

        String str0 = this.getResources().getString(R.string.tr_mobile_day_traffics);
        p.setTextSize(coordicateHeight / 14f);
        p1.setTextSize(coordicateHeight / 11f);
        c.drawText(x1String + "-" + x2str + " " + me.getResources().getString(R.string.tr_flow)
                + useString, left + 5, coordicateRect.top
                + coordicateHeight - line2bottom - 6, p);
        c.drawText(x2str+ this.getResources().getString(R.string.ms_tr_day_have_use) + u2
                + "M", left + 5, coordicateRect.top
                + coordicateHeight - line1bottom - 6, p);
        // The title uses a larger size (height / 11) and sits two slider-heights above the chart.
        c.drawText(str0, left
                , coordicateRect.top - (line3bottom * 2), p1);
    }

    /**
     * Rebuilds the chart frame each frame: a white rounded fill, a grey outline and two grey guide
     * lines at 10% and 20% of the height below the top; top2 stores the lower of the two lines for
     * the bar clipping.
     */
    private void drawCoordinate(Canvas c)
    {
        coordicateRect = new RectF(left, top, left + coordicateWidth, top + coordicateHeight);
        Paint p = new Paint();
        p.setARGB(0xff, 0xff, 0xff, 0xff);
        p.setStrokeWidth(3f);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);

        c.drawRoundRect(coordicateRect, 10f, 10f, p);

        Paint p1 = new Paint();
        p1.setARGB(0xff, 80, 80, 80);
        p1.setStrokeWidth(1.5f);
        p1.setAntiAlias(true);
        p1.setStyle(Paint.Style.STROKE);
        c.drawRoundRect(coordicateRect, 10f, 10f, p1);

        Paint white = new Paint();
        white.setARGB(0xff, 80, 80, 80);
        white.setAntiAlias(true);
        c.drawLine(coordicateRect.left, coordicateRect.top + coordicateHeight - line1bottom,
                coordicateRect.right, coordicateRect.top + coordicateHeight - line1bottom, white);
        c.drawLine(coordicateRect.left, coordicateRect.top + coordicateHeight - line2bottom,
                coordicateRect.right, coordicateRect.top + coordicateHeight - line2bottom, white);
        top2 = (int) (coordicateRect.top + coordicateHeight - line1bottom);
    }

    /**
     * Both cycle labels sit one slider-height below the chart bottom; the stop label's x works out
     * to coordicateWidth.
     */
    private void drowDateCycleString(Canvas c)
    {
        Paint p = new Paint();
        p.setARGB(0xff, 80, 80, 80);
        p.setAntiAlias(true);
        p.setTextSize(coordicateHeight / 15f);
        c.drawText(startString, left, top + coordicateHeight + (line3bottom *2), p);
        c.drawText(stopString, left + coordicateWidth - left, top + coordicateHeight + (line3bottom *2), p);
    }

    /**
     * Draws the slider image at x2Rect, a green vertical line from the upper-bar guide down to the
     * image, and the slider's date label with the 日 suffix just above the image.
     */
    private void drawSliper(Canvas c)
    {
        if (x2Sliper != null)
        {
            x2Sliper.setBounds(x2Rect);
            x2Sliper.draw(c);

        }
        Paint p = new Paint();
        p.setARGB(0xff, 119, 238, 119);
        p.setStrokeWidth(2);
        c.drawLine(x2_left, coordicateRect.top + coordicateHeight - line1bottom, x2_left, x2Rect.top, p);
        Paint p1 = new Paint();
        p1.setARGB(0xff, 80, 80, 80);

        p1.setStrokeWidth(2);
        p1.setAntiAlias(true);
        p1.setTextSize(coordicateHeight / 14f);
        Paint p3 = new Paint();
        p3.setARGB(200, 0xf8, 7, 13);

        p3.setStrokeWidth(2);
        p3.setAntiAlias(true);
        p3.setTextSize(20f);
        c.drawText(x2String + "日", x2_left + 2, x2Rect.top - 5, p1);
    }

    /**
     * Hands every touch to the detector; because onDown returns true, the view keeps getting the
     * rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
        return super.onTrackballEvent(event);
    }

    /**
     * Clears all drag flags and sets each one whose touch rectangle holds the press, so
     * overlapping rectangles can set more than one; onScroll then honours only the first in its
     * order of X2, Y, warning and X1.
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        isMoveX1 = false;
        isMoveX2 = false;
        isMoveY = false;
        isMoveYWorn = false;
        if (x1TouchRect.contains((int) e.getX(), (int) e.getY()))
        {
            isMoveX1 = true;
        }
        if (x2TouchRect.contains((int) e.getX(), (int) e.getY()))
        {
            isMoveX2 = true;
        }
        if (yTouchRect.contains((int) e.getX(), (int) e.getY()))
        {
            isMoveY = true;
        }
        if (yWarnTouchRect.contains((int) e.getX(), (int) e.getY()))
        {
            isMoveYWorn = true;
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    /**
     * Ignores moves under 1 px in the relevant axis, updates one handle, then always rebuilds
     * x1Date and x2Date and redraws.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY)
    {
        if (isMoveX2)
        {
            if (Math.abs(distanceX) >= 1.0f)
            {
                x2_left = (int) e2.getX();
                // Turns the finger x into a 1-based day column; e.g. with left 44 and xDistance
                // 32, x = 300 gives 256 / 32 + 1 = 9.
                int position = (x2_left - left) / xDistance + 1;
                // Keeps the slider at least one column to the right of the left marker, or snaps
                // it onto the marker, and stops it at the right edge, where the position becomes
                // the month's length.
                if ((int) e2.getX() <= x1_right + xDistance)
                {
                    x2_left = x1_right ;
                    position = (x2_left - left) / xDistance + 1;
                }
                else if ((int) e2.getX() >= left + coordicateWidth)
                {
                    x2_left = (left + coordicateWidth);
                    position = (int) getXMaxValue();
                }

                x2String = this.getXString(position, 2);

                // Reads x2Date before setXStringTODate runs at the end of this method, so it uses
                // the date stored before this move.
                u2 = Double.parseDouble(df.format(dataModify.getMobileDayUse(x2Date)
                        / 1024.0 / 1024.0));

            }

        }
        else if (isMoveY)
        {
            if (Math.abs(distanceY) >= 1.0f)
            {
                // The limit handle stays between the chart top and one pixel above the warning
                // handle, so the limit is always drawn higher than the warning.
                y_top = (int) e2.getY();
                if ((int) e2.getY() <= top)
                {
                    y_top = (top);
                }
                else if ((int) e2.getY() >= (yWarnRect.top - 1))
                {
                    y_top = yWarnRect.top - 1;
                }
                // Inverts the piecewise scale; e.g. 700 px above the bottom at 0.295 units per
                // pixel gives 206 units, which becomes (206 - 200) * 50 + 200 = 500. Above 216
                // units only whole thousands come back.
                max = (int) (((top + coordicateHeight) - y_top) * y_per_pixel_value);
                if (max > 216)
                {
                    value = (max - 216) * 1000;
                }
                else if (max > 200)
                {
                    value = ((int) max - 200) * 50 + 200;
                }
                else
                {
                    value = max;
                }
                if (value < 1000)
                {
                    yString = String.valueOf(value) + me.getResources().getString(R.string.tr_gprs_measure);
                }
                else
                {
                    yString = String.valueOf(value / 1000) + me.getResources().getString(R.string.tr_gprs_measure_g);
                }
                // The new limit is handed to MS_TR_DateModify, so initValue2Max reads it the next
                // time the view is built.
                dataModify.setMaxMobileFlowonThisMonth(value);
            }
        }
        else if (isMoveYWorn)
        {
            if (Math.abs(distanceY) >= 1.0f)
            {
                // The warning handle stays between one pixel below the limit handle and the chart
                // bottom, so its value runs from 0 up to just under the limit.
                y1_top = (int) e2.getY();
                if ((int) e2.getY() <= yRect.bottom + 1)
                {
                    y1_top = yRect.bottom + 1;
                }
                else if ((int) e2.getY() >= (top + coordicateHeight))
                {
                    y1_top = (top + coordicateHeight);
                }
                max1 = (int) (((top + coordicateHeight) - y1_top) * y_per_pixel_value);

                if (max1 > 216)
                {
                    value1 = (max1 - 216) * 1000;
                }
                else if (max1 > 200)
                {
                    value1 = ((int) max1 - 200) * 50 + 200;
                }
                else
                {
                    value1 = max1;
                }
                if (value1 < 1000)
                {
                    yWarnString = String.valueOf(value1) + me.getResources().getString(R.string.tr_gprs_measure);
                }
                else
                {
                    yWarnString = String.valueOf(value1 / 1000) + me.getResources().getString(R.string.tr_gprs_measure_g);
                }
                SharedPreferences sharedpreferences = PreferenceManager
                        .getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Stores the warning value under "value1", which initValue1 reads back in place of
                // its default.
                editor.putInt("value1", value1);
                editor.commit();

            }
        }
        else if (isMoveX1)
        {
            if (Math.abs(distanceX) >= 1.0f)
            {
                // The left marker stays between the chart's left edge (position 1) and one column
                // left of the slider image.
                x1_right = (int) e2.getX();
                int position = (x1_right - left) / xDistance + 1;
                if ((int) e2.getX() <= left)
                {
                    x1_right = (left);
                    position = 1;
                }
                else if ((int) e2.getX() >= (x2Rect.left - xDistance))
                {
                    x1_right = (x2Rect.left - xDistance);
                    position = (x1_right - left) / xDistance + 1;
                }

                x1String = this.getXString(position, 1);
            }
        }
        this.setXStringTODate();
        invalidate();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    /**
     * A tap ends the slider, limit and warning drags without moving anything.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        Log.i("up", "-----");
        isMoveX2 = false;
        isMoveY = false;
        isMoveYWorn = false;

        return true;
    }
    public int getValue1()
    {
        return value1;
    }
    public  String getX1Date()
    {
        return x1Date;
    }
    public  String getX2Date()
    {
        return x2Date;
    }
    /**
     * Only stores the field; max, y_top and yString are not recomputed here.
     */
    public void setValue(int value)
    {
        this.value = value;
    }
}
