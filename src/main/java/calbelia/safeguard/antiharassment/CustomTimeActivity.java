/*
 * Lists the user's custom SMS filtering time ranges and lets the user add ranges, delete them and
 * pick a blocking mode for each one. onCreate loads the rows from AntiharassmentDbHelper into
 * timeList, which MyAdapter shows through the TIME_RANGE and "blockRole" keys. Every change writes
 * to the database first and then edits timeList in place and calls notifyDataSetChanged, so the
 * list and the stored rows stay in step. The add dialog's two TimePickers report through
 * timeListener into static fields, which the confirm handler reads.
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

/**自定义时间
 * 拦截短信的用户自定义时间段相关的界面
 *
 */
public class CustomTimeActivity extends Activity implements OnClickListener,OnItemClickListener{

	/**
	 * Map key for the formatted range text that MyAdapter binds to custom_time_tv.
	 */
	public static final String TIME_RANGE = "time_range";
	/**
	 * Map key for the row id returned by the database; updateSmsBlockRole and the delete handler
	 * use it as the literal "id".
	 */
	public static final String ID ="id";

	private AlertDialog.Builder builder;
	
	private ListView list;
	private Button add;
	private TextView time;
	private MyAdapter adapter;
	
	//可以设置时间和日期的view
	private View timeChoice;
	//时间选择器
	private TimePicker startTime;
	private TimePicker endTime;
	//弹出对话框上得到的确认和取消按钮
	private Button addButton;
	private Button bt;
	private Button cancelButton;
	//dialog
	private Dialog dialog;
	
    private ImageView back;
    
    private TextView title;// "自定义时间"
	//初始时设置显示当天0点到当天23点59分的时间段
	private static int startHour = 0;
	private static int startMinute = 0;
	private static int endHour = 23;
	private static int endMinute = 59;
	
	private MS_TR_MySharedpreference shared;
	
	//接收的事件表
	private List<Map<String,String>> timeList;
	
	private View listdialogview ;
	
	private TextView list_dialog_title;
	private ListView listView1 ;
	private Button list_cancle_dialog_btn ;

