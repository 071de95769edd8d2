/*
 * Manages the time ranges during which the incoming-call filter runs, each paired with a block
 * role. showTimeList loads the ranges from AntiharassmentDbHelper into timeList, which MyAdapter
 * displays. Adding a range, changing its role and deleting it each write to the database first,
 * then edit timeList in place before notifyDataSetChanged. In the add dialog, two 24-hour pickers
 * report changes through timeListener into static fields, and those fields, not the pickers,
 * supply the values that are checked for clashes and stored. Umeng analytics calls bracket the
 * visible lifetime.
 */
package com.calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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

public class PhoneCustomTimeActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	/**
	 * These are the keys read from each row map. TIME_RANGE and INCALL_FILTER_RUNNING_BLOCKROLE
	 * are displayed, and ID is the database key passed to update and delete calls.
	 */
	public static final String TIME_RANGE = "time_range";

	public static final String INCALL_FILTER_RUNNING_BLOCKROLE = "blockRole";

	public static final String ID = "id";

	private Button addButton;
	private ListView lv;
	/**
	 * Same object as this; used where an inner class needs the activity as a Context.
	 */
	private PhoneCustomTimeActivity me;
	private MyAdapter adapter;

	private TimePicker startTime;

	private TimePicker endTime;

	private ImageView back;

	private TextView title;

	private View timeChoice;

	private AlertDialog.Builder builder;

	// last chosen start and end time, kept between dialogs
	private static int tsh = 0;

	/**
	 * These fields are static, so they also survive finishing and recreating the activity for as
	 * long as the process lives. The defaults give a range of 00:00 to 23:59.
	 */
	private static int tsm = 0;

	private static int teh = 23;

	private static int tem = 59;

	private List<Map<String, String>> timeList;

	/**
	 * Copies each picker change into the static fields. The positive button reads only those
	 * fields, so an untouched picker submits the remembered or default value.
	 */
	private OnTimeChangedListener timeListener = new OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			if (view == startTime) {
				tsh = hourOfDay;
				tsm = minute;
			} else if (view == endTime) {
				teh = hourOfDay;
				tem = minute;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_custom_setting_layout);
		me = this;

		back = (ImageView) findViewById(R.id.im_title_left);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.ms_avm_custom_time));
		addButton = (Button) findViewById(R.id.add_btn);
		addButton.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.list);
		lv.setOnItemClickListener(this);

		showTimeList();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "avmphonecustomtime");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "avmphonecustomtime");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Replaces timeList and the adapter with a fresh copy from the database; called once from
	 * onCreate.
	 */
	private void showTimeList() {
		timeList = AntiharassmentDbHelper.getInstance()
				.getIncallFilterRunningTimeList();

		adapter = new MyAdapter(this, timeList,
				R.layout.antiharassment_custom_time_item, new String[] {
						TIME_RANGE, INCALL_FILTER_RUNNING_BLOCKROLE },
				new int[] { R.id.custom_time_tv, R.id.custom_role_tv });

		lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v == addButton) {
			showAddDialog();
		} else if (v == back) {
			finish();
		}
	}

	private void showAddDialog() {
		builder = new AlertDialog.Builder(this);

		timeChoice = LayoutInflater.from(me).inflate(
				R.layout.antiharassment_filter_time_add_dialog, null);

		startTime = (TimePicker) timeChoice.findViewById(R.id.tp_time_start);
		endTime = (TimePicker) timeChoice.findViewById(R.id.tp_time_end);

		// The pickers are restored from the statics, so a reopened dialog starts at the last
		// chosen times.
		startTime.setIs24HourView(true);
		endTime.setIs24HourView(true);

		startTime.setCurrentHour(tsh);
		startTime.setCurrentMinute(tsm);
		endTime.setCurrentHour(teh);
		endTime.setCurrentMinute(tem);

		startTime.setOnTimeChangedListener(timeListener);
		endTime.setOnTimeChangedListener(timeListener);

		builder.setTitle(R.string.antiharassment_time_range_setting);

		builder.setView(timeChoice);

		builder.setPositiveButton(R.string.ms_add,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The clash test is left entirely to the database helper. On a clash
						// nothing is stored and a failure toast is shown; the dialog closes either
						// way.
						boolean isClash = AntiharassmentDbHelper.getInstance()
								.isIncallRunningTimeAddClash(tsh, tsm, teh, tem);
						if (!isClash) {

							addIncallTimeToDB(tsh, tsm, teh, tem);
						} else {
							Toast.makeText(me, R.string.ms_add_fail,
									Toast.LENGTH_LONG).show();
						}
					}

				});
		builder.setNegativeButton(R.string.ms_cancel, null);
		builder.create().show();

	}

	/**
	 * Stores the range with block role 0 and mirrors it into timeList. ID holds the returned row
	 * value as text, TIME_RANGE holds the helper's formatted text, and the role entry holds the
	 * name for role 0. The time text reads the static tsh and tsm; these equal tbh and tbm because
	 * the only caller passes the statics.
	 */
	private void addIncallTimeToDB(int tbh, int tbm, int teh, int tem) {
		long re = AntiharassmentDbHelper.getInstance()
				.addIncallFilterRunningTime(tbh, tbm, teh, tem, 0);
		// The count read by getIncallFilterTimeOn grows only when the insert did not return -1.
		if (re != -1) {
			AntiharassmentPreferences.setIncallFilterTimeOn(AntiharassmentPreferences.getIncallFilterTimeOn() +1);
		}
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(ID, String.valueOf(re));
		String temp = AntiharassmentDbHelper.getInstance().convertTimeToString(
				tsh, tsm, teh, tem);
		hm.put(TIME_RANGE, temp);
		hm.put(INCALL_FILTER_RUNNING_BLOCKROLE, AntiharassmentDbHelper.getInstance()
				.getBlockRoleString(0));
		timeList.add(hm);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Tapping a row opens the roles in incall_block_roles_items. The index of the chosen item
	 * becomes the stored block role, so the array order must match the role numbers
	 * getBlockRoleString takes.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		final int idxinView = position;
		Dialog dlg = new AlertDialog.Builder(this)
				.setTitle(R.string.antiharassment_incallroles)
				.setItems(R.array.incall_block_roles_items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								updateIncallBlockRole(which, idxinView);
							}
						}).create();
		dlg.show();
	}


	/**
	 * Updates the database by the row's ID, then replaces the row's role text with
	 * getBlockRoleString for the same number. For example, picking the third item stores 2.
	 */
	private void updateIncallBlockRole(int blockRole, int position) {
		String id = timeList.get(position).get(ID);
		AntiharassmentDbHelper.getInstance().updateIncallFilterBlockRole(id,
				blockRole);
		timeList.get(position).put(INCALL_FILTER_RUNNING_BLOCKROLE,
				AntiharassmentDbHelper.getInstance().getBlockRoleString(blockRole));
		adapter.notifyDataSetChanged();
	}

	public class MyAdapter extends SimpleAdapter {
		private Button delete = null;

		public MyAdapter(Context context, List<Map<String, String>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			// The field is overwritten for each row built, so it only holds the last row's button;
			// each listener captures its own position.
			delete = ((Button) view.findViewById(R.id.del_btn));
			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes by the row's ID and removes the same index from timeList. The
					// position was captured when this row view was last built.
					AntiharassmentDbHelper.getInstance()
							.delIncallFilterRunningTime(
									(String) timeList.get(position).get(ID));
					timeList.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(PhoneCustomTimeActivity.this,
							getResources().getString(R.string.ms_ad_delete_success),
							Toast.LENGTH_LONG).show();

				}
			});
			return view;
		}
	}

}
