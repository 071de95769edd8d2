/*
 * Settings screen for the SMS filter engine. Two radio buttons choose how the engine is switched
 * on, and two check boxes toggle filter notifications and the advanced number-segment settings.
 * onStart reads the filter status row from MASMSDbHelper, binds the views and sets their states
 * from that row and from MAGlobolSettings. onCheckedChanged writes each change straight back to
 * the database or settings. It also enables or disables the buttons that open the time and
 * advanced sub-screens.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.antiharassment.MASMSFilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class MAEgnSetting extends MAActivity implements CompoundButton.OnCheckedChangeListener 
{
	private RadioButton mChkOpenAsWish;
	private RadioButton mChkOpenAsTime;

	Button filterAdvanceSettingsSms;
	private MASMSFilter.FilterEngStatus stus;
	
	CheckBox mChkExternal1;
	CheckBox mChkExternal2;
	static final int TIME_DIALOG_ID_BEGIN = 0;
	
	static final int DATE_DIALOG_ID_END = 1;

	private Button mTmpOpenEgn;
	/**
	 * Only inflates the layout. Lookups and listeners are set in onStart, so stored state is read
	 * again each time the screen returns to the front, for example after the time setting screen
	 * closes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.maengsetting);
	}
	


	@Override
	public void onStart() {
		super.onStart();
		// Keeps the row in stus; every radio update passes its begin and end times back unchanged.
		stus = MASMSDbHelper.getDBHelper(this).getFilterStatus();
		mTmpOpenEgn = (Button)findViewById(R.id.btnOpenEgnAsTimeB);
	    mChkOpenAsWish = (RadioButton)findViewById(R.id.chkOpenEgnAsWish);
	    mChkOpenAsTime = (RadioButton)findViewById(R.id.chkOpenEgnAsTime);
	    mChkOpenAsWish.setOnCheckedChangeListener(this);
    	mChkOpenAsTime.setOnCheckedChangeListener(this);
    	View.OnClickListener l1 = new View.OnClickListener()
        {
            public void onClick(View v) 
            {
            	Intent timeSetting = new Intent();
            	timeSetting.setClass(MAEgnSetting.this, MaSmsFilterTimeSetting.class);
            	startActivity(timeSetting);
            }
        };
        mTmpOpenEgn.setOnClickListener(l1);
    	
    	mChkOpenAsWish.setEnabled(true);
    	mChkOpenAsTime.setEnabled(true);
    	
    	
    	//get local switch
    	if(stus.style==2)
    	{
    		mChkOpenAsWish.setChecked(true);
    	}
    	else
    		if(stus.style==3)
    		{
    		mChkOpenAsTime.setChecked(true);
    		}
    	
    	mChkExternal1 = (CheckBox)findViewById(R.id.chkExternal1);
    	mChkExternal1.setOnCheckedChangeListener(this);
    	mChkExternal1.setVisibility(View.VISIBLE);
    	mChkExternal1.setText(getResources().getString(R.string.ma_show_notify_on_filter_sms));
    	// 0 means off and any other value means on. The listener is attached first, so switching
    	// the box to checked writes 1 back.
    	if(MAGlobolSettings.GetShowNotifyOnFilterSms()==0)
    		mChkExternal1.setChecked(false);
    	else
    		mChkExternal1.setChecked(true);
    	
    	filterAdvanceSettingsSms = (Button)findViewById(R.id.btnFilterAdvanceSetting);
    	filterAdvanceSettingsSms.setText(getResources().getString((R.string.ma_filter_advanceSettings)));
    	filterAdvanceSettingsSms.setVisibility(View.VISIBLE);
    	filterAdvanceSettingsSms.setOnClickListener(new View.OnClickListener(){
    		  
    		public void onClick(View v)
    		{
    			Intent advanceSetting = new Intent();
    			advanceSetting.setClass(MAEgnSetting.this, MASmsFilterNumSegSetting.class);
    			startActivity(advanceSetting);
    			
    		}
    		});
    	// The advanced button is usable only while the advanced flag is non-zero, matching the
    	// mChkExternal2 branch of onCheckedChanged.
    	if(MAGlobolSettings.GetSmsFilterAdvanceSetting() == 0)
    		filterAdvanceSettingsSms.setEnabled(false);
    	else	
    		filterAdvanceSettingsSms.setEnabled(true);
    	
    	
    	mChkExternal2 = (CheckBox)findViewById(R.id.chkExternal2);
    	mChkExternal2.setOnCheckedChangeListener(this);
    	mChkExternal2.setVisibility(View.VISIBLE);
    	mChkExternal2.setText(getResources().getString(R.string.ma_filter_advanceSetting_apply));
    	// Same flag as the button check above. Checking the box here fires the listener, which
    	// stores 1 and enables the button again.
    	if(MAGlobolSettings.GetSmsFilterAdvanceSetting()==0)
    		mChkExternal2.setChecked(false);
    	else
    		mChkExternal2.setChecked(true);	
	}



	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Only a radio becoming checked is acted on. Unchecking either radio falls through to the
		// check-box branches, matches neither and changes nothing.
		if ((buttonView == mChkOpenAsTime)
            && isChecked)
	    {
	       // Stores style 3 with status forced to 1 and the times from stus. Unlike the as-wish
	       // branch, stus is not re-read here.
	       MASMSDbHelper.getDBHelper(this)
	              .updateFilterStatusTable(3, 1
	                                , stus.tmBH, stus.tmBM, stus.tmEH, stus.tmEM);

	      
	    	   mTmpOpenEgn.setEnabled(true);
	     
	    }
	    else
	    {
	    	if ((buttonView == mChkOpenAsWish)
	                && isChecked)
		    {
		       // Stores style 2 and keeps the existing status, then reloads stus so later writes
		       // start from the stored row.
		       MASMSDbHelper.getDBHelper(this)
		              .updateFilterStatusTable(2, stus.status
		                            ,stus.tmBH, stus.tmBM, stus.tmEH, stus.tmEM);
		       stus = MASMSDbHelper.getDBHelper(this).getFilterStatus();
		       
		       mTmpOpenEgn.setEnabled(false);
		    }
	    	else
	    	{
			if (buttonView == mChkExternal1)
		    {
		    	// Checked stores 1 and unchecked stores 0, the values onStart tests against 0.
		    	if (isChecked)
		        {
		        	MAGlobolSettings.SetShowNotifyOnFilterSms(1);
		        }
		        else
		        {
		        	MAGlobolSettings.SetShowNotifyOnFilterSms(0);
		        }
		    }
		    else if (buttonView == mChkExternal2)
		    {
		    	
		        // Saves the advanced flag and keeps the advanced button's enabled state in step
		        // with it.
		        if (isChecked)
		        {
		        	MAGlobolSettings.SetSmsFilterAdvanceSetting(1);
		        	filterAdvanceSettingsSms.setEnabled(true);
		        	
		        }
		        else
		        {
		        	MAGlobolSettings.SetSmsFilterAdvanceSetting(0);
		        	
		        	filterAdvanceSettingsSms.setEnabled(false);
		        }
		    }
	    	}
	    }
		
	}


		

}
