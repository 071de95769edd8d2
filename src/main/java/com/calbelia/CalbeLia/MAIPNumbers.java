/*
 * Lists the stored IP dialing numbers and lets the user add them through a dialog and delete
 * checked ones after a confirmation. getListContext reloads the rows from MASMSDbHelper after
 * every change and hands them to MyAdapter. MyAdapter keeps a per-position check map that
 * onItemClick fills and DelNumberItems and the delete menu read. The list and check map are
 * rebuilt after each add or delete, so check states never outlive a reload.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.common.ReflectFieldAccess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * IP号码
 * 
 */
public class MAIPNumbers extends MAActivity implements AdapterView.OnItemClickListener {
	protected MyAdapter mSimpleAdapter = null;
	protected ListView lv;

	public static final String IP_PHONE_NUMBER = "ip phone";
	protected ArrayList<Map<String, String>> numberList = new ArrayList<Map<String, String>>();
	private MAIPNumbers me;

	/**
	 * Rebuilds the rows from the database. The adapter's mList is the same list object as
	 * numberList, so clearing it also empties numberList, and an empty database result leaves an
	 * empty list. Clearing the check map drops every selection, since positions may now point at
	 * other numbers.
	 */
	protected void getListContext() {
		// Clear the old list number and list data.
		if (mSimpleAdapter != null) {
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}

		List<String> nums = MASMSDbHelper.getDBHelper(this).getIpNumbers();

		// Each number becomes a one-entry map under IP_PHONE_NUMBER, the key the adapter's getView
		// reads.
		if (nums.size() > 0) {
			numberList.clear();

			for (int i = 0; i < nums.size(); i++) {
				Map<String, String> numberItem = new HashMap<String, String>();
				numberItem.put(IP_PHONE_NUMBER, nums.get(i));

				numberList.add(numberItem);
			}
		}

		// The adapter is built once and reused; later calls only point it at the refreshed list
		// and set it on the view again.
		if (mSimpleAdapter == null) {
			mSimpleAdapter = new MyAdapter(this, numberList,
					R.layout.ipnumberlistitem,



					new String[] { IP_PHONE_NUMBER },

					new int[] { R.id.IPNumberItemName });
		} else {
			mSimpleAdapter.mList = numberList;
		}
		lv.setAdapter(mSimpleAdapter);
	}

	@Override
	protected void SubSetContentView() {
		setContentView(R.layout.ipnumberlist);
	}

	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me = this;

		lv = (ListView) findViewById(R.id.IPNumberListView);

