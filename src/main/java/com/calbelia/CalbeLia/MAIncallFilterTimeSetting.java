/*
 * Shows the stored time ranges for the incoming-call filter and lets the user add, delete or
 * re-role them. showTimeList loads the ranges from MASMSDbHelper and wraps them in a new
 * MyAdapter, whose position-keyed checkbox map is the selection state that deletion reads. Start
 * and end times live in static fields that the picker listener updates, so the add dialog reopens
 * with the last chosen values. Each add, delete or role change writes to the database and then
 * calls showTimeList, which rebuilds the adapter and clears every check.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.antiharassment.AntiharassmentPreferences;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MAIncallFilterTimeSetting extends MAActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
CompoundButton.OnCheckedChangeListener
{
	private Button addButton, delButton;
	private MAIncallFilterTimeSetting activity;
	private ListView lv;
	private AlertDialog.Builder builder;
	private View timeChoice;
	private TimePicker startTime, endTime;
	/**
	 * Defaults cover the whole day, 0:00 to 23:59. These are static, so they are shared by every
	 * instance of the screen and are not reset after an add; only timeListener changes them.
	 */
	private static int startHour = 0;
	private static int startMinute = 0;
	private static int endHour = 23;
	private static int endMinute = 59;
	public static final String INCALL_FILTER_RUNNING_BLOCKROLE = "blockRole";
	public static final String TIME_RANGE = "time_range";
	public static final String ID = "id";
	private MyAdapter adapter;
	private List<Map<String, String>> timeList;
	
	private TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener()
	{
		// Matches by identity against the current startTime and endTime. Those fields are replaced
		// each time showAddDialog inflates a new layout, so only the open dialog's pickers update
		// the times.
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
		{
			if(view == startTime)
			{
				startHour = hourOfDay;
				startMinute = minute;
			}
			else if(view == endTime)
			{
				endHour = hourOfDay;
				endMinute = minute;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ma_incall_filter_time_setting);
		
		activity = this;
		addButton = (Button) findViewById(R.id.btn_time_add_incall);
		delButton = (Button) findViewById(R.id.btn_time_delete_incall);
		addButton.setOnClickListener(this);
		delButton.setOnClickListener(this);
		
		lv = (ListView) findViewById(R.id.ma_filter_running_time_list_incall);
		lv.setOnItemClickListener(this);
		showTimeList();
	}
	
	public void onResume()
	{
		super.onResume();
		StatService.onResume(activity);
	}
	
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(activity);
	}
	
	private void showTimeList()
	{
		// timeList is also the list handed to the adapter, so a row position indexes both the same
		// way.
		timeList = MASMSDbHelper.getDBHelper(this).getIncallFilterRunningTimeList();
		
		// The empty from array maps nothing; the overridden getView fills its own views by id.
		adapter = new MyAdapter(this, timeList, R.layout.appinmemlistitem, new String[]
		{ "", "" }, new int[]
		{ R.id.NumberItemName, R.id.NumberItemPhone });
		lv.setAdapter(adapter);
	}
	
	public void onClick(View v)
	{
		if(v == addButton)
		{
			showAddDialog();
			// Each click reports the event id through StatService and passes the same id to
			// updateCommitInfo.
			StatService.onEvent(activity, "007-003-008", "incall_filter_time_add");
            MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-008");
		}
		else if(v == delButton)
		{
			doDeleteItems();
			StatService.onEvent(activity, "007-003-009", "incall_filter_time_del");
            MASMSDbHelper.getDBHelper(m_self).updateCommitInfo("007-003-009");
		}
	}
	
	private void doDeleteItems()
	{
		// OK always runs delIncallTimeFromDB. When nothing is checked, only the message changes
		// and no Cancel button is added, so OK collects an empty id list.
		AlertDialog.Builder dlg = new AlertDialog.Builder(this).setIcon(R.drawable.important).setTitle(R.string.ma_notify)
				.setPositiveButton(R.string.ma_OK, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						delIncallTimeFromDB();
					}
				});

		if(isHaveSelectedItems())
		{
			dlg.setMessage(R.string.ma_delete_confirm).setNegativeButton(R.string.ma_Cancel,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{

						}
					});
		}
		else
		{
			dlg.setMessage(R.string.ma_no_item_selected);
		}
		dlg.create();
		dlg.show();
	}
	
	private boolean isHaveSelectedItems()
	{
		boolean result = false;
		int j = adapter.getCount();
		Boolean bChk = false;
		// Scans from the last row down and stops at the first check; a missing map entry counts as
		// unchecked. For example, with three rows and only row 0 checked, rows 2 and 1 are skipped
		// and the method returns true at row 0.
		for(int i = j-1; i>=0; i--)
		{								  		
			bChk = adapter.map.get(i)==null?false:adapter.map.get(i);
			if(bChk)
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	private void showAddDialog()
	{
		builder = new AlertDialog.Builder(this);
		// Builds a fresh dialog view and pickers on each call, and seeds them from the static
		// times.
		timeChoice = LayoutInflater.from(this).inflate(R.layout.ma_filter_time_add_dialog, null);
		startTime = (TimePicker) timeChoice.findViewById(R.id.tp_time_start);
		endTime = (TimePicker) timeChoice.findViewById(R.id.tp_time_end);		
		startTime.setIs24HourView(true);
		endTime.setIs24HourView(true);				
		startTime.setCurrentHour(startHour);
		startTime.setCurrentMinute(startMinute);
		endTime.setCurrentHour(endHour);
		endTime.setCurrentMinute(endMinute);
		startTime.setOnTimeChangedListener(timeListener);
		endTime.setOnTimeChangedListener(timeListener);
		
		builder.setTitle(R.string.ma_time_range_setting);
		builder.setView(timeChoice);
		builder.setPositiveButton(R.string.ma_add, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Uses the static fields rather than reading the pickers, so an untouched picker
				// contributes its preset value. On a clash nothing is stored and a toast is shown
				// instead.
				boolean isClash = MASMSDbHelper.getDBHelper(activity).isIncallRunningTimeAddClash(startHour, startMinute,
						endHour, endMinute);
				if(!isClash)
				{	
					addIncallTimeToDB(startHour, startMinute, endHour, endMinute);
					showTimeList();
				}
				else
				{
					Toast.makeText(activity, R.string.ma_add_fail, Toast.LENGTH_LONG).show();
				}
			}
		});
		builder.setNegativeButton(R.string.ma_Cancel, null);
		builder.create().show();
	}
	
	private void addIncallTimeToDB(int tbh, int tbm, int teh, int tem)
	{
		// A return of -1 is treated as failure; on success the IncallFilterTimeOn preference is
		// raised by one.
		if(MASMSDbHelper.getDBHelper(this).addIncallFilterRunningTime(tbh, tbm, teh, tem, 0) != -1)
		{
			AntiharassmentPreferences.setIncallFilterTimeOn(AntiharassmentPreferences.getIncallFilterTimeOn() + 1);
		}
	}
	
	private void delIncallTimeFromDB()
	{
		String id = "";
		Boolean bChk = false;
		int j = adapter.getCount();
		List<String> ids = new ArrayList<String>();
		// Collects the ids of checked rows in reverse order. For example, with rows 0 and 2
		// checked out of three, ids becomes [id of row 2, id of row 0].
		for(int i = j-1; i>=0; i--)
		{	
			bChk = adapter.map.get(i)==null?false:adapter.map.get(i);
			if(bChk)
			{
				id = timeList.get(i).get("id");
				ids.add(id);
			}
		}
		MASMSDbHelper.getDBHelper(this).delIncallFilterRunningTime(ids);
		showTimeList();
	}
	
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{		
		// The position is copied into a final local so the anonymous listener can use it.
		final int idxinView = arg2;
		Dialog dlg = new AlertDialog.Builder(this).setTitle(R.string.incallroles).setItems(R.array.incall_block_roles_items, 
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Items 0 to 4 pass their own index as the block role; any other index changes
					// nothing.
					switch(which)
					{
						case 0:
							updateIncallBlockRole(0, idxinView);
							showTimeList();
							break;
						case 1:
							updateIncallBlockRole(1, idxinView);
							showTimeList();
							break;
						case 2:
							updateIncallBlockRole(2, idxinView);
							showTimeList();
							break;
						case 3:
							updateIncallBlockRole(3, idxinView);
							showTimeList();
							break;
						case 4:
							updateIncallBlockRole(4, idxinView);
							showTimeList();
							break;
						default:
							break;
					}
				}
			}).create();
		dlg.show();
	}
	
	private void updateIncallBlockRole(int blockRole, int position)
	{
		String id = timeList.get(position).get(ID);
		MASMSDbHelper.getDBHelper(this).updateIncallFilterBlockRole(id, blockRole);
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		CheckBox checkBox = (CheckBox)buttonView;
		// The tag is the row position that getView stored, so the check state is saved under that
		// row.
		int idx = (Integer)checkBox.getTag();
		adapter.map.put(idx, isChecked);
	}
	
	public class MyAdapter extends SimpleAdapter
	{
		LayoutInflater mInflater;
		/**
		 * Holds the check state for each row position. It outlives recycled row views because
		 * getView restores each checkbox from it.
		 */
		Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
	    private List<? extends Map<String, ?>> mList;

		public MyAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to)
	    {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
			for(int i = 0;i<data.size();i++)
			{
				// Starts every row unchecked, which is why a rebuilt adapter clears all
				// selections.
				map.put(i, false);
			}
		}

		@Override
		public int getCount()
		{
			
			return mList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			
			return position;
		}
		
		@Override		
		public View getView(int position, View convertView, ViewGroup parent)
		{		
		  
	    	// A recycled row view is reused, so its tag, texts and checked state are reset on
	    	// every call.
	    	if (convertView == null)
			{  	    
		    	convertView = mInflater.inflate(R.layout.appinmemlistitem, null);
			}		  			

	    	@SuppressWarnings("unchecked")
			Map<String, String> mpmaii = (Map<String,String>)mList.get(position);

	        ImageView appinmemitemImageView = (ImageView)convertView.findViewById(R.id.pro_image);
	        appinmemitemImageView.setBackgroundResource(R.drawable.ma_clock);
	        TextView tN = (TextView)convertView.findViewById(R.id.pro_name);	        		
	        tN.setText(mpmaii.get(TIME_RANGE));
	        TextView tP = (TextView)convertView.findViewById(R.id.pro_usemem);	        	        
	        tP.setText(mpmaii.get(INCALL_FILTER_RUNNING_BLOCKROLE));	     
	        CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.pro_checkbox);
	        // The tag is set before setChecked. A recycled checkbox still has the activity as its
	        // listener, so setChecked may fire onCheckedChanged, and it must record the value just
	        // read from map under this row, not the view's old row.
	        checkBox.setTag(position);       
	        Boolean bChk = map.get(position);
	        checkBox.setChecked(bChk==null?false:bChk);
	        checkBox.setOnCheckedChangeListener(activity);
	        return convertView;		
	   }   
	}
}
