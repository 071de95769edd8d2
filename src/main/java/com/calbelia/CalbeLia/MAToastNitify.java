package com.calbelia.CalbeLia;
import calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Toasts with the default view wrapped in a layout and raised 36 pixels.
 */
public class MAToastNitify{
	@SuppressWarnings("deprecation")
	public static void ToastNotify(Context context, String strMsg,int timeperoidmillsecs) {
		final Toast toast = Toast.makeText(context, strMsg,Toast.LENGTH_LONG);
		View textView = (View)toast.getView();
		// a text toast has no view of its own since Android 11
		if (textView != null) {
		LinearLayout lay = new LinearLayout(context);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.addView(textView);
		toast.setView(lay);
		}
		
		int grv = toast.getGravity();
		int xoff = toast.getXOffset();
		int yoff = toast.getYOffset();
		// Lifts the toast 36 pixels above its default offset.
		yoff = yoff - 36;
		toast.setGravity(grv,xoff, yoff);
		

		// re-show the toast every 4 seconds for the requested period
		UIDoAsyncTaskOnBackground taskShow = new UIDoAsyncTaskOnBackground() {

			@Override
			public void doBeforeTask() {
				
			}

			@Override
			public Object doTask(Object... params) {
				// Periods under 4000 ms show nothing. Example: 10000 ms gives 2 showings, since
				// the remainder is dropped.
				int iTimes = ((Integer)params[0]) / 4000;
				for (int i = 0; i < iTimes; i++) {
					toast.show();
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}				
				return null;
			}

			@Override
			public void doAfterTask(Object result) {
				
			}

			@Override
			public void doProgressUpdate(Object... values) {
				
			}

			@Override
			public void doBeforeCanceled() {
				
			}
			
		};
		
		taskShow.execute(new Integer(timeperoidmillsecs));
	}
	
	@SuppressWarnings("deprecation")
	public static void ToastNotify(Context context, String strMsg) {
		final Toast toast = Toast.makeText(context, strMsg,Toast.LENGTH_LONG);
		View textView = (View)toast.getView();
		// a text toast has no view of its own since Android 11
		if (textView != null) {
		LinearLayout lay = new LinearLayout(context);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.addView(textView);
		toast.setView(lay);
		}
		
		int grv = toast.getGravity();
		int xoff = toast.getXOffset();
		int yoff = toast.getYOffset();
		yoff = yoff - 36;
		toast.setGravity(grv,xoff, yoff);
		toast.show();
	}
}
