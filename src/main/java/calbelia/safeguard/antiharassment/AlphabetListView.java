package calbelia.safeguard.antiharassment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import calbelia.safeguard.common.DensityHelper;

/**
 * 带字母索引的列表：右侧是 A-Z 的索引条，按住或滑过某个字母时在中间显示该字母，
 * 并跳到 AlphabetPositionListener 给出的位置（返回负数时不跳）。
 */
public class AlphabetListView extends FrameLayout {

	public interface AlphabetPositionListener {
		int getPosition(String letter);
	}

	private static final int LETTER_COUNT = 26;
	private ListView mListView;
	private TextView mOverlay;
	private AlphabetPositionListener mPositionListener;

	public AlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout indexBar = new LinearLayout(context);
		indexBar.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < LETTER_COUNT; i++) {
			TextView letter = new TextView(context);
			letter.setText(String.valueOf((char) ('A' + i)));
			letter.setTextSize(11);
			letter.setTextColor(Color.GRAY);
			letter.setGravity(Gravity.CENTER);
			indexBar.addView(letter, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		addView(indexBar, new LayoutParams(DensityHelper.dp2px(context, 24),
				LayoutParams.MATCH_PARENT, Gravity.RIGHT));

		mOverlay = new TextView(context);
		mOverlay.setTextSize(40);
		mOverlay.setTextColor(Color.WHITE);
		mOverlay.setBackgroundColor(0x99000000);
		mOverlay.setGravity(Gravity.CENTER);
		mOverlay.setVisibility(View.GONE);
		int size = DensityHelper.dp2px(context, 80);
		addView(mOverlay, new LayoutParams(size, size, Gravity.CENTER));

		indexBar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mOverlay.setVisibility(View.GONE);
					return true;
				}
				// 手指可能滑出索引条，字母序号限定在 0..25
				int index = (int) (event.getY() * LETTER_COUNT / v.getHeight());
				index = Math.max(0, Math.min(LETTER_COUNT - 1, index));
				String letter = String.valueOf((char) ('A' + index));
				mOverlay.setText(letter);
				mOverlay.setVisibility(View.VISIBLE);
				if (mPositionListener != null) {
					int position = mPositionListener.getPosition(letter);
					if (position >= 0) {
						mListView.setSelection(position);
					}
				}
				return true;
			}
		});
	}

	public void setAdapter(ListAdapter adapter, AlphabetPositionListener positionListener) {
		mListView.setAdapter(adapter);
		mPositionListener = positionListener;
	}
}
