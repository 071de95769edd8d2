/*
 * Draws a circular antivirus dial and turns taps on it into actions. Around a centre point derived
 * from the view size, it lays out a background, a progress ring, a central button, and two
 * half-buttons below it: report on the left and isolation on the right. While scanning, a white
 * arc shrinks as progress grows and the button shows a percentage; otherwise a face and a message
 * show the result. The owner drives what is shown through the setters, which all call
 * postInvalidate. When no scan is running and this view holds no result, onDraw reads the stored
 * state from AntivirusPreferences. onTouchEvent reuses the sizes stored by the last onDraw; before
 * the first draw they are zero, so no tap matches any button.
 */
package com.calbelia.safeguard.antivirus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.speedup.SPUPQuarantineList;
import com.umeng.analytics.MobclickAgent;

public class AntivirusView extends View  {
	private static final String TAG = AntivirusView.class.getSimpleName();
	private Paint paint;
	private Paint arcPaint;
	private Paint textPaint;
	private Paint.FontMetrics fontText;
	private Bitmap bgBitmap;
	private Bitmap bgBitmap2;
	private Bitmap centreBtnBitmap;
	
	private Bitmap isolationBtnBitmap;
	private Bitmap isolationBtnPressedBitmap;
	private Bitmap centreUnderBtnPressedBitmap;
	private Bitmap centreNoClickBtnBitmap;
	private Bitmap reportBtnBitmap;
	private Bitmap reportBtnPressedBitmap;
	private Bitmap progressBitmap;
	private Bitmap roundEdgeBitmap;
	private Bitmap smileBitmap;
	private Bitmap cryBitmap;
	/**
	 * Oval that the progress arc is drawn along, rebuilt on each draw around the centre button.
	 */
	private RectF rectF;
	/*开始角度*/
	private float startAngle;
	/*结束角度*/
	private float endAngle;
	private Rect rect;
	private Context context;
	/**
	 * Scan progress as a fraction: onDraw shows it as a whole percent and uses it to shrink the
	 * arc, so 1 means 100% and an empty arc.
	 */
	private float rate;
	/**
	 * Last touch point and the dial's vertical centre; centre is recomputed in onDraw and reused
	 * by onTouchEvent for every hit test.
	 */
	private float x,y,centre;
	
	
	
	/**  是否点击扫描按钮  */
	private boolean isCentreUnderBtnPressed;
	/**  是否点击扫描按钮  */
	private boolean isCentreUpBtnPressed;
	/** 是否点击报告按钮 */
	private boolean isReportBtnPressed;
	/** 是否点击隔离区按钮 */
	private boolean isIsolationBtnPressed;
	/**
	 * Display state set by the owner: scanning outranks everything, isScanned with hasVirus shows
	 * this view's own result, and isInitialize shows the init message before any result exists.
	 */
	private boolean isScanning;
	private boolean hasVirus;
	private boolean isScanned;
	private boolean isInitialize;
	private float centreBtnWidth;
	private float centreBtnHeight;
	private float reportBtnWidth;
	private float reportBtnHeight;
	private int width;

	private int height;
	
