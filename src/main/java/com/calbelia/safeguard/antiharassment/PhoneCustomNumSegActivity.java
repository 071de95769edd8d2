/*
 * Manages the list of incoming-call number segments used by the anti-harassment filter. onCreate
 * loads the stored segments from AntiharassmentDbHelper into numberSegList, which backs the list
 * view through MyAdapter. The add dialog and each row's delete button write to the database first,
 * then edit that same list in place and call notifyDataSetChanged, so the screen updates without a
 * reload. A successful add also raises a count kept in AntiharassmentPreferences. Umeng analytics
 * calls bracket the screen's visible lifetime.
 */
package com.calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneCustomNumSegActivity extends Activity implements
		OnClickListener {

	private Button add;
	private ListView list;
	private ImageView back;
	private TextView title;
	/**
	 * Each row is a map whose "num" key holds the segment text. The adapter, the add dialog and
	 * the delete buttons all share this one list object, so every change must go through it.
	 */
	private List<Map<String, Object>> numberSegList;
	private MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_custom_setting_layout);

		list = (ListView) findViewById(R.id.list);
		add = (Button) findViewById(R.id.add_btn);
		back = (ImageView) findViewById(R.id.im_title_left);
		title = (TextView) findViewById(R.id.tv_title);

		title.setText(getResources().getString(R.string.ms_avm_custom_numfirst));

		numberSegList = AntiharassmentDbHelper.getInstance()
				.getIncallFilterNumSegs();

		// Only the "num" value of each row is shown, in keyword_tv. The adapter keeps a reference
		// to numberSegList, so later add and remove calls on that list appear after
		// notifyDataSetChanged.
		adapter = new MyAdapter(this, numberSegList,
				R.layout.antiharassment_keyword_list_item,
				new String[] { "num" }, new int[] { R.id.keyword_tv }) {
		};

		list.setAdapter(adapter);

		add.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_left:
			finish();
			break;
		case R.id.add_btn:
			showInsertNumSegDialog();
			break;
		}
	}

	private void showInsertNumSegDialog() {
		AlertDialog.Builder insertDialog = new AlertDialog.Builder(this);

		insertDialog.setTitle(getResources().getString(
				R.string.antiharassment_input_num_seg));

		// This local EditText hides the add button field inside this method; TYPE_CLASS_NUMBER
		// brings up a digit keyboard.
		final EditText add = new EditText(this);
		LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		add.setLayoutParams(ll);
		add.setHint(R.string.antiharassment_input_filter_num_start);
		add.setInputType(InputType.TYPE_CLASS_NUMBER);

		insertDialog.setView(add);
		insertDialog.setPositiveButton(getResources().getString(R.string.ms_add),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Empty input just closes the dialog without storing anything.
						if (add.getText().length() != 0) {
							final String num = add.getText().toString();
							// Duplicates are checked against the database, not against
							// numberSegList.
							boolean isExist = isNumSegExist(num);
							if (!isExist) {
								long re = AntiharassmentDbHelper.getInstance()
										.addIncallNumSegFilter(num);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("num", num);
								// The new row goes to the end of the list and shows after
								// notifyDataSetChanged. The count read by getIncallFilterNumsegOn
								// grows by one only when the insert did not return -1.
								numberSegList.add(map);
								adapter.notifyDataSetChanged();
								if (re != -1) {
									AntiharassmentPreferences.setIncallFilterNumsegOn(AntiharassmentPreferences
											.getIncallFilterNumsegOn() + 1);
								}
							} else {
								// the same number segment may not be added twice
								Toast.makeText(
										PhoneCustomNumSegActivity.this,
										getResources().getString(R.string.antiharassment_num_seg_exist),
										Toast.LENGTH_LONG).show();
							}
						}
					}

				});
		insertDialog.setNegativeButton(getResources().getString(R.string.ms_cancel), null);
		insertDialog.create().show();

	}

	/**
	 * Re-reads every stored segment and returns true on the first exact string match, so "138" and
	 * "1380" count as different segments. An empty table gives false.
	 */
	private boolean isNumSegExist(String num) {
		boolean result = false;
		List<Map<String, Object>> nums = AntiharassmentDbHelper.getInstance()
				.getIncallFilterNumSegs();

		for (int i = 0; i < nums.size(); i++) {
			String seg = nums.get(i).get("num").toString();
			if (num.equals(seg)) {
				result = true;
				break;
			}
		}

		return result;
	}
	/**
	 * onResume and onPause report the page session to Umeng. The "avmphonecustomnum" timed event
	 * starts here and ends in onStop, so it spans each resume to the next stop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "avmphonecustomnum");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "avmphonecustomnum");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Adds a working delete button to every row that SimpleAdapter builds from the "num" mapping.
	 */
	class MyAdapter extends SimpleAdapter {
		private Button delete = null;

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			// The field is overwritten for each row built, so it only ever holds the last row's
			// button; each listener captures its own position instead.
			delete = ((Button) view.findViewById(R.id.del_btn));
			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Deletes by the segment text at the captured position, then removes that same
					// index from the list. The position is the one the row had when getView last
					// ran; notifyDataSetChanged rebuilds the rows, so later taps see current
					// indices.
					AntiharassmentDbHelper.getInstance().delIncallNumSegFilter(
							(String) numberSegList.get(position).get("num"));
					numberSegList.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(PhoneCustomNumSegActivity.this, getResources().getString(R.string.ms_ad_delete_success),
							Toast.LENGTH_LONG).show();

				}
			});

			return view;
		}

	};
}
