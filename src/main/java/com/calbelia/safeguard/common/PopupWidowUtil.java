/*
 * Singleton that builds a vertical column of clickable text rows from a string array and shows it
 * as a focusable drop-down PopupWindow under an anchor view. show and showMore differ only in
 * background drawable, default horizontal dp offset and vertical offset. Both rebuild the rows
 * through getView, which refills the shared textViewList that they return. Callers then attach
 * click handling with setListener and close the window with dismiss.
 */
package com.calbelia.safeguard.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;

import java.util.ArrayList;

public class PopupWidowUtil {
	/**
	 * One list object is shared and returned by every show variant, so a reference a caller keeps
	 * is cleared and refilled by later popups.
	 */
	private ArrayList<TextView>	textViewList	= new ArrayList<TextView>();

	private PopupWindow			popup;
	private Context				context			= MASafeGuard.getInstance();

	/**
	 * Holder idiom: INSTANCE is created the first time getInstance touches SingletonHolder, and
	 * class initialization runs that creation once.
	 */
	private static class SingletonHolder {
		public static final PopupWidowUtil INSTANCE = new PopupWidowUtil();
	}

	public static PopupWidowUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private PopupWidowUtil() {
		// This gives dismiss and isShowing a window before any show call; every show call replaces
		// it with a new one.
		popup = new PopupWindow(context);
	}

	public ArrayList<TextView> show(View view, String[] items) {
		show(view, items, -65);
		return textViewList;
	}

	/**
	 * 得到 按给定 dp 水平偏移 后的 popupwindow
	 * 
	 */
	public ArrayList<TextView> show(View view, String[] items, int offset) {
		View contentView = getView(items);
		contentView.setFocusableInTouchMode(true);
		popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		popup.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.popup_window_bg));
		popup.setAnimationStyle(android.R.style.Animation_Translucent);
		// The offset is given in dp and converted to pixels; the default of -65 moves the popup
		// left of the anchor's left edge.
		popup.showAsDropDown(view, DensityHelper.dp2px(context, offset), 0);
		
		return textViewList;
	}

	/**
	 * 得到 默认的 popupwindow
	 * 
	 */
	public ArrayList<TextView> showMore(View view, String[] items) {
		showMore(view, items, -35);
		return textViewList;
	}
	
	/**
	 * 得到 按给定 dp 水平偏移 后的 popupwindow
	 * 
	 */
	public ArrayList<TextView> showMore(View view, String[] items, int offset) {
		View contentView = getView(items);
		contentView.setFocusableInTouchMode(true);
		popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		popup.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.kuang));
		popup.setAnimationStyle(android.R.style.Animation_Translucent);
		// Unlike the dp horizontal offset, the -250 vertical offset is passed as raw pixels, which
		// lifts the window up over the anchor.
		popup.showAsDropDown(view, DensityHelper.dp2px(context, offset), -250);

		return textViewList;
	}

	private View getView(String[] items) {
		LayoutInflater inflate = LayoutInflater.from(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		int size = items.length;
		int padding = DensityHelper.dp2px(context, context.getResources().getDimension(R.dimen.popup_window_item_padding));

		// An empty array skips the clear, so the returned list still holds the previous popup's
		// rows while the shown layout is empty.
		if (size != 0) {
			textViewList.clear();

			for (int i = 0; i < size; i++) {
				// Every row but the last is inflated from popup_window_item. The last row is built
				// in code with explicit padding, 20sp text, a 40dp height and centered gravity.
				// The else-if test always holds, because i < size here.
				if (i < size - 1) {
					View item = inflate.inflate(R.layout.popup_window_item,
							null);
					TextView textView = (TextView) item
							.findViewById(R.id.tv_item);
					textView.setText(items[i]);
					layout.addView(item);

					textViewList.add(textView);
					textView.setBackgroundResource(R.drawable.selector_popup_item);
				} else if (i < size) {
					// 最后一项直接用 TextView 绘制
					TextView textView = new TextView(context);
					textView.setText(items[i]);
					textView.setPadding(padding, DensityHelper.dp2px(context,3.0F), padding, DensityHelper.dp2px(context,3.0F));
					textView.setTextColor(0xff515151);
					textView.setTextSize(20);
					textView.setClickable(true);
					textView.setHeight(DensityHelper.dp2px(context, 40.0F));
					textView.setGravity(Gravity.CENTER);
					
					layout.addView(textView);

					textViewList.add(textView);
					textView.setBackgroundResource(R.drawable.selector_popup_item);
				}
			}
		}
		return layout;
	}

	/**
	 * @param listener
	 */
	public void setListener(OnClickListener listener) {
		// This reaches only the rows now in textViewList, so it must be called after show or
		// showMore; rows built later do not get the listener.
		for (TextView textView : textViewList) {
			textView.setOnClickListener(listener);
		}
	}

	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
		}
	}

	public boolean isShowing() {
		return popup.isShowing();
	}
}
