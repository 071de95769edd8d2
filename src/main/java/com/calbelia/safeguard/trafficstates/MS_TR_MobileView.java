/*
 * Draws a circular mobile-data gauge with a round centre button and two half-width buttons below
 * it, shows used and remaining megabytes, and turns touches into actions. onDraw reloads every
 * bitmap through MASafeGuard, rebuilds the paints, and derives all geometry from the view size and
 * the bitmap sizes. onTouchEvent uses that same geometry: ACTION_DOWN only sets pressed flags for
 * drawing, and ACTION_UP hit-tests the lift point again and acts. Lifting on the lower centre
 * sends a carrier query SMS and arms a 30-second check; lifting on the right button opens
 * MS_TR_MobileDayTraffic, and on the left opens MS_TR_AppDetails. Callers feed progress, usage
 * values and scanning state through setters that post a redraw.
 */
package com.calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;

public class MS_TR_MobileView extends View {
	private static final String TAG = MS_TR_MobileView.class.getSimpleName();
	private Context context;
	private Paint paint;
	private Paint arcPaint;
	private Paint arcpaint2;
	private Paint textPaint;
	private Paint textPaint2;
	private Rect rect;//整个矩形框
	private RectF rectF;//圆所在的矩形框
	private int width, height;//View的宽和高
	public int width2, height2;
	private float centre;//所有组件的Y方向的对称轴
	private float startAngle;//度数
	private float endAngle;//度数
	/**
	 * Fraction of the arc to fill; onDraw sweeps -p*endAngle degrees, so p = 1 gives the full
	 * sweep and p = 0 draws nothing.
	 */
	private float p;//p为进度
	private float rate;
	private float x, y;//VIew事件的X和Y坐标
	private boolean isCentreUnderBtnPressed;//中心附近的按钮是否被按下
	private boolean isCentreUpBtnPressed;//中心附近的按钮是否被按下
	private boolean isReportBtnPressed;//报表按钮是否被按下
	private boolean isIsolationBtnPressed;//流量隔离按钮是否被按下
	private boolean isScanning;//是否正在扫描
	private float centreBtnWidth, centreBtnHeight;//中间按钮的宽高
	private float reportBtnWidth, reportBtnHeight;//报表按钮的宽高
	private Bitmap progressBitmap;//底部遮罩
	private Bitmap progressBitmap2;
	private Bitmap roundEdgeBitmap;//圆边
	private Bitmap centreBtnBitmap;//中心按钮
	private Bitmap centreNoClickBtnBitmap;//扫描时显示的中心按钮
	private Bitmap centreUnderBtnPressedBitmap;//被点击的中心按钮
	private Bitmap centreUpBtnPressedBitmap;
	private Bitmap reportBtnBitmap;//报表按钮
	private Bitmap reportBtnPressedBitmap;//被点击的报表按钮
	private Bitmap isolationBtnBitmap;//流量隔离按钮
	private Bitmap isolationBtnPressedBitmap;//被点击的流量隔离按钮
	private Bitmap bgBitmap;
	private Bitmap bgBitmap2;
	private Context con;
	private MS_TR_MySharedpreference myshare;
	MS_TR_Phoneutil.SimType simType;//SIMCard类型
	private Paint.FontMetrics fontText;
	private Resources resources;
	/**
	 * values[0] is the used amount and values[1] the total, both in MB; onDraw shows values[1] -
	 * values[0] as the remainder, so the array needs at least two entries.
	 */
	double[] values = new double[2];
	private MS_TR_DateModify dataModify;
	SharedPreferences sharedPreferences;
	int areaX = 1, areaY = 22;
	int areaWidth, areaHight;
	int[] colors;
	int[] shade_colors;
	int[] percent;
	private int thickness = 20;




