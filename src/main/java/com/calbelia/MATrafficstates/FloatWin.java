/*
 * Builds a small draggable overlay that shows a network icon and a text label above other apps
 * through the system WindowManager. Every constructor runs initWin, which inflates the layout,
 * picks the first icon from the current connection and prepares the layout params. The overlay
 * appears only when addFloatWin adds floatView, not this View, and removeFloatWin takes it away.
 * Drags rewrite lastX and lastY and push them through updateFloatFrame, while callers refresh the
 * label and icon through updateTvText and updateImageView.
 */
package com.calbelia.MATrafficstates;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import calbelia.safeguard.speedup.MAGlobolSettings;
import com.calbelia.CalbeLia.R;

public class FloatWin extends View{
	private WindowManager manager;
	
	private WindowManager.LayoutParams params;

	private View floatView;

	/**
	 * Window left edge in pixels; initWin replaces this default with half the screen width.
	 */
	private int lastX=200;

	private int lastY=0;

	private ImageView image;
	
	private TextView textView;
	public FloatWin(Context context) {
		super(context);
		initWin();
	}

	public FloatWin(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWin();
	}

	public FloatWin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWin();
	}
	
	private void initWin() {
		int width=MAGlobolSettings.getMobileWidth();
		// With a width of 1080 the left edge starts at x=540, so the window begins at that point
		// rather than being centred on it.
		lastX=width/2;
		// No parent is passed because WindowManager.addView supplies the window, and the size
		// comes from params.
		floatView = LayoutInflater.from(getContext()).inflate(R.layout.floatwin, null);
		
		image=(android.widget.ImageView) floatView.findViewById(R.id.image);
		// Wifi is checked first, so it wins when both networks report connected.
		if(isWifiConnected()){
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.signal_wifi));
		}else if(isMobileConnected()){
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.mobi));
		}else{
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.globe));
		}

		textView=(android.widget.TextView) floatView.findViewById(R.id.tv2);
		manager = (WindowManager) getContext().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		params=new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// LEFT|TOP makes params.x and params.y offsets from the top-left corner, which the drag
		// math in addFloatWin relies on.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = lastX;
		params.y = lastY;
		// TYPE_PHONE (from Android 8 on, TYPE_APPLICATION_OVERLAY) draws above other apps, so the
		// app needs the system-alert-window permission or addView fails.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE; 
		params.format = PixelFormat.TRANSLUCENT;
		// Not focusable keeps key input with the app below, and not touch-modal lets touches
		// outside the window reach it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		
	}
	/**
	 * Call once per removeFloatWin, because adding a view that is already attached makes
	 * WindowManager throw.
	 */
	protected void addFloatWin() {
		manager.addView(floatView, params);
		floatView.setOnTouchListener(new OnTouchListener() {
			// Where the finger landed inside the window, kept for the whole drag.
			float x=0;
			float y=0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					y = event.getY();
					Log.i("down", event.getX()+"---"+event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					updateViewPosition(v,event);
					break;
				}
				return true;
			}
			
			private void updateViewPosition(View v, MotionEvent event) {
				// Raw coordinates are screen-based, so subtracting the grab offset keeps the same
				// spot under the finger; grabbed at (20,10) and moved to raw (300,400), the window
				// goes to x=280, y=390-38=352.
				lastX=(int)(event.getRawX()-x);
				lastY=(int)(event.getRawY()-y)-38;
				Log.i("move", lastX+"---"+lastY);
				updateFloatFrame();
			}
		});
	}
	private void updateFloatFrame() {
		params.x = lastX;
		params.y = lastY;
		manager.updateViewLayout(floatView, params);
	}
	protected void removeFloatWin() {
		manager.removeView(floatView);
	}
	
	protected void updateTvText(String up){
		textView.setText(up);
	}
	// net: 1 = mobile, 2 = wifi, anything else = no connection
	protected void updateImageView(int net){
		if(net == 1){
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.mobi));
		}else if(net == 2){
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.signal_wifi));
		}else{
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.globe));
		}
	}
	private boolean isWifiConnected() { 
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		// getNetworkInfo returns null on devices without that network type, which counts as not
		// connected.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}
	private boolean isMobileConnected() { 
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}
}
