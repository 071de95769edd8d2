/*
 * Shows the recorded Wi-Fi access points as an expandable list. Each group row comes from
 * getWifiList and gives an access point's name and its time, while its children are that point's
 * start and stop times from getWifiAPDetail. The point named by the APName_lp preference, or
 * "CMCC" when that is unset, is marked with a suffix. Umeng analytics timing runs from onResume to
 * onStop, and the activity closes itself whenever it stops.
 */
package calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MS_TR_WiFiRecord extends Activity {
	private  SimpleExpandableListAdapter adapter; 
	private   ExpandableListView elv;
	private MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
	private  MS_TR_WiFiRecord me;
	private ImageView imTitleLeft;
	
	private static final String APNAME_KEY = "APName_lp";
	private String monitorPoint;
	private SharedPreferences shares;
	/**
	 * Entry i holds the children of group row i; the adapter pairs them by index, so both lists
	 * must keep the same order.
	 */
	private List<List<Map<String, Object>>> childList = new ArrayList<List<Map<String, Object>>>(); 
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tr_wifi_record);
		imTitleLeft = (ImageView)findViewById(R.id.im_title_left3);
		me =this;
		// This has to be set before the loop below, because getWifiList reads monitorPoint from
		// it.
		shares=PreferenceManager.getDefaultSharedPreferences(me);
		elv = (ExpandableListView) this.findViewById(R.id.wifilist);  
		// Groups and children both follow the order of getWifiFromAPDetail, so lw.get(i) here
		// names the same access point as group row i.
		for(int i=0;i<getWifiList().size();i++){
			List<MS_TR_MAWifiPerAP> lw = dataModify.getWifiFromAPDetail();
			ArrayList<Map<String, Object>> child =dataModify.getWifiAPDetail(lw.get(i).apNameString);
			childList.add(child);
		}
        // Group views show the "AP" and "time" values and child views show "start_time" and
        // "stop_time"; the keys must match those that getWifiList and getWifiAPDetail put in their
        // maps.
        adapter =new SimpleExpandableListAdapter(this,//上下文  
        		getWifiList(),       //组列表的内容 
        		R.layout.tr_wifi_record_item,             //组视图的样式  
                new String[]{"AP","time"},      //数据对象的键 
                new int[]{R.id.ap_name1,R.id.ap_time1},                       //组视图组件ID 
                childList,       //子视图的数据 
                R.layout.tr_wifi_record_item_child,      //子视图的样式 
                new String[]{"start_time","stop_time"},      //数据对象的键 
                new int[]{R.id.start,R.id.stop}   //子视图组件ID 
        ); 
		
        
        elv.setAdapter(adapter); 
        
        //点击展开的子分类时做的响应，childPosition为点击子条目的ID  
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
        {
                @Override
                public boolean onChildClick(ExpandableListView parent,View v,int groupPosition,int childPosition,long id) 
                { 
                        // Returning false reports the click as unhandled, so a child tap triggers
                        // nothing here.
                        return false;  
                } 
        }); 
        
       
	}
	public void wifionclick3(View view){
		finish();
	}
	/**
	 * 应用统计
	 */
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
		// Finishing on stop means leaving this screen discards it, and coming back builds the list
		// again.
		finish();
	}
	/**
	 * Builds one map per access point, keyed "AP" and "time", in the order getWifiFromAPDetail
	 * returns them.
	 */
	private ArrayList<Map<String, Object>> getWifiList(){ 
		String minite;
		List<MS_TR_MAWifiPerAP> lw = dataModify.getWifiFromAPDetail();
		ArrayList<Map<String,Object>> l=new ArrayList<Map<String,Object>>();
        int m=lw.size();
        monitorPoint=shares.getString(APNAME_KEY, "CMCC");
        for (int i = 0; i < m; i++) {
    	Map<String,Object> hm=new HashMap<String,Object>();
    	// Integer division truncates, so a perAPTime of 125 becomes "2" and 59 becomes "0".
    	minite=(int)(lw.get(i).perAPTime)/60+""; 
		// Names are compared ignoring case, so "cmcc" still matches the default "CMCC".
		if(monitorPoint.equalsIgnoreCase(lw.get(i).apNameString)){
    		hm.put("AP",lw.get(i).apNameString+me.getResources().getString(R.string.tr_current_pointname));	
    	}else{
    		hm.put("AP",lw.get(i).apNameString);
    	}	
    	
		hm.put("time",minite+me.getResources().getString(R.string.tr_wifi_measure)); 
    	l.add(hm);
    	}
		return l;
	} 
	
}
