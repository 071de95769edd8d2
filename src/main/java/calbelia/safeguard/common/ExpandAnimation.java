package calbelia.safeguard.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 展开/收起列表项下方的工具栏：工具栏收起时为GONE、下边距为负的自身高度（由适配器设置），
 * 动画把下边距在负高度与0之间渐变。可同时让一个TextView在展开时显示全文、收起时恢复单行。
 */
public class ExpandAnimation extends Animation {
	private View mAnimatedView;
	private TextView mTextView;
	private LinearLayout.LayoutParams mViewLayoutParams;
	private int mMarginStart, mMarginEnd;
	// true: 工具栏原来可见，本次为收起
	private boolean mCollapse;
	private boolean mWasEndedAlready = false;

	public ExpandAnimation(View view, int duration) {
		this(view, null, duration);
	}

	public ExpandAnimation(View view, TextView textView, int duration) {
		setDuration(duration);
		mAnimatedView = view;
		mTextView = textView;
		mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		mCollapse = (view.getVisibility() == View.VISIBLE);
		mMarginStart = mViewLayoutParams.bottomMargin;
		mMarginEnd = (mMarginStart == 0 ? (0 - view.getHeight()) : 0);
		// 先设为可见，动画才会被绘制
		view.setVisibility(View.VISIBLE);
		if (!mCollapse && mTextView != null) {
			mTextView.setSingleLine(false);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.bottomMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			if (mCollapse) {
				mAnimatedView.setVisibility(View.GONE);
				if (mTextView != null) {
					mTextView.setSingleLine(true);
				}
			}
			mWasEndedAlready = true;
		}
	}
}
