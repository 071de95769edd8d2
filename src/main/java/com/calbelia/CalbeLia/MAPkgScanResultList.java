/*
 * Lists the packages from a scan, each with a colour-coded description, and lets the user add
 * checked apps to the Geli table or unload them. onResume reloads the rows through getListContext,
 * whose data source depends on the launching intent, and sends a close request for the scanning
 * progress notification. As in the installed list, each checkbox records its state in the
 * adapter's position-keyed map through onCheckedChanged, and the two buttons in onClick walk that
 * map. Tapping a row applies either action to that row only.
 */
package com.calbelia.CalbeLia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

public class MAPkgScanResultList extends MAActivity implements AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	protected ListView lv;
	Button btnRefresh;
	Button btnKill;	
	MAPkgScanResultList me;
	/**
	 * Built on the first getListContext call and reused afterwards; rows are maps with string
	 * values under app_in_mem, app_in_label, app_scan_desc and app_path.
	 */
	protected MyAdapter mSimpleAdapter = null;
	public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
        me = this;
	    setContentView(R.layout.pkgscanresult);
    	lv = (ListView)findViewById(R.id.PkgScanResultListView);
    	
    	btnRefresh = (Button)findViewById(R.id.btnPkgAddToGeLi);
    	btnKill = (Button)findViewById(R.id.btnPkgUnload);
    	
	    lv.setOnItemClickListener(this);
	    btnRefresh.setOnClickListener(this);	    
	    btnKill.setOnClickListener(this);
	}
	
    @Override
	public void  	onResume (){
    	super.onResume();
	    getListContext(); 
	    
		// Describes the scanning notification (max 1, current 0, keyed by the ma_pkg_scaning
		// string id) and passes it to notifyCloseProgressFromThread once the result list is shown.
		Bundle b = new Bundle();
 		b.putInt("progressMax", 1);
 		b.putInt("progressCur", 0);
		b.putInt("notificationID", R.string.ma_pkg_scaning);
 		b.putString("TxtContext", me.getResources().getString(R.string.ma_pkg_scaning));
 		b.putString("TxtTitle", me.getResources().getString(R.string.ma_pkg_scaning));
 		CalbeLiaNotification.getNotificationMng(me).notifyCloseProgressFromThread(b);
 		StatService.onResume(me);
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
      StatService.onPause(me);
  }
	
	public void onItemClick(AdapterView<?> parent, View view, int position,long id){
		final int idxinView = position; 
		Dialog dlg = new AlertDialog.Builder(this)
		.setTitle(me.getResources().getString(R.string.ma_contextmenu_title))
		.setItems(R.array.pkgscaneditem_click_items, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case 0:
						{
							// First entry: store the package name and label via insertGeliPkgItem
							// and show the toast, except for this app's own package, which is
							// never added.
							Map mpmaii = (Map)mSimpleAdapter.getItem(idxinView);
							String maii=(String)mpmaii.get("app_in_mem");
							String maiilb=(String)mpmaii.get("app_in_label");
							if(maii.compareTo("com.calbelia.CalbeLia")!= 0)
							{
								MASMSDbHelper.getDBHelper(me).insertGeliPkgItem(maii, maiilb);
							    NotifyUserPkgsIntoGeli();
							}
						}
					break;
				case 1:
							// Second entry unloads the tapped row's package.
							unloadPackage(idxinView);
					break;
				}
			}
		}).create();
		dlg.show();		
	}
	
	protected void getListContext()
	{
		 // Only the checkbox map is cleared here; the rows are swapped below, and positions
		 // without an entry show unchecked.
		 if(mSimpleAdapter != null)
		 {
			 mSimpleAdapter.map.clear();
		 }
		 // The getResultStyle intent extra picks the source: 1 reads getAllScanedPackage, and any
		 // other value, including a missing extra (default 0), reads getAllScanedPackage1.
		 int getRetStyleIdx = getIntent().getIntExtra("getResultStyle", 0);
		 ArrayList<Map<String, String>> appinmems ;
		 if(getRetStyleIdx == 1 )
		 {
			 appinmems = (ArrayList<Map<String, String>>)MAPkgManager.getMAPkgManager().getAllScanedPackage();
		 }else
		 {
			 appinmems = (ArrayList<Map<String, String>>)MAPkgManager.getMAPkgManager().getAllScanedPackage1();
		 }
		 
			if(mSimpleAdapter == null)
			{
				mSimpleAdapter = new MyAdapter(this,			
						appinmems,							
						R.layout.packagescanresultlistitem,							 						
						new String[] { "", "" },	
						new int[] { R.id.NumberItemName, R.id.NumberItemPhone }
				);
			}else{
				mSimpleAdapter.mList = appinmems;
			}
			lv.setAdapter(mSimpleAdapter);
	}
	
	private void unloadPackage(int idxInView){
		String maii = (String)((Map)mSimpleAdapter.getItem(idxInView)).get("app_in_mem");
  		MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(maii);
	}
	
	public void onClick(View v) {
		  if( v == btnRefresh)
		  {  
			  // Records whether at least one package was inserted, so the toast shows once for the
			  // whole batch, and not at all when nothing or only this app was checked.
			  boolean bshow = false;
			  for(int idx = 0; idx < mSimpleAdapter.getCount(); idx ++){				   
				   Boolean bChk =(Boolean)mSimpleAdapter.map.get(idx);
				   if(bChk != null && bChk == true){					   
							Map mpmaii = (Map)mSimpleAdapter.getItem(idx);
							String maii=(String)mpmaii.get("app_in_mem");
							String maiilb=(String)mpmaii.get("app_in_label");
							if(maii.compareTo("com.calbelia.CalbeLia")!= 0)
							{
								bshow = true;
								MASMSDbHelper.getDBHelper(me).insertGeliPkgItem(maii, maiilb);
							}
				   }
			   }
			   if(bshow)
				   NotifyUserPkgsIntoGeli();
			   //百度统计
		     StatService.onEvent(me, "008-001-002", "app_move_toGeli");
		  }
		  else if(v == btnKill)
		  {
			   // Unloads each checked package by name; unlike the installed list, the list is not
			   // reloaded afterwards.
			   for(int idx = 0; idx < mSimpleAdapter.getCount(); idx ++){				   
				   Boolean bChk =(Boolean)mSimpleAdapter.map.get(idx);
				   if(bChk != null && bChk == true){					   
							Map mpmaii = (Map)mSimpleAdapter.getItem(idx);
							String maii=(String)mpmaii.get("app_in_mem");
							MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(maii);
				   }
			   }			   	   
			   //百度统计
   	      StatService.onEvent(me, "008-001-003", "scan_app_uninstall");  	      
		  }
	}

	public class MyAdapter extends SimpleAdapter {
		  /**
		   * Maps each position to its checked flag, false for every row at construction.
		   */
		  Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		  LayoutInflater mInflater; 
		  
		  /**
		   * getListContext swaps this field directly, and all reads of the rows go through it.
		   */
		  private List<? extends Map<String, ?>> mList;
		  
		  public MyAdapter(Context context,  List<Map<String, String>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				this.mInflater = LayoutInflater.from(context); 
				this.mList = data; 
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
			  if (convertView == null) { 
				  convertView = mInflater.inflate(R.layout.packagescanresultlistitem, null); 
			  }

			  Map mpmaii = (Map)mList.get(position);
			  String maii=(String)mpmaii.get("app_in_mem");
			  String maiil=(String)mpmaii.get("app_in_label");
			  String maiid=(String)mpmaii.get("app_scan_desc");
			  String maiipath=(String)mpmaii.get("app_path");
			  ImageView img = (ImageView)convertView.findViewById(R.id.pkgScanedItemImage);		  				 					   
			  img.setImageDrawable(
					   MAPkgManager.getMAPkgManager().getPackageIcon(
						maii,maiipath));
			  TextView tN = (TextView)convertView.findViewById(R.id.pkgScanedItemName);
			  tN.setText(maiil);
			  TextView tP = (TextView)convertView.findViewById(R.id.pkgSacnedMemSize);	
			  // The colour depends on which grade strings the description contains, checked low,
			  // then middle, then high, so the highest grade wins: green by default, 0xffdfdf00
			  // for low or middle, red for high. E.g. a description containing both the low and
			  // high grade texts ends red.
			  tP.setTextColor(Color.GREEN);
			  if(maiid.contains(getResources().getString(R.string.ma_harm_grade_low)))
			  {
				  tP.setTextColor(0xffdfdf00);
				//如果描述信息里面没有中危和高危
				  if(!maiid.contains(getResources().getString(R.string.ma_harm_grade_middle)) 
							&& !maiid.contains(getResources().getString(R.string.ma_harm_grade_high)))
					  maiid = maiid.replace(me.getResources().getString(R.string.ma_pkg_has_v),"");
			  }
			  if(maiid.contains(getResources().getString(R.string.ma_harm_grade_middle)))
			  {
				  tP.setTextColor(0xffdfdf00);
			  }
			  if(maiid.contains(getResources().getString(R.string.ma_harm_grade_high)))
			  {
				  tP.setTextColor(Color.RED);
			  }
			  tP.setText(maiid);
			  CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.pkgScanedmultiple_checkbox); 
			  // The tag is set before setChecked so a recycled row's existing listener stores any
			  // change under the new position.
			  checkBox.setTag(position);
			  Boolean bChk = (Boolean)(map.get(position));
			  checkBox.setChecked((bChk==null)?false:bChk);
			  checkBox.setOnCheckedChangeListener(me); 

			  return convertView;
		  } 	
	}

	/**
	 * The position comes from the tag set in getView.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox) buttonView; 
		int idx = (Integer) checkBox.getTag();
		mSimpleAdapter.map.put(idx, isChecked);
	}
	
	 /**
	  * Toast shown after packages have been added to the Geli table.
	  */
	 public  void NotifyUserPkgsIntoGeli()
	 {
		String strTxt = getResources().getString(R.string.ma_pkg_intogeli_notify);
		MAToastNitify.ToastNotify(this,strTxt); 
	 }
}
