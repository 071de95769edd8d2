/*
 * Screen for the SMS filter's time rules: it lists the stored ranges, adds new ones, deletes
 * checked ones and sets a block role per range, all through MASMSDbHelper. showTimeList reloads
 * timeList from the database and builds a fresh MyAdapter each time it runs. The add dialog's two
 * 24-hour pickers write into the static fields tsh/tsm/teh/tem, which the OK handler then checks
 * for clashes and stores. Checkbox state lives in the adapter's position-keyed map, which the
 * delete path reads to collect row ids from timeList.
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

/** 
 * Description: 短信拦截：时间规则界面
 *
 */
public class MaSmsFilterTimeSetting  extends MAActivity
									implements View.OnClickListener, AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener{

	private MaSmsFilterTimeSetting me;
	private Button addTimeBtn;
	private Button delTimeBtn;
	private ListView lv;
	
	   /** The identifier for the time range entry. */
    public static final String TIME_RANGE = "time_range";
    
    /** The identifier for the id entry. */
    public static final String ID = "id";
    
    /** 时间规则数据列表信息 */
	private List<Map<String,String>> timeList;
	
	static final int TIME_DIALOG_ID_BEGIN = 0;
	static final int DATE_DIALOG_ID_END = 1;
	
	/**
	 * Static, so the last times picked carry over to the next add dialog, even in a new instance
	 * of this screen in the same process; the defaults give 00:00 to 23:59.
	 */
	private static int tsh=0;
	private static int tsm=0;
	private static int teh=23;
	private static int tem=59;
	
	private AlertDialog.Builder builder;
	private View timeChoice;
	
	private TimePicker startTime;
	private TimePicker endTime;
    
    private MyAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// me stands in for the activity inside anonymous listeners, where this would be the
		// listener object.
		me = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ma_sms_filter_time_setting);

		addTimeBtn = (Button)findViewById(R.id.btn_time_add_sms);//左下角添加
		delTimeBtn = (Button)findViewById(R.id.btn_time_delete_sms);//右下角删除

		addTimeBtn.setOnClickListener(this);
		delTimeBtn.setOnClickListener(this);
		
    	// lv must be found before showTimeList runs, because that method calls lv.setAdapter.
    	lv = (ListView)findViewById(R.id.ma_filter_running_time_list_sms);

		// 把时间列表信息显示出来
		showTimeList();
		
		lv.setOnItemClickListener(this);
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		StatService.onResume(me);
	}

	protected void onPause() {
		super.onPause();

		StatService.onPause(me);
	}

	/**
	 * Each call makes a new adapter whose check map is all false, so check marks are cleared after
	 * every add, delete or role change. The from/to arrays are not used for display, because
	 * MyAdapter's getView binds every view itself.
	 */
	private void showTimeList(){
		// 获取时间规则列表信息
		timeList = MASMSDbHelper.getDBHelper(this).getSmsFilterRunningTimeList();

        adapter = new MyAdapter(this, 
        		 timeList,
                R.layout.appinmemlistitem,
                 new String[] { "", "" },
                 new int [] {R.id.NumberItemName, R.id.NumberItemPhone});
        
        lv.setAdapter(adapter);
	}


	/**
	 * 按键响应
	 */
	public void onClick(View v) {
		if (v == addTimeBtn) {
			// 添加
			
		    showAddDialog();
			
			// The event and commit info are recorded on every tap, whether the dialog later adds a
			// range or is cancelled.
			StatService.onEvent(me, "007-002-006", "sms_filter_time_add");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("007-002-006");
		} else if (v == delTimeBtn) {
			// 删除
			doDeleteItems();
			
			StatService.onEvent(me, "007-002-007", "sms_filter_time_del");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("007-002-007");
		}
		
	}

	private void showAddDialog(){
		
		builder = new AlertDialog.Builder(this);
		timeChoice = LayoutInflater.from(this).inflate(R.layout.ma_filter_time_add_dialog, null);
		
		startTime = (TimePicker)timeChoice.findViewById(R.id.tp_time_start);
		endTime = (TimePicker)timeChoice.findViewById(R.id.tp_time_end);
		
		startTime.setIs24HourView(true);
		endTime.setIs24HourView(true);
		
		// 初始化开始时间
		startTime.setCurrentHour(tsh);
		startTime.setCurrentMinute(tsm);

		// 初始化结束时间
		endTime.setCurrentHour(teh);
		endTime.setCurrentMinute(tem);
		
		// The listener is attached after the initial values are set, and from then on it keeps the
		// static fields in step with the pickers.
		startTime.setOnTimeChangedListener(timeListener);
		endTime.setOnTimeChangedListener(timeListener);
		
		builder.setTitle(getResources().getString(R.string.ma_time_range_setting));
		builder.setView(timeChoice);
		builder.setPositiveButton(getResources().getString(R.string.ma_add), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {

				// The range comes from the static fields last written by timeListener, which match
				// what the pickers show. Only a range that does not clash is stored and the list
				// reloaded; a clash only shows a toast.
				boolean isClash = MASMSDbHelper.getDBHelper(me).isSmsRunningTimeAddClash(tsh, tsm, teh, tem);
				
				if(!isClash){
					addSmsTimeToDB(tsh, tsm, teh, tem);
					showTimeList();
				} else {
					Toast.makeText(me,getResources().getString(R.string.ma_add_fail),Toast.LENGTH_LONG).show();
				}

			}
			
		});
		builder.setNegativeButton(getResources().getString(R.string.ma_Cancel),null);
		builder.create().show();
	}
	
	
	/**
	 * These parameters shadow the static fields with the same names.
	 */
	private void addSmsTimeToDB(int tsh, int tsm, int teh, int tem) {
		long id = MASMSDbHelper.getDBHelper(this).addSmsFilterRunningTime(tsh, tsm, teh, tem, 0);
		// -1 means the insert did not happen. Only a stored row increments the counter in
		// AntiharassmentPreferences, so failed adds leave it as it was.
		if(id != -1){

			AntiharassmentPreferences.setSmsFilterTimeOn(AntiharassmentPreferences.getSmsFilterTimeOn()+1);
		}
	}


	/*****************************/
	/******** 开始:删除 *************/
	/*****************************/
	private void doDeleteItems(){
		// OK always calls delSmsTimeFromDB. When nothing is checked, OK is the only button and
		// that call collects no ids.
		AlertDialog.Builder dlg = new AlertDialog.Builder(this)
			.setIcon(R.drawable.important)
			.setTitle(R.string.ma_notify)
			.setPositiveButton(R.string.ma_OK,new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) {
				delSmsTimeFromDB();
			}
		});

		if (isHaveSelectedItems())
		{
			dlg.setMessage(R.string.ma_delete_confirm)
			.setNegativeButton(R.string.ma_Cancel,new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) {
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
	
	/**
	 * 判断是否有选中项
	 * @return　ture 有选中项  false 没有选中项
	 */
	private boolean isHaveSelectedItems(){
		// Scans positions from last to first and stops at the first checked one; a missing map
		// entry counts as unchecked, and an empty list gives false.
		boolean result = false;
        Boolean bChk;
        int j = adapter.getCount();
        bChk = false;
        // 只要存在一个选中的，即返回
        for(int i=j-1; i>=0; i--)
        {
            bChk = (adapter.map.get(i) == null)? false:adapter.map.get(i);
            if(bChk)
            {
                result = true;
                break;
            }
        }
		return result;
	}
	
	private void delSmsTimeFromDB(){
		Boolean bChk = false;
        int j = adapter.getCount();
   
        List<String> ids = new ArrayList<String>();
        // Map positions index straight into timeList because the adapter was built from that same
        // list. For example, with three rows and rows 0 and 2 checked, ids gets row 2's id and
        // then row 0's.
        for(int i=j-1; i>=0; i--)
        {
            bChk = (adapter.map.get(i) == null)? false:adapter.map.get(i);
            if(bChk)
            {// 删除被选中的项
            	String id = timeList.get(i).get(ID);
            	ids.add(id);
            }
        }
        
		// All checked ids are deleted in one call; the reload that follows rebuilds the adapter
		// and clears the checks.
		MASMSDbHelper.getDBHelper(this).delSmsFilterRunningTime(ids);
		
		// 更新Time ManagerView UI
		showTimeList();
	}
	
	/*****************************/
	/******** 结束:删除 ************/
	/*****************************/


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int idxinView, long id) {
		
		// idxinView is the tapped row's position and is later used as the index into timeList.
		Dialog dlg = new AlertDialog.Builder(this)
		.setTitle(R.string.incallroles)
		.setItems(R.array.sms_block_role_items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Each case passes the chosen item index unchanged as the role, so picking item 3
				// stores role 3 for the tapped row; any index above 5 is ignored.
				switch( which ) {
				case 0:
					updateSmsBlockRole(0, idxinView);
					showTimeList();
					break;	
				case 1:
					updateSmsBlockRole(1, idxinView);
					showTimeList();
					break;	
				case 2:
					updateSmsBlockRole(2, idxinView);
					showTimeList();
					break;
				case 3:
					updateSmsBlockRole(3, idxinView);
					showTimeList();
					break;	
				case 4:
					updateSmsBlockRole(4, idxinView);
					showTimeList();
					break;	
				case 5:
					updateSmsBlockRole(5, idxinView);
					showTimeList();
					break;
				default:break;
				}
	
			}
	
		}).create();
		dlg.show();
		
	}

	
	private void updateSmsBlockRole(int blockRole, int item){
		
		String id = timeList.get(item).get(ID);
		MASMSDbHelper.getDBHelper(this).updateSmsFilterBlockRole(id, blockRole);
	}
	

	
    /**
     * One listener serves both pickers and tells them apart by identity. Because it writes to
     * static fields, the picked values stay even when the dialog is cancelled.
     */
    private TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener(){

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			if(view == startTime){
				tsh = hourOfDay;
				tsm = minute;
			}else if(view == endTime){
				teh = hourOfDay;
				tem = minute;
			}
		}
    	
    };

    /**
     * Keeps its own reference to the data list for count and items, and a map from row position to
     * checked state that survives view recycling.
     */
    private class MyAdapter  extends SimpleAdapter {
        Map<Integer, Boolean> map; // 用于保存列表的位置、是否被选中的信息
        LayoutInflater mInflater;
        private List<? extends Map<String, ?>> mList;
        
		public MyAdapter(Context context, List<Map<String, String>> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to); 
            mInflater = LayoutInflater.from(context);    
            mList = data;
            // Every position from 0 to size−1 starts unchecked; an empty list leaves the map
            // empty.
            map = new HashMap<Integer, Boolean>();
            int idx = 0;
            for(int i=0; i<data.size(); i++){
                idx = i;
                map.put(idx, false);
            }
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row id is just the position; database ids are read from timeList instead.
            return position;
        }
        
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
        	// A recycled row view is reused, and every field below is rebound so no text or check
        	// state from an earlier row stays.
        	if (convertView == null)
        	{
        		convertView = mInflater.inflate(R.layout.appinmemlistitem, null);
        	}
            Map<String, String> mpmaii =
                (Map<String, String>)mList.get(position);

            // 设置时间段、拦截规则
            ImageView img = (ImageView)convertView.findViewById(R.id.pro_image);
            img.setBackgroundResource(R.drawable.ma_clock);
            
            TextView tN = (TextView)convertView.findViewById(R.id.pro_name);
            tN.setText(mpmaii.get(TIME_RANGE));

            TextView tP = (TextView)convertView.findViewById(R.id.pro_usemem);
            tP.setText(mpmaii.get("blockRole"));

            // 把 CheckBox 的 Tag 设置成它的位置值，用于标记位置
            CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.pro_checkbox);
            // The tag is set before setChecked so that, on a recycled view whose listener is still
            // attached, the callback stores the value under this row's own position.
            checkBox.setTag(position);
            // 设置其选中状态
            Boolean bChk;
            bChk = map.get(position);
            checkBox.setChecked((bChk == null)? false:bChk.booleanValue());
            checkBox.setOnCheckedChangeListener(me);
            return convertView;
        }
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CheckBox checkBox = (CheckBox)buttonView;
        // The tag is the row position set in getView, so this stores the check state under the
        // same key that the delete path reads.
        int idx = (Integer)checkBox.getTag();
        adapter.map.put(idx, isChecked);
	}
	
}
