// Stand-in for the ListViewAnimations library's SwipeDismissAdapter (calbelia.lib.listviewanimations): a small working replacement.
package calbelia.lib.listviewanimations;

import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Shows the rows of the adapter it wraps. A row swiped sideways on the list given to
 * setAbsListView (past half the list's width, or flung) slides out and is reported to the
 * callback's onDismiss with its position; the callback removes it from the data.
 */
public class SwipeDismissAdapter extends BaseAdapter {
	private final BaseAdapter mAdapter;
	private final OnDismissCallback mCallback;
	private AbsListView mListView;

	public SwipeDismissAdapter(BaseAdapter baseAdapter, OnDismissCallback callback) {
		mAdapter = baseAdapter;
		mCallback = callback;
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setAbsListView(AbsListView listView) {
		mListView = listView;
		listView.setOnTouchListener(new SwipeListener());
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mAdapter.getView(position, convertView, parent);
		view.setTranslationX(0);
		view.setAlpha(1);
		return view;
	}

	private class SwipeListener implements View.OnTouchListener {
		private View mRow;
		private int mPosition;
		private float mDownX, mDownY;
		private boolean mSwiping;
		private VelocityTracker mVelocity;

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			int width = mListView.getWidth();
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mRow = null;
				mSwiping = false;
				mPosition = mListView.pointToPosition((int) ev.getX(), (int) ev.getY());
				if (mPosition != AbsListView.INVALID_POSITION) {
					mRow = mListView.getChildAt(mPosition - mListView.getFirstVisiblePosition());
					mDownX = ev.getX();
					mDownY = ev.getY();
					mVelocity = VelocityTracker.obtain();
					mVelocity.addMovement(ev);
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mRow == null) {
					return false;
				}
				mVelocity.addMovement(ev);
				float dx = ev.getX() - mDownX;
				if (!mSwiping && Math.abs(dx) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()
						&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					mSwiping = true;
					mListView.requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					mRow.setTranslationX(dx);
					mRow.setAlpha(Math.max(0f, 1f - 2f * Math.abs(dx) / width));
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mRow == null) {
					return false;
				}
				boolean swiped = mSwiping;
				if (mSwiping) {
					mVelocity.addMovement(ev);
					mVelocity.computeCurrentVelocity(1000);
					float vx = mVelocity.getXVelocity();
					float moved = ev.getX() - mDownX;
					boolean fling = Math.abs(vx) > ViewConfiguration.get(v.getContext())
							.getScaledMinimumFlingVelocity() * 8 && (vx > 0) == (moved > 0);
					final View row = mRow;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP
							&& (Math.abs(moved) > width / 2 || fling)) {
						final int position = mPosition;
						row.animate().translationX(moved > 0 ? width : -width).alpha(0).setDuration(200)
								.withEndAction(new Runnable() {
									@Override
									public void run() {
										mCallback.onDismiss(mListView, new int[] { position });
										row.setTranslationX(0);
										row.setAlpha(1);
									}
								});
					} else {
						row.animate().translationX(0).alpha(1).setDuration(200);
					}
				}
				mVelocity.recycle();
				mVelocity = null;
				mRow = null;
				mSwiping = false;
				return swiped;
			}
			return false;
		}
	}
}
