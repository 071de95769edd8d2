// Stand-in for the SlidingMenu UI library (calbelia.lib.slidingmenu.SlidingMenu): a small working replacement.
package calbelia.lib.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the content ("above") over a menu ("behind") on its left. Showing the menu slides the
 * content right, leaving behindOffset of it in view; the menu is drawn through the canvas
 * transformer and darkened by the fade degree as it is covered, the content casts the shadow.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private final int mMinFling;
	private final int mMarginThreshold;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree;
	private CanvasTransformer mTransformer;
	private boolean mShowing;
	private float mOffset;
	private ValueAnimator mAnimator;
	private float mDownX, mDownY, mLastX;
	private boolean mCanDrag, mDragging;
	private VelocityTracker mVelocity;

	public SlidingMenu(Context context) {
		super(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
		mMarginThreshold = (int) (48 * getResources().getDisplayMetrics().density);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFadePaint.setColor(0xFF000000);
	}

	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("only LEFT is supported");
		}
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelOffset(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mTransformer = transformer;
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		mBehind.addView(LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false));
	}

	/** slideStyle 0 slides the whole window (title bar too), 1 only the content view. */
	public void attachToActivity(Activity activity, int slideStyle) {
		View content;
		ViewGroup parent;
		if (slideStyle == 0) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
			content = parent.getChildAt(0);
			TypedArray a = activity.getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.windowBackground });
			int background = a.getResourceId(0, 0);
			a.recycle();
			if (background != 0) {
				content.setBackgroundResource(background);
			}
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
			content = parent.getChildAt(0);
		}
		parent.removeView(content);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mAbove.removeAllViews();
		mAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		slideTo(!mShowing, animate);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(boolean show, boolean animate) {
		mShowing = show;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		float target = show ? menuWidth() : 0;
		if (!animate || !isLaidOut()) {
			setOffset(target);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOffset(float offset) {
		mOffset = Math.max(0, Math.min(offset, menuWidth()));
		mAbove.setTranslationX(mOffset);
		mBehind.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mBehind.getLayoutParams().width = Math.max(0,
				MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
			setOffset(mShowing ? menuWidth() : 0);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float percentOpen = menuWidth() > 0 ? mOffset / menuWidth() : 0;
		if (child == mBehind) {
			canvas.save();
			if (mTransformer != null) {
				mTransformer.transformCanvas(canvas, percentOpen);
			}
			boolean result = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			if (mFadeDegree > 0) {
				mFadePaint.setAlpha((int) (mFadeDegree * (1 - percentOpen) * 255));
				canvas.drawRect(0, 0, mOffset, getHeight(), mFadePaint);
			}
			return result;
		}
		if (child == mAbove && mShadow != null && mShadowWidth > 0 && mOffset > 0) {
			int left = (int) mOffset;
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	private boolean canOpenFrom(float x) {
		return mTouchModeAbove == TOUCHMODE_FULLSCREEN
				|| (mTouchModeAbove == TOUCHMODE_MARGIN && x < mMarginThreshold);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mCanDrag = mShowing || canOpenFrom(mDownX);
			// With the menu open, the content only takes touches that close it.
			return mShowing && mDownX >= mOffset;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mCanDrag && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (mShowing || dx > 0)) {
				mDragging = true;
				mLastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mCanDrag = mShowing || canOpenFrom(mDownX);
			return mCanDrag;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mCanDrag && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				setOffset(mOffset + ev.getX() - mLastX);
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocity.computeCurrentVelocity(1000);
				float v = mVelocity.getXVelocity();
				boolean open = Math.abs(v) > mMinFling ? v > 0 : mOffset > menuWidth() / 2;
				slideTo(open, true);
			} else if (mShowing && mDownX >= mOffset && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				slideTo(false, true);
			}
			mDragging = false;
			mVelocity.recycle();
			mVelocity = null;
			break;
		}
		return true;
	}
}