		getListContext();
		lv.setOnItemClickListener(this);
	}

	/**
	 * The menu is rebuilt on every open. Item id 0 is add and id 1 is delete, the ids
	 * onOptionsItemSelected switches on.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		MenuItem itemAdd = menu.add(0, 0, 0, R.string.ma_add);
		itemAdd.setIcon(R.drawable.journal);

		MenuItem itemDEL = menu.add(0, 1, 1, R.string.ma_del);
		itemDEL.setIcon(R.drawable.mail);

		return true;
	}

	// Add ip phone numbers.
	protected void AddItem(String strPhone) {
		if (numberList.size() < 5) {
			List<String> nums = new ArrayList<String>();
			nums.add(strPhone);

			MASMSDbHelper.getDBHelper(this).AddIpNumbers(nums);
		} else {
			String strTxt = this.getResources().getString(R.string.ma_ip_number_count_limit);
			MAToastNitify.ToastNotify(this, strTxt);
		}

	}
	/**
	 * Walks positions from last to first, collects the number of every row whose check state is
	 * true, deletes them in one database call and reloads. A position with no entry in the map
	 * counts as unchecked.
	 */
	private void DelNumberItems() {
		Boolean chk = false;
		int j = mSimpleAdapter.getCount();

		List<String> nums = new ArrayList<String>();
		for (int i = j - 1; i >= 0; i--) {	
			chk = mSimpleAdapter.map.get(i) == null ? false			
					: (Boolean) mSimpleAdapter.map.get(i);	
			if (Boolean.valueOf(chk)) {	
				nums.add((String) ((Map<String, Object>) mSimpleAdapter.getItem(i)).get(IP_PHONE_NUMBER));										
			}			
		}
		MASMSDbHelper.getDBHelper(this).DelIpNumbers(nums);
		getListContext();
	}

	/**
	 * Shows a toast for an empty entry and sets the dialog's mShowing field to false, so the close
	 * that follows the button click leaves the add dialog open for another try.
	 */
	private void numberISNullNotify(final Dialog dlg){
		String strText = getResources().getString(R.string.alert_dialog_null_numberphone);
		MAToastNitify.ToastNotify(this, strText);
		ReflectFieldAccess.setValue(dlg, "mShowing", false); 
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {

			final View textEntryView = LayoutInflater.from(this).inflate(R.layout.addipnumberitem, null);
			final EditText txtPhone = (EditText) textEntryView.findViewById(R.id.ipnumberphone_edit);

			Dialog dlg  = new AlertDialog.Builder(MAIPNumbers.this)
					.setIcon(R.drawable.notes).setTitle(R.string.ma_add)
					.setView(textEntryView).setPositiveButton(R.string.ma_OK,
							new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									// user clicked ok so do some stuff
									if(txtPhone.getText().length()>0){
										ReflectFieldAccess.setBoolValue(dialog, "mShowing", (Boolean) true);
										AddItem(txtPhone.getText().toString());
										getListContext();
									}else{
										numberISNullNotify((Dialog) dialog);
									}		
								}
							}).setNegativeButton(R.string.ma_Cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// user clicked cancel so do some stuff
									ReflectFieldAccess.setBoolValue(dialog, "mShowing", (Boolean) true);
								}
							}).create();		
			dlg.show();
			StatService.onEvent(me, "", "ip_number_add");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
			break;
		}
		case 1: {
			
			// Nothing happens with no rows or no recorded check states; true is returned so the
			// menu event counts as handled.
			if (mSimpleAdapter.getCount() <= 0)
				return true;			
			
			if (mSimpleAdapter.map.size() <= 0)
			{
				return true;
			}
			Boolean isChangeData = false;
			Boolean chk = false;			
			// isChangeData ends up true if any row is checked. The confirmation dialog appears
			// only then.
			for (int i = mSimpleAdapter.getCount() -1; i >= 0; i--) {	
				chk = mSimpleAdapter.map.get(i) == null ? false			
						: (Boolean) mSimpleAdapter.map.get(i);
				isChangeData = isChangeData || chk;
			}
				
			if(isChangeData){
				doDeleteItems();
			}			
			StatService.onEvent(me, "", "ip_number_del");
			
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
			return false;
		}
		default:
			return false;
		}
		return true;
	}

	/**
	 * Deletion runs only from the OK button; Cancel just closes the dialog.
	 */
	private void doDeleteItems() {

		
		
		AlertDialog dlg = 
		new AlertDialog.Builder(MAIPNumbers.this)
				.setIcon(R.drawable.important)
				.setTitle(R.string.ma_notify).setMessage(R.string.ma_delete_confirm)
				.setPositiveButton(R.string.ma_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// user clicked ok so do some stuff

								DelNumberItems();

							}
						})
				.setNegativeButton(R.string.ma_Cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
		dlg.show();
	}

	/**
	 * Toggles the checkbox in the tapped row and records its new state by position, the key
	 * getView and DelNumberItems use.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		CheckBox alert_list_item_checkbox = (CheckBox) view.findViewById(R.id.ip_multiple_checkbox);
		alert_list_item_checkbox.toggle();
		mSimpleAdapter.map.put(position, alert_list_item_checkbox.isChecked());
	}

	/**
	 * SimpleAdapter that also draws a checkbox per row from map, which maps row position to
	 * checked state.
	 */
	public class MyAdapter extends SimpleAdapter {
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();  
	    private List<? extends Map<String, ?>> mList;  
		LayoutInflater mInflater;
		public MyAdapter(Context context, List<Map<String, String>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			
			mInflater = LayoutInflater.from(context);
			mList = data;
			// Every initial row starts unchecked.
			for (int i = 0; i < data.size(); i++) {  
				map.put(i,false);  
			} 
		}

		public int getCount(){
			return mList.size();
		}
		
		public Object getItem(int position){
			return mList.get(position);
		}
		
		public long getItemId(int position){
			return position;
		}
		
		/**
		 * Rows are recycled through convertView, so the checkbox is always set from map, with a
		 * missing entry meaning unchecked. Otherwise a reused row would show another row's state.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ipnumberlistitem, null);  
			}
			
			ImageView pho = (ImageView) convertView.findViewById(R.id.IPNumberItemImage);
			pho.setBackgroundResource(R.drawable.ipdial);		

			TextView tP = (TextView) convertView.findViewById(R.id.IPNumberItemName);
	        tP.setText((String)mList.get(position).get("ip phone"));	       	    
	
	        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.ip_multiple_checkbox);
	        Boolean bChk = map.get(position);
			checkBox.setChecked(bChk==null?false:bChk);  //redraw checkbox
			return convertView;

			
		}

	}
	
	/**
	 * Pause and resume are reported to the statistics service so it can track this screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
			StatService.onPause(me);
	}
	@Override
	protected void onResume() {
		super.onResume();
			StatService.onResume(me);
	}	
}
