/*
 * Shows the stored wifi access points as a two-level list. Each group row is an AP name with its
 * total time in minutes, and each child row is one start and stop time for that AP. getWifiList
 * builds the group rows from getWifiFromAPDetail and marks the AP whose name matches the stored
 * APName_lp; onCreate fetches each AP's child rows by name. MobclickAgent timing for the
 * trwifirecord event begins in onResume and ends in onStop, which also finishes the activity.
 */
package com.calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示wifi热点每个地点使用的时间
 *
 */
public class MS_TR_WiFiRecord extends Activity{

	/**最后一个联网热点的名字键*/
	private static final String APNAME_KEY = "APName_lp";
	/**数据库实例*/
	private MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
	/**本类实例*/
	private MS_TR_WiFiRecord me;
	/**配置文件管理*/
	private SharedPreferences shares;
	/**可扩展的listview*/
	private ExpandableListView elv;
	/**二级列表的适配器*/
	private SimpleExpandableListAdapter adapter;
	/**标题栏返回按钮*/
	private ImageView imTitleLeft;
	/**最后一次连接的热点名称*/
	private String monitorPoint;
	/**二级列表的数据源*/
	private List<List<Map<String,Object>>> childList = new ArrayList<List<Map<String,Object>>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tr_wifi_record);
		//得到标题返回按钮
		imTitleLeft = (ImageView) findViewById(R.id.im_title_left3);
		me = this;
		//获得配置文件
		shares = PreferenceManager.getDefaultSharedPreferences(me);
		//获得二级列表
		elv = (ExpandableListView) findViewById(R.id.wifilist);
		
		//获得二级列表的数据
		for(int i = 0;i < getWifiList().size();i++){
			//获得wifi热点
			List<MS_TR_MAWifiPerAP> lw = dataModify.getWifiFromAPDetail();
			//获得每个热点的使用时间列表
			ArrayList<Map<String,Object>> child = dataModify.getWifiAPDetail(lw.get(i).apNameString);
			childList.add(child);
		}
		//创建二级列表适配器
		adapter = new SimpleExpandableListAdapter(
				//上下文
				this, 		
				//一级列表的数据					
				getWifiList(),					
				//一级列表的Layout
				R.layout.tr_wifi_record_item,		
				//设置KEY
				new String[]{"AP","time"},			
				//value所对应的XML中的id
				new int[]{R.id.ap_name1,R.id.ap_time1},
				//二级列表的数据							
				childList,										
				//二级列表的Layout
				R.layout.tr_wifi_record_item_child,	
				//二级设置KEY
				new String[]{"start_time","stop_time"},		
				//二级设置ID
				new int[]{R.id.start,R.id.stop});			
		
		//设置适配器
		elv.setAdapter(adapter);
		//给子项加点击监听器
		elv.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// Returning false leaves the child click unhandled, so the list applies its
				// default behaviour.
				return false;
			}
		});
	}
	
	/**
	 * 返回功能
	 */
	public void wifionclick3(View view){
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
        MobclickAgent.onEventBegin(this, "trwifirecord");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "trwifirecord");
		// Finishing on stop closes the screen whenever it is left, and the next visit rebuilds the
		// list from the database in onCreate.
		finish();
	}
	
	/**
	 * 获得wifi热点列表
	 */
	private ArrayList<Map<String,Object>> getWifiList(){
		//获得每次连接使用wifi的列表
		List<MS_TR_MAWifiPerAP> lw = dataModify.getWifiFromAPDetail();
		//存储热点信息
		ArrayList<Map<String,Object>> l = new ArrayList<Map<String,Object>>();
		int m = lw.size();
		//获得最后一个联网热点的名字
		monitorPoint= shares.getString(APNAME_KEY, "CMCC");
		for(int i = 0;i < m;i++){
			HashMap<String,Object> hm = new HashMap<String,Object>();
			//获得wifi使用时间
			String minite = String.valueOf((int)lw.get(i).perAPTime/60);
			//如果该热点名字不是最后一个联网热点的名字
			if(!monitorPoint.equalsIgnoreCase(lw.get(i).apNameString)){
				hm.put("AP", lw.get(i).apNameString);
			}else{
				hm.put("AP",lw.get(i).apNameString+me.getResources().getString(R.string.tr_current_pointname));
			}			
			//热点使用时间
			hm.put("time", minite+me.getResources().getString(R.string.tr_wifi_measure));
			l.add(hm);
		}
		return l;
	}
}
