/*
 * Lists each wifi access point with its total time as expandable groups. Each group's children
 * show start_time and stop_time entries. Group maps come from getWifiList, built from
 * DataModify.getWifiFromAPDetail. Child lists come from DataModify.getWifiAPDetail, queried per AP
 * name in group order, so index i of childList belongs to group i.
 */
package com.calbelia.MATrafficstates;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.SimpleExpandableListAdapter;

import com.calbelia.CalbeLia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用来显示各wifi接入点的使用历史详情列表
 *
 */
public class WifiApList extends Activity {

	
	private WifiApList me;
	private ExpandableListView elv;
	private SimpleExpandableListAdapter adapter;
	private DataModify dataModify=DataModify.getInstance(this); 
	private List<List<Map<String, Object>>> childList = new ArrayList<List<Map<String, Object>>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_ap_list); 
        
        me=this;
        elv = (ExpandableListView)findViewById(R.id.wifilist);
        // getWifiList rebuilds the list from DataModify on every call: here for each loop test and
        // body, and again for the adapter. Children line up with groups only while these queries
        // return the same order.
        for(int i=0;i<getWifiList().size();i++)
        {
        	ArrayList<Map<String, Object>> child = dataModify.getWifiAPDetail(String.valueOf(getWifiList().get(i).get("AP")));
        	childList.add(child);
        }
        
        adapter = new SimpleExpandableListAdapter(
        		this, 
        		getWifiList(),
				R.layout.wifi_ap_list_item,
				new String[] { "AP", "time" }, 
				new int[] { R.id.ap_name1, R.id.ap_time1 }, 
				childList, 
				R.layout.wifi_ap_list_child_item, 
				new String[] { "start_time", "stop_time"},
				new int[] { R.id.start, R.id.stop });
        elv.setAdapter(adapter);
        
        elv.setOnChildClickListener(new OnChildClickListener() {

			@Override  
	        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,  
	                int childPosition, long id) {  
	            // Returning false leaves the click unhandled, so the list view applies its default
	            // handling.
	            return false;  
	        }
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Because the activity finishes on stop, returning to this screen creates it anew and
		// reloads the data.
		finish();
	}
	
	private ArrayList<Map<String, Object>> getWifiList()
	{
		List<MAWifiPerAP> lw = dataModify.getWifiFromAPDetail();
		ArrayList<Map<String, Object>> l=new ArrayList<Map<String,Object>>();
		int m = lw.size();
		
		for(int i=0;i<m;i++)
		{
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Truncates perAPTime to an int, divides by 60 and adds one: 125 gives 3, and 0 gives
			// 1.
			String minite= String.valueOf(((int)(lw.get(i).perAPTime))/60 + 1);
			hm.put("AP", lw.get(i).apNameString);
			hm.put("time", minite+me.getResources().getString(R.string.wifi_measure));
			l.add(hm);
		}
		return l;
	}
	
	
}
