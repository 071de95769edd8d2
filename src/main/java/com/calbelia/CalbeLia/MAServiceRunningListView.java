/*
 * Lists running services from MAPkgManager.getAllRunningServices with a memory summary line, and
 * lets the user act on one service through a tap menu or on several through the Kill and Kill All
 * buttons. getListContext rebuilds the list on every resume and after each action that changes it.
 * The inner adapter keeps a position-to-checked map: onCheckedChanged fills it and the Kill button
 * reads it. Each row is a map whose "app_in_mem" entry holds the MAAppItemInfo that KillAppInMem
 * and the menu actions use. KillAppInMem stops a service through maStopPackage when the root
 * setting is on and through killAppInMem otherwise.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calbelia.CalbeLia.MAPkgManager.MAAppItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MAServiceRunningListView extends MAActivity implements AdapterView.OnItemClickListener,View.OnClickListener, CompoundButton.OnCheckedChangeListener{
   protected ListView lv;
   /**
    * Holds the activity so the anonymous dialog listener and the inner adapter can pass it as
    * Context and as the checkbox listener.
    */
   MAServiceRunningListView me;
   /**
    * Created by the first getListContext call from onResume and reused after that; the button and
    * item handlers read it and depend on that call having run.
    */
   protected MyAdapter mSimpleAdapter = null;

	Button btnRefresh=null;
	Button btnKill=null;
	Button btnKillAll=null;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		me = this;
		// The layout must be set before the findViewById lookups below, or they find nothing.
		setContentView(R.layout.appinmemlist);
		
		lv = (ListView)findViewById(R.id.AppInMemListView);

		btnRefresh=(Button)findViewById(R.id.btnAppInMemRefresh);
	    btnKill=(Button)findViewById(R.id.btnAppInMemKill);
	    btnKillAll=(Button)findViewById(R.id.btnAppInMemKillAll);

		// The list is not filled here but in onResume, so it reloads each time the screen comes
		// back to the foreground.
		lv.setOnItemClickListener(this);

		btnRefresh.setOnClickListener(this);
	    btnKill.setOnClickListener(this);
	    btnKillAll.setOnClickListener(this);	    
		
	}
	

	@Override
	public void onResume(){
	   super.onResume();
	   // Reloading on every resume shows services that started or stopped while the screen was
	   // away.
	   getListContext();
	   StatService.onResume(me);	   
	}
	@Override
	protected void onPause() {
		      super.onPause();
		      StatService.onPause(me);
		}


	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is copied into a final local so the dialog listener can still use
                // it after onItemClick returns; it indexes the adapter rows as they were at tap
                // time.
                final int idxinView=position;
        		Dialog dlg = new AlertDialog.Builder(this).
        				setTitle(me.getResources().getString(R.string.ma_contextmenu_title)).
        				setItems(R.array.appinmemitem_click_items, 
        						 new DialogInterface.OnClickListener(){
        					         @SuppressWarnings("unchecked")
									public void onClick(DialogInterface dialog, int which) {
        					        	 // which is the index of the chosen entry in the
        					        	 // appinmemitem_click_items array, handled as cases 0 to
        					        	 // 4.
        					        	 switch(which)
        					        	 {
        					        	 case 0:
        					        	 {
        					        		 // The list is reloaded right after the kill so the
        					        		 // stopped service drops out.
        					        		 KillAppInMem(idxinView);
        					        		 getListContext();
        					        	 }break;
        					        	 case 1:
        					        	 {
        					        	    Map<String, MAAppItemInfo>  map = (Map<String, MAAppItemInfo> )mSimpleAdapter.getItem(idxinView);
        					     			MAAppItemInfo maii = (MAAppItemInfo) map.get("app_in_mem");
        					     			MAPkgManager.getMAPkgManager().bringAppInMem2Front(maii);        					        		 
        					        	 }
        					        	 break;
        					        	 case 2:
        					        	 {
        					        		 Map<String, MAAppItemInfo> map = (Map<String, MAAppItemInfo>) mSimpleAdapter.getItem(idxinView);
        					        		 MAAppItemInfo maii = (MAAppItemInfo) map.get("app_in_mem");
        					        		 MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(maii);
        					        	 }
        					        	 break;
        					        	 case 3:
        					        	 {
        					        		 Map<String, MAAppItemInfo> map = (Map<String, MAAppItemInfo>) mSimpleAdapter.getItem(idxinView);
        					        		 MAAppItemInfo maii = (MAAppItemInfo) map.get("app_in_mem");
        					        		 final MAAppItemInfo maiim = maii;     
        					        		 MAPkgManager mapm = MAPkgManager.getMAPkgManager(); 
        					        		 // The PackageInfo is looked up by app_Name and
        					        		 // wrapped in a one-element list because
        					        		 // qVirusScanPackage takes a list.
        					        		 PackageInfo maii2 = mapm.getPackageInfo(maiim.app_Name);
        					        		 List<PackageInfo> strPkgs = new ArrayList<PackageInfo>();
        					        		 strPkgs.add(maii2);
        					        		 MAQScannerMgr.getInstance(me).qVirusScanPackage(strPkgs, me);
        					        	 }
        					        	 break;
        					        	 case 4:
        					        	 {
        					        		 Map<String, MAAppItemInfo> map = (Map<String, MAAppItemInfo>) mSimpleAdapter.getItem(idxinView);
        					        		 MAAppItemInfo maii = (MAAppItemInfo) map.get("app_in_mem");        					        		 
        		        		      	   	 MASMSDbHelper dbHelper = MASMSDbHelper.getDBHelper(me);
        		        		      	   	 // The name and label are always recorded through
        		        		      	   	 // insertGeliPkgItem; disabling the package below
        		        		      	   	 // happens only when root is on.
        		        		      	   	 dbHelper.insertGeliPkgItem(maii.app_Name,maii.app_Label);
        					        		 if(MAGlobolSettings.getIsMARootOn()) //如果是root状态下，那么就把这个包禁止了！
        					        		 MAPkgManager.getMAPkgManager().maDisablePackage(maii.app_Name);
        					        		 String strTxt = me.getResources().getString(R.string.ma_pkg_intogeli_notify);
        					        		 MAToastNitify.ToastNotify(me, strTxt);
        					        		 getListContext();
        					        	 }
        					        	 default:break;        						       
        					        	 }
        					        	
        					         }
        						     }				   
        				).create();
        		dlg.show();				
	}
	
	@SuppressWarnings("unchecked")
	protected void getListContext()
	{
		// Rows and check states are cleared so old checks cannot carry over to new positions. The
		// map is not refilled, so getView and onClick treat every missing entry as unchecked.
		if(mSimpleAdapter != null)
		{
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}
		
		// The result is cast to ArrayList, and each row is read later through its "app_in_mem"
		// key.
		ArrayList<Map<String,MAAppItemInfo>>  appinmems = (ArrayList<Map<String,MAAppItemInfo>>)MAPkgManager.getMAPkgManager().getAllRunningServices();
		TextView tv =(TextView)findViewById(R.id.AppInMemMMStatus);
		String strMemStatus = getResources().getString(R.string.ma_mem_status);
   		long memleave = MAPkgManager.getMAPkgManager().getMemSize();
   		long memtotal = MAPkgManager.getMAPkgManager().getTotalMemory();
   		// Byte counts are cut to whole megabytes by integer division. Example: memleave 536870912
   		// gives "512MB" for yyyyy, and memtotal 2147483648 gives (2147483648 - 536870912) /
   		// 1048576 = 1536, so "1536MB" for XXXXX.
   		strMemStatus = strMemStatus.replace("yyyyy", String.valueOf(memleave/(1024*1024))+"MB" );
   		strMemStatus = strMemStatus.replace("XXXXX", String.valueOf((memtotal-memleave)/(1024*1024))+"MB" );
   		
   		tv.setText(strMemStatus);		
		if(mSimpleAdapter == null)
		{
			// The from keys are empty because getView is overridden and fills every row itself, so
			// SimpleAdapter's own binding is not used.
			mSimpleAdapter = new MyAdapter(this,appinmems,R.layout.appinmemlistitem,
					new String[]{"",""}, 
					new int[]{R.id.NumberItemName,R.id.NumberItemPhone});
		}else
		{
			// Later calls swap in the fresh list; setAdapter is called again so the ListView reads
			// it anew.
			mSimpleAdapter.mList = appinmems;
		}		
		lv.setAdapter(mSimpleAdapter);
	}
	
	/**
	 * Resolves the row at idxInView to its MAAppItemInfo. With root on, it stops the package by
	 * app_Name; otherwise it passes the whole item to killAppInMem.
	 */
	private void KillAppInMem(int idxInView)
	{
		Map<String, MAAppItemInfo>  map = (Map<String, MAAppItemInfo> )mSimpleAdapter.getItem(idxInView);
	    MAAppItemInfo maii = (MAAppItemInfo) map.get("app_in_mem");
		if(MAGlobolSettings.getIsMARootOn())
		{
			MAPkgManager.getMAPkgManager().maStopPackage(maii.app_Name);
		}else {
			MAPkgManager.getMAPkgManager().killAppInMem(maii);
		}
	}

	public void onClick(View v) {
		
		// Each branch ends by reloading the list and logging the same event id both to StatService
		// and through updateCommitInfo.
		if(v==btnRefresh)
		{
			getListContext();
			StatService.onEvent(me, "005-003-002", "service_refresh");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("005-003-002");
		}
		else if(v==btnKill)
		{
			// KillAppInMem does not change the adapter rows, so the indexes stay valid for the
			// whole loop; the list is reloaded only afterwards.
			for(int idx = 0; idx <  mSimpleAdapter.getCount(); idx ++)
			{
				Boolean  bChk = mSimpleAdapter.map.get(idx);
				if(bChk == null)
				{
					continue;
				}
				if(!bChk){
					continue;
				}
				KillAppInMem(idx);
			}
			getListContext();
			StatService.onEvent(me, "005-003-003", "service_kill");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("005-003-003");

		}
		else if(v==btnKillAll)
		{
			// Kill All ignores the checkboxes and stops every listed service.
			for(int idx = 0; idx <  mSimpleAdapter.getCount(); idx ++)
			{
				KillAppInMem(idx);
			}
			getListContext();
			StatService.onEvent(me, "005-003-004", "service_killAll");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("005-003-004");
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox)buttonView;
		// The tag set in getView is the row position, so the state is stored by position and not
		// by the recycled view.
		int idx = (Integer)checkBox.getTag();
		
		mSimpleAdapter.map.put(idx, isChecked);
		return;
	}
	
	
