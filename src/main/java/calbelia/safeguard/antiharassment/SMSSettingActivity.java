/*
 * Settings screen for SMS anti-harassment, with every value kept in AntiharassmentPreferences. The
 * filter row flips the SMS filter flag and swaps the switch image. Two rows open list dialogs that
 * save the picked index as the SMS block rule or the dual-phone filter mode. Three rows start the
 * keyword, time and number-segment editors. The two list-dialog builders share the dialog fields
 * and overwrite them on each call, and their listeners read those fields when tapped, so they act
 * on the dialog built last. Lifecycle hooks report page visits and an event span to the Umeng
 * analytics agent.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import calbelia.safeguard.trafficstates.MS_TR_MySharedpreference;

public class SMSSettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds this activity; used to start the editor activities and to read resources.
	 */
	private Context context;
	private Resources res;

	private Button sms_filter_btn;
	private RelativeLayout sms_filter_item;
	private RelativeLayout sms_block_role_item;
	private RelativeLayout sms_doublePhone_setting_item;
	private RelativeLayout custom_keyword_item;
	private RelativeLayout custom_time_item;
	private RelativeLayout custom_area_item;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_sms_setting_layout);
		context = this;
		res = context.getResources();
		// Must run first: the listener setup and initSwitch below use the view fields it fills.
		findViewById();
		setOnClickListener();
		// The switch image shows the saved flag when the screen opens, as mapped by initSwitch.
		initSwitch(
				AntiharassmentPreferences.getIsSmsFilterWorking(),
				sms_filter_btn);
	}

	/**
	 * Resolves layout views into fields. The filter row and dual-phone row use the ids
	 * phone_filter_item and phone_doublePhone_setting_item, which are the ids onClick matches.
	 */
	private void findViewById() {

		back = (ImageView) findViewById(R.id.im_title_left);
		sms_filter_item = (RelativeLayout) findViewById(R.id.phone_filter_item);
		sms_filter_btn = (Button) findViewById(R.id.sms_filter_btn);
		sms_block_role_item = (RelativeLayout) findViewById(R.id.sms_block_role_item);
		sms_doublePhone_setting_item = (RelativeLayout) findViewById(R.id.phone_doublePhone_setting_item);
		custom_keyword_item = (RelativeLayout) findViewById(R.id.custom_keyword_item);
		custom_time_item = (RelativeLayout) findViewById(R.id.custom_time_item);
		custom_area_item = (RelativeLayout) findViewById(R.id.custom_num_item);

	}

	/**
	 * The switch button gets no listener of its own; the filter row's click does the toggling.
	 */
	private void setOnClickListener() {
		sms_filter_item.setOnClickListener(this);
		sms_block_role_item.setOnClickListener(this);
		sms_doublePhone_setting_item.setOnClickListener(this);
		back.setOnClickListener(this);
		custom_keyword_item.setOnClickListener(this);
		custom_time_item.setOnClickListener(this);
		custom_area_item.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; every id registered above has a case, and anything
		// else reaches default.
		switch (v.getId()) {
		case R.id.im_title_left:
			finish();
			break;

		case R.id.phone_filter_item:
			// Reads the saved flag, writes its inverse, then sets the image that initSwitch would
			// pick for the new value. For example, saved true becomes false and shows
			// start_off_close.
			boolean isfilter = AntiharassmentPreferences
					.getIsSmsFilterWorking();
			if (isfilter) {
				AntiharassmentPreferences.setIsSmsFilterWorking(false);
				sms_filter_btn.setBackgroundDrawable(res
						.getDrawable(R.drawable.start_off_close));

			} else {
				AntiharassmentPreferences.setIsSmsFilterWorking(true);
				sms_filter_btn.setBackgroundDrawable(res
						.getDrawable(R.drawable.start_off_open));

			}
			break;

		case R.id.sms_block_role_item:
			showBlockRoleList_dialog2();
			break;

		case R.id.phone_doublePhone_setting_item:
			showBlockRoleList_dialog1();
			break;
		case R.id.custom_keyword_item:
			Intent i = new Intent(context, CustomKeyWordActivity.class);
			// Adds FLAG_ACTIVITY_NEW_TASK only when it is not already set. The same pattern is
			// repeated for the other two editor activities.
			if ((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(i);
			break;
		case R.id.custom_time_item:
			Intent i1 = new Intent(context, CustomTimeActivity.class);
			if ((i1.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(i1);
			break;
		case R.id.custom_num_item:
			Intent i2 = new Intent(context, CustomNumSegActivity.class);
			if ((i2.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(i2);
			break;

		default:
			break;
		}
	}

	/**
	 * Open image for true, closed image for false. onClick's toggle must keep this same mapping so
	 * the image matches the saved flag.
	 */
	private void initSwitch(boolean isSwitchOpen, Button switchBtn) {
		if (isSwitchOpen)
			switchBtn
					.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));
		else
			switchBtn
					.setBackgroundDrawable(res
							.getDrawable(R.drawable.start_off_close));

	}

	private void showBlockRoleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(getResources().getString(
				R.string.ms_avm_block_principle_setting));
		builder.setSingleChoiceItems(R.array.sms_block_role_items,
				AntiharassmentPreferences.getSmsBlockRoleTemp(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AntiharassmentPreferences.setSmsBlockRoleTemp(which);
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(res.getString(R.string.ms_cancel), null);
		builder.create().show();

	}
	
	private MS_TR_MySharedpreference shared;
	private  ListView listView1;
	private Dialog list_dialog;
	private TextView list_dialog_title;
	private Button list_cancle_dialog_btn;
	private View listdialogview;
	/**
	 * Builds a custom dialog from tr_list_dialog that lists the block rules. The saved index is
	 * pre-checked, and tapping a row saves that row's position and closes the dialog.
	 */
	private void showBlockRoleList_dialog2(){
		shared = new MS_TR_MySharedpreference(this);
 		list_dialog = new Dialog(this,R.style.dialog);
		listdialogview = LayoutInflater.from(this).inflate(R.layout.tr_list_dialog, null);
	
		list_dialog.setContentView(listdialogview);
		 list_dialog_title= (TextView) listdialogview.findViewById(R.id.list_dialog_title);
		 listView1 = (ListView) listdialogview.findViewById(R.id.listView1);
		 list_cancle_dialog_btn = (Button) listdialogview.findViewById(R.id.list_cancle_dialog_btn);
		 list_dialog_title.setText(R.string.ms_avm_block_principle_setting);
		 
		 
		 // The saved rule is the position in this array, from 0 to length minus 1. Reordering the
		 // array changes what already-saved values mean.
		 String[] des = getResources().getStringArray(R.array.sms_block_role_items);
			listView1.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice,des){
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					AntiharassmentPreferences.getSmsBlockRoleTemp();
					
					// The cast works because the platform single-choice row layout is a
					// CheckedTextView; the text is restyled to a grey color at 20sp.
					CheckedTextView checktext_view = (CheckedTextView)super.getView(position, convertView, parent);
					
					checktext_view.setTextColor(getResources().getColor(R.color.titlehui));
					checktext_view.setTextSize(20.0f);
					return checktext_view;
				}
				
			}); 
			// Single-choice mode must be set before setItemChecked, because ListView ignores
			// setItemChecked while the choice mode is none.
			listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView1.setItemChecked(AntiharassmentPreferences
					.getSmsBlockRoleTemp(), true);
			list_dialog.show();
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Saves the tapped position as the block rule and closes the dialog; no extra
					// confirm step is needed.
					listView1.setItemChecked(position, true);
					AntiharassmentPreferences.setSmsBlockRoleTemp(position);
					list_dialog.dismiss();
				}
			});
			// Cancel closes the dialog without writing anything, so the previous rule stays.
			list_cancle_dialog_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list_dialog.dismiss();
				}
			});

	}


	/**
	 * Same dialog as showBlockRoleList_dialog2, but it lists the dual-phone filter modes and reads
	 * and writes DoublePhoneFilterSms.
	 */
	private void showBlockRoleList_dialog1(){

		shared = new MS_TR_MySharedpreference(this);
 		list_dialog = new Dialog(this,R.style.dialog);
		listdialogview = LayoutInflater.from(this).inflate(R.layout.tr_list_dialog, null);
		list_dialog.setContentView(listdialogview);
		list_dialog_title= (TextView) listdialogview.findViewById(R.id.list_dialog_title);
		listView1 = (ListView) listdialogview.findViewById(R.id.listView1);
		list_cancle_dialog_btn = (Button) listdialogview.findViewById(R.id.list_cancle_dialog_btn);
		list_dialog_title.setText(R.string.ms_avm_two_method_setting);
		
		 // The saved mode is the position in this array, so the array order defines the stored
		 // values.
		 String[] des = getResources().getStringArray(R.array.double_phone_filter);
			listView1.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice,des){
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					
					CheckedTextView checktext_view = (CheckedTextView)super.getView(position, convertView, parent);
					
					checktext_view.setTextColor(getResources().getColor(R.color.titlehui));
					checktext_view.setTextSize(20.0f);
					return checktext_view;
				}
				
			}); 
			listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Pre-checks the saved mode; single-choice mode is set first for the same reason as in
			// the block-rule dialog.
			listView1.setItemChecked(AntiharassmentPreferences
					.getDoublePhoneFilterSms(), true);
			list_dialog.show();
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					listView1.setItemChecked(position, true);
					// Saves the tapped position as the dual-phone mode; the cancel button below
					// closes the dialog without saving.
					AntiharassmentPreferences.setDoublePhoneFilterSms(position);
					list_dialog.dismiss();
				}
			});
			list_cancle_dialog_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list_dialog.dismiss();
				}
			});

	
	
	}
	
	
	
	
	private void showDobuleSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(getResources().getString(
				R.string.ms_avm_two_method_setting));
		builder.setSingleChoiceItems(R.array.double_phone_filter,
				AntiharassmentPreferences.getDoublePhoneFilterSms(),
				new DialogInterface.OnClickListener() {

					@Override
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
		// Starts the Umeng page session and begins the "avmsmssettings" event span; onStop ends
		// that span.
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "avmsmssettings");

	}

	@Override
	protected void onStop() {

		super.onStop();
		// Ends the span started in onResume, using the same event id so the two calls pair up.
		MobclickAgent.onEventEnd(this, "avmsmssettings");
	}
	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page session opened in onResume.
		MobclickAgent.onPause(this);

	}

}
