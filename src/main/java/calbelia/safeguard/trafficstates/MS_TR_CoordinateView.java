/*
 * Draws a billing-cycle mobile traffic chart and lets the user drag handles on it. The chart is a
 * rounded panel whose x axis covers the days of the current billing cycle, with one bar per day of
 * data use, an x2 slider that marks the end of the selected range, and two text rows of usage
 * totals. The constructor runs initAll, which reads the billing day from MS_TR_DateModify, works
 * out the cycle's start and stop month and day, sizes the panel from the display, places the
 * handles and loads the per-day usage. Every onDraw first calls reSet to rebuild the handle and
 * touch rectangles from the current positions, then paints. onDown chooses which handle is held,
 * and onScroll moves it, recomputes dates or limits, writes default SharedPreferences and
 * invalidates.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.calbelia.CalbeLia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class MS_TR_CoordinateView extends View implements GestureDetector.OnGestureListener {
    private static final String REVISE_KEY = "revise_etp";
    // 以当前日期来初始化坐标系数值
    private Calendar c = Calendar.getInstance();
    /**
     * Calendar.MONTH is 0-based, so the month field adds 1 to hold 1..12. These three values are
     * read once when the field initializers run and are not assigned again anywhere in this class.
     */
    private int currentDay = c.get(Calendar.DAY_OF_MONTH);
    private int currentMonth = c.get(Calendar.MONTH) + 1;
    private int currentYear = c.get(Calendar.YEAR);
    /**
     * Billing day of the month. initAll caps it to the number of days in the current month before
     * any cycle math uses it.
     */
    private int accountDay;

    /**
     * Field initializers run after super(context), so getContext() already returns the
     * constructor's context here. This object holds the revision value that is read with getYYLL
     * and set with setYYLL.
     */
    private MS_TR_MySharedpreference myshare = new MS_TR_MySharedpreference(
            getContext());

    // 用于记录生成的坐标对应的date
    public static String x1Date;
    /**
     * Both are static, so every instance of this view shares them. setXStringTODate overwrites
     * both as zero-padded "yyyy.MM.dd" strings.
     */
    public static String x2Date;
    /**
     * Year, month and day of the range start (x1) and end (x2). getXString and initXDate set the
     * month and day, and setXStringTODate formats them.
     */
    private int x1Year;
    private int x1Month;
    private int x1Day;
    private int x2Year;
    private int x2Month;
    private int x2Day;

    /**
     * Numeric month and day of the billing cycle's first and last day. They are set by
     * setDateCycleString and stay 0 until it runs, so any helper that reads them must come after
     * it in initAll.
     */
    private int startString_month = 0;
    private int startString_day = 0;
    private int stopString_month = 0;
    private int stopString_day = 0;

    private String x1String;
    /**
     * Starts as today's date in unpadded "M.d" form, for example "3.7". Dragging the x2 slider
     * replaces it through getXString.
     */
    private String x2String = currentMonth + "." + currentDay;
    /**
     * startString and stopString are the unpadded "M.d" cycle labels drawn under the axis.
     * startDateString is the padded "yyyy.MM.dd" form that initDayUseString passes to getNextDate,
     * which expects fixed character positions.
     */
    private String startString;
    private String stopString;
    private String startDateString;
    /**
     * Limit and warning values with a unit suffix. They are built by initYString and rebuilt in
     * onScroll whenever the matching handle moves.
     */
    private String yString;
    private String yWarnString;

    /**
     * Pixel rows of the monthly-limit handle (y_top) and the warning handle (y1_top), measured in
     * view coordinates.
     */
    private int y_top;
    private int y1_top;

    /**
     * Pixel column of the range-start handle and of the x2 slider's centre.
     */
    private int x1_right;
    private int x2_left;

    /**
     * Each visible rectangle has a touch rectangle padded by 10 px on every side. reSet recomputes
     * all of them on each draw, and onDown hit-tests against the touch versions.
     */
    private Rect x1Rect = new Rect();
    private Rect x1TouchRect = new Rect();
    private Rect x2Rect = new Rect();
    private Rect x2TouchRect = new Rect();

    private Rect yRect = new Rect();
    private Rect yTouchRect = new Rect();

    private Rect yWarnRect = new Rect();
    private Rect yWarnTouchRect = new Rect();

    private RectF r1 = new RectF();

    // 流量数据访问
    private MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
    /**
     * u holds each cycle day's use in bytes divided by 1024*1024, with index 0 as the cycle start.
     * u2 is the same quantity for the x2 day, rounded to two decimals.
     */
    private double[] u;
    private int px1;
    private int px2;
    private double u2;
    /**
     * Distances up from the panel bottom to the two divider lines, at 0.8 and 0.9 of the panel
     * height. line3bottom is half the slider image height and serves as a spacing unit for the
     * layout and the labels.
     */
    int line1bottom;
    int line2bottom;
    int line3bottom;
    /**
     * Top pixel of each day's bar, recomputed in every drawUseMap call.
     */
    private int[] py;

    /**
     * The cast means the view can only be built with an Activity context. Otherwise this field
     * initializer throws ClassCastException before any constructor body runs.
     */
    Display display = ((Activity) getContext()).getWindowManager()
            .getDefaultDisplay();
    /**
     * width is the full display width. height is half the display height, and measureHeight
     * reports twice that value.
     */
    int width = display.getWidth();
    int height = (int) (display.getHeight() / 2.0f);

    /**
     * drawCoordinate creates a new rectangle on each draw. drawUseString and drawSliper read it,
     * so drawCoordinate has to be drawn before them.
     */
    private RectF coordicateRect;
    private int coordicateWidth;
    private int coordicateHeight;
    private int left;
    private int top;
    private int top2;

    /**
     * value is the monthly limit and max is its compressed position on the axis; value1 and max1
     * are the same pair for the warning threshold. xDistance is the width of one day in pixels.
     */
    private int value;
    private int max;
    private int value1;
    private int max1;
    private int xDistance;
    /**
     * US symbols force '.' as the decimal separator, so Double.parseDouble can read the formatted
     * text back. The pattern rounds to two places: for example 0.456 formats as ".46" and parses
     * as 0.46.
     */
    private DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
    private boolean isFirstShow = true;
    /**
     * Compressed axis units per pixel, set by setYMaxValue. Dividing a compressed value by it
     * gives a height in pixels.
     */
    private float y_per_pixel_value = 0.0f;

    LayoutInflater inflater = LayoutInflater.from(getContext());

    // Gesture detection
    GestureDetector gestureDetector = new GestureDetector(this);

    /**
     * Slider image for x2. Its intrinsic width and height decide x2Rect and line3bottom.
     */
    Drawable x2Sliper;

    /**
     * Records which handle the current gesture holds. onDown sets these flags and onScroll reads
     * them.
     */
    boolean isMoveX1 = false;
    boolean isMoveX2 = false;
    boolean isMoveY = false;
    boolean isMoveYWorn = false;
    /**
     * Context used for the string resource lookups in the text helpers.
     */
    private Context me;

    /**
     * The field initializers (date, display, preference wrapper) have already run at this point.
     * initAll then does all layout from the display size, not from the sizes passed to onMeasure.
     */
    public MS_TR_CoordinateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        me = context;
        initAll();
    }

    /**
     * Same initialization as the attribute-set constructor.
     */
    public MS_TR_CoordinateView(Context context) {
        super(context);
        me = context;
        initAll();
    }

    // 经过一系列计算得到x1_right，x2_left, y_top, y1_top
    private void initXYPosition() {
        // The range-start handle begins at the panel's left edge. x2 begins initX2Position() day
        // widths to the right of it.
        x1_right = left;
        x2_left = left + initX2Position() * xDistance;
        // Converts the compressed limit to a height in pixels above the panel bottom. With
        // coordicateHeight 569 and 236 units, y_per_pixel_value is about 0.415, so max 100 puts
        // the handle about 241 px up. setYMaxValue must run first, or the division is by 0.
        y_top = top + coordicateHeight - (int) (initValue2Max() / y_per_pixel_value);
        y1_top = top + coordicateHeight
                - (int) (initValue1TOMax1() / y_per_pixel_value);
    }

    // 以当前日期得到x2值（x2暂时无法完全确定）
    private int initX2Position() {
        int a = 0;
        if (currentMonth == startString_month) {
            a = currentDay - startString_day;
        } else {
            if ((startString_month == 1) || (startString_month == 3)
                    || (startString_month == 5) || (startString_month == 7)
                    || (startString_month == 8) || (startString_month == 10)
                    || (startString_month == 12)) {
                a = currentDay + (31 - startString_day);
            } else if ((startString_month == 4) || (startString_month == 6)
                    || (startString_month == 9) || (startString_month == 11)) {
                a = currentDay + (30 - startString_day);
            } else if (startString_month == 2) {
                if (dataModify.isLeapYear(currentYear)) {
                    a = currentDay + (29 - startString_day);
                } else {
                    a = currentDay + (28 - startString_day);
                }
            }
        }
        return a;
    }

    /**
     * This must run before initCoordicate, because initCoordicate reads the image's intrinsic
     * height.
     */
    private void initImage() {
        x2Sliper = getContext().getResources().getDrawable(
                R.drawable.tr_x2slider);

    }

    private void initX1String() {
        x1String = startString;
    }

    /**
     * Values under 1000 are shown with the small unit. Larger values use integer division by 1000
     * and the large unit, so 2500 is shown as "2" followed by the large unit.
     */
    private void initYString() {
        if (value < 1000) {
            yString = String.valueOf(value)
                    + me.getResources().getString(R.string.tr_gprs_measure);
        } else {
            yString = String.valueOf(value / 1000)
                    + me.getResources().getString(R.string.tr_gprs_measure_g);
        }
        if (value1 < 1000) {
            yWarnString = String.valueOf(value1)
                    + me.getResources().getString(R.string.tr_gprs_measure);
        } else {
            yWarnString = String.valueOf(value1 / 1000)
                    + me.getResources().getString(R.string.tr_gprs_measure_g);
        }
    }

    /**
     * Splits the width into 33 day slots and makes the panel one slot per day, centred. For a 720
     * px width and 31 days, xDistance is 21, the panel is 651 px wide and left is 34. For a height
     * of 640 the panel is 569 px tall, and top is 71 plus twelve times line3bottom.
     */
    private void initCoordicate() {
        int b = (int) getXMaxValue();
        xDistance = width / 33;
        coordicateWidth = xDistance * b;
        coordicateHeight = (int) (height * 0.89f);
        left = (width - coordicateWidth) / 2;
        line1bottom = (int) (coordicateHeight * 0.8f);
        line2bottom = (int) (coordicateHeight * 0.9f);
        line3bottom = (int) (x2Sliper.getIntrinsicHeight() / 2.0f);
        top = (int) (coordicateHeight * 0.125f) + line3bottom * 12;
    }

    /**
     * Divides by the display density and rounds half up: 300 px at density 2.0 gives 150.
     */
    public int Px2Dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (px / scale + 0.5f);
    }

    // 以日期得到该日使用的流量
    private double[] initDayUseString() {
        Calendar startCal = Calendar.getInstance();
        startCal.set(currentYear, startString_month - 1, 1);
        int b = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        String ds = startDateString;
        double[] c = new double[b];
        c[0] = dataModify.getMobileDayUse(ds) / (1024.0 * 1024.0);
        for (int i = 1; i < b; i++) {
            ds = getNextDate(ds);
            c[i] = dataModify.getMobileDayUse(ds) / (1024.0 * 1024.0);
        }
        return c;
    }

    /**
     * The order matters. accountDay is capped before the cycle is built; initImage comes before
     * initCoordicate; setYMaxValue needs coordicateHeight; initXYPosition needs the cycle start
     * and the y scale; and initXDate sets x2Date before u2 reads it.
     */
    public void initAll() {
        // 得到账单日
        accountDay = dataModify.getAccountDay();
        // For example, a billing day of 31 in a 30-day month becomes 30.
        if (accountDay > getXMaxValue()) {
            accountDay = (int) getXMaxValue();
        }
        // 初始化控件图片
        initImage();
        // 初始化坐标系
        initCoordicate();
        // 根据当月日期得到每月日期的循环周期
        setDateCycleString();
        // 初始化x1的内容
        initX1String();
        // Sets the full axis height to 236 compressed units. Through onScroll's inverse mapping,
        // the top of the axis corresponds to a value of (236 - 216) * 1000 = 20000.
        setYMaxValue((float) 236);

        // 初始化滑动块Y值
        initValue2Max();
        // 初始化滑动块x(x2)值
        initX2Position();
        // 根据初始化滑动块x值、y值得到x1，y轴上的值
        initXYPosition();
        // 根据x1, x2值设置x1, x2的准确内容
        initXDate();
        // 初始化y的内容
        initYString();
        // 初始化某日所使用流量
        u = initDayUseString();
        // Format-then-parse rounds the x2 day's usage to two decimals.
        u2 = Double.parseDouble(df.format(dataModify.getMobileDayUse(x2Date)
                / (1024.0 * 1024.0)));

        // 在账单日重置修订流量值
        resetReviseValue();
    }

    /**
     * The stored flag makes the reset happen once per billing day, even though the view is rebuilt
     * many times that day. On any other day the flag is cleared, so the next billing day triggers
     * the reset again. The reset sets the revision value to "0" and clears the uid table.
     */
    private void resetReviseValue() {
        SharedPreferences mySharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        boolean isAlreadyReset = mySharedPreferences.getBoolean(
                "isAlreardyResetRevise", false);

        if (currentDay == accountDay && !isAlreadyReset) {
            myEditor.putBoolean("isAlreardyResetRevise", true);
            myshare.setYYLL("0");
            myEditor.commit();
            // 清空uid表
            dataModify.deleteAllFromUID();
        } else if (currentDay != accountDay) {
            myEditor.putBoolean("isAlreardyResetRevise", false);
            myEditor.commit();
        }
    }

    private void setYMaxValue(Float u) {
        // Compressed units per pixel, for example 236 / 569 ≈ 0.415. It must be called after
        // initCoordicate has set a non-zero coordicateHeight.
        y_per_pixel_value = u / coordicateHeight;
    }

    private void reSet() {
        // x1Rect, yRect and yWarnRect have zero size and only mark a point. Their 20x20 touch
        // squares are what onDown can hit.
        x1Rect.left = x1_right + 0;
        x1Rect.top = top + coordicateHeight;
        x1Rect.right = x1_right;
        x1Rect.bottom = top + coordicateHeight + 0;
        x1TouchRect.top = x1Rect.top - 10;
        x1TouchRect.left = x1Rect.left - 10;
        x1TouchRect.right = x1Rect.right + 10;
        x1TouchRect.bottom = x1Rect.bottom + 10;

        // The slider image is centred on x2_left and hangs from one pixel above the panel bottom.
        x2Rect.left = x2_left - x2Sliper.getIntrinsicWidth() / 2;
        x2Rect.top = top + coordicateHeight - 1;
        x2Rect.right = x2_left + x2Sliper.getIntrinsicWidth() / 2;
        x2Rect.bottom = top + coordicateHeight + x2Sliper.getIntrinsicHeight()
                - 1;
        x2TouchRect.top = x2Rect.top - 10;
        x2TouchRect.left = x2Rect.left - 10;
        x2TouchRect.right = x2Rect.right + 10;
        x2TouchRect.bottom = x2Rect.bottom + 10;

        // The limit and warning points sit on the panel's right edge, at their current pixel rows.
        yRect.top = y_top + 0;
        yRect.left = left + coordicateWidth;
        yRect.right = left + coordicateWidth + 0;
        yRect.bottom = y_top;
        yTouchRect.top = yRect.top - 10;
        yTouchRect.left = yRect.left - 10;
        yTouchRect.right = yRect.right + 10;
        yTouchRect.bottom = yRect.bottom + 10;

        yWarnRect.top = y1_top;
        yWarnRect.left = left + coordicateWidth;
        yWarnRect.right = left + coordicateWidth + 0;
        yWarnRect.bottom = y1_top + 0;
        yWarnTouchRect.top = yWarnRect.top - 10;
        yWarnTouchRect.left = yWarnRect.left - 10;
        yWarnTouchRect.right = yWarnRect.right + 10;
        yWarnTouchRect.bottom = yWarnRect.bottom + 10;
    }

    // 得到x轴最大的值
    private float getXMaxValue() {
        float value = 0;
        if (currentDay >= accountDay) {
            if ((currentMonth == 1) || (currentMonth == 3)
                    || (currentMonth == 5) || (currentMonth == 7)
                    || (currentMonth == 8) || (currentMonth == 10)
                    || (currentMonth == 12)) {
                value = 31;
            } else if ((currentMonth == 4) || (currentMonth == 6)
                    || (currentMonth == 9) || (currentMonth == 11)) {
                value = 30;
            } else if (currentMonth == 2) {
                if (dataModify.isLeapYear(currentYear)) {
                    value = 29;
                } else {
                    value = 28;
                }
            }
        } else if (currentDay < accountDay) {
            if ((currentMonth == 1) || (currentMonth == 3)
                    || (currentMonth == 5) || (currentMonth == 7)
                    || (currentMonth == 8) || (currentMonth == 10)
                    || (currentMonth == 12)) {
                value = 31;
            } else if ((currentMonth == 4) || (currentMonth == 6)
                    || (currentMonth == 9) || (currentMonth == 11)) {
                value = 30;
            } else if (currentMonth == 2) {
                if (dataModify.isLeapYear(currentYear)) {
                    value = 29;
                } else {
                    value = 28;
                }
            }
        }
        return value;
    }

    // 得到坐标对应的X轴文字，并记录x1或x2对应的月、日
    private String getXString(int a, int m) {
        String x = null;
        int month = 0;
        int day = 0;
        int i = startString_day + a - 1;
        if ((startString_month == 1) || (startString_month == 3)
                || (startString_month == 5) || (startString_month == 7)
                || (startString_month == 8) || (startString_month == 10)
                || (startString_month == 12)) {
            if (i > 31) {
                x = stopString_month + "." + (i - 31);
                month = stopString_month;
                day = i - 31;
            } else {
                x = startString_month + "." + i;
                month = startString_month;
                day = i;
            }
        } else if ((startString_month == 4) || (startString_month == 6)
                || (startString_month == 9) || (startString_month == 11)) {
            if (i > 30) {
                x = stopString_month + "." + (i - 30);
                month = stopString_month;
                day = i - 30;
            } else {
                x = startString_month + "." + i;
                month = startString_month;
                day = i;
            }
        } else if (startString_month == 2) {
            if (dataModify.isLeapYear(currentYear)) {
                if (i > 29) {
                    x = stopString_month + "." + (i - 29);
                    month = stopString_month;
                    day = i - 29;
                } else {
                    x = startString_month + "." + i;
                    month = startString_month;
                    day = i;
                }
            } else {
                if (i > 28) {
                    x = stopString_month + "." + (i - 28);
                    month = stopString_month;
                    day = i - 28;
                } else {
                    x = startString_month + "." + i;
                    month = startString_month;
                    day = i;
                }
            }
        }

        if (m == 1) {
            x1Month = month;
            x1Day = day;
        } else if (m == 2) {
            x2Month = month;
            x2Day = day;
        }
        return x;
    }

    /**
     * With billing day 1 the cycle is the whole current month. On or after the billing day the
     * cycle runs from this month's billing day to the day before it next month; before it, the
     * cycle starts in the previous month. For billing day 15, today 3.20 gives "3.15"–"4.14" and
     * today 3.10 gives "2.15"–"3.14".
     */
    private void setDateCycleString() {
        int account_date = accountDay;
        if (account_date != 1) {
            if (currentDay >= account_date && account_date != 1) {
                // A December start ends in January, so the stop month wraps to 1 rather than 13.
                if (currentMonth == 12) {
                    startString = currentMonth + "." + account_date;
                    stopString = "1." + (account_date - 1);

                    startString_month = currentMonth;
                    startString_day = account_date;
                    stopString_month = 1;
                    stopString_day = account_date - 1;
                } else {
                    startString = currentMonth + "." + account_date;
                    stopString = (currentMonth + 1) + "." + (account_date - 1);

                    startString_month = currentMonth;
                    startString_day = account_date;
                    stopString_month = currentMonth + 1;
                    stopString_day = account_date - 1;
                }
            } else if (currentDay < account_date) {
                // Before the billing day in January, the cycle began in the previous December.
                if (currentMonth == 1) {
                    startString = "12" + "." + account_date;
                    stopString = currentMonth + "." + (account_date - 1);

                    startString_month = 12;
                    startString_day = account_date;
                    stopString_month = currentMonth;
                    stopString_day = account_date - 1;
                } else {
                    // With billing day 31, the cycle is labelled as the current month from day 1
                    // to day 31, for example "5.1"–"5.31" for a date in May.
                    if (account_date == 31) {
                        startString = currentMonth + ".1";
                        stopString = currentMonth + "." + account_date;

                        startString_month = currentMonth;
                        startString_day = 1;
                        stopString_month = currentMonth;
                        stopString_day = account_date;
                    } else {
                        startString = (currentMonth - 1) + "." + account_date;
                        stopString = currentMonth + "." + (account_date - 1);

                        startString_month = (currentMonth - 1);
                        startString_day = account_date;
                        stopString_month = currentMonth;
                        stopString_day = account_date - 1;
                    }
                }
            }
        } else if (account_date == 1) {
            if ((currentMonth == 1) || (currentMonth == 3)
                    || (currentMonth == 5) || (currentMonth == 7)
                    || (currentMonth == 8) || (currentMonth == 10)
                    || (currentMonth == 12)) {
                startString = currentMonth + "." + account_date;
                stopString = currentMonth + ".31";

                startString_month = currentMonth;
                startString_day = account_date;
                stopString_month = currentMonth;
                stopString_day = 31;
            } else if ((currentMonth == 4) || (currentMonth == 6)
                    || (currentMonth == 9) || (currentMonth == 11)) {
                startString = currentMonth + "." + account_date;
                stopString = currentMonth + ".30";

                startString_month = currentMonth;
                startString_day = account_date;
                stopString_month = currentMonth;
                stopString_day = 30;
            } else if (currentMonth == 2) {
                if (dataModify.isLeapYear(currentYear)) {
                    startString = currentMonth + "." + account_date;
                    stopString = currentMonth + "." + 29;

                    startString_month = currentMonth;
                    startString_day = account_date;
                    stopString_month = currentMonth;
                    stopString_day = 29;
                } else {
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
        String startYear;
        String startMonth;
        String startDay;
        // A cycle that starts in December while today is in January started last year.
        if ((startString_month == 12) && (currentMonth == 1)) {
            startYear = String.valueOf(currentYear - 1);
        } else {
            startYear = String.valueOf(currentYear);
        }
        // Zero-pads the month and day so that getNextDate's fixed substring positions line up:
        // month 3, day 5 becomes ".03.05".
        if (startString_month < 10) {
            startMonth = "0" + String.valueOf(startString_month);
        } else {
            startMonth = String.valueOf(startString_month);
        }
        if (startString_day < 10) {
            startDay = "0" + String.valueOf(startString_day);
        } else {
            startDay = String.valueOf(startString_day);
        }

        startDateString = startYear + "." + startMonth + "." + startDay;
    }

    private int initValue2Max() {
        // Compresses the limit onto the axis. Up to 200 the mapping is linear; from 200 to 1000
        // one unit stands for 50; above 1000 it is value / 1000 + 216. So 150 maps to 150, 700 to
        // 210 and 5000 to 221. The method also refreshes the value field.
        value = dataModify.getMaxMobileFlowonThisMonth();
        if (value > 1000) {
            max = value / 1000 + 216;
        } else if (value > 200) {
            max = 200 + (value - 200) / 50;
        } else {
            max = value;
        }
        return max;
    }

    /**
     * Returns the saved "value1" if one exists. Otherwise it returns the limit minus 10, floored
     * at 0: a limit of 150 gives 140 and a limit of 5 gives 0. It reads value, so initValue2Max
     * must have run first.
     */
    private int initValue1() {
        SharedPreferences mySharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this.getContext());
        int m = 0;
        if ((value - 10) > 0) {
            m = value - 10;
        }
        return mySharedPreferences.getInt("value1", m);
    }

    /**
     * Uses the same three-segment compression as initValue2Max, this time for the warning
     * threshold. It also reloads value1.
     */
    private int initValue1TOMax1() {
        value1 = initValue1();
        if (value1 > 1000) {
            max1 = value1 / 1000 + 216;
        } else if ((value1 > 200) && (value1 <= 1000)) {
            max1 = 200 + (value1 - 200) / 50;
        } else {
            max1 = value1;
        }
        return max1;
    }

    /**
     * Sets x1 to the cycle start and x2 to today, then formats both dates. It saves them as
     * "startDay" and "stopDay"; drawUseString reads these back as a fixed baseline range, separate
     * from the x1Date and x2Date that dragging changes.
     */
    private void initXDate() {
        x1Month = startString_month;
        x1Day = startString_day;
        x2Month = currentMonth;
        x2Day = currentDay;
        setXStringTODate();
        SharedPreferences mySharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putString("startDay", x1Date);
        myEditor.putString("stopDay", x2Date);
        myEditor.commit();
    }

    /**
     * Formats the x1 and x2 dates as zero-padded "yyyy.MM.dd". The two years differ only when x1
     * is in December and x2 is in January.
     */
    private void setXStringTODate() {
        String x1YearString;
        String x2YearString;
        String x1MonthString;
        String x1DayString;
        String x2MonthString;
        String x2DayString;

        // With x1 in December and x2 in January, viewing in January puts x1 in the previous year
        // and x2 in this year. Viewing in December puts x1 in this year and x2 in the next.
        if ((x1Month == 12) && (x2Month == 1)) {
            x1YearString = String.valueOf(currentMonth == 1 ? currentYear - 1 : currentYear);
            x2YearString = String.valueOf(currentMonth == 1 ? currentYear : currentYear + 1);
        } else {
            x1YearString = String.valueOf(currentYear);
            x2YearString = String.valueOf(currentYear);
        }

        x1Year = Integer.parseInt(x1YearString);
        x2Year = Integer.parseInt(x2YearString);

        if (x1Month < 10) {
            x1MonthString = "0" + String.valueOf(x1Month);
        } else {
            x1MonthString = String.valueOf(x1Month);
        }
        if (x1Day < 10) {
            x1DayString = "0" + String.valueOf(x1Day);
        } else {
            x1DayString = String.valueOf(x1Day);
        }

        if (x2Month < 10) {
            x2MonthString = "0" + String.valueOf(x2Month);
        } else {
            x2MonthString = String.valueOf(x2Month);
        }
        if (x2Day < 10) {
            x2DayString = "0" + String.valueOf(x2Day);
        } else {
            x2DayString = String.valueOf(x2Day);
        }

        x1Date = x1YearString + "." + x1MonthString + "." + x1DayString;
        x2Date = x2YearString + "." + x2MonthString + "." + x2DayString;
    }

    /**
     * onMeasure(int widthMeasureSpec, int heightMeasureSpec) Measure the view and its
     * content to determine the measured width and the measured height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the parent's constraints: it is always the display width by the display
        // height.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight());
    }

    private int measureWidth(int measureSpec) {
        return (int) width;
    }

    protected int measureHeight() {
        return height * 2;
    }

    /**
     * <p>Render the coordinate system, the daily usage bars, the slider and the text</p>
     * 
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // reSet comes first so the rectangles reflect the latest onScroll move. drawCoordinate
        // comes before the others because it sets coordicateRect and top2, which the later steps
        // read.
        reSet();
        drawCoordinate(canvas);
        drawUseMap(canvas);
        drawSliper(canvas);
        drowDateCycleString(canvas);
        drawUseString(canvas);
    }

    private void drawUseMap(Canvas c) {
        // The bars are filled with a single anti-aliased colour.
        Paint p = new Paint();
        p.setARGB(0xff, 0x46, 0x8b, 0xb5);
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        py = new int[u.length];
        double uMax = u[0];
        for (int i = 1; i < u.length; i++) {
            if (u[i] > uMax) {
                uMax = u[i];
            }
        }
        // The tallest day is scaled to worn compressed units: max1 + 2 when the peak exceeds
        // value1, otherwise two thirds of max1. u_per_pixel is usage per compressed unit, rounded
        // to two decimals. If it rounds to 0, every bar sits flat on the baseline.
        double u_per_pixel = 0.0;
        int worn;
        if (uMax > value1) {
            worn = max1 + 2;
        } else {
            worn = (int) (max1 * 2 / 3.0);
        }
        u_per_pixel = worn == 0 ? 0 : Double.parseDouble(df.format((double) uMax / worn));
        for (int i = 0; i < u.length; i++) {
            if (u_per_pixel != 0) {
                // Worked example: peak 30, value1 and max1 both 140. worn is 93 and u_per_pixel is
                // 0.32, so a 30 day is 93.75 units, which at 0.415 units per pixel is a bar about
                // 226 px tall.
                py[i] = top + coordicateHeight
                        - (int) ((u[i] / u_per_pixel) / y_per_pixel_value);
            } else {
                py[i] = top + coordicateHeight;
            }
        }
        // px1 is never assigned, so it is 0 and bar i (1-based) spans day slots i-1 to i. Any bar
        // whose top would rise above top2, the first divider line, is cut off at top2 so it stays
        // below the text rows.
        for (int i = 1; i <= py.length; i++) {
            if (((px1 + i) * xDistance + left) > (coordicateWidth + left)) {
                if (py[i - 1] < top2) {
                    c.drawRect((px1 + i) * xDistance + left, top2, coordicateWidth
                            + left, top + coordicateHeight, p);
                } else {
                    c.drawRect((px1 + i) * xDistance + left, py[i - 1],
                            coordicateWidth + left, top + coordicateHeight, p);
                }
            } else {
                if (py[i - 1] < top2) {
                    c.drawRect((px1 + i - 1) * xDistance + left, top2,
                            (px1 + i) * xDistance + left, top + coordicateHeight, p);
                } else {
                    c.drawRect((px1 + i - 1) * xDistance + left, py[i - 1],
                            (px1 + i) * xDistance + left, top + coordicateHeight, p);
                }
            }
        }
    }

    /**
     * Parses fixed positions of a padded "yyyy.MM.dd" string, so input without padding misreads.
     * The locals hide the fields of the same names. The day rolls over at each month's end, and 31
     * December also advances the year; February's length uses the parsed year.
     */
    private String getNextDate(String current) {
        String dateYear;
        String dateMonth = null;
        String dateDay = null;
        int currentYear = Integer.parseInt(current.substring(0, 4));
        int currentMonth = Integer.parseInt(current.substring(5, 7));
        int currentDay = Integer.parseInt(current.substring(8, 10));

        dateYear = current.substring(0, 4);
        dateMonth = current.substring(5, 7);
        {
            // Example: "yyyy.03.31" becomes "yyyy.04.01", and "yyyy.12.31" becomes the next year's
            // ".01.01".
            if ((currentMonth == 1) || (currentMonth == 3)
                    || (currentMonth == 5) || (currentMonth == 7)
                    || (currentMonth == 8) || (currentMonth == 10)
                    || (currentMonth == 12)) {
                if ((currentDay + 1) > 31) {
                    dateDay = "01";
                    if (currentMonth == 12) {
                        dateYear = String.valueOf(currentYear + 1);
                        dateMonth = "01";
                    } else {
                        if ((currentMonth + 1) < 10) {
                            dateMonth = "0"
                                    + String.valueOf(currentMonth + 1);
                        } else {
                            dateMonth = String.valueOf(currentMonth + 1);
                        }
                    }
                } else {
                    if ((currentDay + 1) >= 10) {
                        dateDay = String.valueOf(currentDay + 1);
                    } else {
                        dateDay = "0" + String.valueOf(currentDay + 1);
                    }
                }
            } else if ((currentMonth == 4) || (currentMonth == 6)
                    || (currentMonth == 9) || (currentMonth == 11)) {
                if ((currentDay + 1) > 30) {
                    dateDay = "01";
                    if ((currentMonth + 1) < 10) {
                        dateMonth = "0" + String.valueOf(currentMonth + 1);
                    } else {
                        dateMonth = String.valueOf(currentMonth + 1);
                    }
                } else {
                    if ((currentDay + 1) >= 10) {
                        dateDay = String.valueOf(currentDay + 1);
                    } else {
                        dateDay = "0" + String.valueOf(currentDay + 1);
                    }
                }
            } else if (currentMonth == 2) {
                if (dataModify.isLeapYear(currentYear)) {
                    if ((currentDay + 1) > 29) {
                        dateDay = "01";
                        if ((currentMonth + 1) < 10) {
                            dateMonth = "0"
                                    + String.valueOf(currentMonth + 1);
                        } else {
                            dateMonth = String.valueOf(currentMonth + 1);
                        }
                    } else {
                        if ((currentMonth + 1) < 10) {
                            dateMonth = "0" + String.valueOf(currentMonth);
                        } else {
                            dateMonth = String.valueOf(currentMonth);
                        }
                        if ((currentDay + 1) >= 10) {
                            dateDay = String.valueOf(currentDay + 1);
                        } else {
                            dateDay = "0" + String.valueOf(currentDay + 1);
                        }
                    }
                } else {
                    if ((currentDay + 1) > 28) {
                        dateDay = "01";
                        if ((currentMonth + 1) < 10) {
                            dateMonth = "0"
                                    + String.valueOf(currentMonth + 1);
                        } else {
                            dateMonth = String.valueOf(currentMonth + 1);
                        }
                    } else {
                        if ((currentMonth + 1) < 10) {
                            dateMonth = "0"
                                    + String.valueOf(currentMonth);
                        } else {
                            dateMonth = String.valueOf(currentMonth);
                        }
                        if ((currentDay + 1) >= 10) {
                            dateDay = String.valueOf(currentDay + 1);
                        } else {
                            dateDay = "0" + String.valueOf(currentDay + 1);
                        }
                    }
                }
            }
            return dateYear + "." + dateMonth + "." + dateDay;
        }
    }

    private void drawUseString(Canvas c) {
        SharedPreferences mySharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        String ai = mySharedPreferences.getString("startDay", "0");
        String al = mySharedPreferences.getString("stopDay", "0");

        // u is the selected range's total and u1 is the saved baseline range's total, each divided
        // by 1024.
        double u = dataModify.getTotalGprsUse(x1Date, x2Date) / (1024.0);
        double u1 = dataModify.getTotalGprsUse(ai, al) / (1024.0);

        // The stored revision must parse as a number, or parseDouble throws NumberFormatException.
        // When the revision is non-zero, the baseline total in the original units is subtracted
        // from it, so the figure shown equals revision minus baseline plus the current range.
        double revise = Double.parseDouble(myshare.getYYLL());
        if (revise == 0) {
            revise = 0;
        } else {
            revise = revise - u1 * 1024.0;
        }
        // Multiplying by 1024 undoes the earlier division, so num is (revision + raw range total)
        // / 1048576, rounded to two decimals. For example, a raw total of 52428800 with a revision
        // of 0 shows 50.0.
        double num = Double.parseDouble(df
                .format(((revise + u * 1024.0) / 1024.0) / 1024.0));

        String useString = num
                + me.getResources().getString(R.string.tr_gprs_measure);

        Paint whitePaint = new Paint();
        Paint whitePaint1 = new Paint();
        whitePaint.setARGB(0xff, 0x50, 0x50, 0x50);
        whitePaint1.setARGB(0xff, 0x78, 0x78, 0x78);
        whitePaint1.setTextSize(20);
        whitePaint.setAntiAlias(true);
        whitePaint1.setAntiAlias(true);
        String a = getResources().getString(R.string.tr_mobile_day_traffics);
        whitePaint.setTextSize(coordicateHeight / 14.0f);
        whitePaint1.setTextSize(coordicateHeight / 11.0f);
        // The first text row sits 6 px above the upper divider line and the second 6 px above the
        // lower one. The heading is drawn two line3bottom units above the panel top.
        c.drawText(x1String
                + "-"
                + x2String
                + " "
                + me.getResources().getString(R.string.tr_flow)
                + useString, left + 5, coordicateRect.top + coordicateHeight
                - line2bottom - 6, whitePaint);
        c.drawText(x2String
                + getResources().getString(R.string.ms_tr_day_have_use) + u2
                + "M", left + 5, coordicateRect.top + coordicateHeight
                - line1bottom - 6, whitePaint);
        c.drawText(a, left, coordicateRect.top - line3bottom * 2, whitePaint1);
    }

    private void drawCoordinate(Canvas c) {
        // Paints a white rounded fill first, then a grey outline with the same 10 px corner radius
        // on top of it.
        coordicateRect = new RectF(left, top, left + coordicateWidth, top
                + coordicateHeight);
        Paint p = new Paint();
        p.setARGB(0xff, 0xff, 0xff, 0xff);
        p.setStrokeWidth(3.0f);
        p.setAntiAlias(true);

        p.setStyle(Paint.Style.FILL);
        c.drawRoundRect(coordicateRect, 10.0f, 10.0f, p);

        Paint p1 = new Paint();
        p1.setARGB(0xff, 0x50, 0x50, 0x50);
        p1.setStrokeWidth(1.5f);
        p1.setAntiAlias(true);

        p1.setStyle(Paint.Style.STROKE);
        c.drawRoundRect(coordicateRect, 10.0f, 10.0f, p1);

        // 画两条横线分隔流量文字行
        Paint white = new Paint();
        white.setARGB(0xff, 0x50, 0x50, 0x50);
        white.setAntiAlias(true);
        // The dividers sit 20% and 10% of the panel height below its top. The two text rows of
        // drawUseString are drawn above them.
        c.drawLine(coordicateRect.left, coordicateRect.top + coordicateHeight
                - line1bottom, coordicateRect.right, coordicateRect.top
                + coordicateHeight - line1bottom, white);
        c.drawLine(coordicateRect.left, coordicateRect.top + coordicateHeight
                - line2bottom, coordicateRect.right, coordicateRect.top
                + coordicateHeight - line2bottom, white);

        // Upper limit for the bars in drawUseMap. It is only correct after this method has run in
        // the current draw.
        top2 = (int) (coordicateRect.top + coordicateHeight - line1bottom);
    }

    private void drowDateCycleString(Canvas c) {
        Paint p = new Paint();
        p.setARGB(0xff, 0x50, 0x50, 0x50);
        p.setAntiAlias(true);
        p.setTextSize(coordicateHeight / 15.0f);
        // Both labels sit two line3bottom units below the panel bottom. The start label is at the
        // panel's left edge and the stop label at x = coordicateWidth.
        c.drawText(startString, left, top + coordicateHeight + line3bottom * 2,
                p);
        c.drawText(stopString, left + coordicateWidth - left, top + coordicateHeight + line3bottom * 2, p);
    }

    private void drawSliper(Canvas c) {
        if (x2Sliper != null) {
            x2Sliper.setBounds(x2Rect);
            x2Sliper.draw(c);
        }

        Paint whitePaint = new Paint();
        whitePaint.setARGB(0xff, 0x77, 0xee, 0x77);
        whitePaint.setStrokeWidth(2.0f);
        // Green marker from the upper divider line down to the top of the slider image, at the
        // slider's x position.
        c.drawLine(x2_left, coordicateRect.top + coordicateHeight - line1bottom,
                x2_left, x2Rect.top, whitePaint);

        Paint p = new Paint();
        p.setARGB(0xff, 0x50, 0x50, 0x50);
        p.setStrokeWidth(2.0f);
        p.setAntiAlias(true);
        p.setTextSize(coordicateHeight / 14.0f);

        Paint redPaint = new Paint();
        redPaint.setARGB(0xc8, 0xf8, 0x07, 0x0d);
        redPaint.setStrokeWidth(2.0f);
        redPaint.setAntiAlias(true);
        redPaint.setTextSize(20);

        // The x2 date label is drawn with the "日" suffix, just above and to the right of the
        // slider.
        c.drawText(x2String + "日", x2_left + 2, x2Rect.top - 5, p);
    }

    /**
     * onTouchEvent (android.view.MotionEvent) Implement this method to handle touch
     * screen motion events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event is handed to the gesture detector, which calls back into the listener
        // methods below.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * onTrackballEvent (android.view.MotionEvent) Implement this method to handle
     * trackball events.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Clears all flags before hit-testing, so a new press never keeps the previous handle. If
        // several touch squares overlap, more than one flag can be set; onScroll then favours x2,
        // then the limit, then the warning, then x1.
        isMoveX1 = false;
        isMoveX2 = false;
        isMoveY = false;
        isMoveYWorn = false;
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
        // Returning true claims the gesture, so the detector keeps sending onScroll for this
        // press.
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
        if (isMoveX2) {
            // Moves smaller than 1 px are ignored. The day index is 1-based: with left 34 and
            // xDistance 21, x = 250 gives 216 / 21 + 1 = 11.
            if (Math.abs(distanceX) >= 1) {
                x2_left = (int) e2.getX();
                int a = (x2_left - left) / xDistance + 1;

                // x2 cannot go closer than one day width to x1. Past the right edge it snaps to
                // the edge and to the last day of the month.
                if ((int) e2.getX() <= x1_right + xDistance) {
                    x2_left = x1_right;
                    a = (x2_left - left) / xDistance + 1;
                } else if ((int) e2.getX() >= (left + coordicateWidth)) {
                    x2_left = left + coordicateWidth;
                    a = (int) getXMaxValue();
                }

                x2String = getXString(a, 2);
                // Reloads the x2 day's usage from x2Date, rounded to two decimals.
                u2 = Double.parseDouble(df.format(dataModify
                        .getMobileDayUse(x2Date) / (1024.0 * 1024.0)));
            }
        } else if (isMoveY) {
            if (Math.abs(distanceY) >= 1) {

                y_top = (int) e2.getY();
                // The limit handle is kept between the panel top and one pixel above the warning
                // handle, so the limit always stays above the warning.
                if ((int) e2.getY() <= top) {
                    y_top = top;
                } else if ((int) e2.getY() >= yWarnRect.top - 1) {
                    y_top = yWarnRect.top - 1;
                }
                // Inverts the compression used in initValue2Max: 221 gives 5000, 210 gives 700,
                // and 150 stays 150. The new limit is written to the store at once.
                max = (int) (((top + coordicateHeight - y_top) * y_per_pixel_value));

                if (max > 216) {
                    value = (max - 216) * 1000;
                } else if (max > 200) {
                    value = 200 + (max - 200) * 50;
                } else {
                    value = max;
                }
                if (value < 1000) {
                    yString = String.valueOf(value)
                            + me.getResources().getString(
                                    R.string.tr_gprs_measure);
                } else {
                    yString = String.valueOf(value / 1000)
                            + me.getResources().getString(
                                    R.string.tr_gprs_measure_g);
                }
                dataModify.setMaxMobileFlowonThisMonth(value);
            }
        } else if (isMoveYWorn) {
            if (Math.abs(distanceY) >= 1) {
                y1_top = (int) e2.getY();
                // The warning handle is kept between one pixel below the limit handle and the
                // panel bottom.
                if ((int) e2.getY() <= yRect.bottom + 1) {
                    y1_top = yRect.bottom + 1;
                } else if ((int) e2.getY() >= top + coordicateHeight) {
                    y1_top = top + coordicateHeight;
                }
                // Uses the same inverse mapping as the limit. The result is saved under "value1",
                // which is the key initValue1 reads next time.
                max1 = (int) (((top + coordicateHeight - y1_top) * y_per_pixel_value));
                if (max1 > 216) {
                    value1 = (max1 - 216) * 1000;
                } else if (max1 > 200) {
                    value1 = 200 + (max1 - 200) * 50;
                } else {
                    value1 = max1;
                }
                if (value1 < 1000) {
                    yWarnString = String.valueOf(value1)
                            + me.getResources().getString(
                                    R.string.tr_gprs_measure);
                } else {
                    yWarnString = String.valueOf(value1 / 1000)
                            + me.getResources().getString(
                                    R.string.tr_gprs_measure_g);
                }
                SharedPreferences mySharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor myEditor = mySharedPreferences.edit();
                myEditor.putInt("value1", value1);
                myEditor.commit();
            }
        } else if (isMoveX1) {
            if (Math.abs(distanceX) >= 1) {

                x1_right = (int) e2.getX();
                int b = (x1_right - left) / xDistance + 1;
                // x1 is kept between the panel's left edge and one day width left of the slider
                // image's left side.
                if ((int) e2.getX() <= left) {
                    x1_right = left;
                    b = 1;
                } else if ((int) e2.getX() >= x2Rect.left - xDistance) {
                    x1_right = x2Rect.left - xDistance;
                    b = (x1_right - left) / xDistance + 1;
                }
                x1String = getXString(b, 1);
            }
        }

        // Runs after any move, including no move, so x1Date and x2Date always match the current
        // month and day fields before the redraw.
        setXStringTODate();
        invalidate();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Clears three of the four drag flags when a tap ends.
        isMoveX2 = false;
        isMoveY = false;
        isMoveYWorn = false;
        return true;
    }

    public int getValue1() {
        return this.value1;
    }

    public String getX1Date() {
        return x1Date;
    }

    public String getX2Date() {
        return x2Date;
    }

    /**
     * Changes only the limit field; max, y_top and yString keep their current values until
     * something recomputes them.
     */
    public void setValue(int value) {
        this.value = value;
    }
}
