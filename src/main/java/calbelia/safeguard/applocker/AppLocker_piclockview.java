/*
 * Draws a 3×3 grid of dots as a square view and turns a finger drag across it into a pattern
 * string, which it either records as a new picture password or checks against the stored one.
 * During moves, onTouchEvent lights dots and records their order in pslist. On lift it joins the
 * indices, saves or compares them through the shared-preferences helper and UserBLL, and calls
 * back into the hosting activity. Two background threads run only while touching is true: one
 * steps frameIndex through the five lit-dot frames, the other forces redraws. onDraw paints lines
 * and dots from the touch-state arrays, and reset clears them between attempts.
 */
package calbelia.safeguard.applocker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.util.ArrayList;
import java.util.List;

public class AppLocker_piclockview extends View {

	/**
	 * Index 0–8 of the last dot joined; 9 means no dot has been picked in the current drag, which
	 * both the move and up branches test.
	 */
	private int lastselect;

	int w; // 视图宽
	int h; // 视图高
	int pw; // 9格子的宽
	int ph; // 9格的高
	private int lineX; // 每个格子中心点的X偏移值
	private int lineY; // 每个格子中心点的Y偏移值
	int bw; // 未选中图像的宽
	int bh; // 未选中图像的高
	private int zhongX; // 未选中图像的X偏移
	private int zhongY; // 未选中图像的Y偏移
	int bw2; // 选中图像宽
	int bh2; // 选中图像高
	private int zhongX2; // 选中图像X偏移
	private int zhongY2; // 选中图像的Y偏移
	int count;
	int countline;
	int partcount;
	int overcount;

	/**
	 * True from the first picked dot until the finger lifts; both runnables loop on it, so setting
	 * it false ends their threads.
	 */
	private boolean touching;
	/**
	 * Written by cycleRunnable's thread and read by onDraw on the UI thread, hence volatile; it
	 * stays within 0–4 so it can index bits.
	 */
	private volatile int frameIndex;
	private Context con;
	private Rect rect2;

	/**
	 * Dot indices in the order they were joined; the contains() check keeps each dot to one use,
	 * so it holds at most nine.
	 */
	private List<Integer> pslist;
	private Bitmap[] Allbits;
	/**
	 * Five animation frames for a lit dot, filled in onDraw; slots 0 and 4 both hold bm2, so the
	 * cycle starts and ends on the same image.
	 */
	private Bitmap[] bits;
	private Paint paint;
	private Paint paintline;
	private Paint paintbg;
	private BitmapFactory.Options opts;
	private Bitmap bm0, bm1, bm12, bm2, bm3, bm4, bm5;
	/**
	 * drawingbool marks the dot whose line end follows the finger, drawbool marks dots whose line
	 * is drawn at all, and lightbool marks dots shown lit.
	 */
	private boolean[] drawingbool;
	private boolean[] drawbool;
	private boolean[] lightbool;
	/**
	 * Current end point of the line drawn from each dot's center.
	 */
	private float[] drawingX;
	private float[] drawingY;
	
	private UserBLL	ubll;
	private UserEN	ue;
	private String password;
	private AppLocker_MySharedPerferences mshared;
	
	private String ps;

	/**
	 * Forces a redraw every 50 ms from a worker thread so the trailing line keeps up with the
	 * finger; postInvalidate is used because invalidate may only be called on the UI thread.
	 */
	Runnable refreshRunnable = new Runnable() {
		public void run() {
			while (touching) { 
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				postInvalidate();
			}
		}
	};

	Runnable cycleRunnable = new Runnable() { 
		public void run() {
			frameIndex = 0; 
			while (touching) {  
				try {
					Thread.sleep(150); 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				int next = frameIndex;
				// The bound 4 must stay one less than the length of bits, giving the sequence
				// 0,1,2,3,4,0… at 150 ms per step.
				if (next < 4) {   
					frameIndex = next + 1;
				} else {
					frameIndex = 0;
				}
				postInvalidate();  
			}
		}
	};

	/**
	 * Both constructors set up the same state and must be kept in step; bitmaps and paints are not
	 * created here but lazily in onDraw.
	 */
	public AppLocker_piclockview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.con = context;

		drawbool = new boolean[] { false, false, false, false, false, false, false, false, false }; // 9个选中框的显示控制标记
		drawingbool = new boolean[] { false, false, false, false, false, false, false, false, false };// 记录选中是否需要画线
		lightbool = new boolean[] { false, false, false, false, false, false, false, false, false }; // 9个点是否点亮标记

		drawingX = new float[9]; // 9个画线的点的X坐标
		drawingY = new float[9]; // 9个画线的点的Y坐标
		pslist = new ArrayList<Integer>();
		lastselect = 9; // 记录上一个选中的点
		bits = new Bitmap[5];
		
		ubll=new UserBLL(context);
		ue=new UserEN();
		mshared=new AppLocker_MySharedPerferences(context);
		
		frameIndex=0;

	}

