/*
 * Draws an antivirus scan dial and turns taps on it into actions. The dial has a centred progress
 * ring, a white arc that shrinks as the scan advances, a round centre button, and two half-buttons
 * below it: report on the left and isolation on the right. onDraw picks what the centre shows in a
 * fixed order: scanning progress first; then, if no scan has finished, the engine-initialising
 * text or the result stored in AntivirusPreferences; otherwise the hasVirus result. The setters
 * change this state and call postInvalidate, so they can be called off the UI thread. onTouchEvent
 * hit-tests circles around (width / 2, centre), which onDraw computes, so taps before the first
 * draw see zero geometry.
 */
package calbelia.safeguard.antivirus;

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
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.speedup.SPUPQuarantineList;

public class AntivirusView extends View {
	private static final String TAG = AntivirusView.class.getSimpleName();

	/** 绘制画布宽度 */
	private int width;
	/** 绘制画布高度 */
	private int height;
	/** 背景 */
	private Bitmap bgBitmap;
	/** 背景2 */
	private Bitmap bgBitmap2;
	/** 进度条 */
	private Bitmap progressBitmap;
	/** 进度条2 */
	private Bitmap progressBitmapRed;
	/** 角落 */
	private Bitmap roundEdgeBitmap;
	/** 背景尺寸矩形 */
	private Rect rect;
	/** 画笔 */
	private Paint paint;
	private Paint arcPaint;
	private Context context;
	/**
	 * Scan progress as a fraction from 0 to 1. For example, 0.25 shows "25%" and removes a quarter
	 * of the arc sweep.
	 */
	private float rate;
	/** 触屏事件x坐标 */
	private float x;
	/** 触屏事件y坐标 */
	private float y;
	/** 中心按钮图片 **/
	private Bitmap centreBtnBitmap;
	/** 中心按钮按下时图片 **/
	private Bitmap centreUnderBtnPressedBitmap;
	private Bitmap reportBtnBitmap;
	private Bitmap reportBtnPressedBitmap;
	private Bitmap isolationBtnBitmap;
	private Bitmap isolationBtnPressedBitmap;
	/**
	 * The four pressed flags are set on ACTION_DOWN and drive the pressed bitmaps. ACTION_UP and
	 * any other action except ACTION_MOVE clear them.
	 */
	private boolean isCentreUnderBtnPressed;
	private boolean isCentreUpBtnPressed;
	private boolean isReportBtnPressed;
	private boolean isIsolationBtnPressed;
	/**
	 * Vertical centre of the dial in pixels, computed in onDraw and reused by every touch hit
	 * test.
	 */
	private float centre;

	private float centreBtnWidth;
	private float centreBtnHeight;

	/**
	 * The isolation button is laid out and hit-tested with these same sizes, so both lower buttons
	 * must have matching bitmaps.
	 */
	private float reportBtnWidth;
	private float reportBtnHeight;
	private boolean isScanning;
	private boolean hasVirus;

	private Bitmap centreNoClickBtnBitmap;
	private Bitmap cryBitmap;
	private Bitmap smileBitmap;

	private boolean isScanned;
	private boolean isInitialize;// 杀毒引擎初始化
	/**
	 * startAngle is where the arc begins, in canvas degrees (clockwise from 3 o'clock). endAngle
	 * serves both as the full sweep and as the scale for progress.
	 */
	private float startAngle;
	private float endAngle;
	private RectF rectF;
	/** 居中字体 */
	private Paint textPaint;
	private Paint textPaint1;

	private Paint.FontMetrics fontText;

