/*
 * Hosts the spam SMS and spam MMS lists as two tabs and keeps the window title showing the spam
 * count for the tab in front. SubSetContentView adds both tabs, selects the one named by the
 * optional index extra and sets the first title from MASMSDbHelper's counts. Click listeners on
 * the two tab indicators then switch tabs and refresh the title themselves.
 */
package com.calbelia.CalbeLia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

public class MASpamMessageTabActivity extends MATabActivity {
	private static String TAG = "MASpamMessageTabActivity";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	@Override
    protected void SubSetContentView()
	{
		super.SubSetContentView();
		
	    TabHost tabHost = getTabHost();
	    
	    Bundle extras = getIntent().getExtras();
      
	  //上次所停留的tab的位置
	    int index = 0;
	    // Without extras the first tab is used; with extras but no index key, getInt also yields
	    // 0.
	    if (extras != null) {
	    	index = extras.getInt("index");
	        
	    }
	    
	    Drawable App_In_Memory_Drawable = getResources().getDrawable(R.drawable.spam_sms);
	 // "tabAppInMem"是自己定义的tab的label名称（可用于查找tab页），后面是他的label和icon
	    tabHost.addTab(tabHost.newTabSpec("tabAppInMem")
	                  .setIndicator(getResources().getString(R.string.sms),
	                  App_In_Memory_Drawable)
	                  .setContent(new Intent(this, MASpamSMSList.class)));
		
		
	    Drawable App_Running_Drawable = getResources().getDrawable(R.drawable.spam_mms);
		  
		  tabHost.addTab(tabHost.newTabSpec("tabAppRunning")
		                .setIndicator(getResources().getString(R.string.mms),
		                		App_Running_Drawable)
		                .setContent(new Intent(this, MASpamMMSList.class )));
			//通过tabHost的setCurrentTab来设置当前显示的tab
		  tabHost.setCurrentTab(index);
		  
		  int smsNum = MASMSDbHelper.getDBHelper(this).getSpamSmsNumber();
		  int mmsNum = MASMSDbHelper.getDBHelper(this).getSpamMmsNumber();
		  // Only indexes 0 and 1 set a title; any other value just logs and leaves the title as it
		  // was.
		  if(index == 0)
		  {
			  Log.v(TAG,"index:0");
			  setTitle(getResources().getString(R.string.viewsmsspam)+":"+smsNum);
		  }
		  else if(index == 1)
		  {
			  Log.v(TAG,"index:1");
			  setTitle(getResources().getString(R.string.viewmmsspam)+":"+mmsNum);
		  }
		  else
		  {
			  Log.v(TAG,"index:......");
		  }
		  
		  // Setting this listener takes over the indicator's click, so the code calls
		  // setCurrentTab itself. The count is re-read on each click so deletions made since
		  // creation show up, and nothing changes when the tab is already in front.
		  tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {

			  @Override
			  public void onClick(View v) {

				  int smsNum1 = MASMSDbHelper.getDBHelper(MASpamMessageTabActivity.this).getSpamSmsNumber();
				  Log.v("Tab",  "OnClick: 1");
				  if ( tabHost.getCurrentTab() != 0 ){
					  tabHost.setCurrentTab(0);  					

					  setTitle(getResources().getString(R.string.viewsmsspam)+":"+smsNum1);
				  }					
			  }
		  });
		  
		  tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {

			  @Override
			  public void onClick(View v) {
				  
				  int mmsNum1 = MASMSDbHelper.getDBHelper(MASpamMessageTabActivity.this).getSpamMmsNumber();
				  
				  Log.v("Tab",  "OnClick: 1");
				  if ( tabHost.getCurrentTab() != 1 ){
					  tabHost.setCurrentTab(1);  				  
					  setTitle(getResources().getString(R.string.viewmmsspam)+":"+mmsNum1);
				  }					
			  }
		  });
	}
    
}
