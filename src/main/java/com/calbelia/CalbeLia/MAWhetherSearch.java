/*
 * An Android screen that looks up a three-day weather forecast for a typed city name and shows one
 * list row per day. A button click runs doSearch, which checks the input, shows a progress dialog,
 * clears the old rows and starts a background task. That task sends one GET request per day, cuts
 * six values out of each response by tag position and hands each day's map to the UI thread
 * through a Handler. When the task ends, onPostExecute attaches the list adapter on success and
 * closes the dialog either way.
 */
package com.calbelia.CalbeLia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MAWhetherSearch extends MAActivity {
 	/**
 	 * Keys of each day's map. The parser writes all six, and the adapter's getView reads every key
 	 * except city.
 	 */
 	final static public String WHETHERCITY = "city";
	final static public String WHETHERIMG = "whetherImg";
	final static public String WHETHERDAY = "whetherDay";
	final static public String WHETHER = "whether";
	final static public String WHETHERTEMP = "whetherTemp";
	final static public String WHETHERWIND = "whetherWind";
		
	/**
	 * Base request address. doInBackground appends the theCityName and theDayFlag query parameters
	 * after the trailing '?'.
	 */
	static String callUrl = "http://www.ayandy.com/Service.asmx/getWeatherbyCityName?";
	/**
	 * Each value in the response sits between these tags. getWhetherPlace takes the nth tagged
	 * value as the nth field.
	 */
	static String matchFlagStart = "<string>";
	static String matchFlagStop = "</string>";	

	/**
	 * Set in onCreate so the background task can call back into this activity.
	 */
	MAWhetherSearch me;
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it run there. The Update, Add,
	 * Refresh and close methods do nothing while it is still null.
	 */
	Handler mHandle;
	
	Button mBtnSearch;		//查询号
	TextView txResultLog;	//查询结果
	EditText edtNumber;	//查询号码
	ProgressDialog myDialog = null;

	protected ListView lv;
	/**
	 * One map per fetched day, in arrival order. The adapter holds this same list object, so
	 * adding a map and calling notifyDataSetChanged is enough to show a new row.
	 */
	protected ArrayList<Map<String, String>> whetherList = new ArrayList<Map<String, String>>();
	protected MyAdapter mSimpleAdapter = null;
	
	/**
	 * Draws each day's map into a mawhethersearchitem row. Count and item lookups use mList, which
	 * points at whetherList.
	 */
	public class MyAdapter extends SimpleAdapter {   
        private List<? extends Map<String, ?>> mList;   
        LayoutInflater mInflater;
        public MyAdapter(Context context, List<Map<String, String>> data,
                int resource, String[] from, int[] to) {   
            super(context, data, resource, from, to);	   
            mInflater = LayoutInflater.from(context);
            mList = data;   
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
  
			// A recycled row is reused as it is, and a new one is inflated only when none is
			// passed in.
			if(convertView == null) {
					convertView = mInflater.inflate(R.layout.mawhethersearchitem, null);
			} 
			 
			
			WebView img =(WebView) convertView.findViewById(R.id.WhetherItemImage);
			String imgUrl = (String) mList.get(position).get( WHETHERIMG);
			// Only network URLs are loaded, as judged by URLUtil.isNetworkUrl. Anything else, such
			// as the "unknown" placeholder, loads about:blank, which also clears the image left in
			// a recycled row.
			if(URLUtil.isNetworkUrl(imgUrl)) {
				img.loadUrl(imgUrl);
			} else {
				img.loadUrl("about:blank");
			}
		    
		    TextView tP1 = (TextView) convertView.findViewById(R.id.WhetherItemDay);
		    tP1.setText(( String ) mList.get(position).get(WHETHERDAY));
		    
			TextView tP2 = (TextView) convertView.findViewById(R.id.WhetherItemSky);
		    tP2.setText(( String ) mList.get(position).get(WHETHER));
		    
		    TextView tP3 = (TextView) convertView.findViewById(R.id.WhetherItemTemp);
		    tP3.setText(( String ) mList.get(position).get(WHETHERTEMP));
		    
		    TextView tP4 = (TextView) convertView.findViewById(R.id.WhetherItemWind);
		    tP4.setText(( String ) mList.get(position).get(WHETHERWIND));
		    
	        return convertView;   
	    }   
	}   

	///线程
	private class SubmitApplyTask extends AsyncTask<String, Void , Integer >    { 
		/**
		 * Reads six values in a fixed order: city, sky, temperature, wind, day, then image. iStop
		 * works as a cursor, so each search starts after the previous closing tag. A field whose
		 * tag pair is not found keeps the localized "unknown" text.
		 */
		private  Map<String, String> getWhetherPlace(StringBuilder ndBumberPlace)
		{
			Map<String, String> mapItemWhether  = new HashMap<String, String>();
			
			int iStart = 0;
			int iStop = 0;

			String strCity = me.getResources().getString(R.string.manumberplaceunknown);
			String strWhether = strCity;
			String strWhetherTemp = strCity;
			String strWhetherWind = strCity;
			String strWhetherDay = strCity;
			String strWhetherImg = strCity;
			// If no start tag is found, iStart becomes -1, so the field is skipped and iStop stays
			// where it was.
			iStart = ndBumberPlace.indexOf(matchFlagStart, iStop);
			if(iStart >= 0)
				iStop = ndBumberPlace.indexOf(matchFlagStop, iStart);
			if(iStart >= 0 && iStop > iStart){
				iStart += matchFlagStart.length();
				// The end index iStop - iStart + iStart reduces to iStop. For example, in
				// "<string>A</string>", iStart moves from 0 to 8, iStop is 9, and substring(8, 9)
				// gives "A".
				strCity = ndBumberPlace.substring(iStart, iStop - iStart + iStart);
				// Moving past the closing tag, here to 18 in the example, makes the next search
				// begin after this element.
				iStop += matchFlagStop.length();
			}

			iStart = ndBumberPlace.indexOf(matchFlagStart, iStop);
			if(iStart >= 0)
				iStop = ndBumberPlace.indexOf(matchFlagStop, iStart);
			if(iStart >= 0 && iStop > iStart){
				iStart += matchFlagStart.length();
				strWhether = ndBumberPlace.substring(iStart, iStop - iStart + iStart);
				iStop += matchFlagStop.length();
			}
			
			iStart = ndBumberPlace.indexOf(matchFlagStart, iStop);
			if(iStart >= 0)
				iStop = ndBumberPlace.indexOf(matchFlagStop, iStart);
			if(iStart >= 0 && iStop > iStart){
				iStart += matchFlagStart.length();
				strWhetherTemp = ndBumberPlace.substring(iStart, iStop - iStart + iStart);
				iStop += matchFlagStop.length();
			}

			iStart = ndBumberPlace.indexOf(matchFlagStart, iStop);
			if(iStart >= 0)
				iStop = ndBumberPlace.indexOf(matchFlagStop, iStart);
			if(iStart >= 0 && iStop > iStart){
				iStart += matchFlagStart.length();
				strWhetherWind = ndBumberPlace.substring(iStart, iStop - iStart + iStart);
				iStop += matchFlagStop.length();
			}

			iStart = ndBumberPlace.indexOf(matchFlagStart, iStop);
			if(iStart >= 0)
				iStop = ndBumberPlace.indexOf(matchFlagStop, iStart);
			if(iStart >= 0 && iStop > iStart){
				iStart += matchFlagStart.length();
				strWhetherDay = ndBumberPlace.substring(iStart, iStop - iStart + iStart);
				iStop += matchFlagStop.length();
			}

			iStart = ndBumberPlace.indexOf(matchFlagStart, iStop);
			if(iStart >= 0)
				iStop = ndBumberPlace.indexOf(matchFlagStop, iStart);
			if(iStart >= 0 && iStop > iStart){
				iStart += matchFlagStart.length();
				strWhetherImg = ndBumberPlace.substring(iStart, iStop - iStart + iStart);
				iStop += matchFlagStop.length();
			}
			
			mapItemWhether.put(WHETHERCITY, strCity);
			mapItemWhether.put(WHETHER, strWhether);
			mapItemWhether.put(WHETHERTEMP, strWhetherTemp);
			mapItemWhether.put(WHETHERWIND, strWhetherWind);
			mapItemWhether.put(WHETHERDAY, strWhetherDay);
			mapItemWhether.put(WHETHERIMG, strWhetherImg);

			return mapItemWhether;
		}

	     /**
	      * Fetches day flags 1, 2 and 3 one after another, and each successful response adds one
	      * row. It returns 1 only if all three requests succeed. Any exception returns 0 at once,
	      * so later days are never requested.
	      */
	     protected Integer doInBackground(String... params) {
	    	 Integer iRet = 0;
	    	 Integer iDay = 1;
	    	 
	    	 for(iDay = 1; iDay < 4; iDay++){
	    		 StringBuilder Url = new StringBuilder();
	    		 try {
	    			Url.append(callUrl);
	    			Url.append("theCityName=");
					// The city comes from the edit box, not from params. It is URL-encoded as
					// UTF-8 so spaces and non-ASCII names stay valid in the query string.
					Url.append( URLEncoder.encode(edtNumber.getText().toString(), "utf-8"));
					Url.append("&theDayFlag=");
					Url.append( URLEncoder.encode(String.valueOf(iDay), "utf-8"));
				 } catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					iRet = 0;
					return iRet;
				 }
		    	try{
		            URL myurl = new URL(Url.toString());
		            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
		            conn .setDoInput (true);
		            // Connecting and reading each give up after 30 seconds. An expired timeout
		            // throws, which leads to the failure branch below.
		            conn.setConnectTimeout(30000);
		            conn.setReadTimeout(30000);
		            conn.setRequestMethod("GET");
		            //connect
		            conn.connect();
		            BufferedReader reader = new BufferedReader( new InputStreamReader(conn .getInputStream()));
					StringBuilder retlines = new StringBuilder();
			        // readLine drops line breaks, and the lines are joined with no separator, so a
			        // tag split across lines still matches as one piece of text.
			        String lines = reader.readLine();
			        while(lines != null)  { 
			        	String strResult = lines+"\n";
			            strResult = retlines.append(lines).toString();
			            lines = reader.readLine();
		            }
			        // The parsed map is posted to the UI thread rather than added here, because
			        // whetherList is only changed on that thread.
			        me.AddWhetherItem(getWhetherPlace(retlines));
			        reader.close();
					 
		            conn.disconnect();
		            iRet = 1;
		            
		    	} catch (Exception  e) {		    
		    	   // Appends the localized connection message to the result log through the
		    	   // Handler, since this code runs off the UI thread.
		    	   String strResult = me.getResources().getString(R.string.mawebserviceneedConnection)+"\n";
		    	   me.UpdateStatusInfo(strResult);
		    	   iRet = 0;
		    	   return iRet;
		        }
		    }
	    	 
	        return iRet;
	     }
	     
	     /**
	      * Runs on the UI thread. When the result is 0, only the dialog is closed, and any rows
	      * added before the failure stay in the list. On success, the Refresh runnable is queued
	      * after the earlier AddWhetherItem runnables, so the adapter is attached once every row
	      * is already in the list.
	      */
	     protected void onPostExecute(Integer result)    {     	
	     	if(result == 0){
	     		me.closeStatusProgressInfo();
	     	}else{
	     		me.RefreshWhether();
	     		me.closeStatusProgressInfo();
	     	}
	     		
	     }
	}
	///更新查询结果
	public void  UpdateStatusInfo(final String strMsg)
	{
		// Posts the append so the TextView is changed on the UI thread.
		if(mHandle != null){
			final Runnable runUpdate = new Runnable() 
				{
					public void run() { 
						txResultLog.append(strMsg);
					}
				};
			mHandle.post(runUpdate);
		}
	}
	
	///更新进度条
	public void  UpdateStatusProgressInfo(final String strTitle, final String strMsg)
	{
		if(mHandle != null){
			final Runnable runUpdate = new Runnable() 
				{
					public void run() { 
						// Before the first search shows the dialog, the title and message update
						// is skipped.
						if(myDialog != null){
							myDialog.setTitle(strTitle);
							myDialog.setMessage(strMsg);							
						}
						
					}
				};
			mHandle.post(runUpdate);
		}
	}
	
	//关闭进度条
	public void  closeStatusProgressInfo()
	{
		if(mHandle != null){
			final Runnable clsUpdate = new Runnable() 
				{
					public void run() { 
						// Posted after the Refresh runnable in onPostExecute, so the dialog stays
						// up until the list is attached.
						if(myDialog != null){
							myDialog.dismiss();
						}
						
					}
				};
			mHandle.post(clsUpdate);
		}
	}
	
	//添加对应的天气
	public void  AddWhetherItem(final Map<String, String> itemWhether)
	{
		if(mHandle != null){
			final Runnable runUpdate = new Runnable() 
				{
					public void run() { 
						whetherList.add(itemWhether);
						// Before the first RefreshWhether there is no adapter yet, so the row
						// waits in whetherList until getListContext attaches one.
						if(mSimpleAdapter != null){
							mSimpleAdapter.notifyDataSetChanged();
						}
					}
				};
			mHandle.post(runUpdate);
		}
		return;
	}
	///设置对应的适配器
	protected void getListContext()
	{					   
		// The adapter is built only once. Later calls point its mList back at whetherList and
		// attach it to the ListView again.
		if(mSimpleAdapter == null){
			 mSimpleAdapter = new MyAdapter(this,   
	        		 whetherList, R.layout.mawhethersearchitem,   
				 		   new String[] {WHETHERIMG, WHETHERDAY, WHETHER, WHETHERTEMP, WHETHERWIND },   
				 		   new int[] {R.id.WhetherItemImage, R.id.WhetherItemDay, R.id.WhetherItemSky, R.id.WhetherItemTemp, R.id.WhetherItemWind}); 
		}else{
			mSimpleAdapter.mList = whetherList;
		}	
		lv.setAdapter(mSimpleAdapter);
	}
	
	//刷新天气信息
	public void  RefreshWhether()
	{
		if(mHandle != null){
			final Runnable runUpdate = new Runnable() 
				{
					public void run() { 
						// Wrapped in a posted runnable so it runs behind any row additions already
						// queued.
						getListContext();
					}
				};
			mHandle.post(runUpdate);
		}
		return;
	}

	protected void SubSetContentView()
	{
		setContentView(R.layout.mawhethersearch);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	me = this;
    	
    	mHandle = new Handler();
    	// The mawhethersearch layout must provide these ids. Otherwise findViewById returns null
    	// and the listener setup fails.
    	mBtnSearch = (Button)findViewById(R.id.btnWhetherSearch);
    	txResultLog = (TextView)findViewById(R.id.txtWhetherSearch);
    	edtNumber = (EditText)findViewById(R.id.edtWhetherSearch);
    	
    	mBtnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSearch();
			}
    	});
    	
    	lv = (ListView)findViewById(R.id.WhetherListView);
    	return;
    } 
    
    private void doSearch() {
		String strSNO = edtNumber.getText().toString();
		// An empty input shows only a hint toast, and no request is made.
		if( TextUtils.isEmpty(strSNO)){ 
			MAToastNitify.ToastNotify(me, getResources().getString(R.string.mawhetherplacesearchneedno));
		}else{
			String msg = "+"+strSNO+"+";
			MAToastNitify.ToastNotify(me, msg);
			// An indeterminate progress dialog. onPostExecute closes it through
			// closeStatusProgressInfo.
			myDialog = ProgressDialog.show(this, getResources().getString(R.string.mawebservicetips), getResources().getString(R.string.mawebserviceprogress),true);  

			txResultLog.setText("");
			// The previous search's rows and log are cleared before the new task starts, so each
			// search replaces the earlier results.
			whetherList.clear();
			if(mSimpleAdapter != null){
				mSimpleAdapter.notifyDataSetChanged();
			}
			// The "" argument is ignored, because doInBackground reads the city from edtNumber
			// itself.
			new SubmitApplyTask().execute("");
		}
		
		return;
	}	
}
