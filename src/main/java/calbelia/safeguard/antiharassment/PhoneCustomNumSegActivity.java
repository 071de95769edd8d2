/*
 * Shows the stored incoming-call number segments from AntiharassmentDbHelper in a list, lets the
 * user add one through a custom dialog, and lets them delete one from its row. numberSegList backs
 * the adapter and is edited together with the database on each add and delete, followed by
 * notifyDataSetChanged, so the screen is not reloaded from the database after onCreate. Duplicates
 * are rejected by comparing against a fresh database read. A successful insert also increments a
 * counter in AntiharassmentPreferences, and the lifecycle callbacks report to MobclickAgent.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneCustomNumSegActivity extends Activity  implements
		OnClickListener {
	/**
	 * Backing list for the adapter; each map holds the segment string under the key "num", the
	 * only key the adapter binds.
	 */
	private List<Map<String, Object>> numberSegList;
	private Button add, back1;
	private ListView list;
	/**
	 * Empty-state label; the add handler hides it only after an insert that did not return -1.
	 */
	private TextView num_textView;
	private MyAdapter adapter;
	private Dialog dialog;
	private View dialogview;
	private TextView title, dialog_title;
	private ImageView back;
	private View v;
	private EditText et;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_custom_setting_layout);
		list= (ListView)findViewById(R.id.list);
		num_textView=(TextView)findViewById(R.id.empty);
		add=(Button)findViewById(R.id.add_btn);
		back=(ImageView)findViewById(R.id.im_title_left);
		title=(TextView)findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.ms_avm_custom_numfirst));
		
		num_textView.setText(R.string.ms_layout_avm_no_num);
		// The adapter keeps this same list, so later add/remove calls on numberSegList plus
		// notifyDataSetChanged update the rows without another query.
		numberSegList = AntiharassmentDbHelper.getInstance().getIncallFilterNumSegs();
		adapter=new MyAdapter(this, numberSegList, R.layout.antiharassment_keyword_list_item,
				new String[] { "num" }, new int[] {
				R.id.keyword_tv
				    }) {};
		    	 	
		list.setAdapter(adapter);
		
		// getCount reflects the rows just loaded; zero rows shows the "no number" label, any other
		// count hides it.
		if (list.getCount() <= 0) {
			num_textView.setVisibility(View.VISIBLE);
			num_textView.setText(getResources().getString(R.string.ms_layout_avm_no_num));
		}else{
			num_textView.setVisibility(View.GONE);
		}
		
		add.setOnClickListener(this);
		back.setOnClickListener(this);
	}
		

	@Override
	public void onClick(View v) {
		// Only the title back image and the add button register this listener, in onCreate.
		switch(v.getId()){
		case R.id.im_title_left:
			finish();
			break;
		case R.id.add_btn:
			customNum_dialog();
			break;
		}
		
	}
		
	/**
	 * Builds a standard AlertDialog with a numeric-only EditText and, on the positive button, runs
	 * the same duplicate check, insert and list update as customNum_dialog, without touching the
	 * empty label.
	 */
	private void showInsertNumSegDialog() {
		AlertDialog.Builder insertDialog = new AlertDialog.Builder(this);
		insertDialog.setTitle(this.getResources().getString(R.string.antiharassment_input_num_seg));
		final EditText add = new EditText(this);
		LayoutParams ll = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		add.setLayoutParams(ll);
		add.setHint(R.string.antiharassment_input_filter_num_start);
		add.setInputType(InputType.TYPE_CLASS_NUMBER);
		insertDialog.setView(add);
		insertDialog.setPositiveButton(this.getResources().getString(R.string.ms_add),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(add.getText().length()!=0){
				
					String num =  add.getText().toString();
					 
					 boolean isExist=isNumSegExist(num);
					 if(!isExist){
						long re = AntiharassmentDbHelper.getInstance().addIncallNumSegFilter(num);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("num", num);
						numberSegList.add(map);
						adapter.notifyDataSetChanged();
						// An insert result of -1 is treated as failure, so the counter only grows
						// for rows that were stored; the row is appended to the list either way.
						if(re != -1) {
							AntiharassmentPreferences.setIncallFilterNumsegOn(AntiharassmentPreferences.getIncallFilterNumsegOn() + 1);
						}
					 }else{
						Toast.makeText(PhoneCustomNumSegActivity.this, PhoneCustomNumSegActivity.this.getResources().getString(R.string.antiharassment_num_seg_exist), Toast.LENGTH_LONG).show();
					 }
				
				}
			}
		});
		insertDialog.setNegativeButton(this.getResources().getString(R.string.ms_cancel), null);
		insertDialog.create().show();
	}
		
	/**
	 * Each call inflates a fresh dialog and repoints the dialog-related fields, including add, at
	 * that dialog's views.
	 */
	private void customNum_dialog() {
		dialog = new Dialog(this,R.style.dialog);
		dialogview = LayoutInflater.from(this).inflate(R.layout.customnum_dialog, null);
		dialog.setContentView(dialogview);
		dialog_title=(TextView)dialogview.findViewById(R.id.contentView_title);
		et=(EditText)dialogview.findViewById(R.id.editView);
		back1=(Button)dialogview.findViewById(R.id.cancelButton);
		add=(Button)dialogview.findViewById(R.id.addButton);
		v=(View)dialogview.findViewById(R.id.list_dialog_xian);

		
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text skips the insert. The dismiss below runs in every case, including
				// after the duplicate toast.
				if(et.getText().length()!=0){
					String num = et.getText().toString();
					
					 boolean isExist=isNumSegExist(num);
					 if(!isExist){
						long re = AntiharassmentDbHelper.getInstance().addIncallNumSegFilter(num);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("num", num);
						numberSegList.add(map);
						adapter.notifyDataSetChanged();
						if(re != -1) {
							AntiharassmentPreferences.setIncallFilterNumsegOn(AntiharassmentPreferences.getIncallFilterNumsegOn() + 1);
							num_textView.setVisibility(View.GONE);
						}
					 }else{
						Toast.makeText(PhoneCustomNumSegActivity.this, PhoneCustomNumSegActivity.this.getResources().getString(R.string.antiharassment_num_seg_exist), Toast.LENGTH_LONG).show();
					 }
				}
				dialog.dismiss();
				
			}

		});
		back1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Checks the database rather than numberSegList, using exact string equality, so "138" and
	 * "0138" count as different; an empty table returns false.
	 */
	private boolean isNumSegExist(String num){
		boolean result = false;
		List<Map<String, Object>> nums = AntiharassmentDbHelper.getInstance().getIncallFilterNumSegs();
		for(int i = 0; i < nums.size(); i++) {
			String seg = nums.get(i).get("num").toString();
			if(num.equals(seg)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	class MyAdapter extends SimpleAdapter {
		
		private Button delete = null;
		
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// delete is overwritten on every getView call; each listener captures the position it
			// was bound with, and notifyDataSetChanged rebinds the rows after a removal.
			delete = (Button)view.findViewById(R.id.del_btn);
			delete.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The segment string is read from the list entry before that entry is removed,
					// so the database delete must come first.
					AntiharassmentDbHelper.getInstance().delIncallNumSegFilter((String)numberSegList.get(position).get("num")); 
					numberSegList.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(PhoneCustomNumSegActivity.this, PhoneCustomNumSegActivity.this.getResources().getString(R.string.ms_ad_delete_success), Toast.LENGTH_LONG).show();
				}
			});
			return view;
		}
	}
	
	@Override
	public void onResume(){ 
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this,"avmphonecustomnum");
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// The event begun in onResume ends here in onStop.
		MobclickAgent.onEventEnd(this, "avmphonecustomnum");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
