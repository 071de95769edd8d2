/*
 * Shows the SMS filter keywords stored through MASMSDbHelper as a checkbox list. New keywords come
 * from a text dialog, and checked ones are deleted after confirmation. showKeywordList reloads
 * keywordFilterList and builds a fresh adapter each time, so every add or delete resets all checks
 * to false. Row taps record check states in the adapter's position map; isHaveSelectedItems and
 * DelKeywordsItems read that map and keywordFilterList by the same positions.
 */
package com.calbelia.CalbeLia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class MASmsFilterKeywordSetting  extends MAActivity implements View.OnClickListener {
	private MASmsFilterKeywordSetting me;
	private Button  addKeywordBtn;
	private Button deleteKeywordBtn;
	private ListView keywordList;
	private MyAdapter adapter;
	/**
	 * Backs the current adapter. DelKeywordsItems reads keyword text from it by position, so it
	 * must stay the list the adapter was built with.
	 */
	private List<Map<String, Object>> keywordFilterList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
	
		setContentView(R.layout.ma_sms_filter_keyword_setting);
		addKeywordBtn = (Button)findViewById(R.id.btn_keyword_add);
		deleteKeywordBtn = (Button)findViewById(R.id.btn_keyword_delete);
		addKeywordBtn.setOnClickListener(this);
		deleteKeywordBtn.setOnClickListener(this);
		keywordList = (ListView)findViewById(R.id.ma_filter_keyword_list_sms);
		// Taps go to the listener field below, not to this class's onClick.
		keywordList.setOnItemClickListener(listener);
		// The list loads once at creation and not on resume.
		showKeywordList();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		StatService.onResume(me);
	}
	 @Override
	 protected void onPause() {
	      super.onPause();
	      StatService.onPause(me);
	}
	 
	private void showKeywordList(){
		
		 // Each call replaces both the list and the adapter, which drops all check states.
		 keywordFilterList = MASMSDbHelper.getDBHelper(me).getSmsFilterKeywords(); 
         //实例化适配器
		 adapter = new MyAdapter(this, keywordFilterList, R.layout.ma_sms_filter_keyword_setting_item, 
				 new String[]{"keyword"}, new int[]{R.id.tv_keyword}); 
         //将适配器的内容添加至ListView中
         keywordList.setAdapter(adapter);
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			
			// The row checkbox has no change listener of its own, so a row tap is the only way the
			// map gets updated.
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.cb_keyword);
			//当checkBox状态变化时，视图checkBox所对应的值也进行改变，否则没有变化
			checkBox.toggle();
			//地图中将选中checkBox的状态，进行保存记录
			adapter.map.put(position, checkBox.isChecked());
		}
		
		};

	@Override
	public void onClick(View v) {
		
		if(v == addKeywordBtn){
			showInsertKeywordialog();
		}else if(v == deleteKeywordBtn){
			doDeleteItems();
		}
	}

	private  void showInsertKeywordialog(){
		
    	AlertDialog.Builder insertDialog = new AlertDialog.Builder(me);
    	insertDialog.setTitle(getResources().getString(R.string.ma_input_keyword)); 
    	// Captured as final so the positive-button listener can read the typed text.
    	final EditText add = new EditText(this);
    	/* 定义一个布局描述要显示的view的参数 */	 
    	LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
    			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
    	add.setLayoutParams(ll); 
    	insertDialog.setView(add);  
    	insertDialog.setPositiveButton(getResources().getString(R.string.ma_add),  
    			new DialogInterface.OnClickListener() {
    				@Override 
    				public void onClick(DialogInterface dialog, int which) {
    					// Empty input closes the dialog without adding. Whitespace-only input such
    					// as "  " passes this test but trims to "", and the check below skips it.
    					if(add.getText().length()== 0){
    						return;
    					}else {
							String keyword = add.getText().toString().trim();
							// Compares the trimmed text exactly against a fresh read of the stored
							// keywords, so " spam " matches a stored "spam".
							boolean isExist = isKeywordExist(keyword);
							if(!isExist){
									if(!keyword.equals(""))
									{
										MASMSDbHelper.getDBHelper(me).addSmsKeywordFilter(keyword);
										// Rebuilding the list shows the new keyword and clears any
										// checks.
										showKeywordList();
									}
							}else {
								Toast.makeText(me, getResources().getString(R.string.ma_keyword_exist), Toast.LENGTH_LONG).show();
							}
						}
					};			 
			});
		// A null listener means Cancel just closes the dialog.
		insertDialog.setNegativeButton(getResources().getString(R.string.ma_Cancel), null);
		insertDialog.create().show();					   
		
	}

	  private void doDeleteItems()
	    {
		    // The OK button is set in both branches below. With nothing selected, OK still runs
		    // DelKeywordsItems, which then collects no keywords.
		    AlertDialog.Builder deletedlg = new AlertDialog.Builder(this)
		    .setIcon(R.drawable.important)
		    .setTitle(R.string.ma_notify)
		    .setPositiveButton(R.string.ma_OK,
				    new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,
							    int whichButton) {
						    DelKeywordsItems();
					    }
				    });
	    	// Cancel is offered only when something is selected; otherwise the dialog carries only
	    	// the no-selection message and OK.
	    	if(isHaveSelectedItems())
	    	{
	    		deletedlg.setMessage(R.string.ma_delete_confirm)
	    		.setNegativeButton(
		    		R.string.ma_Cancel, 
		    		new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
						}
			});
	    	}else{
	    		deletedlg.setMessage(R.string.ma_no_item_selected);
	    	}
		    deletedlg.create();
		    deletedlg.show();
	    }

	    private boolean isHaveSelectedItems()
	    {
	    	boolean result = false;
	    	int j = adapter.getCount();
	    	Boolean found = false;
	    	// Scans from the last position down and stops at the first checked one; missing
	    	// entries count as unchecked.
	    	for(int i = j -1;i >= 0;i--)
	    	{
	    		found = adapter.map.get(i)==null?false:adapter.map.get(i);
	    		if(found)
	    		{
	    			result = true;
	    			break;
	    		}
	    	}
	    	return result;
	    	
	    }
	    
	    private void DelKeywordsItems(){
	    	Boolean found = false;
	    	int j = adapter.getCount();
	    	List<String> keywords = new ArrayList<String>();
	    	// Collects the checked rows' keywords from last to first, so checks at 0 and 2 give
	    	// [keyword 2, keyword 0]. They are deleted in one database call, and the reload then
	    	// resets all selections.
	    	for(int i = j -1;i >= 0;i--)
	    	{
	    		found = adapter.map.get(i)==null?false:adapter.map.get(i);
	    		if(found)
	    		{
	    			String str = keywordFilterList.get(i).get("keyword").toString();
	    			keywords.add(str);
	    		}
	    	} 
	    	MASMSDbHelper.getDBHelper(this).delSmsKeywordFilter(keywords);
		    showKeywordList();
	   }
	    
	    private   boolean isKeywordExist(String keyword){
	    	boolean result = false;
	    	// Reads the database rather than keywordFilterList, so the check runs against stored
	    	// state.
	    	List<Map<String, Object>> keywords = MASMSDbHelper.getDBHelper(me).getSmsFilterKeywords();
	    	for(int i = 0; i < keywords.size(); i ++){
	    		String s = keywords.get(i).get("keyword").toString();
	    		if(keyword.equals(s)){
	    			result = true;
	    			break;
	    		}
	    	}
	    	return result;
	    }


	
   // //下边的是一个相应的适配器类,前边对应的是checkbox,后者一个Textview
	private class MyAdapter extends SimpleAdapter {

		/**
		 * Maps position to checked state, seeded false for each row; only the row-tap listener
		 * changes it.
		 */
		Map<Integer, Boolean> map;
		private List<? extends Map<String, ?>> mList;
		LayoutInflater mInflater;

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			map = new HashMap<Integer, Boolean>();
			mInflater = LayoutInflater.from(context);
			mList = data;
			for (int i = 0; i < data.size(); i++) {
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
			// SimpleAdapter's own id, which is the position.
			return super.getItemId(position);
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ma_sms_filter_keyword_setting_item, null);
			}

			{

				TextView tP = (TextView) convertView.findViewById(R.id.tv_keyword);
				// The "keyword" value is cast to String for the row text.
				tP.setText((String) mList.get(position).get("keyword"));
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_keyword);
				// The check is restored from the map on every bind, because a recycled view keeps
				// the previous row's check state.
				Boolean bChk = map.get(position);
				checkBox.setChecked(bChk == null ? false : bChk);
			}

			return convertView;
		}
	}
}
