/*
 * Shows the SMS number-segment filters stored through MASMSDbHelper as a checkable list, and lets
 * the user add a segment through a numeric input dialog or delete the checked rows after a
 * confirmation dialog. Each row's checked state lives in the adapter's position-keyed map, not in
 * the recycled CheckBox views. After every add or delete the rows are read again and a fresh
 * adapter is built, so all checks are cleared. A successful insert also raises the segment counter
 * kept in AntiharassmentPreferences, and each button tap is reported to StatService and to
 * updateCommitInfo.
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

public class MASmsFilterNumSegSetting extends MAActivity implements View.OnClickListener {  
	 /**
	  * Reference to this activity, so the anonymous dialog listeners can pass it as a Context.
	  */
	 private MASmsFilterNumSegSetting me;
	 private Button addNumSegBtn,deleteNumSegBtn;
	 private ListView numberSegList;
	 /**
	  * Rows from getSmsFilterNumSegs, each a map with a "num" entry. Their indexes match adapter
	  * positions, and DelNumSegItems relies on that to turn checked positions into segment
	  * strings.
	  */
	 private List<Map<String, Object>> numFilterSegList;
	 private MyAdapter adapter;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			me = this;
			setContentView(R.layout.ma_sms_filter_advance_setting);	
		
			addNumSegBtn = (Button)findViewById(R.id.btn_numSeg_add_sms);
			deleteNumSegBtn = (Button)findViewById(R.id.btn_numSeg_delete_sms);
			addNumSegBtn.setOnClickListener(this);
			deleteNumSegBtn.setOnClickListener(this);
			
			numberSegList = (ListView)findViewById(R.id.ma_filter_number_seg_list_sms);
			numberSegList.setOnItemClickListener(listener);
			// This must run after numberSegList is assigned, because it sets the adapter on that
			// view.
			showNumSegList();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			StatService.onResume(this);
		}
		@Override
		protected void onPause() {
			super.onPause();
			StatService.onPause(this);
		}
		
		/**
		 * Builds the add dialog around a digits-only EditText. The add button's handler does the
		 * duplicate check, the insert and the list refresh.
		 */
		private void showInsertNumSegDialog() {
	        AlertDialog.Builder insertDialog = new AlertDialog.Builder(me);  
	        insertDialog.setTitle(getResources().getString(R.string.ma_input_num_seg));  
	        final EditText add = new EditText(this); 
	        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        add.setLayoutParams(ll);
	        add.setHint(R.string.ma_input_filter_num_start);
	        add.setInputType(InputType.TYPE_CLASS_NUMBER);
	        insertDialog.setView(add);  	        
	        insertDialog.setPositiveButton(getResources().getString(R.string.ma_add),new DialogInterface.OnClickListener() {  
	              public void onClick(DialogInterface dialog, int which) {  
	            	  // Empty input is ignored without any message, and the dialog still closes.
	            	  if(add.getText().length() != 0){
	            		  String num = add.getText().toString();
	            		  boolean isExist = isNumSegExist(num);
	            		  if(!isExist){
	            			  // A result of -1 means the insert failed, so the counter is raised
	            			  // only on success. The list is refreshed in either case.
	            			  if(MASMSDbHelper.getDBHelper(me).addSmsNumSegFilter(num) != -1){
	            				  int on = AntiharassmentPreferences.getSmsFilterNumsegOn();
	            				  on++;
	            				  AntiharassmentPreferences.setSmsFilterNumsegOn(on);
	            			  }
	            			  showNumSegList();
	            		  }else{
	            			  Toast.makeText(me, getResources().getString(R.string.ma_num_seg_exist), Toast.LENGTH_LONG).show();
	            		  }
	            	  }
	              }  
	          });

	       insertDialog.setNegativeButton(getResources().getString(R.string.ma_Cancel), null);
	       insertDialog.create().show();
		}
		
		/**
		 * Compares against a fresh database read, not the cached list, and needs an exact string
		 * match. For example, "138" does not match a stored "1380".
		 */
		private boolean isNumSegExist(String num){
			boolean result = false;
			List<Map<String, Object>> nums = MASMSDbHelper.getDBHelper(me).getSmsFilterNumSegs();
			for(int i = 0;i<nums.size();i++){
				String seg = nums.get(i).get("num").toString();
				if(num.equals(seg)){
					result = true;
					break;
				}
			}
			return result;
		}
		
		/**
		 * A new adapter is built on each call, so its check map starts with every row set to
		 * false.
		 */
		private void showNumSegList(){
			numFilterSegList = MASMSDbHelper.getDBHelper(this).getSmsFilterNumSegs();
			adapter = new MyAdapter(this,numFilterSegList, R.layout.ma_sms_filter_advance_setting_item,
					new String[] {"num"}, new int[] {R.id.tv_numSeg });		
			numberSegList.setAdapter(adapter);	
		}
		
		/**
		 * Collects the "num" value of every checked position, walking from the last row to the
		 * first. A null map entry counts as unchecked. The collected list goes to
		 * delSmsNumSegFilter in a single call, and then the list is rebuilt.
		 */
		private void DelNumSegItems()
		{
			Boolean bChk = false;
			int j = adapter.getCount();
			List<String> nums = new ArrayList<String>();
			for(int i = j-1;i>=0;i--){
				bChk =(adapter.map.get(i)==null?false:adapter.map.get(i));
				Log.d("nvvvvvvvvvvvvvvvvv", String.valueOf(adapter.map.get(i)));
				if(bChk){
					String numSeg = numFilterSegList.get(i).get("num").toString();
					nums.add(numSeg);
				}			
			}	
			MASMSDbHelper.getDBHelper(this).delSmsNumSegFilter(nums);
			
			//refresh
			showNumSegList();
		}
		/**
		 * The OK button, which runs DelNumSegItems, is attached before the message is chosen.
		 * Cancel is added only when some row is checked; otherwise the dialog shows just the "no
		 * item selected" notice.
		 */
		private void doDeleteItems()
		{

			AlertDialog.Builder dlg = new AlertDialog.Builder( this )
				.setIcon( R.drawable.important )
				.setTitle( R.string.ma_notify )
				.setPositiveButton( R.string.ma_OK, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						DelNumSegItems(); 
					}
				});

			if(isHaveSelectedItems())
			{
				dlg.setMessage( R.string.ma_delete_confirm )
					.setNegativeButton( R.string.ma_Cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{}
					});
			}
			else
			{
				dlg.setMessage( R.string.ma_no_item_selected );
			}
			dlg.create();
			dlg.show();
		}
		
		/**
		 * Uses the same null-as-false scan as DelNumSegItems, but stops at the first checked row.
		 */
		private boolean isHaveSelectedItems()
		{
			boolean result = false;
			int j = adapter.getCount(); 
			Boolean bChk = false;
			for(int i = j-1;i>=0;i--){
				bChk =(adapter.map.get(i)==null?false:adapter.map.get(i));
				if(bChk){
					result = true;
					break;
				}		
			}
			return result;
		}
	
		
	    /**
	     * Tapping a row toggles its CheckBox and stores the new state under the row position.
	     * getView restores the state from that map when a recycled view is rebound.
	     */
	    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{				
				CheckBox checkBox = (CheckBox)view.findViewById(R.id.cb_numSeg);
				checkBox.toggle();
				adapter.map.put(position, checkBox.isChecked());				
			}
		};
	
		/**
		 * Subclass of SimpleAdapter that binds rows itself in getView, using its own inflater and
		 * data reference rather than the base class binding.
		 */
		private class MyAdapter extends SimpleAdapter {
			/**
			 * Maps position to checked state, seeded false for each row in the constructor. It is
			 * valid only for the data this adapter was built with.
			 */
			Map<Integer,Boolean> map= new HashMap<Integer,Boolean>();
			public MyAdapter(Context context,List<Map<String, Object>> data,int resource, String[] from, int[] to){
				super(context, data, resource, from, to);
				mInflater = LayoutInflater.from(context);	
				mList=data;						
				for(int i=0;i<data.size();i++){
					map.put(i, false);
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
				// Row ids are simply positions.
				return position;
			}

			public View getView(int position, View convertView,  ViewGroup parent) {
				if (convertView == null) {
					// A recycled row view is reused as it is, so every child must be reset below.
					convertView = mInflater.inflate( R.layout.ma_sms_filter_advance_setting_item, null);
				}
				ImageView img = (ImageView)convertView.findViewById(R.id.img_numSeg);
				img.setBackgroundResource(R.drawable.ipdial);
				TextView tP = (TextView)convertView. findViewById(R.id.tv_numSeg);	
				tP.setText((String)mList.get(position).get("num"));				
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_numSeg);
				Boolean bChk=map.get(position);
				// Positions with no entry in the map are shown unchecked.
				checkBox.setChecked(bChk==null?(false):(bChk));	
				
				return convertView;
			}
			
		
			private LayoutInflater mInflater;
			private List<? extends Map<String, ?>> mList;
		}

		@Override
		public void onClick(View v) {
			// Buttons are matched by identity. The dialogs return at once, so each event and
			// updateCommitInfo call is recorded on the tap itself, even if the user then cancels.
			if(v == addNumSegBtn){
				showInsertNumSegDialog();
				StatService.onEvent(me, "007-002-008", "sms_filter_numSeg_add");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("007-002-008");
			}else if(v == deleteNumSegBtn){
				doDeleteItems();
				StatService.onEvent(me, "007-002-009", "sms_filter_numSeg_del");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("007-002-009");
			}
		}
}
