/*
 * Lists the province and city entries of the incoming-call area filter and lets the user add or
 * delete them. Rows come from MASMSDbHelper.getIncallFilterBlockArea as maps keyed by
 * INCALL_FILTER_AREA_PROVINCE and INCALL_FILTER_AREA_CITY, and MyAdapter keeps a
 * position-to-checked map that row taps update. Adding goes through a dialog whose province and
 * city spinners store their picks in provinceStr and cityStr. Deleting collects the checked rows
 * and passes them to the database. After either change showIncallFilterBlockArea reloads the list
 * with a fresh adapter, so all check marks reset.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.antiharassment.AntiharassmentPreferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MAIncallAreaFilterSetting extends MAActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public final static String INCALL_FILTER_AREA_PROVINCE = "area_province";
	// 号码归属地城市表头
	public final static String INCALL_FILTER_AREA_CITY = "area_city";

	public final static String INCALL_FILTER_AREA_STATUS = "area_filter_status";
	private MAIncallAreaFilterSetting me;
	private Button areaAddBtn;
	private Button areaDelBtn;
	private ListView lv;
	/**
	 * Rows currently shown; list positions index it directly, which getSelectBlockAreaItems relies
	 * on.
	 */
	private List<Map<String, String>> blockArea;
	private MyAdapter adapter;
	/**
	 * Latest spinner picks, read by the add dialog's positive button; they start empty and keep
	 * their values between dialogs until a spinner reports a new selection.
	 */
	private String provinceStr = "";
	private String cityStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ma_incall_filter_area_setting);
		me = this;
		areaAddBtn = (Button) findViewById(R.id.btn_area_add_incall);
		areaDelBtn = (Button) findViewById(R.id.btn_area_delete_incall);
		lv = (ListView) findViewById(R.id.ma_filter_area_filter_list_incall);
		areaAddBtn.setOnClickListener(this);
		areaDelBtn.setOnClickListener(this);
		lv.setOnItemClickListener(this);
		showIncallFilterBlockArea();
	}

	/**
	 * StatService is told when the screen resumes here and when it pauses below, as a matching
	 * pair.
	 */
	public void onResume() 
	{
		super.onResume();
		StatService.onResume(me);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		StatService.onPause(me);
	}

	private void doDeleteItems() 
	{
		 // The OK button always calls delAreafilterItems; the confirm text and a Cancel button are
		 // added only when some row is checked.
		 AlertDialog.Builder dlg = new AlertDialog.Builder(this)
                 .setIcon(R.drawable.important)
                 .setTitle(R.string.ma_notify)
                 .setPositiveButton(R.string.ma_OK, new DialogInterface.OnClickListener()
                 {
                     public void onClick(DialogInterface dialog, int whichButton) 
                     {
                    	 delAreafilterItems();
                     }
                 });
		if (isHaveSelectedItems()) 
		{
			dlg.setMessage(R.string.ma_delete_confirm).setNegativeButton(
					R.string.ma_Cancel, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int whichButton) 
						{
							return;
						}
					});
		} 
		else 
		{
			// With nothing checked, the dialog shows only a notice and OK, and OK then runs
			// delAreafilterItems on an empty selection.
			dlg.setMessage(R.string.ma_no_item_selected);
		}
        dlg.create();
		dlg.show();
	}

	private boolean isHaveSelectedItems() 
	{
		boolean result = false;
		int j = adapter.getCount();
		Boolean isChecked = false;
		// Scans from the last row and stops at the first checked one; positions missing from the
		// map count as unchecked.
		for (int i = (j - 1); i >= 0; i--) {
			isChecked = (adapter.map.get(i) == null) ? false
					: adapter.map.get(i);
			if (isChecked) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) 
	{
		if (v == areaAddBtn) 
		{
			showAddAreaDialog();
			// Each click also reports a StatService event and records the same event id through
			// updateCommitInfo.
			StatService.onEvent(me, "007-003-012", "incall_filter_area_add");
			MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-012");
		} 
		else if (v == areaDelBtn) 
		{
			doDeleteItems();
			StatService.onEvent(me, "007-003-013", "incall_filter_area_del");
			MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-013");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// Tapping anywhere on a row flips its check box and copies the new state into adapter.map,
		// which the delete path reads.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_numSeg);
		checkBox.toggle();
		adapter.map.put(position, checkBox.isChecked());
	}

	private void showIncallFilterBlockArea() 
	{

		// The previous adapter's selection map and row list are emptied before reloading; that row
		// list is the same object as the old blockArea.
		if (adapter != null) 
		{
			adapter.map.clear();
			adapter.mList.clear();
		}
		blockArea = MASMSDbHelper.getDBHelper(this).getIncallFilterBlockArea();
		// A new adapter marks every row unchecked; getView sets the row text itself from the
		// province and city keys, so a row with province P and city C shows "P C".
		adapter = new MyAdapter(this, blockArea,
				R.layout.ma_sms_filter_advance_setting_item,
				new String[] { MAIncallAreaFilterSetting.INCALL_FILTER_AREA_PROVINCE + " "+ MAIncallAreaFilterSetting.INCALL_FILTER_AREA_CITY },
				new int[] { R.id.tv_numSeg });
		lv.setAdapter(adapter);
	}

	private void showAddAreaDialog() 
	{
		View areaChoice = LayoutInflater.from(MAIncallAreaFilterSetting.this).inflate(R.layout.ma_incall_filter_area_dialogview, null);

		final Spinner provinceSpinner = (Spinner) areaChoice.findViewById(R.id.sp_area_province);
		ArrayAdapter<String> adapterProvince = new ArrayAdapter<String>(
				MAIncallAreaFilterSetting.this,
				android.R.layout.simple_spinner_item, MASMSDbHelper
						.getDBHelper(this).getIncallFilterAreaProvince(
								MAIncallAreaFilterSetting.this));
		adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner.setAdapter(adapterProvince);

		final Spinner citySpinner = (Spinner) areaChoice.findViewById(R.id.sp_area_city);
		// When phone 1's MCC is anything other than "460", the city spinner is hidden and only a
		// province is chosen in the dialog.
		if (!MAGlobolSettings.getPhone1Mcc().equals("460")) 
		{
			citySpinner.setVisibility(View.GONE);
		}
		final ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(
				MAIncallAreaFilterSetting.this,
				android.R.layout.simple_spinner_item, MASMSDbHelper.getDBHelper(this).getIncallFilterAreaCity("\ufffd\ufffd\ufffd\ufffd"));
		adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(adapterCity);

		AdapterView.OnItemSelectedListener sListener = new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				// Choosing a province stores it and swaps in a new city adapter filled with that
				// province's cities; choosing a city only stores it.
				if (parent == provinceSpinner) 
				{
					provinceStr = parent.getItemAtPosition(position).toString();
					if (adapterCity != null) 
					{
						ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(MAIncallAreaFilterSetting.this,
								android.R.layout.simple_spinner_item,
								MASMSDbHelper.getDBHelper(MAIncallAreaFilterSetting.this).getIncallFilterAreaCity(provinceStr));
							adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							citySpinner.setAdapter(adapterCity);
					}
				} 
				else if (parent == citySpinner) 
				{
					cityStr = parent.getItemAtPosition(position).toString();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		};
		provinceSpinner.setOnItemSelectedListener(sListener);
		citySpinner.setOnItemSelectedListener(sListener);
		AlertDialog.Builder addDialog = new AlertDialog.Builder(this);
		addDialog.setTitle(R.string.ma_choice_area);
		addDialog.setView(areaChoice);
		addDialog.setPositiveButton(R.string.ma_add,
				new DialogInterface.OnClickListener() 
		{
					public void onClick(DialogInterface dialog, int which) 
					{
						// Adds whatever provinceStr and cityStr hold at the moment the button is
						// pressed.
						addIncallFilterArea(provinceStr, cityStr);
					}
				});
		addDialog.setNegativeButton(R.string.ma_Cancel, null);
		addDialog.create().show();

	}

	private void addIncallFilterArea(final String province, final String city) {
		// A non-zero result from the insert raises the area-filter counter in
		// AntiharassmentPreferences by one, and zero leaves it unchanged; the list is reloaded
		// either way.
		int re = MASMSDbHelper.getDBHelper(this).addIncallFilterAreaStatus(province, city);
		if (re != 0) {
			AntiharassmentPreferences.setIncallFilterAreaOn(AntiharassmentPreferences.getIncallFilterAreaOn() + 1);
		}
		showIncallFilterBlockArea();
	}

	private class MyAdapter extends SimpleAdapter 
	{
		/**
		 * Checked state per list position, set to false for every row at construction and updated
		 * by onItemClick.
		 */
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		private List<? extends Map<String, ?>> mList;
		LayoutInflater mInflater;

		public MyAdapter(Context context,List<Map<String, String>> data, int resource,String[] from, int[] to) 
		{
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
			for (int i = 0; i < data.size(); i++) 
				map.put(i, false);
		}

		public int getCount() 
		{
			return mList.size();
		}

		public Object getItem(int position) 
		{
			return mList.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Row views are reused through convertView, and each call resets the icon, text and check
		 * box so a recycled view never keeps another row's state.
		 */
		public View getView(final int position, View convertView,ViewGroup parent) 
		{
            if (convertView == null) 
            {
                    convertView = mInflater.inflate(R.layout.ma_sms_filter_advance_setting_item, null);
                    
                    
            }

            ImageView imgNumSeg = (ImageView) convertView.findViewById(R.id.img_numSeg);
            imgNumSeg.setBackgroundResource(R.drawable.ipdial);
            TextView tP = (TextView) convertView.findViewById(R.id.tv_numSeg);
            tP.setText((String) mList.get(position).get(MAIncallAreaFilterSetting.INCALL_FILTER_AREA_PROVINCE)
            					+ " "
            					+ (String) mList.get(position).get(MAIncallAreaFilterSetting.INCALL_FILTER_AREA_CITY));
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_numSeg);
            Boolean bChk = map.get(position);
            // Positions absent from the map are shown unchecked.
            checkBox.setChecked( (bChk == null) ? false : bChk.booleanValue());
            return convertView;
			
		}
	}

	private List<Map<String, String>> getSelectBlockAreaItems() 
	{
		Boolean isChecked = false;
		String provinceNum = "";
		String cityNum = "";
		int j = adapter.getCount();
		List<Map<String, String>> nums = new ArrayList<Map<String, String>>();
		// Walks from the last row down, so the returned list is in reverse display order; each
		// checked row's province and city are copied into a new map with the same two keys, and
		// both values must be non-null because toString is called on them.
		for (int i = (j - 1); i >= 0; i--) 
		{
			isChecked = (adapter.map.get(i) == null) ? false : adapter.map.get(i);
			if (isChecked) 
			{
				provinceNum = blockArea.get(i).get(
						MAIncallAreaFilterSetting.INCALL_FILTER_AREA_PROVINCE)
						.toString();
				cityNum = blockArea.get(i).get(
						MAIncallAreaFilterSetting.INCALL_FILTER_AREA_CITY)
						.toString();
				Map<String, String> hm = new HashMap<String, String>();
				hm.put(MAIncallAreaFilterSetting.INCALL_FILTER_AREA_PROVINCE,
						provinceNum);
				hm.put(MAIncallAreaFilterSetting.INCALL_FILTER_AREA_CITY,
						cityNum);
				nums.add(hm);

			}
		}
		return nums;
	}

	private void delAreafilterItems() 
	{
		// The database delete receives only the checked rows, then the reload clears every check
		// mark.
		List<Map<String, String>> selectItems = getSelectBlockAreaItems();
		MASMSDbHelper.getDBHelper(this).deleteIncallFilterBlockArea(selectItems);
		showIncallFilterBlockArea();
	}
}
