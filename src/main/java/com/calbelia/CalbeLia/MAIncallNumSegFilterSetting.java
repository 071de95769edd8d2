/*
 * Shows the incoming-call number-segment filters stored through MASMSDbHelper as a checkable list.
 * The user can add a segment through a numeric input dialog and delete the checked ones after
 * confirmation. Selection lives in the adapter's position-keyed map rather than in the row views,
 * so onItemClick writes it and getView restores it when rows are recycled. Every add or delete
 * goes through the database, and then showNumSegList reloads the whole list, which also resets all
 * checks. An add the database accepts also raises a counter in AntiharassmentPreferences.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.antiharassment.AntiharassmentPreferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MAIncallNumSegFilterSetting extends MAActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button addNum;
	private Button delNum;
	private ListView lv;

	/**
	 * Held so the anonymous dialog listeners and the statistics calls can reach the activity as a
	 * Context.
	 */
	private MAIncallNumSegFilterSetting me;

	public void onCreate(Bundle savedInstanceState) {
		me = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ma_incall_filter_numseg_setting);
		addNum = (Button) findViewById(R.id.btn_numSeg_add_incall);
		delNum = (Button) findViewById(R.id.btn_numSeg_delete_incall);
		addNum.setOnClickListener(this);
		delNum.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.ma_filter_number_seg_list_incall);
		lv.setOnItemClickListener(this);
		showNumSegList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the statistics service sees each visit to this
		// screen.
		StatService.onResume(me);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(me);
	}
	
	private MyAdapter adapter;
	/**
	 * Same list object the adapter holds as mList, so positions in adapter.map index numList
	 * directly in delNumSegItems.
	 */
	private List<Map<String, Object>> numList;

	/**
	 * Clears the old adapter's selection map and rows before loading a fresh list from the
	 * database, so earlier checks are dropped and every row starts unchecked.
	 */
	private void showNumSegList() {//得到list
		if (adapter != null) {
			adapter.map.clear();
			adapter.mList.clear();
		}
		numList = MASMSDbHelper.getDBHelper(this).getIncallFilterNumSegs();
		adapter = new MyAdapter(this, numList,
				R.layout.ma_sms_filter_advance_setting_item,
				new String[] { "num" }, new int[] { R.id.tv_numSeg });
		lv.setAdapter(adapter);
	}

	/**
	 * The statistics event is recorded when the button is pressed, before the user confirms or
	 * cancels the dialog that follows.
	 */
	public void onClick(View v) {
		if (v == addNum) {
			showInsertNumSegDialog();
			StatService.onEvent(me, "007-003-010", "incall_filter_numSeg_add");
			MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-010");
		} else if (v == delNum) {
			doDeleteItems();
			StatService.onEvent(me, "007-003-011", "incall_filter_numSeg_del");
			MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-011");
		}
	}

	/**
	 * With checked rows the dialog asks for confirmation and offers Cancel. With none it only
	 * shows a notice, but its OK button still runs delNumSegItems, which then passes an empty list
	 * to the helper.
	 */
	private void doDeleteItems() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this).setIcon(
				R.drawable.important).setTitle(R.string.ma_notify).setPositiveButton(R.string.ma_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						delNumSegItems();
					}
				});
		if (isHaveSelectedItems()) {
			dlg.setMessage(R.string.ma_delete_confirm).setNegativeButton(
					R.string.ma_Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
		} else {
			dlg.setMessage(R.string.ma_no_item_selected);
		}
		dlg.create();
		dlg.show();

	}

	/**
	 * Scans positions from last to first and stops at the first checked one; a position missing
	 * from the map counts as unchecked.
	 */
	private boolean isHaveSelectedItems() {
		boolean result = false;
		int j = adapter.getCount();
		Boolean bChk = false;
		for (int i = j - 1; i >= 0; i--) {
			bChk = adapter.map.get(i) == null ? false : adapter.map.get(i);
			if (bChk) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Toggles the row's visible checkbox and mirrors its new state into adapter.map under the
	 * clicked position, so the choice survives row recycling.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.cb_numSeg);
		checkBox.toggle();
		adapter.map.put(arg2, checkBox.isChecked());

	}

	/**
	 * Reads rows straight from mList and keeps per-position check state in map, which the
	 * constructor fills with false for every row.
	 */
	private class MyAdapter extends SimpleAdapter {
		Map<Integer, Boolean> map;

		LayoutInflater mInflater;
		private List<? extends Map<String, ?>> mList;

		public MyAdapter(Context context,
				List<Map<String, Object>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

			mInflater = LayoutInflater.from(context);
			map = new HashMap<Integer, Boolean>();
			mList = data;
			// 初始化设置所有checkbox都为未选择

			for (int i = 0; i < data.size(); i++) {
				map.put(i, false);
			}

		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		public long getItemId(int arg0) {

			return arg0;
		}

		/**
		 * Reuses the recycled row when one is given. Each call resets the icon, the text from the
		 * row's "num" entry and the checkbox from map, so a recycled view never keeps the previous
		 * row's check.
		 */
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			if (arg1 == null) {

				arg1 = mInflater.inflate(
						R.layout.ma_sms_filter_advance_setting_item, null);
			}
			ImageView keyImg = (ImageView) arg1.findViewById(R.id.img_numSeg);
			keyImg.setBackgroundResource(R.drawable.ipdial);

			TextView tP = (TextView) arg1.findViewById(R.id.tv_numSeg);
			tP.setText((String) mList.get(arg0).get("num"));

			CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.cb_numSeg);
			Boolean bChk = map.get(arg0);

			checkBox.setChecked(bChk == null ? false : bChk);

			return arg1;
		}

	}

	/**
	 * Empty input is ignored and a duplicate only shows a toast. Otherwise the segment is
	 * inserted, the preference counter grows by one only when the insert does not return -1, and
	 * the list is reloaded either way.
	 */
	private void showInsertNumSegDialog() {
		AlertDialog.Builder insertDialog = new AlertDialog.Builder(this);
		insertDialog.setTitle(getResources().getString(
				R.string.ma_input_num_seg));
		final EditText add = new EditText(this);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		add.setLayoutParams(ll);
		add.setHint(R.string.ma_input_filter_num_start);
		add.setInputType(InputType.TYPE_CLASS_NUMBER);
		insertDialog.setView(add);
		insertDialog.setPositiveButton(R.string.ma_add,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (add.getText().length() != 0) {
							String num = add.getText().toString();
							boolean isExist = isNumSegExist(num);
							if (!isExist) {
								if (MASMSDbHelper.getDBHelper(me)
										.addIncallNumSegFilter(num) != -1)
									AntiharassmentPreferences
											.setIncallFilterNumsegOn(AntiharassmentPreferences
													.getIncallFilterNumsegOn() + 1);
								showNumSegList();
							} else
								Toast.makeText(me, R.string.ma_num_seg_exist,
										Toast.LENGTH_LONG).show();
						}
					}
				});
		insertDialog.setNegativeButton(R.string.ma_Cancel, null);
		insertDialog.create().show();
	}

	/**
	 * Queries the database afresh and compares whole strings exactly, so "139" and "1390" count as
	 * different segments.
	 */
	private boolean isNumSegExist(String num) {
		boolean result = false;
		List<Map<String, Object>> nums = MASMSDbHelper.getDBHelper(me)
				.getIncallFilterNumSegs();
		String seg = "";
		for (int i = 0; i < nums.size(); i++) {
			seg = nums.get(i).get("num").toString();
			if (num.equals(seg)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Walks positions from last to first and collects the "num" of each checked row, then deletes
	 * them in one call and reloads. For example, with rows "130", "131", "132" and positions 0 and
	 * 2 checked, nums becomes ["132", "130"].
	 */
	private void delNumSegItems() {
		Boolean bChk = false;// 是否选中了该列
		int j = adapter.getCount();
		List<String> nums = new ArrayList<String>();
		for (int i = j - 1; i >= 0; i--) {
			bChk = adapter.map.get(i) == null ? false : adapter.map.get(i);
			Log.d("nvvvvvvvvvvvvvvvvv",String.valueOf(adapter.map.get(i)));
			if (bChk) {
				String str = numList.get(i).get("num").toString();
				nums.add(str);							
			} 
		}
		MASMSDbHelper.getDBHelper(this).delIncallNumSegFilter(nums);
		showNumSegList();
	}
}