	/**
	 * Only clears state and creates the paints. Bitmaps, sizes and layout are first set in onDraw,
	 * so width, height and centre stay 0 until the view is drawn.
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
		textPaint1 = new Paint();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Every bitmap is fetched again on each draw. All later layout comes from their pixel
		// sizes.
		bgBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.ms_custom_view_bg);
		bgBitmap2 = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.ad_bp01);
		progressBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.antivirus_progress);
		progressBitmapRed=MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.ad_bp022);
		roundEdgeBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.ms_custom_view_round_edge);
		centreBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.antivirus_centre_btn_normal);
		centreUnderBtnPressedBitmap = MASafeGuard.getInstance()
				.getBitmapByresID(R.drawable.antivirus_centre_under_btn_pressed);
		centreNoClickBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.antivirus_centre_up_btn_pressed);
		reportBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.antivirus_report_btn_nomal);
		reportBtnPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.antivirus_report_btn_pressed);
		isolationBtnBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.antivirus_isolation_btn_nomal);
		isolationBtnPressedBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.antivirus_isolation_btn_pressed);
		smileBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.antivirus_smile);

		cryBitmap = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.antivirus_cry);

		centreBtnWidth = centreBtnBitmap.getWidth();
		centreBtnHeight = centreBtnBitmap.getHeight();

		reportBtnWidth = reportBtnBitmap.getWidth();
		reportBtnHeight = reportBtnBitmap.getHeight();

		// The arc leaves a gap at the bottom where the lower buttons sit. With report width 100
		// and centre width 200, the ratio is 1/3 and sin ≈ 0.327 rad ≈ 18.75°. So startAngle ≈
		// 163.75 and endAngle ≈ 212.5, and the arc ends near 16.25°, just right of the bottom.
		startAngle = (float) (180 - Math.sin(reportBtnWidth
				/ (reportBtnWidth + centreBtnWidth)) / Math.PI * 180 + 2.5);
		endAngle = (float) (2 * Math.sin(reportBtnWidth
				/ (reportBtnWidth + centreBtnWidth)) / Math.PI * 180 + 180 - 5);

		paint.setAntiAlias(true);
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		// The stroke is about half a lower-button height thick, so the white arc covers the ring
		// bitmap drawn under it.
		arcPaint.setStrokeWidth(reportBtnHeight / 2 + 3);
		arcPaint.setColor(Color.WHITE);
		textPaint.setColor(0xff6dd933);
		textPaint.setTextSize(centreBtnWidth * 0.35f);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);

		// The grey, smaller text paint is configured here but is not drawn with in this method.
		textPaint1.setColor(this.getResources().getColor(R.color.hui));
		textPaint1.setTextSize(centreBtnWidth * 0.10f);
		textPaint1.setTextAlign(Paint.Align.CENTER);
		textPaint1.setAntiAlias(true);

		width = getWidth();
		height = getHeight();
		// Integer division: a height of 560 gives 280 + 20 = 300, placing the dial slightly below
		// the middle.
		centre = height / 2 + height / 28;
		rect = new Rect(0, 0, width, height);
		// An oval around the centre button, enlarged by a quarter of the report button height on
		// each side so the stroke sits over the ring. The ±1 and ±2 pixel nudges trim it slightly.
		rectF = new RectF(width / 2 - centreBtnWidth / 2
				- reportBtnHeight / 4 + 2, centre - centreBtnHeight / 2
				- reportBtnHeight / 4 - 1, width / 2 + centreBtnWidth / 2
				+ reportBtnHeight / 4 - 2, centre + centreBtnHeight / 2
				+ reportBtnHeight / 4 + 1);
		canvas.drawBitmap(bgBitmap, null, rect, paint);

		/** 使进度条居中 */
		canvas.drawBitmap(progressBitmap, width / 2 - progressBitmap.getWidth()
				/ 2, centre - progressBitmap.getHeight() / 2 - 2, paint);
		if (isScanning) {
			// The arc end stays fixed while its start advances. At rate 0.5 with endAngle 212.5,
			// it starts at 163.75 + 106.25 = 270 and sweeps 106.25°. At rate 1 the sweep is 0,
			// revealing the whole ring.
			canvas.drawArc(rectF, startAngle + rate * endAngle, endAngle
					- rate * endAngle, false, arcPaint);
		} else if (AntivirusPreferences.getAntivirusState() != 0
				&& AntivirusPreferences.getAntivirusState() == 1) {
		}
		// The rounded edge and the second background are drawn after the arc, so they frame it
		// rather than being covered.
		canvas.drawBitmap(
				roundEdgeBitmap,
				width / 2 - roundEdgeBitmap.getWidth() / 2,
				centre - roundEdgeBitmap.getHeight() / 2 - 2, paint);

