/*
 * Settings screen for the SMS filter. onCreate inflates the layout, looks up the rows, registers
 * this activity as their single click listener and paints the switch from the stored filter state,
 * after which onClick dispatches on the clicked view id. The filter row flips a boolean in
 * AntiharassmentPreferences and repaints the button. The rule and dual-SIM rows open single-choice
 * dialogs that write the chosen index straight to preferences, and three rows start further
 * setting screens. onResume and onStop bracket an analytics event with one shared key, while
 * onResume and onPause report the session.
 */
package com.calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

public class SMSSettingActivity extends Activity implements View.OnClickListener {
	private Context context;
	private RelativeLayout sms_filter_item;
	private Button sms_filter_btn;
	private RelativeLayout sms_block_role_item;
	private Resources res;
	private ImageView back;
	private RelativeLayout sms_doublePhone_setting_item;
	private RelativeLayout custom_keyword_item;
	private RelativeLayout custom_time_item;
	private RelativeLayout custom_area_item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_sms_setting_layout);
		context = this;
		res = context.getResources();
		// Views must be found before listeners are set and the switch is painted, or those calls
		// would hit null fields.
		findViewById();
		setOnClickListener();
		initSwitch(AntiharassmentPreferences.getIsSmsFilterWorking(), sms_filter_btn);
		
       
	}

	private void findViewById() {
		 back = (ImageView)this.findViewById(R.id.im_title_left);
		// This row's layout id is phone_filter_item, which is the id onClick matches to toggle the
		// filter.
		sms_filter_item = (RelativeLayout) findViewById(R.id.phone_filter_item);
		sms_filter_btn = (Button) findViewById(R.id.sms_filter_btn);
		sms_block_role_item = (RelativeLayout) findViewById(R.id.sms_block_role_item);
		sms_doublePhone_setting_item = (RelativeLayout) findViewById(R.id.phone_doublePhone_setting_item);
		custom_keyword_item = (RelativeLayout) findViewById(R.id.custom_keyword_item);
		custom_time_item = (RelativeLayout) findViewById(R.id.custom_time_item);
		custom_area_item = (RelativeLayout) findViewById(R.id.custom_num_item);
	}

	private void setOnClickListener() {
		sms_filter_item.setOnClickListener(this);
		sms_block_role_item.setOnClickListener(this);
		sms_doublePhone_setting_item.setOnClickListener(this);
        // The back icon in the title bar closes this screen.
        back.setOnClickListener(this);
        custom_keyword_item.setOnClickListener(this);
        custom_time_item.setOnClickListener(this);
        custom_area_item.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.im_title_left:
			finish();
			break;
		case R.id.phone_doublePhone_setting_item:
			showDobuleSettingDialog();
			break;
		case R.id.phone_filter_item:
			// Tapping the row, not the button, toggles the filter. The new value is saved first,
			// then the button drawable is changed to match, using the same drawable pair as
			// initSwitch.
			boolean isOn = AntiharassmentPreferences.getIsSmsFilterWorking();
			if (isOn) {
				AntiharassmentPreferences.setIsSmsFilterWorking(false);
				sms_filter_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_close));
			} else {
				AntiharassmentPreferences.setIsSmsFilterWorking(true);
				sms_filter_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));
			}
			break;
		case R.id.custom_time_item:
			 intent = new Intent(context, CustomTimeActivity.class);
			// A freshly built intent carries no flags, so NEW_TASK is added here each time before
			// the screen is started; the two cases below do the same.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			break;
		case R.id.custom_num_item:
			 intent = new Intent(context, CustomNumSegActivity.class);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			break;
		case R.id.sms_block_role_item:
			showBlockRoleDialog();
			break;
		case R.id.custom_keyword_item:
			 intent = new Intent(context, CustomKeyWordActivity.class);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			break;
			
		}

	}

	/**
	 * Maps the stored on/off state to the open or closed drawable.
	 */
	private void initSwitch(boolean switch_btn_on, Button button) {
		if (switch_btn_on) {
			button.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));
		} else {
			button.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_close));
		}
	}
	
	
	private void showBlockRoleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.ms_avm_block_principle_setting));
		// The list is preselected with the stored index. A tap saves the new index and closes the
		// dialog at once, so the positive button only dismisses without changing anything.
		builder.setSingleChoiceItems(R.array.sms_block_role_items, AntiharassmentPreferences.getSmsBlockRoleTemp(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AntiharassmentPreferences.setSmsBlockRoleTemp(which);
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(res.getString(R.string.ms_cancel), null);
		builder.create().show();
	}
	
	
	private void showDobuleSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.ms_avm_two_method_setting));
		// Follows the same pattern as the block-rule dialog, storing the dual-SIM filter choice
		// instead.
		builder.setSingleChoiceItems(R.array.double_phone_filter, AntiharassmentPreferences.getDoublePhoneFilterSms(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AntiharassmentPreferences.setDoublePhoneFilterSms(which);
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(res.getString(R.string.ms_cancel), null);
		builder.create().show();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// This event key must match the one ended in onStop so the timed event is paired.
		MobclickAgent.onEventBegin(this, "avmsmssettings");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "avmsmssettings");
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
