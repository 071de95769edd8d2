/*
 * Builds a vertical drop-down menu of text items, anchors it under a view, and does it all through
 * one shared instance. Each show call turns the item names into a LinearLayout of TextViews, keeps
 * those views in a shared list and returns that list, so the caller can then hand one click
 * listener to setListener. The popup field points at the most recently created window, and dismiss
 * and isShowing act on that window.
 */
package calbelia.safeguard.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import java.util.ArrayList;

import calbelia.safeguard.MASafeGuard;

public class PopupWidowUtil {

	/**
	 * Filled by getView and handed back to callers. Every show call returns this same list object,
	 * so a list an earlier caller holds changes when a new menu is built.
	 */
	private ArrayList<TextView> textViewList=new ArrayList<TextView>();
	
	
	private Context context;
	private PopupWindow popup;
	
	
	private PopupWidowUtil(){
		context=MASafeGuard.getInstance();
		// Gives isShowing and dismiss a window to act on before any menu has been shown.
		popup=new PopupWindow(context);
	}
	public static PopupWidowUtil getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * The holder class is initialised on the first getInstance call, so the JVM's
	 * class-initialisation rules create the instance lazily and only once.
	 */
	private static class SingletonHolder{
		public static final PopupWidowUtil INSTANCE=new PopupWidowUtil();	
	}
	
	
	/**
	 * 非标题界面popupWindow
	 */
	public ArrayList<TextView> show(View view,String[] itemsName){
		return show(view,itemsName,-65);
	}
	public ArrayList<TextView> show(View view,String[] itemsName,int dp2px){
		View popupView=getView(itemsName);
		popupView.setFocusableInTouchMode(true);
		popup=new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_bg));
		popup.setAnimationStyle(android.R.style.Animation_Translucent);
		// The x offset is given in dp and converted to pixels: the default -65 at density 2.0
		// becomes -130 px, shifting the menu left of the anchor.
		popup.showAsDropDown(view, DensityHelper.dp2px(context, dp2px), 0);
		return textViewList;
	}
	
	
	
	/**
	 * 标题界面popupWindow
	 */
	public ArrayList<TextView> showMore(View view,String[] itemsName){
		return showMore(view,itemsName,-35);
	}
	public ArrayList<TextView> showMore(View view,String[] itemsName,int dp2px){
		View popupView=getView(itemsName);
		popupView.setFocusableInTouchMode(true);
		popup=new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kuang));
		popup.setAnimationStyle(android.R.style.Animation_Translucent);
		// The y offset -250 goes in as raw pixels without conversion, which lifts the menu above
		// the anchor's bottom edge.
		popup.showAsDropDown(view, DensityHelper.dp2px(context, dp2px), -250);
		return textViewList;
	}
	
	private View getView(String[] itemsName){
		LayoutInflater inflate=LayoutInflater.from(context);
		LinearLayout layout =new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int length=itemsName.length;
		int padding=DensityHelper.dp2px(context, context.getResources().getDimension(R.dimen.popup_window_item_padding));
		// With an empty array nothing is cleared or added, so the list still holds the views of
		// the previous menu.
		if(length!=0)
		{
			textViewList.clear();
			for(int i=0;i<length;i++)
			{
				// All items except the last are inflated from popup_window_item. The last item is
				// built in code with its own padding, text size and a 40 dp height.
				if(i<length-1){
					View view=inflate.inflate(R.layout.popup_window_item, null);
					TextView tv=(TextView) view.findViewById(R.id.tv_item);
					tv.setText(itemsName[i]);
					layout.addView(view);
					textViewList.add(tv);
					
					tv.setBackgroundResource(R.drawable.selector_popup_item);
				}else if(i<length){
					TextView tv=new TextView(context);
					tv.setText(itemsName[i]);
					tv.setPadding(padding, DensityHelper.dp2px(context, 3), padding, DensityHelper.dp2px(context, 3));
					tv.setTextColor(0xff515151);
					tv.setTextSize(20);
					tv.setClickable(true);
					tv.setHeight(DensityHelper.dp2px(context, 40));
					tv.setGravity(Gravity.CENTER);
					layout.addView(tv);
					textViewList.add(tv);
					
					tv.setBackgroundResource(R.drawable.selector_popup_item);
				}
					
			}
			
		}
		
		return layout;
	}
	
	/**
	 * Call this after show or showMore, because it only reaches the views currently in the list.
	 */
	public void setListener(View.OnClickListener listener){
		for(TextView tv:textViewList)
		{
			tv.setOnClickListener(listener);
		}
	}
	
	public void dismiss(){
		if(popup!=null)
			popup.dismiss();
	}
	
	public boolean isShowing(){
		return popup.isShowing();
	}
}
