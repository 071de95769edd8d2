/*
 * Shows a grid menu of tool shortcuts and opens the matching screen when an item is tapped.
 * getOptionsOfCalbeLia builds one map per entry (an image resource id under "ItemImage" and a
 * label under "ItemText") and hands the list to the inner adapter, which draws each cell itself.
 * Two entries are always present, and two more are added when MAGlobolSettings.getPhone1Mcc()
 * returns "460". onItemClick dispatches purely by grid position, so the order in which entries are
 * added fixes which handler each cell runs.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MATools extends MAActivity implements AdapterView.OnItemClickListener 
{
	/**
	 * Set at the end of onCreate and used as the Context for the Intents built in onToLoadWebPage,
	 * onMaBuyTicket and onIPCallClick.
	 */
	private MATools me;
	
	/**
	 * Kept across calls to getOptionsOfCalbeLia: the same list is cleared and refilled, and the
	 * adapter holds a reference to it.
	 */
	ArrayList<Map<String, Object>> menuList = null;
	MyAdapterCalbeLiaOptions saMenuItem = null;
	
	@Override
	protected void SubSetContentView() {
		setContentView(R.layout.main);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // findViewById inside this call finds R.id.GridView only if the R.layout.main content from
        // SubSetContentView is already set.
        getOptionsOfCalbeLia();
        me = this;
    }
	
	public void onResume() {
		super.onResume();
        // Paired with StatService.onPause in onPause so usage statistics follow the activity
        // lifecycle.
        StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	private void getOptionsOfCalbeLia()
	{
   	 	GridView g = (GridView)findViewById(R.id.GridView);
	   	if( menuList == null )
		   menuList = new ArrayList<Map<String, Object>>();
		// Clearing first keeps a repeated call from duplicating entries: with MCC "460", two calls
		// still leave four items, not eight.
		menuList.clear();
		// Adding order sets the positions onItemClick relies on: ticket 0, number search 1, IP
		// dial 2, recommended resources 3.
		HashMap<String, Object> menuItem4 = new HashMap<String, Object>();
	   	menuItem4.put("ItemImage", R.drawable.railway_ticket );
	   	menuItem4.put("ItemText", getResources().getString(R.string.ma_buy_ticket));
	   	menuList.add(menuItem4);

		HashMap<String, Object> menuItem1 = new HashMap<String, Object>();
		menuItem1.put("ItemImage", R.drawable.calbelia);
		menuItem1.put("ItemText", getResources().getString(R.string.manumberplacesearch));
		menuList.add(menuItem1);
	   	
	   	// For any other MCC value only the first two entries exist, so the grid has positions 0
	   	// and 1 only.
	   	if( MAGlobolSettings.getPhone1Mcc().equals("460") )
	   	{
			HashMap<String, Object> menuItem2 = new HashMap<String, Object>();
		   	menuItem2.put("ItemImage", R.drawable.ipdial );
		    menuItem2.put("ItemText", getResources().getString(R.string.ipdial));
			menuList.add(menuItem2);
	   	}
	   	
	   	if( MAGlobolSettings.getPhone1Mcc().equals("460"))
	   	{
	   		HashMap<String, Object> menuItem14 = new HashMap<String, Object>();
			menuItem14.put("ItemImage", R.drawable.services);
			menuItem14.put("ItemText", getResources().getString(R.string.recommendresource));
	   		menuList.add(menuItem14);
	   	}
	   	
	   	// The adapter is created once; later calls just point its mList at the refilled list.
	   	if( saMenuItem == null )
	   		saMenuItem = new MyAdapterCalbeLiaOptions(this,
			   menuList,
	    	   R.layout.menuitem,
	    	   new String[] {"ItemImage", "ItemText"},
	    	   new int[] {R.id.ItemImage, R.id.ItemText}
	       		);
	   	else
	   		saMenuItem.mList = menuList;
    		
	   	g.setAdapter(saMenuItem);
	   	g.setOnItemClickListener(this);
	}
	
	/**
	 * Serves the menu maps straight from mList, and getView binds the views itself, so the from
	 * and to arrays passed to the SimpleAdapter constructor play no part in what is drawn.
	 */
	public class MyAdapterCalbeLiaOptions extends SimpleAdapter
    {
    	private List<? extends Map<String, ?>> mList;	
    	LayoutInflater mInflater;
    	
    	public MyAdapterCalbeLiaOptions(Context context, List<Map<String, Object>> data, int resource,
    		String[] from, int[] to)
    	{
    		super(context, data, resource, from, to);
    		
    		mInflater = LayoutInflater.from(context);
    		mList = data;
    	}
    	
		public int getCount() 
		{
			return mList.size();
		}
		
		public Object getItem(int position)
		{
			return mList.get(position);
		}
		
		public long getItemId(int position) 
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled cell is reused as is and only its image and text are replaced; a new one
			// is inflated without a parent.
			if( convertView == null )
				convertView = mInflater.inflate(R.layout.menuitem, null);
			
			Object oResId = mList.get(position).get("ItemImage");
			// The cast holds because getOptionsOfCalbeLia stores every ItemImage as an int
			// drawable id, boxed to Integer.
			Integer lResId = (Integer)oResId;
			
			ImageView iP = (ImageView)convertView.findViewById(R.id.ItemImage);
        	iP.setImageResource(lResId);
        	
        	TextView tP = (TextView)convertView.findViewById(R.id.ItemText);
            tP.setText((String)mList.get(position).get("ItemText"));
    		
            return convertView;
		}
    	
    }
	
	/**
	 * Positions 2 and 3 exist only when the MCC check in getOptionsOfCalbeLia added those
	 * entries.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if( position == 0 )
		{
			onMaBuyTicket();
			// Only positions 0 and 1 record a StatService event; the event is sent after the
			// activity is started.
			StatService.onEvent(this, "012-001-001", "railway_ticket");
		}
		else if( position == 1 )
		{
			onNumberSerach();
			StatService.onEvent(this, "012-001-002", "tool_phone_zera");
		}
		else if( position == 2 )
		{
			onIPCallClick();
		}
		else if( position == 3 )
		{
			onResourceRecommondClick();
		}
	}
	
	/**
	 * Opens MAHelpView with a title and a URL passed through the extras "xz_url_form_title" and
	 * "xz_url_toload".
	 */
	public void onToLoadWebPage(String fmTitle,String urlPage)
	{
		Intent intent = new Intent();
		intent.setClass(me, MAHelpView.class);
		intent.putExtra("xz_url_form_title",fmTitle);
		intent.putExtra("xz_url_toload",urlPage);
		startActivity(intent);
	}
	
	public void onResourceRecommondClick()
	{
		onToLoadWebPage(getResources().getString(R.string.recommendresource), 
			"http://www.vendor.example/androidre/index.htm");
	}
	
	public void onNumberSerach()
	{
		Intent intent = new Intent();
		intent.setClass(MATools.this, MANumberSearch.class);  
		startActivity(intent);
	}
	
	public void onWhetherSearch()
	{
		Intent intent = new Intent();
		intent.setClass(MATools.this, MAWhetherSearch.class);  
		startActivity(intent);
	}
	
	public void onYouDaoDictSearch()
	{
		Intent intent = new Intent();
		intent.setClass(MATools.this, MAYouDaoWordSearch.class);  
		startActivity(intent);
	}
	
	private void onMaBuyTicket()
	{
		Intent intent = new Intent();
		intent.setClass(me, MABuyTrainTicketActivity.class);  
		startActivity(intent);
	}
	
	public void onIPCallClick()
	{
		Intent intent = new Intent();
		intent.setClass(me, IPSettingScreen.class);  
		startActivity(intent);
	}
}
