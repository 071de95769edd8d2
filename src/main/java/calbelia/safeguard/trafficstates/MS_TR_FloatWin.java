/*
 * Shows a small draggable overlay with two text lines and a network-type icon above other apps.
 * Construction inflates tr_floatwin, picks the icon from the current Wi-Fi or mobile state, and
 * prepares LayoutParams at the start position. Nothing appears until addFloatWin adds the inflated
 * layout fv, not this View, to the window manager; removeFloatWin takes it away. The text and icon
 * setters change fv in place, and dragging rewrites lastX and lastY and pushes them into params.
 */
package calbelia.safeguard.trafficstates;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import calbelia.safeguard.MASafeGuard;

public class MS_TR_FloatWin extends View{
    
	/**
	 * Field initializers run before any constructor body, so width and height are read from the
	 * default display before initWin uses lastX and lastY.
	 */
	WindowManager wm=(WindowManager)MASafeGuard.getInstance().getSystemService(Context.WINDOW_SERVICE); 
	Display display=wm.getDefaultDisplay(); 
	int width=display.getWidth(); 
	int height=display.getHeight(); 	
	/**
	 * Start position: x at the full display width and y at a quarter of its height, as offsets
	 * from the top-left because of LEFT|TOP gravity.
	 */
	private int lastX=width ,  lastY=height/4; 
	private View fv;
	private TextView tv2,tv3;
	private WindowManager manager;
	private WindowManager.LayoutParams params;
	private ImageView image;

	public MS_TR_FloatWin(Context context) {
		super(context);
		initWin();
	}
	public MS_TR_FloatWin(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWin();
	}
	public MS_TR_FloatWin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWin();
	}
	private void initWin(){
			fv=LayoutInflater.from(getContext()).inflate(R.layout.tr_floatwin, null);
			image=(ImageView)fv.findViewById(R.id.image);
			if (isWifiConnected()) {
				image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tr_signal_wifi2));
			} else if (isMobileConnected()) {
				image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tr_mobi2));
			} else {
				image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tr_globe2));
			} 			
			tv2=(TextView)fv.findViewById(R.id.tv2);
			tv3=(TextView)fv.findViewById(R.id.tv3);
			manager=(WindowManager) (getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
			params=new WindowManager.LayoutParams();
			params.width=WindowManager.LayoutParams.WRAP_CONTENT;
			params.height=WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity=Gravity.LEFT|Gravity.TOP;
			params.x=lastX;
			params.y=lastY;
			// TYPE_PHONE (from Android 8 on, TYPE_APPLICATION_OVERLAY) keeps the window above other
			// apps; FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let keys and touches outside it reach
			// the app underneath.
			params.type=Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:WindowManager.LayoutParams.TYPE_PHONE;	
		
			params.format = PixelFormat.TRANSLUCENT;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; 
		}
	public void addFloatWin(){
			// The touch listener is attached after the view is added; it returns true, so it
			// consumes every event it receives.
			manager.addView(fv, params);
			fv.setOnTouchListener(new OnTouchListener(){  
				
				float x,y; 
				@Override 
				public boolean onTouch(View v, MotionEvent event) { 
					switch (event.getAction()) { 
					case MotionEvent.ACTION_DOWN: 
						// The finger's offset inside the view, kept so the grabbed point stays
						// under the finger while dragging.
						x=event.getX(); 
						y=event.getY(); 
						break; 
					case MotionEvent.ACTION_MOVE: 
						updateViewPosition(v, event); 
						break; 
					case MotionEvent.ACTION_UP: 
						break; 
					} 
					return true; 

				} 
				private void updateViewPosition(View v, MotionEvent event) { 
				
					// Raw screen position minus the grab offset gives the new left edge: raw x 300
					// with a grab at 20 puts the window at 280.
					lastX=(int) (event.getRawX()-x); 
					//减去状态栏的高度 
					lastY=(int) (event.getRawY()-y)-38; 
					updateFloatFrame(); 

					} 
				
				});  
			
	}
	
	

	// 在拖动时，更新悬浮窗的坐标位置
	private void updateFloatFrame() {
		params.x = lastX;
		params.y = lastY;
		// updateViewLayout needs fv to be in the window, so this runs only from drags after
		// addFloatWin.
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
	
	/**
	 * 1 selects the mobile icon, 2 the Wi-Fi icon, and any other value the globe icon; these are
	 * the three drawables initWin chooses from.
	 */
	public void updateImageView(int net){
		if(net==1)
		{
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tr_mobi2));
		}
		else if(net==2)
		{
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tr_signal_wifi2));
		}
		else
		{
			image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.tr_globe2));
		}
	}
	
	
	
    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        return (state == NetworkInfo.State.CONNECTED);
    }
    
    private boolean isMobileConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // null when the device has no mobile network type; that case is reported as not connected.
        if (mobileInfo == null) {
            return false;
        }
        NetworkInfo.State state = mobileInfo.getState();
        return (state == NetworkInfo.State.CONNECTED);
    }

	

}
