/*
 * Lets the user view, add and delete the number segments used by the SMS filter. The stored
 * segments are loaded once from the AntiharassmentDbHelper singleton into numberSegList, and that
 * list is the adapter's data. The add dialog and each row's delete button both write to the
 * database, change that same list, and call notifyDataSetChanged so the ListView redraws. A
 * successful insert also raises the count held by AntiharassmentPreferences.setSmsFilterNumsegOn
 * by one.
 */
package com.calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomNumSegActivity extends Activity implements View.OnClickListener{
	private ListView list;
	private Button add;    
	private MyAdapter adapter;
	/**
	 * This list is also the adapter's data. Each map holds one segment under the key "num", which
	 * is the key the adapter binds to keyword_tv.
	 */
	private List<Map<String, Object>> numberSegList;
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
        title.setText(this.getResources().getString(R.string.antiharassment_custom_num_seg));
        numberSegList = AntiharassmentDbHelper.getInstance().getSmsFilterNumSegs();
        adapter = new MyAdapter(this,
        		numberSegList,
                R.layout.antiharassment_keyword_list_item,
                new String[] {"num"},            
                new int[] {R.id.keyword_tv}             
             );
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
	private void showInsertNumSegDialog(){
		AlertDialog.Builder insertDialog = new AlertDialog.Builder(this);
		insertDialog.setTitle(this.getResources().getString(R.string.antiharassment_input_num_seg));
		// TYPE_CLASS_NUMBER limits the keyboard to digits. This field is the dialog's whole
		// content view.
		final EditText add = new EditText(this);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		add.setLayoutParams(ll);
		add.setHint(R.string.antiharassment_input_filter_num_start);
		add.setInputType(InputType.TYPE_CLASS_NUMBER);
		insertDialog.setView(add);
		insertDialog.setPositiveButton(this.getResources().getString(R.string.ms_add),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty entry closes the dialog with no change and no message.
                if(add.getText().length() != 0)
                {
                	String num = add.getText().toString();
                	// Duplicates are checked against a fresh database query, not numberSegList.
                	boolean isExist = isNumSegExist(num);
                	if(!isExist){
                		// addSmsNumSegFilter returns -1 on failure. The preference count below is
                		// incremented only when re is not -1.
                		long re = AntiharassmentDbHelper.getInstance().addSmsNumSegFilter(num);
                		Map<String, Object> map = new HashMap<String, Object>();
        				map.put("num", num);
        				numberSegList.add(map);
        				adapter.notifyDataSetChanged();
        				if(re != -1){
                    		AntiharassmentPreferences.setSmsFilterNumsegOn(AntiharassmentPreferences.getSmsFilterNumsegOn()+1);
                    	}
                	}else{
                		Toast.makeText(CustomNumSegActivity.this,CustomNumSegActivity.this.getResources().getString(R.string.antiharassment_num_seg_exist),Toast.LENGTH_LONG).show();
                	}
                }                                 
            }
        });
		insertDialog.setNegativeButton(this.getResources().getString(R.string.ms_cancel), null);
		insertDialog.create().show();
	}
	/**
	 * Checks whether the given number segment is already stored.
	 */
	private boolean isNumSegExist(String num){
		// This is a linear scan using exact string equality, so "0138" and "138" count as
		// different segments.
		boolean result = false;
		List<Map<String, Object>> nums = AntiharassmentDbHelper.getInstance().getSmsFilterNumSegs();
		for(int i=0;i<nums.size();i++){
			String seg = nums.get(i).get("num").toString();
			if(num.equals(seg)){
				result = true;
				break;
			}
		}
		return result;
	}
	
	  @Override
	  public void onResume() {
		  super.onResume();
		  // The Umeng session starts here and is paired with onPause. The "avmcustomnum" event
		  // begins here and ends in onStop, so it covers each period the screen is visible.
		  MobclickAgent.onResume(this);
		  MobclickAgent.onEventBegin(this, "avmcustomnum");
	  }
	  
	  @Override
	  protected void onStop() {
		  super.onStop();
		  MobclickAgent.onEventEnd(this, "avmcustomnum");
	  }

	  @Override
	  public void onPause() {
		  super.onPause();
		  MobclickAgent.onPause(this);
	  }
	/**
	 * 
	 * 此类适配器使用的是SimpleAdapter
	 */
	class MyAdapter extends SimpleAdapter{
		 /**
		  * This field is overwritten on every getView call, so it refers only to the last row
		  * bound.
		  */
		 private Button delete = null;
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		
		 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// super.getView inflates or reuses the row and binds "num" to keyword_tv. The delete
			// listener is set again on every bind, so a recycled row acts on its current position.
			View view = super.getView(position, convertView, parent);
			delete = (Button)view.findViewById(R.id.del_btn);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The database row is deleted by segment text, and then the same index is
					// removed from the shared list.
					AntiharassmentDbHelper.getInstance().delSmsNumSegFilter((String)numberSegList.get(position).get("num"));
					numberSegList.remove(position);					
					adapter.notifyDataSetChanged();
					Toast.makeText(CustomNumSegActivity.this,CustomNumSegActivity.this.getResources().getString(R.string.ms_delete_succeed),Toast.LENGTH_LONG).show();
				}
			});
			return view;
		}

	}
}
