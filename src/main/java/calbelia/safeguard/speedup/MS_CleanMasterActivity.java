/*
 * Shows the cleanmasteranims view next to the screen rectangle the launching intent came from,
 * then writes result texts into a side label and finishes. onCreate builds three TextViews in a
 * RelativeLayout, placed by margins computed from getSourceBounds and the display size. Background
 * threads post codes to myHandler so that each step runs on the main thread. The chain runs: show
 * the view, write a text with random numbers 4 s later, replace it with the to-main text 1 s after
 * that, then finish 2 s later. The left label is used when the source rectangle's left edge is in
 * the left half of the screen, otherwise the right one.
 */
package calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import calbelia.safeguard.MainActivity;

import java.util.Random;

public class MS_CleanMasterActivity extends Activity {
	/**
	 * Static, so it is shared across instances. writeText stores createRandomNum's result here,
	 * and createRandomNum1 reads it.
	 */
	private static int cleannumber = 0;
	private ProgressDialog mProgressDialog;
	private RelativeLayout mLayout;
	private TextView mTextView;
	private RelativeLayout rl;
	private AnimationDrawable anim;
	private int windowWidth;
	private int windowHeight;
	private TextView textView;
	private TextView textViewLeft;
	private TextView textViewRight;
	private Rect rectClean;
	private String size;
	private String[] sizesArry;
	private int sizeLeft;

