/*
 * Builds a small overlay window that sits above other apps. It shows a network-type icon and two
 * text fields, and the user can drag it around the screen. The constructors inflate the layout and
 * prepare the window parameters. addFloatWin then attaches the view to the window manager and
 * installs the drag listener, and removeFloatWin detaches it. The setters change the texts and
 * icon from outside. Every drag step writes the new position into the shared params and then asks
 * the window manager to lay the window out again.
 */
package com.calbelia.safeguard.trafficstates;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;

public class MS_TR_FloatWin extends View{
	
	private WindowManager manager;
	private WindowManager.LayoutParams params;
	private View fv;
	private ImageView image;
	private TextView tv2;
	private TextView tv3;
	
	/**
	 * Screen size is read once, when the object is built, through the app-wide MASafeGuard
	 * instance. Field initializers run before the constructor body, so lastX and lastY are already
	 * set when initWin copies them into params.
	 */
	WindowManager wm =(WindowManager) MASafeGuard.getInstance().getSystemService(Context.WINDOW_SERVICE);
	Display display = wm.getDefaultDisplay();
	int width = display.getWidth();
	int height = display.getHeight();
	/**
	 * The starting position puts x at the full screen width and y a quarter of the way down; for
	 * example, a height of 800 gives y 200.
	 */
	private int lastX = width;
	private int lastY = height/4;
	
	public MS_TR_FloatWin(Context context) {
		super(context);
		initWin();
	}
	public MS_TR_FloatWin(Context context,AttributeSet attrs){
		super(context, attrs);
		initWin();
	}
	public MS_TR_FloatWin(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		
		initWin();
	}
	
	
	
	private void initWin(){
		fv = LayoutInflater.from(getContext()).inflate(R.layout.tr_floatwin, null);
		image = (ImageView) fv.findViewById(R.id.image);
		
		// Wi-Fi is tested first, so when both networks report connected the Wi-Fi icon is shown.
		if(isWifiConnected()){
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tr_signal_wifi2));
		}else if(isMobileConnected()) {
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tr_mobi2));
		}else {
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tr_globe2));
		}
		
		tv2 = (TextView) fv.findViewById(R.id.tv2);
		tv3 = (TextView) fv.findViewById(R.id.tv3);
		
		manager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.LEFT|Gravity.TOP;
		params.x = lastX;
		params.y = lastY;
		// TYPE_PHONE places the window above ordinary app windows. FLAG_NOT_FOCUSABLE leaves key
		// input with the app underneath, and FLAG_NOT_TOUCH_MODAL lets touches outside the window
		// reach the windows behind it.
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.TRANSLUCENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	}
	
	public void addFloatWin(){
		manager.addView(fv, params);
		
		
		/* 悬浮窗移动 */
		fv.setOnTouchListener(new OnTouchListener() {
			
			float x = 0;
			float y = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// getX and getY are relative to the view, so x and y hold the spot inside the
					// window where the finger landed.
					x = event.getX();   //the  position 
					y =  event.getY();
					Log.i("down",event.getX()+"---"+event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					updateViewPosition(v,event);
					break;
					

				default:
					break;
				}
				// Returning true, including for ACTION_DOWN, keeps the later ACTION_MOVE events
				// coming to this listener.
				return true;
			}
			
			private void updateViewPosition(View v,MotionEvent event){
				// The window's top-left corner follows the finger minus that grab offset, with y
				// moved up a further 38 px. For example, raw (300, 500) after a down at (20, 30)
				// gives (280, 432).
				lastX  = (int)(event.getRawX() -x);
				lastY = (int)(event.getRawY() - y)-38;
				Log.i("move",lastX +"---"+lastY);
				updateFloatFrame();
			}
			
		});

		
	}
	
	private void updateFloatFrame(){
		
		params.x = lastX;
		params.y = lastY;
		manager.updateViewLayout(fv, params);
		
	}
	
	
	
	public void removeFloatWin(){
		manager.removeView(fv);
	}
	
	
	public void updateTvText(String up){
		tv2.setText(up);
	}
	
	public void updateTvText2(String up2){
		tv3.setText(up2);
	}
	public void updateImageView(int net){
		// Code 1 shows the mobile icon, code 2 the Wi-Fi icon, and any other value the globe icon.
		if(net == 1){
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tr_mobi2));
		}else if(net == 2){
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tr_signal_wifi2));
		}else {
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tr_globe2));
		}
	}
	
	
	
	
	/*判断连接状态*/
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Network type 1 is ConnectivityManager.TYPE_WIFI and type 0 is TYPE_MOBILE; a null result
		// counts as not connected.
		NetworkInfo info = cm.getNetworkInfo(1);
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}
	private boolean isMobileConnected() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(0);
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}
	
}
