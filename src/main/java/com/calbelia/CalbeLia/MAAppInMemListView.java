/*
 * Shows the processes that MAPkgManager.getProcessInMem reports, each row with icon, label, memory
 * use and a checkbox, above a line giving free and used memory. Tapping a row opens a five-action
 * menu: kill, bring to front, unload, virus scan, or add to the isolation list. The buttons
 * refresh the list, kill the checked rows, or kill every row. Checkbox state lives in the
 * adapter's position-keyed map, which onCheckedChanged writes because getView registers this
 * activity as each checkbox's listener. getListContext rebuilds the list, and so clears all
 * checks, on every resume, on refresh, and after kill or isolate actions.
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

public class MAAppInMemListView extends MAActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	protected ListView lv;
	protected MyAdapter mSimpleAdapter = null;
	Button btnRefresh;
	Button btnKill;
	Button btnKillAll;
	/**
	 * Holds this activity so the anonymous dialog listener and the inner adapter can use it as a
	 * Context and as the checkbox listener.
	 */
	MAAppInMemListView me;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because the click handlers and lifecycle statistics calls below all pass me.
		me = this;
		setContentView(R.layout.appinmemlist);
		lv = (ListView)findViewById(R.id.AppInMemListView);	
		btnRefresh=(Button)findViewById(R.id.btnAppInMemRefresh);
		btnKill=(Button)findViewById(R.id.btnAppInMemKill);
		btnKillAll=(Button)findViewById(R.id.btnAppInMemKillAll);
		// One listener serves the row clicks and all three buttons; onClick tells the buttons
		// apart by comparing view references.
		lv.setOnItemClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnKill.setOnClickListener(this);
		btnKillAll.setOnClickListener(this);
	}
	
	public void onResume()
    {
    	super.onResume();		
    	// Reloading here means the list matches the processes at the moment the screen comes back
    	// into view.
    	getListContext();	
    	StatService.onResume(me);
    }
	
	/*
	 * back键时，调用onPause方法
	 */
	@Override 
	protected void onPause() {
		super.onPause();
		StatService.onPause(me);
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Copied into a final local so the dialog callback can capture it; it is read only when a
		// menu item is picked, as an index into the adapter's list at that time.
		final int idxinView = position;
		Dialog dlg = new AlertDialog.Builder(this)
		.setTitle(me.getResources().getString(
				R.string.ma_contextmenu_title))
		.setItems(R.array.appinmemitem_click_items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// which is the index of the picked entry in
						// R.array.appinmemitem_click_items; an index outside 0 to 4 matches no
						// case and does nothing.
						switch (which) {
						case 0: KillAppInMem(idxinView); //杀死内存中的应用
								// Reloads so the killed process drops out of the list;
								// bring-to-front, unload and scan do not reload.
								me.getListContext();
							break;
						case 1: 
						{
							// Each row is a map whose "app_in_mem" entry holds the MAAppItemInfo;
							// the cast is needed because getItem returns Object.
							MAAppItemInfo maii = (MAAppItemInfo) ((Map<String, Object>) mSimpleAdapter
									.getItem(idxinView)).get("app_in_mem");	
								MAPkgManager.getMAPkgManager().bringAppInMem2Front(maii); //激活应用到前端
						}
							break;
						case 2: //从内存中删除应用
						{
							MAAppItemInfo maii = (MAAppItemInfo) ((Map<String, Object>) mSimpleAdapter
									.getItem(idxinView)).get("app_in_mem");	
								MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(maii);
						}
							break;
						case 3: //对内存中的应用进行病毒查杀
						{
							MAAppItemInfo maiim = (MAAppItemInfo) ((Map<String, Object>) mSimpleAdapter
									.getItem(idxinView)).get("app_in_mem");
							// The scanner works on PackageInfo, so the item's app_Name is looked
							// up first and wrapped in a one-element list to match
							// qVirusScanPackage.
							PackageInfo maii = MAPkgManager.getMAPkgManager().getPackageInfo(maiim.app_Name);
							List<PackageInfo> strPkgs = new ArrayList<PackageInfo>(); 
							strPkgs.add(maii);
							MAQScannerMgr.getInstance(me).qVirusScanPackage(strPkgs, me);								
						}	
							break;
						case 4: //加入隔离名单
						{
						    MAAppItemInfo maii = (MAAppItemInfo) ((Map<String, Object>) mSimpleAdapter
									.getItem(idxinView)).get("app_in_mem");
						    // The name and label are stored before the root-only disable, so the
						    // isolation entry, the toast and the reload happen with or without
						    // root.
						    MASMSDbHelper.getDBHelper(me).insertGeliPkgItem(maii.app_Name,maii.app_Label);
						    //如果是root权限，直接禁用应用
						    if(MAGlobolSettings.getIsMARootOn())
						    	MAPkgManager.getMAPkgManager().maDisablePackage(maii.app_Name);
						    
						    String strTxt = me.getResources().getString(R.string.ma_pkg_intogeli_notify);
						    MAToastNitify.ToastNotify(me, strTxt);
						    me.getListContext();
			        	            
						}
							break;
						}
					}
				}).create();
				dlg.show();
	}
	
	protected void getListContext()
	{
		// Empties the check map and the list object the adapter currently holds before the new
		// snapshot is fetched.
		if (mSimpleAdapter != null)
		{
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}
		ArrayList<Map<String, MAAppItemInfo>> appinmems = MAPkgManager.getMAPkgManager().getProcessInMem();
		TextView tv=(TextView)findViewById(R.id.AppInMemMMStatus);
		String strMemStatus = getResources().getString(R.string.ma_mem_status);
		long memleave = MAPkgManager.getMAPkgManager().getMemSize();
		long memtotal =	MAPkgManager.getMAPkgManager().getTotalMemory();
		// Both counts are divided by 0x100000 (1,048,576) and truncated, which gives whole
		// megabytes for byte counts; for example 3,000,000,000 becomes 2861MB. "yyyyy" takes the
		// free amount and "XXXXX" takes total minus free.
		strMemStatus = strMemStatus.replace("yyyyy", String.valueOf(memleave/0x100000)+"MB");
		strMemStatus = strMemStatus.replace("XXXXX", String.valueOf((memtotal-memleave)/0x100000)+"MB");
		tv.setText(strMemStatus);

	   // The adapter is built only once. Because MyAdapter overrides getView, the from/to arrays
	   // passed to SimpleAdapter are not used to bind rows.
	   if (mSimpleAdapter == null)
	   {
		  mSimpleAdapter = new MyAdapter(this, appinmems,
				R.layout.appinmemlistitem, new String[] {"",""},
					new int[] { R.id.NumberItemName, R.id.NumberItemPhone });
	   }
	   else
	   {
		  // The map was cleared above and is not refilled, so every row starts unchecked; getView
		  // and the kill loop treat a missing entry as false.
		  mSimpleAdapter.mList = appinmems;
	   }
	   lv.setAdapter(mSimpleAdapter);	
	}

	/**
	 * With root the package is force-stopped by name; otherwise killAppInMem gets the whole item.
	 * Callers refresh the list afterwards.
	 */
	private void KillAppInMem(final int idxInView) {
		MAAppItemInfo maii =
				(MAAppItemInfo) ((Map<String, Object>) mSimpleAdapter.getItem(idxInView)).get("app_in_mem");
		
		//如果是root权限,调用强制停止
		if(MAGlobolSettings.getIsMARootOn()){
			MAPkgManager.getMAPkgManager().maStopPackage(maii.app_Name);
		}else{
			MAPkgManager.getMAPkgManager().killAppInMem(maii);
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v == btnRefresh)
		{
			getListContext();
			// Each button logs a statistics event and records the same ID through
			// updateCommitInfo.
			StatService.onEvent(me, "005-001-002", "current_app_refresh");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("005-001-002");
		}
		else if(v == btnKill){
			// The list is not reloaded until the loop ends, so indexes stay aligned with the map;
			// rows never toggled have no entry and are skipped.
			for (int idx = 0; idx<mSimpleAdapter.getCount(); idx++)
			{
				Boolean bChk = mSimpleAdapter.map.get(idx);
				if (bChk != null && bChk == true)
					KillAppInMem(idx);
			}
			getListContext();
			StatService.onEvent(me, "005-001-003", "current_app_kill");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("005-001-003");
		}
		else if(v == btnKillAll){
			for (int idx = 0; idx<mSimpleAdapter.getCount(); idx++)
			{
				// Kills every listed row whether it is checked or not.
				KillAppInMem(idx);
			}
			getListContext();
			StatService.onEvent(me, "005-001-004", "current_app_killAll");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("005-001-004");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox) buttonView;
		// The tag is the row position that getView set, so the toggle is recorded against the
		// right row index.
		int idx = (Integer) checkBox.getTag();
		mSimpleAdapter.map.put(idx, isChecked);
		
	}	
	
	
	/**
	 * Keeps its own reference to the row list so getListContext can swap in a new snapshot, plus a
	 * position-to-checked map; getCount and getItem read that reference.
	 */
	public class MyAdapter extends SimpleAdapter {
		LayoutInflater mInflater;
		private List<? extends Map<String, ?>> mList;
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		public MyAdapter(Context context,
				List<Map<String, MAAppItemInfo>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
			// Starts with an explicit false for every row of the first list.
			for (int i = 0; i < data.size(); i++) {
				map.put(i, false);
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
			return position;
		
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; a new one is inflated without a parent.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.appinmemlistitem, null);
			}	
			
			MAPkgManager.MAAppItemInfo maii = 
					(MAAppItemInfo) mList.get(position).get("app_in_mem");
			
			ImageView img = (ImageView) convertView.findViewById(R.id.pro_image);
			img.setImageDrawable(maii.app_Icon);	
			
			TextView tN = (TextView) convertView.findViewById(R.id.pro_name);
			tN.setText(maii.app_Label);
				
			TextView tP = (TextView) convertView.findViewById(R.id.pro_usemem);			
			// app_MemUse is printed as is, followed by " KB".
			tP.setText(me.getResources().getString(
					R.string.ma_process_memsize)+String.valueOf(maii.app_MemUse)+" KB");	
			
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.pro_checkbox);
			// The tag is set before setChecked, so if a recycled checkbox still wired to this
			// activity fires, it writes the value being applied back to this row's own entry.
			checkBox.setTag(position);
			Boolean bChk = map.get(position);
			checkBox.setChecked(bChk == null?false:bChk);
			checkBox.setOnCheckedChangeListener(me);
			
			return convertView;
		}
	}

}
