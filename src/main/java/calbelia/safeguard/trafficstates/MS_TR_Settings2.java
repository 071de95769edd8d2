/*
 * Shows a traffic-monitoring settings screen that reads limits and flags from default shared
 * preferences, a preference wrapper and a singleton flow/date helper, and displays them in text
 * views. Each settings row goes through onClick to a method that retitles a reused dialog, shows
 * it, and rebinds its confirm and cancel buttons, so the method opened last decides what those
 * buttons do. Checkbox changes save a flag through the wrapper and start or stop the matching
 * background service. The used-traffic dialog can open an inner dialog that stores an SMS number
 * and text per carrier, sends that SMS, and checks a flag after a delay to report whether a reply
 * came. Launching with a non-empty "smscontent" extra opens the used-traffic dialog at once.
 */
package calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the seven settings rows registered in onCreate and dispatches on
 * their view ids.
 */
public class MS_TR_Settings2 extends Activity implements OnClickListener {

	private ListView listView1;
	/**
	 * Built once in onCreate and reused: list_dialog serves both the point and day choosers, and
	 * mobilesetdialog serves all four number prompts.
	 */
	private Dialog list_dialog, mobilesetdialog, revise_traffic_dialog,
			revise_traffic_inner_dialog;
	private Button list_cancle_dialog_btn, canclebtn, canclebtn2, canclebtn3,
			revisetraffic, surebtn, surebtn2, surebtn3;
	private TextView list_dialog_title, dialogtitle, dialogtitle2,
			dialogtitle3, mobile_traffic_text, warn_traffic_text,
			wifi_traffic_text, warn_wifi_text, package_text;
	private TextView seclect_text;
	private RelativeLayout mobile_traffic_setting, mobile_traffic_warn,
			revise_traffic, seclect_moniting_setting, package_balance_date,
			wifi_traffic_setting, wifi_traffic_warn;
	/**
	 * up is the monthly mobile cap, wifiup the cap for the selected wifi point, and wornValue the
	 * mobile warning value shown at startup.
	 */
	private int up, wifiup, wornValue;
	/**
	 * Point name captured when a wifi dialog opens; that dialog's confirm handler uses it as the
	 * storage key.
	 */
	private String monitorPoint;
	private SharedPreferences.Editor editor;
	private EditText editext, editext2;
	private View listdialogview, mobilesetview, revisetrafficview,
			reviseinnerview;
	/**
	 * pointChoiceList holds the connected wifi point names; dayChoiceList holds "1" to "31", so
	 * position i shows i+1.
	 */
	private String[] pointChoiceList, dayChoiceList;
	private SharedPreferences shaprs;
	private CheckBox mobile_cbp, wifi_cbp, floatWin_cbp, flowWarn_cbp;
	private EditText met;
	/**
	 * Alias for this, used as the Context inside the anonymous listeners.
	 */
	private MS_TR_Settings2 me;
	private ImageView setting_title_left;
	private MS_TR_DateModify dataModify;
	public static final String MOBILE_KEY = "mobile_monitor_cbp";
	public static final String WIFI_KEY = "wifi_monitor_cbp";
	public static final String FLOATWIN_KEY = "float_win_cbp";
	/**
	 * APNAME_KEY stores the chosen point name and ACCOUNT_DAY_KEY the chosen day, both as strings
	 * in the default preferences.
	 */
	private static final String APNAME_KEY = "APName_lp";
	private static final String ACCOUNT_DAY_KEY = "accountDay_lp";
	public static final String MA_ABOUT_KEY = "ma_about";
	private EditText dialog_etext,dialog_etext2;
	private Spinner dialog_spinner;
	private String operatorstr;
	private MS_TR_MySharedpreference shared;
	/**
	 * Three carrier labels from string resources in a fixed order; the spinner preselection looks
	 * up the saved operator by its index in this list.
	 */
	private List<String> list3;
	private MS_TR_Dialog_list_adapter adapter3;
	private TextView textview;
	private String used,total;
	/**
	 * Read from the launch extras; only whether it is empty is checked here.
	 */
	private String smscontent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any dialog or listener below uses me.
		me=this;
		setContentView(R.layout.tr_setting);
		