/**
 * Draws its own rows and keeps a selection map keyed by row position.
 */
public class MyAdapter extends SimpleAdapter{
		
		/**
		 * Seeded with false for every row at construction; after getListContext clears it, missing
		 * entries count as unchecked.
		 */
		Map<Integer,Boolean> map;
		private List<? extends Map<String, ?>> mList;
		LayoutInflater mInflater;
		public MyAdapter( Context context, List<Map<String,MAAppItemInfo>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			map = new HashMap<Integer,Boolean>();
			mInflater = LayoutInflater.from(context);
			mList = data;
			for(int idx = 0; idx < data.size(); idx ++)
			{
				map.put(idx, false);
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MAAppItemInfo maii = null;
			if (convertView == null) {
				// A convertView handed back by the ListView is reused and only inflated when
				// absent.
				convertView = mInflater.inflate(R.layout.appinmemlistitem, null);
			}

			{
				Map<String,MAAppItemInfo> item = (Map<String, MAAppItemInfo>)mList.get((int)position);
				maii = item.get("app_in_mem");
				ImageView img = (ImageView) convertView.findViewById(R.id.pro_image);
				img.setImageDrawable(maii.app_Icon);
				
				TextView tN = (TextView) convertView.findViewById(R.id.pro_name);// 获得TextView
				// Shows the label with the component in parentheses, as in "Label(component)".
				tN.setText(maii.app_Label+"("+maii.app_Component+")");// 设置TextView的显示内容

				TextView tP = (TextView) convertView.findViewById(R.id.pro_usemem);
				String strConns = me.getResources().getString(
			 				R.string.ma_service_clientcount);
 					// The XX placeholder becomes the client count, so a count of 3 shows "3" in
 					// its place.
 					strConns = strConns.replace("XX",
 							String.valueOf(maii.app_ClientCount));
 					tP.setText(strConns);

				CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.pro_checkbox);
				// The tag is set before setChecked. On a recycled view the listener from its
				// earlier binding is still attached, so any callback setChecked triggers reads
				// this new position and stores back the same value it was given.
				checkBox.setTag(position);
				Boolean bChk = map.get(position);
				checkBox.setChecked(bChk==null?false:bChk);
				checkBox.setOnCheckedChangeListener(me);	
			}

			return convertView;
		}
	}
}
