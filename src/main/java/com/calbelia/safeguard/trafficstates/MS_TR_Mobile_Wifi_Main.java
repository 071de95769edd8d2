/*
 * Shows two swipeable pages, one with an arc for mobile data used this period and one with an arc
 * for Wi-Fi time on a chosen access point, with a dot under the pager for each page. onCreate
 * builds the helpers that initMobileArc reads before drawing the mobile arc. It then shows a
 * one-time dialog for the monthly mobile limit and may start the floating-window service. The
 * Wi-Fi arc is first computed on the first page-selection event. Both arcs are redrawn in
 * onRestart and on the "ct.wangw.action.broadcastweizhi" broadcast. Each arc is animated on its
 * own thread in 100 steps of 5 ms.
 */
package com.calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MS_TR_Mobile_Wifi_Main extends Activity {

	private static final String UPDATE_ACTION = "com.flowdemo.UPDATE_DATA";
	private MS_TR_MobileView mobileview;
	private MS_TR_WifiView wifiview;
	private TextView tvTitle;
	private ImageView imTitleRight;
	private ImageView imTitleLeft;
	private LayoutInflater layoutflater;
	private MS_TR_CoordinateView coomobile;
	private MS_TR_CoordinateViewW coowifi;
	private MS_TR_MySharedpreference myshare;

	private ViewPager viewPager;// android-support-v4中的滑动组件
	ArrayList<View> mViewList = new ArrayList<View>();// 每个页面的view数据
	private MyPagerAdapter mPagerAdapter;
	private SharedPreferences preferences;
	private Boolean isFirstShow;
	private SharedPreferences sharedPreferences;
	private MS_TR_DateModify dataModify;
	private boolean isFistWifiShow;
	private String x1Date;
	private String x2Date;
	private LinearLayout mNumLayout;
	private ImageView mPreSelectedBt;
	MyBroadcaseReceiver myBR;
	AutoReviseReceiver revisereceiver;
	private String monitorPoint;
	/**
	 * Counts page-selection events so the Wi-Fi arc is computed only on the first one.
	 */
	private int pageSelectCount = 0;
	boolean enabled = true;
	/**
	 * values[0] is the rounded used amount and values[1] the limit shown on the mobile arc;
	 * values2 holds the same pair for the Wi-Fi arc.
	 */
	private double[] values = new double[2];
	/**
	 * Only index 0 is read: the fraction of the limit used, which the animation threads scale from
	 * 0 up to it.
	 */
	private float[] mobileProgress = new float[2];
	private double[] values2 = new double[2];
	private float[] wifiProgress = new float[2];
	private TextView mPreSelectTitle;
	SimpleDateFormat format2 = new SimpleDateFormat("yyyy.MM.dd");
	String currentDate = format2.format(new Date());
	/**
	 * Locale.US forces "." as the decimal separator, so the text this produces can be read back by
	 * Double.parseDouble. A comma would make that parse fail.
	 */
	private DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
	final static private String APNAME_KEY = "APName_lp";
	final static private String REVISE_KEY = "revise_etp";
	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tr_main);
		// The receiver registered here redraws the mobile arc and is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();

		revisereceiver = new AutoReviseReceiver();
		intentFilter.addAction("ct.wangw.action.broadcastweizhi");
		registerReceiver(revisereceiver, intentFilter);
		// Must be set before initMobileArc, which reads the period start and stop days from it.
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(MS_TR_Mobile_Wifi_Main.this);

		myshare = new MS_TR_MySharedpreference(MS_TR_Mobile_Wifi_Main.this);
		dataModify = MS_TR_DateModify.getInstance();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		imTitleRight = (ImageView) findViewById(R.id.im_title_right);
		imTitleLeft = (ImageView) findViewById(R.id.im_title_left);

		tvTitle.setText(getResources().getString(R.string.mainactivity));
		mobileview = new MS_TR_MobileView(MS_TR_Mobile_Wifi_Main.this);
		wifiview = new MS_TR_WifiView(MS_TR_Mobile_Wifi_Main.this);
		// coomobile, myshare and dataModify must exist before initMobileArc, which reads the date
		// range, correction value and limit from them.
		coomobile = new MS_TR_CoordinateView(MS_TR_Mobile_Wifi_Main.this);
		isFistWifiShow = true;

		initMobileArc();

		clearData();

		doViewPager();
		// isFirstShow assigns preferences, so it must run before the edit below or preferences
		// would still be null.
		isFirstShow();
		doFloatWin();

		// The flag is cleared right after the dialog is shown, so the dialog appears only once,
		// whether or not the user confirms a value.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstShow", false);
		editor.commit();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "trmain");

	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "trmain");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Recomputes both arcs when the activity comes back, for example from the settings screen
		// opened by rightonclick.
		initMobileArc();
		initWifiArc();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Any exception from unregistering is ignored so the rest of teardown still runs.
		try {
			unregisterReceiver(revisereceiver);
			revisereceiver = null;
		} catch (Exception e) {
		}

		// Bitmap release for both pages runs on a separate thread.
		new Thread() {
			@Override
			public void run() {
				mobileview.clearbitmap();
				wifiview.clearbitmapwifi();
			}
		}.start();

	}

	/**
	 * Adds the mobile page first and the Wi-Fi page second; the dot views are added in the same
	 * order, so a page index is also a dot index.
	 */
	private void doViewPager() {
		mViewList.add(mobileview);
		mViewList.add(wifiview);
		viewPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(mPagerAdapter);
		mNumLayout = (LinearLayout) findViewById(R.id.numlayout);
		for (int i = 0; i < mViewList.size(); i++) {
			ImageView bt = new ImageView(MS_TR_Mobile_Wifi_Main.this);
			bt.setPadding(10, 0, 10, 0);

			// The first dot starts selected and jumps to page 0; every other dot starts normal and
			// jumps to page 1.
			if (i == 0) {
				bt.setImageResource(R.drawable.tr_home_page_dot_select3);

				bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(0);
					}
				});
			} else {
				bt.setImageResource(R.drawable.tr_icon_dot_normal3);

				bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(1);
					}
				});
			}
			mNumLayout.addView(bt);
		}
		// Remembered so the next page change can reset this dot to the normal image.
		mPreSelectedBt = (ImageView) mNumLayout.getChildAt(0);
		viewPager.setOnPageChangeListener(new MyPagerChangeListener());
	}

	/**
	 * Serves the prebuilt page views from mViewList; each view is its own key object, which
	 * isViewFromObject checks by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Log.i("INFO", "instantiate item:" + position);
			((ViewPager) container).addView(mViewList.get(position), 0);
			return mViewList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.i("INFO", "destroy item:" + position);
			((ViewPager) container).removeView(mViewList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * This method will be invoked when a new page becomes selected.
		 */
		@Override
		public void onPageSelected(int position) {
			pageSelectCount++;
			Log.i("-----------", String.valueOf(pageSelectCount));
			// Only the first selection event computes the Wi-Fi arc; later refreshes come from
			// onRestart.
			if (pageSelectCount == 1) {
				initWifiArc();
			}
			if (mPreSelectedBt != null) {
				mPreSelectedBt.setImageResource(R.drawable.tr_icon_dot_normal3);

			}
			// Swaps the selected image from the previous dot to the dot at the new position, then
			// changes the title to match the page.
			ImageView currentBt = (ImageView) mNumLayout.getChildAt(position);
			currentBt.setImageResource(R.drawable.tr_home_page_dot_select3);

			mPreSelectedBt = currentBt;
			if (position == 0) {
				tvTitle.setText(getResources().getString(
						R.string.mainactivity));
			} else if (position == 1) {
				tvTitle.setText(getResources().getString(
						R.string.wifi_mainactivity));
			}
		}

		/**
		 * This method will be invoked when the current page is scrolled, either
		 * as part of a programmatically initiated smooth scroll or a user
		 * initiated touch scroll.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Called when the scroll state changes. Useful for discovering when the
		 * user begins dragging, when the pager is automatically settling to the
		 * current page, or when it is fully stopped/idle.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	public void leftonclick(View view) {
		finish();
	}

	public void rightonclick(View view) {
		Intent i = new Intent(MS_TR_Mobile_Wifi_Main.this, MS_TR_Settings2.class);
		startActivity(i);
	}

	/**
	 * Only the side effects of getAccountDay on the shared instance matter here; the value it
	 * returns is not kept.
	 */
	private void clearData() {

		MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
		dataModify.getAccountDay();

	}

	public class AutoReviseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the action registered in onCreate; the mobile arc is recomputed from current
			// preferences and usage.
			if (intent.getAction().equals("ct.wangw.action.broadcastweizhi")) {
				initMobileArc();
			}

		}

	}

	public class MyBroadcaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction().equals(UPDATE_ACTION);

		}

	}

	/**
	 * Starts the floating-window service only when the stored setting is on; NEW_TASK is added
	 * only if it is not already set.
	 */
	private void doFloatWin() {
		boolean isFloatWinShow = myshare.getfloatwin();
		Log.v("________________", String.valueOf(isFloatWinShow));
		if (isFloatWinShow) {
			Intent floatWin = new Intent(MS_TR_Mobile_Wifi_Main.this,
					MS_TR_FloatWinService.class);
			Log.v("-------------", "-------------------");
			if ((floatWin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				floatWin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startService(floatWin);
		}

	}

	private void isFirstShow() {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(MS_TR_Mobile_Wifi_Main.this);
		// Defaults to true, so the dialog shows when the flag has never been stored.
		isFirstShow = preferences.getBoolean("isFirstShow", true);

		if (isFirstShow) {
			final Dialog firstdialog = new Dialog(
					MS_TR_Mobile_Wifi_Main.this,
					R.style.dialog);
			View firstview = LayoutInflater.from(
					MS_TR_Mobile_Wifi_Main.this).inflate(
					R.layout.tr_init_gprs_max_alert_dialog,
					null);
			firstdialog.setContentView(firstview);
			final EditText et = (EditText) firstview
					.findViewById(R.id.et_gprs_max_input);
			final Button first_sure_btn = (Button) firstview
					.findViewById(R.id.first_sure_btn);
			Button first_cancle_btn = (Button) firstview
					.findViewById(R.id.first_cancle_btn);
			firstdialog.show();
			first_sure_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empty text, zero and any value of 20000 or more are rejected with a toast.
					// The dialog is dismissed in both branches.
					if (et.getText().toString().equals("")
							|| Integer.parseInt(et.getText().toString()) == 0
							|| Integer.parseInt(et.getText().toString()) >= 20000) {
						Toast.makeText(
								MS_TR_Mobile_Wifi_Main.this,
								MS_TR_Mobile_Wifi_Main.this
										.getResources()
										.getString(
												R.string.tr_ma_input_range),
								Toast.LENGTH_SHORT).show();
					} else {
						MS_TR_DateModify dataModify = MS_TR_DateModify
								.getInstance();
						int value = Integer.parseInt(et.getText().toString());
						// Stores the new monthly limit, then redraws the arc so it reflects that
						// limit at once.
						dataModify.setMaxMobileFlowonThisMonth(value);
						initMobileArc();
						Toast.makeText(
								MS_TR_Mobile_Wifi_Main.this,
								MS_TR_Mobile_Wifi_Main.this
										.getResources()
										.getString(
												R.string.tr_ma_input_right),
								Toast.LENGTH_SHORT).show();
					}

					firstdialog.dismiss();
				}
			});

			first_cancle_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					firstdialog.dismiss();

				}
			});
		}
	}

	/**
	 * Builds the used and limit values for the mobile arc from the configured period, then
	 * animates its progress.
	 */
	private void initMobileArc() {
		x1Date = coomobile.getX1Date();
		x2Date = coomobile.getX2Date();
		String start = sharedPreferences.getString("startDay", "");
		String stop = sharedPreferences.getString("stopDay", "");
		String revise = myshare.getYYLL();
		double jiaozheng = Double.parseDouble(revise);
		double periodUsage = dataModify.getTotalGprsUse(start, stop) / 1024.0;
		double rangeUsage = dataModify.getTotalGprsUse(x1Date, x2Date) / 1024.0;
		double revisevalue;
		// With no correction, the measured total is used. Otherwise revisevalue is the correction
		// minus the measured total, so adding it back gives the correction alone. Example: total
		// 2097152 with correction 0 gives 2.00. The same total with correction 3145728 gives
		// 3145728 / 1024 / 1024 = 3.00.
		if (jiaozheng == 0) {
			revisevalue = 0;
		} else {
			revisevalue = jiaozheng - periodUsage * 1024;
		}

		values[0] = Double
				.parseDouble(df
						.format((periodUsage * 1024 + revisevalue) / 1024 / 1024));

		values[1] = Double.parseDouble(df.format(dataModify
				.getMaxMobileFlowonThisMonth()));
		// If usage has reached the limit, the displayed limit is raised to match usage. Progress
		// below still divides by the stored limit. Example: used 3.00 against limit 2.00 shows
		// 3.00 / 3.00, with progress 1.5.
		if (values[0] >= values[1]) {

			values[1] = values[0];
		}
		mobileProgress[0] = (float) (values[0] / dataModify
				.getMaxMobileFlowonThisMonth());

		// Sets the values once, then raises progress linearly over 100 steps of about 5 ms each.
		new Thread() {

			@Override
			public void run() {
				for (int i = 0; i < 100; i++) {
					if (i == 0) {
						mobileview.setValue(values);
					}
					try {
						sleep(5);
					} catch (Exception e) {
						MobclickAgent.reportError(MS_TR_Mobile_Wifi_Main.this, e);
					}
					// Step i shows (i+1)% of the final fraction. Example: with fraction 0.5, step
					// i=49 gives 0.25 and step 99 gives 0.5.
					mobileview.setP(mobileProgress[0] * (i + 1) / 100);
				}

			}

		}.start();
	}

	/**
	 * Wi-Fi counterpart of initMobileArc: time used on the monitored access point in the same
	 * period, divided by 60, against that access point's monthly maximum.
	 */
	private void initWifiArc() {
		String start = sharedPreferences.getString("startDay", "");
		String stop = sharedPreferences.getString("stopDay", "");
		
		// Falls back to "CMCC" when no access point name has been saved.
		monitorPoint = sharedPreferences.getString(APNAME_KEY, "CMCC");
		values2[0] = Double.parseDouble(df.format(dataModify
				.getWifiTotalTimeUsed(start, stop, monitorPoint) / 60));
		values2[1] = Double.parseDouble(df.format(dataModify
				.getMaxWifiTimeOnThisMonth(monitorPoint)));

		// Used time is clamped to the maximum, so the progress fraction does not go above 1.
		// Example: used 750 against maximum 600 becomes 600, with progress 1.0.
		if (values2[0] >= dataModify.getMaxWifiTimeOnThisMonth(monitorPoint)) {
			values2[0] = dataModify.getMaxWifiTimeOnThisMonth(monitorPoint);
		}
		wifiProgress[0] = (float) (values2[0] / dataModify
				.getMaxWifiTimeOnThisMonth(monitorPoint));

		new Thread() {

			@Override
			public void run() {
				for (int i = 0; i < 100; i++) {
					if (i == 0) {
						wifiview.setvalues(values2[0], values2[1],
								monitorPoint);
					}
					try {
						sleep(5);
					} catch (Exception e) {
						MobclickAgent.reportError(MS_TR_Mobile_Wifi_Main.this, e);
					}
					wifiview.setR(wifiProgress[0] * (i + 1) / 100);
				}

			}

		}.start();
	}

	/**
	 * True only when the Wi-Fi network state reported by ConnectivityManager is CONNECTED.
	 */
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		return wifi == NetworkInfo.State.CONNECTED;
	}

	/**
	 * Same check as isWifiConnected, applied to the mobile network.
	 */
	private boolean isMobileConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				.getState();
		return wifi == NetworkInfo.State.CONNECTED;
	}

}
