/*
 * Shows the installed packages in a checkable list, with a memory-usage line above it, and lets
 * the user unload or virus-scan them. onResume rebuilds the list through getListContext, which
 * pulls the package maps from MAPkgManager and reuses one MyAdapter across refreshes. Each row's
 * checkbox writes its state into the adapter's position-keyed map via onCheckedChanged, and
 * onClick walks that map to collect the checked rows. Tapping a row instead opens a dialog that
 * unloads or scans just that one package.
 */
package com.calbelia.CalbeLia;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MAPkgInstalledListView extends MAActivity implements AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	protected ListView lv;
	Button btnRefresh;
	Button btnKill;
	Button btnKillAll;	
	Button virusScan;	
	/**
	 * Reference to this activity, used where an inner listener needs the activity as a Context or
	 * as the checkbox listener.
	 */
	MAPkgInstalledListView me;
	/**
	 * Stays null until the first onResume calls getListContext, which builds it; after that it is
	 * reused and only its list is swapped.
	 */
	protected MyAdapter mSimpleAdapter = null;
	public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
        me = this;
	    setContentView(R.layout.packageinstalled);
    	lv = (ListView)findViewById(R.id.PkgInstalledListView);
    	
    	btnRefresh = (Button)findViewById(R.id.btnPkgInstalledRefresh);
    	btnKill = (Button)findViewById(R.id.btnPkgInstalledUnload);
    	btnKillAll = (Button)findViewById(R.id.btnPkgInstalledScan);
    	virusScan = (Button)findViewById(R.id.btn_qscan_installed);
    	
	    lv.setOnItemClickListener(this);
	    btnRefresh.setOnClickListener(this);	    
	    btnKill.setOnClickListener(this);
	    btnKillAll.setOnClickListener(this);
	    virusScan.setOnClickListener(this);
	}
	
    @Override
    public void  onResume (){
    	super.onResume();
	    // Reloading here rather than in onCreate gives a fresh list and fresh memory figures each
	    // time the activity returns to the foreground.
	    getListContext();  
		 StatService.onResume(me);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        StatService.onPause(me);
    }
	
	public void onItemClick(AdapterView<?> parent, View view, int position,long id){
		// Copied into a final local so the dialog's anonymous listener can read the tapped
		// position.
		final int idxinView = position; 
		Dialog dlg = new AlertDialog.Builder(this)
		.setTitle(me.getResources().getString(R.string.ma_contextmenu_title))
		.setItems(R.array.pkginstalleditem_click_items, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				// First dialog entry: unload the tapped row's package by name.
				case 0:
						{
							Map mpmaii = (Map)mSimpleAdapter.getItem(idxinView);
							PackageInfo maii=(PackageInfo)mpmaii.get("app_in_mem");
							MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(maii.packageName);
						}
					break;
				// Second entry: wrap the single PackageInfo in a list, because qVirusScanPackage
				// takes a list, and scan it.
				case 1:
					{
						Map mpmaii = (Map)mSimpleAdapter.getItem(idxinView);
						PackageInfo maii=(PackageInfo)mpmaii.get("app_in_mem");
						List<PackageInfo> pkgInfo = new ArrayList<PackageInfo>();
						pkgInfo.add(maii);
						MAQScannerMgr.getInstance(me).qVirusScanPackage(pkgInfo,me);
					}
					break;
				}
			}
		}).create();
		dlg.show();		
	}
	
	
	protected void getListContext()
	{
		 // Dropping the old checkbox states and rows first keeps any stale selection from carrying
		 // over; rows whose position has no map entry then show unchecked in getView.
		 if(mSimpleAdapter != null)
		 {
			 mSimpleAdapter.map.clear();
			 mSimpleAdapter.mList.clear();
		 }
		 ArrayList<Map<String, PackageInfo>> appinmems = 
			(ArrayList<Map<String, PackageInfo>>)MAPkgManager.getMAPkgManager().getAllInstalledPackage();
			TextView tv = (TextView)findViewById(R.id.PkgInstalledMMStatus);
			String strMemStatus = getResources().getString(R.string.ma_mem_status);
			long memleave = MAPkgManager.getMAPkgManager().getMemSize();
			long memtotal = MAPkgManager.getMAPkgManager().getTotalMemory();
			// Fills the two placeholders in the status resource. yyyyy gets the getMemSize value
			// and XXXXX gets total minus that value, both integer-divided by 1048576 to give whole
			// megabytes; e.g. 536870912 becomes 512MB, and any remainder below one megabyte is
			// dropped.
			strMemStatus = strMemStatus.replace(new StringBuilder("yyyyy").toString(), 
					new StringBuilder(String.valueOf(String.valueOf((memleave/1048576)))).append("MB").toString());
			strMemStatus = strMemStatus.replace("XXXXX", 
			new StringBuilder(String.valueOf(String.valueOf((memtotal-memleave)/1048576))).append("MB").toString());
			tv.setText(strMemStatus); 

			// Only the first call builds the adapter; later calls just swap in the new list. The
			// from array holds empty keys, so the rows are filled by getView below rather than by
			// SimpleAdapter's own binding.
			if(mSimpleAdapter == null)
			{
				mSimpleAdapter = new MyAdapter(this,			
						appinmems,							
						R.layout.packageinstalleditem,							 						
						new String[] { "", "" },	
						new int[] { R.id.NumberItemName, R.id.NumberItemPhone }
				);
			}else{
				mSimpleAdapter.mList = appinmems;
			}
			// Setting the adapter again makes the ListView re-query getCount and redraw from the
			// swapped list.
			lv.setAdapter(mSimpleAdapter);
	}
	
	private void ScanPackage(int idxInView){
  		Map mpmaii = (Map)mSimpleAdapter.getItem(idxInView);
  		PackageInfo maii=(PackageInfo)mpmaii.get("app_in_mem");
  		List<PackageInfo> strPkgs =new ArrayList<PackageInfo>();
  		strPkgs.add(maii);
  		MAPkgManager.getMAPkgManager().scanPkg(strPkgs,true,me);
	}

	public void onClick(View v) {
		  if( v == btnRefresh)
		   {  
			  getListContext(); 						
			  //百度统计
		     StatService.onEvent(me, "005-004-002", "package_refresh");
		     MASMSDbHelper.getDBHelper(me).updateCommitInfo("005-004-002");
		   }else if(v == btnKill){
			   // Unloads each package whose checkbox is recorded as true; positions never touched
			   // have no map entry and are skipped. The list is reloaded afterwards so the rows
			   // and memory figures update.
			   for(int idx = 0; idx < mSimpleAdapter.getCount(); idx ++){
				   Boolean bChk =(Boolean)mSimpleAdapter.map.get(idx);
				   if(bChk != null && bChk == true){
							Map mpmaii = (Map)mSimpleAdapter.getItem(idx);
							PackageInfo maii=(PackageInfo)mpmaii.get("app_in_mem");
							MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(maii.packageName);
				   }
			   }			   	   
			   getListContext();
			   //百度统计
     	      StatService.onEvent(me, "005-004-004", "package_scan");
     	      MASMSDbHelper.getDBHelper(me).updateCommitInfo("005-004-004");
		   }
		   else if(v == virusScan)
		   {
			   // Collects every checked package and starts one scan for the whole batch; with
			   // nothing checked it returns without scanning or logging the event.
			   List<PackageInfo> strPkgs = new ArrayList<PackageInfo>();
			   for(int idx = 0; idx < mSimpleAdapter.getCount(); idx ++)
			   {				   
				   Boolean bChk =(Boolean)mSimpleAdapter.map.get(idx);
				   if(bChk != null && bChk == true)
				   {					   
							Map mpmaii = (Map)mSimpleAdapter.getItem(idx);
							PackageInfo maii=(PackageInfo)mpmaii.get("app_in_mem");
							strPkgs.add(maii);				 				    
				   }
			   }	
			   if(strPkgs.size()>0)
			   {
				   MAQScannerMgr.getInstance(me).qVirusScanPackage(strPkgs,me);
				 //百度统计
		      	  StatService.onEvent(me, "005-004-004", "package_scan");
		      	  MASMSDbHelper.getDBHelper(me).updateCommitInfo("005-004-004");
			   }
			   else
			   {
				   return;
			   }
		   }
	}

	/**
	 * Adapter that draws its rows itself and keeps checkbox state by list position, because row
	 * views are recycled and cannot hold that state.
	 */
	public class MyAdapter extends SimpleAdapter {
		  /**
		   * Maps each position to its checked flag; set to false for every row at construction and
		   * cleared on each reload.
		   */
		  Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		  LayoutInflater mInflater; 
		  
		  /**
		   * getListContext replaces this field directly on refresh; getCount, getItem and getView
		   * all read it rather than the list given to the superclass, so the replacement is what
		   * the ListView shows.
		   */
		  private List<? extends Map<String, ?>> mList;
		  
		  public MyAdapter(Context context,  List<Map<String, PackageInfo>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				this.mInflater = LayoutInflater.from(context); 
				this.mList = data; 
				// Starts every row unchecked; e.g. three packages give {0=false, 1=false,
				// 2=false}.
				for (int i = 0; i < data.size(); i++) { 
					map.put(i, false); 
				} 
			} 

		  public int getCount() {  
			  return mList.size(); 
		  }  
		  
		  public Object getItem(int position) {
			  return mList.get(position); 
		  }  
		   
		  public long getItemId(int position) { 
			  return position; 
		  } 

		  public View getView(final int position, View convertView, ViewGroup parent) {
			  // Inflates a new row only when the ListView has no recycled view to reuse.
			  if (convertView == null) { 
				  convertView = mInflater.inflate(R.layout.packageinstalleditem, null); 
			  }

			  Map mpmaii = (Map)mList.get(position);
			  PackageInfo maii=(PackageInfo)mpmaii.get("app_in_mem");
			  ImageView img = (ImageView)convertView.findViewById(R.id.pkgInstalledItemImage);		  				 					   
			  // The icon is looked up by package name and path and the label by package name; the
			  // second text line shows the APK's sourceDir.
			  img.setImageDrawable(
					   MAPkgManager.getMAPkgManager().getPackageIcon(
						maii.packageName,MAPkgManager.getMAPkgManager().getPkgPath(maii.packageName)));
			  TextView tN = (TextView)convertView.findViewById(R.id.pkgInstalledItemName);
			  tN.setText(MAPkgManager.getMAPkgManager().getPackageLable(maii.packageName));
			  TextView tP = (TextView)convertView.findViewById(R.id.pkgInstalledMemSize);					 
			  tP.setText(maii.applicationInfo.sourceDir);
			  CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.pkgInstalledmultiple_checkbox); 
			  // The tag is set before setChecked so that, on a recycled row whose listener is
			  // still attached, any callback fired by setChecked stores the value under the new
			  // position; a missing map entry counts as unchecked.
			  checkBox.setTag(position);
			  Boolean bChk = (Boolean)(map.get(position));
			  checkBox.setChecked((bChk==null)?false:bChk);
			  checkBox.setOnCheckedChangeListener(me); 

			  return convertView;
		  } 	
	}

	/**
	 * Shared by every row: the position comes from the tag that getView put on the checkbox, so
	 * the state is stored in the adapter's map for that row.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox) buttonView; 
		int idx = (Integer) checkBox.getTag();
		mSimpleAdapter.map.put(idx, isChecked);
	}
}
