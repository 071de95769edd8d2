/*
 * Shows a draggable floating window above other apps that carries one line of text, and hides it
 * 15 seconds after each addControlWin call. getInstance keeps a single instance, and the static fv
 * and isShow hold the inflated view and whether it is attached. addControlWin sets the text and
 * calls show, which adds the view if it isn't attached and installs the touch handling. Dragging
 * moves the window and saves its position through MAGlobolSettings. Touching the window while it
 * shows the stop-redial text sets MS_BuyTickets.isStop to 0 and removes the window.
 */
package calbelia.safeguard.speedup;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

public class MS_BuyTickets_Control extends View {

	/**
	 * Static, like fv: true from the moment show adds fv until removeControlWin runs, and the add,
	 * update and remove calls are guarded by it.
	 */
	private static boolean isShow = false;
	private TextView tv2;
	private ImageView image;
	private WindowManager windowManager;
	private WindowManager.LayoutParams winLayParams;
	private static View fv = null;
	private static MS_BuyTickets_Control me = null;
	private DismissHandler handleDo;
	private String con_End;
	private int lastX = 400;
	private int lastY = 300;
	/**
	 * The two inflation constructors skip initWin, so only the one-argument constructor, which
	 * getInstance uses, prepares fv, windowManager and winLayParams.
	 */
	public MS_BuyTickets_Control(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MS_BuyTickets_Control(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MS_BuyTickets_Control(Context context) {
		super(context);
		initWin();
	}

	/**
	 * The context from the first call builds the instance; contexts passed on later calls are
	 * ignored.
	 */
	public static MS_BuyTickets_Control getInstance(Context context) {
		if (me == null) {
			me = new MS_BuyTickets_Control(context);
		}
		return me;
	}

	private void initWin() {
		lastX = 50;
		lastY = 300;
		fv = LayoutInflater.from(getContext()).inflate(
				R.layout.ms_buytickets_control, null);
		image = (ImageView) fv.findViewById(R.id.image_ma_zera);
		tv2 = (TextView) fv.findViewById(R.id.tv_ma_zera);
		windowManager = (WindowManager) getContext()
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		winLayParams = new WindowManager.LayoutParams();
		winLayParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Height is a fixed 80 px. TOP|LEFT gravity makes x and y offsets from the top-left
		// corner, starting at (50, 300).
		winLayParams.height = 80;
		winLayParams.gravity = Gravity.TOP | Gravity.LEFT;
		winLayParams.x = lastX;
		winLayParams.y = lastY;
		// TYPE_PHONE draws above other apps, including the dialer; from Android 8 an app's window
		// above other apps is TYPE_APPLICATION_OVERLAY.
		winLayParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		winLayParams.format = PixelFormat.TRANSLUCENT;
		// Not focusable, so key input stays with the app below. Not touch modal, so touches
		// outside the window reach other windows. Show-when-locked keeps it over the lock screen.
		winLayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
	}

	public void addControlWin(final String text) {
		con_End = text;
		tv2.setText(con_End);
		show();
		// Each call makes a new handler and 15 second timer; an earlier handler's timer is not
		// stopped here.
		startGprsThread();

	}

	/**
	 * updateViewLayout is only called while attached, because WindowManager throws
	 * IllegalArgumentException for a view it doesn't hold.
	 */
	private void updateControlWin() {
		winLayParams.x = lastX;
		winLayParams.y = lastY;
		if (isShow) {
			windowManager.updateViewLayout(fv, winLayParams);
		}

	}

	protected void removeControlWin() {
		if (isShow) {
			if (fv != null) {
				windowManager.removeView(fv);
			}
		}
		// Reset even when nothing was removed, so a later show adds the view again.
		isShow = false;
	}

	public void show() {
		if (!isShow) {
			windowManager.addView(fv, winLayParams);
		}

		// A new listener replaces the old one on every show, and each starts with a zero touch
		// offset.
		fv.setOnTouchListener(new OnTouchListener() {
			float x = 0;
			float y = 0;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					x = event.getX();
					y = event.getY();
					// Only a window whose text equals the stop-redial string reacts to a tap;
					// windows with any other text only drag.
					if (con_End.equals(me.getResources().getString(R.string.ms_spup_stop_redail))) {
						MS_BuyTickets.isStop = 0;
						removeControlWin();

					}

					break;
				case MotionEvent.ACTION_MOVE:
					updateViewPosition(v,event);
					break;
				}
				// Returning true consumes ACTION_DOWN, which is needed for the following
				// ACTION_MOVE events to arrive.
				return true;
			}

			private void updateViewPosition(View v,MotionEvent event) {
				// Keeps the touch point fixed under the finger. With raw (300, 500) and a down
				// point of (20, 10), lastX = 280 and lastY = 490 - 38 = 452.
				lastX = (int) (event.getRawX() - x);
				lastY = (int) (event.getRawY() - y)-38;
				MAGlobolSettings.setTelAreaFloatWinPosition(lastX,lastY);	
				updateControlWin();
			}
		});

		isShow = true;
	}

	/* 
	 * Hides the control window after 15s
	 */
	private void startGprsThread() {
		// The hide runs on the main thread, which also adds the window.
		handleDo = new DismissHandler(Looper.getMainLooper());
		// 60001 is the code handleMessage matches, and 1000 * 15 is 15000 ms.
		handleDo.sendEmptyMessageDelayed(60001, 1000 * 15);

	}

	private void stopGprsThread() {
		// Only drops the reference; nothing is taken out of the message queue.
		handleDo = null ;
	}
	/**
	 * Removes the control window and stops its thread when the timer fires
	 *
	 */
	private class DismissHandler extends Handler {
		public DismissHandler(Looper lp) {
		    super(lp);
		}
		/**
		 * Runs on the main thread, as the window was added there.
		 */
		public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    switch (msg.what) {
		     case 60001:
					removeControlWin();
					stopGprsThread();
		     break;      
		     default:
		    	 break;
		    }
		}   
	}	
}
