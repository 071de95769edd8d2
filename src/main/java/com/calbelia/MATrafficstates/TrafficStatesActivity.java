/*
 * Runs the traffic monitoring screen. It has two tabs, mobile and wifi, each with charts, and
 * links to the mobile settings screen, the per-app usage list and the per-access-point wifi list.
 * onCreate first prunes an earlier cycle's wifi records. On the first visit only, it then asks for
 * a monthly mobile limit, wires the tabs and click handlers, and records in default
 * SharedPreferences that the first visit is done. The same preferences hold the monitored
 * access-point name, which onRestart rereads to refresh the wifi chart before re-initialising all
 * four charts. Each navigation and each wifi tab selection is logged to Baidu statistics and
 * MASMSDbHelper under the same event id.
 */
package com.calbelia.MATrafficstates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calbelia.CalbeLia.MASMSDbHelper;
import com.calbelia.CalbeLia.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TrafficStatesActivity extends Activity {
	private final static String TAG = "TrafficStatesActivity";
    private TabHost tabHost;
    private TabWidget tWidget;
    private Button settingButton; 
    private SharedPreferences preferences;
    private CoordinateView coordinateView;
    private CoordinateViewW coordinateViewW;
    private WifiPieChartView wifiPieChartView;
    private boolean isFirstShow;
    private boolean isFirstWIFIShow;
    private MobilePieChartView mobilePieChartView;
    private TextView uidMoreTextView;
    private TextView wifiMoreTextView;	//wifi使用详情入口
    private TextView currentMonitorPoint;	//当前监控点
    private String wifiMoniorPoint;		//存储当前监控的wifi接入点
    private static final String APNAME_KEY = "APName_lp";
    Display display;						//获取屏幕对象
    int width;								//获取屏幕宽度
    /**
     * Alias for this, used inside the anonymous listeners, where this would mean the listener
     * object.
     */
    private TrafficStatesActivity me;
    SimpleDateFormat format2 = new SimpleDateFormat("yyyy.MM.dd");
	String currentDate = format2.format(new Date());
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trafficmain);
        me = this;
        //每次进入界面，判断是否跨月了，如果跨月则清空以前历史数据
        clearData();
        display = getWindowManager().getDefaultDisplay(); 
        width = display.getWidth();  
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        Log.i(TAG+" --oncreate", TAG+" ---------------------------------oncreate");
        // Defaults to true when the key is absent, so a fresh install shows the limit prompt.
        isFirstShow = preferences.getBoolean("isFirstShow",true);
        //首次进入流量监控界面，弹出月流量上限设置提示框
        if(isFirstShow)
        {
        	View view = LayoutInflater.from(this)
					  .inflate(R.layout.init_gprs_max_alert_dialog, null);		//获取自定义对话框输入框内容
			final EditText et = (EditText)view.findViewById(R.id.et_gprs_max_input);
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);  //新建alertdialog的构造器
        	builder.setTitle(me.getResources().getString(R.string.gprs_max_input));
        	builder.setView(view);
        	builder.setPositiveButton(me.getResources().getString(R.string.ma_OK), new DialogInterface.OnClickListener() 
        	{	
				@Override
				public void onClick(DialogInterface dialog, int which) //确定按钮单击响应事件
				{
					//点击确定后对话框不会消失，终直到用户输入正确的月流量上限再消失
					if(et.getText().toString().equals("") || parseLimit(et.getText().toString()) == 0 || parseLimit(et.getText().toString()) >= 20000)
					{
						Toast.makeText(me, me.getResources().getString(R.string.ma_input_range), Toast.LENGTH_SHORT).show();
						try{
		                    // Setting the superclass field mShowing to false makes the dismissal
		                    // that follows a button click treat the dialog as already closed, so
		                    // it stays on screen. Any reflection failure is only printed.
		                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
		                    field.setAccessible(true);
		                    // 将mShowing变量设为false，表示对话框已关闭
		                    field.set(dialog, false);
		                }catch (Exception e){
		                	e.printStackTrace();
		                }
					}
					else
					{
						//设置界面更改，控件更新
						DataModify dataModify = DataModify.getInstance(getApplicationContext());
						// This parse cannot fail, because parseLimit has already parsed the same
						// text.
						int value = Integer.parseInt(et.getText().toString());
						dataModify.setMaxMobileFlowonThisMonth(value);
						// Button clicks arrive after onCreate has returned, so coordinateView and
						// mobilePieChartView are assigned by then, even though they are looked up
						// further down.
						coordinateView.setValue(value);
						coordinateView.initAll();
						coordinateView.invalidate();
						mobilePieChartView.initAll();
						mobilePieChartView.invalidate();

						try{
		                    // Restoring mShowing to true lets the automatic dismissal close the
		                    // input dialog once this handler returns.
		                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );  //关掉对话框
		                    field.setAccessible(true);
		                    // 将mShowing变量设为true，表示对话框已打开
		                    field.set(dialog, true);
		                }catch (Exception e){
		                	e.printStackTrace();
		                }
            	        
		                // A second, informational dialog opens only after a valid limit has been
		                // stored.
		                AlertDialog.Builder builder = new AlertDialog.Builder(TrafficStatesActivity.this);  //新建alertdialog的构造器
                		builder.setTitle(me.getResources().getString(R.string.ma_kindly_reminder));
                		builder.setMessage(me.getResources().getString(R.string.ma_kindly_reminder_info));
                		builder.setPositiveButton(me.getResources().getString(R.string.ma_OK), null);
        	 	    builder.show();
					  }          
					}
        	});
			builder.setNegativeButton(me.getResources().getString(R.string.ma_NoOK), new DialogInterface.OnClickListener() //取消按钮单击响应事件
        	{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					//不设定流量上限，直接关闭对话框
				}
        	});
			// Cancelling stores no limit. isFirstShow is still cleared at the end of onCreate, so
			// the prompt will not appear again either way.
			builder.show();
        }
        //历史流量界面控件实例化
        coordinateView = (CoordinateView)findViewById(R.id.coordinateView);
        coordinateViewW = (CoordinateViewW)findViewById(R.id.wificoordinate);
        mobilePieChartView = (MobilePieChartView)findViewById(R.id.mobilePieChartView);
        wifiPieChartView = (WifiPieChartView)findViewById(R.id.wifiPieChartView);
        tabHost = (TabHost)findViewById(R.id.tabhost);
        // setup() must run before tabs can be added to a TabHost obtained through findViewById.
        tabHost.setup();
        tWidget = (TabWidget)tabHost.getTabWidget();
        //tab控件实例化
        tabHost.addTab(tabHost.newTabSpec("mobile").setIndicator(me.getResources().getString(R.string.mobile)).setContent(R.id.mobile));
        tabHost.addTab(tabHost.newTabSpec("wifi").setIndicator(me.getResources().getString(R.string.wifi)).setContent(R.id.wifi));      
        int count = tWidget.getChildCount();
        int tabHostCurrentTab = 0;
        
        tabHost.setCurrentTab(tabHostCurrentTab);
        
        //改变tab中控件的背景颜色和字体颜色，实现控件选中状态和没选中的状态
        for(int i=0; i<count; i++) 
        {
            View view = tWidget.getChildTabViewAt(i);
            // Only the initially selected tab, index 0, gets the selected background; every other
            // tab gets the title background.
            if(tabHost.getCurrentTab() == i) 
            {
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundpic));
            }
            else 
            {
            	//title背景颜色和字体颜色
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebackgroundpic));
            }
            TextView tv = (TextView)view.findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColor(R.drawable.ma_text_color)); //title字体颜色
            // Screens narrower than 480 pixels get 50-pixel tab indicators, and wider screens get
            // 60.
            if(width<480)
	        {
	        	view.getLayoutParams().height = 50;
	        }
	        else
	        {
	        	view.getLayoutParams().height = 60;
	        }
        }
        //设定tab点击事件监听
        tabHost.setOnTabChangedListener(new OnTabChangeListener() 
        {
                @Override
                public void onTabChanged(String tabId) 
                {
                	//点击tab后改变tab中控件和title的背景颜色和字体颜色，实现选中及未选中状态
                        for(int i=0; i<tWidget.getChildCount(); i++) 
                        {
                                View view = tWidget.getChildAt(i);
                                
                                if(tabHost.getCurrentTab() == i) {   
                                     view.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundpic));
                                } 
                                else 
                                {
                                     view.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebackgroundpic));
                                }
                        }
                        
                        // Reread on every tab change so the reminder stops once it has been
                        // confirmed. Only the OK button below clears this flag.
                        isFirstWIFIShow = preferences.getBoolean("isFirstWIFIShow",true);
                        //如果是第一次进入wifi页面，则弹出提示框
                        if(isFirstWIFIShow && tabId.equals("wifi"))
                        {
                        	AlertDialog.Builder builder = new AlertDialog.Builder(TrafficStatesActivity.this);  //新建alertdialog的构造器
                    		builder.setTitle(me.getResources().getString(R.string.ma_kindly_reminder));
                    		builder.setMessage(me.getResources().getString(R.string.ma_wifikindly_reminder_info));
                    		builder.setPositiveButton(me.getResources().getString(R.string.ma_OK), new DialogInterface.OnClickListener() {
                        						
                    		@Override
                    		public void onClick(DialogInterface dialog, int which) 
                    		{
                        	 	SharedPreferences.Editor editor = preferences.edit();
                         		editor.putBoolean("isFirstWIFIShow", false);  //首次进入wifi，点击确定后，修改其属性值，不在显示该对话框
                         		editor.commit();                								
                    		 }
                    		});
                    		builder.show();
                        }
                        // The wifi tab selection is counted every time, separately from the
                        // one-off reminder.
                        if(tabId.equals("wifi"))
	        			{
	        				StatService.onEvent(me,"004-001-003","wifi_use_show");
	        				MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-001-003");
	        			}
                }
        });
        //设置控件onclick监听
        settingButton = (Button)findViewById(R.id.mobileSetting);
        settingButton.setOnClickListener(listener); 
        //应用流量使用详情控件实例化
        uidMoreTextView = (TextView)findViewById(R.id.tv_moredetail);
        uidMoreTextView.setText(Html.fromHtml("<u>" + me.getResources().getString(R.string.ma_app_flow_use_detail) + "</u>"));  //添加下划线
        uidMoreTextView.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				//跳到UID详情页面
				Intent i = new Intent();
		 		i.setClass(TrafficStatesActivity.this, UIDList.class);
		 		TrafficStatesActivity.this.startActivity(i);
		 		//百度统计相关
				StatService.onEvent(me,"004-001-002","app_flow_use_detail");
		 		MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-001-002");
			}
        });
        //wifi使用详情控件实例化
        wifiMoreTextView = (TextView)findViewById(R.id.more_detail);
        wifiMoreTextView.setText(Html.fromHtml("<u>" + me.getResources().getString(R.string.ma_wifi_connected_detail) + "</u>"));  //添加下划线
        wifiMoreTextView.setOnClickListener(new OnClickListener() 
        {	
			@Override
			public void onClick(View v) 
			{
				Intent ap_show = new Intent();
		 		ap_show.setClass(TrafficStatesActivity.this, WifiApList.class);
		 		TrafficStatesActivity.this.startActivity(ap_show);
		 		//百度统计相关
				StatService.onEvent(me,"004-001-004","wifi_use_detail");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-001-004");
				
			}
        });
        //实例化当前所选择的wifi接入点对应控件
        currentMonitorPoint = (TextView)findViewById(R.id.tv_current_monitor_point);
        //从sharedPrefence中获取用户上次选择的接入点，如果没有则在wifi设置界面选择
        wifiMoniorPoint = preferences.getString(APNAME_KEY, "null");
        Log.i("currentMonitorPoint", wifiMoniorPoint);
        currentMonitorPoint.setText(wifiMoniorPoint);
        SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstShow", false);  //首次进入流量监控界面后，修改其属性值，不再显示该对话框
		editor.commit();
    }
    protected void onResume()
    {
    	// Portrait is forced unless landscape has been explicitly requested.
    	if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}    
		super.onResume();
		StatService.onResume(me);
	}
    protected void onStop()
 	{
         super.onStop();
 	}
       
    @Override
    protected void onPause() 
    {
         super.onPause();
         StatService.onPause(me);
    }
 	@Override
 	protected void onDestroy()
 	{
         super.onDestroy();
 	}
     
    protected void onRestart()
 	{
    	// Runs when the activity restarts after being stopped, for example on return from a screen
    	// it launched. The monitored access point and its limits are therefore reread here.
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TrafficStatesActivity.this);
    	//获取当前要显示的接入点名称
    	String apName = sharedPreferences.getString(APNAME_KEY, "null");
    	currentMonitorPoint.setText(apName);
		coordinateViewW.u = coordinateViewW.initDayUseArray(apName);	//对象调用重新初始化数据方法
		for(int i=0;i<coordinateViewW.u.length;i++)	//测试代码，测试从数据池子取出的数据是否正确
		{
			Log.i("restart_wifi",String.valueOf(coordinateViewW.u[i]));
		}
		DataModify dataModify = DataModify.getInstance(TrafficStatesActivity.this);
		// The maximum comes from DataModify and is stored per access point. It is also shown as
		// the chart's y label.
		int value = dataModify.getMaxWifiTimeOnThisMonth(apName);
		coordinateViewW.setValue(value);
		coordinateViewW.setyString(String.valueOf(value));

		// The warning threshold is stored per access point under the key apName + "-value2" and
		// defaults to 900 when unset.
		int value2 = sharedPreferences.getInt(apName+"-value2", 900);
		coordinateViewW.setValue2(value2);
		coordinateViewW.setyWarnString(String.valueOf(value2));
		
		// All four charts re-initialise and redraw. The wifi chart does so after its new values
		// and labels have been set above.
		coordinateView.initAll();
		coordinateView.invalidate();
		coordinateViewW.initAll();
		coordinateViewW.invalidate();
		mobilePieChartView.initAll();
		mobilePieChartView.invalidate();
		wifiPieChartView.initAll();
		wifiPieChartView.invalidate();
		super.onRestart();
    }
    //监听事件
    private OnClickListener listener = new OnClickListener()
	{  
        public void onClick(View v) 
         {  
        	 // Only settingButton is registered with this listener. Any other id falls to the
        	 // default case and does nothing.
        	 switch(v.getId())
        	 {
        	 	//如果点击设置按钮，进入移动流量设置画面
        	 	case R.id.mobileSetting:
        	 	{
        	 	 Intent intent = new Intent();
                 intent.setClass(TrafficStatesActivity.this,Settings.class);
                 startActivity(intent);
                 //百度统计相关
                 StatService.onEvent(me,"004-001-001","flow_seting");
                 MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-001-001");
        	 	 break;
        	 	}
        	 	default:
        	 	{
        	 		break;
        	 	}
           }
         };
    };
    
    /**
     * Returns Integer.MAX_VALUE for text that is not an int, including out-of-range text such as
     * "99999999999". The caller's upper-bound check then rejects it instead of throwing.
     */
    private static int parseLimit(String s)
    {
    	try {
    		return Integer.parseInt(s);
    	} catch (NumberFormatException e) {
    		return Integer.MAX_VALUE;
    	}
    }

    /**
	 * 用来处理按月份清除历史数据
	 */
	private void clearData()
	{
		// Expects the startDay preference in yyyy.MM.dd layout, as the fixed substring offsets
		// 0-4, 5-7 and 8-10 require.
		DataModify dataModify = DataModify.getInstance(this);
		int account_day = dataModify.getAccountDay();
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
		SharedPreferences psPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String startDate = psPreferences.getString("startDay", "");
		int year = Integer.parseInt(startDate.substring(0, 4));
		int month = Integer.parseInt(startDate.substring(5, 7));
		String sday = startDate.substring(8, 10);
		
		// Steps back one month, rolling January over to December of the year before. Year Y, month
		// 01, day 05 becomes (Y-1).12.05, and month 03 becomes Y.02.05.
		if(month == 1)
		{
			month = 12;
			year--;
		}
		else
		{
			month--;
		}
		String date = "";
		// Single-digit months are zero-padded so the result keeps the same yyyy.MM.dd layout as
		// startDay.
		if(month < 10)
		{
			date = year+".0"+month+"."+sday;
		}
		else
		{
			date = year+"."+month+"."+sday;
		}
			
		// Records are deleted only on the day of the month that equals the account day. On other
		// days only the log line runs.
		if(account_day == day)
		{
			dataModify.deleteRecordFromWifi(date);
		}
		Log.i("TrafficStatesActivity-->clearData", account_day+"  "+day+"  "+date);
	}
}
