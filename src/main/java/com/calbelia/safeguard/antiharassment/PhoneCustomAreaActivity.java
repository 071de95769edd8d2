/*
 * Lists the custom areas (province and city) blocked for incoming calls and lets the user delete a
 * row or add one through a dialog with two spinners. blockAreaList is shared by the adapter and by
 * the add and delete code. Each change updates the database, then the list, then notifies the
 * adapter. Choosing a province reloads the city spinner with that province's cities. Analytics
 * calls follow the activity lifecycle.
 */
package com.calbelia.safeguard.antiharassment;

import android.app.Activity;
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

/**
 * 来电地区拦截的自定义拦截地区列表
 * 每个item提供删除
 * top提供添加按钮
 *
 */

public class PhoneCustomAreaActivity extends Activity implements View.OnClickListener {

	private ListView list;
	private Button add;
	private ImageView back;
	private TextView title;
	private MyAdapter adapter;
	public final static String INCALL_FILTER_AREA_PROVINCE ="area_province";
	public final static String INCALL_FILTER_AREA_CITY ="area_city";
	public final static String INCALL_FILTER_AREA_STATUS ="area_filter_status";
	/**
	 * Rows come straight from the database, and this same list is edited in place when a row is
	 * added or deleted.
	 */
	private List<Map<String, String>> blockAreaList;// adapter的数据源
	/**
	 * The last selections from the spinners. The listener fills them and the Add button reads
	 * them. They keep their values between dialog openings.
	 */
	private String  provinceStr = "";
	private String cityStr ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_custom_setting_layout);
		
		list = (ListView)findViewById(R.id.list);
		add = (Button)findViewById(R.id.add_btn);
		back = (ImageView)findViewById(R.id.im_title_left);
		title = (TextView)findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.antiharassment_custom_area));
		
		blockAreaList =AntiharassmentDbHelper.getInstance().getIncallFilterBlockArea();		
		// The combined key matches no map entry, so MyAdapter.getView writes the row text itself.
		adapter = new MyAdapter(this, blockAreaList, R.layout.antiharassment_keyword_list_item, 
				new String[]{INCALL_FILTER_AREA_PROVINCE+" "+ INCALL_FILTER_AREA_CITY}, new int[]{R.id.keyword_tv});
		list.setAdapter(adapter);
		
		add.setOnClickListener(this);
		back.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

			case R.id.im_title_left:
				finish();
				break;
			case R.id.add_btn:
				showInsertNumSegDialog();
				break;
		}
	}
	private void showInsertNumSegDialog()
	{
		// A new view and new adapters are built each time the dialog opens.
		View areaChoice = LayoutInflater.from(this).inflate(R.layout.antiharassment_incall_filter_area_dialogview, null);
		final Spinner provinceSpinner = (Spinner) areaChoice.findViewById(R.id.sp_area_province);
		ArrayAdapter<String> adapterProvince = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, AntiharassmentDbHelper.getInstance()
				.getIncallFilterAreaProvince(this));
		adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		provinceSpinner.setAdapter(adapterProvince);
		final Spinner citySpinner = (Spinner) areaChoice.findViewById(R.id.sp_area_city);
		if(!"460".equals("460"))
		{
			citySpinner.setVisibility(Spinner.GONE);
		}
		// The initial city list is for the Beijing string resource; it is replaced once the
		// province spinner reports its first selection.
		final ArrayAdapter<String> adapterCity = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, AntiharassmentDbHelper.getInstance()
				.getIncallFilterAreaCity(getResources().getString(R.string.ms_avm_check_beijing)));
		adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(adapterCity);
		AdapterView.OnItemSelectedListener sListener = new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// One listener serves both spinners and tells them apart by identity.
				if(arg0 == provinceSpinner)
				{
					 provinceStr = arg0.getItemAtPosition(arg2).toString();
					if(adapterCity != null)
					{
						ArrayAdapter<String> adapterCity1 = new ArrayAdapter(PhoneCustomAreaActivity.this,
								android.R.layout.simple_spinner_item, AntiharassmentDbHelper.getInstance()
								.getIncallFilterAreaCity(provinceStr));
						adapterCity1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// Setting the new adapter resets the city selection, which fires this
						// listener again and updates cityStr to a city of the chosen province.
						citySpinner.setAdapter(adapterCity1);
					}
				}else if(arg0 == citySpinner)
				{
					 cityStr = arg0.getItemAtPosition(arg2).toString();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
			
		};
		provinceSpinner.setOnItemSelectedListener(sListener);
		citySpinner.setOnItemSelectedListener(sListener);
		
		AlertDialog.Builder addDialog = new AlertDialog.Builder(this);
		addDialog.setTitle(getResources().getString(R.string.ms_avm_check_area));
		addDialog.setView(areaChoice);
		addDialog.setPositiveButton(R.string.ms_add, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				 addIncallFilterArea(provinceStr, cityStr);
				
			}
			
		});
		addDialog.setNegativeButton(R.string.ms_cancel, null);
		addDialog.create().show();
	}
	/**
	 * When the database call returns nonzero, the stored count in AntiharassmentPreferences is
	 * raised by one. The row is added to the shown list whatever the return value.
	 */
	private void addIncallFilterArea(String province, String city)
	{
		int re = AntiharassmentDbHelper.getInstance().addIncallFilterAreaStatus(province, city);
		if(re != 0)
		{
			AntiharassmentPreferences.setIncallFilterAreaOn(
					AntiharassmentPreferences.getIncallFilterAreaOn()+1);
		}
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(INCALL_FILTER_AREA_PROVINCE, province);
		hm.put(INCALL_FILTER_AREA_CITY, city);
		blockAreaList.add(hm);
		adapter.notifyDataSetChanged();
	}
	/**
	 * The analytics event started here is ended in onStop, and the onResume call is paired with
	 * onPause.
	 */
	public void onResume() { 
		super.onResume(); 
		MobclickAgent.onResume(this); 
		MobclickAgent.onEventBegin(this,"avmcustomarea");
		
	} 
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this,"avmcustomarea");
	}
	public void onPause() { 
		super.onPause(); 
		MobclickAgent.onPause(this); 
		
	} 

	/**
	 * 带删除按钮的地区列表适配器
	 */
	class MyAdapter extends SimpleAdapter {
		
		/**
		 * These fields are reassigned on every getView, so they hold only the most recently bound
		 * row's views.
		 */
		private TextView tv = null;
		private Button delete = null;
	
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);		
			}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The superclass inflates or recycles the row and does its own binding before the text
			// and button are set below.
			View view = super.getView(position, convertView, parent);
			
			tv = (TextView) view.findViewById(R.id.keyword_tv);
			
			delete =(Button) view.findViewById(R.id.del_btn);
			// The database row is deleted by the province and city stored at this position. The
			// item is then removed from the list and the adapter is notified, which rebinds the
			// rows with their new positions.
			delete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					AntiharassmentDbHelper.getInstance().deleteIncallFilterBlockArea(
							blockAreaList.get(position).get(INCALL_FILTER_AREA_PROVINCE),
							blockAreaList.get(position).get(INCALL_FILTER_AREA_CITY));
					blockAreaList.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(PhoneCustomAreaActivity.this,
							getResources().getString(R.string.ms_ad_delete_success), Toast.LENGTH_LONG).show();
				}
			
			});

			tv.setText(blockAreaList.get(position).get(INCALL_FILTER_AREA_PROVINCE)+" "+ 
					blockAreaList.get(position).get(INCALL_FILTER_AREA_CITY));			
			return view;
		}
	}

}
