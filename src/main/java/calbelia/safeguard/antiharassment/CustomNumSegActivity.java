/*
 * Lets the user view, add and delete number segments used for SMS filtering, on the same layout as
 * the keyword screen. onCreate loads the segments from AntiharassmentDbHelper into numberSegList,
 * the adapter's backing list. The add dialog writes a new segment to the database, appends it to
 * that list and, when the insert result is not -1, raises a count kept in
 * AntiharassmentPreferences. Each row's delete button removes the segment from the database and
 * the list. The database, the list and the counter are updated separately, so a change to one path
 * should keep all three in step.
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

/**
 * 用户自定义号码段
 */

public class CustomNumSegActivity extends Activity implements android.view.View.OnClickListener{
	private ListView list;
	private TextView num;
	private Button add;
	private ImageView back;
	/**
	 * Rows from the database, each a map whose "num" entry holds the segment text. This list is
	 * shared by the adapter and by every add and delete handler.
	 */
	private List<Map<String, Object>> numberSegList;
	private MyAdapter adapter;
	private TextView title;
	private Dialog dialog;
	private View dialogview;
	private TextView dialog_title;
	private EditText et;
	private Button back1;
	private View v;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_custom_setting_layout);
		list=(ListView) findViewById(R.id.list);
		num=(TextView) findViewById(R.id.empty);
		add=(Button) findViewById(R.id.add_btn);
		back=(ImageView) findViewById(R.id.im_title_left);
		title=(TextView) findViewById(R.id.tv_title);
		// Replaces the shared layout's title so the screen reads as the number-segment page.
		title.setText(getResources().getString(R.string.antiharassment_custom_num_seg));
		
		numberSegList=AntiharassmentDbHelper.getInstance().getSmsFilterNumSegs();
		adapter=new MyAdapter(this, numberSegList,
		R.layout.antiharassment_keyword_list_item,new String[]{"num"}, new int[]{R.id.keyword_tv});
		list.setAdapter(adapter);
		if(list.getCount()<=0){
			num.setVisibility(View.VISIBLE);
			num.setText(getResources().getString(R.string.ms_layout_avm_no_num));}
		else{
			num.setVisibility(View.GONE);
		}
		add.setOnClickListener(this);
	    back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_left:
			finish();
			break;
		case R.id.add_btn:
			customNum_dialog();
			// Hides the empty label as soon as the dialog opens, before any segment is saved.
			num.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}

	private void customNum_dialog(){
		dialog=new Dialog(CustomNumSegActivity.this,R.style.dialog);
		dialogview=LayoutInflater.from(this).inflate(R.layout.customnum_dialog, null);
		dialog.setContentView(dialogview);
		dialog_title=(TextView) dialogview.findViewById(R.id.contentView_title);
		et=(EditText) dialogview.findViewById(R.id.editView);
		back1=(Button) dialogview.findViewById(R.id.cancelButton);
		// Points the add field at the dialog's button. The screen's button keeps the listener it
		// got in onCreate.
		add=(Button) dialogview.findViewById(R.id.addButton);
		v=(View) dialogview.findViewById(R.id.list_dialog_xian);
		LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		et.setLayoutParams(ll);
		// Limits the input to a number keyboard. The text is not trimmed, so the stored segment is
		// exactly what was typed, e.g. "138".
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(et.getText().length()!=0){
					String num=et.getText().toString();
					boolean isExist=isNumSegExist(num);
					if(!isExist){
						// re is the value returned by the database insert; it is kept to decide
						// whether the counter below moves.
						long re=AntiharassmentDbHelper.getInstance().addSmsNumSegFilter(num);
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("num", num);
						numberSegList.add(map);
						adapter.notifyDataSetChanged();
						// Only a result other than -1 bumps the counter; for example, a stored
						// count of 2 becomes 3.
						if(re!=-1l){
							AntiharassmentPreferences.setSmsFilterNumsegOn(AntiharassmentPreferences.getSmsFilterNumsegOn()+1);
						}
					}else{
						Toast.makeText(CustomNumSegActivity.this, getResources().getString(R.string.antiharassment_num_seg_exist), 
								Toast.LENGTH_LONG).show();
					}
				} 
				// Closes the dialog on every Add press, including empty input and duplicates.
				dialog.dismiss();
			}
		});
		back1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
      
	 private void  showInsertNumSegDialog(){
	 	// Second add path built from a plain AlertDialog with a hinted, number-only EditText. It
	 	// follows the same duplicate check, list update and counter rule as the custom dialog.
	 	AlertDialog.Builder insertDialog=new AlertDialog.Builder(this);
	 	insertDialog.setTitle(getResources().getString(R.string.antiharassment_input_num_seg));
	 	final EditText add=new EditText(this);
	 	LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	 	add.setLayoutParams(ll);
	 	add.setHint(R.string.antiharassment_input_filter_num_start);
	 	add.setInputType(InputType.TYPE_CLASS_NUMBER);
	 	insertDialog.setView(add);
	 	insertDialog.setPositiveButton(getResources().getString(R.string.ms_add), new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(add.getText().length()!=0){
					String num= add.getText().toString();
					boolean isExist=isNumSegExist(num);
					if(!isExist){
						long re=AntiharassmentDbHelper.getInstance().addSmsNumSegFilter(num);
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("num", num);
						numberSegList.add(map);
						adapter.notifyDataSetChanged();
						if(re!=-1l){
							AntiharassmentPreferences.setSmsFilterNumsegOn(AntiharassmentPreferences.getSmsFilterNumsegOn()+1);
						}
					}else{
						Toast.makeText(CustomNumSegActivity.this, getResources().getString(R.string.antiharassment_num_seg_exist), 
								Toast.LENGTH_LONG).show();
					}
				} 
			}
		});
	 	
	 	insertDialog.setNegativeButton(getResources().getString(R.string.ms_cancel), null);
	 	insertDialog.create().show();
      }
     private boolean isNumSegExist(String num){
  	    boolean result=false;
  	    // Queries the stored segments on every call and matches exact strings, so "0138" and "138"
  	    // are treated as different segments.
  	    List<Map<String, Object>> nums=AntiharassmentDbHelper.getInstance().getSmsFilterNumSegs();
  	    for(int i=0;i<nums.size();i++){
  		    String s=nums.get(i).get("num").toString();
  		    if(num.equals(s)){
  			    result=true;
  			    break;
  		    }
  	    }
  	    return result;
      }

	// MyAdpter
	class MyAdapter extends SimpleAdapter {

		/**
		 * Reassigned on every getView call, so it refers only to the most recently bound row's
		 * button. Each row's listener is attached to its own button.
		 */
		private Button delete = null;

		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			delete = (Button) view.findViewById(R.id.del_btn);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the row is bound and refreshed by the rebind after
					// notifyDataSetChanged. The cast works because rows store String values under
					// "num".
					AntiharassmentDbHelper.getInstance().delSmsNumSegFilter((String) numberSegList.get(position).get("num")); // 删除数据
					numberSegList.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(CustomNumSegActivity.this, getResources().getString(R.string.ms_delete_succeed),
							Toast.LENGTH_LONG).show();
				}
			});
			return view;
		}

	}
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the "avmcustomnum" timed event begun in onResume; the two names must match.
		MobclickAgent.onEventEnd(this, "avmcustomnum");
	}
	@Override
	public void onResume() {
		super.onResume();
		// These calls and onPause report the page session to MobclickAgent and must stay paired.
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "avmcustomnum");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