		setting_title_left=(ImageView)findViewById(R.id.setting_title_left);
		shared = new MS_TR_MySharedpreference(me);
		shaprs = PreferenceManager.getDefaultSharedPreferences(me);
		
		dataModify = MS_TR_DateModify.getInstance();
		ArrayList<String> points = dataModify.getWifiConnectedPointName();
		// Copies the point names into an array for the list adapter; later defaults read
		// pointChoiceList[0], so at least one point name is expected.
		pointChoiceList = new String[points.size()];

		for (int i = 0; i < points.size(); i++) {
			pointChoiceList[i] = points.get(i);
		}

		dayChoiceList = new String[31];
		for (int i = 0; i < dayChoiceList.length; i++) {
			dayChoiceList[i] = String.valueOf(i + 1);
		}

		mobile_traffic_setting = (RelativeLayout) findViewById(R.id.mobile_traffic_setting);
		mobile_traffic_warn = (RelativeLayout) findViewById(R.id.mobile_traffic_warn);
		revise_traffic = (RelativeLayout) findViewById(R.id.revise_traffic);
		seclect_moniting_setting = (RelativeLayout) findViewById(R.id.seclect_moniting_setting);
		package_balance_date = (RelativeLayout) findViewById(R.id.package_balance_date);
		wifi_traffic_setting = (RelativeLayout)findViewById(R.id.wifi_traffic_setting);
		wifi_traffic_warn = (RelativeLayout)findViewById(R.id.wifi_traffic_warn);
		// All seven rows go to onClick below, which picks the dialog by view id.
		mobile_traffic_setting.setOnClickListener(me);
		mobile_traffic_warn.setOnClickListener(me);
		revise_traffic.setOnClickListener(me);
		seclect_moniting_setting.setOnClickListener(me);
		package_balance_date.setOnClickListener(me);
		wifi_traffic_warn.setOnClickListener(me);
		wifi_traffic_setting.setOnClickListener(me);
		
		mobile_traffic_text = (TextView) findViewById(R.id.mobile_traffic_text);
		warn_traffic_text = (TextView) findViewById(R.id.warn_traffic_text);
		up = dataModify.getMaxMobileFlowonThisMonth();
		// When "value1" was never saved the warning defaults to the cap minus 10; e.g. cap 30
		// gives 20, while cap 5 gives -5.
		wornValue = PreferenceManager.getDefaultSharedPreferences(this).getInt("value1", (up-10));
		mobile_traffic_text.setText(String.valueOf(up));
		// Clamps only the shown value at zero; nothing is written back to preferences.
		if(wornValue<0)
		{
			wornValue=0;
		}
		warn_traffic_text.setText(String.valueOf(wornValue));

		seclect_text = (TextView) findViewById(R.id.seclect_text);
		// The selected point falls back to the first connected point name when APNAME_KEY was
		// never saved.
		seclect_text.setText(shaprs.getString(APNAME_KEY, pointChoiceList[0]));
		
		wifi_traffic_text = (TextView)findViewById(R.id.wifi_traffic_text);
		// The wifi cap is looked up by the point name now shown, so it follows the saved
		// selection.
		wifiup = dataModify.getMaxWifiTimeOnThisMonth(seclect_text.getText().toString());
		wifi_traffic_text.setText(String.valueOf(wifiup));
		
		warn_wifi_text = (TextView)findViewById(R.id.warn_wifi_text);
		// The wifi warning is stored per point under "<point>-value2" and defaults to the cap
		// minus 100; e.g. cap 500 shows 400. This value is not clamped at zero.
		warn_wifi_text.setText(String.valueOf(shaprs.getInt(seclect_text.getText().toString()+"-value2", (wifiup-100))));


