/*
 * Shows the user's blocked call areas, each a province and city pair kept through
 * AntiharassmentDbHelper, and lets the user add or delete them. onCreate loads blockAreaList and
 * binds it to MyAdapter. The add button opens a dialog whose province spinner refills the city
 * spinner; confirming writes the pair to the database and appends it to blockAreaList. Each row's
 * delete button removes its pair from the database and from the list. An analytics session and a
 * timed event run from onResume until onPause and onStop.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneCustomAreaActivity extends Activity implements
		View.OnClickListener {

	private TextView title;
	private ListView list;
	private TextView area;
	private Button add;
	private ImageView back;
	private MyAdapter adapter;
	/**
	 * Map keys for each area row. The in-memory list, the row text and the delete call all read
	 * these keys from the maps that getIncallFilterBlockArea returns.
	 */
	public static final String INCALL_FILTER_AREA_PROVINCE = "area_province";
	public static final String INCALL_FILTER_AREA_CITY = "area_city";
	public static final String INCALL_FILTER_AREA_STATUS = "area_filter_status";
	private List<Map<String, String>> blockAreaList;
	private Button addButton, cancelButton;
	private Dialog dialog;
	private View dialogView;
	private Spinner small, big;
	private View v;
	/**
	 * Last selections reported by the dialog spinners; they start empty and keep their values
	 * across dialog openings.
	 */
	private String provinceStr = "", cityStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_custom_setting_layout);
		list = (ListView) findViewById(R.id.list);
		area = (TextView) findViewById(R.id.empty);
		add = (Button) findViewById(R.id.add_btn);
		back = (ImageView) findViewById(R.id.im_title_left);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.antiharassment_custom_area));
		blockAreaList = AntiharassmentDbHelper.getInstance()
				.getIncallFilterBlockArea();

		// The combined key "area_province area_city" matches no map entry, so SimpleAdapter binds
		// an empty string and MyAdapter.getView sets the text itself.
		adapter = new MyAdapter(this, blockAreaList,
				R.layout.antiharassment_keyword_list_item,
				new String[] { INCALL_FILTER_AREA_PROVINCE + " "
						+ INCALL_FILTER_AREA_CITY }, new int[] { R.id.keyword_tv });

		list.setAdapter(adapter);
		// The empty-list message is decided once here; later, choosing a province in the dialog
		// hides it.
		if (list.getCount() <= 0) {
			area.setVisibility(View.VISIBLE);
			area.setText(getResources().getString(R.string.ms_layout_avm_no_area));
		} else {
			area.setVisibility(View.GONE);
		}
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
			showInsertAreaSegDialog();
			break;
		}
	}

	/**
	 * 插入自定义
	 */
	private void showInsertAreaSegDialog() {
		// A new dialog and new views are inflated on every call, so the spinners and buttons start
		// fresh each time.
		LayoutInflater inflater = LayoutInflater.from(this);
		dialog = new Dialog(this, R.style.dialog);
		dialogView = inflater.inflate(R.layout.customarea_dialog, null);
		dialog.setContentView(dialogView);
		addButton = (Button) dialogView.findViewById(R.id.addButton);
		cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
		big = (Spinner) dialogView.findViewById(R.id.sp_area_province1);
		small = (Spinner) dialogView.findViewById(R.id.sp_area_city1);

		/* 获取省份 */
		final Spinner provinceSpinner = (Spinner) big
				.findViewById(R.id.sp_area_province1);
		ArrayAdapter<String> adapterProvince = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, AntiharassmentDbHelper
						.getInstance().getIncallFilterAreaProvince(this));
		adapterProvince
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner.setAdapter(adapterProvince);
		/* 获取城市 */
		final Spinner citySpinner = (Spinner) small
				.findViewById(R.id.sp_area_city1);

		//获取默认的北京地区归属地名
		final ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, AntiharassmentDbHelper
						.getInstance().getIncallFilterAreaCity(getResources().getString(R.string.ms_avm_check_beijing)));
		adapterCity
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(adapterCity);
		AdapterView.OnItemSelectedListener sListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Spinners report a selection of their first item once laid out, so provinceStr
				// and cityStr get values even if the user picks nothing.
				if (arg0 == provinceSpinner) {
					provinceStr = arg0.getItemAtPosition(arg2).toString();

					if (adapterCity != null) {
						// This local adapter, holding the chosen province's cities, replaces the
						// city list; the outer final adapter only supplies the first contents.
						ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(
								PhoneCustomAreaActivity.this,
								android.R.layout.simple_spinner_item,
								AntiharassmentDbHelper.getInstance()
										.getIncallFilterAreaCity(provinceStr));
						adapterCity
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						citySpinner.setAdapter(adapterCity);
						area.setVisibility(View.GONE);
					}
				} else if (arg0 == citySpinner) {
					cityStr = arg0.getItemAtPosition(arg2).toString();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		provinceSpinner.setOnItemSelectedListener(sListener);
		citySpinner.setOnItemSelectedListener(sListener);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds whatever pair the spinners last reported, then closes the dialog.
				addIncallFilterArea(provinceStr, cityStr);
				dialog.cancel();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void addIncallFilterArea(String province, String city) {
		// A nonzero result raises the stored area-filter count by one. The pair is appended to
		// blockAreaList and redrawn whatever the result.
		int re = AntiharassmentDbHelper.getInstance().addIncallFilterAreaStatus(
				province, city);
		 if (re != 0)
			 AntiharassmentPreferences
			 .setIncallFilterAreaOn(AntiharassmentPreferences.getIncallFilterAreaOn() + 1);
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(INCALL_FILTER_AREA_PROVINCE, province);
		hm.put(INCALL_FILTER_AREA_CITY, city);
		blockAreaList.add(hm);
		adapter.notifyDataSetChanged();
	}

	class MyAdapter extends SimpleAdapter {

		private Button delete = null;

		private TextView tv = null;

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// super.getView inflates or reuses the row and binds the empty text noted above. The
			// delete listener is replaced on each call so that it uses this row's position.
			View view = super.getView(position, convertView, parent);
			tv = (TextView) view.findViewById(R.id.keyword_tv);
			delete = (Button) view.findViewById(R.id.del_btn);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The database row is matched by this position's province and city, then the
					// same index is removed from blockAreaList before the adapter redraws;
					// duration 1 gives a long toast.
					AntiharassmentDbHelper.getInstance().deleteIncallFilterBlockArea(
							blockAreaList.get(position).get(
									INCALL_FILTER_AREA_PROVINCE),
							blockAreaList.get(position).get(
									INCALL_FILTER_AREA_CITY));
					blockAreaList.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(PhoneCustomAreaActivity.this,
							PhoneCustomAreaActivity.this.getResources().getString(R.string.ms_ad_delete_success),
							1).show();
				}
			});
			tv.setText(blockAreaList.get(position).get(INCALL_FILTER_AREA_PROVINCE)
					+ " "
					+ blockAreaList.get(position).get(INCALL_FILTER_AREA_CITY));

			return view;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Session tracking here pairs with onPause, and the timed event begun here ends in onStop.
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "avmcustomarea");
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "avmcustomarea");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
