/*
 * Shows a small overlay window above other apps with a number's area text, lets the user drag it,
 * and can hide it after a delay. initWin inflates the layout into the static floatView and builds
 * WindowManager parameters from the saved position. addFloatWin sets the text and calls show,
 * which attaches the window once and installs a drag listener that saves and applies each new
 * position. addFloatWinAutoDismiss also posts a delayed message on the main looper, and its
 * handler removes the window. The static isShow flag records whether floatView is currently
 * attached, and show, removeFloatWin and updateFloatFrame all read or set it.
 */
package calbelia.safeguard.antiharassment;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

public class MATelAreaFloatWin extends View {
	private static MATelAreaFloatWin instance;
    private WindowManager manager = null;
    private WindowManager.LayoutParams params = null;
    /**
     * Static and shared by all instances; each constructor call inflates a new view into it.
     */
    private static View floatView = null;
    /**
     * True while floatView is attached to the window manager; static as well, so it is shared
     * across instances.
     */
    private static boolean isShow = false;
    private TextView areaText; 
    /**
     * Overwritten in initWin by the saved position and again on every drag.
     */
    private int lastX=400, lastY=300;
    private String telArea;
	/**
	 * Handler holding the pending auto-dismiss message; set back to null once that message has
	 * run.
	 */
	private DismissHandler handleDo; 
    
	public MATelAreaFloatWin(Context context) {
		super(context);
		initWin();
	}
	
	public MATelAreaFloatWin(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initWin();
	}
	
	public MATelAreaFloatWin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initWin();
	}
	
    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static MATelAreaFloatWin getInstance(Context context) {
        if (instance == null) {     
            instance = new MATelAreaFloatWin(context);    
        }   
        return instance;
    }
    
	private void initWin(){
		int[] position = AntiharassmentPreferences.getTelAreaFloatWinPosition();
		lastX = position[0];
		lastY = position[1];
		//获取floatView的布局
		floatView = LayoutInflater.from(getContext()).inflate(R.layout.ms_area_float_win, null);
		areaText = (TextView) floatView.findViewById(R.id.area_tv);
		//获取WindowManager
		manager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		//设置LayoutParams(全局变量）相关参数
		params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT; //显示尺寸的调整就在这里！
		// Height is a fixed 80 pixels, while the width follows the text.
		params.height = 80;
		// With LEFT|TOP gravity, x and y are pixel offsets from the screen's top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = lastX;
		params.y = lastY;
		// TYPE_PHONE draws over other apps and needs the system alert window permission; from
		// Android 8 apps get that window as TYPE_APPLICATION_OVERLAY.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;  //悬浮窗的类型
		params.format = PixelFormat.TRANSLUCENT;   //背景透明
		//一直显示悬浮窗口
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
	}
	
	/** 
	 * 过一段时间自动消失
	 * **/
	public void addFloatWinAutoDismiss(String area){
		this.addFloatWin(area);
		startGprsThread();
	}
	
	public void addFloatWin(String area){		
		//设置TextView数据等
		areaText.setText(area);	
		telArea = area;
		show();
	}
	
	//更新floatWindow在屏幕中的位置
	private void updateFloatFrame(){
		//通过调整悬浮窗口的位置实现窗口“拖动”的效果
		params.x = lastX;
		params.y = lastY;
		//通过更新manage来更新View
		if(isShow) manager.updateViewLayout(floatView, params);
	}

	//remove the floatWindow
	public void removeFloatWin(){
		// removeView is called only while the view is attached, since WindowManager throws for a
		// view it does not hold; the flag is cleared either way.
		if(isShow && floatView != null){
			manager.removeView(floatView);
		}
		isShow = false;
	}
	
	public void show(){
    	// addView is skipped when the view is already attached, because adding the same view twice
    	// throws; the touch listener below is still replaced on every call.
    	if(!isShow)    manager.addView(floatView, params);
		//在此设置好悬浮窗口的移动(即”拖动)
		floatView.setOnTouchListener(new OnTouchListener() {
			// Finger offset inside the window, captured on ACTION_DOWN so the same point of the
			// window stays under the finger while dragging.
			float x=0, y=0;	
    		@Override
    		public boolean onTouch(View view, MotionEvent event) {
    			switch(event.getAction())
    			{
    				case MotionEvent.ACTION_DOWN:
    					x = event.getX();
    					y = event.getY();
    					break;
                	case MotionEvent.ACTION_MOVE:
    					updateViewPosition(view, event);
                		break;
                }       	
    			// Consuming every event, DOWN included, is what keeps MOVE events arriving.
    			return true;
    		}
    			
    		private void updateViewPosition(View v, MotionEvent event) {
    			// Example: a finger at raw (500, 700) after grabbing at (20, 30) gives lastX 480
    			// and lastY 670 - 38 = 632.
    			lastX = (int)(event.getRawX() - x);
    			// 38: fixed offset for the status bar
    			lastY = (int)(event.getRawY() - y) - 38; 
          		   		
    			// Saved on every move event, so the next initWin restores the last dragged
    			// position.
    			AntiharassmentPreferences.setTelAreaFloatWinPosition(lastX, lastY);
    			updateFloatFrame();
    		}

		});


		isShow = true;
		
    }	
	
	/**
	 * Each call makes a new handler; a hide left waiting by an earlier call is no longer
	 * referenced here.
	 */
	private void startGprsThread() { 
		// The hide runs on the main thread, which also shows and moves the window.
		handleDo = new DismissHandler(Looper.getMainLooper()); 
		// After 3000 ms the window is removed.
		handleDo.sendEmptyMessageDelayed(60001, 3000); 
	} 
	
	/**
	 * The hide still queued for the current handler is dropped.
	 */
	private void stopGprsThread() { 
		if (handleDo != null) handleDo.removeMessages(60001); 
		handleDo = null; 
	} 
	private class DismissHandler extends Handler {
		public DismissHandler(Looper lp) { 
			super(lp); 
		} 
		
	    @Override  
	    public void handleMessage(Message msg) {  
	        super.handleMessage(msg);   
	        switch(msg.what){
	        // Removes the window, then clears handleDo; removeMessages there drops any other
	        // message with this code still queued on the same handler.
	        case 60001:
	        	removeFloatWin();
	        	stopGprsThread();
	        	break;
	        }
	    }  
	          
	} 
}
