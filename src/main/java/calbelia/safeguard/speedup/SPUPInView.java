/*
 * Draws a speed-up dial and turns taps on it into actions. The constructor starts a thread that
 * asks for a redraw every 20 ms while `running` is true. Each `onDraw` adds 5 degrees to the
 * pointer matrix, so the pointer keeps spinning. The host calls `scanEnd` to stop the spin and
 * enable the buttons, and feeds the text through `setR` and `setLeave`. A touch zone pressed on
 * `ACTION_DOWN` acts on `ACTION_UP` in the same zone: the centre starts cleaning through
 * `SpeedupFragment.mhandler`, the right button opens `SPUPUninstallList` and the left opens
 * `MemShowActivity`.
 */
package calbelia.safeguard.speedup;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.adclean.MySharedPerferences;

public class SPUPInView extends View {
	/**
	 * Puts the view in its scanning state. The side buttons are off, and `btnb` true marks the
	 * centre button as disabled. Because those flags are static, building a second instance also
	 * resets them for the first.
	 */
	public SPUPInView(Context context) {
		super(context);
		this.context = context;
		//按钮是否被点击的标志，左，右，清理
		isBtnLeft = false;
		isBtnRight = false;
		cleanPressed = false;
		upperPressed = false;

		//初始时按钮是否可用的feature
		btnu = true;
		rotatebool = true;
		rotatebool2 = true;
		running = true;
		//中间显示的字
		midOverContent = context.getResources().getString(
				R.string.ms_spup_scan_ing);
		//自定义本类，主要为了实现两个类通信。
		mSpeedupFragment = new SpeedupFragment();

		btnr = false;
		btnl = false;
		btnb = true;

		mSetfil = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		//开启搜索线程
		new Thread(run).start();
		//share对象
		if (mshared == null) {
			mshared = MySharedPerferences.GetInstance();
		}
		mSpup_root_dialog = new Dialog(context, R.style.dialog);
		mSpup_root_dialog_view = LayoutInflater.from(context).inflate(
				R.layout.ad_root_dialog, null);
		mSpup_root_dialog.setContentView(mSpup_root_dialog_view);
		mSpup_root_dialog_btn = (Button) mSpup_root_dialog_view
				.findViewById(R.id.ad_rootdialog_btn);
		//watch the root btn
		mSpup_root_dialog_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpup_root_dialog.dismiss();
			}
		});
	}
	//Runnable 通知handler后不断重绘，直到running为false
	Runnable run = new Runnable() {
		@Override
		public void run() {
			SpeedupFragment.mhandler.sendEmptyMessage(10001);
			while (running) {
				SPUPInView.this.postInvalidate();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	};
	//Runnable 清理的时候指针动起来
	Runnable run1 = new Runnable() {
		@Override
		public void run() {
			while (running) {
				SPUPInView.this.postInvalidate();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Paints in layers, each on top of the last: background, ring, usage arc, pointer, blower,
	 * outer edge, centre button, side buttons, then text. The bitmaps are fetched again on every
	 * frame.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// `paint` is null only on the first draw, so the smoothing filter is set just on that
			// first canvas.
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
		//android widget的宽和高
		width = getWidth();
		height = getHeight();
		if (opts == null) {
			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
		}
		//图片资源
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
		cleanPressedAltBitmap = MASafeGuard.getInstance().getBitmapByresID(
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
		//图片的宽和高
		spupBtnLeftOffWidth = spupBtnLeftOffp.getWidth();
		spupBtnLeftOffHeight = spupBtnLeftOffp.getHeight();
		spupCleanOffWidth = spupCleanOffp.getWidth();
		spupCleanOffHeight = spupCleanOffp.getHeight();
		spupMidBlowWidth = spupMidBlowp.getWidth();
		spupMidBlowHeight = spupMidBlowp.getHeight();
		spupMidCircleWidth = spupMidCirclep.getWidth();
		spupMidCircleHeight = spupMidCirclep.getHeight();
		spupMidCircleOutWidth = spupMidCircleOutp.getWidth();
		//自定义view的图片中心中间的坐标
		yuanxin = height / 2 + (height / 28);
		//第一次由于需要修改指针的y睁大，需要转换一下。
		if (matrix == null) {

			matrix = new Matrix();
			matrix.setTranslate(width / 2, yuanxin - 1);

		}
		// The rotation is added on every draw, including draws made while the pointer is hidden.
		matrix.postRotate(5, width / 2, yuanxin - 1);
		//建立三个画笔，主要设置font的size颜色等等参数
		paint2.setColor(getResources().getColor(R.color.bule));
		// Text sizes scale with the centre button width; a width of 200 gives sizes of 30 here, 20
		// for `paint22` and 60 for `paint23`.
		paint2.setTextSize(spupCleanOffWidth * 0.15f);
		paint2.setTextAlign(Paint.Align.CENTER);
		paint2.setAntiAlias(true);

		paint22.setColor(getResources().getColor(R.color.hui));
		paint22.setTextSize(spupCleanOffWidth * 0.1f);
		paint22.setTextAlign(Paint.Align.CENTER);
		paint22.setAntiAlias(true);
		useagerate = mSpeedupFragment.getUsageRate();
		// Any rate up to 85 gives green and anything above gives `chengse`; for example, 90 turns
		// the text `chengse` and also picks the red arc below.
		if (useagerate <= 70) {
			paint23.setColor(getResources().getColor(R.color.green));
		} else if (useagerate <= 85) {
			paint23.setColor(getResources().getColor(R.color.green));
		} else {
			paint23.setColor(getResources().getColor(R.color.chengse));
		}
		paint23.setTextSize(spupCleanOffWidth * 0.3f);
		paint23.setTextAlign(Paint.Align.CENTER);
		paint23.setAntiAlias(true);
		paint23.setFakeBoldText(true);

		fonttext = paint2.getFontMetrics();
		textx = width / 2;
		// Subtracting half of ascent plus descent (ascent is negative) centres the glyphs on the
		// target y. The status text sits width/16 above the centre, the result text width/14 above
		// it and the remaining-memory text width/8 below it.
		texty = yuanxin - spupCleanOffWidth / 16f
				- (fonttext.ascent + fonttext.descent) / 2;

		fonttext22 = paint22.getFontMetrics();
		textx22 = width / 2;
		int centerX = width / 2;
		textx23 = centerX;
		texty22 = yuanxin + spupCleanOffWidth / 8f
				- (fonttext22.ascent + fonttext22.descent) / 2;
		texty23 = yuanxin - spupCleanOffWidth / 14f
				- (fonttext22.ascent + fonttext22.descent) / 2;

		// Both rects keep the view size from the first draw.
		if (rect == null) {
			rect = new Rect(0, 0, width, height);
		}
		if (rect2 == null) {
			rect2 = new Rect(0, 0, width, height);
		}
		//开始画自定义view的时候需要的操作，先画上背景
		canvas.drawBitmap(spupBackgroundAll, null, rect, paint);
		//画中间的分割圆形图片
		canvas.drawBitmap(spupMidCirclep,
				width / 2 - spupMidCircleWidth / 2,
				yuanxin - spupMidCircleHeight / 2, paint);
		//根据内存情况画圆圈
		if (useagerate <= 85) {
			//不超过85%用蓝色
			canvas.drawBitmap(spupMidUpBluep, width / 2 - spupMidCircleWidth
					/ 2, yuanxin - spupMidCircleHeight / 2 - 2, paint);
		} else {
			//如果大于85%用红色
			canvas.drawBitmap(spupMidUpRedp,
					width / 2 - spupMidCircleWidth / 2, yuanxin - spupMidCircleHeight / 2 - 2,
					paint);
		}
		//指针图片的绘画
		if (rotatebool) {
			canvas.drawBitmap(spupPointp, matrix, paint);
			//第一次画好之后让rotatebool2等于false
			if (rotatebool2) {
				rotatebool2 = false;
			}
		}
		//画铺在中间的风球球
		canvas.drawBitmap(spupMidBlowp,
				width / 2 - spupMidBlowWidth / 2,
				yuanxin - spupCleanOffHeight / 2
						- (spupMidBlowHeight - spupCleanOffHeight - spupBtnLeftOffHeight / 2) / 2 - 2, paint);
		//画外圈边缘
		canvas.drawBitmap(spupMidCircleOutp,
				width / 2 - spupMidCircleOutWidth / 2,
				yuanxin - spupMidCircleOutWidth / 2 - 2, paint);
		//中央大的按钮
		if ((cleanPressed || upperPressed)) {
			if (cleanPressed) {
				canvas.drawBitmap(spupCleanOnp, width / 2 - spupCleanOffWidth
						/ 2 + 1, yuanxin - spupCleanOffHeight / 2, paint);
			} else {
				if (upperPressed) {
					canvas.drawBitmap(cleanPressedAltBitmap, width / 2
							- spupCleanOffWidth / 2 + 1, yuanxin - spupCleanOffHeight / 2, paint);
				}

			}
		} else {
			if (btnb) {
				canvas.drawBitmap(spupCleanNop, width / 2 - spupCleanOffWidth
						/ 2 + 1, yuanxin - spupCleanOffHeight / 2, paint);
			} else {
				canvas.drawBitmap(spupCleanOffp, width / 2 - spupCleanOffWidth
						/ 2 + 1, yuanxin - spupCleanOffHeight / 2, paint);
			}

		}
		//左面小按钮
		if (!isBtnLeft) {
			if (btnl) {
				canvas.drawBitmap(
						spupBtnLeftOffp,
						width / 2 - spupBtnLeftOffWidth,
						yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2,
						paint);
			} else {
				canvas.drawBitmap(
						spupBtnLeftNop,
						width / 2 - spupBtnLeftOffWidth,
						yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2,
						paint);
			}
		} else {
			//左边按钮反映点击状态
			canvas.drawBitmap(
					spupBtnLeftOnp,
					width / 2 - spupBtnLeftOffWidth,
					yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2,
					paint);
		}
		//右边小按钮
		if (!isBtnRight) {
			if (btnr) {
				canvas.drawBitmap(spupBtnRightOffp, width / 2 + 1, yuanxin
						+ spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2, paint);
			} else {
				canvas.drawBitmap(spupBtnRightNop, width / 2 + 1, yuanxin
						+ spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2, paint);
			}
		} else {
			//右边按钮点击状态反映
			canvas.drawBitmap(spupBtnRightOnp, width / 2 + 1, yuanxin
					+ spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2, paint);
		}
		//在图片中间画字
		if (btnl) {
			canvas.drawText(context.getResources().getString(
					R.string.ms_spup_memory_leave) + leave + "M", textx22,
					texty22, paint22);
			canvas.drawText(scanResult, textx23, texty23, paint23);
		} else {
			// This overwrites the blue colour set earlier in the same draw before `paint2` is
			// used.
			paint2.setColor(getResources().getColor(R.color.deep_grey));
			canvas.drawText(midOverContent, textx, texty, paint2);
		}
	}

	/**
	 * Hit testing measures the distance from the dial centre. Inside half the centre button's
	 * height the touch is on the centre button, split at `yuanxin` + height/6 into a lower and an
	 * upper half. For example, with a height of 200 and the centre at y 300, a touch at y 340 is
	 * lower (above 333.3) and one at y 320 is upper. Outside that, up to an extra half side-button
	 * height, x below the side-button top selects the right or left button.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
		float x = event.getX();
		float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (spupCleanOffHeight / 2 > Math.sqrt(Math.pow((x - width / 2),
					2) + Math.pow((y - yuanxin), 2))
					&& y > yuanxin + spupCleanOffHeight / 6) {
				// A press is only recorded while the target is enabled.
				if (!btnb) {
					cleanPressed = true;
					invalidate();
				}
			} else {
				if (spupCleanOffHeight / 2 > Math.sqrt(Math.pow((x - width / 2), 2)
						+ Math.pow((y - yuanxin), 2))
						&& y < yuanxin + spupCleanOffHeight / 6) {
					if (!btnb) {
						upperPressed = true;
						invalidate();
					}

				} else {
					if (spupCleanOffHeight / 2 + spupBtnLeftOffHeight / 2 > Math
							.sqrt(Math.pow((x - width / 2), 2)
									+ Math.pow((y - yuanxin), 2))) {
						if (x > width / 2
								&& x < width / 2 + spupBtnLeftOffWidth
								&& y > yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2) {
							if (btnr) {
								isBtnRight = true;
								invalidate();
							}
						} else if (x < width / 2
								&& x > width / 2 - spupBtnLeftOffWidth
								&& y > yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2) {
							if (btnl) {
								isBtnLeft = true;
								invalidate();
							}
						}
					}
				}
			}
			// Returning true for `ACTION_DOWN` makes the later `ACTION_UP` come back to this view.
			handled = true;
		} else {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (spupCleanOffHeight / 2 > Math.sqrt(Math.pow((x - width / 2),
						2) + Math.pow((y - yuanxin), 2))
						&& y > yuanxin + spupCleanOffHeight / 6) {
					// The action fires only if the same zone was pressed on DOWN and the finger is
					// still inside it when lifted, so sliding out cancels the tap.
					if (cleanPressed) {
						// Analytics event ids sent through `MobclickAgent`: 10001 for cleaning,
						// 10009 for the uninstaller, 10002 for the memory screen.
						MobclickAgent.onEvent(context, "10001");
						//关闭
						btnr = false;
						btnl = false;
						btnb = true;
						midOverContent = context
								.getResources()
								.getString(R.string.ms_spup_clean_ing);
						invalidate();
						//转动指针
						running = true;
						rotatebool = true;
						new Thread(run1).start();
						//之后再清理
						SpeedupFragment.mhandler.sendEmptyMessage(10002);
						//重绘
						invalidate();
					}
				} else {
					if (spupCleanOffHeight / 2 > Math.sqrt(Math.pow((x - width / 2),
							2) + Math.pow((y - yuanxin), 2))
							&& y < yuanxin + spupCleanOffHeight / 6) {
						// The upper half runs the same clean steps as the lower half but sends no
						// analytics event.
						if (upperPressed) {
							btnr = false;
							btnl = false;
							btnb = true;
							midOverContent = context
									.getResources()
									.getString(R.string.ms_spup_clean_ing);

							invalidate();
							running = true;
							rotatebool = true;
							new Thread(run1).start();
							SpeedupFragment.mhandler.sendEmptyMessage(10002);
							invalidate();

						}

					} else {
						if (spupCleanOffHeight / 2 + spupBtnLeftOffHeight / 2 > Math
								.sqrt(Math.pow((x - width / 2), 2)
										+ Math.pow((y - yuanxin), 2))) {
							if (x > width / 2
									&& x < width / 2 + spupBtnLeftOffWidth
									&& y > yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2) {
								if (isBtnRight) {
									MobclickAgent.onEvent(context, "10009");
									// open the uninstaller
									Intent intent = new Intent(context,
											SPUPUninstallList.class);
									context.startActivity(intent);
								}
							} else if (x < width / 2
									&& x > width / 2 - spupBtnLeftOffWidth
									&& y > yuanxin + spupCleanOffHeight / 2 - spupBtnLeftOffHeight / 2) {
								if (isBtnLeft) {
									MobclickAgent.onEvent(context, "10002");
									// 这里执行mem show
									Intent intent2 = new Intent(context,
											MemShowActivity.class);
									context.startActivity(intent2);
								}
							}

						}
					}
				}
				// Every UP clears all press flags, whether or not an action fired.
				cleanPressed = false;
				upperPressed = false;
				isBtnRight = false;
				isBtnLeft = false;
				//将操作覆盖上去。
				invalidate();
			} else {
				// `ACTION_MOVE` keeps the press state; any other action, such as a cancel, clears
				// it.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else {
					cleanPressed = false;
					upperPressed = false;
					isBtnRight = false;
					isBtnLeft = false;
					invalidate();
				}
			}

			// Events other than `ACTION_DOWN` are also passed to the `View` handling, and its
			// result is returned.
			handled = super.onTouchEvent(event);
		}
		return handled;
	}
	// 保存扫描结果
	public void setR(String s) {
		scanResult = s;
		postInvalidate();
	}
	/**
	 * The number shown before "M" in the remaining-memory line.
	 */
	public void setLeave(int leave) {
		this.leave = leave;
		postInvalidate();
	}
	public void invalidateNow(){
		this.postInvalidate();
	}
	/**
	 * Stops whichever redraw loop is running, since both loops read `running`. It also hides the
	 * pointer and enables all three buttons; from then on the draw shows the result text because
	 * `btnl` is true.
	 */
	public void scanEnd(){
		running = false;
		rotatebool = false;
		//结束框显示清理
		btnr = true;
		btnl = true;
		btnb = false;
		midOverContent = context
				.getResources()
				.getString(R.string.ms_spup_scan_ing);
		invalidateNow();
	}
	//触发垃圾回收
	public  void cleanbitmap(){
		System.gc();
	}	



	private Paint paint;
	private Paint paint2, paint22, paint23;
	private Paint paint3;
	private Context context;
	private int width, height, leave;
	private Bitmap spupBackgroundAll;
	private Bitmap spupBtnLeftOnp, spupBtnRightOnp, spupCleanOnp;
	private Bitmap cleanPressedAltBitmap;
	private Bitmap spupBtnLeftNop, spupBtnRightNop, spupCleanNop;
	private Bitmap spupBtnLeftOffp, spupBtnRightOffp, spupCleanOffp;
	private float spupBtnLeftOffWidth, spupBtnLeftOffHeight, spupCleanOffWidth,
	spupCleanOffHeight;
	private Bitmap spupMidBlowp, spupMidCirclep, spupMidCircleOutp,
	spupMidUpRedp, spupPointp,spupMidUpBluep;
	private float spupMidBlowWidth, spupMidBlowHeight, spupMidCircleWidth,
	spupMidCircleHeight, spupMidCircleOutWidth;
	private String midOverContent;
	/**
	 * Static, so every instance and any other class see the same values. `btnb` true disables the
	 * centre button, while `btnr` and `btnl` true enable the side buttons.
	 */
	public static Boolean btnu, btnr, btnl, btnb, btnl2, btnl3;
	/**
	 * Vertical centre of the dial, set on each draw and read by the touch tests.
	 */
	private float yuanxin;
	/**
	 * Boxed Booleans that are read by unboxing, so they must be set before the first draw or
	 * touch; the constructor sets them.
	 */
	private Boolean isBtnLeft, isBtnRight, cleanPressed, upperPressed,
	rotatebool, rotatebool2,running;
	private Matrix matrix;
	private Rect rect, rect2;
	private BitmapFactory.Options opts;
	private String scanResult;
	private PaintFlagsDrawFilter mSetfil;//使边界平滑的滤镜
	private SpeedupFragment mSpeedupFragment;
	private float textx,texty,textx22,texty22,textx23,texty23;
	private Paint.FontMetrics fonttext,fonttext22;
	/**
	 * Read again on each draw and compared with 85 to choose colours.
	 */
	private long useagerate; 
	//share对象
	private MySharedPerferences mshared;
	private Dialog mSpup_root_dialog;
	private View mSpup_root_dialog_view;
	private Button mSpup_root_dialog_btn; 
}
