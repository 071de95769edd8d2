/*
 * Settings screen for the in-call filter: onStart reads the filter status row from MASMSDbHelper
 * into stus and the on/off flags from MAGlobolSettings, then shows them on two radio buttons and
 * four check boxes. One handler, onCheckedChanged, serves all six and writes each change straight
 * back. The radio buttons rewrite the status row's style and reload stus, and the check boxes set
 * 0/1 flags. Two buttons open the time-setting screen and the advanced-setting tabs, and the
 * advanced button is enabled only while its flag is non-zero.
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
import android.widget.TextView;

public class MAInCallSetting extends MAActivity implements CheckBox.OnCheckedChangeListener 
{
	static final int TIME_DIALOG_ID_BEGIN = 0;
	static final int DATE_DIALOG_ID_END = 1;
	static final int BLOCK_DIALOG_ID_ROLE = 2;
	private Button mTmpOpenEgn;
	private MAInCallSetting me;
	private TextView mtxtExternal1;
	private Button mBtnExternal1;
	/**
	 * Last status row read from the database; its status and begin/end times are passed back
	 * unchanged whenever the style is rewritten.
	 */
	private MASMSFilter.FilterEngStatus stus;
	private RadioButton mChkOpenAsWish;
	private RadioButton mChkOpenAsTime;
	CheckBox mChkExternal1;
	CheckBox mChkExternal2;
	CheckBox mChkExternal3;
	CheckBox mChkExternal4;
	Button   incallfilterAdSettingsBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	
		super.onCreate(savedInstanceState); 
		
		me = this;
		setContentView(R.layout.maengsetting);
	
		
	}
	
	/**
	 * Views are looked up and listeners attached here rather than in onCreate, so each return to
	 * the screen re-reads the database row and global flags, for example after times were edited
	 * in the time-setting screen.
	 */
	public void onStart()
	{
		super.onStart();
		stus = (MASMSFilter.FilterEngStatus) MASMSDbHelper.getDBHelper(this).getInCallFilterStatus();		
		mtxtExternal1 = (TextView)findViewById(R.id.txtSettingExternal1);
		mTmpOpenEgn = (Button)findViewById(R.id.btnOpenEgnAsTimeB);
		mBtnExternal1 = (Button)findViewById(R.id.btnSettingExternal1);
		mChkOpenAsWish = (RadioButton)findViewById(R.id.chkOpenEgnAsWish);
		mChkOpenAsTime = (RadioButton)findViewById(R.id.chkOpenEgnAsTime);
		mChkExternal1 = (CheckBox)findViewById(R.id.chkExternal1);
		mChkExternal2 = (CheckBox)findViewById(R.id.chkExternal2);
		mChkExternal3 = (CheckBox)findViewById(R.id.chkExternal3);
		mChkExternal4 = (CheckBox)findViewById(R.id.chkExternal4);
		this.incallfilterAdSettingsBtn = (Button)findViewById(R.id.btnFilterAdvanceSetting);
		// Listeners are attached before the setChecked calls below, so any restored state that
		// differs from the view's current one fires onCheckedChanged and writes the same value
		// back.
		mChkOpenAsWish.setOnCheckedChangeListener(this);
		mChkExternal1.setOnCheckedChangeListener(this);
		mChkExternal2.setOnCheckedChangeListener(this);
		mChkExternal3.setOnCheckedChangeListener(this);
		mChkExternal4.setOnCheckedChangeListener(this);
		
		mChkOpenAsTime.setOnCheckedChangeListener(this);
		mChkOpenAsWish.setText(getResources().getString(R.string.openincallaswish));
		mChkOpenAsTime.setText(getResources().getString(R.string.openincallasstartup));
		mTmpOpenEgn.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
					Intent setting = new Intent();
					setting.setClass(MAInCallSetting.this, MAIncallFilterTimeSetting.class);
					startActivity(setting);
		    	}
		      });
		incallfilterAdSettingsBtn.setText(getResources().getString(R.string.ma_incallrole_advanceSetting));
		incallfilterAdSettingsBtn.setVisibility(View.VISIBLE);
		incallfilterAdSettingsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent setting = new Intent();
				setting.setClass(MAInCallSetting.this, MAIncallAdvanceSetting.class);
				startActivity(setting);
			}
		});	
	  // Flag 0 disables the advanced button and any other value enables it, the same rule check
	  // box 4 applies in onCheckedChanged.
	  if(MAGlobolSettings.getIncallFilterAdvanceSetting()==0)
	  {
		  incallfilterAdSettingsBtn.setEnabled(false);
	  }
	  else incallfilterAdSettingsBtn.setEnabled(true);
		mtxtExternal1.setVisibility(View.VISIBLE);
		String[] items = getResources().getStringArray(R.array.incall_block_roles_items);
		// The saved block role is used directly as an index into incall_block_roles_items, so it
		// must lie within that array's bounds or this line throws.
		mtxtExternal1.setText(getResources().getString(R.string.incallroles) + ":" + items[MAGlobolSettings.GetIncallBlockRole()]);
		mBtnExternal1.setText(getResources().getString(R.string.incallroles));
		mBtnExternal1.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    	}
	      });
		
		mChkExternal1.setVisibility(View.VISIBLE);
		mChkExternal1.setText(getResources().getString(R.string.notify_input_after_call));
		if (MAGlobolSettings.GetNotifyIncallBlock() == 0)
		{
			mChkExternal1.setChecked(false);
		}
		else
		{
			mChkExternal1.setChecked(true);
		}
		
		mChkExternal2.setVisibility(View.VISIBLE);
		mChkExternal2.setText(getResources().getString(R.string.block_incall_as_silence));
		if (MAGlobolSettings.GetBlockPhoneSilence() == 0)
		{
			mChkExternal2.setChecked(false);
		}
		else
		{
			mChkExternal2.setChecked(true);
		}
		
		mChkExternal3.setVisibility(View.VISIBLE);
		mChkExternal3.setText(getResources().getString(R.string.ma_show_notify_on_filter_phone));
		if (MAGlobolSettings.GetShowNotifyOnFilterPhone() == 0)
		{
			mChkExternal3.setChecked(false);
		}
		else
		{
			mChkExternal3.setChecked(true);
		}
		
		
		mChkExternal4.setVisibility(View.VISIBLE);
		mChkExternal4.setText(getResources().getString(R.string.ma_incallrole_advanceSetting_apply));
		if (MAGlobolSettings.getIncallFilterAdvanceSetting() == 0)
		{
			mChkExternal4.setChecked(false);
		}
		else
		{
			mChkExternal4.setChecked(true);
		}
		
		mChkOpenAsWish.setEnabled(true);
		mChkOpenAsTime.setEnabled(true);
		// Style 2 selects the open-as-wish option and style 3 the open-at-set-times option; any
		// other style leaves both radio buttons unchecked.
		if (stus.style == 2){
			mChkOpenAsWish.setChecked(true);
		}
		else if (stus.style == 3)
		{
			mChkOpenAsTime.setChecked(true);
			
			
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Picking the time option saves style 3 and enables the time-setting button.
		if (buttonView == mChkOpenAsTime)
		{
			if (isChecked)
			{
				// Only the style changes, to 3; status and the begin/end hour and minute are
				// carried over from stus, then stus is re-read so the next write starts from the
				// stored row.
				MASMSDbHelper.getDBHelper(this).updateIncallFilterStatusTable(3, stus.status, stus.tmBH, stus.tmBM, stus.tmEH, stus.tmEM);
				stus = (MASMSFilter.FilterEngStatus) MASMSDbHelper.getDBHelper(this).getInCallFilterStatus();
				mTmpOpenEgn.setEnabled(true);
			}
		}
		else if (buttonView == mChkOpenAsWish)
		{
			if (isChecked)
			{
				MASMSDbHelper.getDBHelper(this).updateIncallFilterStatusTable(2, stus.status, stus.tmBH, stus.tmBM, stus.tmEH, stus.tmEM);
				stus = (MASMSFilter.FilterEngStatus) MASMSDbHelper.getDBHelper(this).getInCallFilterStatus();
				// Style 2 greys out the time-setting button, the reverse of the style 3 branch
				// above.
				mTmpOpenEgn.setEnabled(false);
			}
		}
		else if (buttonView == mChkExternal1)
		{
			if (isChecked)
			{
				// Each check box maps checked to 1 and unchecked to 0 in its MAGlobolSettings
				// flag, the same encoding onStart reads back.
				MAGlobolSettings.SetNotifyIncallBlock(1);
			}
			else
			{
				MAGlobolSettings.SetNotifyIncallBlock(0);
			}
		}
		else if (buttonView == mChkExternal2)
		{
			if (isChecked)
			{
				MAGlobolSettings.SetBlockPhoneSilence(1);
			
			}
			else
			{
				MAGlobolSettings.SetBlockPhoneSilence(0);
			}
			
		}
		else if(buttonView == mChkExternal3)
		{
			if (isChecked)
			{
				MAGlobolSettings.SetShowNotifyOnFilterPhone(1);
			}
			else
			{
				MAGlobolSettings.SetShowNotifyOnFilterPhone(0);
			}
			
		}
		else if (buttonView == mChkExternal4)
		{
			if (isChecked)
			{
				// Besides saving the flag, this enables or disables the advanced-settings button
				// at once, without waiting for the next onStart.
				MAGlobolSettings.setIncallFilterAdvanceSetting(1);
				this.incallfilterAdSettingsBtn.setEnabled(true);
			}
			else
			{
				MAGlobolSettings.setIncallFilterAdvanceSetting(0);
				this.incallfilterAdSettingsBtn.setEnabled(false);
			}
		}
	}
}