	private Dialog list_dialog;

	
	/**
	 * 当TimePicker上的时间发生更改的时候这个listener来作出响应
	 */
	private OnTimeChangedListener timeListener =new OnTimeChangedListener()
	{

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// Tells the pickers apart by identity. startTime and endTime are reassigned each time
			// showAddDialog runs, so they always point to the open dialog's pickers.
			if(view==startTime)
			{
				startHour= hourOfDay;
				startMinute = minute;
			}
			else if(view==endTime)
			{
				endHour = hourOfDay;
				endMinute = minute;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_custom_setting_layout);
		
		//获取DBHelper的实例
		AntiharassmentDbHelper myDbHelper = AntiharassmentDbHelper.getInstance();
		
		time=(TextView) findViewById(R.id.empty);
		list=(ListView) findViewById(R.id.list);
		add=(Button) findViewById(R.id.add_btn);
		back=(ImageView) findViewById(R.id.im_title_left);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.antiharassment_custom_time));
		timeList=myDbHelper.getSmsFilterRunningTimeList();
		// The adapter wraps timeList itself, so later add and remove calls on timeList show up
		// once notifyDataSetChanged is called.
		adapter = new MyAdapter(this,timeList,R.layout.antiharassment_custom_time_item,new String[]{TIME_RANGE,"blockRole"},new int[]{R.id.custom_time_tv,R.id.custom_role_tv});
		
		list.setAdapter(adapter);
		//为事件表的每一项设置点击响应
		list.setOnItemClickListener(this);
		//如果list的条目数为0的时候显示没有时间段的提示
		if(list.getCount()<=0)
		{
			time.setVisibility(View.VISIBLE);
			time.setText(getResources().getString(R.string.ms_layout_avm_no_time));
		}
		else {
			time.setVisibility(View.GONE);
		}
		add.setOnClickListener(this);
		back.setOnClickListener(this);
		
	    
	}
	
	/**
	 * 点击返回按钮结束界面，点击添加按钮的时候跳出添加时间段的设置，可以设置起止时间。
	 */
	public void onClick(View v) {
		
		switch(v.getId())
		{
		
		case R.id.im_title_left ://返回按钮
			this.finish();
			break;
		case R.id.add_btn :	
			
			showAddDialog();
			// The hint is hidden as soon as the dialog opens, whether or not a range is then
			// saved.
			time.setVisibility(View.GONE);	

			break;

		}
	}
	private void showAddDialog()
	{
		dialog=new Dialog(this,R.style.dialog);
		timeChoice=LayoutInflater.from(this).inflate(R.layout.customdate_dialog, null);
		//时间选择器
		startTime=(TimePicker)timeChoice.findViewById(R.id.tp_time_start);
		endTime=(TimePicker)timeChoice.findViewById(R.id.tp_time_end);
		//弹出对话框上得到的确认和取消按钮
		addButton=(Button)timeChoice.findViewById(R.id.addButton);
		// bt and cancelButton both look up the same cancelButton view; only cancelButton gets a
		// listener.
		bt=(Button)timeChoice.findViewById(R.id.cancelButton);
		cancelButton=(Button)timeChoice.findViewById(R.id.cancelButton);
		
		startTime.setIs24HourView(true);
		endTime.setIs24HourView(true);
		
		
		
		// The pickers start at the stored static times; the listener is attached only afterwards,
		// so these set calls do not go through timeListener.
		startTime.setCurrentHour(startHour);
		startTime.setCurrentMinute(startMinute);
		endTime.setCurrentHour(endHour);
		endTime.setCurrentMinute(endMinute);
		
		startTime.setOnTimeChangedListener(timeListener);
		endTime.setOnTimeChangedListener(timeListener);
		dialog.setContentView(timeChoice);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//检查新时间段是否与已有的时间段冲突
				boolean isClash = AntiharassmentDbHelper.getInstance().isSmsRunningTimeAddClash(startHour, startMinute, endHour, endMinute);
				// On a clash nothing is saved and the dialog stays open, so the user can change
				// the times and press confirm again.
				if(!isClash)
				{
					addSmsTimeToDB(startHour, startMinute, endHour, endMinute);
					dialog.cancel();
				}
				else {
					Toast.makeText(CustomTimeActivity.this, getResources().getString(R.string.ms_add_fail), Toast.LENGTH_LONG).show();
				}
				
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

	/**
	 * 将接收到的时间段保存到数据库中，并且组织为显示的形式放到显示队列中通知更新
	 * @param startHour
	 * @param startMinute
	 * @param endHour
	 * @param endMinute
	 */
	private void addSmsTimeToDB(int startHour, int startMinute, int endHour, int endMinute) {
		
		// Inserts the range with block role 0, the same code passed to getSmsBlockRoleStr below,
		// so the shown mode matches the stored one.
		long re =AntiharassmentDbHelper.getInstance().addSmsFilterRunningTime(startHour, startMinute, endHour, endMinute, 0);
		// -1 is treated as a failed insert: then neither the preference counter nor timeList
		// changes.
		if(re!=-1)
		{
			// Raises the stored count of filter time ranges by one for each successful insert.
			AntiharassmentPreferences.setSmsFilterTimeOn(AntiharassmentPreferences.getSmsFilterTimeOn()+1);
			HashMap<String,String> hm = new HashMap<String,String>();
			// The new row id is kept as a string so that later updates and deletes can address
			// this row.
			hm.put(ID, String.valueOf(re));
			//调用dbhelper的转换方法
			String temp = AntiharassmentDbHelper.getInstance().convertTimeToString(startHour, startMinute, endHour, endMinute);
			hm.put(TIME_RANGE, temp);
			hm.put("blockRole", AntiharassmentDbHelper.getInstance().getSmsBlockRoleStr(0));
			timeList.add(hm);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 先改动显示的；队列，在通知数据库更新。点确定更新数据
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Copied into a final local so the anonymous listener below can tell which timeList row to
		// update.
		final int idxinView = position;
		list_dialog = new Dialog(this,R.style.dialog);
		listdialogview=LayoutInflater.from(this).inflate(R.layout.tr_list_dialog, null);
		list_dialog.setContentView(listdialogview);
		list_dialog_title = (TextView) listdialogview.findViewById(R.id.list_dialog_title);
		listView1 = (ListView) listdialogview.findViewById(R.id.listView1);
		list_cancle_dialog_btn = (Button) listdialogview.findViewById(R.id.list_cancle_dialog_btn);
		list_dialog_title.setText(R.string.antiharassment_incallroles);
		
		/*使用android.R.layout.simple_list_item_single_choice的listItem才有单选圆圈图标 */
		
		listView1.setAdapter(new ArrayAdapter<String>(CustomTimeActivity.this,
				android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.sms_block_role_items)){
			public View getView(int position, View convertView, ViewGroup parent) {  
	            
				CheckedTextView v1 = (CheckedTextView)super.getView(position, convertView, parent);
                v1.setTextColor(getResources().getColor(R.color.titlehui));  
                v1.setTextSize(20);//设置文字大小  
                return v1;  
            } 
		});
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list_dialog.show();
		
		listView1.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the index in sms_block_role_items and is passed on as the blockRole
				// code; idxinView picks the timeList row. For example, choosing the second mode
				// for the third row calls updateSmsBlockRole(1, 2).
				listView1.setItemChecked(arg2,true);
				updateSmsBlockRole(arg2, idxinView);
				list_dialog.dismiss();
			}
		});

		list_cancle_dialog_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				list_dialog.dismiss();
			}

			
		});
		
	}
	
	/**
	 * 显示拦截模式，默认选中保存的位置
	 */
	private void showBlockRoleList_dialog() {
		list_dialog = new Dialog(this,R.style.dialog);
		listdialogview=LayoutInflater.from(this).inflate(R.layout.tr_list_dialog, null);
		list_dialog.setContentView(listdialogview);
		list_dialog_title = (TextView) listdialogview.findViewById(R.id.list_dialog_title);
		listView1 = (ListView) listdialogview.findViewById(R.id.listView1);
		list_cancle_dialog_btn = (Button) listdialogview.findViewById(R.id.list_cancle_dialog_btn);
		list_dialog_title.setText(R.string.antiharassment_incallroles);
		
		/*使用android.R.layout.simple_list_item_single_choice的listItem才有单选圆圈图标 */
		
		listView1.setAdapter(new ArrayAdapter<String>(CustomTimeActivity.this,
				android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.sms_block_role_items)){
			public View getView(int position, View convertView, ViewGroup parent) {  
	            
				CheckedTextView v1 = (CheckedTextView)super.getView(position, convertView, parent);
                v1.setTextColor(getResources().getColor(R.color.titlehui));  
                v1.setTextSize(20);//设置文字大小  
                return v1;  
            } 
		});
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The checked item comes from the value saved in shared and not from the row's current
		// mode.
		final Integer checkedPosition = shared.getposition2();
		listView1.setItemChecked(checkedPosition,true);
		list_dialog.show();
		
		listView1.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				listView1.setItemChecked(arg2,true);
				updateSmsBlockRole(arg2, checkedPosition);
				list_dialog.dismiss();
			}
		});

		list_cancle_dialog_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				list_dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * 将用户设置的拦截模式更新到数据库中去
	 * @param  blockRole整型
	 * @param position 列表中的索引
	 */
	private void updateSmsBlockRole(int blockRole,int position)
	{
		// The local ID hides the class constant, but both name the same "id" value.
		String ID = timeList.get(position).get("id");
		AntiharassmentDbHelper.getInstance().updateSmsFilterBlockRole(ID, blockRole);
		// Replaces the row's display text with the mode string for the new code, so the list shows
		// the change without a reload.
		timeList.get(position).put("blockRole", AntiharassmentDbHelper.getInstance().getSmsBlockRoleStr(blockRole));
		adapter.notifyDataSetChanged();
	}
	

	
	/**
	 * MobclickAgent.onResume is paired with onPause; the "avmcustomtime" event starts here and
	 * ends in onStop.
	 */
	@Override
//友盟分析统计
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

	
	
	/**
	 * Adds a delete button to each row; the data binding for the text views stays with
	 * SimpleAdapter.
	 */
	class MyAdapter extends SimpleAdapter
		{
			
			private Button delete=null;
			
			
			public MyAdapter(Context context, List<? extends Map<String, ?>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);

			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
			
					View view=super.getView(position, convertView, parent);
					delete=(Button) view.findViewById(R.id.del_btn);
					// The listener is set again on every getView call, so a recycled row's button
					// always holds the position it currently shows.
					delete.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v)
						{
							 /*将选中的要删除的对象用dbhelper中的删除方法删除
							  * timeList保存着每个对象对应的时间段和对象的id，
							  */
							
							AntiharassmentDbHelper.getInstance().delSmsFilterRunningTime(timeList.get(position).get("id"));
							timeList.remove(position);
							
							adapter.notifyDataSetChanged();
							Toast.makeText(CustomTimeActivity.this, getResources().getString(R.string.ms_delete_succeed), Toast.LENGTH_LONG).show();
						}
					});
					
				return view;
			}
		
	
}
}