	private RelativeLayout.LayoutParams lp1, lp2, lp3;
	/**
	 * Created while the activity is constructed on the main thread, so each code below runs there.
	 * The codes are: show the view, finish, write the result text, write the to-main text.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 19641128:
				cancleDialog();
				break;
			case 19641129:
				finishActivity();
				break;
			case 19641130:
				writeText();
				break;
			case 19641131:
				writeTextM();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowWidth = windowManager.getDefaultDisplay().getWidth();
		windowHeight = windowManager.getDefaultDisplay().getHeight();
		// Needs an intent with source bounds; with none this is null and flattenToString throws.
		// flattenToString yields "left top right bottom", for example "100 200 300 400".
		rectClean = getIntent().getSourceBounds();
		size = rectClean.flattenToString();
		sizesArry = size.split(" ");
		sizeLeft = Integer.parseInt(sizesArry[0]);
		String sizeTop = sizesArry[1];
		String sizeRight = sizesArry[2];
		String sizeBottom = sizesArry[3];
		rl = new RelativeLayout(this);
		rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		textView = new TextView(this);
		textView.setId(0);
		textView.setVisibility(View.GONE);
		textView.setTextColor(Color.WHITE);
		textView.setClickable(true);
		textView.setBackgroundResource(R.drawable.cleanmasteranims);
		// sizeTop = sizesArry[1], sizeBottom = sizesArry[3];
		lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// With a 720x1280 display and bounds 100 200 300 400, the margins are left 110, top 170,
		// right 720-300+10=430, bottom 1280-400+10=890.
		lp1.setMargins(sizeLeft + 10, Integer.parseInt(sizeTop) - 30,
				windowWidth - Integer.parseInt(sizeRight) + 10, windowHeight
						- Integer.parseInt(sizeBottom) + 10);
		rl.addView(textView, lp1);
		textViewLeft = new TextView(this);
		textViewLeft.setId(1);
		textViewLeft.setVisibility(View.GONE);
		textViewLeft.setTextColor(Color.WHITE);
		textViewLeft.setClickable(true);
		textViewLeft.setTextSize(15);
		textViewLeft.setGravity(Gravity.CENTER);
		textViewLeft.setPadding(10, 2, 10, 2);
		textViewLeft.setBackgroundResource(R.drawable.ms_cleanmasterleftright);
		// sizeTop = sizesArry[1], sizeBottom = sizesArry[3], sizeLeft =
		// sizesArry[0], sizeRight = sizesArry[2];
		lp2 = new RelativeLayout.LayoutParams(200,
				LayoutParams.WRAP_CONTENT);
		lp2.setMargins(Integer.parseInt(sizeRight) - 10,
				Integer.parseInt(sizeTop) - 30, 0, windowHeight
						- Integer.parseInt(sizeBottom) + 10);
		lp2.addRule(RelativeLayout.LEFT_OF, 0);
		lp2.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
		rl.addView(textViewLeft, lp2);

		textViewRight = new TextView(this);
		textViewRight.setId(2);
		textViewRight.setVisibility(View.GONE);
		textViewRight.setTextColor(Color.WHITE);
		textViewRight.setClickable(true);
		textViewRight.setTextSize(15);
		textViewRight.setPadding(12, 2, 12, 2);
		textViewRight.setGravity(Gravity.CENTER);
		textViewRight
				.setBackgroundResource(R.drawable.ms_cleanmasterleftright);
		// sizeTop = sizesArry[1], sizeBottom = sizesArry[3], sizeLeft =
		// sizesArry[0], sizeRight = sizesArry[2];

		lp3 = new RelativeLayout.LayoutParams(195,
				LayoutParams.WRAP_CONTENT);
		// With left 100, the left margin is -82 and the right margin 88, which places this label
		// to the left of the source rectangle.
		lp3.setMargins(sizeLeft - 182, Integer.parseInt(sizeTop) - 30,
				sizeLeft - 12, windowHeight - Integer.parseInt(sizeBottom)
						+ 10);
		lp3.addRule(RelativeLayout.RIGHT_OF, 0);
		lp3.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
		rl.addView(textViewRight, lp3);
		setContentView(rl);
		// Both labels open MainActivity with the extra cleanmaster=cleantomain, and this activity
		// stays open.
		textViewLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("v.getId()", "1");
				Intent intent = new Intent(MS_CleanMasterActivity.this,
						MainActivity.class);
				intent.putExtra("cleanmaster", "cleantomain");
				MS_CleanMasterActivity.this.startActivity(intent);
			}
		});
		textViewRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("v.getId()", "2");
				Intent intent = new Intent(MS_CleanMasterActivity.this,
						MainActivity.class);
				intent.putExtra("cleanmaster", "cleantomain");
				MS_CleanMasterActivity.this.startActivity(intent);
			}
		});

		int length = size.length();
		Log.e("rectClean.flattenToString()",
				rectClean.flattenToString() + "   length:" + length
						+ "   sizeLeft:" + sizeLeft + "   sizeRight:"
						+ sizeRight + "   windowWidth:" + windowWidth
						+ "   windowHeight:" + windowHeight);
		// Sleeps 1 ms and then posts the first code, so cancleDialog runs on the main thread after
		// onCreate returns.
		new Thread() {
			public void run() {
				try {
					sleep(1);
					Message msg = myHandler.obtainMessage();
					msg.what = 19641128;
					msg.sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	protected void writeTextM() {

		// Picks the side from the rectangle's left edge. With width 720 and sizeLeft 100, 100 <
		// 360, so the left label is used.
		if (sizeLeft < windowWidth / 2) {
			Log.e("writeTextM", "writeTextM");
			textViewLeft.setVisibility(View.VISIBLE);
			textViewLeft.setText(R.string.ms_cleanmaster_to_main);
		} else {
			Log.e("writeTextM", "writeTextM2");
			textViewRight.setVisibility(View.VISIBLE);
			textViewRight.setText(R.string.ms_cleanmaster_to_main);
		}
		// Posts the finish code at once; finishActivity adds the 2 s delay.
		new Thread() {
			public void run() {
				Message msg = myHandler.obtainMessage();
				msg.what = 19641129;
				msg.sendToTarget();
			};
		}.start();
	}

	protected void writeText() {
		String strClean = getResources().getString(R.string.ms_clean);
		String strShifang = getResources().getString(R.string.ms_shifang);
		if (sizeLeft < windowWidth / 2) {
			Log.e("writeTextM", "writeText");
			String cleannum = getResources().getString(
					R.string.ms_cleanmaster_clean_m);

			cleannumber = createRandomNum();
			// replaceAll reads strClean as a regular expression and puts the number after every
			// match. With cleannumber 3 and createRandomNum1 giving 7, strShifang is followed by
			// "3.7".
			cleannum = cleannum.replaceAll(strClean, strClean + cleannumber);
			cleannum = cleannum.replaceAll(strShifang, strShifang
					+ cleannumber + "." + createRandomNum1());

			textViewLeft.setVisibility(View.VISIBLE);
			textViewLeft.setText(cleannum);
		} else {
			Log.e("writeTextM", "writeText2");
			String cleannum = getResources().getString(
					R.string.ms_cleanmaster_clean_m);
			cleannumber = createRandomNum();
			cleannum = cleannum.replaceAll(strClean, strClean + cleannumber);
			cleannum = cleannum.replaceAll(strShifang, strShifang
					+ cleannumber + "." + createRandomNum1());

			textViewRight.setVisibility(View.VISIBLE);
			textViewRight.setText(cleannum);
		}
		// One second later, posts the code that runs writeTextM.
		new Thread() {
			public void run() {
				try {
					sleep(1000);
					Message msg = myHandler.obtainMessage();
					msg.what = 19641131;
					msg.sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows the view and posts the writeText code after 4000 ms.
	 */
	private void cancleDialog() {
		textView.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					sleep(4000);
					Message msg = myHandler.obtainMessage();
					msg.what = 19641130;
					msg.sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	private void finishActivity() {
		// This Handler is made on the main thread, where handleMessage runs, so finish is called
		// there 2 s later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MS_CleanMasterActivity.this.finish();
			}
		}, 2000);

	}

	/**
	 * Takes a View so it can serve as a layout onClick handler.
	 */
	public void toMainActivity(View view) {

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent); // 跳转到指定的Activity继续其他操作
		finish(); // 销毁当前Activity

	}

	protected void onDestroy() {
		super.onDestroy();

	}

	private int createRandomNum() {
		Random rand = new Random();
		// Java's % keeps the dividend's sign, so nextInt() % 5 lies in -4..4 and abs gives 0..4.
		return Math.abs(rand.nextInt() % 5);
	}

	private int createRandomNum1() {
		Random rand = new Random();
		// Gives 0..9, but 0 whenever cleannumber is 0. So writeText shows "0.0" rather than values
		// such as "0.6".
		int num = Math.abs(rand.nextInt() % 10);
		if (cleannumber == 0) {
			num = 0;
		}
		return num;
	}
}
