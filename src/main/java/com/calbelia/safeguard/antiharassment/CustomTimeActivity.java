/*
 * Lets the user manage the time ranges in which the SMS filter runs, and set a block role for each
 * range. Ranges are loaded from AntiharassmentDbHelper into timeList, which is the adapter's data.
 * The add dialog, each row's delete button and the role picker opened by an item click all write
 * to the database, then update timeList and call notifyDataSetChanged. The two TimePickers copy
 * their values into static fields through timeListener. The positive button reads those fields,
 * checks the range for a clash, and stores it with block role 0.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomTimeActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView list;
	private Button add;
	private MyAdapter adapter;
	/**
	 * Each map carries three keys: ID (the database row id as a string), TIME_RANGE and
	 * "blockRole". Only the last two are bound into the row views.
	 */
	private List<Map<String, String>> timeList;
	private AlertDialog.Builder builder;
	private View timeChoice;
	private TimePicker startTime;
	private TimePicker endTime;
	/**
	 * These fields are static, so the last chosen times persist across dialogs and across
	 * instances of this activity in the same process. At first they give the range 00:00 to 23:59.
	 */
	private static int tsh=0;
	private static int tsm=0;
	private static int teh=23;
	private static int tem=59;
	public static final String ID = "id";
	public static final String TIME_RANGE="time_range";
	private TextView title;
	private ImageView back;
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_custom_setting_layout);
		list = (ListView)findViewById(R.id.list);
        add = (Button)findViewById(R.id.add_btn);
        back = (ImageView) findViewById(R.id.im_title_left);
        title = (TextView)findViewById(R.id.tv_title);
        title.setText(this.getResources().getString(R.string.antiharassment_custom_time));
        timeList = AntiharassmentDbHelper.getInstance().getSmsFilterRunningTimeList();
        adapter = new MyAdapter(this,
        		timeList,
                R.layout.antiharassment_custom_time_item,
                new String[] {TIME_RANGE,"blockRole"},             
                new int[] {R.id.custom_time_tv,R.id.custom_role_tv}            
             );   
        list.setAdapter(adapter);   
        list.setOnItemClickListener(this);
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
        	showAddDialog(); 	
        	break;
        }
	}
	
	/**
	 * An identity comparison picks which pair of statics to update. startTime and endTime refer to
	 * the pickers of the most recently built dialog.
	 */
	private TimePicker.OnTimeChangedListener timeListener=new TimePicker.OnTimeChangedListener(){
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			if(view ==startTime){
				tsh=hourOfDay;
				tsm=minute;
			}else if(view ==endTime){
				teh=hourOfDay;
				tem=minute;
			}
		}
	};
	@SuppressWarnings("deprecation")
	private void showAddDialog(){
		builder = new AlertDialog.Builder(this);
		LayoutInflater mInflater =LayoutInflater.from(this);
		timeChoice = mInflater.inflate(R.layout.antiharassment_filter_time_add_dialog, null);
        startTime=(TimePicker)timeChoice.findViewById(R.id.tp_time_start);
		endTime=(TimePicker)timeChoice.findViewById(R.id.tp_time_end);
		startTime.setIs24HourView(true);
		endTime.setIs24HourView(true);
		// Seeding the pickers from the statics means that an untouched picker still matches what
		// the positive button reads.
		startTime.setCurrentHour(tsh);
		startTime.setCurrentMinute(tsm);
		endTime.setCurrentHour(teh);
		endTime.setCurrentMinute(tem);
		startTime.setOnTimeChangedListener(timeListener);
        endTime.setOnTimeChangedListener(timeListener);
		builder.setTitle(this.getResources().getString(R.string.antiharassment_time_range_setting));
		builder.setView(timeChoice);
		builder.setPositiveButton(this.getResources().getString(R.string.ms_add), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On a clash nothing is stored and ms_add_fail is shown.
				boolean isClash = AntiharassmentDbHelper.getInstance().isSmsRunningTimeAddClash(tsh, tsm, teh, tem);
				if(!isClash){
					addSmsTimeToDB(tsh, tsm, teh, tem);
				}else{
					Toast.makeText(CustomTimeActivity.this,CustomTimeActivity.this.getResources().getString(R.string.ms_add_fail),Toast.LENGTH_LONG).show();
				}
			}
			
		});
		builder.setNegativeButton(this.getResources().getString(R.string.ms_cancel), null);
		builder.create().show();
	}
	/**
	 * These parameters shadow the static fields of the same names; the dialog passes the statics
	 * in.
	 */
	private void addSmsTimeToDB(int tsh,int tsm,int teh,int tem){
		// The trailing 0 is the initial block role, and the same 0 produces the role text of the
		// new row. On -1, neither the count nor timeList changes.
		long re = AntiharassmentDbHelper.getInstance().addSmsFilterRunningTime(tsh, tsm, teh, tem, 0);
    	if(re != -1){
    		AntiharassmentPreferences.setSmsFilterTimeOn(AntiharassmentPreferences.getSmsFilterTimeOn()+1);
    		HashMap<String, String> hm = new HashMap<String, String>();  		
    		// The returned row id is kept so that later role changes and deletes can find this
    		// database row.
    		hm.put(ID, String.valueOf(re));
    		String temp = AntiharassmentDbHelper.getInstance().convertTimeToString(tsh, tsm, teh, tem);
    		hm.put(TIME_RANGE, temp);
    		hm.put("blockRole",AntiharassmentDbHelper.getInstance().getSmsBlockRoleStr(0));
    		timeList.add(hm);
    		adapter.notifyDataSetChanged();
    	}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		// The position is copied to a final local so the anonymous listener can capture it.
		final int idxinView = position;		
		Dialog dlg = new AlertDialog.Builder(this).setTitle(R.string.antiharassment_incallroles)
			.setItems(R.array.sms_block_role_items, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int ChoosedId) {
	
	        	   // ChoosedId is the index of the picked entry in sms_block_role_items and is
	        	   // stored directly as the block role.
	        	   updateSmsBlockRole(ChoosedId, idxinView);
	           }
			}).create();
		dlg.show();
	}
	
	private void updateSmsBlockRole(int blockRole,int position){
		// The row's ID string links the list entry to its database row. The label is then rebuilt
		// from the role number with getSmsBlockRoleStr.
		String id = timeList.get(position).get(ID);
		AntiharassmentDbHelper.getInstance().updateSmsFilterBlockRole(id,blockRole);
		timeList.get(position).put("blockRole",AntiharassmentDbHelper.getInstance().getSmsBlockRoleStr(blockRole));
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "avmcustomtime");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "avmcustomtime");
    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	class MyAdapter extends SimpleAdapter{
		 private Button delete = null;
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The delete listener is reset on each bind with the row's current position.
			View view = super.getView(position, convertView, parent);
			delete = (Button)view.findViewById(R.id.del_btn);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The lookup key "id" has the same value as the ID constant, which
					// addSmsTimeToDB uses when storing the row id.
					AntiharassmentDbHelper.getInstance().delSmsFilterRunningTime(timeList.get(position).get("id"));
					timeList.remove(position);					
					adapter.notifyDataSetChanged();
					Toast.makeText(CustomTimeActivity.this,CustomTimeActivity.this.getResources().getString(R.string.ms_delete_succeed),Toast.LENGTH_LONG).show();
				}
			});
			return view;
		}

	}

}