	/**
	 * Both constructors run init(), which onDraw depends on for sharedPreferences and dataModify.
	 */
	public MS_TR_MobileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
		this.context = context;
		init();
	}

	public MS_TR_MobileView(Context context) {
		super(context);
		con = context;
		this.context = context;
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		/**以下为相关图片资源介绍***/

		//背景图片
		bgBitmap2 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bp01);
		//底部遮罩
		progressBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bp022_b2);
		//画圆形进度圈底部
		roundEdgeBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.custom_view_round_edge);
		//中心按钮
		centreBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bma);
		// Uses the same drawable as the normal centre button, so the scanning state looks the same
		// as the idle state.
		centreNoClickBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bma);
		//被点击的中心按钮
		centreUnderBtnPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bma_under);
		centreUpBtnPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bma);

		//报表按钮
		reportBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bla);
		//被点击的报表按钮
		reportBtnPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_blb);
		//流量隔离按钮
		isolationBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bra);
		//被点击的按钮
		isolationBtnPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_brb);

		/**保存中心按钮和流量隔离按钮的宽高，便于计算***/

		centreBtnWidth = centreBtnBitmap.getWidth();
		// These sizes are set only here, so touches that arrive before the first draw hit-test
		// against zero sizes.
		centreBtnHeight = centreBtnBitmap.getHeight();
		reportBtnWidth = reportBtnBitmap.getWidth();
		reportBtnHeight = reportBtnBitmap.getHeight();

		/**浮动张角的大小范围计算***/
				startAngle = (float)(180-180*Math.sin(reportBtnWidth/(reportBtnWidth+centreBtnWidth))/Math.PI+2.5);
				endAngle = (float)(180*2*Math.sin(reportBtnWidth/(reportBtnWidth+centreBtnWidth))/Math.PI+180-5);
		/**以下各种paint初始化***/
		paint = new Paint();
		paint.setAntiAlias(true);
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		// The ring stroke is half the report button height plus 3 px, so the arc thickness scales
		// with the button art.
		arcPaint.setStrokeWidth(3 + (float) reportBtnHeight / 2);
		arcPaint.setColor(getResources().getColor(R.color.lv));
		arcpaint2 = new Paint();
		arcpaint2.setAntiAlias(true);
		arcpaint2.setStyle(Paint.Style.STROKE);
		arcpaint2.setStrokeWidth(3 + (float) reportBtnHeight / 2);
		arcpaint2.setColor(getResources().getColor(R.color.qianbai));
		textPaint = new Paint();
		textPaint.setColor(getResources().getColor(R.color.hui));
		textPaint.setTextSize(centreBtnWidth*.11f);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		fontText = textPaint.getFontMetrics();

		/**以下为中心点和整块View的宽高，便于布置各个组建***/
		width = getWidth();
		height = getHeight();
		// Integer division puts the axis above the middle. Example: height 600 gives 300 - 40 =
		// 260.
		centre = (int)(height/2)-(int)(height/15);
		rect = new Rect(0, 0, width, height);
		// Arc bounds are the centre button's box widened by reportBtnHeight/4 on each side, with
		// small pixel nudges, so the stroke runs around the button.
		rectF = new RectF(width / 2 - (centreBtnWidth / 2) - (float)reportBtnHeight / 4 + 2, centre - (centreBtnHeight / 2) - (float)reportBtnHeight / 4 - 1, width / 2 + (centreBtnWidth / 2) + (float)reportBtnHeight / 4 - 2, centre + (centreBtnHeight / 2) + (float)reportBtnHeight / 4 + 1);
		// Warning threshold from preference "value1", defaulting to this month's max mobile flow
		// minus 10; once used ≥ this, the remainder text is drawn in the warning colour.
		int worn = sharedPreferences.getInt("value1",dataModify.getMaxMobileFlowonThisMonth()-10);//流量超额预警
		/**以下为图片加载，位置计算***/
		canvas.drawBitmap(progressBitmap, width / 2 - progressBitmap.getWidth() / 2, centre - progressBitmap.getHeight() / 2 - 2, paint);
		//画弧
		canvas.drawArc(rectF,180-startAngle,-p*endAngle,false,arcpaint2);
		canvas.drawBitmap(roundEdgeBitmap, width / 2 - roundEdgeBitmap.getWidth() / 2, centre - roundEdgeBitmap.getHeight() / 2-2, paint);
		// Vertically centres the background over the span from the centre button's top to half a
		// report button below it.
		canvas.drawBitmap(bgBitmap2, width / 2 - bgBitmap2.getWidth() / 2, centre - (centreBtnHeight / 2) - (bgBitmap2.getHeight()-centreBtnHeight-(float)reportBtnHeight/2)/2-2, paint);

		//处于扫描时显示的图片
		if (isScanning) {
			canvas.drawBitmap(centreNoClickBtnBitmap, width / 2 - centreBtnWidth / 2+1, centre - centreBtnHeight / 2, paint);
		} else if (isCentreUnderBtnPressed) {//被点在中心按钮的图片
			canvas.drawBitmap(centreUnderBtnPressedBitmap, width / 2 - centreBtnWidth / 2+1, centre - centreBtnHeight / 2, paint);
		
		} else {//正常显示的中心按钮图片
			canvas.drawBitmap(centreBtnBitmap, width / 2 - centreBtnWidth / 2+1, centre - centreBtnHeight / 2, paint);
		}
		//报表按钮
		if (isReportBtnPressed) {
			
			// The left button spans x from width/2 - reportBtnWidth to width/2 and straddles the
			// bottom edge of the centre button.
			canvas.drawBitmap(reportBtnPressedBitmap, width / 2 - reportBtnWidth, centre + centreBtnHeight / 2 - reportBtnHeight / 2, paint);

		} else {
			
			canvas.drawBitmap(reportBtnBitmap, width / 2 - reportBtnWidth, centre + centreBtnHeight / 2 - reportBtnHeight / 2, paint);
		}
		//流量隔离按钮
		if (isIsolationBtnPressed) {
			
			canvas.drawBitmap(isolationBtnPressedBitmap, width / 2+1, centre + centreBtnHeight / 2 - reportBtnHeight / 2, paint);

		} else {
		
			canvas.drawBitmap(isolationBtnBitmap, width / 2+1, centre + centreBtnHeight / 2 - reportBtnHeight / 2, paint);
		}
		// The SIM type is queried again on every draw, so the telecom label follows SIM changes.
		simType = MS_TR_Phoneutil.getSimType(getContext());
		//以下为数据显示
		if(simType==MS_TR_Phoneutil.SimType.ChinaTelecom)
		{//如果为电信卡
			// Subtracting (ascent + descent)/2 centres the text vertically on the given y.
			canvas.drawText(getResources().getString(R.string.ms_tr_dx_user), width / 2, (centre-centreBtnWidth/5) - (fontText.ascent + fontText.descent) / 2, textPaint);
			textPaint.setColor(getResources().getColor(R.color.hui));
		}
		canvas.drawText(getResources().getString(R.string.ms_tr_have_use) + (float)values[0] + "M", width / 2, (centre-centreBtnWidth/20) - (fontText.ascent + fontText.descent) / 2, textPaint);
		if((values[0])>=worn){
			textPaint.setColor(getResources().getColor(R.color.chenghong1));
		canvas.drawText(getResources().getString(R.string.ms_tr_leave) + (float)(values[1] - values[0]) + "M", width / 2, (centre+(float)(centreBtnWidth)/11) - (fontText.ascent + fontText.descent) / 2, textPaint);
		textPaint.setColor(getResources().getColor(R.color.hui));
		}else
		canvas.drawText(getResources().getString(R.string.ms_tr_leave) + (float)(values[1] - values[0]) + "M", width / 2, (centre+(float)(centreBtnWidth)/11) - (fontText.ascent + fontText.descent) / 2, textPaint);
		}	
	

	private void init() {

		resources = getResources();
		p = 0;
		isCentreUnderBtnPressed = isCentreUpBtnPressed = false;
		isReportBtnPressed = false;
		isIsolationBtnPressed = false;
		isScanning = false;
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getContext());
		dataModify=MS_TR_DateModify.getInstance();
		myshare=new MS_TR_MySharedpreference(getContext());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The event point is kept in fields and used by every hit test below.
		x = event.getX();
		y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {//点下
			//中心按钮
			if ((centreBtnHeight / 2) > Math.sqrt(Math.pow((x - width / 2), 2) + Math.pow((y - centre), 2))&&y>centre+centreBtnHeight/6) {
				isCentreUnderBtnPressed = true;
				invalidate(rect);
			} 
			//中心按钮上半部分不响应
			else if ((centreBtnHeight / 2) > Math.sqrt(Math.pow((x - width / 2), 2) + Math.pow((y - centre), 2))&&y<centre+centreBtnHeight/6) {
			
			} 
			else if ((centreBtnHeight / 2 + reportBtnHeight / 2) > Math.sqrt(Math.pow((x - width / 2), 2) + Math.pow((y - centre), 2))) {
				//流量隔离按钮
				if (x > width / 2 && x < width / 2 + reportBtnWidth && y > centre + centreBtnHeight / 2 - reportBtnHeight / 2) {
					Log.d(TAG, "点中右侧按钮");
					isIsolationBtnPressed = true;
					invalidate(rect);
				}
				//报表按钮
				else if (x < width / 2 && x > width / 2 - reportBtnWidth && y > centre + centreBtnHeight / 2 - reportBtnHeight / 2) {
					isReportBtnPressed = true;
					invalidate(rect);
					Log.d(TAG, "点中左侧按钮");
				}

			}
			// Returning true on ACTION_DOWN keeps this view receiving the rest of the gesture,
			// including ACTION_UP.
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {//抬起
			
			// The action depends on where the finger lifts, not where it went down.
			if ((centreBtnHeight / 2) > Math.sqrt(Math.pow((x - width / 2), 2) + Math.pow((y - centre), 2))&&y>centre+centreBtnHeight/6) {
				
				simType=MS_TR_Phoneutil.getSimType(getContext());
				if(simType==MS_TR_Phoneutil.SimType.ChinaTelecom)
				{
					// Each carrier gets its own service number and query text; any other SIM type
					// sends nothing and arms no check.
					sendSMS("10001","108");
					// Marks a reply as pending; handlermessage shows the not-received toast if the
					// flag is still set 30 s later.
					myshare.setBsms(true);
					Toast.makeText(getContext(), getResources().getString(R.string.ms_tr_jiaozheng_sms_have_send), Toast.LENGTH_LONG).show();
					handlermessage();
				}
				else if(simType==MS_TR_Phoneutil.SimType.ChinaMobile)
				{
					sendSMS("10086","CXGLL");
					myshare.setBsms(true);
					Toast.makeText(getContext(), getResources().getString(R.string.ms_tr_jiaozheng_sms_have_send), Toast.LENGTH_LONG).show();
					handlermessage();
				}
				else if(simType==MS_TR_Phoneutil.SimType.ChinaUnicom)
				{
					sendSMS("10010", "CXLL");
					myshare.setBsms(true);
					Toast.makeText(getContext(), getResources().getString(R.string.ms_tr_jiaozheng_sms_have_send), Toast.LENGTH_LONG).show();
					handlermessage();
				}

			} else if ((centreBtnHeight / 2) > Math.sqrt(Math.pow((x - width / 2), 2) + Math.pow((y - centre), 2))&&y<centre+centreBtnHeight/6) {
			
			} else if ((centreBtnHeight / 2 + reportBtnHeight / 2) > Math.sqrt(Math.pow((x - width / 2), 2) + Math.pow((y - centre), 2))) {
				if (x > width / 2 && x < width / 2 + reportBtnWidth && y > centre + centreBtnHeight / 2 - reportBtnHeight / 2) {
					// Casting con to Activity requires the view to be created with an Activity
					// context.
					Intent intent = new Intent(con, MS_TR_MobileDayTraffic.class);
					((Activity) con).startActivity(intent);
				} else if (x < width / 2 && x > width / 2 - reportBtnWidth && y > centre + centreBtnHeight / 2 - reportBtnHeight / 2) {
					Intent intent2 = new Intent(con, MS_TR_AppDetails.class);
					((Activity) con).startActivity(intent2);
				}
			}
			// Every pressed flag is cleared on lift, whether or not an action ran.
			isCentreUnderBtnPressed = false;
			isCentreUpBtnPressed = false;
			isReportBtnPressed = false;
			isIsolationBtnPressed = false;
			invalidate(rect);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		} else {
			// Any action other than down, up or move, such as a cancel, drops all pressed states.
			isCentreUnderBtnPressed = isCentreUpBtnPressed = false;
			isReportBtnPressed = false;
			isIsolationBtnPressed = false;
			invalidate(rect);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置比例
	 * 
	 * @param p
	 *            进度
	 */
	public void setP(float p) {
		this.p = p;
		postInvalidate();
	}

	/**
	 * Keeps the caller's array reference rather than copying it, so later changes to that array
	 * show on the next redraw.
	 */
	public void setValue(double[] values2) {
		values = values2;
		postInvalidate();
	}
	/**
	 * No sent or delivery intents are passed, so the outcome of the send is not reported back
	 * here.
	 */
	private void sendSMS(String num,String smscontent) {
		SmsManager sms = SmsManager.getDefault();
	     sms.sendTextMessage(num, null, smscontent, null,null);
	}
	/**
	 * new Handler() binds to the calling thread's looper; onTouchEvent calls this on the UI
	 * thread.
	 */
	public void handlermessage()
	{
		Handler h=new Handler();
		Runnable r=new Runnable(){

			@Override
			public void run() {

				Log.v("bsms", "30秒钟到");
				if(myshare.getBsms()){
					myshare.setBsms(false);
					Toast.makeText(getContext(), getResources().getString(R.string.ms_tr_have_not_receive_sms), Toast.LENGTH_LONG).show();
				}
			}
				
		};
		// After 30000 ms the runnable checks the pending flag once, clears it and shows the toast.
		h.postDelayed(r, 30000);
	}
	/**
	 * Only changes which centre bitmap onDraw picks; touch handling ignores scanning.
	 */
	public void setIsScanning(boolean isScanning) {
		this.isScanning = isScanning;
		postInvalidate();
	}
	public void clearbitmap()
	{
		// Only asks the runtime to collect garbage; no bitmap field is cleared here.
		System.gc();
		
	}
}
