/*
 * Settings screen for call blocking. onCreate finds the rows and buttons, routes every row tap
 * into onClick, and paints the two toggle buttons from AntiharassmentPreferences. A tap then does
 * one of three things: flips a boolean preference and repaints its button, opens a single-choice
 * list dialog, or starts another settings activity. The list dialogs pre-check the index stored in
 * AntiharassmentPreferences and write the tapped index back. The two return-mode dialogs also
 * start a CALL intent whose tel: data is picked by that index. MobclickAgent calls in onResume,
 * onPause and onStop bracket an analytics session and a timed event for this screen.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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

public class PhoneSettingActivity extends Activity implements View.OnClickListener{
	/**
	 * Set to this activity in onCreate; every dialog, adapter and intent below is built from it.
	 */
	private Context context;
	/**
	 * Cached in onCreate and used for the toggle drawables and the cancel label.
	 */
	private Resources res;
	private ImageView back;
	private RelativeLayout phone_filter_item;
	private RelativeLayout phone_block_role_item;
	private RelativeLayout phone_doublePhone_setting_item;
	private RelativeLayout phone_unknow_item;
	private RelativeLayout c_item;//C音网外返回
	private RelativeLayout g_item;//屏蔽电话G音网内返回
	private RelativeLayout custom_area_item;
	private RelativeLayout custom_time_item;
	private RelativeLayout custom_num_item;
	private Button phone_filter_btn;
	private Button phone_unknow_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_phone_setting_layout);
		context=this;
		res=context.getResources();
		findViewById();
		setOnClickListener();
		initSwitch(AntiharassmentPreferences.getIsIncallFilterWorking(), phone_filter_btn);//电话拦截
		initSwitch(AntiharassmentPreferences.getIsUnkownNum(), phone_unknow_btn);//未知号码拒接
	}
	
	/**
	 * Stores each row and button of the content view in a field. It must run after setContentView,
	 * because a lookup on an id the current layout lacks returns null, and setOnClickListener
	 * would then fail on it.
	 */
	private void findViewById() {
		back=(ImageView)findViewById(R.id.im_title_left);
		phone_filter_item=(RelativeLayout)findViewById(R.id.phone_filter_item);
		phone_filter_btn=(Button)findViewById(R.id.phone_filter_btn);
		
		phone_block_role_item=(RelativeLayout)findViewById(R.id.phone_block_role_item);
		phone_doublePhone_setting_item=(RelativeLayout)findViewById(R.id.phone_doublePhone_setting_item);
		c_item=(RelativeLayout)findViewById(R.id.c_item);
		g_item=(RelativeLayout)findViewById(R.id.g_item);
		phone_unknow_item = (RelativeLayout)findViewById(R.id.phone_unknow_item);
		phone_unknow_btn = (Button)findViewById(R.id.phone_unknow_btn);
		
		custom_area_item= (RelativeLayout)findViewById(R.id.custom_area_item);
		custom_time_item= (RelativeLayout)findViewById(R.id.custom_time_item);
		custom_num_item= 	(RelativeLayout)findViewById(R.id.custom_num_item);
		
	}
	/**
	 * Registers this activity as the one listener for the back icon and all rows, so onClick
	 * dispatches by view id. The two toggle buttons get no listener of their own, so toggling
	 * happens by tapping their parent rows.
	 */
	private void setOnClickListener() {
		back.setOnClickListener(this);
		phone_filter_item.setOnClickListener(this);
		phone_block_role_item.setOnClickListener(this);
		phone_doublePhone_setting_item.setOnClickListener(this);
		c_item.setOnClickListener(this);
		g_item.setOnClickListener(this);
		phone_unknow_item.setOnClickListener(this);
		custom_area_item.setOnClickListener(this);
		custom_time_item.setOnClickListener(this);
		custom_num_item.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.im_title_left:
			finish();
			break;
		case R.id.phone_block_role_item:
			showBlockRoleList_dialog();
			break;
		case R.id.phone_doublePhone_setting_item:
			showDobuleSetting_Dialog();
			break;
		case R.id.c_item://C音返回
			showCallBackC_Dialog();
			break;
		case R.id.g_item://G音返回
			showCallBackG_Dialog();
			break;
		case R.id.phone_unknow_item://屏蔽未列入黑名单的陌生号码
			// Toggle pattern: read the stored flag, store its negation, then repaint the button to
			// match. For example, stored true becomes false and the button gets the closed
			// drawable. The button and the preference agree only because both change in the same
			// branch.
			if(AntiharassmentPreferences.getIsUnkownNum()){
				AntiharassmentPreferences.setIsUnkownNum(false);
				phone_unknow_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_close));
			}else{
				AntiharassmentPreferences.setIsUnkownNum(true);
				phone_unknow_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));
			}
			break;
		case R.id.phone_filter_item:	//电话拦截
			if(AntiharassmentPreferences.getIsIncallFilterWorking()){
				AntiharassmentPreferences.setIsIncallFilterWorking(false);
				phone_filter_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_close));
			}else{
				AntiharassmentPreferences.setIsIncallFilterWorking(true);
				phone_filter_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));
			}
			break;
		case R.id.custom_area_item :	//自定义归属地 跳转
			Intent areaIntent = new Intent(context,PhoneCustomAreaActivity.class);
			// A freshly created intent has no flags, so this test always passes and
			// FLAG_ACTIVITY_NEW_TASK is always added before the start.
			if ((areaIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) 
				areaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(areaIntent);
			break;
		case R.id.custom_time_item : //自定义时间段  跳转
			Intent timeIntent = new Intent(context,PhoneCustomTimeActivity.class);
			if ((timeIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) 
				timeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(timeIntent);
			break;
		case R.id.custom_num_item ://自定义号段  跳转
			Intent numIntent = new Intent(context,PhoneCustomNumSegActivity.class);
			if ((numIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) 
				numIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(numIntent);
			break;
		}

	}
	/**
	 * Maps a stored flag to a drawable: true gives the open image and false the closed one, the
	 * same pair the toggles in onClick use.
	 */
	private void initSwitch(boolean b, Button button) {
		if(b==true){
			button.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));
		}else{
			button.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_close));
		}
	}
	/**
	 * AlertDialog form of the block-rule chooser. The stored index is preselected, a tap saves the
	 * tapped index and closes the dialog, and the positive button labelled cancel only dismisses
	 * without saving.
	 */
	private void showBlockRoleDialog(){
		AlertDialog.Builder dialog=new AlertDialog.Builder(context);
		dialog.setTitle(getResources().getString(R.string.ms_avm_block_principle_setting));
		// setSingleChoiceItems treats the checked index as a position in the string array, and a
		// value of -1 means no row is preselected.
		dialog.setSingleChoiceItems(R.array.incall_block_roles_items,AntiharassmentPreferences.getIncallBlockRoleTemp(), new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AntiharassmentPreferences.setIncallBlockRoleTemp(which);
				dialog.dismiss();
			}
			
		});
		dialog.setPositiveButton(res.getString(R.string.ms_cancel),null);
		dialog.create().show();
	}
	/**
	 * State shared by the custom list dialogs. Each show*_Dialog method overwrites these fields,
	 * so they always refer to the most recently built dialog.
	 */
	private Dialog list_dialog;
	private View listdialogview;
	private ListView listView1;
	private Button list_cancle_dialog_btn;
	private TextView list_dialog_title;
	private MS_TR_MySharedpreference shared;
	/**
	 * Builds the custom-styled chooser for the in-call block rule. It inflates a layout with a
	 * title, a list and a cancel button, fills the list from a string array, pre-checks the stored
	 * index, and saves the tapped index before dismissing.
	 */
	private void showBlockRoleList_dialog() {
		shared = new MS_TR_MySharedpreference(this);
		list_dialog = new Dialog(this, R.style.dialog);
		listdialogview = LayoutInflater.from(this).inflate(R.layout.tr_list_dialog, null);
		list_dialog.setContentView(listdialogview);
		   
		list_dialog_title = (TextView) listdialogview.findViewById(R.id.list_dialog_title);		
		listView1 = (ListView) listdialogview.findViewById(R.id.listView1);
		list_cancle_dialog_btn = (Button) listdialogview.findViewById(R.id.list_cancle_dialog_btn);
		   
		list_dialog_title.setText(R.string.ms_avm_block_principle_setting);
		
		// The adapter overrides getView only to restyle each row. The cast holds because
		// simple_list_item_single_choice inflates a CheckedTextView.
		listView1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.incall_block_roles_items)) {
		           
			@Override
		               public View getView(int position, View convertView, ViewGroup parent) {
		                      
		                       CheckedTextView ctv = (CheckedTextView)super.getView(position, convertView, parent);
		                       ctv.setTextColor(getResources().getColor(R.color.titlehui));
		                       // With a single argument, setTextSize uses scaled pixels, so each
		                       // row is 20sp.
		                       ctv.setTextSize(20);
		                       return ctv;
		           }
		});
		// The choice mode has to be single before setItemChecked, because in the default no-choice
		// mode the check is not recorded.
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView1.setItemChecked(AntiharassmentPreferences.getIncallBlockRoleTemp(), true);			
		list_dialog.show();
        
		// A tap checks the row, persists its position as the new rule index, and closes the
		// dialog.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		           listView1.setItemChecked(position, true);
		           AntiharassmentPreferences.setIncallBlockRoleTemp(position);
		           list_dialog.dismiss();
		     }
		});
		
		// Cancel only dismisses, so the stored index stays unchanged.
		list_cancle_dialog_btn.setOnClickListener(new View.OnClickListener() {           
		     public void onClick(View v) {
		           list_dialog.dismiss();                
		     }
		});
	}
	/**
	 * AlertDialog form of the dual-phone filter chooser. It follows the same flow as
	 * showBlockRoleDialog but reads and writes the DoublePhoneFilterIncall index.
	 */
	private void showDobuleSettingDialog(){
		AlertDialog.Builder dialog=new AlertDialog.Builder(context);
		dialog.setTitle(getResources().getString(R.string.ms_avm_two_method_setting));
		dialog.setSingleChoiceItems(R.array.double_phone_filter,AntiharassmentPreferences.getDoublePhoneFilterIncall() , new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AntiharassmentPreferences.setDoublePhoneFilterIncall(which);
				
				dialog.dismiss();
			}
			
		});
		dialog.setPositiveButton(res.getString(R.string.ms_cancel),null);
		dialog.create().show();
	}
	/**
	 * Same custom list dialog as showBlockRoleList_dialog, but backed by the double_phone_filter
	 * array and the DoublePhoneFilterIncall preference.
	 */
	private void showDobuleSetting_Dialog() {
		shared = new MS_TR_MySharedpreference(this);
		list_dialog = new Dialog(this, R.style.dialog);
		listdialogview = LayoutInflater.from(this).inflate(R.layout.tr_list_dialog, null);
		list_dialog.setContentView(listdialogview);
		   
		list_dialog_title = (TextView) listdialogview.findViewById(R.id.list_dialog_title);		
		listView1 = (ListView) listdialogview.findViewById(R.id.listView1);
		list_cancle_dialog_btn = (Button) listdialogview.findViewById(R.id.list_cancle_dialog_btn);
		   
		list_dialog_title.setText(R.string.ms_avm_two_method_setting);
		
		listView1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.double_phone_filter)) {
		           
			@Override
		               public View getView(int position, View convertView, ViewGroup parent) {
		                      
		                       CheckedTextView ctv = (CheckedTextView)super.getView(position, convertView, parent);
		                       ctv.setTextColor(getResources().getColor(R.color.titlehui));
		                       ctv.setTextSize(20);
		                       return ctv;
		           }
		});
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView1.setItemChecked(AntiharassmentPreferences.getDoublePhoneFilterIncall(), true);			
		list_dialog.show();
        
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		           listView1.setItemChecked(position, true);
		           AntiharassmentPreferences.setDoublePhoneFilterIncall(position);
		           list_dialog.dismiss();
		     }
		});
		
		list_cancle_dialog_btn.setOnClickListener(new View.OnClickListener() {           
		     public void onClick(View v) {
		           list_dialog.dismiss();                
		     }
		});
	}
	/**
	 * AlertDialog form of the C return-mode chooser. A tap stores the index and then immediately
	 * starts a CALL intent for that option.
	 */
	private void showCallBackC() {
		AlertDialog.Builder dialog=new AlertDialog.Builder(context);
		dialog.setTitle(getResources().getString(R.string.ms_avm_c_sound_setting));
		dialog.setSingleChoiceItems(R.array.incall_return_mode_c, AntiharassmentPreferences.getBlockIncallReturnModeC(), new DialogInterface.OnClickListener(){
			
			public void onClick(DialogInterface dialog, int which) {
				AntiharassmentPreferences.setBlockIncallReturnModeC(which);
				
				// Fixed extras attached to every call from this path. The G path sends the same
				// keys with different values; here they are 1, 2, "CDMA", 0, 1, "CDMA" and 0.
				int samsung_type = 1;
				int htc_type = 2;
				String moto_type = "CDMA";
				String coolpad_type = "CDMA";
				int hw_type = 0;
				int zte_type = 1;
				int lenovo_type = 0;
				
				//各厂商机型指定拨号卡/网络的参数
				Intent callIntent = new Intent("android.intent.action.CALL");
				callIntent.putExtra("simnum",samsung_type);
				callIntent.putExtra("phone_type：",htc_type);
				callIntent.putExtra("phone",moto_type);
				callIntent.putExtra("Subscription",hw_type);
				callIntent.putExtra("com.android.phone.DialingMode",zte_type);
				callIntent.putExtra("netmode",coolpad_type);
				callIntent.putExtra("simId",lenovo_type);
				
				// The tapped index picks the tel: data. Indices 0 to 3 each have a fixed dial
				// string, and any other index leaves the intent with no data.
				switch (which) {
				case 0:
					callIntent.setData(Uri.parse("tel:*900"));
					break;
				case 1:
					callIntent.setData(Uri.parse("tel:*9013800000000"));
					break;
				case 2:
					callIntent.setData(Uri.parse("tel:*9013000000001"));
					break;
				case 3:
					callIntent.setData(Uri.parse("tel:*9013000000002"));
					break;
			
				default:
					break;
				}
				
				// ACTION_CALL dials without asking the user and requires the CALL_PHONE
				// permission. Without that permission, startActivity throws a SecurityException.
				startActivity(callIntent);
				
				// The preference is written before startActivity, so if starting the call throws,
				// the new index is still saved but this dismiss is never reached.
				dialog.dismiss();
			}
			
		});
		dialog.setPositiveButton(res.getString(R.string.ms_cancel),null);
		dialog.create().show();
	}
	
	/**
	 * Custom list form of the C chooser. It combines the list setup of showBlockRoleList_dialog
	 * with the call of showCallBackC: the tapped position is saved, and a CALL intent is started
	 * before the dialog closes.
	 */
	private void showCallBackC_Dialog() {
		shared = new MS_TR_MySharedpreference(this);
		list_dialog = new Dialog(this, R.style.dialog);
		listdialogview = LayoutInflater.from(this).inflate(R.layout.tr_list_dialog, null);
		list_dialog.setContentView(listdialogview);
		   
		list_dialog_title = (TextView) listdialogview.findViewById(R.id.list_dialog_title);		
		listView1 = (ListView) listdialogview.findViewById(R.id.listView1);
		list_cancle_dialog_btn = (Button) listdialogview.findViewById(R.id.list_cancle_dialog_btn);
		   
		list_dialog_title.setText(R.string.ms_avm_c_sound_setting);
		
		listView1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.incall_return_mode_c)) {
		           
			@Override
		               public View getView(int position, View convertView, ViewGroup parent) {
		                      
		                       CheckedTextView ctv = (CheckedTextView)super.getView(position, convertView, parent);
		                       ctv.setTextColor(getResources().getColor(R.color.titlehui));
		                       ctv.setTextSize(20);
		                       return ctv;
		           }
		});
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView1.setItemChecked(AntiharassmentPreferences.getBlockIncallReturnModeC(), true);			
		list_dialog.show();
        
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		           // The position is persisted before the intent is built, so the stored mode
		           // always matches the last tapped row, even if the call cannot start.
		           listView1.setItemChecked(position, true);
		           AntiharassmentPreferences.setBlockIncallReturnModeC(position);
		           
					int samsung_type = 1;
					int htc_type = 2;
					String moto_type = "CDMA";
					String coolpad_type = "CDMA";
					int hw_type = 0;
					int zte_type = 1;
					int lenovo_type = 0;
					
					//各厂商机型指定拨号卡/网络的参数
					Intent callIntent = new Intent("android.intent.action.CALL");
					callIntent.putExtra("simnum",samsung_type);
					callIntent.putExtra("phone_type：",htc_type);
					callIntent.putExtra("phone",moto_type);
					callIntent.putExtra("Subscription",hw_type);
					callIntent.putExtra("com.android.phone.DialingMode",zte_type);
					callIntent.putExtra("netmode",coolpad_type);
					callIntent.putExtra("simId",lenovo_type);
					
					// Same index-to-number table as showCallBackC. Positions above 3 start a CALL
					// intent with no tel: data.
					switch (position) {
					case 0:
						callIntent.setData(Uri.parse("tel:*900"));
						break;
					case 1:
						callIntent.setData(Uri.parse("tel:*9013800000000"));
						break;
					case 2:
						callIntent.setData(Uri.parse("tel:*9013000000001"));
						break;
					case 3:
						callIntent.setData(Uri.parse("tel:*9013000000002"));
						break;
				
					default:
						break;
					}
					
					startActivity(callIntent);
		           
		           list_dialog.dismiss();
		     }
		});
		
		list_cancle_dialog_btn.setOnClickListener(new View.OnClickListener() {           
		     public void onClick(View v) {
		           list_dialog.dismiss();                
		     }
		});
	}
	
	/**
	 * AlertDialog form of the G chooser. It differs from the C path only in the extras' values and
	 * in the dial strings.
	 */
	private void showCallBackG() {
		AlertDialog.Builder dialog=new AlertDialog.Builder(context);
		dialog.setTitle(getResources().getString(R.string.ms_avm_g_sound_setting));
		dialog.setSingleChoiceItems(R.array.incall_return_mode_g, AntiharassmentPreferences.getBlockIncallReturnModeG(), new DialogInterface.OnClickListener(){
			
			public void onClick(DialogInterface dialog, int which) {
				AntiharassmentPreferences.setBlockIncallReturnModeG(which);
				
				// G-path values for the same extra keys the C path sends; for example, "simnum" is
				// 2 here and 1 there.
				int samsung_type = 2;
				int htc_type = 1;
				String moto_type = "GSM";
				String coolpad_type = "GSM";
				int hw_type = 1;
				int zte_type = 2;
				int lenovo_type = 1;
				
				//各厂商机型指定拨号卡/网络的参数
				Intent callIntent = new Intent("android.intent.action.CALL");
				callIntent.putExtra("simnum",samsung_type);
				callIntent.putExtra("phone_type：",htc_type);
				callIntent.putExtra("phone",moto_type);
				callIntent.putExtra("Subscription",hw_type);
				callIntent.putExtra("com.android.phone.DialingMode",zte_type);
				callIntent.putExtra("netmode",coolpad_type);
				callIntent.putExtra("simId",lenovo_type);
				
				
				switch (which) {
				case 0:
					
					// %23 encodes the '#' character. Without the escape, Uri.parse would read '#'
					// as the start of a fragment and cut it out of the scheme-specific part.
					callIntent.setData(Uri.parse("tel:%23%2367%23"));
					break;
					case 1:

						callIntent.setData(Uri.parse("tel:**67*13800000000%23"));
						break;
					case 2:

						callIntent.setData(Uri.parse("tel:**67*13000000003%23"));
						break;
					case 3:

						callIntent.setData(Uri.parse("tel:**67*13000000002%23"));
						break;
				default:
					break;
				}
				
				// Like the C path, this needs the CALL_PHONE permission, and the stored index is
				// already saved if the start fails.
				startActivity(callIntent);
				
				
				dialog.dismiss();
			}
			
		});
		dialog.setPositiveButton(res.getString(R.string.ms_cancel),null);
		dialog.create().show();
	}
	
	/**
	 * Custom list form of the G chooser, built the same way as showCallBackC_Dialog but with the G
	 * array, preference, extras and dial strings.
	 */
	private void showCallBackG_Dialog() {
		shared = new MS_TR_MySharedpreference(this);
		list_dialog = new Dialog(this, R.style.dialog);
		listdialogview = LayoutInflater.from(this).inflate(R.layout.tr_list_dialog, null);
		list_dialog.setContentView(listdialogview);
		   
		list_dialog_title = (TextView) listdialogview.findViewById(R.id.list_dialog_title);		
		listView1 = (ListView) listdialogview.findViewById(R.id.listView1);
		list_cancle_dialog_btn = (Button) listdialogview.findViewById(R.id.list_cancle_dialog_btn);
		   
		list_dialog_title.setText(R.string.ms_avm_g_sound_setting);
		
		listView1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.incall_return_mode_g)) {
		           
			@Override
		               public View getView(int position, View convertView, ViewGroup parent) {
		                      
		                       CheckedTextView ctv = (CheckedTextView)super.getView(position, convertView, parent);
		                       ctv.setTextColor(getResources().getColor(R.color.titlehui));
		                       ctv.setTextSize(20);
		                       return ctv;
		           }
		});
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView1.setItemChecked(AntiharassmentPreferences.getBlockIncallReturnModeG(), true);			
		list_dialog.show();
        
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		           listView1.setItemChecked(position, true);
		           // Saves the tapped position as the G return mode before building and starting
		           // the call.
		           AntiharassmentPreferences.setBlockIncallReturnModeG(position);
		           
					int samsung_type = 2;
					int htc_type = 1;
					String moto_type = "GSM";
					String coolpad_type = "GSM";
					int hw_type = 1;
					int zte_type = 2;
					int lenovo_type = 1;
					
					//各厂商机型指定拨号卡/网络的参数
					Intent call = new Intent("android.intent.action.CALL");
					call.putExtra("simnum",samsung_type);
					call.putExtra("phone_type：",htc_type);
					call.putExtra("phone",moto_type);
					call.putExtra("Subscription",hw_type);
					call.putExtra("com.android.phone.DialingMode",zte_type);
					call.putExtra("netmode",coolpad_type);
					call.putExtra("simId",lenovo_type);
					
					
					// Same table as showCallBackG: positions 0 to 3 map to fixed strings with '#'
					// escaped as %23, and other positions leave the intent without data.
					switch (position) {
					case 0:
						
						call.setData(Uri.parse("tel:%23%2367%23"));
						break;
						case 1:

							call.setData(Uri.parse("tel:**67*13800000000%23"));
							break;
						case 2:

							call.setData(Uri.parse("tel:**67*13000000003%23"));
							break;
						case 3:

							call.setData(Uri.parse("tel:**67*13000000002%23"));
							break;
					default:
						break;
					}
					
					startActivity(call);
					
		           // The dialog closes only after startActivity returns normally.
		           list_dialog.dismiss();
		     }
		});
		
		list_cancle_dialog_btn.setOnClickListener(new View.OnClickListener() {           
		     public void onClick(View v) {
		           list_dialog.dismiss();                
		     }
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "avmphonesetting");
	}
	@Override
	protected void onStop(){
		super.onStop();
		MobclickAgent.onEventEnd(this, "avmphonesetting");
	}	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
