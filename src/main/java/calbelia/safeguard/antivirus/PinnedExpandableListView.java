package calbelia.safeguard.antivirus;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 当前分组的组头固定在列表顶端的 ExpandableListView。组头视图由 setPinnedHeaderView 给出
 * （需带 LayoutParams），内容由适配器的 configurePinnedHeader 填写；下一组上来时组头被顶上去。
 */
public class PinnedExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * 适配器需实现的接口。getPinnedHeaderState 返回 0：不显示组头；1：组头固定在顶端；
	 * 2：组头可能被下一组顶上去（分组的最后一行在最上面时）。childPosition 为 -1 表示组行本身。
	 */
	public interface PinnedExpandableListViewAdapter {
		int getPinnedHeaderState(int groupPosition, int childPosition);

		void configurePinnedHeader(View header, int groupPosition, int childPosition, int alpha);
	}

	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;
	private static final int MAX_ALPHA = 255;

	private PinnedExpandableListViewAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private OnClickListener mHeaderClickListener;
	private boolean mHeaderTouched;

	public PinnedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public void setOnPinnedHeaderClickLisenter(OnClickListener listener) {
		mHeaderClickListener = listener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedExpandableListViewAdapter
				? (PinnedExpandableListViewAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	private void configureHeaderView(int position) {
		if (mHeaderView == null) {
			return;
		}
		if (mAdapter == null || getExpandableListAdapter().getGroupCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		long packed = getExpandableListPosition(position);
		int groupPosition = getPackedPositionGroup(packed);
		int childPosition = getPackedPositionChild(packed);
		if (groupPosition < 0) {
			mHeaderVisible = false;
			return;
		}
		int state = mAdapter.getPinnedHeaderState(groupPosition, childPosition);
		int y = 0;
		int alpha = MAX_ALPHA;
		if (state == PINNED_HEADER_GONE) {
			mHeaderVisible = false;
			return;
		} else if (state == PINNED_HEADER_PUSHED_UP) {
			View firstView = getChildAt(0);
			int bottom = firstView == null ? mHeaderHeight : firstView.getBottom();
			if (bottom < mHeaderHeight) {
				y = bottom - mHeaderHeight;
				alpha = MAX_ALPHA * (mHeaderHeight + y) / mHeaderHeight;
			}
		}
		mAdapter.configurePinnedHeader(mHeaderView, groupPosition, childPosition, alpha);
		// 内容改变后组头要重新测量
		if (mHeaderView.isLayoutRequested()) {
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
		}
		mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
		mHeaderVisible = state == PINNED_HEADER_VISIBLE || state == PINNED_HEADER_PUSHED_UP;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	// 按在组头上的一次触摸整个由组头接收，不传给列表；在组头上抬起时调用组头的点击监听
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mHeaderTouched = mHeaderVisible && isOnHeader(ev);
		}
		if (!mHeaderTouched) {
			return super.dispatchTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mHeaderTouched = false;
			if (action == MotionEvent.ACTION_UP && mHeaderVisible && isOnHeader(ev)
					&& mHeaderClickListener != null) {
				mHeaderClickListener.onClick(mHeaderView);
			}
		}
		return true;
	}

	private boolean isOnHeader(MotionEvent ev) {
		return ev.getX() >= 0 && ev.getX() <= mHeaderWidth
				&& ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
