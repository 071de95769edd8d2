/*
 * Lists incoming-call filter time ranges stored through AntiharassmentDbHelper, each with a
 * block-role label. The user can add a range with two 24-hour TimePickers, delete a range from its
 * row, or tap a row to pick its block role from a single-choice list. timeList backs the adapter:
 * adding reloads everything through showTimeList, while deletes and role changes edit timeList in
 * place and call notifyDataSetChanged. The last picked start and end times are kept in static
 * fields, so they preset the pickers the next time the dialog opens. A successful insert
 * increments a counter in AntiharassmentPreferences.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.trafficstates.MS_TR_MySharedpreference;

public class PhoneCustomTimeActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Keys of each timeList map: ID holds the database row id as a string, while TIME_RANGE and
	 * the block-role key hold the display texts bound to custom_time_tv and custom_role_tv.
	 */
	public static final String ID = "id";
	public static final String TIME_RANGE = "time_range";
	public static final String INCALL_FILTER_RUNNING_BLOCKROLE = "blockRole";
	
	private List<Map<String, String>> timeList;
	/**
	 * Start hour/minute and end hour/minute, defaulting to 0:00–23:59. They are static, so they
	 * outlive this activity instance within the process.
	 */
	private static int tsh = 0, tsm = 0, teh = 23, tem = 59;
	private MyAdapter adapter;
	private TimePicker startTime, endTime;
	private Button addButton;
	private Button cancelButton;
	private Button list_cancle_dialog_btn;
	private ListView lv, listView1;
	private Dialog dialog,list_dialog;
	private View timeChoice, listdialogview;
	private TextView title, time, list_dialog_title;
	private ImageView back;
	private AlertDialog.Builder builder;
	private PhoneCustomTimeActivity me;
	private MS_TR_MySharedpreference shared;
	
	// Remembers the last picked start and end times across dialogs
	private OnTimeChangedListener timeListener = new OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// Matches by identity against the pickers of the most recently built add dialog.
			if (view == startTime) {
				tsh = hourOfDay;
				tsm = minute;
			} else if (view == endTime) {
				teh = hourOfDay;
				tem = minute;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_custom_setting_layout);
		// Kept so the click handler can finish the activity.
		me = this;
		back = (ImageView) findViewById(R.id.im_title_left);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_title);
		time = (TextView) findViewById(R.id.empty);
		title.setText(getResources()
				.getString(R.string.ms_avm_custom_time));
		addButton = (Button) findViewById(R.id.add_btn);
		addButton.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.list);
		lv.setOnItemClickListener(this);
		showTimeList();

	}
	
	@Override
	public void onResume(){ 
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this,"avmphonecustomtime");
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		MobclickAgent.onEventEnd(this, "avmphonecustomtime");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Replaces both timeList and adapter with new ones built from a fresh query, so the rows
	 * always match the database afterwards. An empty result shows the "no time" label.
	 */
	private void showTimeList() {
		timeList = AntiharassmentDbHelper.getInstance()
				.getIncallFilterRunningTimeList();
		adapter = new MyAdapter(this, timeList,
				R.layout.antiharassment_custom_time_item, new String[] {
						TIME_RANGE, INCALL_FILTER_RUNNING_BLOCKROLE }, new int[] {
						R.id.custom_time_tv, R.id.custom_role_tv });
		lv.setAdapter(adapter);
		if (lv.getCount() <= 0) {
			time.setVisibility(View.VISIBLE);
			time.setText(getResources()
					.getString(R.string.ms_layout_avm_no_time));
		} else {
			time.setVisibility(View.GONE);
		}
	}
	/**
	 * Each call repoints startTime, endTime and addButton at the new dialog's views; after this,
	 * addButton no longer refers to the screen's add button.
	 */
	private void showAddDialog() {
		dialog = new Dialog(this,R.style.dialog);
		timeChoice = LayoutInflater.from(this).inflate(R.layout.customdate_dialog, null);
		startTime = (TimePicker) timeChoice.findViewById(R.id.tp_time_start);
		endTime = (TimePicker) timeChoice.findViewById(R.id.tp_time_end);
		addButton = (Button) timeChoice.findViewById(R.id.addButton);
		cancelButton = (Button) timeChoice.findViewById(R.id.cancelButton);
		startTime.setIs24HourView(true);
		endTime.setIs24HourView(true);
		
		// Presets come from the static values; for example, after a previous pick of 22:30–07:00,
		// the next dialog opens showing those times.
		startTime.setCurrentHour(tsh);
		startTime.setCurrentMinute(tsm);
		endTime.setCurrentHour(teh);
		endTime.setCurrentMinute(tem);
		startTime.setOnTimeChangedListener(timeListener);
		endTime.setOnTimeChangedListener(timeListener);
		dialog.setContentView(timeChoice);

		addButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// The clash check uses the static values set by timeListener, not values read back
				// from the pickers, so a picker left untouched contributes its preset. On a clash
				// the dialog stays open and a toast is shown.
				boolean isClash = AntiharassmentDbHelper.getInstance().isIncallRunningTimeAddClash(tsh, tsm, teh, tem);
				if(!isClash) {
					addIncallTimeToDB(tsh, tsm, teh, tem);
					time.setVisibility(View.GONE);
					dialog.dismiss();
					// Reloads from the database, replacing the list addIncallTimeToDB just
					// appended to.
					showTimeList();
				} else {
					Toast.makeText(PhoneCustomTimeActivity.this, PhoneCustomTimeActivity.this.getResources().getString(R.string.ms_add_fail), Toast.LENGTH_LONG).show();
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Stores the range with block role 0. The parameters teh/tem shadow the static fields, while
	 * tsh/tsm below are the statics; the only caller passes the statics, so the values agree. The
	 * map is appended even when the insert returns -1, using "-1" as its id.
	 */
	private void addIncallTimeToDB(int tbh, int tbm, int teh, int tem) {
		long re = AntiharassmentDbHelper.getInstance().addIncallFilterRunningTime(tbh, tbm, teh, tem, 0);
		if(re != -1) {
			AntiharassmentPreferences.setIncallFilterTimeOn(AntiharassmentPreferences.getIncallFilterTimeOn() + 1);
		}
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(ID, String.valueOf(re));
		String temp = AntiharassmentDbHelper.getInstance().convertTimeToString(tsh, tsm, teh, tem);
		hm.put(TIME_RANGE, temp);
		hm.put(INCALL_FILTER_RUNNING_BLOCKROLE, AntiharassmentDbHelper.getInstance().getBlockRoleString(0));
		timeList.add(hm);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Binds the range and role text per row and adds a delete button handler that captures the row
	 * position.
	 */
	public class MyAdapter extends SimpleAdapter {
		
		private Button delete = null;
		
		public MyAdapter(Context context, List<Map<String, String>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			delete = (Button)view.findViewById(R.id.del_btn);
			delete.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Deletes by the row id stored under ID, then removes the entry so the adapter
					// drops the row.
					AntiharassmentDbHelper.getInstance().delIncallFilterRunningTime(timeList.get(position).get(ID)); 
					timeList.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(PhoneCustomTimeActivity.this, PhoneCustomTimeActivity.this.getResources().getString(R.string.ms_ad_delete_success), Toast.LENGTH_LONG).show();
				}
			});
			return view;
		}
	}

	/**
	 * Tapping a row opens a role picker; the row index is copied to idxinView because the inner
	 * listener's own position parameter means the chosen role.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
			long arg3) {
		final int idxinView = position;
		list_dialog = new Dialog(this,R.style.dialog);
		listdialogview = LayoutInflater.from(this).inflate(R.layout.tr_list_dialog, null);
		list_dialog.setContentView(listdialogview);
		list_dialog_title=(TextView)listdialogview.findViewById(R.id.list_dialog_title);
		listView1=(ListView)listdialogview.findViewById(R.id.listView1);
		list_cancle_dialog_btn=(Button)listdialogview.findViewById(R.id.list_cancle_dialog_btn);
		list_dialog_title.setText(R.string.antiharassment_incallroles);
		listView1.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_single_choice,
						getResources().getStringArray(R.array.incall_block_roles_items)){
							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								// The cast holds because simple_list_item_single_choice has a
								// CheckedTextView as its root.
								CheckedTextView v1 = (CheckedTextView) super.getView(position, convertView, parent);
								v1.setTextColor(getResources().getColor(R.color.titlehui));		
								v1.setTextSize(20);
								return v1;
							}
		});
		// No item is pre-checked here, so the dialog opens with nothing selected.
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list_dialog.show();	
		
		listView1.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listView1.setItemChecked(position, true);
				// The role's index in incall_block_roles_items is passed as the blockRole value
				// stored in the database.
				updateIncallBlockRole(position, idxinView);
				list_dialog.dismiss();
			}
		});
		list_cancle_dialog_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				list_dialog.dismiss();
			}
		});
	}
	

	
	/**
	 * Same role list as onItemClick, but it pre-checks the item at shared.getposition2() and
	 * passes that same value as the time-list row to update.
	 */
	private void showBlockRoleList_dialog() {
		list_dialog = new Dialog(this,R.style.dialog);
		listdialogview = LayoutInflater.from(this).inflate(R.layout.tr_list_dialog, null);
		list_dialog.setContentView(listdialogview);
		list_dialog_title=(TextView)listdialogview.findViewById(R.id.list_dialog_title);
		listView1=(ListView)listdialogview.findViewById(R.id.listView1);
		list_cancle_dialog_btn=(Button)listdialogview.findViewById(R.id.list_cancle_dialog_btn);
		list_dialog_title.setText(R.string.antiharassment_incallroles);
		listView1.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_single_choice,
						getResources().getStringArray(R.array.incall_block_roles_items)){
							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								CheckedTextView v1 = (CheckedTextView) super.getView(position, convertView, parent);
								v1.setTextColor(getResources().getColor(R.color.titlehui));		
								v1.setTextSize(20);
								return v1;
							}
		});
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		final Integer a = shared.getposition2();
		listView1.setItemChecked(a, true);
		list_dialog.show();	
		listView1.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listView1.setItemChecked(position, true);
				updateIncallBlockRole(position, a);
				list_dialog.dismiss();
			}
		});
		list_cancle_dialog_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				list_dialog.dismiss();
			}
		});
	}
	
	/**
	 * Argument order is role first, then row index; position must be a valid index into timeList.
	 * The database row is updated by id, then only the label in memory is changed.
	 */
	private void updateIncallBlockRole(int blockRole, int position) {
		String id = timeList.get(position).get(PhoneCustomTimeActivity.ID);
		AntiharassmentDbHelper.getInstance().updateIncallFilterBlockRole(id, blockRole);
		timeList.get(position).put(INCALL_FILTER_RUNNING_BLOCKROLE, AntiharassmentDbHelper.getInstance().getBlockRoleString(blockRole));
		adapter.notifyDataSetChanged();
	}
	

	@Override
	public void onClick(View v){
		if(v.getId() == R.id.add_btn) {
			showAddDialog();
			// Hides the empty label as soon as the add dialog opens, even if that dialog is later
			// cancelled.
			time.setVisibility(View.GONE);
		} else if(v.getId() == R.id.im_title_left) { 
			me.finish();
		}
	}

	
}
