/*
 * Draws a circular mobile-data gauge made of a progress arc, a centre button and two lower
 * buttons, and prints used and remaining megabytes in the middle. Releasing a finger on the centre
 * button sends a query SMS for the detected SIM type to its service number. It then schedules two
 * checks on the calling thread: one toasts after 30 seconds if the Bsms flag is still set, and the
 * other reads the newest inbox reply after two minutes and passes it through GprsRevise to Smspan.
 * Smspan extracts megabyte figures with regular expressions, stores the used amount in bytes and
 * the monthly limit, and posts a notification. The values array and the sweep fraction p are
 * shared between the setters and onDraw, and initMobileArc animates p from a background thread
 * through postInvalidate.
 */
package calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calbelia.safeguard.MASafeGuard;

public class MS_TR_MobileView extends View {
	private static final String TAG = MS_TR_MobileView.class.getSimpleName();
	private int width, height;

	private Paint textPaint, paint, arcPaint, arcpaint2;
	private Rect rect;
	private RectF rectF;
	private Context con;
	private Handler mhandler;
	/**
	 * Index 0 holds used megabytes and index 1 the monthly limit in megabytes; onDraw prints index
	 * 0 and the difference of the two.
	 */
	double values[] = new double[2];
	private Context context;
	/**
	 * Uses two decimals and US symbols so the dot separator survives any device locale and
	 * Double.parseDouble can read the text back; 3.14159 becomes "3.14" and 0.5 becomes ".50",
	 * which still parses to 0.5.
	 */
	private DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
	private Resources resources;
	private MS_TR_MySharedpreference myshare;
	MS_TR_Phoneutil.SimType simType;
	/**
	 * Only index 0 is used: it is the target fill rate (used divided by limit) that the animation
	 * in initMobileArc moves p towards.
	 */
	private float[] b = new float[2];
	int areaX = 1, areaHight, areaWidth, areaY = 22;
	/**
	 * x and y keep the last touch position. p is the fraction of endAngle the progress arc sweeps,
	 * starting at 0. centre is the gauge's y coordinate, recomputed in every onDraw.
	 */
	private float rate, x, y, startAngle, endAngle, p, centre;
	private Bitmap bgBitmap, progressBitmap, roundEdgeBitmap, centreBtnBitmap,
			centreNoClickBtnBitmap, centreUnderBtnPressedBitmap,
			centreUpBtnPressedBitmap, reportBtnBitmap, reportBtnPressedBitmap,
			isolationBtnBitmap, isolationBtnPressedBitmap, bgBitmap2,
			progressBitmap2;
	private float centreBtnWidth, centreBtnHeight, reportBtnWidth,
			reportBtnHeight;
	private boolean isCentreUnderBtnPressed, isCentreUpBtnPressed,
			isReportBtnPressed, isIsolationBtnPressed, isScanning;
	private Paint.FontMetrics fontText;

	int[] percent;
	private int thickness = 20;
	int[] colors;
	int[] shade_colors;
	public int width2, height2;
	SharedPreferences sharedPreferences;
	private MS_TR_DateModify dataModify;
	private String x1Date, x2Date;
	private MS_TR_CoordinateView coomobile;

	public MS_TR_MobileView(Context context) {
		super(context);
		con = context;
		this.context = context;
		init();
	}

	public MS_TR_MobileView(Context context, AttributeSet attr) {
		super(context, attr);
		con = context;
		this.context = context;
		init();
	}

