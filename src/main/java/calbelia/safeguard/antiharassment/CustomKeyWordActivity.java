/*
 * Lets the user view, add and delete custom SMS filter keywords. onCreate loads the keyword rows
 * from AntiharassmentDbHelper into keywordFilterList, which backs the list through MyAdapter. The
 * add button opens a dialog whose handler writes the keyword to the database and appends the same
 * row to that list, and each row's delete button removes it from both. The database and the
 * in-memory list are kept in step by hand, so any change must touch both and then call
 * notifyDataSetChanged.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
 * 用户自定义关键词
 */

public class CustomKeyWordActivity extends Activity implements android.view.View.OnClickListener{
    private ListView list;
    private Button add_button;
    private ImageView back;
    private MyAdapter adapter;
	private Button delete;
	/**
	 * Rows read from the database, each a map whose "keyword" entry is the text a row shows. The
	 * adapter and every add and delete handler share this one instance, so it must stay the list
	 * passed to MyAdapter.
	 */
	private List<Map<String, Object>> keywordFilterList;
	private Dialog dialog;
	private View dialogview;
	private TextView dialog_title;
	private TextView tvkeyword;
	private Button back1;
	private EditText et;
	private View v;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_custom_setting_layout);
		list=(ListView) findViewById(R.id.list);
		add_button=(Button) findViewById(R.id.add_btn);
	    // Empty-state label; onCreate shows it with a message only when the list starts with no
	    // rows.
	    tvkeyword=(TextView) findViewById(R.id.empty);
		back=(ImageView) findViewById(R.id.im_title_left);
		
		keywordFilterList=AntiharassmentDbHelper.getInstance().getSmsFilterKeywords();
		// The from key "keyword" must match the key used when rows are added later, or new rows
		// show blank text.
		adapter=new MyAdapter(this,keywordFilterList,
				R.layout.antiharassment_keyword_list_item,new String[]{"keyword"}, new int[]{R.id.keyword_tv});
		list.setAdapter(adapter);
		// getCount() comes from the adapter, so it reflects the rows loaded just above.
		if(list.getCount()<=0){
			tvkeyword.setVisibility(View.VISIBLE);
			tvkeyword.setText(getResources().getString(R.string.ms_layout_avm_no_keyword));}
		else{
			tvkeyword.setVisibility(View.GONE);
		}
		add_button.setOnClickListener(this);
        back.setOnClickListener(this);
	  }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.im_title_left:
			finish();
            break;
		case R.id.add_btn://添加自定义关键词
			customKeyWord_dialog();
			break;
		}
		
	}

	private void customKeyWord_dialog(){
       
		dialog =new Dialog(CustomKeyWordActivity.this,R.style.dialog);
		dialogview=LayoutInflater.from(this).inflate(R.layout.customkeyword_dialog, null);
		dialog.setContentView(dialogview);
		dialog_title=(TextView) dialogview.findViewById(R.id.contentView_title);
		back1=(Button) dialogview.findViewById(R.id.cancelButton);
		// Points add_button at the dialog's button. The screen's own add button keeps the listener
		// set in onCreate, because that listener is bound to the view object, not to the field.
		add_button=(Button) dialogview.findViewById(R.id.addButton);
		et=(EditText) dialogview.findViewById(R.id.editView);
		v=(View)dialogview.findViewById(R.id.list_dialog_xian);
		add_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Input of spaces only, such as "   ", passes this length test but trims to "",
				// which the equals check below then skips. Input " spam " is stored as "spam".
				if(et.getText().length()!=0){
					String keyword= et.getText().toString().trim();
					boolean isExist=isKeywordExist(keyword);
					if(!isExist){
						if(!keyword.equals("")){
							AntiharassmentDbHelper.getInstance().addSmsKeywordFilter(keyword);
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("keyword", keyword);
							keywordFilterList.add(map);
							adapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(CustomKeyWordActivity.this, getResources().getString(R.string.antiharassment_exist_keyword), 
								Toast.LENGTH_LONG).show();
					}
				}
			    // The empty label is hidden and the dialog closed after any press of Add, whether
			    // or not a keyword was saved.
			    tvkeyword.setVisibility(View.GONE);
			    dialog.cancel();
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

     private void  showInsertKeywordialog(){
    	// Second add path built from a plain AlertDialog with a single EditText. It applies the
    	// same trim, duplicate and empty checks as the custom dialog but leaves the empty label as
    	// it is.
    	AlertDialog.Builder insertDialog=new AlertDialog.Builder(this);
    	insertDialog.setTitle(getResources().getString(R.string.antiharassment_input_keyword));
    	final EditText add=new EditText(this);
    	LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	add.setLayoutParams(ll);
    	insertDialog.setView(add);
    	insertDialog.setPositiveButton(getResources().getString(R.string.ms_add), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(add.getText().length()!=0){
					String keyword= add.getText().toString().trim();
					boolean isExist=isKeywordExist(keyword);
					if(!isExist){
						if(!keyword.equals("")){
							AntiharassmentDbHelper.getInstance().addSmsKeywordFilter(keyword);
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("keyword", keyword);
							keywordFilterList.add(map);
							adapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(CustomKeyWordActivity.this, getResources().getString(R.string.antiharassment_exist_keyword), 
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
    	
    	insertDialog.setNegativeButton(getResources().getString(R.string.ms_cancel), null);
    	insertDialog.create().show();
     }
     /**
      * 判断要添加关键字是否与已有关键字重复
      */
      private boolean isKeywordExist(String keyword){
    	  boolean result=false;
    	  // Reads the stored keywords afresh on each call instead of using keywordFilterList, and
    	  // compares exactly, so "Loan" and "loan" count as different keywords.
    	  List<Map<String, Object>> keywords=AntiharassmentDbHelper.getInstance().getSmsFilterKeywords();
    	  for(int i=0;i<keywords.size();i++){
    		  String s=keywords.get(i).get("keyword").toString();
    		  if(keyword.equals(s)){
    			  result=true;
    			  break;
    		  }
    	  }
    	  return result;
      }
      
     
      
    //Adapter
      class MyAdapter extends SimpleAdapter {

  		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
  			super(context, data, resource, from, to);
  		}

  		@Override
  		public View getView( final int position, View convertView, ViewGroup parent) {
  			// super.getView binds the "keyword" text. The delete listener is attached again on
  			// every call because row views are recycled.
  			View view=super.getView(position, convertView, parent);
  			delete=(Button)view.findViewById(R.id.del_btn);
  			delete.setOnClickListener(new View.OnClickListener() {
  				
  				@Override
  				public void onClick(View v) {
  					// position is the one captured when this row was bound. The database row is
  					// deleted by its keyword text first; after the removal, notifyDataSetChanged
  					// rebinds the rows so the remaining buttons get their new positions.
  					AntiharassmentDbHelper.getInstance().delSmsKeywordFilter(keywordFilterList.get(position).get("keyword").toString());
  					keywordFilterList.remove(position);
  					adapter.notifyDataSetChanged();
  					Toast.makeText(CustomKeyWordActivity.this, getResources().getString(R.string.ms_delete_succeed),
  					Toast.LENGTH_LONG).show();
  				}
  			});
  			if(keywordFilterList==null){
			   tvkeyword.setVisibility(View.GONE);
  			}
  			return view;
  		}
  		
  	}
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the timed "avmcustomkeyword" event begun in onResume; both calls must use the same
		// name for MobclickAgent to pair them.
		MobclickAgent.onEventEnd(this, "avmcustomkeyword");
	}

	@Override
	public void onResume() {
		super.onResume();
		// This onResume call and the onPause call below report the page session to MobclickAgent,
		// so they must stay in pairs.
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "avmcustomkeyword");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
