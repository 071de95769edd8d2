/*
 * Shows this month's mobile-data use and Wi-Fi time as two arc views in a two-page pager with dot
 * indicators. onCreate sets up preferences, the shared MS_TR_DateModify instance and the views. It
 * then draws the mobile arc, builds the pager, shows a one-time limit dialog and may start the
 * floating-window service. Each init*Arc method reads the billing period and limit and stores
 * current and maximum in a two-slot array. It then animates the arc in 100 steps on a background
 * thread. The Wi-Fi arc is first drawn on the first page change; onRestart redraws both arcs, and
 * AutoReviseReceiver redraws the mobile arc on each matching broadcast.
 */
package calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
    public static Handler handler;
    AutoReviseReceiver revisereceiver;
    MyBroadcaseReceiver myBR;
    /**
     * Read from the isFirstShow preference, which defaults to true when the key is absent.
     */
    private Boolean isFirstShow;
    private SharedPreferences preferences;

    private final static String UPDATE_ACTION = "com.flowdemo.UPDATE_DATA";
    private ImageView imTitleRight, imTitleLeft;
    private TextView tvTitle;
    private MS_TR_MobileView mobileview;
    private MS_TR_WifiView wifiview;
    private LayoutInflater layoutflater;
    private boolean isFistWifiShow;
    private MS_TR_MySharedpreference myshare;
    private static final String APNAME_KEY = "APName_lp";
    private static final String REVISE_KEY = "revise_etp";
    private MS_TR_CoordinateView coomobile;
    private MS_TR_CoordinateViewW coowifi;
    private MS_TR_DateModify dataModify;
    private SharedPreferences sharedPreferences;
    private String x1Date;
    private String x2Date;
    ArrayList<View> mViewList = new ArrayList<View>(); // 滚动中的两个view
    private MyPagerAdapter mPagerAdapter;  // 滚动适配器
    private LinearLayout mNumLayout; // 存放小圆点
    private TextView mPreSelectTitle; // 文本标题

    private ViewPager viewPager; // 滚动的容器
    private ImageView mPreSelectedBt; // 上一次选中的圆点
    /**
     * Counts page selections; only the count reaching 1 triggers the first Wi-Fi arc load, and
     * later selections just keep incrementing it.
     */
    private int pageSelectCount = 0;

    boolean isEnabled = true;

    /**
     * values[0] is used mobile data and values[1] the monthly limit, each rounded to two decimals;
     * only index 0 of mobileProgress is used, as the arc fraction.
     */
    private double[] values = new double[2];
    private float[] mobileProgress = new float[2];
    /**
     * values2 holds used Wi-Fi time and its limit for the monitored access point; wifiProgress[0]
     * is the arc fraction.
     */
    private double[] values2 = new double[2];
    private float[] wifiProgress = new float[2];

    SimpleDateFormat format2 = new SimpleDateFormat("yyyy.MM.dd");
    // 获取当前日期，格式：yyyy.MM.dd
    String currentDate = format2.format(new Date());
    /**
     * The US symbols fix the decimal separator to a dot so the formatted text parses back with
     * Double.parseDouble; for example 0.5 formats as .50 and parses as 0.5.
     */
    private DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tr_main);
        IntentFilter intentFilter = new IntentFilter();
        revisereceiver = new AutoReviseReceiver();
        intentFilter.addAction("ct.wangw.action.broadcastweizhi");
        // This receiver stays registered until onDestroy; each broadcast with this action (the
        // app's SMSReceiver sends it) redraws the mobile arc. Android 14+ wants the receiver's
        // exported state named.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(revisereceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(revisereceiver, intentFilter);
        }

        // These must be set before initMobileArc runs, because it reads sharedPreferences,
        // myshare, dataModify and coomobile.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        myshare = new MS_TR_MySharedpreference(this);
        dataModify = MS_TR_DateModify.getInstance();

        tvTitle = (TextView) findViewById(R.id.tv_title);
        imTitleRight = (ImageView) findViewById(R.id.im_title_right);
        imTitleLeft = (ImageView) findViewById(R.id.im_title_left);

        tvTitle.setText(getResources().getString(R.string.mainactivity));

        mobileview = new MS_TR_MobileView(MS_TR_Mobile_Wifi_Main.this);
        wifiview = new MS_TR_WifiView(MS_TR_Mobile_Wifi_Main.this);
        coomobile = new MS_TR_CoordinateView(MS_TR_Mobile_Wifi_Main.this);

        isFistWifiShow = true;
        initMobileArc();
        clearData();
        doViewPager();
        // isFirstShow also assigns the preferences field, so it must run before the editor below
        // is taken from that field.
        isFirstShow();
        doFloatWin();

        // The flag is written false right after the dialog is shown, whether the user confirms,
        // cancels or enters a bad value, so the limit dialog appears only on the first launch.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstShow", false);
        editor.commit();
    }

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
        // Coming back from another screen, such as the settings started by rightonclick, redraws
        // both arcs from fresh preference and usage values.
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
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch swallows it so destruction continues.
        try {
            this.unregisterReceiver(revisereceiver);
            revisereceiver = null;
        } catch (Exception e1) {
        }
        // Bitmap cleanup runs on a separate thread so onDestroy returns without waiting for it.
        Thread th = new Thread() {
            public void run() {
                mobileview.clearbitmap();
                wifiview.clearbitmapwifi();
            }

            ;
        };
        th.start();
    }

    /**
     * doViewPager加载滚动的两个view
     */
    private void doViewPager() {
        //添加显示的view
        mViewList.add(mobileview);
        mViewList.add(wifiview);
        // 得到页面
        viewPager = (ViewPager) findViewById(R.id.pager);
        // 加载适配器
        mPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(mPagerAdapter);
        // 圆点初始化
        mNumLayout = (LinearLayout) findViewById(R.id.numlayout);
        // One dot per page; dot 0 starts selected, and each dot's click jumps straight to its own
        // page (0 or 1).
        for (int i = 0; i < mViewList.size(); i++) {
            ImageView bt = new ImageView(this);
            bt.setPadding(10, 0, 10, 0);
            if (i == 0) {
                bt.setImageResource(R.drawable.tr_home_page_dot_select3);
                bt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        viewPager.setCurrentItem(0);
                    }
                });
            } else {
                bt.setImageResource(R.drawable.tr_icon_dot_normal3);
                bt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        viewPager.setCurrentItem(1);
                    }
                });
            }
            mNumLayout.addView(bt);
        }
        // 设置当前圆点
        mPreSelectedBt = (ImageView) mNumLayout.getChildAt(0);

        // The listener relies on mPreSelectedBt, so that field must already point at dot 0 before
        // any page change.
        viewPager.setOnPageChangeListener(new MyPagerChangeListener());

    }

    /**
     * 移动网络与WIFI网络圆点导航切换
     *
     */
    class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * position圆点序号
         */
        public void onPageSelected(int position) {
            pageSelectCount++;
            // 第一次切换页面时才加载WIFI圆弧
            if (pageSelectCount == 1) {
                initWifiArc();
            }

            // The previous dot is reset before the new one is marked, so only one dot shows as
            // selected.
            if (mPreSelectedBt != null) {
                mPreSelectedBt.setImageResource(R.drawable.tr_icon_dot_normal3);
            }
            ImageView currentBt = (ImageView) mNumLayout.getChildAt(position);
            currentBt.setImageResource(R.drawable.tr_home_page_dot_select3);

            mPreSelectedBt = currentBt;


            if (position == 0) {
                tvTitle.setText(getResources().getString(R.string.mainactivity));
            } else if (position == 1) {
                tvTitle.setText(getResources().getString(R.string.wifi_mainactivity));
            }
        }
    }

    /**
     * MyPagerAdapter 滚动适配器
     *
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Two pages, mobile then Wi-Fi, in the order doViewPager added them.
         */
        public int getCount() {
            return mViewList.size();
        }

        /**
         * Each page view is itself the key returned to the pager, and isViewFromObject matches it
         * by identity; the views are created once and are only attached and detached here.
         */
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViewList.get(position), 0);
            return mViewList.get(position);
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * 自定义左侧返回按钮监听事件
     *
     * @param view
     */

    public void leftonclick(View view) {
        finish();
    }

    /**
     * 自定义右侧点击事件
     *
     * @param view
     */

    public void rightonclick(View view) {
        Intent i = new Intent(MS_TR_Mobile_Wifi_Main.this, MS_TR_Settings2.class);
        startActivity(i);
    }


    private void clearData() {
        MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
        dataModify.getAccountDay();

    }

    private void doFloatWin() {
        boolean isFloatWinShow = myshare.getfloatwin();

        // Starts the service only when the stored float-window setting is on.
        if (isFloatWinShow) {
            Intent floatWin = new Intent(this, MS_TR_FloatWinService.class);
            if ((floatWin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                floatWin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            this.startService(floatWin);
        }
    }

    private void isFirstShow() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key defaults to true, so a fresh install sees the dialog.
        isFirstShow = preferences.getBoolean("isFirstShow", true);
        if (isFirstShow) {
            final Dialog firstdialog = new Dialog(this, R.style.dialog);
            View firstview = LayoutInflater.from(this).inflate(R.layout.tr_init_gprs_max_alert_dialog, null);
            firstdialog.setContentView(firstview);
            final EditText et = (EditText) firstview.findViewById(R.id.et_gprs_max_input);
            Button first_sure_btn = (Button) firstview.findViewById(R.id.first_sure_btn);
            Button first_cancle_btn = (Button) firstview.findViewById(R.id.first_cancle_btn);
            firstdialog.show();
            first_sure_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 输入非法：为空、等于0或不小于20000
                    if (et.getText().toString().equals("") || Integer.parseInt(et.getText().toString()) == 0
                            || Integer.parseInt(et.getText().toString()) >= 20000) {
                        Toast.makeText(MS_TR_Mobile_Wifi_Main.this,
                                MS_TR_Mobile_Wifi_Main.this.getResources().getString(R.string.tr_ma_input_range),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Any integer that is nonzero and below 20000 reaches here, while text
                        // that parseInt cannot read throws in the check above instead. The limit
                        // is saved on the shared instance and the mobile arc is redrawn at once.
                        MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
                        int value = Integer.parseInt(et.getText().toString());
                        dataModify.setMaxMobileFlowonThisMonth(value);
                        initMobileArc();
                        Toast.makeText(MS_TR_Mobile_Wifi_Main.this,
                                MS_TR_Mobile_Wifi_Main.this.getResources().getString(R.string.tr_ma_input_right),
                                Toast.LENGTH_SHORT).show();
                    }
                    // The dialog is dismissed after both branches, so an out-of-range entry shows
                    // the range toast and closes without saving.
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

    private void initMobileArc() {
        x1Date = coomobile.getX1Date();
        x2Date = coomobile.getX2Date();
        // Missing period keys fall back to empty strings, which are passed straight to
        // getTotalGprsUse.
        String start = sharedPreferences.getString("startDay", "");
        String stop = sharedPreferences.getString("stopDay", "");
        String revise = myshare.getYYLL(); // 此处获取的是校正流量数值
        // parseDouble throws NumberFormatException if the stored correction is not numeric, so
        // getYYLL must return a number string.
        double jiaozheng = Double.parseDouble(revise);
        double u = dataModify.getTotalGprsUse(start, stop) / 1024.0;
        double d = dataModify.getTotalGprsUse(x1Date, x2Date) / 1024.0;
        // 计算校正流量
        double revisevalue;
        // A zero correction keeps the measured total. Otherwise revisevalue cancels u*1024, so the
        // numerator of values[0] becomes jiaozheng itself: with jiaozheng 2097152, values[0] is
        // 2097152/1024/1024 = 2.00, whatever was measured.
        if (jiaozheng == 0) {
            revisevalue = 0;
        } else {
            //修改了校正值，重新计算校准值
            revisevalue = jiaozheng - 1024 * u;
        }
        // 计算总流量，并格式化，保留两位小数点
        values[0] = Double.parseDouble(this.df.format((u * 1024 + revisevalue) / 1024 / 1024));
        values[1] = Double.parseDouble(this.df.format(dataModify.getMaxMobileFlowonThisMonth()));
        // If usage exceeds the limit, the displayed maximum is raised to the usage. mobileProgress
        // still divides by the original limit, so 450 used of 300 gives 1.5.
        if (values[0] >= values[1]) {
            values[1] = values[0];
        }

        mobileProgress[0] = (float) (values[0] / dataModify.getMaxMobileFlowonThisMonth());
        ;

        // The arc grows in 100 steps about 5 ms apart, from 1% to 100% of mobileProgress[0]. With
        // 0.5 the view gets 0.005, 0.010, ... up to 0.5, and setValue is called once at step 0
        // before the first fraction.
        Thread th1 = new Thread() {
            public void run() {
                for (int i = 0; i < 100; i++) {
                    if (i == 0) {
                        mobileview.setValue(values);
                    }
                    // An interrupted sleep is reported to analytics, and the loop carries on with
                    // the next step.
                    try {
                        sleep(5);
                    } catch (Exception e) {
                        // 用以追踪错误日志
                        MobclickAgent.reportError(MS_TR_Mobile_Wifi_Main.this, e);
                    }
                    mobileview.setP(mobileProgress[0] * (i + 1) / 100f);
                }
            }

            ;
        };
        th1.start();
    }

    private String monitorPoint;

    private void initWifiArc() {
        String start = sharedPreferences.getString("startDay", "");
        String stop = sharedPreferences.getString("stopDay", "");
        // The access-point name falls back to a fixed default when none is stored; the same name
        // selects which usage and limit are read.
        monitorPoint = sharedPreferences.getString("APName_lp", "CMCC");
        // The stored time is divided by 60 before it is rounded to two decimals.
        values2[0] = Double.parseDouble(this.df.format(dataModify.getWifiTotalTimeUsed(start, stop, monitorPoint) / 60));
        values2[1] = Double.parseDouble(this.df.format(dataModify.getMaxWifiTimeOnThisMonth(monitorPoint)));
        // Unlike the mobile arc, used time is clamped down to the limit, so wifiProgress[0] stays
        // at most 1 for a positive limit: 90 used of 60 shows 60 with progress 1.0.
        if (values2[0] >= dataModify.getMaxWifiTimeOnThisMonth(monitorPoint)) {
            values2[0] = dataModify.getMaxWifiTimeOnThisMonth(monitorPoint);
        }

        wifiProgress[0] = (float) (values2[0] / dataModify.getMaxWifiTimeOnThisMonth(monitorPoint));

        // Same 100-step, 5 ms animation as the mobile arc, here driving setR from 1% up to
        // wifiProgress[0].
        Thread th2 = new Thread() {

            public void run() {
                int i = 0;
                for (i = 0; i < 100; i++) {
                    if (i == 0) {
                        wifiview.setvalues(values2[0], values2[1], monitorPoint);
                    }

                    try {
                        sleep(5);
                    } catch (Exception e) {
                        // 用以追踪错误日志
                        MobclickAgent.reportError(MS_TR_Mobile_Wifi_Main.this, e);
                    }
                    wifiview.setR(wifiProgress[0] * (i + 1) / 100f);
                }
            }

            ;
        };
        th2.start();
    }

    /**
     * Returns true only in the CONNECTED state; connecting, suspended and disconnected all count
     * as false.
     */
    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (wifi == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same check as isWifiConnected, applied to the mobile data network.
     */
    private boolean isMobileConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        if (wifi == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registered in onCreate for the action set there and unregistered in onDestroy; each matching
     * intent recomputes the mobile arc from the current preferences.
     */
    public class AutoReviseReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("ct.wangw.action.broadcastweizhi")) {
                initMobileArc();
            } else {
            }
        }
    }

    public class MyBroadcaseReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UPDATE_ACTION)
                ) {
            } else {

            }
        }
    }
}