		canvas.drawBitmap(
				bgBitmap2,
				width / 2 - bgBitmap2.getWidth() / 2,
				centre - centreBtnHeight / 2
						- (bgBitmap2.getHeight() - centreBtnHeight - reportBtnHeight / 2)
						/ 2 - 2, paint);

		/** 使中心按钮居中 */
		if (isScanning) {
			// While scanning, the centre always shows the not-clickable bitmap, whatever the press
			// flags say.
			canvas.drawBitmap(centreNoClickBtnBitmap,
					width / 2 - centreBtnWidth / 2 + 1,
					centre - centreBtnHeight / 2, paint);
		} else if (isCentreUnderBtnPressed) {
			canvas.drawBitmap(centreUnderBtnPressedBitmap, width / 2
					- centreBtnWidth / 2 + 1, centre - centreBtnHeight / 2,
					paint);
		} else if (isCentreUpBtnPressed) {
			canvas.drawBitmap(centreUnderBtnPressedBitmap, width / 2
					- centreBtnWidth / 2 + 1, centre - centreBtnHeight / 2,
					paint);
		} else {
			canvas.drawBitmap(centreBtnBitmap,
					width / 2 - centreBtnWidth / 2 + 1, centre - centreBtnHeight
							/ 2, paint);
		}
		// Each lower button's top sits half its height above the centre button's bottom edge, so
		// it straddles that edge. Report extends left from the middle, isolation right from width
		// / 2 + 1.
		if (isReportBtnPressed) {
			canvas.drawBitmap(reportBtnPressedBitmap, width / 2 - reportBtnWidth,
					centre + centreBtnHeight / 2 - reportBtnHeight / 2, paint);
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

		String strScanning = null;
		if (isScanning) {
			strScanning = (int) (rate * 100) + "%";
			textPaint.setColor(0xff6dd933);
			textPaint.setTextSize(centreBtnWidth * 0.35f);
			fontText = textPaint.getFontMetrics();
			// Subtracting half of (ascent + descent) moves the baseline so the text's visual
			// middle lands on the target y. Ascent is negative, so this shifts the text down.
			canvas.drawText(strScanning, width / 2, centre - centreBtnWidth
					/ 16 - (fontText.ascent + fontText.descent) / 2, textPaint);

		} else if (!isScanned) {
			// Initialisation takes priority over any stored result.
			if (isInitialize) {
				strScanning = getResources().getString(
						R.string.ms_av_scan_init);
				textPaint.setTextSize(centreBtnWidth * 0.15f);
				textPaint.setColor(this.getResources().getColor(
						R.color.deep_grey));
				fontText = textPaint.getFontMetrics();
				canvas.drawText(strScanning, width / 2,
						centre - centreBtnWidth / 16
								- (fontText.ascent + fontText.descent) / 2,
						textPaint);
			} else if (AntivirusPreferences.getAntivirusState() == 2) {
				strScanning = getResources().getString(
						R.string.ms_av_scan_please);
				textPaint.setTextSize(centreBtnWidth * 0.15f);
				textPaint.setColor(this.getResources().getColor(
						R.color.deep_grey));
				fontText = textPaint.getFontMetrics();

				canvas.drawText(strScanning, width / 2,
						centre - centreBtnWidth / 16
								- (fontText.ascent + fontText.descent) / 2,
						textPaint);
			} else if (AntivirusPreferences.getAntivirusState() == 0) {
				canvas.drawBitmap(smileBitmap,
						width / 2 - smileBitmap.getWidth() / 2 + 1, centre
								- centreBtnHeight / 2 + smileBitmap.getHeight()
								/ 4, paint);
				strScanning = getResources().getString(
						R.string.ms_av_cannot_found);
				textPaint.setColor(0xff6dd933);
				textPaint.setTextSize(centreBtnWidth * 0.13f);
				fontText = textPaint.getFontMetrics();
				canvas.drawText(strScanning, width / 2, centre + centreBtnWidth
						/ 8 - (fontText.ascent + fontText.descent) / 2 - 10,
						textPaint);
			} else if (AntivirusPreferences.getAntivirusState() == 1) {
				canvas.drawBitmap(cryBitmap, width / 2 - cryBitmap.getWidth()
						/ 2 + 1, centre - centreBtnHeight / 2
						+ cryBitmap.getHeight() / 4, paint);
				strScanning = getResources().getString(R.string.ms_av_found);
				textPaint.setColor(0xFFFF4F00);
				textPaint.setTextSize(centreBtnWidth * 0.13f);
				fontText = textPaint.getFontMetrics();
				// On an infected result, the red ring is drawn over everything drawn so far,
				// including the buttons.
				canvas.drawBitmap(
						progressBitmapRed,
						width / 2 - progressBitmapRed.getWidth() / 2,
						centre - progressBitmapRed.getHeight() / 2
								- 2, paint);
				canvas.drawText(strScanning, width / 2, centre + centreBtnWidth
						/ 8 - (fontText.ascent + fontText.descent) / 2 - 10,
						textPaint);
			}
		} else {// 扫描完毕
			// After a finished scan the field hasVirus decides the face, not the stored preference
			// state.
			if (!hasVirus) {
				canvas.drawBitmap(smileBitmap,
						width / 2 - smileBitmap.getWidth() / 2 + 1, centre
								- centreBtnHeight / 2 + smileBitmap.getHeight()
								/ 4, paint);
				strScanning = getResources().getString(
						R.string.ms_av_cannot_found);
				textPaint.setColor(0xff6dd933);
				textPaint.setTextSize(centreBtnWidth * 0.13f);
				fontText = textPaint.getFontMetrics();
				canvas.drawText(strScanning, width / 2, centre + centreBtnWidth
						/ 8 - (fontText.ascent + fontText.descent) / 2 - 10,
						textPaint);
			} else {

				canvas.drawBitmap(cryBitmap, width / 2 - cryBitmap.getWidth()
						/ 2 + 1, centre - centreBtnHeight / 2
						+ cryBitmap.getHeight() / 4, paint);
				strScanning = getResources().getString(R.string.ms_av_found);
				textPaint.setColor(0xFFFF4F00);
				textPaint.setTextSize(centreBtnWidth * 0.13f);
				fontText = textPaint.getFontMetrics();
				canvas.drawBitmap(
						progressBitmapRed,
						width / 2 - progressBitmapRed.getWidth() / 2,
						centre - progressBitmapRed.getHeight() / 2
								- 2, paint);
				canvas.drawText(strScanning, width / 2, centre + centreBtnWidth
						/ 8 - (fontText.ascent + fontText.descent) / 2 - 10,
						textPaint);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Starting at true means ACTION_DOWN is always consumed. That is what keeps the rest of
		// the gesture coming to this view.
		boolean returnValue = true;
		x = event.getX();
		y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The centre button is a circle of radius centreBtnHeight / 2, split by a line
			// centreBtnHeight / 6 below centre. With height 200, the radius is 100 and the split
			// is about 33 px below centre. A point exactly on the split line matches neither half.
			if (centreBtnHeight / 2 > Math.sqrt(Math.pow(x - width / 2, 2)
					+ Math.pow(y - centre, 2))
					&& y > centre + centreBtnHeight / 6) {
				isCentreUnderBtnPressed = true;
				invalidate(rect);
			} else if (centreBtnHeight / 2 > Math.sqrt(Math.pow(x - width / 2,
					2) + Math.pow(y - centre, 2))
					&& y < centre + centreBtnHeight / 6) {
				isCentreUpBtnPressed = true;
				invalidate(rect);
			} else if (centreBtnHeight / 2 + reportBtnHeight / 2 > Math.sqrt(Math
					.pow(x - width / 2, 2) + Math.pow(y - centre, 2))) {
				if (x > width / 2 && x < width / 2 + reportBtnWidth
						&& y > centre + centreBtnHeight / 2 - reportBtnHeight
						/ 2) {
					isIsolationBtnPressed = true;
					invalidate(rect);
				} else if (x < width / 2 && x > width / 2 - reportBtnWidth
						&& y > centre + centreBtnHeight / 2 - reportBtnHeight
						/ 2) {
					isReportBtnPressed = true;
					invalidate(rect);
				}

			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Actions use the position where the finger lifts. Because ACTION_MOVE does nothing, a
			// press that started elsewhere still triggers whatever lies under the release point.
			if (centreBtnHeight / 2 > Math.sqrt(Math.pow(x - width / 2, 2)
					+ Math.pow(y - centre, 2))
					&& y > centre + centreBtnHeight / 6) {
				// Both centre halves do the same thing. While no scan runs, they log event 12001,
				// store the start time as "yyyy-MM-dd HH:mm", and send message 10010 to the
				// fragment handler.
				if (!isScanning) {
					MobclickAgent.onEvent(context, "12001");
					String time = new SimpleDateFormat("yyyy-MM-dd HH:mm")
							.format(new Date());
					AntivirusPreferences.setLastScanTime(time);
					AntivirusFragment.handler
							.sendEmptyMessage(10010);
				}
			} else if (centreBtnHeight / 2 > Math.sqrt(Math.pow(x - width / 2,
					2) + Math.pow(y - centre, 2))
					&& y < centre + centreBtnHeight / 6) {
				if (!isScanning) {
					MobclickAgent.onEvent(context, "12001");
					String time = new SimpleDateFormat("yyyy-MM-dd HH:mm")
							.format(new Date());
					AntivirusPreferences.setLastScanTime(time);
					AntivirusFragment.handler
							.sendEmptyMessage(10010);
				}
			} else if (centreBtnHeight / 2 + reportBtnHeight / 2 > Math.sqrt(Math
					.pow(x - width / 2, 2) + Math.pow(y - centre, 2))) {
				if (x > width / 2 && x < width / 2 + reportBtnWidth
						&& y > centre + centreBtnHeight / 2 - reportBtnHeight
						/ 2) {
					// The lower buttons are not blocked while scanning.
					MobclickAgent.onEvent(context, "10019");
					Intent qanVir = new Intent(context,
							SPUPQuarantineList.class);
					// Starting an Activity from a context that is not an Activity requires
					// FLAG_ACTIVITY_NEW_TASK.
					if ((qanVir.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
						qanVir.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(qanVir);

				} else if (x < width / 2 && x > width / 2 - reportBtnWidth
						&& y > centre + centreBtnHeight / 2 - reportBtnHeight
						/ 2) {
					MobclickAgent.onEvent(context, "12002");
					Intent qanVir = new Intent(context, ScanReportActivity.class);
					if ((qanVir.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
						qanVir.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(qanVir);
				}

			}
			isCentreUnderBtnPressed = false;
			isCentreUpBtnPressed = false;
			isReportBtnPressed = false;
			isIsolationBtnPressed = false;
			invalidate(rect);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		} else {
			// Cancel and other actions only clear highlights and never start anything.
			isCentreUnderBtnPressed = false;
			isCentreUpBtnPressed = false;
			isReportBtnPressed = false;
			isIsolationBtnPressed = false;
			invalidate(rect);
		}
		// the down event is consumed here; the rest go to the default handling
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			returnValue = super.onTouchEvent(event);
		}
		return returnValue;

	}

	public void setProgress(float rate) {
		this.rate = rate;
		postInvalidate();
	}

	public void setIsScanning(boolean isScanning) {
		this.isScanning = isScanning;
		postInvalidate();
	}

	public boolean getIsScanning() {
		return isScanning;
	}

	/**
	 * Also stores state 1 or 0, which the not-yet-scanned branch of onDraw reads on later draws.
	 */
	public void setHasVirus(boolean hasVirus) {
		if (hasVirus) {
			AntivirusPreferences
					.setAntivirusState(1);
		} else {
			AntivirusPreferences
					.setAntivirusState(0);
		}
		this.hasVirus = hasVirus;
		postInvalidate();
	}

	public boolean getHasVirus() {
		return hasVirus;
	}

	/**
	 * True switches onDraw to the result branch driven by hasVirus.
	 */
	public void setIsScanned(boolean isScanned) {
		this.isScanned = isScanned;
		postInvalidate();
	}

	public void setIsInitialize(boolean isInitialize) {
		this.isInitialize = isInitialize;
		postInvalidate();
	}

	/**
	 * Only requests a garbage collection; the bitmap fields keep their references.
	 */
	public void cleanBitmap() {
		System.gc();
	}

}