	/**
	 * Each frame reloads the bitmaps through MASafeGuard, rebuilds the paints and recomputes all
	 * geometry from the current view size, so nothing here depends on an earlier frame.
	 */
	protected void onDraw(Canvas canvas) {
		bgBitmap2 = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.ad_bp01);
		progressBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.tr_bp022_b2);
		roundEdgeBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.custom_view_round_edge);
		centreBtnBitmap = MASafeGuard.getInstance()
				.getBitmapByresID(R.drawable.tr_bma);
		centreNoClickBtnBitmap = MASafeGuard.getInstance()
				.getBitmapByresID(R.drawable.tr_bma);
		centreUnderBtnPressedBitmap = MASafeGuard.getInstance()
				.getBitmapByresID(R.drawable.tr_bma_under);
		centreUpBtnPressedBitmap = MASafeGuard.getInstance()
				.getBitmapByresID(R.drawable.tr_bma_under);
		reportBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.tr_bla);
		reportBtnPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.tr_blb);
		isolationBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.tr_bra);
		isolationBtnPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.tr_brb);

		centreBtnWidth = centreBtnBitmap.getWidth();
		centreBtnHeight = centreBtnBitmap.getHeight();

		reportBtnWidth = reportBtnBitmap.getWidth();
		reportBtnHeight = reportBtnBitmap.getHeight();
		// Worked example: with reportBtnWidth 60 and centreBtnWidth 180 the ratio is 0.25, and
		// sin(0.25) taken as radians and converted to degrees gives about 14.18. So startAngle is
		// 180 - 14.18 + 2.5 = 168.32 and endAngle is 2 * 14.18 + 180 - 5 = 203.36.
		startAngle = (float) (180 - Math
				.sin((double) (reportBtnWidth / (centreBtnWidth + reportBtnWidth)))
				/ Math.PI * 180 + 2.5);
		endAngle = (float) (2 * Math.sin(reportBtnWidth
				/ (centreBtnWidth + reportBtnWidth))
				/ Math.PI * 180 + 180 - 5);

		paint = new Paint();
		paint.setAntiAlias(true);
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		// The ring stroke is half a lower-button height plus three pixels, and the same width is
		// used for both arc paints.
		arcPaint.setStrokeWidth(reportBtnHeight / 2 + 3);
		arcPaint.setColor(getResources().getColor(R.color.lv)); // 外侧区域颜色

		arcpaint2 = new Paint();
		arcpaint2.setAntiAlias(true);
		arcpaint2.setStyle(Paint.Style.STROKE);
		arcpaint2.setStrokeWidth(reportBtnHeight / 2 + 3);
		arcpaint2.setColor(getResources().getColor(R.color.qianbai)); // 进度条区域颜色

		textPaint = new Paint();

		textPaint.setColor(getResources().getColor(R.color.hui));
		// Text size scales with the centre button: a 200-pixel-wide button gives 22-pixel text.
		textPaint.setTextSize(centreBtnWidth * 0.11f);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		fontText = textPaint.getFontMetrics();

		width = getWidth();
		height = getHeight();
		// Integer division on the int height: a height of 600 gives 300 - 40 = 260, so the gauge
		// sits a fifteenth of the height above the middle.
		centre = (height) / 2 - (height) / 15 * 1;
		rect = new Rect(0, 0, width, height);
		// The arc's bounding box is the centre button's box widened by about a quarter of a
		// lower-button height on each side, so the stroke, which is centred on this box, surrounds
		// the button.
		rectF = new RectF(width / 2 - centreBtnWidth / 2 - reportBtnHeight / 4
				+ 2, centre - centreBtnHeight / 2 - reportBtnHeight / 4 - 1,
				width / 2 + centreBtnWidth / 2 + reportBtnHeight / 4 - 2,
				centre + centreBtnHeight / 2 + reportBtnHeight / 4 + 1);

		// Sets the warning threshold from the value1 preference. When it is unset, the threshold
		// is ten megabytes below the current monthly limit, so a limit of 500 gives 490.
		int worn=sharedPreferences.getInt("value1", (dataModify.getMaxMobileFlowonThisMonth()-10));
		// Later draws cover earlier ones: first the progress background, then the arc, the
		// round-edge overlay and the face bitmap, and the buttons on top.
		canvas.drawBitmap(progressBitmap, width / 2 - progressBitmap.getWidth()
				/ 2, centre - progressBitmap.getHeight() / 2 - 2, paint);
		// With the angles above the arc starts at 180 - 168.32 = 11.68 degrees. The negative sweep
		// runs counter-clockwise, so p = 0.5 sweeps -101.68 degrees.
		canvas.drawArc(rectF, 180 - startAngle, -(p * endAngle), false,
				arcpaint2);
		canvas.drawBitmap(roundEdgeBitmap, width / 2
				- roundEdgeBitmap.getWidth() / 2, centre
				- roundEdgeBitmap.getHeight() / 2 - 2, paint);// 此处bitmap为近中心区域
		canvas.drawBitmap(bgBitmap2, width / 2 - bgBitmap2.getWidth() / 2,
				centre - centreBtnHeight / 2
						- (bgBitmap2.getHeight() - centreBtnHeight - reportBtnHeight / 2) / 2
						- 2, paint);
		// The scanning state takes precedence over any pressed state.
		if (isScanning) {
			canvas.drawBitmap(centreNoClickBtnBitmap, width / 2 - centreBtnWidth
					/ 2 + 1, centre - centreBtnHeight / 2, paint);
		} else if (isCentreUnderBtnPressed) {
			canvas.drawBitmap(centreUnderBtnPressedBitmap, width / 2
					- centreBtnWidth / 2 + 1, centre - centreBtnHeight / 2,
					paint);
		} else if (isCentreUpBtnPressed) {
			canvas.drawBitmap(centreUpBtnPressedBitmap, width / 2
					- centreBtnWidth / 2 + 1, centre - centreBtnHeight / 2,
					paint);
		} else {
			canvas.drawBitmap(centreBtnBitmap, width / 2 - centreBtnWidth / 2
					+ 1, centre - centreBtnHeight / 2, paint);
		}

		if (isReportBtnPressed) {
			canvas.drawBitmap(reportBtnPressedBitmap, width / 2
					- reportBtnWidth, centre + centreBtnHeight / 2
					- reportBtnHeight / 2, paint);
		} else {
			canvas.drawBitmap(reportBtnBitmap, width / 2 - reportBtnWidth,
					centre + centreBtnHeight / 2 - reportBtnHeight / 2, paint);
		}

		if (isIsolationBtnPressed) {
			canvas.drawBitmap(isolationBtnPressedBitmap, width / 2 + 1, centre
					+ centreBtnHeight / 2 - reportBtnHeight / 2, paint);
		} else {
			canvas.drawBitmap(isolationBtnBitmap, width / 2 + 1, centre
					+ centreBtnHeight / 2 - reportBtnHeight / 2, paint);
		}

		// The SIM type is read again on every frame, and only one SIM type gets the extra header
		// line above the usage text.
		simType = MS_TR_Phoneutil.getSimType(getContext());
		if (simType == MS_TR_Phoneutil.SimType.ChinaTelecom) {
			canvas.drawText(
					getResources().getString(R.string.ms_tr_dx_user),
					width / 2,
					centre
							- centreBtnWidth
							/ 5
							- (fontText.ascent + fontText.descent)
							/ 2, textPaint);
			textPaint.setColor(getResources().getColor(R.color.hui));
		}

		// Each label's y is a target centre line. Because ascent is negative and descent positive,
		// subtracting half their sum moves the baseline so the glyphs sit centred on that line.
		// The used line is a twentieth of the button width above centre, and the remaining line an
		// eleventh below.
		canvas.drawText(
				getResources().getString(R.string.ms_tr_have_use)
						+ (float) values[0] + "M",
				width / 2,
				centre
						- centreBtnWidth
						/ 20
						- (fontText.ascent + fontText.descent)
						/ 2, textPaint);
		// Example: values {495, 500} with a threshold of 490 draws "5.0M" remaining in the warning
		// colour. The paint then returns to grey.
		if (values[0] >= worn) {
			textPaint.setColor(getResources().getColor(R.color.chenghong1));
			canvas.drawText(
					getResources().getString(R.string.ms_tr_leave)
							+ (float) (values[1] - values[0]) + "M",
					width / 2,
					centre
							+ centreBtnWidth
							/ 11
							- (fontText.ascent + fontText.descent)
							/ 2, textPaint);
			textPaint.setColor(getResources().getColor(R.color.hui));
		} else {
			canvas.drawText(
					getResources().getString(R.string.ms_tr_leave)
							+ (float) (values[1] - values[0]) + "M",
					width / 2,
					centre
							+ centreBtnWidth
							/ 11
							- (fontText.ascent + fontText.descent)
							/ 2, textPaint);
		}

	}

	/**
	 * Runs from both constructors and starts with an empty arc and no button pressed. It creates
	 * the preference, date, SMS-flag and coordinate helpers. onDraw dereferences sharedPreferences
	 * and dataModify, so they must exist before the first frame.
	 */
	private void init() {
		resources = getResources();
		p = 0;
		isCentreUnderBtnPressed = false;
		isCentreUpBtnPressed = false;
		isReportBtnPressed = false;
		isIsolationBtnPressed = false;
		isScanning = false;
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		dataModify = MS_TR_DateModify.getInstance();
		myshare = new MS_TR_MySharedpreference(getContext());
		coomobile = new MS_TR_CoordinateView(getContext());
		// Bound to the looper of the thread that builds the view. noReceiveMessage sends an empty
		// message here after processing a reply, and handleMessage only passes it to the base
		// class.
		mhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Hit-testing uses the straight-line distance from the gauge centre (width / 2, centre). A
	 * press only changes how the buttons are drawn; the action runs when the finger lifts.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Inside the centre button's circle, a touch is split at one sixth of the button
			// height below centre. Example: with height 180 the radius is 90, and a touch 60 right
			// and 50 below is 78.1 away, with 50 > 30, so it is a lower press. A point exactly on
			// the split line matches neither case and falls through to the ring test.
			if (centreBtnHeight / 2 > Math.sqrt(Math.pow((x - width / 2), 2)
					+ Math.pow((y - centre), 2))
					&& y > centre + centreBtnHeight / 6) {
				isCentreUnderBtnPressed = true;
				invalidate(rect);
			} else if (centreBtnHeight / 2 > Math.sqrt(Math.pow((x - width / 2),
					2) + Math.pow((y - centre), 2))
					&& y < centre + centreBtnHeight / 6) {
				isCentreUpBtnPressed = true;
				invalidate(rect);
			} else if (centreBtnHeight / 2 + reportBtnHeight / 2 > Math
					.sqrt(Math.pow((x - width / 2), 2)
							+ Math.pow((y - centre), 2))) {
				if (x > width / 2
						&& x < width / 2 + reportBtnWidth
						&& y > centre + centreBtnHeight / 2 - reportBtnHeight
								/ 2) {
					isIsolationBtnPressed = true;
					invalidate(rect);
				} else if (x < width / 2
						&& x > width / 2 - reportBtnWidth
						&& y > centre + centreBtnHeight / 2 - reportBtnHeight
								/ 2) {
					isReportBtnPressed = true;
					invalidate(rect);
				}
			}
			// Returning true for DOWN makes the view receive the MOVE and UP events of the same
			// gesture.
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The regions are tested again with the lifting position, so dragging off a button
			// before releasing does not trigger it.
			if (centreBtnHeight / 2 > Math.sqrt(Math.pow((x - width / 2), 2)
					+ Math.pow((y - centre), 2))
					&& y > centre + centreBtnHeight / 6) {
				 // Both halves of the centre button act the same way: send the query text to the
				 // SIM type's service number, set the Bsms flag, toast, then schedule the
				 // 30-second and two-minute follow-ups. An unrecognised SIM type sends nothing and
				 // schedules nothing.
				 simType=MS_TR_Phoneutil.getSimType(getContext());
				 if(simType==MS_TR_Phoneutil.SimType.ChinaTelecom){
				 sendSMS("10001", "108");
				 myshare.setBsms(true);
				 Toast.makeText(getContext(),
				 getResources().getString(R.string.ms_tr_jiaozheng_sms_have_send),Toast.LENGTH_LONG)
				 .show();
				 handlermessage();
				 noReceiveMessage();
				 }else if(simType==MS_TR_Phoneutil.SimType.ChinaMobile){
					 sendSMS("10086", "CXGLL");
					 myshare.setBsms(true);
					 Toast.makeText(getContext(),
							 getResources().getString(R.string.ms_tr_jiaozheng_sms_have_send),Toast.LENGTH_LONG)
							 .show();
					 handlermessage();
					 noReceiveMessage();
				 }else if(simType==MS_TR_Phoneutil.SimType.ChinaUnicom){
					 sendSMS("10010", "CXLL");
					 myshare.setBsms(true);
					 Toast.makeText(getContext(),
							 getResources().getString(R.string.ms_tr_jiaozheng_sms_have_send),Toast.LENGTH_LONG)
							 .show();
					 handlermessage();
					 noReceiveMessage();
				 }
			} else if (centreBtnHeight / 2 > Math.sqrt(Math.pow((x - width / 2),
					2) + Math.pow((y - centre), 2))
					&& y < centre + centreBtnHeight / 6) {
				 simType=MS_TR_Phoneutil.getSimType(getContext());
				 if(simType==MS_TR_Phoneutil.SimType.ChinaTelecom){
				 sendSMS("10001", "108");
				 myshare.setBsms(true);
				 Toast.makeText(getContext(),
				 getResources().getString(R.string.ms_tr_jiaozheng_sms_have_send),Toast.LENGTH_LONG)
				 .show();
				 handlermessage();
				 noReceiveMessage();
				 }else if(simType==MS_TR_Phoneutil.SimType.ChinaMobile){
					 sendSMS("10086", "CXGLL");
					 myshare.setBsms(true);
					 Toast.makeText(getContext(),
							 getResources().getString(R.string.ms_tr_jiaozheng_sms_have_send),Toast.LENGTH_LONG)
							 .show();
					 handlermessage();
					 noReceiveMessage();
				 }else if(simType==MS_TR_Phoneutil.SimType.ChinaUnicom){
					 sendSMS("10010", "CXLL");
					 myshare.setBsms(true);
					 Toast.makeText(getContext(),
							 getResources().getString(R.string.ms_tr_jiaozheng_sms_have_send),Toast.LENGTH_LONG)
							 .show();
					 handlermessage();
					 noReceiveMessage();
				 }
			} else if (centreBtnHeight / 2 + reportBtnHeight / 2 > Math
					.sqrt(Math.pow((x - width / 2), 2)
							+ Math.pow((y - centre), 2))) {
				if (x > width / 2
						&& x < width / 2 + reportBtnWidth
						&& y > centre + centreBtnHeight / 2 - reportBtnHeight
								/ 2) {

					// The cast requires the view to have been built with an Activity context; any
					// other Context throws ClassCastException here.
					Intent intent = new Intent(con,
							MS_TR_MobileDayTraffic.class);
					((Activity) con).startActivity(intent);

				} else if (x < width / 2
						&& x > width / 2 - reportBtnWidth
						&& y > centre + centreBtnHeight / 2 - reportBtnHeight
								/ 2) {
					Intent intent = new Intent(con, MS_TR_AppDetails.class);
					((Activity) con).startActivity(intent);
				}
			}
			// Every UP clears all pressed states, whether or not a button fired.
			isCentreUnderBtnPressed = false;
			isCentreUpBtnPressed = false;
			isReportBtnPressed = false;
			isIsolationBtnPressed = false;
			invalidate(rect);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// moving keeps the current pressed state
		} else {
			// Any other action, such as a cancel, clears the pressed states so no button stays
			// drawn as held.
			isCentreUnderBtnPressed = false;
			isCentreUpBtnPressed = false;
			isReportBtnPressed = false;
			isIsolationBtnPressed = false;
			invalidate(rect);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Usable from a background thread, because postInvalidate queues the redraw for the UI thread;
	 * initMobileArc's animation thread relies on this.
	 */
	public void setP(float p) {
		this.p = p;
		postInvalidate();
	}

	/**
	 * Keeps the caller's array itself, so later writes to it show up on the next redraw.
	 */
	public void setValue(double values[]) {
		this.values = values;
		postInvalidate();
	}

	private void sendSMS(String num, String smscontent) {
		SmsManager sms = SmsManager.getDefault(); // 调用系统方法获得短息管理类
		// No sent or delivery intents are passed, so this view gets no report of whether the
		// message left.
		sms.sendTextMessage(num, null, smscontent, null, null);// 直接使用系统api
	}

	/**
	 * The Handler binds to the calling thread's looper, here the UI thread from onTouchEvent. The
	 * toast appears only if Bsms is still true 30 seconds later, and that check also clears it.
	 */
	public void handlermessage() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (myshare.getBsms()) {
					myshare.setBsms(false);
					Toast.makeText(
							getContext(),
							getResources().getString(
									R.string.ms_tr_have_not_receive_sms),
							Toast.LENGTH_LONG).show();
				}
			}
		}, 30000);
	}

	/**
	 * After two minutes, and only while Bsms1 is set, reads the newest usable inbox reply from the
	 * SIM type's service number. It hands the reply to GprsRevise; getMessage is queried once for
	 * the null check and again for the content.
	 */
	public void noReceiveMessage() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if(myshare.getBsms1()){
				 simType = MS_TR_Phoneutil.getSimType(getContext());
				 if (getMessage() != null) {
				 if (simType == MS_TR_Phoneutil.SimType.ChinaTelecom) {
					 String num = "10001";
					 GprsRevise(num, getMessage());
					 mhandler.sendEmptyMessage(198825);
				 } else if (simType == MS_TR_Phoneutil.SimType.ChinaMobile) {
					 String num = "10086";
					 GprsRevise(num, getMessage());
					 mhandler.sendEmptyMessage(198825);
				 } else if (simType == MS_TR_Phoneutil.SimType.ChinaUnicom) {
					 String num = "10010";
					 GprsRevise(num, getMessage());
					 mhandler.sendEmptyMessage(198825);
				 }
				 }
				}

			}
		}, 120000);
	}

	/**
	 * Ignores any sender other than the three service numbers. Bsms1 is cleared after one parse,
	 * so later replies are skipped until it is set again.
	 */
	public void GprsRevise(String sender, String content) {
		if (sender.equals("10001") || sender.equals("10010")
				|| sender.equals("10086")) {
			if (myshare.getBsms1()) {
				Smspan(content, MASafeGuard.getInstance());
				myshare.setBsms1(false);
			}
		}
	}

	/**
	 * Each pattern is a localized label followed by digits or dots and "MB". A captured run such
	 * as "1.2.3" matches the pattern but makes Double.valueOf throw NumberFormatException. Only
	 * the first branch whose patterns both match and whose SIM type agrees is applied; otherwise
	 * the raw text goes to a manual-entry notification.
	 */
	public void Smspan(String s, Context context) {
		String re1 = getResources().getString(R.string.ms_avm_tr_have_use)+"[0-9\\.]+MB";
		String re2 = getResources().getString(R.string.ms_avm_tr_have_use2)+"[0-9\\.]+MB";
		String re3 = getResources().getString(R.string.ms_avm_tr_have_use2)+"[0-9\\.]+MB";
		String re4 = getResources().getString(R.string.ms_avm_tr_total)+"[0-9\\.]+MB";
		String re5 = getResources().getString(R.string.ms_avm_tr_shengyu_liuliang)+"[0-9\\.]+MB";
		String re6 = getResources().getString(R.string.ms_avm_tr_liuliang_yishiyong)+"[0-9\\.]+MB";
		Pattern mp1 = Pattern.compile(re2);
		Pattern mp2 = Pattern.compile(re3);
		Pattern mp3 = Pattern.compile(re1);
		Pattern mp4 = Pattern.compile(re4);
		Pattern mp5 = Pattern.compile(re5);
		Pattern mp6 = Pattern.compile(re6);

		// find() in the branch conditions advances these matchers, so the group() calls below
		// return the match found there.
		Matcher mm1 = mp1.matcher(s);
		Matcher mm11 = mp4.matcher(s);
		Matcher mm2 = mp2.matcher(s);
		Matcher mm21 = mp6.matcher(s);
		Matcher mm3 = mp3.matcher(s);
		Matcher mm31 = mp5.matcher(s);

		double yyll, yyll2;
		String strr, strr1, strr2;
		Intent intent = new Intent(context, MS_TR_Settings2.class);
		simType = MS_TR_Phoneutil.getSimType(context);
		// This branch adds up every used figure and every total figure in the reply, up to four of
		// each.
		if (mm1.find() && simType == MS_TR_Phoneutil.SimType.ChinaTelecom
				&& mm11.find()) {
			String st = mm1.group();
			// Because find() returned the first match, indexOf lands on that same position, and
			// the substring starts just after it to look for further occurrences.
			int findfromidex = s.indexOf(st);
			findfromidex += st.length();
			String s1 = s.substring(findfromidex);

			String st2 = "", st3 = "", st4 = ""; // 国内，本地，国际
			Matcher mm12 = mp1.matcher(s1);
			if (mm12.find()) { // 本地
				st2 = mm12.group();
				int findfromidex2 = s1.indexOf(st2);
				findfromidex2 += st2.length();
				String s2 = s1.substring(findfromidex2);
				Matcher mm122 = mp1.matcher(s2);
				if (mm122.find()) {
					st3 = mm122.group();
					findfromidex2 = s2.indexOf(st3);
					findfromidex2 += st3.length();
					String s3 = s2.substring(findfromidex2);
					Matcher mm1222 = mp1.matcher(s3);
					if (mm1222.find()) {
						st4 = mm1222.group();
					}
				}
			}
			// Keeps the text between the first three characters and the trailing "MB". For
			// example, matches carrying 10.5, 2.0 and 0.5 sum to q1 = 13.0.
			String q = st.substring(3, st.length() - 2);
			double q1 = Double.valueOf(q);
			if (!st2.equals("")) {

				String w = st2.substring(3, st2.length() - 2);
				double w1 = Double.valueOf(w);
				q1 = q1 + w1;
				if (!st3.equals("")) {
					String e = st3.substring(3, st3.length() - 2);
					double e1 = Double.valueOf(e);
					q1 = q1 + e1;
					if (!st4.equals("")) {

						String r = st4.substring(3, st4.length() - 2);
						double r1 = Double.valueOf(r);
						q1 = q1 + r1;
					}
				}
			}
			yyll = q1;
			// The total figures are chained the same way with mp4, so totals of 300 and 200 give
			// yyll2 = 500.
			String t22 = mm11.group();
			int findfromidex6 = s.indexOf(t22);
			findfromidex6 += t22.length();
			String s5 = s.substring(findfromidex6);
			String g = t22.substring(3, t22.length() - 2);
			double g1 = Double.valueOf(g);
			String st6 = "", st7 = "", st8 = "";
			Matcher mm111 = mp4.matcher(s5);
			if (mm111.find()) {
				st6 = mm111.group();
				int findfromidex7 = s5.indexOf(st6);
				findfromidex7 += st6.length();
				String s6 = s5.substring(findfromidex7);
				Matcher mm1111 = mp4.matcher(s6);
				if (mm1111.find()) {
					st7 = mm1111.group();
					int findfromidex8 = s6.indexOf(st7);
					findfromidex8 += st7.length();
					String s7 = s6.substring(findfromidex8);
					Matcher mm11111 = mp4.matcher(s7);
					if (mm11111.find()) {
						st8 = mm11111.group();
					}
				}

			}
			if (!st6.equals("")) {
				String q6 = st6.substring(3, st6.length() - 2);
				double q7 = Double.valueOf(q6);
				g1 = g1 + q7;
				if (!st7.equals("")) {
					String q8 = st7.substring(3, st7.length() - 2);
					double q9 = Double.valueOf(q8);
					g1 = g1 + q9;
					if (!st8.equals("")) {
						String q10 = st8.substring(3, st8.length() - 2);
						double q11 = Double.valueOf(q10);
						g1 = g1 + q11;
					}
				}
			}

			yyll2 = g1;
			strr = String.valueOf(yyll);
			strr2 = getResources().getString(
					R.string.ms_avm_tr_jiaozhengyiyong)
					+ strr + "MB";
			// Stored in bytes: 13.0 MB becomes 13.0 * 1024 * 1024 = 13631488.0.
			strr1 = String.valueOf(yyll * 1024 * 1024);
			Notification n = new Notification(R.drawable.tr_mobi2, strr2, 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			n.setLatestEventInfo(context, strr2, "",
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(54321, n);
			myshare.setYYLL(strr1);
			// The cast truncates the total, so 1023.9 MB becomes a limit of 1023.
			dataModify.setMaxMobileFlowonThisMonth((int)yyll2);
			nm.cancel(54321);
		} else if (mm21.find()
				&& simType == MS_TR_Phoneutil.SimType.ChinaUnicom
				&& mm31.find()) {
			String at = mm21.group();
			// Here the used figure skips five leading characters and the remaining figure skips
			// four, each dropping the trailing "MB".
			double yyll3 = Double.valueOf(at.substring(5, at.length() - 2));
			final String strr4 = yyll3 + "";
			String strr3 = getResources().getString(
					R.string.ms_avm_tr_jiaozheng_dangqian)
					+ strr4 + "MB";
			String atc = mm31.group();
			int findfromidex4 = s.indexOf(atc);
			findfromidex4 += atc.length();
			String str7 = s.substring(findfromidex4);
			double yyll4 = Double.valueOf(atc.substring(4, atc.length() - 2));
			Double strr5 = Double.valueOf(strr4);
			Notification n = new Notification(R.drawable.tr_mobi2, strr3, 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			n.setLatestEventInfo(context, strr3, "",
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(54321, n);
			myshare.setYYLL(String.valueOf(yyll3 * 1024 * 1024));
			// The limit becomes used plus remaining: 120.5 used and 379.5 remaining give 500.
			dataModify.setMaxMobileFlowonThisMonth((int) (strr5.doubleValue() + yyll4));
			nm.cancel(54321);
		} else if (mm3.find() && simType == MS_TR_Phoneutil.SimType.ChinaMobile
				&& mm31.find()) {
			String st5 = mm3.group();
			// This branch skips six leading characters for the used figure. The limit is again
			// used plus remaining, and the used amount is stored in bytes.
			String q3 = st5.substring(6, st5.length() - 2);
			String strr6 = getResources().getString(
					R.string.ms_avm_tr_jiaozheng_dangqian)
					+ q3 + "MB";
			double yyll5 = Double.valueOf(q3);
			String atc = mm31.group();
			int findfromidex4 = s.indexOf(atc);
			findfromidex4 += atc.length();
			String str8 = s.substring(findfromidex4);
			double yyll6 = Double.valueOf(atc.substring(4, atc.length() - 2));

			double randy = dataModify.getMaxMobileFlowonThisMonth();
			String strr11 = String.valueOf(yyll5 * 1024 * 1024);
			Notification n = new Notification(R.drawable.tr_mobi2, strr6, 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			n.setLatestEventInfo(context, strr6, "",
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(54321, n);
			myshare.setYYLL(strr11);
			dataModify.setMaxMobileFlowonThisMonth((int)(Double.valueOf(q3)+yyll6));
			nm.cancel(54321);
		} else {
			// When nothing parses, the full SMS text travels as the "smscontent" extra to the
			// settings activity. FLAG_ACTIVITY_NEW_TASK is set because the PendingIntent can start
			// it from outside an activity, and this notification is not cancelled here.
			Notification n = new Notification(R.drawable.tr_mobi2,
					getResources().getString(R.string.ms_avm_tr_shoudong), 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Bundle bundle = new Bundle();
			bundle.putString("smscontent", s);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			n.setLatestEventInfo(context,
					getResources().getString(R.string.ms_avm_tr_shoudong), "",
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(54321, n);
		}
	}

	/**
	 * Returns null when the SIM type is unrecognised or the inbox holds nothing from the service
	 * number.
	 */
	public String getMessage() {
		String smsbody = null;
		simType = MS_TR_Phoneutil.getSimType(getContext());
		if (simType == MS_TR_Phoneutil.SimType.ChinaTelecom) {

			Uri uri = Uri.parse("content://sms/inbox");

			ContentResolver cr = getContext().getContentResolver();
			String[] projection = new String[] { "_id", "address", "person",
					"body", "date", "type" };

			Cursor cur = cr.query(uri, projection, "address=?",
					new String[] { "10001" }, "date desc");

			// Rows come newest first, and smsbody is overwritten on each row. The loop stops at
			// the first body longer than three characters; if none qualifies, the oldest row's
			// body is returned.
			while (cur.moveToNext()) {
				int nameColumn = cur.getColumnIndex("person");
				int phoneNumberColumn = cur.getColumnIndex("address");
				int smsbodyColumn = cur.getColumnIndex("body");
				int dateColumn = cur.getColumnIndex("date");
				int typeColumn = cur.getColumnIndex("type");

				String name = cur.getString(nameColumn);
				String phoneNumber = cur.getString(phoneNumberColumn);
				smsbody = cur.getString(smsbodyColumn);

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd \nhh:mm:ss");
				Date d1 = new Date(Long.parseLong(cur.getString(dateColumn)));
				String date = dateFormat.format(d1);

				if (phoneNumber.equalsIgnoreCase("10001")
						&& smsbody.length() > 3) {
					break;
				}
			}
		} else if (simType == MS_TR_Phoneutil.SimType.ChinaMobile) {

			Uri uri = Uri.parse("content://sms/inbox");

			ContentResolver cr = getContext().getContentResolver();
			String[] projection = new String[] { "_id", "address", "person",
					"body", "date", "type" };

			Cursor cur = cr.query(uri, projection, "address=?",
					new String[] { "10086" }, "date desc");

			while (cur.moveToNext()) {
				int nameColumn = cur.getColumnIndex("person");
				int phoneNumberColumn = cur.getColumnIndex("address");
				int smsbodyColumn = cur.getColumnIndex("body");
				int dateColumn = cur.getColumnIndex("date");
				int typeColumn = cur.getColumnIndex("type");

				String name = cur.getString(nameColumn);
				String phoneNumber = cur.getString(phoneNumberColumn);
				smsbody = cur.getString(smsbodyColumn);

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd \nhh:mm:ss");
				Date d1 = new Date(Long.parseLong(cur.getString(dateColumn)));
				String date = dateFormat.format(d1);

				if (phoneNumber.equalsIgnoreCase("10086")
						&& smsbody.length() > 3) {
					break;
				}
			}
		} else if (simType == MS_TR_Phoneutil.SimType.ChinaUnicom) {

			Uri uri = Uri.parse("content://sms/inbox");

			ContentResolver cr = getContext().getContentResolver();
			String[] projection = new String[] { "_id", "address", "person",
					"body", "date", "type" };

			Cursor cur = cr.query(uri, projection, "address=?",
					new String[] { "10010" }, "date desc");

			while (cur.moveToNext()) {
				int nameColumn = cur.getColumnIndex("person");
				int phoneNumberColumn = cur.getColumnIndex("address");
				int smsbodyColumn = cur.getColumnIndex("body");
				int dateColumn = cur.getColumnIndex("date");
				int typeColumn = cur.getColumnIndex("type");

				String name = cur.getString(nameColumn);
				String phoneNumber = cur.getString(phoneNumberColumn);
				smsbody = cur.getString(smsbodyColumn);

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd \nhh:mm:ss");
				Date d1 = new Date(Long.parseLong(cur.getString(dateColumn)));
				String date = dateFormat.format(d1);

				if (phoneNumber.equalsIgnoreCase("10010")
						&& smsbody.length() > 3) {
					break;
				}
			}
		}
		return smsbody;
	}

	/**
	 * Converts stored usage into the two gauge values and animates the arc. start and stop come
	 * from preferences, and x1Date and x2Date from the coordinate view; u is computed but not
	 * displayed here.
	 */
	private void initMobileArc() {
		x1Date = coomobile.getX1Date();
		x2Date = coomobile.getX2Date();
		String start = sharedPreferences.getString("startDay", "");
		String stop = sharedPreferences.getString("stopDay", "");
		String revise = myshare.getYYLL();// 获取校正后的值，bytes单位
		double jiaozheng = Double.parseDouble(revise);
		double jiaozheng4;
		double value1 = dataModify.getTotalGprsUse(start, stop) / 1024.0;
		double u = dataModify.getTotalGprsUse(x1Date, x2Date) / 1024.0;
		// A stored calibration of zero means none has been made, so only the measured usage
		// counts.
		if(jiaozheng==0){
			jiaozheng4=0;
		}else{
			jiaozheng4 = jiaozheng - value1 * 1024;
		}
		// With a calibration the measured part cancels out, so values[0] is the stored bytes in
		// MB: 5242880 bytes gives 5.0. Without one, values[0] is the measured total converted the
		// same way.
		values[0] = Double.parseDouble(df.format((value1 * 1024 + jiaozheng4) / 1024 / 1024));
		values[1] = Double
				.parseDouble(df.format(dataModify
						.getMaxMobileFlowonThisMonth()));
		// Raises the limit to the used amount so the remaining figure never goes negative.
		if (values[0] >= values[1]) {
			values[1] = values[0];
		}
		// With a limit of zero the double division yields infinity or NaN rather than throwing.
		b[0] = (float) (values[0] / dataModify.getMaxMobileFlowonThisMonth()); // 刻度值转 rate
		// Runs 100 steps at least 5 ms apart, about half a second in all. Step i sets p to b[0] *
		// (i + 1) / 100, so the arc ends exactly at b[0]; values are pushed on the first step.
		new Thread() {
			public void run() {
				for (int i = 0; i < 100; i++) {
					if (i == 0) {
						setValue(values);
					}
					try {
						sleep(5);
					} catch (Exception e) {
					}
					setP((b[0] * (i + 1) / 100));
				}
			}
		}.start();

	}

	/**
	 * Redraws so the centre button switches to or from its no-click bitmap.
	 */
	public void setIsScanning(boolean bl) {
		isScanning = bl;
		postInvalidate();
	}

	/**
	 * Only requests a garbage collection; the bitmap fields keep their references.
	 */
	public void clearbitmap() {
		System.gc();
	}
}
