/*
 * Shows a small overlay window above other apps, holding one text label and an image. initWin
 * inflates the layout and prepares non-focusable overlay parameters at the position saved in
 * MAGlobolSettings. addFloatWin sets the text, calls show, and may schedule an automatic hide. The
 * inflated view and the isShow flag are static, so all instances share them. Dragging moves the
 * window and saves its position, and the window is hidden either by removeFloatWin or by the
 * delayed message that DismissHandler receives.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class MATelephoneZeraFloatWin extends View {
	/**
	 * Static and shared: every construction inflates the layout again and replaces this reference.
	 */
	private static View fv = null;
	private int lastX = 400;
	private int lastY = 300;
	
	/**
	 * Keeps addView and removeView from running twice for the same view.
	 */
	private static boolean isShow = false;
	private ImageView image;
	private WindowManager.LayoutParams params;
	private WindowManager manager;
	private DismissHandler handleDo;
	private String telArea;
	private TextView tv2;
	private static MATelephoneZeraFloatWin me;
	
	public MATelephoneZeraFloatWin(Context context) { 
		super(context);
		initWin();
	}
	
	public MATelephoneZeraFloatWin(Context context, AttributeSet set) { 
		super(context, set);                                      
		initWin();                                          
	}
	
	public MATelephoneZeraFloatWin(Context context, AttributeSet set, int defStyle) { 
		super(context, set, defStyle);                                      
		initWin();                                          
	}
	
	public static MATelephoneZeraFloatWin getInstance(Context context) {
		if (me == null)
			me = new MATelephoneZeraFloatWin(context);
		return me;
	}
	
	/**
	 * The height is fixed at 80 px. Overlay type depends on the API level:
	 * TYPE_APPLICATION_OVERLAY from O on, TYPE_PHONE before. The flags keep key focus with the app
	 * underneath, let touches outside the window pass through, and allow display over the lock
	 * screen.
	 */
	private void initWin() {
		int[] position = MAGlobolSettings.getTelAreaFloatWinPosition();
		lastX = position[0];
		lastY = position[1];
		
		fv = LayoutInflater.from(getContext()).inflate(R.layout.ma_tel_zera_float_win, null); 
		
		image = (ImageView) fv.findViewById(R.id.image_ma_zera);   
		tv2 = (TextView) fv.findViewById(R.id.tv_ma_zera); 
		manager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
		params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = 80;
		params.gravity = Gravity.LEFT | Gravity.TOP;                        
		params.x = lastX;                                      
		params.y = lastY;   
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;             
		params.format = PixelFormat.TRANSLUCENT;                          
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |             
	             WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
	             WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;   
		
	}
	
	public void addFloatWin(String area) {
		 // Removes the label resource followed by " : ", so "<label> : Area" is displayed as
		 // "Area".
		 String s = area.replace(getResources().getString(R.string.manumberplacesearch) + " : ", "");
		 
		tv2.setText(s);                       
		telArea = s;
		show();
		// The automatic hide is scheduled only when the text differs from one fixed string and the
		// zone mode is 0.
		if (!telArea.equals("\u0363\u05b9\ufffd\u0632\ufffd") && MAGlobolSettings.getPhoneZoneMode() == 0)
			startGprsThread();
	}
	
	/**
	 * Only moves the window while it is shown, since updateViewLayout needs a view that has
	 * already been added.
	 */
	private void updateFloatFrame() {
		params.x = lastX;
		params.y = lastY;
		if (isShow)
			manager.updateViewLayout(fv, params);
		
	}
	
	protected void removeFloatWin() {
		if (isShow && fv != null)
			manager.removeView(fv);
		isShow = false;
	}
	
	/**
	 * The view is added only once, but every call installs a new touch listener in place of the
	 * previous one.
	 */
	public void show() {    
		if (!isShow)
			manager.addView(fv, params);    
		fv.setOnTouchListener(new OnTouchListener() { 
			float x = 0.0f;                      
			float y = 0.0f;      
			@Override    
			public boolean onTouch(View v, MotionEvent event)  {        
				switch (event.getAction()) {        
				case MotionEvent.ACTION_DOWN:              
					// Records where the finger landed inside the view, so that dragging keeps that
					// offset.
					x = event.getX();        
					y = event.getY();     
					Log.i("down", event.getX() + "---" + event.getY() + "");  
					// When the text equals that same fixed string, a tap resets
					// MABuyTrainTicketActivity.isStop to 0 and closes the window.
					if (telArea.equals("\u0363\u05b9\ufffd\u0632\ufffd")) {
						MABuyTrainTicketActivity.isStop = 0;
						removeFloatWin();
					}
					break;         
				case MotionEvent.ACTION_MOVE:      
					updateViewPosition(v, event);          
					break;    
				}       
				return true;    
				}    
			
			private void updateViewPosition(View v, MotionEvent event) {
				// For example, rawX 500 with x 20 gives lastX 480, and rawY 400 with y 10 gives
				// 400 - 10 - 38 = 352. The position is saved on every move event.
				lastX = (int) (event.getRawX() - x);
				lastY = (int) (event.getRawY() - y) - 38;
				
				MAGlobolSettings.setTelAreaFloatWinPosition(lastX, lastY);
				updateFloatFrame();
			}
		});    
		isShow = true;
	}  
	
	private void startGprsThread() { 
        // an earlier call's hide, still waiting, would take this call's window away early
        stopGprsThread();
        // the hide runs on the main thread, which also shows and moves the window
        handleDo = new DismissHandler(Looper.getMainLooper());

		// hide the window again after 15 seconds
		handleDo.sendEmptyMessageDelayed(60001, 15000);
	}

	/**
	 * Message 60001 hides the window and drops the handler, so a later startGprsThread creates a
	 * fresh one.
	 */
	private class DismissHandler extends Handler {
		public DismissHandler(Looper lp) {
			super(lp);
		}
		
		@Override
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 60001:
				removeFloatWin();
				stopGprsThread();
				break;
			}
		}
	}

	/**
	 * Drops the hide still waiting.
	 */
	private void stopGprsThread() {
		if (handleDo != null)
			handleDo.removeMessages(60001);
		handleDo = null;
	}
}
