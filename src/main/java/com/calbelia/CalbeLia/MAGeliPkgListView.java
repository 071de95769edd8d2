/*
 * Lists the packages returned by MASMSDbHelper.getAllGeliPkgs, each row showing an icon, a label,
 * the package name and a check box. The user can remove packages from that stored list or unload
 * them through MAPkgManager. getListContext rebuilds the rows from the database on every resume
 * and after each removal. Check states live in the adapter's map, keyed by row position. getView
 * tags each box with its position, onCheckedChanged records the new state there, and the two
 * buttons read the map to act on every checked row. Button actions also report an event to
 * StatService and record it with updateCommitInfo.
 */
package com.calbelia.CalbeLia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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

public class MAGeliPkgListView extends MAActivity implements AdapterView.OnItemClickListener,
												View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private static final String LOG_TAG = "MAGeliPkgListView";
	
	protected ListView lv;
	
	Button btnRefresh;
	
	Button btnKill;
	
	MAGeliPkgListView me;
	
	protected MyAdapter mSimpleAdapter = null;

	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{	
        super.onCreate(savedInstanceState);
        
        me = this;
        
        setContentView(R.layout.pkgscanresult);
        
        lv = (ListView) findViewById(R.id.PkgScanResultListView);
		
		btnRefresh = (Button) findViewById(R.id.btnPkgAddToGeLi);
		
		btnKill = (Button) findViewById(R.id.btnPkgUnload);

		// btnRefresh carries the remove-from-list label; its click deletes the checked rows in
		// onClick.
		btnRefresh.setText(me.getResources().getString(R.string.ma_pkg_removefrom_geli));
		lv.setOnItemClickListener(this);
		
		btnRefresh.setOnClickListener(this);
		
		btnKill.setOnClickListener(this);
		
		Log.d(LOG_TAG, "oncreate");
        
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads on every resume, so the list reflects database changes made while the screen was
		// hidden. StatService.onResume here pairs with StatService.onPause in onPause.
		getListContext();
		StatService.onResume(me);
		Log.d(LOG_TAG, "onresume");
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(me);
		Log.d(LOG_TAG, "onpause");
	}

	
	 public void onItemClick(AdapterView<?> parent, final  View view,
             final  int position, long id)
	 {
		 // The tapped position is captured before the dialog opens, so the chosen item acts on
		 // that row.
		 final int idxinView = position;
		 Dialog dlg =  new AlertDialog.Builder(this)
			.setTitle(me.getResources().getString(R.string.ma_contextmenu_title))
			.setItems(R.array.pkggeliitem_click_items, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Item 0 deletes the package from the stored list and reloads the rows; item 1
					// unloads it and leaves the list as it is.
					switch(which)
					{
					case 0:
						String maii = (String) ((Map<String, String>)me.mSimpleAdapter.getItem(idxinView)).get("pkg_name");
						 
						 CalbeLiaGeliPkgItem pkgItem =  new CalbeLiaGeliPkgItem();
						 pkgItem.setPkgName(maii);
						 
						 List<CalbeLiaGeliPkgItem> pkgList = new ArrayList<CalbeLiaGeliPkgItem>();
						 pkgList.add(pkgItem);
						 // Deletion takes a list, so a one-item list holding only the package name
						 // is built.
						 MASMSDbHelper.getDBHelper(me).deleteGeliPkgItems(pkgList);
						 
						pkgList.clear();
						
			        	getListContext();
						break;
					case 1:
						unloadPackage(idxinView);
						break;
					default:
						break;
					}
					
				}
			}).create();
			dlg.show();
			
	 }
	 
	 protected void getListContext()
	 {
		 // On reload the old rows and all check states are dropped. With the map empty, every box
		 // is drawn unchecked, because getView treats a missing entry as false.
		 if(this.mSimpleAdapter != null)
		 {
			 this.mSimpleAdapter.map.clear();
			 this.mSimpleAdapter.mList.clear();
		 }
		 
		 List<CalbeLiaGeliPkgItem> pkgLists =  MASMSDbHelper.getDBHelper(me).getAllGeliPkgs();
 		 
		 ArrayList<Map<String, String>> appinmems = new ArrayList<Map<String, String>>();
		 
		 for(CalbeLiaGeliPkgItem pkgItem : pkgLists)
 		 {
 			 Map<String, String> mpPkgItem = new HashMap<String, String>();
 			
 			 
 			 mpPkgItem.put("pkg_name", pkgItem.getPkgName());
 			 mpPkgItem.put("pkg_label", pkgItem.getPkgLabel());
 			 mpPkgItem.put("date", pkgItem.getDate());
 			
 			 appinmems.add(mpPkgItem);
 		 }
		 
		 // The first load builds the adapter, which seeds one false entry per row. Later loads
		 // only swap in the new list. The overridden getCount, getItem and getView read mList, not
		 // the data given to SimpleAdapter.
		 if(this.mSimpleAdapter == null)
    	 {
    		 mSimpleAdapter = new MyAdapter(this, appinmems, R.layout.packagescanresultlistitem, 
    			        new String[] {"", ""},
    			        new int[] {R.id.NumberItemName, R.id.NumberItemPhone});
    		
    	 }
    	 else
    	 {
    		this.mSimpleAdapter.mList = appinmems;
    	 }
    	 
    	// Setting the adapter again makes the ListView rebuild its rows from the replaced mList.
    	lv.setAdapter(mSimpleAdapter);
	 }
	
	 private void unloadPackage(int idxInView)
	 {
			String maii = (String) ((Map<String, String>)this.mSimpleAdapter.getItem(idxInView)).get("pkg_name");
		
		 	MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(maii);
			
	 }
	 
	 public void onClick(View v) 
	 {
	 	if (v == btnRefresh)
	 	{	
	 		
	 		 // Rows are deleted one at a time, and the list is reloaded only after the loop, so
	 		 // every index still matches mList while it runs. A row with no map entry counts as
	 		 // unchecked.
	 		 for (int idx = 0; idx < this.mSimpleAdapter.getCount(); idx ++) 
	    	 {
	    		 
	    		Boolean bChk = this.mSimpleAdapter.map.get(idx);
	    		if (bChk == null)
	    			continue;
	    		if (bChk.booleanValue() == true)
	    		{
	    			 String maii = (String) ((Map<String, String>)this.mSimpleAdapter.getItem(idx)).get("pkg_name");
	    			 
	    			 CalbeLiaGeliPkgItem pkgItem =  new CalbeLiaGeliPkgItem();
	    			 pkgItem.setPkgName(maii);
	    			 
	    			 List<CalbeLiaGeliPkgItem> pkgList = new ArrayList<CalbeLiaGeliPkgItem>();
	    			 pkgList.add(pkgItem);
	    			 MASMSDbHelper.getDBHelper(me).deleteGeliPkgItems(pkgList);
	    			 
	    			pkgList.clear();
	    			
	    		}
	    	 }
	        
	        getListContext();
	        
	        // The event id goes both to StatService and to the local commit record.
	        StatService.onEvent(me, "008-002-002", "app_move_outGeli");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("008-002-002");
	        
	 	}
	 	else if (v == btnKill)
	 	{
	 		 // Unloads every checked package. The list is not reloaded and the check states stay
	 		 // as they were.
	 		 for (int idx = 0; idx < this.mSimpleAdapter.getCount(); idx ++) 
	    	 {
	    		 
	    		Boolean bChk = this.mSimpleAdapter.map.get(idx);
	    		if (bChk == null)
	    			continue;
	    		if (bChk.booleanValue() == true)
	    		{
	    			 String maii = (String) ((Map<String, String>)this.mSimpleAdapter.getItem(idx)).get("pkg_name");

	    			
	    			MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(maii);
	    			
	    		}
	    	 }
	        
	        StatService.onEvent(me, "008-002-003", "app_Geli_uninstall");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("008-002-003");
	        
	 	}
	 }
	 
	 public void onCheckedChanged(CompoundButton buttonView,
             boolean isChecked) 
	 {
		CheckBox checkBox = (CheckBox)buttonView;
		// The tag set in getView gives the row position, so the state is stored under that index.
		// Every box that reaches here must carry an Integer tag.
		int idx = ((Integer)checkBox.getTag()).intValue();
		
		 this.mSimpleAdapter.map.put(idx, isChecked);

	}
	 
	public  class MyAdapter extends SimpleAdapter
	  {
    	 LayoutInflater mInflater;
    	 
    	 /**
    	  * Row position to checked state. After a reload it may lack entries, and a missing entry
    	  * means unchecked.
    	  */
    	 Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    	 
    	 
    	 private List<? extends Map<String, ?>>  mList;
    	 
    	 
    	public MyAdapter(Context context, List<Map<String, String>> data, int resource,
		String[] from, int[] to)
		{
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);	
    		mList = data;
    		 // Example: three packages give {0:false, 1:false, 2:false}.
    		 for (int i = 0; i < data.size(); i++) 
			{
					map.put(i, false);
 				
 			 }
			
		}

	   		@Override
	        public int getCount() 
	        {
	            return mList.size();
	        }

	        @Override
	        public Object getItem(int position)
	        {
	            return mList.get(position);
	        }

	        @Override
	        public long getItemId(int position) 
	        {
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	        	 // A recycled row may be passed in, so every view inside it is reset below.
	        	 if (convertView == null)
	        		 convertView = mInflater.inflate(R.layout.packagescanresultlistitem, null);
	        	 
	        	 
	        	 Map<String, String> mpmaii = (Map<String, String>) mList.get(position);
	        	 
	        	 String maii = (mpmaii.get("pkg_name"));
	             
	        	 
	        	 
	        	 String maiil = (mpmaii.get("pkg_label"));
	            
	             // Reads the same key as maii, so the package name feeds both the icon lookup and
	             // the red second line.
	             String maiid = (mpmaii.get("pkg_name"));
	             
	             ImageView img = (ImageView)convertView.findViewById(R.id.pkgScanedItemImage);
	             img.setImageDrawable(MAPkgManager.getMAPkgManager().getPackageIcon(maii, 
	            		 		MAPkgManager.getMAPkgManager().getPkgPath(maii) ));
	             
	             TextView tN = (TextView)convertView.findViewById(R.id.pkgScanedItemName);
	             tN.setText(maiil);
	             
	             TextView tP = (TextView)convertView.findViewById(R.id.pkgSacnedMemSize);
	             tP.setText(maiid);
	             tP.setTextColor(0xffff0000);
	             
	             CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.pkgScanedmultiple_checkbox);
	             // The tag is set before setChecked. On a recycled row the box still has this
	             // activity as its listener, so any state change records the value under the new
	             // position rather than the old one.
	             checkBox.setTag(position);
	             
	          
	         	 Boolean bChk = map.get(position);
	         	 checkBox.setChecked(bChk == null?false:bChk.booleanValue());
	             // All boxes share the activity as their listener, which tells rows apart only by
	             // tag.
	             checkBox.setOnCheckedChangeListener(me);
	             
	             return convertView;
	            
	        }
	    }
	
}
