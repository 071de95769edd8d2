/*
 * Draws the speed-up screen's central gauge and handles taps on its three buttons. The gauge is a
 * background, a circle, a pointer that rotates while scanning or cleaning, a centre clean button
 * and left and right buttons, with status text. A background thread calls postInvalidate every 20
 * ms while running is true, and each onDraw turns the pointer a further 5 degrees. The static
 * flags btnl, btnr and btnb, which scanEnd and a clean tap flip, decide which buttons are enabled
 * and which text appears. ACTION_DOWN marks an enabled button as pressed, and the matching
 * ACTION_UP acts on it.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.adclean.MySharedPerferences;
import com.umeng.analytics.MobclickAgent;

//此文件用于加速页面中间进度绘制
public class SPUPInView extends View {
	/**
	 * Used for resources, the root dialog, starting activities and analytics events.
	 */
	private Context context;
	private Matrix matrix;
	private Matrix matrix2;
	private Matrix matrix3;
	// 视图的高度
	private int height;
	// 视图的宽度
	private int width;
	/**
	 * Drawn large below the centre once btnl is true; set through setR.
	 */
	private String scanResult;
	/**
	 * Refreshed from mSpeedupFragment in onDraw and used to pick paint23's colour.
	 */
	private long useagerate;
	/**
	 * Vertical centre of the gauge, set to height/2 + height/28 with integer division; for a
	 * height of 560 that is 280 + 20 = 300. Every bitmap position and touch hit-test is measured
	 * from this point and width/2.
	 */
	private float yuanxin;
	/**
	 * Megabytes appended after the memory-left label.
	 */
	private int leave;
	// 绘制点的坐标
	private float textx, texty;
	private float textx22, texty22, textx23, texty23;
	private Paint.FontMetrics fonttext, fonttext22, fonttext3;
	private long memleave;

	private float endAngle;
	/**
	 * Turns on anti-aliasing and bitmap filtering; installed on the canvas when paint is first
	 * created.
	 */
	private PaintFlagsDrawFilter mSetfil;

	private BitmapFactory.Options opts;
	// 扫描和清理时递增的角度
	private float rotateAngle;

	private Activity mactivity;
	private Boolean isBtnLeft; // 点击左侧按钮
	private Boolean isBtnRight; // 点击右侧按钮
	private Boolean cleanPressed; // 点击清理按钮
	private Boolean upPressed; // 点击上圈
	private Boolean bottomPressed; // 点击下圈
	private Boolean redbool; // 红色圆圈标识

	private float startAngle;
	/**
	 * Controls whether the pointer is drawn; scanEnd clears it and a clean tap sets it again.
	 */
	private Boolean rotatebool;
	private Boolean rotatebool2;
	/**
	 * Loop condition shared by run and run1; scanEnd sets it false, so a thread exits after its
	 * current 20 ms sleep.
	 */
	private Boolean running;
	private MAPkgManager mMaPkgManager;
	/**
	 * Status text drawn in the centre while btnl is false: the scanning label at start, the
	 * cleaning label after a clean tap.
	 */
	private String midOverContent;
	private SpeedupFragment mSpeedupFragment;
	private MemShowActivity memShowActivity;
	/**
	 * The static flags are shared by every instance and readable from other classes. btnr and btnl
	 * enable the right and left buttons; btnb true shows the clean button in its disabled image
	 * and ignores taps on it.
	 */
	public static Boolean btnr;
	public static Boolean btnl;
	public static Boolean btnu;
	public static Boolean btnl2;
	public static Boolean btnl3;
	public static Boolean btnb; // 扫描前清理按钮状态切换，改为可点 false,

	// bitmap
	private Bitmap spupBackgroundAll;
	private Bitmap spupBtnLeftOffp;
	private Bitmap spupBtnLeftOnp;
	private Bitmap spupBtnLeftNop;
	private Bitmap spupBtnRightOffp;
	private Bitmap spupBtnRightOnp;
	private Bitmap spupBtnRightNop;
	private Bitmap spupCleanOffp;
	private Bitmap spupCleanOnp;
	private Bitmap spupCleanNop;
	private Bitmap spupMidBlowp;
	private Bitmap spupMidCirclep;
	private Bitmap spupMidCircleOutp;
	private Bitmap spupMidUpRedp;
	private Bitmap spupPointp;
	private Bitmap spupMidUpBluep;

	/**
	 * Copied from the bitmaps on each draw; onTouchEvent hit-tests with them, so they stay 0 until
	 * the first draw.
	 */
	private float spupBtnLeftOffHeight;
	private float spupBtnLeftOffWidth;
	private float spupCleanOffHeight;
	private float spupCleanOffWidth;
	private float spupMidBlowHeight;
	private float spupMidBlowWidth;
	private float spupMidCircleHeight;
	private float spupMidCircleWidth;
	private float spupMidCircleOutWidth;
	/**
	 * Created once from the size at the first draw and not rebuilt afterwards.
	 */
	private Rect rect, rect2;
	private MySharedPerferences mshared;
	// root提示框
	private boolean isroot;
	private Dialog mSpup_root_dialog;
	private View mSpup_root_dialog_view;
	private Button mSpup_root_dialog_btn;

	/**
	 * Starts in the scanning state with all three buttons disabled and launches the rotation
	 * thread at once. It also reads the root flag from shared preferences and builds the root
	 * dialog, whose button dismisses it.
	 */
	public SPUPInView(Context context) {
		super(context);
		this.context = context;
		mactivity = mactivity;
		isBtnLeft = false;
		isBtnRight = false;
		cleanPressed = false;
		upPressed = false;
		bottomPressed = false;
		btnu = true;
		redbool = false;
		rotatebool = true;
		rotatebool2 = true;
		running = true;

		midOverContent = context.getResources().getString(
				R.string.ms_spup_scan_ing);
		mSpeedupFragment = new SpeedupFragment();
		btnr = false; // 扫描前右侧按钮状态，改为可点 true,
		btnl = false; // 扫描前左侧按钮状态，改为可点 true,
		btnb = true; // 扫描前清理按钮状态切换，改为可点 false,

		mSetfil = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);

		new Thread(run).start();
		// root提示框是否弹出
		if (mshared == null) {
			mshared = MySharedPerferences.GetInstance();
		}
		isroot = mshared.getIsRoot();
		mSpup_root_dialog = new Dialog(context, R.style.dialog);
		mSpup_root_dialog_view = LayoutInflater.from(context).inflate(
				R.layout.ad_root_dialog, null);
		mSpup_root_dialog.setContentView(mSpup_root_dialog_view);
		mSpup_root_dialog_btn = (Button) mSpup_root_dialog_view
				.findViewById(R.id.ad_rootdialog_btn);
		mSpup_root_dialog_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSpup_root_dialog.dismiss();

			}
		});
	}

	// 扫描时的转动线程
	Runnable run = new Runnable() {
		@Override
		public void run() {
			rotateAngle = 0;
			SpeedupFragment.mhandler.sendEmptyMessage(10001);
			while (running) {
				rotateAngle += 1;
				postInvalidate();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Same loop as run without the handler message; started again by a clean tap.
	 */
	Runnable run1 = new Runnable() {
		@Override
		public void run() {
			rotateAngle = 0;
			while (running) {

				rotateAngle += 1;
				postInvalidate();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * The paints are created lazily in the first onDraw and restyled on each frame.
	 */
	private Paint mPaintBg = null;
	private Paint paint;
	private Paint paint2;
	private Paint paint22;
	private Paint paint23;
	private Paint paint3;
	private RectF rectBg = null;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Rebuilds the layout from the current size on each frame, then paints in order, so later
	 * bitmaps cover earlier ones: background, circle, blue or red highlight, pointer, top piece,
	 * rim, clean button, side buttons and finally text.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.setDrawFilter(mSetfil);
		}
		if (paint2 == null) {
			paint2 = new Paint();
		}
		if (paint22 == null) {
			paint22 = new Paint();
		}
		if (paint23 == null) {
			paint23 = new Paint();
		}
		if (paint3 == null) {
			paint3 = new Paint();
		}
		// 获得进度高宽用于后续绘制
		width = getWidth();
		height = getHeight();

		if (opts == null) {
			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
		}
		// Every bitmap is fetched through MASafeGuard on each frame rather than cached in this
		// view.
		spupBackgroundAll = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.ms_custom_view_bg);
		spupBtnLeftOffp = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.spup_bla);
		spupBtnLeftOnp = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.spup_blb);
		spupBtnLeftNop = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.spup_blaaa);

		spupBtnRightOffp = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.spup_bra);
		spupBtnRightOnp = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.spup_brb);
		spupBtnRightNop = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.spup_braaa);

		spupCleanOffp = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.spup_bma);
		spupCleanOnp = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.spup_bmb);
		spupCleanNop = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.spup_bmaaa);
		spupMidBlowp = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.spup_bp01);
		spupMidCirclep = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.spup_bp03);
		spupMidCircleOutp = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.ms_custom_view_round_edge);
		spupMidUpRedp = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.ad_bp022);
		spupPointp = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.spup_tate);
		spupMidUpBluep = MASafeGuard.getInstance().getBitmapByresID(
				R.drawable.antivirus_progress);

		// 记录左右侧按钮宽高
		spupBtnLeftOffWidth = spupBtnLeftOffp.getWidth();
		spupBtnLeftOffHeight = spupBtnLeftOffp.getHeight();
		// 记录点中部件的宽高
		spupCleanOffWidth = spupCleanOffp.getWidth();
		spupCleanOffHeight = spupCleanOffp.getHeight();
		spupMidBlowWidth = spupMidBlowp.getWidth();
		spupMidBlowHeight = spupMidBlowp.getHeight();
		spupMidCircleWidth = spupMidCirclep.getWidth();
		spupMidCircleHeight = spupMidCirclep.getHeight();
		spupMidCircleOutWidth = spupMidCircleOutp.getWidth();
		yuanxin = height / 2 + height / 28;
		// The matrix is placed with its origin at the gauge centre only once. Each draw then
		// post-rotates it 5 degrees about that same point, so the pointer bitmap turns around its
		// own top-left corner. Any redraw, whether from the thread, a touch or a setter, advances
		// it by 5 degrees.
		if (matrix == null) {
			matrix = new Matrix();
			matrix.setTranslate(width / 2, yuanxin - 1);
		}
		matrix.postRotate(5, width / 2, yuanxin - 1);
		// 绘制文字
		paint2.setColor(getResources().getColor(R.color.bule));
		paint2.setTextSize(spupCleanOffWidth * (0.15f));
		paint2.setTextAlign(Paint.Align.CENTER);
		paint2.setAntiAlias(true);
		paint22.setColor(getResources().getColor(R.color.hui));
		paint22.setTextSize(spupCleanOffWidth * (0.1f));
		paint22.setTextAlign(Paint.Align.CENTER);
		paint22.setAntiAlias(true);
		// 剩余百分比信息
		if (useagerate <= 70) {
			paint23.setColor(getResources().getColor(R.color.green));
		} else if (useagerate <= 85) {
			paint23.setColor(getResources().getColor(R.color.green));
		} else {
			paint23.setColor(getResources().getColor(R.color.chengse));
		}
		paint23.setTextSize(spupCleanOffWidth * (0.3f));
		paint23.setTextAlign(Paint.Align.CENTER);
		paint23.setAntiAlias(true);
		paint23.setFakeBoldText(true);

		fonttext = paint2.getFontMetrics();
		// Subtracting half of (ascent + descent) lowers the baseline so the glyphs are centred on
		// the given y. The ascent is negative, so the sum is usually negative.
		textx = width / 2;
		texty = yuanxin - spupCleanOffWidth / 16
				- (fonttext.ascent + fonttext.descent) / 2;

		fonttext22 = paint22.getFontMetrics();
		textx22 = width / 2;
		textx23 = width / 2;
		texty22 = yuanxin + spupCleanOffWidth / 8
				- (fonttext22.ascent + fonttext22.descent) / 2;
		texty23 = yuanxin - spupCleanOffWidth / 14
				- (fonttext22.ascent + fonttext22.descent) / 2;

		fonttext3 = paint3.getFontMetrics();

		if (rect == null) {
			rect = new Rect(0, 0, width, height);
		}
		if (rect2 == null) {
			rect2 = new Rect(0, 0, width, height);
		}
		canvas.drawBitmap(spupBackgroundAll, null, rect, paint);
		// 旧的手机指针背景
		canvas.drawBitmap(spupMidCirclep,
				width / 2 - spupMidCircleWidth / 2,
				yuanxin - spupMidCircleHeight / 2, paint);
		// 圆圈高亮背景
		if (redbool == false) {
			canvas.drawBitmap(spupMidUpBluep,
					width / 2 - spupMidCircleWidth / 2, yuanxin
							- spupMidCircleHeight / 2-2, paint);
		} else {
			canvas.drawBitmap(spupMidUpRedp,
					width / 2 - spupMidCircleWidth / 2, yuanxin
							- spupMidCircleHeight / 2-2, paint);
		}

		// 绘制指针动画
		if (rotatebool == true) {
			// 点缀
			canvas.drawBitmap(spupPointp, matrix, paint);
			if (rotatebool2 == true) {
				rotatebool2 = false;
			}
		}

		// 绘制吹风口顶
		canvas.drawBitmap(spupMidBlowp, width / 2 - spupMidBlowWidth / 2,
				yuanxin - spupCleanOffHeight / 2
						- (spupMidBlowHeight - spupCleanOffHeight- spupBtnLeftOffHeight /2) / 2-2, paint);
		canvas.drawBitmap(spupMidCircleOutp, width / 2 - spupMidCircleOutWidth
				/ 2, yuanxin - spupMidCircleOutWidth / 2-2, paint);
		// 判断状态显示清理按钮样式
		if (cleanPressed == false && upPressed == false) {
			if (btnb == true) {
				canvas.drawBitmap(spupCleanNop, width / 2 - spupCleanOffWidth
						/ 2+1, yuanxin - spupCleanOffHeight / 2, paint);
			} else {
				canvas.drawBitmap(spupCleanOffp, width / 2 - spupCleanOffWidth
						/ 2+1, yuanxin - spupCleanOffHeight / 2, paint);
			}
		} else if (cleanPressed == true) {
			canvas.drawBitmap(spupCleanOnp, width / 2 - spupCleanOffWidth
					/ 2+1, yuanxin - spupCleanOffHeight / 2, paint);
		}
		// 绘制左侧按钮
		if (!isBtnLeft) {
			if (btnl == true) {
				canvas.drawBitmap(spupBtnLeftOffp, width / 2 - spupBtnLeftOffWidth,
						yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2,
						paint);
			} else {
				canvas.drawBitmap(spupBtnLeftNop, width / 2 - spupBtnLeftOffWidth,
						yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2,
						paint);
			}
		} else {
			canvas.drawBitmap(spupBtnLeftOnp, width / 2 - spupBtnLeftOffWidth,
					yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2,
					paint);
		}

		// 绘制右侧按钮
		if (!isBtnRight) {
			if (btnr == true) {
				Log.d("abc", "开");
				canvas.drawBitmap(spupBtnRightOffp, width / 2+1, yuanxin
						+ spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2, paint);
			} else {
				Log.d("abc", "关");
				canvas.drawBitmap(spupBtnRightNop, width / 2+1, yuanxin
						+ spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2, paint);
			}
		} else {
			canvas.drawBitmap(spupBtnRightOnp, width / 2+1, yuanxin
					+ spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2, paint);
		}

		// After scanEnd, this shows the memory left and scanResult, so setR should have supplied
		// text by then. Before that, only the status label is drawn.
		if (btnl == true) {

			useagerate = mSpeedupFragment.getUsageRate();
			// 绘制进度百分比
			canvas.drawText(new StringBuilder(context.getResources().getString(
					R.string.ms_spup_memory_leave))
					.append(leave)
					.append("M").toString(), textx22, texty22, paint22);
			canvas.drawText(scanResult, textx23, texty23, paint23);
		} else {

			canvas.drawText(midOverContent, textx, texty, paint2);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();
		// 点击判断
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (spupCleanOffHeight / 2 > Math.sqrt(Math.pow(touchX - width / 2,
					2) + Math.pow(touchY - yuanxin, 2))
					&& touchY > yuanxin + spupCleanOffHeight / 6) {
				if (btnb == false) {
					cleanPressed = true;
					invalidate();
				}

			} else if (spupCleanOffHeight / 2 > Math.sqrt(Math.pow(touchX
					- width / 2, 2)
					+ Math.pow(touchY - yuanxin, 2))
					&& touchY < yuanxin + spupCleanOffHeight / 6) {

			} else if (spupCleanOffHeight / 2 + spupBtnLeftOffHeight / 2 > Math
					.sqrt(Math.pow(touchX - width / 2, 2)
							+ Math.pow(touchY - yuanxin, 2))) {
				// 判断点在右侧圈
				if (touchX > width / 2
						&& touchX < (width / 2 + spupBtnLeftOffWidth)
						&& touchY > (yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2)) {
					Log.d("bitmap", "点中右侧按钮");
					if (btnr == true) {
						isBtnRight = true;
						invalidate();
					}
				} else if (touchX < width / 2
						&& touchX > (width / 2 - spupBtnLeftOffWidth)
						&& touchY > (yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2)) {
					// 判断点在左侧圈
					if (btnl == true) {
						isBtnLeft = true;
						invalidate();
					}
				}
			}

			// Returning true on ACTION_DOWN keeps the later MOVE and UP events coming to this
			// view.
			return true;

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			// ACTION_UP acts only when the press flag for the same area was set on ACTION_DOWN,
			// and that flag is set only if the button was enabled.
			if (spupCleanOffHeight / 2 > Math.sqrt(Math.pow(touchX - width / 2,
					2) + Math.pow(touchY - yuanxin, 2))
					&& touchY > yuanxin + spupCleanOffHeight / 6) {
				if (cleanPressed == true) {// 判断是否点击清理按钮

					// A clean tap puts the view back into the in-progress state: buttons disabled,
					// cleaning label shown, pointer visible, rotation thread restarted. It then
					// sends message 10002 to the fragment's handler.
					MobclickAgent.onEvent(context, "10001");
					btnr = false; // 扫描前右侧按钮状态，改为可点 true,
					btnl = false; // 扫描前左侧按钮状态，改为可点 true,
					btnb = true; // 扫描前清理按钮状态切换，改为可点 false,

					midOverContent = context.getResources().getString(
							R.string.ms_spup_clean_ing);
					invalidate();
					running = true;
					rotatebool = true;
					new Thread(run1).start();
					SpeedupFragment.mhandler.sendEmptyMessage(10002);
					invalidate();

				}
			} else if (spupCleanOffHeight / 2 > Math.sqrt(Math.pow(touchX
					- width / 2, 2)
					+ Math.pow(touchY - yuanxin, 2))
					&& touchY < yuanxin + spupCleanOffHeight / 6) {
				// 判断点击红色圈
				if (upPressed == true) {

				}
			} else if (spupCleanOffHeight / 2 + spupBtnLeftOffHeight / 2 > Math
					.sqrt(Math.pow(touchX - width / 2, 2)
							+ Math.pow(touchY - yuanxin, 2))) {
				// 判断点在右侧圈
				if (touchX > width / 2
						&& touchX < (width / 2 + spupBtnLeftOffWidth)
						&& touchY > (yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2)) {
					// 点中右侧，打开卸载列表
					if (isBtnRight) {// 判断按钮状态
						MobclickAgent.onEvent(context, "10009");
						// A right-button release opens SPUPUninstallList, and a left-button
						// release opens MemShowActivity.
						Intent intent = new Intent(context,
								SPUPUninstallList.class);
						context.startActivity(intent);
					}
				} else if (touchX < width / 2
						&& touchX > (width / 2 - spupBtnLeftOffWidth)
						&& touchY > (yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2)
						&& isBtnLeft) {
					MobclickAgent.onEvent(context, "10002");
					Intent intent = new Intent(context, MemShowActivity.class);
					context.startActivity(intent);

				}
			}
			// Every release clears all press flags, so the next draw shows the unpressed images.
			cleanPressed = false;
			upPressed = false;
			isBtnRight = false;
			isBtnLeft = false;
			invalidate();
			return super.onTouchEvent(event);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// Moves leave the press flags as they are, so a held button stays highlighted.
			return super.onTouchEvent(event);
		}

		// Any other action, such as a cancel, also clears the press flags.
		cleanPressed = false;
		upPressed = false;
		isBtnRight = false;
		isBtnLeft = false;
		invalidate();
		return super.onTouchEvent(event);
	}

	/**
	 * Uses postInvalidate, so it can be called from a non-UI thread.
	 */
	public void setR(String R) {
		this.scanResult = R;
		postInvalidate();

	}

	/**
	 * Also redraws through postInvalidate, so it is callable off the UI thread.
	 */
	public void setLeave(int leave) {
		this.leave = leave; // 设置剩余的内存参数总量
		postInvalidate();
	}

	public void invalidateNow() {
		postInvalidate();

	}

	/**
	 * Ends the rotation: both loops stop, the pointer is hidden, the three buttons become enabled
	 * and the status text is reset to the scanning label. Because btnl becomes true, onDraw shows
	 * the memory text instead of that label.
	 */
	public void scanEnd() {
		running = false;
		rotatebool = false;
		btnr = true; // 扫描前右侧按钮状态，改为可点 true,
		btnl = true; // 扫描前左侧按钮状态，改为可点 true,
		btnb = false; // 扫描前清理按钮状态切换，改为可点 false,
		midOverContent = context.getResources().getString(
				R.string.ms_spup_scan_ing);
		invalidateNow();
	}

	/**
	 * Only asks the VM to run garbage collection; the bitmap fields are left as they are.
	 */
	public void cleanbitmap() {
		System.gc();
	}
}
