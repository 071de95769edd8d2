/*
 * Draws a ring gauge for Wi-Fi usage. It shows a background image, a progress arc, ring and edge
 * images, a centre image, left and right buttons placed below the centre, and two text lines for
 * minutes used and minutes left. Callers push data in through setvalues (used minutes, limit,
 * monitored point) and setR (arc fraction); each posts a redraw. Every onDraw pass fetches the
 * bitmaps again from the MASafeGuard singleton and works out the layout from their sizes around
 * the point (viewWidth/2, yuanxin). onTouchEvent hit-tests by distance from that point. A button
 * is marked pressed on down, and its activity is opened on up only if that same button was
 * pressed, so the view's Context must be an Activity. The button flags btn* are static, so they
 * are shared by all instances and reset by each constructor.
 */
package calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbelia.CalbeLia.R;

import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;

/**
 * wifi page中环形显示控件
 */
public class MS_TR_WifiView extends View{
	private Context context;
	private Paint mPaintBg = null;// 前半圈背景
	private Paint mPaintBg2 = null;// 后半圈背景
	private RectF rectBg = null;// 圆圈背景
	private Bitmap backgroundBitmap,backgroundBitmap2,leftOnBitmap, rightOnBitmap, leftPressedBitmap,//背景图，功能键
					rightPressedBitmap, leftOffBitmap, rightOffBitmap, middleOnBitmap, 
					middleOffBitmap, middlePressedBitmap, middleReleasedBitmap, ringBitmap,edgeBitmap,bmZero;//外边缘线，底圆
	private float leftWidth, leftHeight, middleWidth, middleHeight, textx, texty, textX2, textY2, textX3, textY3
					, ringWidth, ringHeight, spareWidth, spareHeight,edgeWidth;
	/**
	 * Filled in by init from the left and centre image widths; used as the arc's start offset and
	 * its full sweep.
	 */
	private float startAngle;
	private float endAngle;
	/**
	 * Y of the ring centre, worked out with integer division: a height of 600 gives 300 - 40 =
	 * 260.
	 */
	private float yuanxin;
	private Boolean leftPressed, rightPressed, middlePressed, middleReleased,initDone;
	private int viewWidth, viewHeight;
	private Paint paint, bluePaint, grayPaint, redPaint,paint3;//用与绘制文字的画笔对象
	/**
	 * Static, so each constructor resets them for all views. btnl and btnr pick the on or off
	 * image and decide whether a press is recorded; btnb switches the centre image to the off
	 * bitmap.
	 */
	public static Boolean btnb,btnu,btnl,btnr;
	private Boolean redbool,wifi_mobile,textbool;
	/**
	 * Minutes used; valueswifi2 is the limit, and the text shows their difference as minutes left.
	 */
	private double valueswifi;
	private double valueswifi2;
	private String monitorPoint;
	private List<Map<String, String>> list;
	private BitmapFactory.Options opts;
	private Rect rect,rect2;
	private Activity act;
	Paint.FontMetrics fontMetrics,fontMetrics2,fontMetrics3 ;
	private SharedPreferences preferences ;
	// canvas.drawText(text, x, y, paint),传入的y参数不是文字的上边界，
	//而是文字的baseline的y坐标。使用Paint.getFontMetrcis(Paint.FontMetrics)可以获取
	//文字的上边界（top）、baseline、下边界（bottom)和建议的行距(leading)。
	private MS_TR_DateModify dataModify;
	
	
	/**
	 * Both constructors set the same initial state, so the view behaves the same whether inflated
	 * from XML or built in code.
	 */
	public MS_TR_WifiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		leftPressed = false;
		rightPressed = false;
		middlePressed = false;
		middleReleased = false;
		this.initDone = false;
		btnb = false;
		btnu = true;
		btnl = true;
		btnr = true;
		textbool = false;
		redbool = false;
		wifi_mobile = true;
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
	}

	public MS_TR_WifiView(Context context) {
		super(context);
		this.context = context;
		leftPressed = false;
		rightPressed = false;
		middlePressed = false;
		middleReleased = false;
		this.initDone = false;
		btnb = false;
		btnu = true;
		btnl = true;
		btnr = true;
		textbool = false;
		redbool = false;
		wifi_mobile = true;
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paints are created once and reused; their settings are applied again on every draw.
		if (paint == null) {
			paint = new Paint();
		}
		if (bluePaint == null) {
			bluePaint = new Paint();
		}
		if (grayPaint == null) {
			grayPaint = new Paint();
		}
		if (redPaint == null) {
			redPaint = new Paint();
		}
		if (paint3 == null) {
			paint3 = new Paint();
		}
		paint.setAntiAlias(true);
		viewWidth = getWidth();
		viewHeight = getHeight();
		//计算资源图片的宽高
		if(opts==null){
			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
		}
		// Bitmaps are fetched again on every draw, and all sizes below are read from them, so the
		// layout follows these images.
		leftOnBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_lianjie1);
		leftPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_lianjie2);
		rightOnBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bra);
		rightPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_brb);
		middleOnBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bma2);
		middlePressedBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bma2);
		ringBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bp01);
		edgeBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.custom_view_round_edge);
		backgroundBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bp022_b2);

		leftWidth = leftOnBitmap.getWidth();
		leftHeight = leftOnBitmap.getHeight();
		middleWidth = middleOnBitmap.getWidth();
		middleHeight = middleOnBitmap.getHeight();
		ringWidth = ringBitmap.getWidth();
		ringHeight = ringBitmap.getHeight();
		edgeWidth = edgeBitmap.getWidth();

		yuanxin = viewHeight / 2 - viewHeight / 15;
		//数字画笔
		bluePaint.setColor(getResources().getColor(R.color.bule));
		// Text sizes scale with the centre image: a width of 200 gives 70 px for the number paint
		// and 22 px for the small paints.
		bluePaint.setTextSize(middleWidth * 0.35f);
		bluePaint.setTextAlign(Paint.Align.CENTER);
		bluePaint.setAntiAlias(true);

		grayPaint.setColor(getResources().getColor(R.color.hui));
		grayPaint.setTextSize(middleWidth * 0.11f);
		grayPaint.setTextAlign(Paint.Align.CENTER);
		grayPaint.setAntiAlias(true);

		redPaint.setColor(getResources().getColor(R.color.chenghong1));
		redPaint.setTextSize(middleWidth * 0.11f);
		redPaint.setTextAlign(Paint.Align.CENTER);
		redPaint.setAntiAlias(true);

		// 设置绘制文字的字符串坐标
		fontMetrics = bluePaint.getFontMetrics();
		textx = viewWidth / 2;
		// drawText takes a baseline, so subtracting (ascent+descent)/2 centres the glyphs on the
		// target y. With ascent -30 and descent 8, the baseline moves down 11 px.
		texty = yuanxin - middleWidth / 16 - (fontMetrics.ascent + fontMetrics.descent) / 2;
		
		fontMetrics2 = grayPaint.getFontMetrics();
		textX2 = viewWidth / 2;
		textX3 = viewWidth / 2;
		// The used-minutes line sits just above the centre, and the minutes-left line at textY3
		// sits below it.
		textY2 = yuanxin - middleWidth / 20 - (fontMetrics2.ascent + fontMetrics2.descent) / 2;
		textY3 = yuanxin + middleWidth / 11 - (fontMetrics2.ascent + fontMetrics2.descent) / 2;
		//底圆上的字
		fontMetrics3 = paint3.getFontMetrics();
		
		canvas.drawBitmap(backgroundBitmap, viewWidth / 2 - backgroundBitmap.getWidth() / 2
				, yuanxin - backgroundBitmap.getHeight() / 2 - 2, paint);// 绘制背景
		
		// init is called whenever initDone is false; rectBg inside it is built only on its first
		// call because of the null check.
		if(!initDone){
			init(canvas);
		}
		// The red threshold is read per point, with the limit minus 100 as the default: a limit of
		// 900 gives 800.
		int warn = preferences.getInt(monitorPoint + "-value2", (int) (valueswifi2 - 100));
		// The sweep is negative, so the arc grows counter-clockwise from 180 - startAngle. A
		// progress of 0 draws nothing and a progress of 1 draws the full endAngle.
		canvas.drawArc(rectBg, 180 - startAngle, -(progress * endAngle), false, mPaintBg2);// 绘制圆圈-弧度部分，背景为灰白
		canvas.drawBitmap(ringBitmap, viewWidth / 2 - ringWidth / 2, yuanxin
				- middleHeight / 2 - (ringHeight- middleHeight - leftHeight / 2) / 2 -2, paint);// 绘制中心圆
		
		canvas.drawBitmap(edgeBitmap, viewWidth / 2 - edgeWidth / 2, yuanxin - edgeWidth /2 - 2, paint);// 外边缘

		// The pressed and released flags override btnb when choosing the centre image.
		if (!middlePressed && !middleReleased) {
			if (btnb) {
				canvas.drawBitmap(middleOffBitmap, viewWidth / 2 - middleWidth / 2 +1, yuanxin - middleHeight / 2, paint);
			} else {
				canvas.drawBitmap(middleOnBitmap, viewWidth / 2 - middleWidth / 2 +1, yuanxin - middleHeight / 2, paint);// 绘制中心按钮
			}
		} else if (middlePressed) {
			canvas.drawBitmap(middlePressedBitmap, viewWidth / 2 - middleWidth / 2 +1, yuanxin - middleHeight / 2, paint);
		} else if (middleReleased) {
			canvas.drawBitmap(middleReleasedBitmap, viewWidth / 2 - middleWidth / 2 +1, yuanxin - middleHeight / 2, paint);
		}

		// The left button ends at the centre x and the right one starts 1 px past it, and both sit
		// at the same height below the centre.
		if (!leftPressed) {
			if(btnl){
				canvas.drawBitmap(leftOnBitmap, viewWidth / 2 - leftWidth
						, yuanxin + middleHeight / 2 - leftHeight / 2, paint);
			}else{
				canvas.drawBitmap(leftOffBitmap, viewWidth / 2 - leftWidth
						, yuanxin + middleHeight / 2 - leftHeight / 2, paint);
			}
		} else {
			canvas.drawBitmap(leftPressedBitmap, viewWidth / 2 - leftWidth
					, yuanxin + middleHeight / 2 - leftHeight / 2, paint);
		}

		if (!rightPressed) {
			if (btnr) {
				canvas.drawBitmap(rightOnBitmap, viewWidth / 2 +1 , yuanxin
						+ middleHeight / 2 - leftHeight / 2, paint);
			}  else {
				canvas.drawBitmap(rightOffBitmap, viewWidth / 2 +1, yuanxin
						+ middleHeight / 2 - leftHeight / 2, paint);
			}
		} else {
			canvas.drawBitmap(rightPressedBitmap, viewWidth / 2 +1, yuanxin
					+ middleHeight / 2 - leftHeight / 2, paint);
		}
		canvas.drawText(getResources().getString(R.string.ms_tr_have_use) + valueswifi
				+ getResources().getString(R.string.ms_rec_minite), textX2, textY2, grayPaint);
		// Minutes left turn red once usage reaches the threshold. For example, used 850, limit 900
		// and threshold 800 show 50.0 in red; the values are doubles, so they print with a
		// decimal.
		if (valueswifi >= (warn)) {
			canvas.drawText(getResources().getString(R.string.ms_tr_leave) 
						+ (valueswifi2 - valueswifi) + 
						getResources().getString(R.string.ms_rec_minite),
						textX3, textY3, redPaint);
		} else {
			canvas.drawText(getResources().getString(R.string.ms_tr_leave) 
						+ (valueswifi2 - valueswifi) + 
						getResources().getString(R.string.ms_rec_minite),
						textX3, textY3, grayPaint);
		}
	}

	private void init(Canvas canvas) {
		if(rectBg==null){
			// The centre image's bounds, widened by a quarter of the left image height on each
			// side, with small pixel tweaks; the arc stroke of leftHeight/2+3 is drawn centred on
			// this rectangle.
			rectBg = new RectF(viewWidth / 2 - middleWidth / 2 - leftHeight / 4 +2
				, yuanxin - middleHeight / 2 - leftHeight / 4 -1, viewWidth / 2 + middleWidth
						/ 2 + leftHeight / 4 - 2, yuanxin + middleHeight / 2 + leftHeight / 4 +1);
		}
		//    左边动画
		if (mPaintBg == null) {
			mPaintBg = new Paint();
		}
		mPaintBg.setAntiAlias(true);// 设置抗锯齿
		mPaintBg.setStyle(Paint.Style.STROKE);
		mPaintBg.setStrokeWidth(leftHeight / 2 + 3);
		mPaintBg.setColor(getResources().getColor(R.color.lv));
		//右边
		if (mPaintBg2 == null) {
			mPaintBg2 = new Paint();
		}
		mPaintBg2.setAntiAlias(true);// 设置抗锯齿
		mPaintBg2.setStyle(Paint.Style.STROKE);
		mPaintBg2.setStrokeWidth(leftHeight / 2 + 3);
		mPaintBg2.setColor(getResources().getColor(R.color.qianbai));
		
		// With r = leftWidth/(middleWidth+leftWidth), sin(r) is turned into degrees. A left width
		// of 100 and a centre width of 200 give r ≈ 0.333 and 18.75°, so startAngle ≈ 163.75,
		// endAngle ≈ 212.5, and the arc starts at about 16.25°.
		startAngle = (float) (180 - Math.sin(leftWidth / (middleWidth + leftWidth)
				) / Math.PI * 180 + 2.5);
		endAngle = (float) (2 * Math.sin(leftWidth / (middleWidth + leftWidth)
				) / Math.PI * 180 + 180 - 5);
	}

	/**
	 * Hit tests use the distance d from (viewWidth/2, yuanxin). Touches inside the centre circle,
	 * above or below yuanxin + middleHeight/6, do nothing, and so does d ≥ middleHeight/2 +
	 * leftHeight/2. Otherwise a touch within leftWidth to the right or left of centre, and low
	 * enough, hits the right or left button.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		boolean re = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (middleHeight / 2.0f > Math.sqrt(Math.pow(x - viewWidth / 2, 2)
					+ Math.pow(y - yuanxin, 2)) && y > yuanxin + middleHeight / 6)// 点击的中心按钮位置
			{
			} else if (middleHeight / 2.0f > Math.sqrt(Math.pow(x - viewWidth / 2
					, 2) + Math.pow(y - yuanxin, 2)) && y < yuanxin + middleHeight / 6) {
			} else if (!(middleHeight / 2.0f + leftHeight / 2.0f > Math.sqrt(Math
					.pow(x - viewWidth / 2, 2) + Math.pow(y - yuanxin, 2)))) {
				// 点击在圆环之外
			} else if (x > viewWidth / 2 && x < viewWidth / 2 + leftWidth
					&& y > yuanxin+middleHeight / 2 - leftHeight / 2) {// 点击的右功能键
				if (btnr) {
					rightPressed = true;
					this.invalidate();
				}
			}else if (x < viewWidth / 2 && x > viewWidth / 2 - leftWidth
					&& y > yuanxin + middleHeight / 2 - leftHeight / 2) {// 点击的左功能键
				if (btnl) {
					leftPressed = true;
					this.invalidate();
				}
			}
			// Every ACTION_DOWN is consumed, which keeps the later UP events of the gesture coming
			// to this view.
			re = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (middleHeight / 2.0f > Math.sqrt(Math.pow(x - viewWidth / 2, 2)
					+ Math.pow(y - yuanxin, 2)) && y > yuanxin + middleHeight / 6)// 点击的中心按钮位置
			{
			} else if (middleHeight / 2.0f > Math.sqrt(Math.pow(x - viewWidth / 2
					, 2) + Math.pow(y - yuanxin, 2)) && y < yuanxin + middleHeight / 6) {
			} else if (!(middleHeight / 2.0f + leftHeight / 2.0f > Math
					.sqrt(Math.pow(x - viewWidth / 2, 2) + Math.pow(y - yuanxin, 2)))) {
				// 点击在圆环之外
			} else if (x > viewWidth / 2 && x < viewWidth / 2 + leftWidth
					&& y > yuanxin + middleHeight / 2 - leftHeight / 2) {// 点击的右功能键
				// Opens the day-traffic page with the extra "wifi"="wifidetails", but only if the
				// press began on this button.
				if (rightPressed) {
					Intent intent2 = new Intent(context, MS_TR_WifiDayTraffic.class);
					intent2.putExtra("wifi", "wifidetails");
					((Activity) context).startActivity(intent2);
				}
			}else if (x < viewWidth / 2 && x > viewWidth / 2 - leftWidth
					&& y > yuanxin + middleHeight / 2 - leftHeight / 2) {// 点击的左功能键
				if (leftPressed) {
					Intent intent1 = new Intent(context, MS_TR_WiFiRecord.class);
					((Activity) context).startActivity(intent1);
				}
			}
			// Every UP clears all pressed states and redraws, whether or not a button fired.
			middlePressed = false;
			middleReleased = false;
			rightPressed = false;
			leftPressed = false;
			this.invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		} else {
			// Cancel and other actions also clear the pressed states, so no button stays drawn as
			// held.
			middlePressed = false;
			middleReleased = false;
			rightPressed = false;
			leftPressed = false;
			this.invalidate();
		}
		// Only DOWN returns true directly; other events fall through to View's own handling.
		if (re) {
			return re;
		} else {
			return super.onTouchEvent(event);
		}
	}
	private float progress = 0.0f;

	/**
	 * The value is a fraction of endAngle; postInvalidate lets this be called from a non-UI
	 * thread.
	 */
	public void setR(float progressValue) {
		progress = progressValue;
		this.postInvalidate();
	}
	/**
	 * monitorPoint is also the prefix of the preference key for the red threshold read in onDraw.
	 */
	public void setvalues(double valuewifi,double valuewifi2,String monitorPoint) {
		this.valueswifi = valuewifi;
		this.valueswifi2 = valuewifi2;
		this.monitorPoint = monitorPoint;
		this.postInvalidate();
	}
	public void invalidateNow(){
		this.postInvalidate();
	}
	
	public void clearbitmapwifi( ){
		System.gc();
	}
}