		package_text = (TextView) findViewById(R.id.package_text);
		// The billing day defaults to "1" when none was saved.
		package_text.setText(shaprs.getString(ACCOUNT_DAY_KEY,
				dayChoiceList[0])); 

		mobile_cbp = (CheckBox) findViewById(R.id.mobile_monitoring_checkbox);
		wifi_cbp = (CheckBox) findViewById(R.id.wifi_monitoring_checkbox);
		floatWin_cbp = (CheckBox) findViewById(R.id.float_window_show_checkbox);
		flowWarn_cbp = (CheckBox) findViewById(R.id.other_checkbox);
		// Checked states are set before the listeners are attached, so restoring them here starts
		// or stops no service.
		mobile_cbp.setChecked(shared.getmobilemoniter());
		wifi_cbp.setChecked(shared.getwifimoniter());
		floatWin_cbp.setChecked(shared.getfloatwin());
		flowWarn_cbp.setChecked(shared.getFlowWarn());
		
		
		setting_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				me.finish();
			}
		});

		mobile_cbp
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning mobile monitoring on saves the flag but starts the service only
						// if mobile data is connected now; turning it off saves the flag and stops
						// the service.
						if(isChecked)
						{
							shared.setmobilemoniter(true);
							if(isMobileConnected())
							{
								Intent mobile = new Intent(me,MS_TR_GprsService.class);
								startService(mobile);
							}
						}
						else
						{
							shared.setmobilemoniter(false);
							Intent mobile = new Intent(me,MS_TR_GprsService.class);
							stopService(mobile);
						}
						
					}
				});
		wifi_cbp
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Same pattern for wifi: start only when wifi is connected now, stop
						// whenever unchecked.
						if(isChecked)
						{
							shared.setwifimoniter(true);
							if(isWifiConnected())
							{
								Intent wifi = new Intent(me,MS_TR_WifiService.class);
								startService(wifi);
							}
						}
						else
						{
							shared.setwifimoniter(false);
							Intent wifi = new Intent(me,MS_TR_WifiService.class);
							stopService(wifi);
						}
					}
				});
		floatWin_cbp.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The floating-window service is started or stopped with the flag, whatever the
				// connectivity.
				if(isChecked)
				{
					shared.setfloatwin(true);
					Intent showFloatWin = new Intent(me,MS_TR_FloatWinService.class);
					startService(showFloatWin);
				}
				else
				{
					shared.setfloatwin(false);
					Intent showFloatWin = new Intent(me,MS_TR_FloatWinService.class);
					stopService(showFloatWin);
				}

			}
		});
		flowWarn_cbp.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					shared.setFlowWarn(true);
				}
				else
				{
					shared.setFlowWarn(false);
				}
				
			}
		});
		
		// A single layout serves the mobile and wifi cap and warning prompts; the number input
		// type gives a numeric keyboard.
		mobilesetdialog = new Dialog(me, R.style.dialog);
		mobilesetview = LayoutInflater.from(me).inflate(
				R.layout.tr_dialog_setting, null);
		mobilesetdialog.setContentView(mobilesetview);
		dialogtitle = (TextView) mobilesetview.findViewById(R.id.dialog_title);
		editext = (EditText) mobilesetview.findViewById(R.id.editext);
		editext.setInputType(InputType.TYPE_CLASS_NUMBER);
		surebtn = (Button) mobilesetview.findViewById(R.id.sure_dialog_btn);
		canclebtn = (Button) mobilesetview.findViewById(R.id.cancle_dialog_btn);
		
		
		// The input type of editext2 is set again each time revisetrafficdialog opens it.
		revise_traffic_dialog = new Dialog(me, R.style.dialog);
		revisetrafficview = LayoutInflater.from(me).inflate(
				R.layout.tr_revise_traffic, null);
		revise_traffic_dialog.setContentView(revisetrafficview);
		dialogtitle2 = (TextView) revisetrafficview.findViewById(R.id.dialog_title2);
		editext2 = (EditText) revisetrafficview.findViewById(R.id.editext2);
		surebtn2 = (Button) revisetrafficview.findViewById(R.id.sure_dialog_btn2);
		canclebtn2 = (Button) revisetrafficview.findViewById(R.id.cancle_dialog_btn2);
		revisetraffic = (Button) revisetrafficview.findViewById(R.id.revise_traffic);
		

		// Inner dialog where a carrier, its SMS number and its SMS text are chosen before sending.
		revise_traffic_inner_dialog = new Dialog(me, R.style.dialog);
		reviseinnerview = (View) LayoutInflater.from(me).inflate(R.layout.tr_revise_traffic_inner,
				null);
		revise_traffic_inner_dialog.setContentView(reviseinnerview);
		dialogtitle3 = (TextView) reviseinnerview.findViewById(R.id.dialog_title3);
		dialog_spinner = (Spinner) reviseinnerview.findViewById(R.id.dialog_spinner);
		dialog_etext = (EditText) reviseinnerview.findViewById(R.id.dialog_etext);
		dialog_etext2 = (EditText) reviseinnerview.findViewById(R.id.dialog_etext2);
		surebtn3 = (Button) reviseinnerview.findViewById(R.id.sure_dialog_btn3);
		canclebtn3 = (Button) reviseinnerview.findViewById(R.id.cancle_dialog_btn3);
		
		list3 = new ArrayList<String>();
		list3.add(me.getResources().getString(R.string.ms_china_yidong));
		list3.add(me.getResources().getString(R.string.ms_china_liantong));
		list3.add(me.getResources().getString(R.string.ms_china_dianxin));

		// Shared by list_dialog and list_dialog2, which each replace its adapter, title and item
		// listener when they open.
		list_dialog = new Dialog(me, R.style.dialog);
		listdialogview = LayoutInflater.from(me).inflate(
				R.layout.tr_list_dialog, null);
		list_dialog.setContentView(listdialogview);

		list_dialog_title = (TextView) listdialogview
				.findViewById(R.id.list_dialog_title);
		listView1 = (ListView) listdialogview.findViewById(R.id.listView1);
		list_cancle_dialog_btn = (Button) listdialogview
				.findViewById(R.id.list_cancle_dialog_btn);
		
		Intent intent = me.getIntent();
		Bundle bundle = intent.getExtras();
		// A non-empty smscontent extra opens the used-traffic dialog right after all dialogs are
		// built, which that method needs.
		if (bundle != null) {
			smscontent = bundle.getString("smscontent");
			if(!TextUtils.isEmpty(smscontent)){
				revisetrafficdialog();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each case shows one dialog; the methods rebind listeners, so the button behaviour
		// matches the row tapped last.
		switch (v.getId()) {
		case R.id.revise_traffic:
			revisetrafficdialog();
			break;
		case R.id.seclect_moniting_setting:
			list_dialog();
			break;
		case R.id.package_balance_date:
			list_dialog2();
			break;
		case R.id.mobile_traffic_setting:
			mobilesetdialog();
			break;
		case R.id.mobile_traffic_warn:
			mobilewarndialog();
			break;
		case R.id.wifi_traffic_setting:
			wifisetdialog();
			break;
		case R.id.wifi_traffic_warn:
			wifiwarndialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the shared list with point names, checks the saved position, and rebinds the item
	 * listener so a pick updates the shown point, its wifi cap and warning, then saves the name.
	 */
	private void list_dialog() {
		list_dialog_title.setText(R.string.tr_choose_monitor_point);

		listView1.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				pointChoiceList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The single-choice layout yields a CheckedTextView, which is given black text at
				// size 20.
				CheckedTextView v = (CheckedTextView) super.getView(position,
						convertView, parent);
				v.setTextColor(Color.BLACK);
				v.setTextSize(20);
				return v;
			}
		});

		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The saved index is checked before showing, so the dialog opens with the previous choice
		// marked.
		Integer a = shared.getposition();
		listView1.setItemChecked(a, true);
		list_dialog.show();
		listView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				listView1.setItemChecked(position, true);
				String point = (String) listView1.getItemAtPosition(position);
				
				// Both the index, for the check mark, and the name, for lookups, are saved; they
				// stay in step only while pointChoiceList keeps the same order.
				shared.setposition(position);
				seclect_text.setText(point);

				// Reloads the cap and warning for the new point with the same defaults as
				// onCreate, e.g. cap 800 and no saved warning shows 700.
				wifiup = dataModify.getMaxWifiTimeOnThisMonth(point);
				wifi_traffic_text.setText(String.valueOf(wifiup));
				warn_wifi_text.setText(String.valueOf(shaprs.getInt(point+"-value2", (wifiup-100))));
				 
				editor = shaprs.edit();
				// commit writes synchronously before the dialog closes.
				editor.putString(APNAME_KEY, point).commit();
				list_dialog.dismiss();
			}

		});
		list_cancle_dialog_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list_dialog.dismiss();
			}

		});
	}

	/**
	 * Reuses the list dialog for the billing day, with its own saved index from getposition2.
	 */
	private void list_dialog2() {
		list_dialog_title.setText(R.string.tr_choose_count_date);

		listView1.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, dayChoiceList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView v1 = (CheckedTextView) super.getView(position,
						convertView, parent);

				v1.setTextColor(Color.BLACK);
				v1.setTextSize(20);
				return v1;
			}
		});

		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		Integer a = shared.getposition2();
		listView1.setItemChecked(a, true);
		list_dialog.show();

		listView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listView1.setItemChecked(position, true);
				String point = (String) listView1.getItemAtPosition(position);

				shared.setposition2(position);
				
				package_text.setText(point);  //对应按钮文字的变化
				
				editor = shaprs.edit();
				editor.putString(ACCOUNT_DAY_KEY, point).commit();  //把选择的日期保存下来

				// Items are "1" to "31", so the parse gives the day itself; e.g. position 4 shows
				// "5" and sets day 5.
				dataModify.setAccountDay(Integer.parseInt(point));
				
				list_dialog.dismiss();
			}
		});
		list_cancle_dialog_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list_dialog.dismiss();
			}
		});
	}

	public void onResume() {
		super.onResume();
		// Reports the resume to the analytics agent and records the "trsetting" event begin and
		// end together.
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this,"trsetting");
		MobclickAgent.onEventEnd(this,"trsetting");
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this,"trsetting");
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * True only when mobile network info exists and its state is CONNECTED; a null info, as on a
	 * device without mobile networking, gives false.
	 */
	private boolean isMobileConnected()	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo == null) {
			return false;
		}
		State mobile = mobileInfo.getState();
		if (mobile == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True only when the wifi network state is CONNECTED.
	 */
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}
	
	
	private void wifisetdialog() {
		dialogtitle.setText(R.string.tr_input_wifi_up_value);
		// The point is captured when the dialog opens, so the cap is saved for the point selected
		// at that moment.
		monitorPoint= shaprs.getString(APNAME_KEY, pointChoiceList[0]);
		mobilesetdialog.show();
		surebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepting 1 to 9 characters keeps the parse within int range, since the largest
				// such number is 999,999,999.
				if(editext.getText().toString().length()!=0&&editext.getText().toString().length()<=9)
				{
					int value=Integer.parseInt(editext.getText().toString());
					// The current wifi warning is read back from the on-screen text, not from
					// preferences.
					int worn=Integer.parseInt(warn_wifi_text.getText().toString());
					if(value<=999999)
					{
					// The new cap must be positive, above the warning and under 999999; e.g. with
					// warning 400, 300 gives the below-warning toast and 600 is saved.
					if(value>0&&value>worn&&value<999999)
					{
					wifi_traffic_text.setText(editext.getText().toString());  
					dataModify.setMaxWifiTimeOnThisMonth(Integer.valueOf(editext.getText().toString()),monitorPoint);
					}else
					{
						Toast.makeText(me, me.getResources().getString(R.string.tr_shang_xiaoyu_bao_error),Toast.LENGTH_LONG).show();
					}}
					else{
						Toast.makeText(me, me.getResources().getString(R.string.tr_ma_input_error3),Toast.LENGTH_LONG).show();
					}}
				else{
					Toast.makeText(me, me.getResources().getString(R.string.tr_ma_input_error2),Toast.LENGTH_LONG).show();
				}
				// The field is cleared and the dialog closed on every outcome, so the next prompt
				// starts empty.
				editext.setText("");
				mobilesetdialog.dismiss();
				}});
		
		canclebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editext.setText("");
				mobilesetdialog.dismiss();
			}});
	}
	
	/**
	 * The prompt for the wifi warning of the point selected when the dialog opens.
	 */
	private void wifiwarndialog() {
		dialogtitle.setText(R.string.tr_input_wifi_worn_value); 
		monitorPoint= shaprs.getString(APNAME_KEY, pointChoiceList[0]);
		mobilesetdialog.show();
		surebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(editext.getText().toString().length()!=0&&editext.getText().toString().length()<=9)
				{
					int worn=Integer.parseInt(editext.getText().toString());
					int shangxian=Integer.valueOf(wifi_traffic_text.getText().toString());
					// The warning must be below the shown cap; e.g. cap 500 saves 499 and rejects
					// 500. It is saved under "<point>-value2", the key onCreate and list_dialog
					// read.
					if(worn<shangxian){
						warn_wifi_text.setText(editext.getText().toString());
						PreferenceManager.getDefaultSharedPreferences(me)
						.edit().putInt(monitorPoint+"-value2", worn).commit();
				}else{
					Toast.makeText(me, me.getResources().getString(R.string.tr_bao_dayu_shang_error),Toast.LENGTH_LONG).show();
				}}else{
					Toast.makeText(me, me.getResources().getString(R.string.tr_ma_input_error2),Toast.LENGTH_LONG).show();
				}
				editext.setText("");
				mobilesetdialog.dismiss();
				} });
		
		canclebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editext.setText("");
				mobilesetdialog.dismiss();
			}
		});
	}
	
	/**
	 * The prompt for the monthly mobile cap, saved through dataModify.
	 */
	private void mobilesetdialog() {
		dialogtitle.setText(R.string.tr_input_mobile_up_value);
		mobilesetdialog.show();

		surebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(editext.getText().toString().length()!=0&&editext.getText().toString().length()<=9)
				{
					int value=Integer.valueOf(editext.getText().toString());
					int worn=Integer.valueOf(warn_traffic_text.getText().toString());
					// The cap must be between 1 and 19999 and above the shown warning; e.g.
					// warning 20 saves 25, rejects 20, and 20000 gets the range error.
					if(value>0&&value<20000)
					{
						if(value>worn)
						{
							mobile_traffic_text.setText(editext.getText().toString());
							dataModify.setMaxMobileFlowonThisMonth(Integer.parseInt(editext.getText().toString()));
						}
						else
						{
							Toast.makeText(me, me.getResources().getString(R.string.tr_shang_xiaoyu_bao_error),Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(me, me.getResources().getString(R.string.tr_ma_input_error),Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(me, me.getResources().getString(R.string.tr_ma_input_error2),Toast.LENGTH_LONG).show();
				}	
				editext.setText("");
				mobilesetdialog.dismiss();
			} });
		
 
		canclebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editext.setText("");  
				mobilesetdialog.dismiss();
			}
		});
	}
	
	/**
	 * The prompt for the mobile warning, saved under "value1", the key onCreate reads.
	 */
	private void mobilewarndialog() {
		dialogtitle.setText(R.string.tr_input_mobile_worn_value);
		mobilesetdialog.show();
		surebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(editext.getText().toString().length()!=0&&editext.getText().toString().length()<=9)
				{
					int worn=Integer.parseInt(editext.getText().toString());
					int shangxian=Integer.valueOf(mobile_traffic_text.getText().toString());
					// The warning is compared with the cap now shown; e.g. cap 100 saves 80 and
					// rejects 100.
					if(worn<shangxian)
					{
						warn_traffic_text.setText(editext.getText().toString());
						PreferenceManager.getDefaultSharedPreferences(me)
								.edit().putInt("value1", worn).commit();
					}
					else if(worn>999999){
						Toast.makeText(me, me.getResources().getString(R.string.tr_ma_input_error2),Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(me, me.getResources().getString(R.string.tr_bao_dayu_shang_error),Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(me, me.getResources().getString(R.string.tr_ma_input_error2),Toast.LENGTH_LONG).show();
				}
				editext.setText("");
				mobilesetdialog.dismiss();
			} });
		
		canclebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editext.setText("");
				mobilesetdialog.dismiss();
			}
		});
	}
	
	/**
	 * Edits the used mobile traffic and links to the inner carrier SMS dialog; the spinner,
	 * confirm and cancel listeners of the inner dialog are rebound on each call.
	 */
	private void revisetrafficdialog(){
		dialogtitle2.setText(R.string.tr_revise_already_use);
		editext2.setInputType(InputType.TYPE_CLASS_NUMBER);
		// used traffic is stored in bytes and edited in MB
		editext2.setText(""+(Double.valueOf(shared.getYYLL()))/(1024*1024));
		revise_traffic_dialog.show(); 

		surebtn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(editext2.getText().toString().length()!=0)
				{
					String value=editext2.getText().toString();
					int b = dataModify.getMaxMobileFlowonThisMonth();
					double a = Double.valueOf(value);
					// The typed MB value is compared directly with the mobile cap from dataModify;
					// a larger value is refused and nothing is saved.
					if (a > b) {
						Toast.makeText(me,
								me.getResources().getString(R.string.tr_revise_set),
								Toast.LENGTH_SHORT).show();

					} else {
						// Converts back to bytes as a double string; e.g. 5 becomes "5242880.0"
						// and 12.5 becomes "1.31072E7".
						value = "" + (Double.valueOf(value) * 1024 * 1024);
						shared.setYYLL(value);
					}
					// Closes the dialog after both the refused and the saved case; only an empty
					// field keeps it open.
					revise_traffic_dialog.dismiss();
				}
				else
				{
					Toast.makeText(me, me.getResources().getString(R.string.tr_ma_not_empty),Toast.LENGTH_LONG).show();
				}
				
			} });
		
		canclebtn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				revise_traffic_dialog.dismiss();
			}
		});
		
		revisetraffic.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				operatorstr = shared.getoperator();
				// The inner dialog opens only when an operator string is stored; otherwise a toast
				// is shown.
				if (operatorstr != null&&operatorstr.length()!=0) {
					adapter3 = new MS_TR_Dialog_list_adapter(me, list3);
					dialog_spinner.setAdapter(adapter3);
					// Preselects the saved operator by its position in list3 and loads that
					// carrier's stored number and SMS text.
					dialog_spinner.setSelection(
							list3.indexOf(operatorstr), true);
					if (operatorstr.equals(me.getResources().getString(R.string.ms_china_yidong))) {
						dialog_etext.setText(shared.getYDNum());
						dialog_etext2.setText(shared.getYDcontent());
					} else if (operatorstr.equals(me.getResources().getString(R.string.ms_china_liantong))) {
						dialog_etext.setText(shared.getLTNum());
						dialog_etext2.setText(shared.getLTcontent());
					} else if (operatorstr.equals(me.getResources().getString(R.string.ms_china_dianxin))) {
						dialog_etext.setText(shared.getDXNum());
						dialog_etext2.setText(shared.getDXcontent());
					}
					dialogtitle3.setText(R.string.tr_thisinformation);
					// The outer dialog is closed before the inner one is shown.
					revise_traffic_dialog.dismiss();
					revise_traffic_inner_dialog.show();
				}
				else{
					Toast.makeText(me, me.getResources().getString(R.string.issimhere), Toast.LENGTH_SHORT).show();
				}
			}});	
			
			dialog_spinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							// The selected row view is read as a TextView, and its label picks
							// which carrier's number and text fill the fields.
							textview=(TextView)view;  
							String sss = textview.getText().toString();
							if (sss.equals(me.getResources().getString(R.string.ms_china_yidong))) {
								dialog_etext.setText(shared.getYDNum());
								dialog_etext2.setText(shared.getYDcontent());
							} else if (sss.equals(me.getResources().getString(R.string.ms_china_liantong))) {
								dialog_etext.setText(shared.getLTNum());
								dialog_etext2.setText(shared.getLTcontent());
							} else if (sss.equals(me.getResources().getString(R.string.ms_china_dianxin))) {
								dialog_etext.setText(shared.getDXNum());
								dialog_etext2.setText(shared.getDXcontent());
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			surebtn3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String num = dialog_etext.getText().toString();
							String Smscontent = dialog_etext2.getText().toString();
							// The carrier is read from the label in the spinner's first child
							// view, and the typed number and text are saved under it before
							// sending.
							TextView t = (TextView) dialog_spinner.getChildAt(0);
							String ts = t.getText().toString();  
							
							if (ts.equals(me.getResources().getString(R.string.ms_china_yidong))) {
								shared.setYDNum(num);
								shared.setYDcontent(Smscontent);
							} else if (ts.equals(me.getResources().getString(R.string.ms_china_liantong))) {
								shared.setLTNum(num);
								shared.setLTcontent(Smscontent);
							} else if (ts.equals(me.getResources().getString(R.string.ms_china_dianxin))) {
								shared.setDXNum(num);
								shared.setDXcontent(Smscontent);
							}

						
								// Sends only when the number is non-empty and passes the global
								// phone number check; otherwise the dialog stays open with an
								// error toast.
								if (PhoneNumberUtils.isGlobalPhoneNumber(num)
										&& num.length() > 0) {
									sendSMS(num, Smscontent);
									Toast.makeText(
											me,
											me.getResources().getString(R.string.ms_tr_sms_have_send),
											Toast.LENGTH_LONG).show();
									// Sets the flag that the delayed check below reads.
									shared.setBsms(true);
									Handler handler = new Handler();
									
									// after 30 s, a still-set flag means no reply SMS has arrived
									Runnable r = new Runnable() {
										public void run() {
											// A new wrapper replaces the shared field before the
											// flag is read.
											shared=new MS_TR_MySharedpreference(me);
											if (shared.getBsms()) {
												shared.setBsms(false);
												Toast.makeText(
														me,
														me.getResources()
																.getString(
																		R.string.ms_tr_have_not_receive_sms),
														Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(
														me,
														me.getResources().getString(
																R.string.ms_tr_auto_jiaozheng_tr),
														Toast.LENGTH_LONG).show();
											}
										}
									};
									// The check runs 30000 ms later on this thread's looper, while
									// the inner dialog closes at once.
									handler.postDelayed(r, 30000);
									revise_traffic_inner_dialog.dismiss();
								}
							
						
								 else {
									Toast.makeText(me, me.getResources().getString(R.string.ms_tr_send_sms_fail_reinput),
											Toast.LENGTH_LONG).show();
								}
								
							}

					});
			
			canclebtn3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					revise_traffic_inner_dialog.dismiss();
				}
			});
	}
	
	/**
	 * Sends one text message with no sent or delivery intents, so no send result comes back here.
	 */
	private void sendSMS(String num, String smscontent) {
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(num, null, smscontent, null, null);
	}
	

}