	/**
	 * Starts idle with no result, so the first draw falls back to the state stored in
	 * AntivirusPreferences.
	 */
	public AntivirusView(Context context) {
		super(context);
		this.context = context;
		rate = 0;
		isCentreUnderBtnPressed = false;
		isCentreUpBtnPressed = false;
		isReportBtnPressed = false;
		isIsolationBtnPressed = false;
		isScanning = false;
		hasVirus = false;
		isScanned = false;
		isInitialize = false;

		paint = new Paint();
		arcPaint = new Paint();
		textPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		bgBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ms_custom_view_bg);
		bgBitmap2 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bp01);
		progressBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.antivirus_progress);
		roundEdgeBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ms_custom_view_round_edge);
		centreBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.antivirus_centre_btn_nomal);
		centreUnderBtnPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.antivirus_centre_under_btn_pressed);
		centreNoClickBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.antivirus_centre_up_btn_pressed);
		reportBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.antivirus_report_btn_nomal);
		reportBtnPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.antivirus_report_btn_pressed);

		isolationBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.antivirus_isolation_btn_nomal);
		isolationBtnPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.antivirus_isolation_btn_pressed);

		smileBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.antivirus_smile);
		cryBitmap = MASafeGuard.getInstance().getBitmapByresID(R.drawable.antivirus_cry);
		
		centreBtnWidth = centreBtnBitmap.getWidth();
		centreBtnHeight = centreBtnBitmap.getHeight();

		reportBtnWidth = reportBtnBitmap.getWidth();
		reportBtnHeight = reportBtnBitmap.getHeight();
		// Example: reportBtnWidth 60 and centreBtnWidth 180 give a ratio of 0.25, and
		// sin(0.25)/π·180 ≈ 14.17, so startAngle ≈ 168.3° and endAngle ≈ 203.3°. Canvas angles run
		// clockwise from three o'clock, so the arc starts just below nine o'clock, passes over the
		// top and ends just below three o'clock. This leaves the bottom free for the half-buttons.
		startAngle = (float) (180 - Math.sin(reportBtnWidth/(centreBtnWidth + reportBtnWidth))/Math.PI * 180 + 2.5);
		endAngle = (float) (2*Math.sin(reportBtnWidth/(centreBtnWidth + reportBtnWidth))/Math.PI * 180 + 180 - 5);
		paint.setAntiAlias(true);
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(reportBtnHeight / 2 + 3);
		arcPaint.setColor(Color.WHITE);
		
		textPaint.setColor(0xFF6DD933);
		textPaint.setTextSize(centreBtnWidth * 0.35f);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		
		width = getWidth();
		height = getHeight();

		// Places the dial centre slightly below the middle; with integer division, a height of 800
		// gives 400 + 28 = 428.
		centre = (height/2 + height/28);
		rect = new Rect(0, 0, width, height);
		// The centre button's bounds, grown by a quarter of a report-button height on each side
		// with small pixel nudges, so the stroke runs around the button.
		rectF = new RectF(width/2 - centreBtnWidth/2 - reportBtnHeight/4+2, centre-centreBtnHeight/2 - reportBtnHeight/4-1, width/2 + centreBtnWidth/2 + reportBtnHeight/4-2, 
				centre+centreBtnHeight/2 + reportBtnHeight/4+1); 
		// Draw order matters: the background, progress track, arc, round edge and bgBitmap2 must
		// go down before the buttons and text that sit on top of them.
		canvas.drawBitmap(bgBitmap, null, rect, paint);
		canvas.drawBitmap(progressBitmap, width/2 - progressBitmap.getWidth()/2, centre-progressBitmap.getHeight()/2-2, paint);
		if (isScanning) {
			// As rate grows, the arc starts further clockwise and sweeps less. With endAngle
			// 203.3°, rate 0 sweeps the full 203.3° from 168.3°; rate 0.5 starts near 270° and
			// sweeps 101.7°; rate 1 sweeps nothing.
			canvas.drawArc(rectF, startAngle + rate*endAngle, endAngle - rate*endAngle, false, arcPaint);
		}else if(AntivirusPreferences.getAntivirusState() != 0){
			AntivirusPreferences.getAntivirusState();
		}
		canvas.drawBitmap(roundEdgeBitmap, width/2 - roundEdgeBitmap.getWidth()/2, centre-roundEdgeBitmap.getHeight()/2-2, paint);
		// Centres bgBitmap2 vertically on the block formed by the centre button plus the lower
		// half of the bottom buttons.
		canvas.drawBitmap(bgBitmap2,
				width / 2 - bgBitmap2.getWidth() / 2,
				centre - centreBtnHeight / 2
						- (bgBitmap2.getHeight() - centreBtnHeight - reportBtnHeight / 2) / 2 - 2, paint);
		// While scanning, the disabled look is drawn even if the lower half is held down.
		if (isScanning) {
			canvas.drawBitmap(centreNoClickBtnBitmap, width/2 - centreBtnWidth/2+1, centre - centreBtnHeight/2, paint);
		}else if (isCentreUnderBtnPressed) {
			canvas.drawBitmap(centreUnderBtnPressedBitmap, width/2 - centreBtnWidth/2+1, centre - centreBtnHeight/2, paint);
		}else {
			canvas.drawBitmap(centreBtnBitmap, width/2 - centreBtnWidth/2+1, centre - centreBtnHeight/2, paint);
		}		
		
		if (isReportBtnPressed) {
			// The report button's right edge and the isolation button's left edge meet at the
			// horizontal middle. Both are centred on the centre button's bottom edge, matching the
			// regions tested in onTouchEvent.
			canvas.drawBitmap(reportBtnPressedBitmap, width/2-reportBtnWidth, centre+centreBtnHeight/2-reportBtnHeight/2, paint);
		}else {
			canvas.drawBitmap(reportBtnBitmap, width/2-reportBtnWidth, centre+centreBtnHeight/2-reportBtnHeight/2, paint);
		}
		
		if (isIsolationBtnPressed) {
			canvas.drawBitmap(isolationBtnPressedBitmap, width/2+1, centre+centreBtnHeight/2-reportBtnHeight/2, paint);
		}else {
			canvas.drawBitmap(isolationBtnBitmap, width/2+1, centre+centreBtnHeight/2-reportBtnHeight/2, paint);
		}
		String strText;	
		if (isScanning) {
			// Truncates, so rate 0.456 shows 45% and 0.999 still shows 99%.
			strText = new StringBuilder(String.valueOf((int)(rate*100))).append("%").toString();
			textPaint.setColor(0xFF6DD933);
			textPaint.setTextSize(centreBtnWidth * 0.35f);
			fontText = textPaint.getFontMetrics();
			// Subtracting half of ascent plus descent (ascent is negative) puts the text's visual
			// middle at the given y, here slightly above the centre.
			canvas.drawText(strText, width / 2, centre - centreBtnWidth/16 - (fontText.ascent + fontText.descent) / 2, textPaint);
		}else{
			// Without a result in this view, the init message comes first. Otherwise the stored
			// state picks the content: 2 asks for a scan, 0 draws the smile, 1 draws the cry, and
			// any other value draws no text.
			if (!isScanned) {
				if (isInitialize) {
					strText = getResources().getString(R.string.ms_av_scan_init);
					textPaint.setTextSize(centreBtnWidth * 0.2f);
					textPaint.setColor(0xFF6DD933);
					fontText = textPaint.getFontMetrics();
					canvas.drawText(strText, width / 2, centre - centreBtnWidth/16 - (fontText.ascent + fontText.descent) / 2, textPaint);
				}else{
					if(AntivirusPreferences.getAntivirusState() == 2){
						strText = getResources().getString(R.string.ms_av_scan_please);
						textPaint.setTextSize(centreBtnWidth * 0.2f);
						textPaint.setColor(0xFF6DD933);
						fontText = textPaint.getFontMetrics();
						canvas.drawText(strText, width / 2, centre - centreBtnWidth/16 - (fontText.ascent + fontText.descent) / 2, textPaint);
					}else if(AntivirusPreferences.getAntivirusState() == 0){
						canvas.drawBitmap(smileBitmap, width/2-smileBitmap.getWidth()/2+1, centre-centreBtnHeight/2 + smileBitmap.getHeight()/4, paint);
						strText = getResources().getString(R.string.ms_av_cannot_found);
						textPaint.setTextSize(centreBtnWidth * 0.13f);
						textPaint.setColor(0xFF6DD933);
						fontText = textPaint.getFontMetrics();
						canvas.drawText(strText, width / 2, centre + centreBtnWidth/8 - (fontText.ascent + fontText.descent) / 2 - 10, textPaint);
					}else if(AntivirusPreferences.getAntivirusState() == 1){
						canvas.drawBitmap(cryBitmap, width/2-cryBitmap.getWidth()/2+1, centre-centreBtnHeight/2 + cryBitmap.getHeight()/4, paint);
						strText = getResources().getString(R.string.ms_av_found);
						textPaint.setColor(0xFFFF4F00);
						textPaint.setTextSize(centreBtnWidth * 0.13f);
						fontText = textPaint.getFontMetrics();
						canvas.drawText(strText, width / 2, centre + centreBtnWidth/8 - (fontText.ascent + fontText.descent) / 2 - 10, textPaint);						
					}
				}
			}else{
				// A result set on this view overrides the stored state.
				if (!hasVirus) {
					canvas.drawBitmap(smileBitmap, width/2-smileBitmap.getWidth()/2+1, centre-centreBtnHeight/2 + smileBitmap.getHeight()/4, paint);
					strText = getResources().getString(R.string.ms_av_cannot_found);
					textPaint.setTextSize(centreBtnWidth * 0.13f);
					textPaint.setColor(0xFF6DD933);
					fontText = textPaint.getFontMetrics();
					canvas.drawText(strText, width / 2, centre + centreBtnWidth/8 - (fontText.ascent + fontText.descent) / 2 - 10, textPaint);
				}else {
					canvas.drawBitmap(cryBitmap, width/2-cryBitmap.getWidth()/2+1, centre-centreBtnHeight/2 + cryBitmap.getHeight()/4, paint);
					strText = getResources().getString(R.string.ms_av_found);
					textPaint.setColor(0xFFFF4F00);
					textPaint.setTextSize(centreBtnWidth * 0.13f);
					fontText = textPaint.getFontMetrics();
					canvas.drawText(strText, width / 2, centre + centreBtnWidth/8 - (fontText.ascent + fontText.descent) / 2 - 10, textPaint);
				}
			}
		}
	}
	
	/**
	 * The centre button is the area within centreBtnHeight/2 of (width/2, centre), split into
	 * upper and lower parts at y = centre + centreBtnHeight/6. Outside it, but within a further
	 * reportBtnHeight/2, is the ring. There only points below the bottom buttons' top edge and
	 * within one button width of the middle count. Example: centreBtnHeight 180 and centre 428
	 * give a centre radius of 90 and a split line at y 458.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean rb;
		x = event.getX();
		y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press only sets a highlight flag and redraws; the action runs on ACTION_UP, and
			// only if the finger is released inside the same region.
			if (centreBtnHeight/2 > Math.sqrt(Math.pow(x-width/2, 2) + Math.pow(y-centre, 2)) 
					&& y > centre + centreBtnHeight/6) {				
				isCentreUnderBtnPressed = true;
				invalidate(rect);				
			}else if (centreBtnHeight/2 > Math.sqrt(Math.pow(x-width/2, 2) + Math.pow(y-centre, 2)) 
					&& y < centre + centreBtnHeight/6) {				
				isCentreUpBtnPressed = true;
				invalidate(rect);
			}else if (centreBtnHeight/2 + reportBtnHeight/2 > Math.sqrt(Math.pow(x-width/2, 2) + Math.pow(y-centre, 2))) {
				if (x > width/2 && x < width/2 + reportBtnWidth && y > centre + centreBtnHeight/2 - reportBtnHeight/2) {
					isIsolationBtnPressed = true;
					invalidate(rect);
				}else if (x < width/2 && x > width/2 - reportBtnWidth && y > centre + centreBtnHeight/2 - reportBtnHeight/2) {
					isReportBtnPressed = true;
					invalidate(rect);
				}
			}
			// Returning true for each ACTION_DOWN keeps the following MOVE and UP events coming to
			// this view.
			rb = true;			
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			// lower part of the centre button starts a scan; the upper part does nothing
			if (centreBtnHeight/2 > Math.sqrt(Math.pow(x-width/2, 2) + Math.pow(y-centre, 2)) 
					&& y > centre + centreBtnHeight/6) {				
				if (!isScanning) {
					MobclickAgent.onEvent(context, "12001");
					AntivirusFragment.handler.sendEmptyMessage(10010);
				}
			}else if (centreBtnHeight/2 > Math.sqrt(Math.pow(x-width/2, 2) + Math.pow(y-centre, 2)) 
					&& y < centre + centreBtnHeight/6) {				


			}else if (centreBtnHeight/2 + reportBtnHeight/2 > Math.sqrt(Math.pow(x-width/2, 2) + Math.pow(y-centre, 2))) {
				if (x > width/2 && x < width/2 + reportBtnWidth && y > centre + centreBtnHeight/2 - reportBtnHeight/2) {
					MobclickAgent.onEvent(context, "10019");
					// NEW_TASK is added because the view's context need not be an Activity, and
					// starting an activity from a non-Activity context requires that flag.
					Intent i= new Intent(context,SPUPQuarantineList.class);
	                if((i.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0){
	                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                }
	                context.startActivity(i);    
				}else if (x < width/2 && x > width/2 - reportBtnWidth && y > centre + centreBtnHeight/2 - reportBtnHeight/2) {
					MobclickAgent.onEvent(context, "12002");
					 Intent i= new Intent(context,ScanReportActivity.class);
		                if((i.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0){
		                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                }
		                context.startActivity(i);  
				}
			}
			// Each UP clears all highlights whether or not it landed on a button, so releasing
			// outside a button cancels the press.
			isCentreUnderBtnPressed = false;
			isCentreUpBtnPressed = false;
			isReportBtnPressed = false;
			isIsolationBtnPressed = false;
			invalidate(rect);
			rb = super.onTouchEvent(event);
		}else {
			// MOVE keeps the highlights even after the finger leaves the button; other actions,
			// such as CANCEL, clear them.
			if (event.getAction() != MotionEvent.ACTION_MOVE) {
				isCentreUnderBtnPressed = false;
				isCentreUpBtnPressed = false;
				isReportBtnPressed = false;
				isIsolationBtnPressed = false;
				invalidate(rect);
			}
			rb = super.onTouchEvent(event);
		}

		return rb;
	}
	/**
	 * Takes a fraction from 0 to 1; postInvalidate allows this to be called from a worker thread.
	 */
	public void setProgress(float f){
		rate = f;
		postInvalidate();
	}
	
	public void setIsScanning(boolean isScanning){
		this.isScanning = isScanning;
		postInvalidate();
	}

	public boolean getIsScanning(){
		return isScanning;
	}
	
	/**
	 * Also stores the result as state 1 or 0, the values onDraw reads back when this view holds no
	 * result.
	 */
	public void setHasVirus(boolean hasVirus){
		if(hasVirus)
			AntivirusPreferences.setAntivirusState(1);
		else
			AntivirusPreferences.setAntivirusState(0);
		this.hasVirus = hasVirus;
		postInvalidate();
	}

	public boolean getHasVirus(){
		return hasVirus;
	}

	public void setIsScanned(boolean isScanned){
		this.isScanned = isScanned;
		postInvalidate();
	}
	
	public void setIsInitialize(boolean isInitialize){
		this.isInitialize = isInitialize;
		postInvalidate();
	}
	
	public void cleanBitmap(){
		System.gc();
		
	}
}