	public AppLocker_piclockview(Context context) {
		super(context);
		this.con = context;

		drawbool = new boolean[] { false, false, false, false, false, false, false, false, false }; // 9个选中框的显示控制标记
		drawingbool = new boolean[] { false, false, false, false, false, false, false, false, false };// 记录选中是否需要画线
		lightbool = new boolean[] { false, false, false, false, false, false, false, false, false }; // 9个点是否点亮标记

		drawingX = new float[9]; // 9个画线的点的X坐标
		drawingY = new float[9]; // 9个画线的点的Y坐标
		pslist = new ArrayList<Integer>();
		lastselect = 9; // 记录上一个选中的点
		bits = new Bitmap[5];
		
		ubll=new UserBLL(context);
		ue=new UserEN();
		mshared=new AppLocker_MySharedPerferences(context);
		
		frameIndex=0;

	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { // 重写视图大小
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 获得画布宽高
		w = MeasureSpec.getSize(widthMeasureSpec);
		// Height is forced to the measured width, so the grid is square whatever height the parent
		// offers.
		h = w;

		setMeasuredDimension(w, h); // 设置视图大小，宽高为正方形
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Each cell is a third of the view, e.g. w=300 gives 100×100 cells.
		pw = w / 3;
		ph = h / 3;

		if (null == paint) {
			paint = new Paint();
		}

		if (null == opts) {
			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
		}

		// Bitmaps are decoded once and kept in fields; bitmapRecycle nulls them so the next draw
		// decodes them again.
		if (null == bm1) { // 获取未选中的图像
			bm1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.type0, opts);
		}
		if (null == bm12) { // 获取未选中的图像
			bm12 = BitmapFactory.decodeResource(getResources(),
					R.drawable.type1, opts);
		}

		if (null == bm2) { // 获取选中的图像
			bm2 = BitmapFactory
					.decodeResource(getResources(), R.drawable.type2, opts);
			bits[0] = bm2;
			bits[4] = bm2;
		}

		if (null == bm3) { // 获取选中的图像
			bm3 = BitmapFactory
					.decodeResource(getResources(), R.drawable.type3, opts);
			bits[1] = bm3;
		}

		if (null == bm4) { // 获取选中的图像
			bm4 = BitmapFactory
					.decodeResource(getResources(), R.drawable.type4, opts);
			bits[2] = bm4;
		}

		if (null == bm5) { // 获取选中的图像
			bm5 = BitmapFactory
					.decodeResource(getResources(), R.drawable.type5, opts);
			bits[3] = bm5;
		}

		bw = bm1.getWidth();
		bh = bm1.getHeight();

		bw2 = bm2.getWidth();
		bh2 = bm2.getHeight();

		// Offsets that center a bitmap in its cell: with pw=100 and bw=40, zhongX is 30, so the
		// dot in column 1 is drawn at x=130 and spans 130–170.
		zhongX = pw / 2 - bw / 2; // 中心X偏移值
		zhongY = ph / 2 - bh / 2; // 中心Y偏移值

		zhongX2 = pw / 2 - bw2 / 2; // 中心X偏移值
		zhongY2 = ph / 2 - bh2 / 2; // 中心Y偏移值

		lineX = pw / 2; // 中心X点位置
		lineY = ph / 2; // 中心Y点位置

		if (null == paintline) {
			paintline = new Paint(); // 画笔
			paintline.setAntiAlias(true);
			paintline.setStyle(Style.STROKE);
			// Line width scales with the dot height, e.g. 40 px dots give a 10 px stroke.
			paintline.setStrokeWidth(bh / 4);
			paintline.setColor(getResources().getColor(R.color.applocker_lv));
		}

		if (null == paintbg) {
			paintbg = new Paint();
			paintbg.setAntiAlias(true);
			paintbg.setStyle(Style.FILL);
			paintbg.setColor(Color.WHITE);
		}

		if (null == rect2) {
			// Created once from the first draw's size, so a later size change keeps the first
			// background rect.
			rect2 = new Rect(0, 0, w, getHeight());
		}

		canvas.drawRect(rect2, paintbg);

		// Lines are drawn before the dots so the dot bitmaps cover the line ends at the centers.
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 3; i++) {
				count = j * 3 + i;

				if (drawbool[count]) {
					canvas.drawLine(count % 3 * pw + lineX, count / 3 * ph
							+ lineY, drawingX[count], drawingY[count], paintline);
				}

			}
		}

		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 3; i++) {
				count = j * 3 + i;

				if (lightbool[count]) {

					// Lit dots show the current animation frame, centered with the selected
					// image's offsets.
					canvas.drawBitmap(bits[frameIndex], pw * i + zhongX2, ph * j
							+ zhongY2, paint);

				} else {

					canvas.drawBitmap(bm1, pw * i + zhongX, ph * j + zhongY,
							paint);

				}

			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		float dx = event.getX(); // 获取点击或移动的X坐标
		float dy = event.getY(); // 获取点击或移动的Y坐标

		// Returning true here, without calling super, keeps the view receiving the move and up
		// events.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return result;// 必须返回true才能收到后续事件
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			overcount = 9;
			ps="";

			// Only a drag that joined at least one dot is evaluated; a tap, or a drag that missed
			// every dot, does nothing.
			if (lastselect != 9) { // 上一个选中操作了

				// Ends both redraw threads before the result is handled.
				touching = false;
				
				// Joins indices without separators, e.g. dots 0, 4, 8 give "048".
				for (int j = 0; j < pslist.size(); j++) {
					ps = ps+String.valueOf(pslist.get(j));
				}
				
				if( mshared.IsPicSetting() )//判断是否为设置密码状态
				{
					if( !mshared.IsFirstPassSaved() )//判断是否第一次输入
					{
						// The first entry is only stored; the user must draw the same pattern
						// again to confirm it.
						mshared.setFirstPassWord(ps);
						Toast.makeText(con, getResources().getString(R.string.AppLocker_PICVIEW_toast1),Toast.LENGTH_SHORT).show();
						reset();
					}
					else									//第二次输入图片密码
					{
						// On a match the pattern is saved under type "pic" (insertUser updates an
						// existing row), and the host, which must be an AppLocker_PicChoose, is
						// replaced by AppLocker_AppLockerActivity.
						if( ps.equals(mshared.getFirstPassWord()) )
						{
							
							Toast.makeText(con,getResources().getString(R.string.AppLocker_NCorPC_toast4), Toast.LENGTH_SHORT).show();
							
							reset();
							
							mshared.CleanFirstPassWord();
							mshared.setUNFirstStartSecret();
							mshared.setIsPicLock(true);
							
							ue.settype("pic");
							ue.setpassword(ps);
							ubll.insertUser(ue);
							
							Intent in = new Intent(con,AppLocker_AppLockerActivity.class);
							in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							((AppLocker_PicChoose)con).startActivity(in);
							((AppLocker_PicChoose)con).finish();
						}
						else
						{
							Toast.makeText(con, getResources().getString(R.string.AppLocker_PICVIEW_toast2),Toast.LENGTH_SHORT).show();
							reset();
						}
					}
					
				}
				else
				{
					ue.settype("pic");
					// Reads the stored pattern for type "pic"; the comparison below is against the
					// joined index string.
					password=ubll.queryByType(ue).get("password");
					
					if( !ps.equals(password) )		//密码错误
					{ 
						
						Toast.makeText(con, getResources().getString(R.string.AppLocker_LOGIN_toast5),Toast.LENGTH_SHORT).show();
						
						reset();
						
						// The host is cast to AppLocker_Login or AppLocker_TestPicLockActivity
						// depending on IsLogin, so the view must sit in the matching activity.
						if( mshared.IsLogin() )//登陆
						{
							// Each wrong pattern lowers the remaining count by one; when the count
							// is 1 or less, the wait flag is set and the host's StartWait is
							// called instead.
							if( mshared.getTestCount() > 1 )
							{
								mshared.setTestCount( mshared.getTestCount() - 1 );
								
								((AppLocker_Login)con).ResetTextR();
							}
							else
							{
								mshared.setIsWaittingRun(true);
								((AppLocker_Login)con).StartWait(180000);
							}
						}
						else							//测试
						{
							if( mshared.getTestCount() > 1 )
							{
								mshared.setTestCount( mshared.getTestCount() - 1 );
								
								((AppLocker_TestPicLockActivity)con).ResetTextR();
							}
							else
							{
								mshared.setIsWaittingRun(true);
								((AppLocker_TestPicLockActivity)con).StartWait(180000);
							}

						}
					}
					else 		//密码正确
					{
						Toast.makeText(con, getResources().getString(R.string.AppLocker_PICVIEW_toast3),Toast.LENGTH_SHORT).show();	
						
						reset();
						
						// A correct pattern restores the count to 5.
						mshared.setTestCount(5);
						
						if( mshared.IsLogin() )//登陆
						{
							Intent in2=new Intent(con,AppLocker_AppLockerActivity.class);
							((AppLocker_Login)con).startActivity(in2);
							((AppLocker_Login)con).finish();
						}
						else							//测试
						{
							// In test mode the flag and the package name are handed to
							// AppLocker_NewService before the activity closes.
							mshared.setbool(true);
							AppLocker_NewService.pkgname = AppLocker_TestPicLockActivity.pkname;
							
							((AppLocker_TestPicLockActivity)con).finish();
						}
					}
					
				}

				
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
			// While the wait flag is set, moves neither pick dots nor move line ends.
			if( !mshared.IsWaitting() )
			{
				if (lastselect != 9) // 上一个选中操作了
				{
					// At most one dot has drawingbool set, the last one joined, so this moves only
					// that dot's line end to the finger.
					for (int i = 0; i < 9; i++) {
						if (drawingbool[i]) {
							drawingX[i] = dx;
							drawingY[i] = dy;
						}
					}
				}

				// The finger's offset inside its cell must fall within the unselected bitmap's box
				// around the cell center; with pw=100 and bw=40, dx=135 gives offset 35, inside
				// 30–70, so column 1 is hit, while dx=115 (offset 15) hits nothing.
				if (dx - (int) (dx / pw) * pw > pw / 2 - bw / 2
						&& dx - (int) (dx / pw) * pw < pw / 2 + bw / 2
						&& dy - (int) (dy / ph) * ph > ph / 2 - bh / 2
						&& dy - (int) (dy / ph) * ph < ph / 2 + bh / 2
						&& dy < getHeight() && dy > 0 && dx < pw * 3) // 选中操作范围内
				{
					// Row-major index: the column (int)(dx/pw) plus three times the row, e.g.
					// column 1, row 2 gives 7.
					partcount = (int) (dx / pw) + (int) (dy / ph) * 3; // 选中的是第几个点

					// A dot already in the pattern is ignored, so passing over it again adds
					// nothing.
					if (!pslist.contains(partcount)) {
						lightbool[partcount] = true;
						if (lastselect == 9) { // 上一个没选过

							// The first dot starts the animation and redraw threads; they run
							// until the finger lifts.
							touching = true;

							new Thread(cycleRunnable).start();
							new Thread(refreshRunnable).start();

							pslist.add(partcount);
							lastselect = partcount;

							drawingbool[partcount] = true;
							drawingX[partcount] = partcount % 3 * pw + lineX;
							drawingY[partcount] = partcount / 3 * ph + lineY;

							drawbool[partcount] = true;

						} else { // 上一个选过

							// The previous dot's line stops following the finger and is pinned to
							// the new dot's center, joining the two.
							drawingbool[lastselect] = false;

							drawingX[lastselect] = partcount % 3 * pw + lineX;
							drawingY[lastselect] = partcount / 3 * ph + lineY;

							pslist.add(partcount);
							lastselect = partcount;

							// After the ninth dot there is no dot left to reach, so no new
							// trailing line is started.
							if (pslist.size() < 9) {
								drawingbool[partcount] = true;
								drawingX[partcount] = partcount % 3 * pw + lineX;
								drawingY[partcount] = partcount / 3 * ph + lineY;

								drawbool[partcount] = true;
							}

						}

					}

				}
			}

		}
		// Move and up events still go to the base View handler, whose result is returned.
		result = super.onTouchEvent(event);

		return result;
	}

	/**
	 * Clears the pattern and marks for a new attempt by replacing the arrays and setting
	 * lastselect back to 9; it does not stop the threads, so the up handler clears touching before
	 * calling it.
	 */
	public void reset() { 
		drawbool = new boolean[] { false, false, false, false, false, false,
				false, false, false };

		drawingbool = new boolean[] { false, false, false, false, false, false,
				false, false, false };

		lightbool = new boolean[] { false, false, false, false, false, false,
				false, false, false };

		drawingX = new float[9];
		drawingY = new float[9];

		pslist.clear();

		lastselect = 9;

		invalidate();

	}

	/**
	 * Frees the decoded bitmaps and nulls their fields; a later onDraw decodes them again and
	 * refills bits, because each load is guarded by its field being null.
	 */
	public void bitmapRecycle() {

		if ((null != bm0) && (!bm0.isRecycled())) {
			bm0.recycle();
			bm0 = null;
		}

		if ((null != bm1) && (!bm1.isRecycled())) {
			bm1.recycle();
			bm1 = null;
		}

		if ((null != bm2) && (!bm2.isRecycled())) {
			bm2.recycle();
			bm2 = null;
		}

		if ((null != bm3) && (!bm3.isRecycled())) {
			bm3.recycle();
			bm3 = null;
		}

		if ((null != bm4) && (!bm4.isRecycled())) {
			bm4.recycle();
			bm4 = null;
		}

		if ((null != bm5) && (!bm5.isRecycled())) {
			bm5.recycle();
			bm5 = null;
		}

		if ((null != bm12) && (!bm12.isRecycled())) {
			bm12.recycle();
			bm12 = null;
		}

	}
}
