/*
 * Lets the user switch IP dialing on or off and keep a list of IP prefix numbers, all stored
 * through AntiharassmentDbHelper. The checkbox writes the call filter status table, and onStart
 * reads it back to set the checkbox. getListContext loads the stored numbers into numberList and
 * binds them to the list through MyAdapter. Adding a number through the dialog, or deleting one
 * with a row's image, first changes the database and then calls getListContext to rebuild the list
 * from it.
 */
package com.calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//IP设置界面
public class OutCallIPNumbers extends Activity{
	private ListView list_ip;//ip拨打号码的LIST
	private CheckBox ip_call_check;
	protected MyAdapter mSimpleAdapter = null;
	/**
	 * Data behind the list, one map per number under the IP_PHONE_NUMBER key; the adapter's mList
	 * points at this same object.
	 */
	protected ArrayList<Map<String, String>> numberList = new ArrayList<Map<String, String>>();
	/**
	 * The only key in each row map; it is used when building items, when binding the row text and
	 * when deleting a row.
	 */
	public static final String IP_PHONE_NUMBER = "ip phone";

	private Dialog addipdialog;
	private View addipview;
	private TextView dialogtitle;
	private EditText editext;
	private Button surebtn;
	private Button canclebtn;
	private TextView list_text;
	/**
	 * Last status row read from the database; it is refreshed after each toggle and in onStart.
	 */
	private MASMSFilter.CallFilterEngStatus stus;
	private ImageView im_title_left3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_ip_maoutcallseting);
	
		ip_call_check=(CheckBox) findViewById(R.id.ipcall_checkbox);//ip拨号开关
		
		im_title_left3=(ImageView) findViewById(R.id.im_title_left3);
		
		list_ip=(ListView) findViewById(R.id.ipcall_list);
		
		list_text=(TextView) findViewById(R.id.list_text);
		// The underlined label serves as the add button; its click listener below opens the add
		// dialog.
		list_text.setText(Html.fromHtml("<u>" + getResources().getString(R.string.ms_avm_add_ipnum) + "</u>"));
		
		// 新建一个添加IP号码的对话框
		addipdialog = new Dialog(this,R.style.dialog);
		// The dialog is built once here and reused; addipcall only shows it and attaches the
		// button listeners.
		addipview = LayoutInflater.from(this).inflate(R.layout.tr_dialog_setting, null);
		addipdialog.setContentView(addipview);
		dialogtitle= (TextView) addipview.findViewById(R.id.dialog_title);
		dialogtitle.setText(getResources().getString(R.string.ms_avm_add_ipnum));
		editext= (EditText) addipview.findViewById(R.id.editext);
		// Restricts input to digits, so a saved prefix holds only numbers.
		editext.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		surebtn= (Button) addipview.findViewById(R.id.sure_dialog_btn);
		canclebtn= (Button) addipview.findViewById(R.id.cancle_dialog_btn);
	
		ip_call_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()//选项框监听
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both branches write the same row except the second value, which is 1 when
				// checked and 0 when unchecked. Each then reads the status back into stus.
				if(isChecked==true)
				{
					AntiharassmentDbHelper.getInstance().updateCallFilterStatusTable(2,1,0,0,23,59);
					stus = AntiharassmentDbHelper.getInstance().getCallFilterStatus();
					int status = stus.status;
					int tmEH = stus.tmEH;
					int tmEM = stus.tmEM;
					
				}
				else{
					AntiharassmentDbHelper.getInstance().updateCallFilterStatusTable(2,0,0,0,23,59);
					stus = AntiharassmentDbHelper.getInstance().getCallFilterStatus();
					int status = stus.status;
					int tmEH = stus.tmEH;
					int tmEM = stus.tmEM;
				}
			}
		});
		//初始化ip号码列表
		getListContext();
		
		list_text.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				addipcall();
			}});
		//返回键取消
		im_title_left3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { 
				finish();
			} 
		}); 
		
	}
	/**
	 * Runs each time the screen becomes visible, so the checkbox follows the stored state. It is
	 * changed only when style is 2 and status is 0 or 1. Any other combination leaves the checkbox
	 * as it was. A setChecked that changes the state also fires the listener from onCreate, which
	 * writes the table again.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		stus=AntiharassmentDbHelper.getInstance().getCallFilterStatus();
		int status = stus.status;
		int tmEH = stus.tmEH;
		int tmEM = stus.tmEM;
		
		if(stus.style==2){
			if(stus.status==0){//控制ip开关
				ip_call_check.setChecked(false);
			}else if(stus.status==1){
				ip_call_check.setChecked(true);
			}
		}
	}
		 /**
		  * mList refers to numberList itself, so clearing it also empties numberList. A reload
		  * therefore starts from an empty list, and an empty database result leaves the list
		  * empty.
		  */
		 protected void getListContext() {
			if(mSimpleAdapter != null) {
				mSimpleAdapter.map.clear();
				mSimpleAdapter.mList.clear();
			}
			List<String> nums = AntiharassmentDbHelper.getInstance().getIpNumbers();
			// 见号码组装到集合
			if(nums.size()>0){
				numberList.clear();
				for (int i = 0; i < nums.size(); i++) {
					Map<String, String> numberItem = new HashMap<String, String>();
					numberItem.put(IP_PHONE_NUMBER, nums.get(i));
					numberList.add(numberItem);
				}
			}

			if (mSimpleAdapter == null) {
				mSimpleAdapter = new MyAdapter(this, numberList, R.layout.antiharassment_ip_maoutcallseting_listitem,
						new String[]{IP_PHONE_NUMBER}, new int[]{R.id.IPNumberItemName});
			}
			else {
				mSimpleAdapter.mList = numberList;
			}
			// Setting the adapter again makes the ListView redraw from the rebuilt numberList.
			list_ip.setAdapter(mSimpleAdapter);
		}
			 /**
			  * The listeners are set again on every call, replacing the earlier ones. Confirm
			  * saves non-empty text, reloads and closes. Empty text shows a toast and closes.
			  */
			 private void addipcall(){
					addipdialog.show();//显示窗口
					surebtn.setOnClickListener(new View.OnClickListener(){//监听确定键

						@Override
						public void onClick(View v) {
							if(editext.getText().length()>0){
								AddItem(editext.getText().toString());
								getListContext();
								addipdialog.dismiss();
								}else
								{
								// A duration of 0 is Toast.LENGTH_SHORT.
								Toast.makeText(OutCallIPNumbers.this, getResources().getString(R.string.ms_avm_num_cannotnull), 0).show();
								addipdialog.dismiss();
								}
						}
						
					});
					canclebtn.setOnClickListener(new View.OnClickListener(){//监听取消键

						@Override
						public void onClick(View v) {
							addipdialog.dismiss();
						}
						
					});
				}
			 // 添加号码项
			 protected void AddItem(String strPhone) {
				// The limit counts the numbers currently loaded. With 4 numbers the new one is
				// saved, making five. With 5, nothing is saved and the toast is shown.
				if(numberList.size()<5){//最多添加五个ip号码
					List<String> nums =  new ArrayList<String>();
					nums.add(strPhone);
					AntiharassmentDbHelper.getInstance().AddIpNumbers(nums);
				}else
				{
					Toast.makeText(OutCallIPNumbers.this, getResources().getString(R.string.ms_avm_num_maxfive), 0).show();
				}
				
			}
		
		/**
		 * Overrides getCount and getItem to read mList, so the list that getListContext assigns is
		 * the one shown.
		 */
		public class MyAdapter extends SimpleAdapter{
			LayoutInflater mInflater=null;
			Map<Integer, Boolean> map=new HashMap<Integer, Boolean>();
			private List<? extends Map<String, ?>> mList;
			
			public MyAdapter(Context context, List<Map<String, String>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				mInflater = LayoutInflater.from(context);
				this.mList=data;
				//初始化所有的checkbox是false的意思
				for(int i=0;i<data.size();i++){
					map.put(i,false);
				}
			}
			
			public int getCount() {
				return mList.size();
			}
			public Object getItem(int position) {
				return mList.get(position);
			}
			public long getItemId(int position) {
				return position;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				 
				 // A recycled row is reused; a new row is inflated only when none is passed in.
				 if (convertView == null) {
					 convertView = mInflater.inflate(R.layout.antiharassment_ip_maoutcallseting_listitem, null);
					 
			         }
				 final Map<String, String> numberItem = (Map<String, String>) mList.get(position);
				 ImageView img = (ImageView) convertView.findViewById(R.id.IPNumberItemImage);
				 // The listener is attached on every bind, so a recycled row deletes the number it
				 // now shows. It deletes by value, then reloads the list.
				 img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final List<String> list = new ArrayList<String>();
							list.add(numberItem.get(IP_PHONE_NUMBER));
							AntiharassmentDbHelper.getInstance().DelIpNumbers(list);
							
							getListContext();
						}
			        });
				 final TextView numberText = (TextView) convertView.findViewById(R.id.IPNumberItemName);
				 numberText.setText((String) mList.get(position).get(IP_PHONE_NUMBER));
				 ImageView view=(ImageView) convertView.findViewById(R.id.ip_multiple_checkbox);
				
			
				 return convertView;
			}
			
		}

	}
